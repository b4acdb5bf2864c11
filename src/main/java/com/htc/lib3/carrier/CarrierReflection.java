/*
 * Looks up public static constants of the nested CdmaCarriers and GsmCarriers classes of
 * android.provider.Telephony by name through reflection, so callers can read them without a
 * compile-time reference. Any failure is logged as a warning and gives null.
 */
package com.htc.lib3.carrier;

import android.util.Log;

import java.lang.reflect.Field;

public final class CarrierReflection
{
    static Object getCdmaCarrierValue(String name)
    {
        Object value = null;
        try
        {
            Class clazz = Class.forName("android.provider.Telephony$CdmaCarriers");
            Field field = clazz.getField(name);
            // Passing null as the target works because the field is static; a missing class or
            // field goes to the catch below.
            value = field.get(null);
            return value;
        }
        catch (Exception e)
        {
            Log.w("HtcTelephonyCarriers", e);
        }
        return value;
    }

    static Object getGsmCarrierValue(String name)
    {
        Object value = null;
        try
        {
            Class clazz = Class.forName("android.provider.Telephony$GsmCarriers");
            Field field = clazz.getField(name);
            value = field.get(null);
            return value;
        }
        catch (Exception e)
        {
            Log.w("HtcTelephonyCarriers", e);
        }
        return value;
    }
}

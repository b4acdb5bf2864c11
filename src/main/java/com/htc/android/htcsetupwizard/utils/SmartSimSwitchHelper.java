/*
 * Connects the setup wizard to the phone package's dual-SIM network mode features. The constructor
 * loads com.android.phone's code through a package context and looks up two methods of its
 * AutoSimSwitch class by reflection. The query methods then invoke those methods with the activity
 * and a slot index, returning false or an empty string when lookup or invocation failed.
 * openNetworkModeSelector launches the phone's mode picker for a result, and
 * isAutoSimSwitchEnabled reads a customization flag.
 */
package com.htc.android.htcsetupwizard.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.htc.android.htcsetupwizard.Util;

import java.lang.reflect.Method;

public class SmartSimSwitchHelper {

    private Activity activity;
    private Method getModeStringMethod = null;
    private Method isSupport3g4gMethod = null;

    public SmartSimSwitchHelper(Activity activity) {
        this.activity = activity;
        loadReflectedMethods();
    }

    /**
     * Returns false and does nothing when no activity handles the action. Otherwise the picker's
     * answer comes back to the activity's onActivityResult with request code 200.
     */
    public boolean openNetworkModeSelector(int slotId) {
        boolean result = false;

        if (Util.isIntentActionAvailable(activity, "com.android.phone.dualsim.SELECT_NETWORK_MODE")) {
            Intent intent = new Intent("com.android.phone.dualsim.SELECT_NETWORK_MODE");
            intent.putExtra("from", "OOBE");
            intent.putExtra("slotId", slotId);
            activity.startActivityForResult(intent, 200);

            result = true;
        }

        return result;
    }

    /**
     * Any failure, such as a missing package or class, is logged and leaves Method fields null. If
     * the first getMethod succeeds and the second throws, only getModeStringMethod is set.
     */
    private void loadReflectedMethods() {
        try {
            Context smartSwitchContext = activity.createPackageContext("com.android.phone",
                    Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
            ClassLoader classLoader = smartSwitchContext.getClassLoader();
            Class<?> helperClazz = classLoader.loadClass("com.android.phone.dualsim.AutoSimSwitch");
            getModeStringMethod = helperClazz.getMethod("getUserPrefNetworkModeString", new Class[] { Context.class, int.class });
            isSupport3g4gMethod = helperClazz.getMethod("isSIMSupport3G_4G_External", new Class[] { Context.class, int.class });
        } catch (Exception e) {
            Log.w("OOBE_SmartSimSwitchHelper", "reflectAutoSimSwitchMethod", e);
        }
    }

    public boolean isSim3g4gSupported(int slot) {
        boolean result = false;
        if (isSupport3g4gMethod == null) {
            Log.w("OOBE_SmartSimSwitchHelper", "method_isSIMSupport3G_4G is null !");
        } else {
            try {
                // Invoked with a null receiver, so the target must be static. A null or
                // non-Boolean return throws during the cast or unboxing, and the catch turns that
                // into false.
                Object ret = isSupport3g4gMethod.invoke(null, new Object[] { this.activity, slot });
                result = (Boolean) ret;
            } catch (Exception e) {
                Log.w("OOBE_SmartSimSwitchHelper", "isSIMSupportMoreThan2G", e);
                result = false;
            } catch (Error e) {
                Log.e("OOBE_SmartSimSwitchHelper", "isSIMSupportMoreThan2G", e);
                result = false;
            }
            Log.d("OOBE_SmartSimSwitchHelper", "isSIMSupport3G_4G slot: " + slot + ", result: " + result);
        }
        return result;
    }

    public String getNetworkModeString(int slot) {
        String networkModeString = "";
        if (this.getModeStringMethod == null) {
            Log.w("OOBE_SmartSimSwitchHelper", "method_getUserPrefNetworkModeString is null !");
        } else {
            try {
                Object ret = this.getModeStringMethod.invoke(null, new Object[] { this.activity, slot });
                // A null return passes through the cast, so this method can return null. A
                // non-String return throws ClassCastException and yields an empty string.
                networkModeString = (String) ret;
            } catch (Exception e) {
                Log.w("OOBE_SmartSimSwitchHelper", "getOperatorStateString", e);
                networkModeString = "";
            } catch (Error e) {
                Log.e("OOBE_SmartSimSwitchHelper", "getOperatorStateString", e);
                networkModeString = "";
            }
            Log.d("OOBE_SmartSimSwitchHelper", "getOperatorStateString slot: " + slot + ", result: " + networkModeString);
        }
        return networkModeString;
    }

    /**
     * Reads feature_auto_sim_switch from the system customization reader, passing false as the
     * default to readBoolean.
     */
    public static boolean isAutoSimSwitchEnabled() {
        return new com.htc.customization.reader.CustomizationManager().getReader("system", 1, false).readBoolean("feature_auto_sim_switch", false);
    }
}

package com.htc.android.htcsetupwizard;

import com.htc.lib3.phonecontacts.telephony.TelephonyConstantReader;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The phone's telephony constants that stock Android lacks (the extra SIM-state broadcast and its
 * keys): the phone's framework holds them; here a missing one is named after itself.
 */
@Implements(TelephonyConstantReader.class)
public class ShadowTelephonyConstantReader {
    @Implementation
    protected static String getStringField(String clzPath, String fieldName) {
        try {
            return (String) Class.forName(clzPath).getField(fieldName).get(null);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return clzPath + "." + fieldName;
        }
    }
}

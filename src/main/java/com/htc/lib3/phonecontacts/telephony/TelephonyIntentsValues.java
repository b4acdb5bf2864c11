/*
 * Caches one TelephonyIntents string constant at class load, or null if it cannot be read.
 */
package com.htc.lib3.phonecontacts.telephony;

public class TelephonyIntentsValues
{

   public static final String actionExtraSimStateChanged = TelephonyConstantReader.getStringField("com.android.internal.telephony.TelephonyIntents", "ACTION_EXTRA_SIM_STATE_CHANGED");

}

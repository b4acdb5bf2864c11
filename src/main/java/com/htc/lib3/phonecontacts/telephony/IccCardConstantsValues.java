/*
 * Caches IccCardConstants values from the platform's internal telephony class, each read
 * reflectively once when this class loads.
 */
package com.htc.lib3.phonecontacts.telephony;

public class IccCardConstantsValues
{

   /**
    * getIntegerField gives -1 when the class or field cannot be read, so a UICC type field holds
    * -1 instead of failing class loading.
    */
   public static final int uicc2gType = TelephonyConstantReader.getIntegerField("com.android.internal.telephony.IccCardConstants", "UICC_TYPE_2G").intValue();
   public static final int uicc3gType = TelephonyConstantReader.getIntegerField("com.android.internal.telephony.IccCardConstants", "UICC_TYPE_3G").intValue();
   public static final int uicc4gType = TelephonyConstantReader.getIntegerField("com.android.internal.telephony.IccCardConstants", "UICC_TYPE_4G").intValue();
   /**
    * The string fields fall back to null when the class or field cannot be read.
    */
   public static final String intentKeyIccProvisioned = TelephonyConstantReader.getStringField("com.android.internal.telephony.IccCardConstants", "INTENT_KEY_ICC_PROVISIONED");
   public static final String intentKeyIccType = TelephonyConstantReader.getStringField("com.android.internal.telephony.IccCardConstants", "INTENT_KEY_ICC_TYPE");
   public static final String intentKeyIccOperatorNumeric = TelephonyConstantReader.getStringField("com.android.internal.telephony.IccCardConstants", "INTENT_KEY_ICC_OPERATOR_NUMERIC");

}

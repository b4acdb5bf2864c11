/*
 * Exposes three CdmaCarriers constants, each resolved once at class load through CarrierReflection
 * and null when the lookup fails.
 */
package com.htc.lib3.carrier;

import android.net.Uri;

public final class CdmaCarriers
{

   public static final Uri contentUri = (Uri) CarrierReflection.getCdmaCarrierValue("CONTENT_URI");

   public static final String dataBearer = (String) CarrierReflection.getCdmaCarrierValue("DATABEARER");

   public static final String pppNumber = (String) CarrierReflection.getCdmaCarrierValue("PPPNUMBER");

}

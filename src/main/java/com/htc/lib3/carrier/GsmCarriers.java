/*
 * Holds the GsmCarriers content URI, resolved reflectively at class load, or null.
 */
package com.htc.lib3.carrier;

import android.net.Uri;

public final class GsmCarriers
{

   public static final Uri contentUri = (Uri) CarrierReflection.getGsmCarrierValue("CONTENT_URI");

}

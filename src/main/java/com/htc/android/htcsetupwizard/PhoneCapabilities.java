/*
 * Answers device capability questions. worldPhoneSupported is computed once, at class load, by
 * reflecting on a platform telephony capability class. A missing class or field yields false
 * instead of an exception. isDeviceType2 reads device_type from the system customization.
 */
package com.htc.android.htcsetupwizard;

import com.htc.customization.reader.CustomizationManager;

public class PhoneCapabilities
{
  public static boolean worldPhoneSupported = checkWorldPhoneFlags();

  private static boolean checkWorldPhoneFlags()
  {
    boolean supported = false;
    try
    {
      Class capabilityClass = Class.forName("com.android.internal.telephony.HtcTelephonyCapability");
      int worldPhoneFlag = ((Integer)capabilityClass.getField("BUILT_PHONE_FEATURE_FLAG_WORLD_PHONE").get(null)).intValue();
      // Both flags are ORed into a single mask that has to be fully present.
      supported = hasPhoneCapability(((Integer)capabilityClass.getField("BUILT_PHONE_MAIN_FLAG_GSM1").get(null)).intValue() | worldPhoneFlag);
    }
    catch (Exception e)
    {
    }
    return supported;
  }

  public static boolean isDeviceType2()
  {
    // device_type defaults to 1 when unset, which gives false.
    return new CustomizationManager().getReader("system", 1, false).readInt("device_type", 1) == 2;
  }

  private static boolean hasPhoneCapability(int mask)
  {
    boolean supported = false;
    try
    {
      // True only if every bit of the mask is set. For example, mask 0b0110 against capabilities
      // 0b0111 gives true, but against 0b0101 it leaves 0b0100 and gives false.
      supported = mask == (((Integer)Class.forName("com.android.internal.telephony.HtcTelephonyCapability").getField("BUILT_PHONE_CAPABILITIES").get(null)).intValue() & mask);
    }
    catch (Exception e)
    {
    }
    return supported;
  }
}

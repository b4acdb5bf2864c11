package com.htc.android.htcsetupwizard;

import com.htc.customization.reader.CustomizationManager;

public class PhoneCapabilities
{
  public static boolean worldPhoneSupported = checkWorldPhoneFlags();

  /**
   * Reads the capability fields by reflection. If the class or any field is missing, the result is
   * false.
   */
  private static boolean checkWorldPhoneFlags()
  {
    boolean bool = false;
    try
    {
      Class localClass = Class.forName("com.android.internal.telephony.HtcTelephonyCapability");
      int i = ((Integer)localClass.getField("BUILT_PHONE_FEATURE_FLAG_WORLD_PHONE").get(null)).intValue();
      // Both the world-phone bit and the GSM1 bit must be present.
      bool = hasPhoneCapability(((Integer)localClass.getField("BUILT_PHONE_MAIN_FLAG_GSM1").get(null)).intValue() | i);
    }
    catch (Exception localException)
    {
    }
    return bool;
  }

  public static boolean isDeviceType2()
  {
    // A missing device_type reads as 1, so the result is false.
    return new CustomizationManager().getReader("system", 1, false).readInt("device_type", 1) == 2;
  }

  private static boolean hasPhoneCapability(int paramInt)
  {
    boolean bool = false;
    try
    {
      // True only when every bit of the mask is set in BUILT_PHONE_CAPABILITIES.
      bool = paramInt == (((Integer)Class.forName("com.android.internal.telephony.HtcTelephonyCapability").getField("BUILT_PHONE_CAPABILITIES").get(null)).intValue() & paramInt);
    }
    catch (Exception localException)
    {
    }
    return bool;
  }
}

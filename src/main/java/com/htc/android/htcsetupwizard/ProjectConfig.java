/*
 * Project switches read once, at class load, from customization values (Setup customer, system
 * region, csl_project) and from the system properties ro.product.model and ro.mid. Each flag is
 * fixed afterwards, so a changed value takes effect only in a new process. An unset customer reads
 * as 0 and matches no customer flag. An unset region reads as 0, so isRegion3 and isRegion8 are
 * false and the region-3 exclusion below leaves its flag true.
 */
package com.htc.android.htcsetupwizard;

import android.os.SystemProperties;
import android.util.Log;

import com.htc.customization.reader.CustomizationManager;

public class ProjectConfig
{
  /**
   * Static initialisers run in textual order, so these two must stay above every field that reads
   * them. Moved lower, those fields would see 0.
   */
  private static final int customerCode = readSetupCustomer();
  private static final int regionCode = readRegion();
  public static final boolean isCustomer10Or85Or98 = (customerCode == 10) || (customerCode == 85) || (customerCode == 98);
  public static final boolean isCustomer112 = customerCode == 112;
  public static final boolean isCustomer11 = customerCode == 11;
  public static final boolean isCustomer13;
  public static final boolean isCustomer139;
  public static final boolean isCustomer25Or30;
  public static final boolean isCustomer26 = customerCode == 26;
  public static final boolean isCustomer27Or28;
  public static final boolean isCustomer31Or79;
  public static final boolean isCustomer4 = customerCode == 4;
  public static final boolean isCustomer426;
  public static final boolean isCustomer7 = customerCode == 7;
  public static final boolean isCustomer8;
  /**
   * Compares ro.mid against one fixed id; a mismatch, including a null property, gives false.
   */
  public static final boolean isMidMatched = checkMidId();
  /**
   * For example, a model string ending in PP gives true, and one ending in Pp gives false, because
   * endsWith is case-sensitive.
   */
  public static final boolean isModelPP = checkModelSuffix();
  /** PCO handling is a customer 13 feature; set in the static block, after isCustomer13. */
  public static final boolean pcoFeature;
  /** The Synchronoss setup flow applies outside region 3. */
  public static final boolean supportsSynchronoss = regionCode != 3;
  /**
   * Defaults to false when the Setup customization has no csl_project key.
   */
  private static final boolean cslProject = new CustomizationManager().getReader("Setup", 1, false).readBoolean("csl_project", false);

  static
  {
    isCustomer25Or30 = (customerCode == 25) || (customerCode == 30);
    isCustomer8 = customerCode == 8;
    isCustomer27Or28 = (customerCode == 27) || (customerCode == 28);
    isCustomer31Or79 = (customerCode == 31) || (customerCode == 79);
    isCustomer13 = customerCode == 13;
    isCustomer426 = customerCode == 426;
    isCustomer139 = customerCode == 139;
    // Must follow the isCustomer13 assignment above; placed earlier, it would copy false.
    pcoFeature = isCustomer13;
  }

  /**
   * A build made for the CSL carrier, named by the Setup customization key csl_project.
   */
  public static boolean isCslProject()
  {
    return cslProject;
  }

  private static boolean checkModelSuffix()
  {
    boolean bool = false;
    String str = SystemProperties.get("ro.product.model");
    Log.w("OOBE_Project", "model:" + str);
    // A null model counts as not matching.
    if (str != null)
    {
      bool = str.endsWith("PP");
    }
    return bool;
  }

  private static boolean checkMidId()
  {
    String str = SystemProperties.get("ro.mid");
    Log.v("OOBE_Project", "modelId: " + str);
    return "2PQ912000".equals(str);
  }

  public static boolean isRegion3()
  {
    return regionCode == 3;
  }

  public static boolean isRegion8()
  {
    return regionCode == 8;
  }

  private static int readRegion()
  {
    // Region defaults to 0 when unset.
    return new CustomizationManager().getReader("system", 1, false).readInt("region", 0);
  }

  private static int readSetupCustomer()
  {
    return new CustomizationManager().getReader("Setup", 1, false).readInt("customer", 0);
  }
}

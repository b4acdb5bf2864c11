/*
 * Reads the application_Crash_Report customization bundle once, at construction, and derives two
 * switches from its nested setting bundle. If the bundle or its setting is missing,
 * isTellHtcEnabled stays true while isApplicationLogEnabled stays at its boolean default, false.
 */
package com.htc.android.htcsetupwizard;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class TellHtcCustomization {

    private boolean tellHtcEnabled = true;

    private boolean applicationLogEnabled;

    public TellHtcCustomization(Context context) {
        Bundle tmp = CustomizationReader.readSettingsFromProvider(context, "application_Crash_Report");
        if (tmp == null) {
            Log.w("OOBE_TellHtcUtils", "customizationBundle = null");
        } else {
            Bundle expectedCustomizationValues = tmp.getBundle("setting");
            if (expectedCustomizationValues == null) {
                Log.w("OOBE_TellHtcUtils", "customization setting = null");
            } else {
                String turnOffTelHtc = expectedCustomizationValues.getString("turn_off_tell_htc");
                String errorReportOff = expectedCustomizationValues.getString("turn_off_report");
                String usageReportOff = expectedCustomizationValues
                        .getString("turn_off_application_log");
                String hideUsageReport = expectedCustomizationValues.getString("hide_usage_report");
                Log.i("OOBE_TellHtcUtils", "Tell HTC customization, turn_off_tell_htc="
                        + turnOffTelHtc + ", errorReportOff=" + errorReportOff
                        + ", usageReportOff=" + usageReportOff + ", hideUsageReport="
                        + hideUsageReport);
                // Any value other than a case-insensitive "yes", including a missing key, leaves
                // logging enabled. turn_off_report is read only for the log line.
                applicationLogEnabled = !"yes".equalsIgnoreCase(usageReportOff);
                // Either turn_off_tell_htc or hide_usage_report set to "yes" disables the feature.
                // For example, hide_usage_report=YES with turn_off_tell_htc absent gives false.
                tellHtcEnabled = !("yes".equalsIgnoreCase(turnOffTelHtc) || "yes"
                        .equalsIgnoreCase(hideUsageReport));
            }
        }

    }

    public boolean isApplicationLogEnabled() {
        return applicationLogEnabled;
    }

    public boolean isTellHtcEnabled() {
        return tellHtcEnabled;
    }
}

/*
 * Static helpers around the send_htc_application_log secure setting, plus a check for engineering
 * builds. Reads and writes go through wrappers that log and swallow any exception, so callers get
 * a boolean or a fallback value instead of an exception. isEngineeringRom combines the build type
 * with two system properties.
 */
package com.htc.android.htcsetupwizard;

import android.content.Context;
import android.os.Build;
import android.os.SystemProperties;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.htc.lib.debug.DebugConfig;

public class TellHtcUtils {
    /**
     * Returns false only when the write threw; the result of Settings.Secure.putString itself is
     * ignored.
     */
    private static boolean putSecureString(Context context, String strKey, String strValue) {
        boolean ret = true;
        try {
            Settings.Secure.putString(context.getContentResolver(), strKey, strValue);
        } catch (Exception e) {
            Log.e("OOBE_TellHtcUtils", "error in setting preference",e);
            ret = false;
        }
        return ret;
    }
    
    /**
     * The empty-string fallback is returned only when the read throws. An unset key yields null
     * from Settings.Secure.getString.
     */
    private static String getSecureString(Context context, String strKey) {
        String str = "";
        try {
            str = Settings.Secure.getString(context.getContentResolver(), strKey);
        } catch (Exception e) {
            Log.e("OOBE_TellHtcUtils", "error in setting preference",e);
        }
        return str;
    }

    public static void disableTellHtc2(Context context) {
        Log.d("OOBE_TellHtcUtils", "disableTellHtc()");
        String tellHtc = getSecureString(context, "send_htc_application_log");
        Log.d("OOBE_TellHtcUtils", "tellHtc: " + tellHtc);
        // Any value other than exactly "0", including null, is overwritten with "0".
        if (tellHtc == null || !"0".equals(tellHtc)) {
            putSecureString(context, "send_htc_application_log", "0");
        }
    }
    
    public static void enableTellHtc2(Context context) {
        Log.d("OOBE_TellHtcUtils", "enableTellHtc()");
        String tellHtc = getSecureString(context, "send_htc_application_log");
        Log.d("OOBE_TellHtcUtils", "tellHtc: " + tellHtc);
        // Mirrors disableTellHtc2: anything other than exactly "1", including null, is overwritten
        // with "1".
        if (!"1".equals(tellHtc)) {
            putSecureString(context, "send_htc_application_log", "1");
        }
    }
    
    public static String getTellHtcValue(Context context) {
        return getSecureString(context, "send_htc_application_log");
    }

    public static boolean isEngineeringRom() {
        return !isShippingBuild(Build.TYPE, SystemProperties.get("ro.aa.report"), SystemProperties
                .get("ro.sf"));

    }

    private static boolean isShippingBuild(String buildType, String roAa, String roSf) {
        boolean result;
        // An empty roAa selects the older rule, where shipping simply means build type user.
        // Otherwise all three must hold: build type user, roAa not "eng", and roSf not ending in
        // the character '0'.
        if (TextUtils.isEmpty(roAa)) {
            result = BUILD_TYPE_USER.equals(buildType);
            if (DebugConfig.debug) {
                Log.d("OOBE_TellHtcUtils", "[Old ROM] isShippingROM: " + result);
            }
        } else {
            // An empty or null roSf leaves the NUL character, which never equals '0', so it passes
            // that test. By contrast, build type user with roAa not "eng" but roSf ending in '0'
            // still gives false.
            char sfLastChar = '\0';
            if ((roSf != null) && (roSf.length() > 0)){
                sfLastChar = roSf.charAt(roSf.length()-1);
            }
            if (BUILD_TYPE_USER.equals(buildType) && (!ENG_ROM.equals(roAa)) && (sfLastChar != '0')) {
                result = true;
                if (DebugConfig.debug) {
                    Log.d("OOBE_TellHtcUtils", "[New ROM] isShippingROM: true");
                }
            } else {
                result = false;
                if (DebugConfig.debug) {
                    Log.d("OOBE_TellHtcUtils", "[New ROM] isShippingROM: false");
                }
            }
        }
        return result;
    }

    private static final String BUILD_TYPE_USER = "user";
    private static final String ENG_ROM = "eng";
}

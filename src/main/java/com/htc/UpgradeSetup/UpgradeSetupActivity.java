package com.htc.UpgradeSetup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.htc.android.htcsetupwizard.R;
import com.htc.android.htcsetupwizard.Util;
import com.htc.android.htcsetupwizard.activity.CustomizationActivity;
import com.htc.customization.reader.CustomizationManager;

/**
 * Screen for the first boot after a firmware update. UpgradeSetupTask does the work off the UI
 * thread; when something is left to do, the customization screen then runs in FOTA mode.
 */
public class UpgradeSetupActivity extends Activity {
    private static final String TAG = "UpgradeSetup";
    private static final String SP_NAME = "UpgradeSetup";
    private static final String SP_KEY_BUILD = "build";
    private static final String PACKAGE_NAME_CUSTOMIZATION = "com.htc.CustomizationSetup";
    private static final String EXTRA_KEY_REASON = "com.htc.CUSTOMIZED_REASON";
    private static final String EXTRA_KEY_DB_UPGRADE_CUSTOMIZATION = "RunDbUpgradeCustomization";
    private static final String FOTA_UPGRADE_REASON = "com.htc.FOTA_UPGRADE";

    boolean flagUpgrade = false;
    boolean flagCustomization = false;
    boolean flagDbCustomization = false;
    int resultCode = -1;

    // The build setup last ran on, read by performUpgrade; null when none was recorded
    private String previousBuild;
    private CustomizationManager.Reader setupReader;

    /**
     * Records the build the first-run setup runs on, so that a later boot can tell an update.
     */
    public static void init(Context context) {
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit()
                .putString(SP_KEY_BUILD, Build.FINGERPRINT).apply();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upgrade_setup_activity);
        new Thread(new UpgradeSetupTask(this)).start();
    }

    /**
     * Moves the build record to the running build; false when it cannot be written.
     */
    boolean performUpgrade() {
        SharedPreferences sp = getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        previousBuild = sp.getString(SP_KEY_BUILD, null);
        return sp.edit().putString(SP_KEY_BUILD, Build.FINGERPRINT).commit();
    }

    // Reads the customization settings the checks below depend on
    void prepareUpgrade() {
        setupReader = new CustomizationManager().getReader("Setup", 1, false);
    }

    // Required when setup ran before on another build
    boolean isUpgradeRequired() {
        boolean required = previousBuild != null && !previousBuild.equals(Build.FINGERPRINT);
        Log.i(TAG, "previous build: " + previousBuild + ", upgrade required: " + required);
        return required;
    }

    boolean checkCustomization() {
        return Util.isPackageInstalled(this, PACKAGE_NAME_CUSTOMIZATION)
                && setupReader.readBoolean("fota_customization", false);
    }

    boolean checkDbCustomization() {
        return Util.isPackageInstalled(this, PACKAGE_NAME_CUSTOMIZATION)
                && setupReader.readBoolean("db_upgrade_customization", false);
    }

    /**
     * Starts the database customization here, so the customization screen does not run it again.
     */
    void runDbUpgradeCustomization() {
        if (flagDbCustomization) {
            Intent intent = new Intent();
            intent.setClassName(PACKAGE_NAME_CUSTOMIZATION, PACKAGE_NAME_CUSTOMIZATION + ".SetupService");
            intent.putExtra(EXTRA_KEY_REASON, FOTA_UPGRADE_REASON);
            intent.putExtra(EXTRA_KEY_DB_UPGRADE_CUSTOMIZATION, true);
            startService(intent);
            flagDbCustomization = false;
        }
    }

    /**
     * Result 0 runs the customization screen for the flags set, then finishes; 1 finishes at once.
     */
    static void showUpgradeResult(UpgradeSetupActivity activity, int resultCode) {
        Log.i(TAG, "showUpgradeResult: " + resultCode);
        activity.setResult(resultCode);
        if (resultCode == 0) {
            Intent intent = new Intent(activity, CustomizationActivity.class);
            intent.putExtra(EXTRA_KEY_REASON, FOTA_UPGRADE_REASON);
            intent.putExtra("RunFotaCustomization", activity.flagCustomization);
            intent.putExtra("RunFotaMigration", activity.flagUpgrade);
            intent.putExtra(EXTRA_KEY_DB_UPGRADE_CUSTOMIZATION, activity.flagDbCustomization);
            activity.startActivityForResult(intent, 0);
        } else {
            activity.finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        finish();
    }
}

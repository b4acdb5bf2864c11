/*
 * Shows the location-privacy caution screen with an emergency-dial middle button and no back
 * listener. A prepaid_redirect extra selects a single location text. Otherwise an HTML body is
 * assembled from four strings, with the second shown in red.
 */
package com.htc.android.htcsetupwizard.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;

import com.htc.android.htcsetupwizard.R;
import com.htc.android.htcsetupwizard.Util;

public class PrivacyCautionActivity extends BaseOobeActivity {
    private static final String TAG = "OOBE_PrivacyCautionActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        boolean prepaid = false;
        Intent intent = getIntent();
        if (intent != null) {
            // Defaults to the non-prepaid HTML body when the intent or the extra is missing.
            prepaid = intent.getBooleanExtra("prepaid_redirect", false);
        }

        setBackButtonListener(null);
        setMiddleButton(R.string.emergency_dial, this);

        if (prepaid) {
            setInformationResId(R.string.ota_description_location);
        } else {
            CharSequence desc = Html.fromHtml(Util.concat(
                    getString(R.string.ota_description_location_note),
                    "<br><br><font color=\"red\">",
                    getString(R.string.ota_description_location_also),
                    "</font><br><br>",
                    getString(R.string.ota_description_location_information), "<br>",
                    getString(R.string.ota_description_location)));
            setInformationText(desc);
        }
    }

    @Override
    protected void handleNavigation(int viewId) {
        // Only the middle button is handled here; other buttons use the base navigation.
        switch (viewId) {
            case R.id.suw_navbar_middle:
                Util.startEmergencyCall(this);
                break;

            default:
                super.handleNavigation(viewId);
                break;
        }
    }
}

package com.htc.android.htcsetupwizard.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.htc.android.htcsetupwizard.R;
import com.htc.android.htcsetupwizard.Util;
import com.htc.android.htcsetupwizard.VzwCloudHelper;

/**
 * First cloud page (request code 42). WelcomeContentLoader fills it from the cloud UI's page
 * PageIndex: the header, the texts joined into one body and the nav buttons. The primary (first)
 * nav button sits on the back side, the secondary one on the next side. Each ends the page with
 * RESULT_OK and an intent naming the button's target page; the back key ends it with result 2.
 */
public class CloudWelcomeVzwActivity extends BaseOobeActivity {

    private final String logTag = "OOBE_" + getClass().getSimpleName();

    VzwCloudHelper cloudHelper;
    int pageIndex;
    /**
     * The primary button is bound to this page's own click handling; without it the button keeps
     * the default back, result 2.
     */
    boolean primaryButtonHasListener = true;
    int primaryButtonId = -1;
    int secondaryButtonId = -1;
    /**
     * FinishRunnable ends a page whose UI cannot be shown with RESULT_OK (moving on) while a
     * network is connected, else with 2 (going back towards the wifi page).
     */
    boolean succeeded;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(logTag, "onCreate");
        super.onCreate(savedInstanceState);

        pageIndex = getIntent().getIntExtra("PageIndex", 0);
        succeeded = Util.isNetworkConnected(logTag, this);
        cloudHelper = VzwCloudHelper.getInstance();
        if (cloudHelper != null) {
            cloudHelper.showUi(this, new WelcomeContentLoader(this), new FinishRunnable(this));
        } else {
            runOnUiThread(new FinishRunnable(this));
        }
    }

    void setPrimaryButton(String label, View.OnClickListener listener) {
        setBackButtonText(label);
        setBackButtonListener(listener);
    }

    void setPrimaryButtonText(String label) {
        setBackButtonText(label);
    }

    void setSecondaryButtonText(String label) {
        setNextButtonText(label);
    }

    void setContentText(CharSequence text) {
        setInformationText(text);
    }

    @Override
    protected void handleNavigation(int viewId) {
        switch (viewId) {
            case R.id.suw_navbar_back:
                // The bound primary button; the default back listener comes as R.id.back.
                if (!getNavigable()) {
                    setResult(RESULT_OK, VzwCloudHelper.createBackIntent(primaryButtonId));
                    finish();
                }
                break;

            case R.id.next:
            case R.id.suw_navbar_next:
                if (!getNavigable()) {
                    setResult(RESULT_OK, VzwCloudHelper.createForwardIntent(secondaryButtonId));
                    finish();
                }
                break;

            default:
                super.handleNavigation(viewId);
                break;
        }
    }
}

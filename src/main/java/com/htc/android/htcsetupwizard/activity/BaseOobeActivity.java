/*
 * Holds a setup screen's information text, either as a string resource id or as plain text, and
 * shows it in a text view once the information layout exists. Each setter clears the other form,
 * so only the latest call counts; a value set before the view exists is stored and applied here
 * later.
 */
package com.htc.android.htcsetupwizard.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.htc.android.htcsetupwizard.R;

public abstract class BaseOobeActivity extends BaseSetupActivity {

    private int infoResId;
    private CharSequence infoText;
    private TextView infoView;

    @Override
    protected void setupInformationView(Bundle savedInstanceState, boolean loadFragment) {
        super.setupInformationView(savedInstanceState, loadFragment);

        setContentLayout(R.layout.specific_pure_information_activity);
        infoView = (TextView) findViewById(R.id.information_text);

        // The resource id wins when both are set, though the setters never leave both set at once.
        if (infoResId != 0) {
            setInformationResId(infoResId);
        } else if (infoText != null) {
            setInformationText(infoText);
        }
    }

    protected void setInformationResId(int resId) {
        infoText = null;
        infoResId = resId;
        if (infoView != null) {
            infoView.setText(resId);
        }
    }

    protected void setInformationText(CharSequence text) {
        infoResId = 0;
        infoText = text;
        if (infoView != null) {
            infoView.setText(text);
        }
    }
}

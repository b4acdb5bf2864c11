package com.htc.android.htcsetupwizard.activity;

import android.app.ActionBar;
import android.os.Bundle;

/**
 * Base for setup pages that show a preference screen in the list template. Pages launched outside
 * OOBE may show an up button that closes them.
 */
public abstract class BasePreferenceActivity extends BaseSetupListActivity {

    /**
     * Builds the page. Pages call this once instead of super.onCreate.
     */
    protected void setupInformationView(Bundle savedInstanceState, boolean ignorePhysicalButton) {
        initLayout(savedInstanceState, ignorePhysicalButton);
    }

    protected void setTitleResId(int titleId) {
        setHeaderText(titleId);
    }

    protected void setHomeAsUpEnabled(boolean enabled) {
        final ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(enabled);
        }
    }

    @Override
    public boolean onNavigateUp() {
        finish();
        return true;
    }

    /**
     * Subclasses return true when the page was launched outside OOBE.
     */
    protected boolean isNotLaunchedByOobe() {
        return false;
    }

    /**
     * A page launched outside OOBE stays open after setup completes and skips the VZW header.
     */
    @Override
    protected boolean bindNavigationButtons() {
        return isNotLaunchedByOobe();
    }
}

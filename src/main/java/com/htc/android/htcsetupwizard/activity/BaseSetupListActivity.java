/*
 * Base for setup wizard list pages: it reads launch flags from the starting intent, then sets up
 * the back and next buttons, the header and an optional more-scroll helper. Navigation clicks and
 * key presses pass through handleNavigationClick and onKeyDown, which finish the page with
 * RESULT_OK or RESULT_BACK_KEY unless getNavigable() is true. The launch flags are shared state
 * that the overridden header, button text and button visibility setters check on every call, so a
 * page launched from the summary keeps its done label and hidden back button. When a navigation
 * helper is installed, the first window focus measures the title height that the more button later
 * scrolls by, and the helper switches between the more and next buttons through the
 * MoreScrollCallback methods.
 */
package com.htc.android.htcsetupwizard.activity;

import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.setupwizardlib.view.VzwNavigationBar;
import com.htc.android.htcsetupwizard.HTCSetupWizardConstants;
import com.htc.android.htcsetupwizard.MainActivity;
import com.htc.android.htcsetupwizard.MoreScrollCallback;
import com.htc.android.htcsetupwizard.ProjectConfig;
import com.htc.android.htcsetupwizard.R;
import com.htc.android.htcsetupwizard.ScrollPolicy;
import com.htc.android.htcsetupwizard.Util;
import com.htc.android.htcsetupwizard.ListViewMoreScrollHelper;
import com.htc.insets.BaseSetupWizardListActivity;

/**
 * Base list activity for setup wizard pages, with VZW layout support.
 */
public abstract class BaseSetupListActivity extends BaseSetupWizardListActivity
        implements MoreScrollCallback {

    /**
     * Built from the runtime subclass name, so each page logs under its own tag; a subclass named
     * Foo logs as OOBE_FooBP.
     */
    private final String logTag = "OOBE_" + getClass().getSimpleName() + "BP";

    /**
     * Stays -1 when the intent has no ActivityCode extra; it is checked against 58 in the
     * next-button text setters and passed to Util.isSpecialErrorCode.
     */
    private int activityCode = -1;

    /**
     * Launch flags filled from the intent in initLayout; without an intent the defaults shown here
     * remain.
     */
    protected boolean launchByIcon = false;
    protected boolean backKeyFinish = false;
    private boolean finalPage = false;
    /**
     * Defaults to true; when false the next button is hidden once in initialize, and
     * setNextButtonHidden then does nothing, so it stays hidden.
     */
    private boolean showNextButton = true;
    private boolean launchedBySummaryPage = false;
    /**
     * Derived rather than read: true only for a summary launch whose activity code is not a
     * special error code.
     */
    private boolean launchedByVzwSummary = false;
    protected boolean launchedByR2G = false;

    /**
     * Null until initNavigationHelper runs; each use checks for null, so pages without a helper
     * skip scrolling and title measuring.
     */
    private ListViewMoreScrollHelper navigationHelper;
    /**
     * Pixel distance the more button scrolls by; zero until measured on the first window focus.
     */
    private int titleHeight;
    /**
     * Set in initLayout so the title is measured once, at the first focus gain, when view heights
     * are known.
     */
    private boolean pendingTitleMeasure = false;

    @Override
    protected void initLayout(Bundle savedInstanceState, boolean baseSupportLibrary) {
        Log.i(logTag, "onCreate");
        final Intent intent = getIntent();
        if (intent != null) {
            activityCode = intent.getIntExtra("ActivityCode", -1);
            backKeyFinish = intent.getBooleanExtra("SelfFinishBackKeyPressed", false);
            launchByIcon = intent.getBooleanExtra("LaunchByIcon", false);
            finalPage = intent.getBooleanExtra("FinalPage", false);
            showNextButton = intent.getBooleanExtra("ShowNextButton", true);
            launchedBySummaryPage = intent.getBooleanExtra("LaunchedBySummaryPage", false);
            launchedByR2G = intent.getBooleanExtra("LaunchedByR2G", false);
            // Example: a summary launch with a code that Util.isSpecialErrorCode rejects gives
            // true; with a special error code the page behaves like a normal launch.
            launchedByVzwSummary = launchedBySummaryPage && !Util.isSpecialErrorCode(activityCode);
            Log.i(logTag, "mActivityCode = " + activityCode + ", mbBackFinish = "
                    + backKeyFinish + ", mbLaunchByIcon = "
                    + launchByIcon + ", mbFinalPage = " + finalPage
                    + ", mbShowNextButton = " + showNextButton + ", mbLaunchByVzwSummary = "
                    + launchedBySummaryPage + ", mbLaunchBySTIR2G = " + launchedByR2G);
        }

        // The style is applied with force before super.initLayout so the layout built there uses
        // it.
        getTheme().applyStyle(R.style.SuwCommonTheme, true);
        super.initLayout(savedInstanceState, baseSupportLibrary);

        // Measuring waits for onWindowFocusChanged because view heights are still zero at this
        // point.
        pendingTitleMeasure = true;
        this.initialize();
    }

    @Override
    protected void onStart() {
        Log.w(logTag, "onStart");
        super.onStart();
        boolean deviceProvisioned = false;
        // getSystemService may return null; a missing manager counts as not provisioned.
        final DevicePolicyManager dpm = getSystemService(DevicePolicyManager.class);
        if (dpm != null &&
            (dpm.getUserProvisioningState() == DevicePolicyManager.STATE_USER_SETUP_COMPLETE)) {
            deviceProvisioned = true;
        }
        // A completed setup finishes the page at start, except when it was opened from its icon or
        // the subclass binds its own navigation buttons.
        if (!launchByIcon && !bindNavigationButtons()
                && (MainActivity.isUserSetupCompleted(this) || deviceProvisioned)) {
            if (deviceProvisioned) {
                Log.i(logTag, "Provision Completed. SUW page go to finish.");
            }
            finish();
        }
    }

    @Override
    protected int getLayoutId() {
        // The VZW list template is used only when isVzwLayout() is true.
        return isVzwLayout() ? R.layout.suw_list_template_vzw : super.getLayoutId();
    }

    @Override
    protected void setBackgroundTiles(int primaryTileHeight, int secondaryTileHeight) {
        // Background tiles are skipped in the VZW layout, which also makes the tile passed to
        // setHeaderIcon have no effect there.
        if (!isVzwLayout()) {
            super.setBackgroundTiles(primaryTileHeight, secondaryTileHeight);
        }
    }

    /**
     * Applies the launch flags to the navigation buttons through the super setters, because the
     * overrides below would block some of these changes, such as the done label on a summary
     * launch or hiding a next button the intent turned off.
     */
    private void initialize() {
        Log.i(logTag, "initialize");

        // Back is hidden when back finishes the page by itself or when the page was opened from
        // the summary.
        if (backKeyFinish) {
            super.setBackButtonHidden(true);
        } else if (launchedByVzwSummary) {
            super.setBackButtonHidden(true);
        }
        setBackButtonListener(new BaseBackClickListener(this));

        if (!showNextButton) {
            super.setNextButtonHidden(true);
        } else {
            // The done label wins over finish when both flags are set; setNextButtonText here
            // would drop either change.
            if (launchedByVzwSummary) {
                super.setNextButtonText(R.string.done);
            } else if (finalPage) {
                super.setNextButtonText(R.string.finish);
            }
            // The next listener is set only when the button is shown; the back listener is always
            // set.
            setNextButtonListener(new BaseNextClickListener(this));
        }

        // The helper is attached only if initNavigationHelper ran before initLayout; a helper
        // created later is not attached here.
        if (navigationHelper != null) {
            navigationHelper.attachTo(getListView());
        }
    }

    @Override
    protected void onDestroy() {
        Util.removeProcessingDialog(this);
        super.onDestroy();
    }

    @Override
    @SuppressWarnings("deprecation")
    protected Dialog onCreateDialog(int dialogId) {
        // Util gets the first chance to build the dialog for this id; a null result falls back to
        // the framework default.
        Dialog dialog = Util.createProcessingDialog(this, dialogId);
        if (dialog == null) {
            dialog = super.onCreateDialog(dialogId);
        }
        return dialog;
    }

    @Override
    @SuppressWarnings("deprecation")
    protected void onPrepareDialog(int dialogId, Dialog dialog) {
        Util.dismissProcessingDialog(dialogId, dialog);
        super.onPrepareDialog(dialogId, dialog);
    }

    /**
     * Final, so subclasses cannot change click dispatch; clicks go straight to super.
     */
    @Override
    public final void onClick(View view) {
        super.onClick(view);
    }
    
    @Override
    protected void handleNavigationClick(int button) {
        switch (button) {
            // More scrolls the list by the measured title height; without a needed helper the
            // click does nothing.
            case R.id.suw_navbar_more:
                if (hasMoreNavigation()) {
                    navigationHelper.scrollBy(titleHeight);
                }
                break;

            case R.id.back:
                // While getNavigable() is true, back and next clicks do nothing here and are not
                // passed to super. Otherwise back finishes with RESULT_BACK_KEY and next with
                // RESULT_OK.
                if (!getNavigable()) {
                    setResult(HTCSetupWizardConstants.RESULT_BACK_KEY);
                    finish();
                }
                break;

            case R.id.next:
                if (!getNavigable()) {
                    // Finishing the final page of a launch that did not come from the icon leaves
                    // the wizard, so the next activity opens without a starting window.
                    if (!launchByIcon && finalPage) {
                        Util.skipStartingWindow(this);
                    }
                    setResult(RESULT_OK);
                    finish();
                }
                break;

            default:
                // Any other button id is handled by super.
                super.handleNavigationClick(button);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d(logTag, "onKeyDown(" + keyCode + ")");
        boolean handled;

        // Home, menu and search are always consumed and never reach super; back follows the rules
        // below, and other keys go to super.
        switch (keyCode) {
            case KeyEvent.KEYCODE_HOME: {
                handled = true;
                break;
            }
            case KeyEvent.KEYCODE_MENU:
            case KeyEvent.KEYCODE_SEARCH:
                handled = true;
                break;
            case KeyEvent.KEYCODE_BACK:
                // Back is consumed while navigable. It is also consumed when backKeyFinish is set,
                // unless the page was opened from its icon without R2G. Otherwise
                // RESULT_BACK_KEY is set and super handles the key.
                if (!getNavigable()) {
                    // Example: backKeyFinish true with launchByIcon false swallows back;
                    // backKeyFinish true, launchByIcon true and launchedByR2G false sets
                    // RESULT_BACK_KEY and passes the key on.
                    if (backKeyFinish && (!launchByIcon || launchedByR2G)) {
                        // Back key is ignored then.
                        handled = true;
                    } else {
                        setResult(HTCSetupWizardConstants.RESULT_BACK_KEY);
                        handled = super.onKeyDown(keyCode, event);
                    }
                } else {
                    handled = true;
                }

                break;
            default:
                handled = super.onKeyDown(keyCode, event);
                break;
        }

        return handled;
    }

    /**
     * VZW heading bar style.
     */
    @Override
    protected void setHeaderText(int titleId) {
        // In the VZW layout without bound navigation buttons, Util shows the header first; a title
        // id of 0 then hides the title view and returns without calling super, so earlier text is
        // hidden rather than replaced.
        if (isVzwLayout() && !bindNavigationButtons()) {
            Util.showSuwHeader(this);
            if (0 == titleId) {
                final TextView headerView = (TextView) findViewById(R.id.suw_layout_title);
                if (null != headerView) {
                    headerView.setVisibility(View.GONE);
                }
                return;
            }
        }
        super.setHeaderText(titleId);
    }

    /**
     * VZW heading bar style.
     */
    @Override
    protected void setHeaderText(CharSequence title) {
        // Same rules as the id variant, with a null title in place of id 0.
        if (isVzwLayout() && !bindNavigationButtons()) {
            Util.showSuwHeader(this);
            if (null == title) {
                final TextView headerView = (TextView) findViewById(R.id.suw_layout_title);
                if (null != headerView) {
                    headerView.setVisibility(View.GONE);
                }
                return;
            }
        }
        super.setHeaderText(title);
    }

    /**
     * VZW next button style.
     */
    @Override
    protected void setNextButtonText(int resId) {
        // if launched by summary menu, the next button text is kept here.
        // on the final page it is only changed for activity code 58.
        if (!launchedByVzwSummary && (!finalPage || (activityCode == 58))) {
            // Reached, for example, on a non-summary page that is not final, or on a final page
            // with activity code 58; a final page with another code keeps the label set in
            // initialize.
            super.setNextButtonText(resId);
        }
    }

    /**
     * VZW next button style.
     */
    @Override
    protected void setNextButtonText(CharSequence text) {        
        // if launched by summary menu, the next button text is kept here.
        // on the final page it is only changed for activity code 58.
        if (!launchedByVzwSummary && (!finalPage || (activityCode == 58))) {
            super.setNextButtonText(text);
        }
    }

    /**
     * Goes through the overridden setter, so the summary and final-page rules still apply.
     */
    protected void setNextButtonLabel(int resId) {
        setNextButtonText(resId);
    }

    protected void setTitleText(int titleId) {
        // Goes through the header override, so id 0 hides the title in the VZW layout.
        setHeaderText(titleId);
    }

    /**
     * Shows the header with the icon, tiled with tileResId.
     */
    protected void setHeaderIcon(int iconResId, int tileResId) {
        final View header = findViewById(R.id.suw_layout_header);
        final android.widget.ImageView icon = (android.widget.ImageView) findViewById(R.id.suw_layout_header_icon);
        // Header and icon are shown only when both views exist in the current layout; the tile is
        // passed on either way with a primary height of 0.
        if (header != null && icon != null) {
            header.setVisibility(View.VISIBLE);
            icon.setImageResource(iconResId);
        }
        setBackgroundTiles(0, tileResId);
    }

    /**
     * VZW back button style.
     */
    @Override
    protected void setBackButtonHidden(boolean hidden) {
        // A summary launch forces back hidden, whatever the caller asks for.
        if (hidden || launchedByVzwSummary) {
            super.setBackButtonHidden(true);
        } else {
            super.setBackButtonHidden(false);
        }
    }

    /**
     * VZW next button style.
     */
    @Override
    protected void setNextButtonHidden(boolean hidden) {
        // Ignored when the intent hid the next button, which keeps it hidden even when
        // onMoreScrollDone asks to show it.
        if (showNextButton) {
            super.setNextButtonHidden(hidden);
        }
    }

    /**
     * VZW style middle button in the navigation bar.
     */
    protected void setMiddleButton(int textId, View.OnClickListener listener) {
        VzwNavigationBar navigationBar = (VzwNavigationBar) getNavigationBar();
        // Does nothing without a navigation bar; otherwise the middle button gets the text and
        // listener and is shown, and the bar's stuff view turns invisible, which keeps its space
        // in the layout.
        if (navigationBar != null) {

            Button button;
            button = navigationBar.getMiddleButton();

            button.setText(textId);
            button.setOnClickListener(listener);
            button.setVisibility(View.VISIBLE);
            // hide SUW barStuff
            navigationBar.getStuff().setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Default false; a subclass that returns true stops onStart from finishing a completed page
     * and skips the VZW header handling in both setHeaderText variants.
     */
    protected boolean bindNavigationButtons() {
        return false;
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // A missing target activity is logged with the request code and swallowed, so nothing
        // starts and no result comes back.
        try {
            super.startActivityForResult(intent, requestCode, options);
        } catch (ActivityNotFoundException e) {
            Log.w(logTag, "ActivityNotFoundException: " + requestCode, e);
        }
    }

    @Override
    public void onMoreScrollRequired() {
        Log.w(logTag, "showMoreButton");
        // Called by the helper when the list still needs scrolling: the more button takes the
        // place of next.
        setMoreButtonHidden(false);
        setNextButtonHidden(true);
    }

    @Override
    public void onMoreScrollDone() {
        Log.w(logTag, "showNextButton");
        // Called when scrolling is done: next comes back, unless the intent hid it.
        setMoreButtonHidden(true);
        setNextButtonHidden(false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            Util.hideSystemUiOnDraw(getWindow().getDecorView());

            if (pendingTitleMeasure) {
                if (navigationHelper != null) {
                    View layout = findViewById(R.id.suw_layout_decor);
                    // The VZW layout scrolls by the whole decor height, others by the part of the
                    // decor below the title's top; a decor of 800 px with the title at 120 gives
                    // 680.
                    if (ProjectConfig.isCustomer13) {
                        if (layout != null) {
                            titleHeight = layout.getHeight();
                            Log.w(logTag, "mTitleHeight = " + titleHeight);
                        }
                    } else {
                        View header = findViewById(R.id.suw_layout_title);
                        if (layout != null && header != null) {
                            titleHeight = layout.getHeight() - header.getTop();
                            Log.w(logTag, "mTitleHeight = " + titleHeight);
                        }
                    }
                    // The helper checks its scroll position only now, after layout, once per
                    // measure.
                    navigationHelper.checkScrollPosition();
                }
                // Cleared even without a helper, so later focus gains skip this block.
                pendingTitleMeasure = false;
            }
        }
    }

    protected void initNavigationHelper(ScrollPolicy scrollPolicy) {
        // The helper is created once; a second call with another policy is ignored.
        if (navigationHelper == null) {
            navigationHelper = new ListViewMoreScrollHelper(this, this, scrollPolicy);
        }
    }

    protected boolean hasMoreNavigation() {
        return navigationHelper != null && navigationHelper.isNeeded();
    }

    /**
     * VZW mode comes from a fixed project flag; subclasses may override it.
     */
    protected boolean isVzwLayout() {
        return ProjectConfig.isCustomer13;
    }
}

package com.htc.android.htcsetupwizard.activity;

import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.setupwizardlib.view.NavigationBar;
import com.android.setupwizardlib.view.VzwNavigationBar;
import com.htc.android.htcsetupwizard.HTCSetupWizardConstants;
import com.htc.android.htcsetupwizard.MainActivity;
import com.htc.android.htcsetupwizard.ProjectConfig;
import com.htc.android.htcsetupwizard.R;
import com.htc.android.htcsetupwizard.Util;
import com.htc.insets.BaseSetupWizardActivity;

/**
 * Base activity for setup wizard pages with a content layout, with VZW layout support. It is the
 * non-list counterpart of BaseSetupListActivity.
 */
public abstract class BaseSetupActivity extends BaseSetupWizardActivity {

    /**
     * getClass() gives the runtime subclass, so each page logs under its own tag,
     * OOBE_<SubclassName>BP.
     */
    private final String logTag = "OOBE_" + getClass().getSimpleName() + "BP";

    /**
     * This stays -1 when there is no intent or no ActivityCode extra.
     */
    private int activityCode = -1;

    /**
     * Public, because SaveProfileTask in the csl package reads it.
     */
    public boolean launchByIcon = false;
    protected boolean backKeyFinish = false;
    private boolean finalPage = false;
    private boolean showNextButton = true;
    private boolean launchedBySummaryPage = false;
    private boolean launchedByVzwSummary = false;
    protected boolean launchedByR2G = false;

    /**
     * The result the next button finishes with. setResultCode and its other names replace
     * RESULT_OK, for example with 11 to ask the wizard for the wifi page.
     */
    private int resultCode = RESULT_OK;

    /**
     * The title setHeaderTitle gave last and the header text it replaced, for a page that then
     * shows More.
     */
    private int headerTitle;
    private CharSequence replacedHeader;

    /**
     * The configuration at creation. Pages that compare against it store the new one themselves.
     */
    protected Configuration lastConfiguration;
    /**
     * The current configuration, updated on every configuration change.
     */
    protected Configuration configuration;

    @Override
    protected void initLayout(Bundle savedInstanceState, boolean ignorePhysicalButton) {
        setupInformationView(savedInstanceState, ignorePhysicalButton);
    }

    /**
     * Builds the page: reads the launch extras, then the template and the navigation. Pages that
     * override onCreate call this once instead of super.onCreate.
     */
    protected void setupInformationView(Bundle savedInstanceState, boolean ignorePhysicalButton) {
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
            // This is true only for a summary-page launch whose activity code
            // Util.isSpecialErrorCode rejects.
            launchedByVzwSummary = launchedBySummaryPage && !Util.isSpecialErrorCode(activityCode);
            Log.i(logTag, "mActivityCode = " + activityCode + ", mbBackFinish = "
                    + backKeyFinish + ", mbLaunchByIcon = "
                    + launchByIcon + ", mbFinalPage = " + finalPage
                    + ", mbShowNextButton = " + showNextButton + ", mbLaunchByVzwSummary = "
                    + launchedBySummaryPage + ", mbLaunchBySTIR2G = " + launchedByR2G);
        }
        configuration = getResources().getConfiguration();
        lastConfiguration = new Configuration(configuration);

        // The style is applied before super.initLayout so that views inflated afterwards resolve
        // theme attributes against it.
        getTheme().applyStyle(R.style.SuwCommonTheme, true);
        super.initLayout(savedInstanceState, ignorePhysicalButton);
        setupNavigation();
    }

    @Override
    protected void onStart() {
        Log.w(logTag, "onStart");
        super.onStart();
        boolean deviceProvisioned = false;
        final DevicePolicyManager dpm = getSystemService(DevicePolicyManager.class);
        if (dpm != null &&
            (dpm.getUserProvisioningState() == DevicePolicyManager.STATE_USER_SETUP_COMPLETE)) {
            deviceProvisioned = true;
        }
        // Once user setup is complete or the profile is provisioned, a page not opened from its
        // icon closes itself, unless it was launched outside OOBE.
        if (!launchByIcon && !isLaunchedNotByOobe()
                && (MainActivity.isUserSetupCompleted(this) || deviceProvisioned)) {
            if (deviceProvisioned) {
                Log.i(logTag, "Provision Completed. SUW page go to finish.");
            }
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        configuration = newConfig;
    }

    @Override
    protected int getTemplateLayoutId() {
        return getContentLayoutId();
    }

    /**
     * The template the page is built on. 0 leaves the choice to initLayout.
     */
    protected int getContentLayoutId() {
        return hasCustomNavigation() ? R.layout.suw_template_vzw : super.getTemplateLayoutId();
    }

    @Override
    protected void setBackgroundTiles(int carrierResId, int defaultResId) {
        // The VZW layout draws no background tiles.
        if (!hasCustomNavigation()) {
            super.setBackgroundTiles(carrierResId, defaultResId);
        }
    }

    /**
     * Sets the default navigation from the launch extras. Called by setupInformationView, and
     * again by pages that restore it.
     */
    protected void setupNavigation() {
        Log.i(logTag, "initialize");

        if (backKeyFinish) {
            super.setBackButtonHidden(true);
        } else if (launchedByVzwSummary) {
            super.setBackButtonHidden(true);
        }
        setBackButtonListener(new SetupBackClickListener(this));

        // super is called directly here. The setNextButtonHidden override ignores calls when
        // showNextButton is false, and the setNextButtonText override drops text on summary
        // launches and final pages.
        if (!showNextButton) {
            super.setNextButtonHidden(true);
        } else {
            if (launchedByVzwSummary) {
                super.setNextButtonText(R.string.done);
            } else if (finalPage) {
                super.setNextButtonText(R.string.finish);
            }
            setNextButtonListener(new SetupNextClickListener(this));
        }
    }

    /**
     * Gives the back and next buttons their default listeners again. On a page that shows More,
     * More takes the back action, labelled with the title given last, and the header gets back the
     * text that title replaced.
     */
    protected void bindNavigationButtons() {
        setBackButtonListener(new SetupBackClickListener(this));
        setNextButtonListener(new SetupNextClickListener(this));
        final View more = findViewById(R.id.suw_navbar_more);
        if (more != null && more.getVisibility() == View.VISIBLE) {
            setMoreButtonText(headerTitle);
            setMoreButtonListener(new SetupBackClickListener(this));
            setHeaderText(replacedHeader);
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
        // Util.createProcessingDialog returns null for ids it does not build, and those ids fall
        // back to super.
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
     * Every click reaches handleNavigation with the id of the clicked view.
     */
    @Override
    protected void handleNavigationClick(int button) {
        handleNavigation(button);
    }

    /**
     * A button id passes handleNavigation, handleClick, onNavigate and onNextPressed in this
     * order, so a page may override any of them and hand other ids on to super.
     */
    protected void handleNavigation(int button) {
        handleClick(button);
    }

    protected void handleClick(int button) {
        onNavigate(button);
    }

    protected void onNavigate(int button) {
        onNextPressed(button);
    }

    /**
     * The last step: back finishes with RESULT_BACK_KEY and next with the result code, both only
     * while getNavigable() is false. Other ids go to super.
     */
    protected void onNextPressed(int button) {
        switch (button) {
            case R.id.back:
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
                    setResult(resultCode);
                    finish();
                }
                break;

            default:
                super.handleNavigationClick(button);
                break;
        }
    }

    /**
     * Presses the button with the given id, as a click would.
     */
    protected void onNavigationClick(int button) {
        handleNavigation(button);
    }

    protected void performButtonClick(int button) {
        handleNavigation(button);
    }

    protected void enterStep(int button) {
        handleNavigation(button);
    }

    protected void setResultCode(int code) {
        resultCode = code;
    }

    protected void setFlowFlag(int code) {
        setResultCode(code);
    }

    protected void setFlowResult(int code) {
        setResultCode(code);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d(logTag, "onKeyDown(" + keyCode + ")");
        boolean handled;

        // HOME, MENU and SEARCH are always consumed.
        switch (keyCode) {
            case KeyEvent.KEYCODE_HOME:
            case KeyEvent.KEYCODE_MENU:
            case KeyEvent.KEYCODE_SEARCH:
                handled = true;
                break;
            case KeyEvent.KEYCODE_BACK:
                // Back is consumed while navigable. It is also consumed when backKeyFinish is set,
                // unless the page was opened from its icon without R2G. Otherwise
                // RESULT_BACK_KEY is set and super handles the key.
                if (!getNavigable()) {
                    if (backKeyFinish && (!launchByIcon || launchedByR2G)) {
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
        // In the VZW layout of an OOBE launch, the header is shown, and a titleId of 0 hides the
        // title view instead of setting text.
        if (hasCustomNavigation() && !isLaunchedNotByOobe()) {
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
        // The same rule applies here, with a null title hiding the title view.
        if (hasCustomNavigation() && !isLaunchedNotByOobe()) {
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

    protected void setHeaderTitle(int titleId) {
        final TextView headerView = (TextView) findViewById(R.id.suw_layout_title);
        replacedHeader = headerView != null ? headerView.getText() : null;
        headerTitle = titleId;
        setHeaderText(titleId);
    }

    protected void setTitleText(int titleId) {
        setHeaderText(titleId);
    }

    protected void setTitleRes(int titleId) {
        setHeaderText(titleId);
    }

    protected void setTitleResId(int titleId) {
        setHeaderText(titleId);
    }

    /**
     * Shows the header with the icon, tiled with tileResId.
     */
    protected void setHeaderDrawables(int iconResId, int tileResId) {
        final View header = findViewById(R.id.suw_layout_header);
        final ImageView icon = (ImageView) findViewById(R.id.suw_layout_header_icon);
        if (header != null && icon != null) {
            header.setVisibility(View.VISIBLE);
            icon.setImageResource(iconResId);
        }
        setBackgroundTiles(0, tileResId);
    }

    protected void setHeaderImages(int iconResId, int tileResId) {
        setHeaderDrawables(iconResId, tileResId);
    }

    protected void setContentLayout(int layoutId) {
        setSubContentLayout(layoutId);
    }

    /**
     * VZW next button style.
     */
    @Override
    protected void setNextButtonText(int resId) {
        // if launched by summary menu, the next button text is kept here.
        // on the final page it is only changed for activity code 58.
        if (!launchedByVzwSummary && (!finalPage || (activityCode == 58))) {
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

    protected void setNextButtonLabel(int resId) {
        setNextButtonText(resId);
    }

    /**
     * The label is set even on summary launches and final pages.
     */
    protected void setFinishButtonText(int resId) {
        super.setNextButtonText(resId);
    }

    /**
     * VZW back button style.
     */
    @Override
    protected void setBackButtonHidden(boolean hidden) {
        // A summary launch keeps the back button hidden whatever the argument.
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
        // With ShowNextButton false every call is ignored, so the next button stays hidden.
        if (showNextButton) {
            super.setNextButtonHidden(hidden);
        }
    }

    protected void hideNextButton() {
        setNextButtonHidden(true);
    }

    protected void setNextEnabled(boolean enabled) {
        setNextButtonEnabled(enabled);
    }

    /**
     * While busy, the back button cannot be pressed. The next button keeps its own enabled state,
     * which input pages drive through setNextEnabled.
     */
    protected void setBusy(boolean busy) {
        setBackButtonEnabled(!busy);
    }

    protected void setBackIconVisible(boolean visible) {
        if (visible) {
            restoreBackButtonDrawables();
        } else {
            clearBackButtonDrawables();
        }
    }

    protected void setBackAction(View.OnClickListener listener) {
        setBackButtonListener(listener);
    }

    protected void setNextAction(View.OnClickListener listener) {
        setNextButtonListener(listener);
    }

    /**
     * Back label, back icon and listeners return to their defaults, and the middle button is
     * hidden.
     */
    protected void resetButtons() {
        setBackButtonText(R.string.suw_back_button_label);
        restoreBackButtonDrawables();
        hideMiddleButton();
        bindNavigationButtons();
    }

    /**
     * state is a mask of the buttons shown: 1 for back, 2 for next. With both, next carries the
     * page's back action under the label the page gives it, and back only goes back.
     */
    protected void setNavigationState(int state) {
        setBackButtonHidden((state & 1) == 0);
        setNextButtonHidden((state & 2) == 0);
        if (state == 3) {
            setNextAction(new SetupBackClickListener(this));
            setBackAction(this);
        }
    }

    protected void setNavigationMode(int state) {
        setNavigationState(state);
    }

    /**
     * style is a mask: 1 shows the button, 2 enables it.
     */
    protected void setButtonStyle(Button button, int style) {
        if (button != null) {
            button.setVisibility((style & 1) != 0 ? View.VISIBLE : View.GONE);
            button.setEnabled((style & 2) != 0);
        }
    }

    protected void setButtonState(Button button, int style) {
        setButtonStyle(button, style);
    }

    protected void setNextButtonStyle(int style) {
        setButtonStyle((Button) findViewById(R.id.suw_navbar_next), style);
    }

    protected void setNavigationVisible(boolean visible) {
        setNavigationBarHidden(!visible);
    }

    /**
     * Hides the next button, for pages that offer their own way on while hidden is true.
     */
    protected void updateNavigation(boolean hidden) {
        setNextButtonHidden(hidden);
    }

    /**
     * Lays the navigation bar out again after its buttons changed.
     */
    protected void refreshButtons() {
        final NavigationBar navigationBar = getNavigationBar();
        if (navigationBar != null) {
            navigationBar.requestLayout();
        }
    }

    protected void updateNavigation() {
        refreshButtons();
    }

    /**
     * VZW style middle button in the navigation bar.
     */
    protected void setMiddleButton(int textId, View.OnClickListener listener) {
        setMiddleButtonText(textId);
        setMiddleAction(listener);
        showMiddleButton();
    }

    /**
     * The cast requires the VZW navigation bar; any other bar type throws ClassCastException.
     */
    private Button getMiddleButton() {
        VzwNavigationBar navigationBar = (VzwNavigationBar) getNavigationBar();
        return navigationBar != null ? navigationBar.getMiddleButton() : null;
    }

    protected void setMiddleButtonText(int textId) {
        Button button = getMiddleButton();
        if (button != null) {
            button.setText(textId);
        }
    }

    protected void setMiddleAction(View.OnClickListener listener) {
        Button button = getMiddleButton();
        if (button != null) {
            button.setOnClickListener(listener);
        }
    }

    protected void showMiddleButton() {
        Button button = getMiddleButton();
        if (button != null) {
            button.setVisibility(View.VISIBLE);
            // hide SUW barStuff
            ((VzwNavigationBar) getNavigationBar()).getStuff().setVisibility(View.INVISIBLE);
        }
    }

    protected void hideMiddleButton() {
        Button button = getMiddleButton();
        if (button != null) {
            button.setVisibility(View.GONE);
            ((VzwNavigationBar) getNavigationBar()).getStuff().setVisibility(View.VISIBLE);
        }
    }

    protected void setProgressShown(boolean shown) {
        setProgressVisible(shown);
    }

    protected void setInProgress(boolean shown) {
        setProgressShown(shown);
    }

    protected void setFullscreen(boolean fullscreen) {
        if (fullscreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Opens the Wi-Fi settings, where the user can connect to a network.
     */
    protected void connectWifi() {
        startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
    }

    /**
     * Subclasses return true when the page was launched outside OOBE. The page then stays open in
     * onStart after setup completes and skips the VZW header handling.
     */
    protected boolean isLaunchedNotByOobe() {
        return initialize();
    }

    /**
     * The name under which OtaVzwActivity answers isLaunchedNotByOobe.
     */
    protected boolean initialize() {
        return false;
    }

    protected boolean shouldSkipBaFlow() {
        return isLaunchedNotByOobe();
    }

    protected boolean hasCustomNavigation() {
        return ProjectConfig.isCustomer13;
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        try {
            // A missing target is only logged, so no onActivityResult arrives for that
            // requestCode.
            super.startActivityForResult(intent, requestCode, options);
        } catch (ActivityNotFoundException e) {
            Log.w(logTag, "ActivityNotFoundException: " + requestCode, e);
        }
    }

    /**
     * The views built so far are filled once the page first has focus.
     */
    @Override
    public void onFirstFocus() {
        refreshView();
    }

    public void refreshView() {
        reloadViews();
    }

    public void reloadViews() {
    }

    /**
     * Runs a page's refresh task on the UI thread, since it fills views.
     */
    protected void startTask(Runnable task) {
        runOnUiThread(task);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            Util.hideSystemUiOnDraw(getWindow().getDecorView());
        }
    }
}

/*
 * Runs the first setup screen: an animated background of drifting clouds, a rotating earth and an
 * orbiting airplane, plus buttons for language, emergency calls, accessibility and moving on.
 * onCreate reads the launch extras, may set up TalkBack notices and a wake lock, starts a
 * locale-loading thread and builds the layout with setupLayout, which also builds every animator.
 * onWindowFocusChanged starts the animators on first focus, then pauses and resumes them as focus
 * comes and goes. Clicks go through handleClick, which may first show a connecting dialog and go
 * on later through onConnectionChecked. Touches reach the accessibility helper first; onTapCount
 * can end the screen when the LaunchedByGoogleSUW extra was set.
 */
package com.htc.android.htcsetupwizard.activity;

import android.animation.AnimatorInflater;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.StatusBarManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.htc.android.htcsetupwizard.AccessibilityGestureHelper;
import com.htc.android.htcsetupwizard.ProjectConfig;
import com.htc.android.htcsetupwizard.R;
import com.htc.android.htcsetupwizard.Util;
import com.htc.lib1.cc.util.res.HtcResUtil;

import java.util.Locale;

public class WelcomeActivity extends BaseSetupActivity {
    private static final String TAG = "OOBE_WelcomeActivity";
    /**
     * Delay of the first release message sent by resumeAnimation while resumeCount is still zero.
     */
    private static final int DELAY_MILLISECOND = 3000;
    private static final int RELEASE_MESSAGE_ID = 100;
    /**
     * Start delay shared by the cloud, earth and first airplane animators and by the
     * WelcomeStartRunnable posted on first focus, so all of them begin together.
     */
    private static final int START_ANIMATION_DELAY = 800;

    // Taps before a countdown toast is shown and before the activity finishes
    private static final int TAP_COUNT_TOAST = 3;
    private static final int TAP_COUNT_COMPLETE = 6;
    /**
     * Set from the LaunchedByGoogleSUW extra; onTapCount does nothing unless it is true.
     */
    private boolean launchedByGoogle;
    /**
     * Last countdown toast, kept so that each new one cancels the one before instead of queueing
     * behind it.
     */
    private Toast toast = null;
    private final com.android.setupwizardlib.a.b touchListener =
            new WelcomeSetupListener(this);
    private com.android.setupwizardlib.a.a touchHandler;

    /**
     * Example: at 3 taps the toast reports 3 more taps; at 5 taps it uses the singular string; at
     * 6 or more the screen sets its result and finishes. Counts below 3 show nothing.
     */
    protected void onTapCount(int tapCount) {
        if (launchedByGoogle) {
            if(tapCount >= TAP_COUNT_COMPLETE) {
                // The pending toast is cancelled before finishing so it does not stay on screen
                // after the activity is gone.
                setResult(101);
                if (toast != null) {
                    toast.cancel();
                }
                finish();
            } else if (tapCount >= TAP_COUNT_TOAST) {
                // Example: tapCount 4 gives 6 - 4 = 2, so the plural string is formatted with 2.
                int numMoreTaps = TAP_COUNT_COMPLETE - tapCount;
                String toastMessage = numMoreTaps == 1 ? getString(R.string.qr_tap_count_one) :
                        getString(R.string.qr_tap_count_other, numMoreTaps);
                if (toast != null) {
                    toast.cancel();
                }
                toast = Toast.makeText(this, toastMessage, Toast.LENGTH_SHORT);
                toast.show();
            }
        }

    }

    Button languageButton;
    /**
     * Only created for the customer configurations in onCreate and null otherwise, so each use
     * checks for null.
     */
    private PowerManager.WakeLock wakeLock = null;
    private ObjectAnimator earthRotator, airplaneFirstRotator;
    ObjectAnimator airplaneSecondRotator;
    private ValueAnimator cloudMover;
    ValueAnimator cloudLoopMover;
    private com.htc.android.htcsetupwizard.utils.TalkBackNoticeHelper connectionMonitor;
    private AccessibilityGestureHelper welcomeNotifier;

    private boolean checkConnection;
    protected boolean isWelcomeStep = true;
    private boolean phoneFunction = true;

    /**
     * Parallel arrays read from the settings package: a locale code found at index i in
     * aliasLocaleCodes is shown as aliasLocaleNames[i].
     */
    private String[] aliasLocaleCodes;
    private String[] aliasLocaleNames;

    ImageView backgroundImage;
    RelativeLayout cloudContainer;
    AnimationDrawable airplaneFrames;

    private Button emergencyButton;

    com.htc.android.htcsetupwizard.ConnectingDialog connectingDialog;

    /**
     * System locale strings; while this is null, updateLanguageText shows the plain display
     * language of the default locale.
     */
    String[] localeOverride = null;

    /**
     * Guards the language button so repeated taps open the locale picker only once;
     * onActivityResult clears it.
     */
    private boolean languagePressed = false;

    /**
     * Last width given to the emergency button; 0 until syncEmergencyWidth first changes it.
     */
    private int emergencyWidth = 0;
    protected com.htc.android.htcsetupwizard.utils.CapabilityStatus challengeState =
                    new com.htc.android.htcsetupwizard.utils.CapabilityStatus();
    /**
     * Receives RELEASE_MESSAGE_ID messages; pauseAnimation and onDestroy remove any that are still
     * queued.
     */
    Handler uiHandler = new WelcomeHandler(this);

    int retryCount = 0;
    /**
     * In resumeAnimation, zero selects the delayed release message and any other value an
     * immediate one.
     */
    int resumeCount = 0;
    int[] welcomeBgColors;
    private int earthMarginTop = 0;
    int screenWidth;
    private int screenHeight;
    private Resources resources;
    private RelativeLayout earthContainer;
    private ImageView airplaneView;
    private StatusBarManager statusBarManager;
    /**
     * True until the window first gains focus; it decides whether focus starts or resumes the
     * animators and whether onConfigurationChanged restarts them.
     */
    private boolean firstFocus = true;
    /**
     * Set on pause and cleared on resume, but only when uiHandler is not null.
     */
    boolean animationsPaused = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate");

        // The base class builds its information view with loadFragment true before the screen is
        // made fullscreen.
        super.setupInformationView(savedInstanceState, true);
        setFullscreen(true);

        final Intent intent = getIntent();

        if (intent != null) {
            // Missing extras default to phone functions on, no connection check, no FRP challenge
            // and no external launch.
            phoneFunction = intent.getBooleanExtra("PhoneFunction", true);
            checkConnection = intent.getBooleanExtra("CheckConnection", false);
            challengeState.supported = intent.getBooleanExtra("isChallengeSupported", false);
            challengeState.challengeRequired = intent.getBooleanExtra(
                    "isChallengeRequired", false);
            Log.i(TAG, Util.concat("FRP: ", challengeState));
            launchedByGoogle = intent.getBooleanExtra("LaunchedByGoogleSUW", false);
        }

        // When started from the launcher icon, the screen skips the TalkBack helper, the wake lock
        // and status bar control, and its back button does not open accessibility settings.
        if (!launchByIcon) {
            welcomeNotifier = new AccessibilityGestureHelper(this);

            if (ProjectConfig.isCustomer10Or85Or98) {
                // TalkBack is checked only once, here; if it is already on, connectionMonitor
                // stays null and the connection checks in the focus and lifecycle methods do
                // nothing.
                boolean talkBackEnable = welcomeNotifier.isTalkBackEnabled();
                if (!talkBackEnable) {
                    connectionMonitor = new com.htc.android.htcsetupwizard.
                            utils.TalkBackNoticeHelper(this);
                }

                PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                // Not reference counted, so the single release in onPause undoes any number of
                // acquire calls made in repeated onResume calls.
                wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK |
                        PowerManager.ON_AFTER_RELEASE, "SetupWizard_0");
                if (wakeLock != null) {
                    wakeLock.setReferenceCounted(false);
                }
            }
        }

        // Locale loading runs off the UI thread so that layout is not held up.
        Thread load_locales = new Thread(new LocaleLoadRunnable(this));
        load_locales.start();

        // Must run before the window gets focus, because onWindowFocusChanged starts the animators
        // this call creates.
        setupLayout();
        if (! launchByIcon) {
            statusBarManager = (StatusBarManager) getApplicationContext().getSystemService(
                    Context.STATUS_BAR_SERVICE);
        }
        final View content = findViewById(R.id.suw_layout_content);
        // Counts consecutive taps on the content view
        if (content != null) {
            // Created only when the content view exists.
            touchHandler = new com.android.setupwizardlib.a.a(touchListener, content);
        }
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.suw_no_scroll_template_short;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Log.i(TAG, "onWindowFocusChanged: " + hasFocus);
        super.onWindowFocusChanged(hasFocus);

        // The connection notice is scheduled only while the window has focus and is stopped as
        // soon as focus is lost.
        if (connectionMonitor != null) {
            if (hasFocus) {
                if (welcomeNotifier != null) {
                    startConnectionCheck();
                }
            } else {
                stopConnectionCheck();
            }
        }

        if (hasFocus) {
            // All three animators carry an 800 ms start delay, so the posted runnable fires at the
            // same moment they begin moving.
            if (firstFocus) {
                firstFocus = false;
                cloudMover.start();
                earthRotator.start();
                new Handler().postDelayed(new WelcomeStartRunnable(this),
                        START_ANIMATION_DELAY);

                airplaneFirstRotator.start();
            } else {
                resumeAnimation();
            }
        } else {
            pauseAnimation();
        }
    }

    @Override
    protected void onResume() {
        Log.i(TAG, "onResume");

        super.onResume();
        if (! launchByIcon && statusBarManager!= null) {
            // A status bar disable mask is applied while the screen is in front; onPause may apply
            // a different one.
            statusBarManager.disable(65077248);
        }

        // Acquired with no timeout; onPause releases it.
        if (wakeLock != null) {
            wakeLock.acquire();
        }

        // The TalkBack state is read again on each resume because it may have changed while the
        // screen was in the background.
        if (welcomeNotifier != null) {
            Log.w(TAG, "notifyWelcomeOnResume");
            welcomeNotifier.refreshTalkBackState();
            startConnectionCheck();
        }

        // Call made on every resume, before the system bars are hidden again.
        touchHandler.a();
        com.android.setupwizardlib.util.SystemBarHelper.hideSystemBars(getWindow());
    }

    @Override
    protected void onPause() {
        Log.i(TAG, "onPause");

        super.onPause();

        stopConnectionCheck();
        if (wakeLock != null) {
            if (wakeLock.isHeld()){
                wakeLock.release();
            }
        }

        // While TalkBack and its overlay service are active and the screen is only being paused,
        // the overlay is refreshed and the status bar mask is left unchanged; in every other case
        // the pause mask is applied.
        if (welcomeNotifier != null && welcomeNotifier.isTalkBackEnabled() && welcomeNotifier.isOverlayServiceStarted() && !isFinishing()) {
            Log.w(TAG, "notifyWelcomeOnPause");
            welcomeNotifier.refreshOverlay();
        } else if (! launchByIcon && statusBarManager!= null) {
            statusBarManager.disable(60882944);
        }
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG, "onDestroy");
        // The notice helper and the connecting dialog are torn down before the base class destroys
        // the activity; the gesture helper is released after it.
        if (connectionMonitor != null){
            connectionMonitor.shutdown();
            connectionMonitor = null;
        }

        if (connectingDialog != null) {
            Log.w(TAG,"dismiss connecting dialog");
            connectingDialog.dismiss();
            connectingDialog = null;
        }

        super.onDestroy();

        if (welcomeNotifier != null) {
            welcomeNotifier.release();
            welcomeNotifier = null;
        }

        // Drops any queued release message so that none is handled after destruction.
        if (uiHandler != null) {
            uiHandler.removeMessages(RELEASE_MESSAGE_ID);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The old animators are cancelled before setupLayout builds new ones for the new views;
        // before first focus nothing has started, and onWindowFocusChanged will start them later.
        if (!firstFocus) {
            cancelAnimation();
        }
        setupLayout();
        if (!firstFocus) {
            cloudMover.start();
            earthRotator.start();
            // The colour cycle goes on by itself; only the new frames need starting.
            airplaneFrames.start();
            airplaneFirstRotator.start();
        }
    }

    /**
     * Listeners are removed before cancel, because cancel reports cancel and end to listeners, and
     * chained listeners would otherwise react to an animation that is being thrown away.
     */
    private void cancelAnimation() {
        ValueAnimator[] animators = {cloudMover, cloudLoopMover, earthRotator,
                airplaneFirstRotator, airplaneSecondRotator};
        for (ValueAnimator animator : animators) {
            if (animator != null) {
                animator.removeAllListeners();
                animator.cancel();
            }
        }
        if (airplaneFrames != null) {
            airplaneFrames.stop();
        }
    }

    private void setupLayout() {
        // Inflates the layout again, so it runs both at creation and after every configuration
        // change, and each time it replaces all view references and animators.
        setContentLayout(R.layout.specific_welcome_activity);

        initAnimation();

        // Main button min width
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Half of the shorter display side; for example, a 1080 x 1920 display gives 540 px.
        int mainButtonMinWidth = Math.min(dm.widthPixels, dm.heightPixels)/2;
        if (isWelcomeStep) {
            setNextButtonText(R.string.start);
            if (! launchByIcon) {
                setNavigationMode(2);
                setHeaderTitle(R.string.vision_settings_title);

                // The back button is shown on the welcome step only when an FRP challenge is
                // needed.
                if (challengeState.isChallengeNeeded()) {
                    setBackButtonHidden(false);
                }

                setMoreButtonHidden(false);
                bindNavigationButtons();

                if (phoneFunction) {
                    emergencyButton = (Button) findViewById(R.id.emergency);
                    if (emergencyButton != null) {
                        emergencyButton.setVisibility(View.VISIBLE);
                        emergencyButton.setMinimumWidth(mainButtonMinWidth);
                        emergencyButton.setOnClickListener(this);
                        // The tint is drawn over the button background with SRC_ATOP so that the
                        // button shape is kept.
                        emergencyButton.getBackground().setColorFilter(
                                Util.getAccentThemeColor(this), PorterDuff.Mode.SRC_ATOP);
                        emergencyButton.setTextColor(getColor(R.color.dark_primaryfont_color));

                        View emergencyMargin = findViewById(R.id.emergency_margin);
                        if (emergencyMargin != null) {
                            emergencyMargin.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }
        } else {
            setHeaderText(R.string.language_selection_title);
            if (phoneFunction && !launchByIcon) {
                setHeaderTitle(R.string.emergency_dial);
                setMoreButtonHidden(false);
                bindNavigationButtons();
            }
        }

        languageButton = (Button) findViewById(R.id.language);
        if (languageButton != null) {
            // In landscape, only the language step fixes the language button width; in portrait it
            // only gets a minimum width.
            if (Configuration.ORIENTATION_LANDSCAPE == configuration.orientation) {
                if (!isWelcomeStep) {
                    languageButton.setWidth(mainButtonMinWidth);
                }
            } else {
                languageButton.setMinimumWidth(mainButtonMinWidth);
            }

            updateLanguageText();
            languageButton.setOnClickListener(this);
            updateCapsLabel();
            if(emergencyButton != null) {
                // Added only when an emergency button exists, since syncEmergencyWidth has
                // nothing to resize otherwise.
                languageButton.addOnLayoutChangeListener(new LayoutChangeListener(this));
            }

            updateDefaultBrowser();
        }
    }

    /**
     * The equality check skips setWidth when the reported width has not changed, since each
     * setWidth asks for a new layout.
     */
    void syncEmergencyWidth(int width) {
        if (emergencyButton != null && emergencyWidth != width) {
            Log.d(TAG, "updateEmergencyWidth: " + width);
            emergencyWidth = width;
            emergencyButton.setWidth(width);
        }
    }

    private void initAnimation() {
        Log.d(TAG, "initAnimation");

        resources = getResources();
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        cloudContainer = (RelativeLayout) findViewById(R.id.cloud_container);
        airplaneView = (ImageView) findViewById(R.id.background_airplane);
        earthContainer = (RelativeLayout) findViewById(R.id.background_earth);

        welcomeBgColors = resources.getIntArray(R.array.welcome_bg);

        Point size = new Point();
        // getRealSize gives the whole display including system bar areas, so every position below
        // is measured against the full fullscreen window.
        getWindowManager().getDefaultDisplay().getRealSize(size);

        screenWidth = size.x;
        screenHeight = size.y;

        initBackground();
    }

    private void initBackground() {
        initCloudAnimation();
        initEarthAnimation();
        initAirplaneAnimation();

        BitmapFactory.Options options = new BitmapFactory.Options();
        // A sample size of 2 decodes the bitmap at half its width and height, for example 2000 x
        // 3000 becomes 1000 x 1500, which is a quarter of the pixels.
        options.inSampleSize = 2;
        Bitmap bmp = BitmapFactory.decodeResource(resources, R.drawable.oobe_welcome_bg, options);
        backgroundImage.setImageBitmap(bmp);
    }

    private void pauseAnimation() {
        Log.d(TAG, "pauseAnimation");

        // Removing the queued release message means that a pause within the delay window stops
        // that message from being handled.
        if (uiHandler != null) {
            uiHandler.removeMessages(RELEASE_MESSAGE_ID);
            animationsPaused = true;
        }

        if (cloudMover != null) {
            if (!cloudMover.isPaused() || cloudMover.isRunning())
                cloudMover.pause();
        }

        if (cloudLoopMover != null) {
            if (!cloudLoopMover.isPaused() || cloudLoopMover.isRunning())
                cloudLoopMover.pause();
        }

        if (earthRotator != null) {
            if (!earthRotator.isPaused() || earthRotator.isRunning())
                earthRotator.pause();
        }

        if (airplaneFrames != null) {
            if (airplaneFrames.isRunning()) {
                airplaneFrames.stop();
            }
        }

        if (airplaneFirstRotator != null) {
            if (!airplaneFirstRotator.isPaused() || airplaneFirstRotator.isRunning())  {
                airplaneFirstRotator.pause();
            }
        }

        if (airplaneSecondRotator != null) {
            if (!airplaneSecondRotator.isPaused() || airplaneSecondRotator.isRunning())  {
                airplaneSecondRotator.pause();
            }
        }
    }

    private void resumeAnimation() {
        Log.d(TAG, "resumeAnimation");

        if (uiHandler != null) {
            animationsPaused = false;
            // Example: the first resume after a pause sends the message after 3000 ms; once
            // resumeCount is nonzero, it is sent at once.
            if (resumeCount != 0) {
                uiHandler.sendEmptyMessage(RELEASE_MESSAGE_ID);
            } else {
                uiHandler.sendEmptyMessageDelayed(RELEASE_MESSAGE_ID, DELAY_MILLISECOND);
            }
        }

        if (cloudMover != null) {
            if (cloudMover.isPaused())
                cloudMover.resume();
        }

        if (cloudLoopMover != null) {
            if (cloudLoopMover.isPaused())
                cloudLoopMover.resume();
        }

        if (earthRotator != null) {
            if (earthRotator.isPaused())
                earthRotator.resume();
        }

        if (airplaneFrames != null) {
            airplaneFrames.start();
        }

        if (airplaneFirstRotator != null) {
            if (airplaneFirstRotator.isPaused()) {
                airplaneFirstRotator.resume();
            }
        }

        if (airplaneSecondRotator != null) {
            if (airplaneSecondRotator.isPaused()) {
                airplaneSecondRotator.resume();
            }
        }
    }

    private void initEarthAnimation() {
        final Drawable drawable = resources.getDrawable(R.drawable.oobe_welcome_earth, null);
        // The earth is laid out at twice the intrinsic size of its drawable.
        final int earthWidth = drawable.getIntrinsicWidth() * 2;
        final int earthHeight = drawable.getIntrinsicHeight() * 2;
        final int offsetY = resources.getDimensionPixelSize(R.dimen.welcome_earth_center_offset_y);

        // Places the centre of the earth at screenHeight + offsetY; for example, with a height of
        // 1920, an offset of 200 and an earthHeight of 1600, the top margin is 1920 + 200 - 800 =
        // 1320.
        earthMarginTop = screenHeight + offsetY - earthHeight / 2;
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) earthContainer.getLayoutParams();
        // A hardware layer lets each rotation frame be drawn from the cached layer instead of
        // drawing the container content again.
        earthContainer.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        params.topMargin = earthMarginTop;
        params.setMarginStart((screenWidth - earthWidth) / 2);
        params.width = earthWidth;
        params.height = earthHeight;
        earthContainer.setLayoutParams(params);

        earthRotator = (ObjectAnimator) AnimatorInflater.loadAnimator(this, R.animator.welcome_earth_rotate);
        earthRotator.setTarget(earthContainer);
        earthRotator.setStartDelay(START_ANIMATION_DELAY);
        earthRotator.setRepeatCount(ValueAnimator.INFINITE);
        earthRotator.setInterpolator(new LinearInterpolator());
    }

    private void initAirplaneAnimation () {
        final int width = resources.getDimensionPixelSize(R.dimen.welcome_airplane_width);
        final int height = resources.getDimensionPixelSize(R.dimen.welcome_airplane_height);
        final int marginStart = (screenWidth - width) / 2;
        final int offsetY = resources.getDimensionPixelSize(R.dimen.welcome_earth_center_offset_y);
        // Uses the same centre point as the earth: horizontally centred, vertically at
        // screenHeight + offsetY.
        final int marginTop = screenHeight + offsetY - height / 2;

        FrameLayout container = (FrameLayout) findViewById(R.id.airplane_container);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) container.getLayoutParams();
        params.topMargin = marginTop;
        params.setMarginStart(marginStart);
        params.width = width;
        params.height = height;
        container.setLayoutParams(params);

        airplaneFrames = (AnimationDrawable) airplaneView.getDrawable();

        airplaneFirstRotator = (ObjectAnimator) AnimatorInflater.loadAnimator(this, R.animator.welcome_airplane_first_rotate);
        airplaneFirstRotator.setTarget(container);
        airplaneFirstRotator.setStartDelay(START_ANIMATION_DELAY);
        airplaneFirstRotator.setInterpolator(new LinearInterpolator());

        // This rotator repeats forever and has no start delay; in this class only pause, resume
        // and cancel touch it directly.
        airplaneSecondRotator = (ObjectAnimator) AnimatorInflater.loadAnimator(this, R.animator.welcome_airplane_second_rotate);
        airplaneSecondRotator.setTarget(container);
        airplaneSecondRotator.setRepeatCount(ValueAnimator.INFINITE);
        airplaneSecondRotator.setInterpolator(new LinearInterpolator());

        airplaneFirstRotator.addListener(new WelcomeFirstAnimationListener(this));
    }

    private void initCloudAnimation() {
        Log.d(TAG, "initCloudAnimator");

        FrameLayout.LayoutParams cloudLayoutParam =
                (FrameLayout.LayoutParams) cloudContainer.getLayoutParams();
        final int cloudWidthOne = resources.getDrawable(R.drawable.oobe_welcome_clouds_01, null)
                .getIntrinsicWidth();
        final int cloudWidthTwo = resources.getDrawable(R.drawable.oobe_welcome_clouds_02, null)
                .getIntrinsicWidth() * 2;
        final int cloudRightMarginOne =
                resources.getDimensionPixelSize(R.dimen.welcome_cloud_one_margin_right);
        final int cloudRightMarginTwo =
                resources.getDimensionPixelSize(R.dimen.welcome_cloud_two_margin_right);
        final int cloudRightMargin =  cloudRightMarginOne + cloudRightMarginTwo;
        final int cloudWidth =  cloudWidthOne + cloudWidthTwo + cloudRightMargin;

        cloudLayoutParam.width = cloudWidth;
        cloudContainer.setLayoutParams(cloudLayoutParam);

        // The first pass slides the clouds left by their own width from where they start.
        cloudMover = ObjectAnimator.ofFloat(cloudContainer, "translationX", -cloudWidth);
        // The duration grows with distance, so both cloud animators move at the same speed of
        // welcome_cloud_move_x pixels per 130000 ms; for example, a width of 1000 and a move_x of
        // 100 give 1,300,000 ms.
        cloudMover.setDuration(130000 * cloudWidth / resources.getDimensionPixelSize(R.dimen.welcome_cloud_move_x));
        cloudMover.setStartDelay(START_ANIMATION_DELAY);
        cloudMover.setInterpolator(new LinearInterpolator());


        // The looping pass covers the screen width plus the cloud width at the same speed; in this
        // class only pause, resume and cancel touch it directly.
        cloudLoopMover = ObjectAnimator.ofFloat(cloudContainer, "translationX", -(screenWidth + cloudWidth));
        cloudLoopMover.setRepeatCount(ValueAnimator.INFINITE);
        cloudLoopMover.setDuration((cloudWidth + screenWidth) * 130000 / resources.getDimensionPixelSize(R.dimen.welcome_cloud_move_x));
        cloudLoopMover.setInterpolator(new LinearInterpolator());

        cloudMover.addListener(new CloudMoveAnimationListener(this));
    }

    /**
     * Adds brightness to the red, green and blue channels and leaves alpha unchanged; for example,
     * a brightness of 40 turns (100, 100, 100) into (140, 140, 140), and results are clamped to
     * 0-255.
     */
    void tintImage(ImageView imageView, int brightness) {
        ColorMatrix cm = new ColorMatrix();
        cm.set(new float[] {
                1, 0, 0, 0, brightness,
                0, 1, 0, 0, brightness,
                0, 0, 1, 0, brightness,
                0, 0, 0, 1, 0
        });
        imageView.setColorFilter(new ColorMatrixColorFilter(cm));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = false;
        // When the accessibility helper consumes the event, neither touchHandler nor the views see
        // it.
        if (welcomeNotifier != null && welcomeNotifier.handleTouchEvent(ev)) {
            handled = true;
        } else {
            touchHandler.a(ev);
            handled = super.dispatchTouchEvent(ev);
        }
        return handled;
    }

    final void updateCapsLabel() {
        final TextView welcomeView = (TextView) findViewById(R.id.welcome);
        if (welcomeView != null) {
            welcomeView.setAllCaps(HtcResUtil.isInAllCapsLocale(this));
        }
    }

    final void updateLanguageText() {
        Locale currentLocale = Locale.getDefault();
        if (currentLocale != null) {
            // With an override list, the name comes from localeDisplayName with its alias lookup;
            // without one, it is the display language in the current default locale.
            final String displayName = (localeOverride != null) ?
                    localeDisplayName(currentLocale, localeOverride) :
                    capitalizeFirst(currentLocale.getDisplayLanguage());
            languageButton.setText(displayName);
        }
    }

    private void updateDefaultBrowser(){
        Log.d(TAG, "updateDefaultBrowserByLocale++");
        Locale currentLocale = Locale.getDefault();

        if (currentLocale != null){
            // Passes true only for the locale codes en_MM, my_MM and zy_MM.
            Util.setDefaultBrowser(this, isZawgyiLocaleCode(currentLocale));
        }
    }

    private String localeDisplayName(Locale lcl, String[] localesInSystem) {
        final String language = lcl.getLanguage();
        String localeString = "";
        if (language != null) {
            // Example: "en" with a single matching system entry shows "English"; with several,
            // such as en_US and en_GB, it shows the full name with the country. Both are written
            // in the locale's own language.
            if (isUniqueLanguagePrefix(language, localesInSystem)) {
                localeString = lcl.getDisplayLanguage(lcl);
            } else {
                localeString = lcl.getDisplayName(lcl);
            }
        } else {
            Log.d(TAG, "language is null");
        }

        localeString = aliasLocaleName(lcl, localeString);

        return capitalizeFirst(localeString);
    }

    /**
     * Null becomes an empty string; strings of length 0 or 1 are returned unchanged; longer ones
     * get an upper-case first character.
     */
    private String capitalizeFirst(String string) {
        if (string == null) {
            Log.d(TAG, "localeString is null");
            string = "";
        } else if (string.length() > 1) {
            char first = Character.toUpperCase(string.charAt(0));
            String rest = string.substring(1);
            return first+rest;
        }

        return string;
    }

    /**
     * Schedules the notice only while TalkBack is off, checked again on each call.
     */
    private void startConnectionCheck() {
        if (connectionMonitor != null) {
            boolean talkBackEnable = welcomeNotifier.isTalkBackEnabled();
            if (!talkBackEnable) {
                connectionMonitor.scheduleNotice();
            }
        }
    }

    private void stopConnectionCheck() {
        if (connectionMonitor != null) {
            connectionMonitor.stopSpeaking();
        }
    }

    @Override
    protected void handleClick(int viewId) {
        switch (viewId) {
            case R.id.language:
                // Request code 3 links this launch to the reset in onActivityResult.
                if (!languagePressed) {
                    languagePressed = true;
                    Log.i(TAG, "language btn pressed");
                    Intent intent = new Intent();
                    intent.setClassName("com.android.settings", "com.android.settings.LocalePickerSetupWizard");
                    Util.skipStartingWindow(this);
                    startActivityForResult(intent, 3);
                }
                break;
            case R.id.emergency:
                Log.i(TAG, "emergency btn pressed");
                Util.startEmergencyCall(this);
                break;
            case R.id.back:
                // On the welcome step the back button opens accessibility settings; on other steps
                // it places an emergency call when phone functions are on.
                if (!launchByIcon && isWelcomeStep) {
                    launchAccessibility();
                } else if (phoneFunction){
                    Util.startEmergencyCall(this);
                } else {
                    super.handleClick(viewId);
                }
                break;
            case R.id.next:
                if (!launchByIcon) {
                    Util.setUserOperated(this);
                }

                // While a connecting dialog is showing, further presses of Next are ignored; the
                // callback keeps viewId so that the click can go on later.
                if (checkConnection) {
                    if (connectingDialog != null) {
                        Log.d(TAG, "ConnectingDialog already popup!");
                        break;
                    }

                    connectingDialog = com.htc.android.htcsetupwizard.ConnectingDialog.showConnectingDialog(this,
                            new WelcomeDismissCallback(this, viewId));
                } else {
                    super.handleClick(viewId);
                }
                break;
            default:
                super.handleClick(viewId);
        }
    }

    /**
     * Goes on with the base handling of the click once the connection check has reported back.
     */
    final void onConnectionChecked(int viewId) {
        super.handleClick(viewId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult: requestCode = " + requestCode);

        // Only clears the language guard so that the picker can be opened again; other results are
        // ignored.
        if (3 == requestCode) {
            languagePressed = false;
        }
    }

    /**
     * Loads the alias arrays from the settings package by resource name and returns true only when
     * both are found; if the names array is missing, aliasLocaleCodes may be set while the result
     * is still false.
     */
    private boolean loadAliasLocales() {
        boolean ret = false;
        Context settingsContext = null;
        try {
            settingsContext = createPackageContext("com.android.settings",
                    Context.CONTEXT_INCLUDE_CODE);
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG, "settings NameNotFoundException", e);
            return ret;
        }
        Resources settings_resources = settingsContext.getResources();
        if (settings_resources == null) {
            Log.d(TAG, "resource null");
        } else {
            int alias_locale_code_res_id = settings_resources.getIdentifier("alias_locale_codes",
                    "array", settingsContext.getPackageName());
            if (alias_locale_code_res_id == 0) {
                Log.d(TAG, "alias locale codes res id not found!");
            } else {
                aliasLocaleCodes =
                        settings_resources.getStringArray(alias_locale_code_res_id);

                int alias_locale_name_res_id = settings_resources.getIdentifier("alias_locale_names", "array", settingsContext.getPackageName());
                if (alias_locale_name_res_id == 0) {
                    Log.d(TAG, "alias locale names res id not found!");
                } else {
                    aliasLocaleNames =
                            settings_resources.getStringArray(alias_locale_name_res_id);

                    ret = true;
                }
            }
        }

        return ret;
    }

    private String aliasLocaleName(Locale lcl, String local_name) {
        // The arrays are loaded again on every call, and when loading fails the name passed in is
        // returned unchanged.
        boolean loaded = loadAliasLocales();
        String newName = local_name;

        if ((lcl != null) && loaded) {
            String localeCode = lcl.toString();
            // map zawgyi locales to their alias codes
            if (isZawgyiLocale(lcl)) {
                Log.i(TAG, "zawgyi locale:" + lcl);
                // Example: a Zawgyi en_MM locale is looked up as enz_MM, and any Zawgyi locale
                // with language "my" as zy_MM.
                if ("en_MM".equals(lcl.toString())) {
                    localeCode = "enz_MM";
                } else if ("my".equals(lcl.getLanguage())) {
                    localeCode = "zy_MM";
                }
            }
            int i;
            // Takes the first matching code; if none matches, the name passed in is kept.
            for (i=0; i<aliasLocaleCodes.length; i++) {
                if (aliasLocaleCodes[i].equals(localeCode)) {
                    newName = aliasLocaleNames[i];
                    break;
                }
            }
        }
        return newName;
    }

    /**
     * Calls isZawgyi through reflection and returns false if the method is missing or if any
     * exception is thrown.
     */
    private static boolean isZawgyiLocale(Locale locale) {
        boolean isZawgyi = false;
        try {
            isZawgyi = (Boolean) Locale.class.getMethod("isZawgyi").invoke(locale);
        } catch (Exception ex) {
            Log.w(TAG, "Exception: ", ex);
        }
        return isZawgyi;
    }

    private static boolean isZawgyiLocaleCode(Locale locale) {
        boolean isZawgyi = false;
        try {
            String localeCode = locale.toString();
            Log.d(TAG, "zawgyi locale:" + locale);
            // Exact string match, so "my_MM" matches but "my" or "my_MM_x" does not.
            if (("en_MM".equals(localeCode)) || ("my_MM".equals(localeCode)) ||
                    ("zy_MM".equals(localeCode))) {
                isZawgyi = true;
            }

        } catch (Exception ex) {
            Log.w(TAG, "Exception: ", ex);
        }
        return isZawgyi;
    }

    /**
     * Counts entries longer than 2 characters that start with the language and stops at the second
     * match; true only when exactly one matches, so no match also gives false.
     */
    private boolean isUniqueLanguagePrefix(String g_lang, String[] localesInSystem) {
        boolean uniq = false;
        int cnt = 0;

        for (String lcl:localesInSystem) {
            if (lcl.length() > 2) {
                if (lcl.startsWith(g_lang)) {
                    cnt++;
                    if (cnt > 1) {
                        break;
                    }
                }
            }
        }
        if (cnt == 1) {
            uniq = true;
        }
        return uniq;
    }

    private void launchAccessibility() {
        Log.i(TAG, "launchAccessibility");

        Intent intent = new Intent("android.settings.ACCESSIBILITY_SETTINGS_FOR_SUW");
        // Starts the settings screen in a new task that stays out of recents, with its back arrow
        // turned off.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        intent.putExtra("enable_back_arrow", false);
        intent.putExtra("LaunchedBy", "LaunchedByOOBE");
        Util.skipStartingWindow(this);
        startActivity(intent);
    }
}

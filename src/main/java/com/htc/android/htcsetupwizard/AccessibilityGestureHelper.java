/*
 * Lets a multi-finger long press turn on the screen-reader accessibility service named by
 * TALK_BACK_COMPONENT, and keeps that choice in the secure settings. The constructor scans the
 * installed accessibility services into a static set, then creates the speech engine, ringtone and
 * touch detector, and restarts the overlay service if a saved flag says it was running. Touch
 * events go through handleTouchEvent to the detector. When the warning delay ends with two or more
 * pointers still down and the service is off, enableAllAccessibilityServices writes the settings,
 * plays a sound, may speak a prompt and starts the overlay service. A SharedPreferences file holds
 * the tutorial-done and overlay-started flags across instances.
 */
package com.htc.android.htcsetupwizard;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Handler;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.accessibility.AccessibilityManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AccessibilityGestureHelper {

    private static final String LOG_TAG = "OOBE_AccessibilityGestureHelper";
    private static final String TALK_BACK_PACKAGE = "com.google.android.marvin.talkback";
    private static final String TALK_BACK_COMPONENT = TALK_BACK_PACKAGE + "/com.google.android.marvin.talkback.TalkBackService";
    private static final String OVERLAY_SERVICE_STARTED = "IsTalkBackOverlayServiceStarted";
    /**
     * Time in milliseconds that a press must be held; it is passed to the detector as its delay.
     */
    private static final int WARNING_DELAY = 2000;
    private static final int TALKBACK_SPEAK_DELAY = 500;
    private static final String PREF_NAME = "AccessibilityGestureHelper";
    private static final String TUTORIAL_DONE = "talkBackTutorialDone";
    private static final String TTS_CONTINUE_MESSAGE = "continueToEnable";

    /**
     * Static so the static setTalkBackEnabled can consult it without an instance; each constructor
     * clears and refills it, so it holds the most recent scan.
     */
    private static final Set sInstalledServices = new HashSet();
    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * builds the helper, and delayed speech runs there.
     */
    final Handler handler = new Handler();
    private final Context context;
    boolean ttsInterrupted;
    final TextToSpeech tts;
    private final Ringtone ringtone;
    private final MultitouchLongPressDetector gestureDetector;
    /**
     * Cached copy of the secure setting: the constructor and refreshTalkBackState read it from the
     * setting, and enableAllAccessibilityServices sets it to true.
     */
    boolean talkBackEnabled;
    TalkBackTips overlayManager;

    private final LongPressListener gestureListener = new AccessibilityLongPressListener(this);
    private final TextToSpeech.OnInitListener initListener = new TtsInitListener(this);
    private final UtteranceProgressListener utteranceListener = new AccessibilityTtsListener(this);

    final Runnable afterWarningDelayRunnable = new AccessibilityCleanupRunnable(this);
    
    /**
     * Set by loadInstalledServices when the component is installed; refreshTalkBackState,
     * refreshOverlay, handleTouchEvent and release do nothing unless it is true.
     */
    private boolean talkBackExists = false;

    public AccessibilityGestureHelper(Context context) {
        this.context = context;
        // Must run before anything reads talkBackExists, since that flag is set only during this
        // scan.
        loadInstalledServices();

        Log.w(LOG_TAG, "mIsTalkBackExist: " + talkBackExists);
        tts = new TextToSpeech(context, initListener);
        tts.setOnUtteranceProgressListener(utteranceListener);

        // getRingtone can return null when no default notification sound resolves, hence the null
        // checks before each use.
        ringtone = RingtoneManager.getRingtone(context, Settings.System.DEFAULT_NOTIFICATION_URI);
        if (ringtone != null) {
            ringtone.setStreamType(AudioManager.STREAM_MUSIC);
        }

        gestureDetector = new MultitouchLongPressDetector(WARNING_DELAY, 2/*touch down twice as activate*/, context.getResources().getDimensionPixelSize(R.dimen.accessibility_touch_slop));
        gestureDetector.setListener(gestureListener);

        talkBackEnabled = isTalkBackServiceEnabled();
        overlayManager = new TalkBackTips(context);
        // Restarts the overlay service only when the component exists, is still enabled, and the
        // saved flag says an earlier helper started the service.
        if ( talkBackExists && talkBackEnabled && isOverlayServiceStarted()) {
            startTalkBackOverlayService();
        }
    }

    private boolean isTalkBackServiceEnabled() {
        String enabledAccessibilityServices = Settings.Secure.getString(context.getContentResolver(),
                                                      Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        // A plain substring test on the colon-separated list, so a null setting counts as
        // disabled.
        return enabledAccessibilityServices != null && enabledAccessibilityServices.contains(TALK_BACK_COMPONENT);
    }
    public boolean isTalkBackEnabled() {
        return talkBackEnabled;
    }
    /**
     * Re-reads the setting so the cached flag picks up changes made elsewhere; without the
     * component it keeps the constructor's value.
     */
    public void refreshTalkBackState() {
        if (talkBackExists) {
            talkBackEnabled = isTalkBackServiceEnabled();
        }
    }
    public void refreshOverlay() {
        if ( talkBackExists) {
            TalkBackOverlayService overlayService = TalkBackOverlayService.getInstance();
            // postAction is skipped when no service instance is available.
            if ( overlayService != null) {
                overlayService.postAction();
            }
        }
    }
    /**
     * Runs once the warning delay has passed: the pointer count shows the fingers were not lifted
     * in the meantime, and the enabled check keeps a repeated gesture from running activation
     * again.
     */
    final void onWarningDelayElapsed() {
        Log.i(LOG_TAG, "afterWarningDelay");
        // enable accessibility if two or more pointers are still pressed
        if ((gestureDetector.getPointerCount() >= 2) && (!talkBackEnabled)) {
            enableAllAccessibilityServices();
        }
    }

    /**
     * Writes the secure settings, sets the cached flag, and plays the confirmation sound at once.
     * Only when the tutorial flag is set does it post the activation prompt to be spoken 500 ms
     * later. The overlay service starts last in every case.
     */
    private void enableAllAccessibilityServices() {
        Log.w(LOG_TAG, "enableAllAccessibilityServices");
        setTalkBackEnabled(context, true);
        talkBackEnabled = true;
        if (ringtone != null) {
            ringtone.play();
        }
        if (isTutorialDone()) {
            Log.w(LOG_TAG, "Tutorial is done");
            handler.postDelayed(new AccessibilitySpeakRunnable(this), TALKBACK_SPEAK_DELAY);
        }
        startTalkBackOverlayService();
    }

    private void startTalkBackOverlayService() {
        Log.w(LOG_TAG, "start TalkBackOverlayService");
        // The listener is set on the class before startService, so it is in place when the service
        // starts; the persisted flag lets the next helper's constructor restart the service.
        TalkBackOverlayService.setListener(new AccessibilityOverlayCallback(this));
        Intent serviceIntent = new Intent(context, TalkBackOverlayService.class);
        context.startService(serviceIntent);
        setOverlayServiceStarted(true);
    }

    /**
     * QUEUE_FLUSH drops any speech still queued so the title comes first; the extra lines use
     * QUEUE_ADD so they follow it in order. None of these calls passes an utterance id.
     */
    final void speakActivationPrompt() {
        tts.speak(context.getString(R.string.talkback_activate_title),
                  TextToSpeech.QUEUE_FLUSH, null, null);
        if ( ProjectConfig.isCustomer10Or85Or98 ) {
            // play the message only for this carrier configuration
            Log.i(LOG_TAG,  "carrier case");
            tts.speak(context.getString(R.string.talkback_activate_message),
                    TextToSpeech.QUEUE_ADD, null, null);
            tts.speak(context.getString(R.string.talkback_button_enable),
                    TextToSpeech.QUEUE_ADD, null, null);
            tts.speak(context.getString(R.string.talkback_button_disable),
                    TextToSpeech.QUEUE_ADD, null, null);
        }
    }

    /**
     * Tags the utterance with TTS_CONTINUE_MESSAGE so the progress listener can tell this prompt
     * from the others; QUEUE_FLUSH also drops any pending speech.
     */
    final void speakContinuePrompt() {
        HashMap<String, String> params = new HashMap<>();
        params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, TTS_CONTINUE_MESSAGE);
        String s = context.getString(R.string.continue_for_a11y);
        tts.speak(s, TextToSpeech.QUEUE_FLUSH, params);
    }

    public boolean handleTouchEvent(MotionEvent e) {
        // Returns false when the component is absent, so the event is left unconsumed for the
        // caller's normal handling.
        return talkBackExists ? gestureDetector.onTouchEvent(e) : false;
    }

    public void release() {
        if ( talkBackExists) {
            gestureDetector.reset();
            // After shutdown the speech engine can no longer speak for this helper.
            tts.shutdown();
        }
    }

    private boolean isTutorialDone() {
        boolean result = context.getSharedPreferences(PREF_NAME, 0)
                .getBoolean(TUTORIAL_DONE, false);
        Log.i(LOG_TAG, "isTutorialDone: " + result);
        return result;
    }

    /**
     * apply writes to disk asynchronously, but SharedPreferences updates its in-memory copy at
     * once, so isTutorialDone sees true right away.
     */
    final void markTutorialDone() {
        SharedPreferences.Editor pref = context.getSharedPreferences(PREF_NAME, 0).edit();
        pref.putBoolean(TUTORIAL_DONE, true);
        pref.apply();
    }

    public boolean isOverlayServiceStarted() {
        boolean result = context.getSharedPreferences(PREF_NAME, 0)
                .getBoolean(OVERLAY_SERVICE_STARTED, false);
        Log.i(LOG_TAG, "isTalkBackOverlayServiceStarted: " + result);
        return result;
    }

    void setOverlayServiceStarted(boolean started) {
        SharedPreferences.Editor pref = context.getSharedPreferences(PREF_NAME, 0).edit();
        pref.putBoolean(OVERLAY_SERVICE_STARTED, started);
        pref.apply();
    }

    private void loadInstalledServices() {
        // Cleared first so services gone since an earlier scan drop out; a null list leaves the
        // set empty and talkBackExists unchanged.
        sInstalledServices.clear();
        AccessibilityManager accessibilityManager =
                AccessibilityManager.getInstance(context);
        List<AccessibilityServiceInfo> installedServices =
                accessibilityManager.getInstalledAccessibilityServiceList();

        if (installedServices == null) {
            Log.d(LOG_TAG, "no installed service found!");
            return;
        }
        final int numInstalledServices = installedServices.size();
        for (int i = 0; i < numInstalledServices; i++) {
            ResolveInfo info = installedServices.get(i).getResolveInfo();
            // An entry whose resolve or service info is missing throws a NullPointerException and
            // is skipped with a warning; the remaining entries are still added.
            try {
                ComponentName component =
                    new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
                if (ComponentName.unflattenFromString(TALK_BACK_COMPONENT).equals(component)) {
                    talkBackExists = true;
                }
                sInstalledServices.add(component);
            } catch (NullPointerException exception) {
                Log.w(LOG_TAG, "loadInstalledServices:" + exception);
            }
        }
    }

    /**
     * Rewrites both secure settings from the current list. Enabling adds the component and turns
     * the global switch on. Disabling removes it and keeps the switch on only when another listed
     * service is in sInstalledServices, which a constructor fills; while that set is empty,
     * disabling writes 0.
     */
    public static void setTalkBackEnabled(Context context, boolean talkBackEnbaled) {
        Set enabledServices = getEnabledServices(context);
        // getEnabledServices returns the immutable empty set when the setting is null, so a new
        // HashSet replaces it before add or remove.
        if (enabledServices == Collections.emptySet()) {
            enabledServices = new HashSet();
        }

        ComponentName toggledService = ComponentName.unflattenFromString(TALK_BACK_COMPONENT);

        // Update the enabled services set.
        if (talkBackEnbaled) {
            enabledServices.add(toggledService);
            // Also enable the global switch for enabling accessibility services.
            talkBackEnbaled = true;
        } else {
            enabledServices.remove(toggledService);
            // Check whether any enabled accessibility service is installed.
            boolean hasEnabledAccessibilityServices = false;
            for (ComponentName enabledService : (Set<ComponentName>) enabledServices) {
                if (sInstalledServices.contains(enabledService)) {
                    hasEnabledAccessibilityServices = true;
                    break;
                }
            }
            // Accessibility stays on only while an installed service is still enabled.
            talkBackEnbaled = hasEnabledAccessibilityServices;
        }

        // Update the enabled services setting.
        StringBuilder enabledServicesBuilder = new StringBuilder();
        // Keep the enabled services even if they are not installed.
        for (ComponentName enabledService : (Set<ComponentName>) enabledServices) {
            enabledServicesBuilder.append(enabledService.flattenToString());
            enabledServicesBuilder.append(':');
        }
        // Example: components a/b and c/d build "a/b:c/d:", and removing the trailing colon gives
        // "a/b:c/d"; an empty set skips the removal and writes an empty string.
        final int enabledServicesBuilderLength = enabledServicesBuilder.length();
        if (enabledServicesBuilderLength > 0) {
            enabledServicesBuilder.deleteCharAt(enabledServicesBuilderLength - 1);
        }

        Settings.Secure.putString(context.getContentResolver(),
                            Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                            enabledServicesBuilder.toString());
        Settings.Secure.putInt(context.getContentResolver(),
                         Settings.Secure.ACCESSIBILITY_ENABLED,
                         talkBackEnbaled ? 1 : 0);
    }

    /**
     * A null setting returns Collections.emptySet(), which callers must not modify. Otherwise,
     * entries that unflattenFromString rejects, such as ones without a slash, are dropped:
     * "a/b:junk" yields only a/b.
     */
    private static Set getEnabledServices(Context context) {
        String enabledServicesSetting = Settings.Secure.getString(
                context.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (enabledServicesSetting == null) {
            return (Set) Collections.emptySet();
        }
        Set enabledServices = new HashSet();
        TextUtils.SimpleStringSplitter colonSplitter =
                new TextUtils.SimpleStringSplitter(':');
        colonSplitter.setString(enabledServicesSetting);
        while (colonSplitter.hasNext()) {
            String componentNameString = colonSplitter.next();
            ComponentName enabledService = ComponentName.unflattenFromString(componentNameString);
            if (enabledService != null) {
                enabledServices.add(enabledService);
            }
        }
        return enabledServices;
    }
}

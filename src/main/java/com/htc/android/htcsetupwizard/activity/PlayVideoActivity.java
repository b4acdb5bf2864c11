/*
 * Plays a tutorial video full screen with a caption-aware media controller. The path comes from
 * the play_video_path extra, or from a video_type extra mapped to a fixed file, and a .vtt file
 * next to it supplies English subtitles when system captions are on. Playback position is kept
 * across pause, resume and recreation. While captions run on a video taller than it is wide, the
 * global caption font scale is shrunk and then restored in onPause. Controller padding keeps the
 * controls clear of the navigation bar in either orientation.
 */
package com.htc.android.htcsetupwizard.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.MediaFormat;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.accessibility.CaptioningManager;
import android.widget.VideoView;

import com.htc.android.htcsetupwizard.R;
import com.htc.android.htcsetupwizard.Util;

import java.io.FileInputStream;
import java.util.Locale;

public class PlayVideoActivity extends Activity {
    private static final String TAG = "OOBE_PlayVideoActivity";

    View videoHolder;
    VideoView videoView;

    private String videoPath;
    private String subtitlePath;
    private int savedPosition = 0;
    private int orientation = Configuration.ORIENTATION_UNDEFINED;
    private int navBarHeight;
    private int navBarWidth;
    private String videoType;
    private final String keyVideoType = "video_type";
    private final String typeBasic = "BASIC";
    private final String typeMakingCalls = "MAKING_CALLS";
    private final String typeTextingMessages = "TEXTING_VERIZON_MESSAGES";
    private final String typeCallingMessage = "CALLING_MESSAGE";
    private final String typeEmail = "EMAIL";
    private final String typeWifiBt = "WIFI_BT";
    private final String typeMyVerizon = "MY_VERIZON";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");

        Intent nIntent = getIntent();
        if (nIntent != null) {
            videoPath = nIntent.getStringExtra("play_video_path");
            videoType = nIntent.getStringExtra(keyVideoType);
            // A recognized video_type replaces play_video_path with a file under
            // /system/customize/resource; an unrecognized type keeps the extra's path.
            if (!TextUtils.isEmpty(videoType)) {
                if (videoType.equals(typeBasic)) {
                    videoPath = Util.concat( "/system/customize/resource", "/", "Basics_Final.mp4");
                } else if(videoType.equals(typeCallingMessage)) {
                    videoPath = Util.concat( "/system/customize/resource", "/", "Calling-Messaging_Final.mp4");
                } else if(videoType.equals(typeEmail)) {
                    videoPath = Util.concat( "/system/customize/resource", "/", "Email_Final.mp4");
                } else if(videoType.equals(typeWifiBt)) {
                    videoPath = Util.concat( "/system/customize/resource", "/", "WiFi-BT_Final.mp4");
                } else if(videoType.equals(typeMyVerizon)) {
                    videoPath = Util.concat( "/system/customize/resource", "/", "VZW_My_Verizon_Smartphone.mp4");
                } else if(videoType.equals(typeMakingCalls)){
                    videoPath = Util.concat( "/system/customize/resource", "/", "Making_Calls.mp4");
                } else if(videoType.equals(typeTextingMessages)){
                    videoPath = Util.concat( "/system/customize/resource", "/", "Texting_Verizon_Messages.mp4");
                }

                Log.i(TAG, "playVideo path: " + videoPath);
            }
        }
        super.onCreate(savedInstanceState);

        // Finishing inside onCreate skips onResume and onPause, which use videoView, so they are
        // never reached without views.
        if (TextUtils.isEmpty(videoPath)) {
            Log.w(TAG, "video path is empty!");
            finish();
        } else {
            captioningManager = (CaptioningManager) getSystemService(CAPTIONING_SERVICE);
            // String.replace swaps every .mp4 occurrence; for example Email_Final.mp4 becomes
            // Email_Final.vtt.
            subtitlePath = videoPath.replace(".mp4", ".vtt");
            com.android.setupwizardlib.util.SystemBarHelper.hideSystemBars(getWindow());
            setContentView(R.layout.specific_videoview);
            videoHolder = findViewById(R.id.videoHolder);
            videoHolder.addOnLayoutChangeListener(new LayoutListener(this));
            videoView = (VideoView) findViewById(R.id.surface_view);

            // The bar sizes stay 0 when no navigation bar is detected, so the padding below adds
            // nothing.
            if (hasNavigationBar()) {
                navBarHeight = getNavBarHeight();
                navBarWidth = getNavBarWidth();
            }

            controls = new CaptionMediaController(this, this);
            orientation = this.getResources().getConfiguration().orientation;
            // Landscape pads the right edge by the bar width, and portrait pads the bottom by the
            // bar height; other orientations get no padding.
            if (Configuration.ORIENTATION_LANDSCAPE == orientation) {
                controls.setPadding(0, 0, navBarWidth, 0);
            } else if (Configuration.ORIENTATION_PORTRAIT == orientation) {
                controls.setPadding(0, 0, 0, navBarHeight);
            }

            videoView.setVideoPath(videoPath);
            videoView.setMediaController(controls);
            videoView.setOnCompletionListener(new VideoCompletionListener(this));
            videoView.setOnInfoListener(new VideoInfoListener(this));
            videoView.setOnPreparedListener(new VideoPreparedListener(this));
            videoView.requestFocus();

            // Autoplay happens only on a fresh start. After recreation, onResume seeks to the
            // restored position but playback waits for the user.
            if (savedInstanceState == null) {
                Log.d(TAG, "start playing");
                videoView.start();
            } else {
                Log.d(TAG, "OOP, do not auto play");
            }
        }
    }

    /**
     * Video dimensions used by scaleCaptionFont; while both are 0, no scaling happens.
     */
    int videoWidth;
    int videoHeight;
    /**
     * Caption font scale saved while the global setting is altered; 0 means nothing is saved.
     */
    private float fontScale;
    final void scaleCaptionFont() {
        // Runs only once videoHeight exceeds videoWidth and no scale is already saved. A nonzero
        // fontScale means the global setting is currently modified.
        if (videoHeight > videoWidth && 0 == fontScale) {
            final ContentResolver cr = getContentResolver();
            fontScale = Settings.Secure.getFloat(cr,
                    Settings.Secure.ACCESSIBILITY_CAPTIONING_FONT_SCALE, 1.0f);
            Log.i(TAG, "font scale: " + fontScale);
            // Example: a scale of 1.0 becomes 0.5625, and 2.0 becomes 1.125.
            float scale = fontScale * 9.0f / 16.0f;
            Log.i(TAG, "adjust scale: " + scale);
            Settings.Secure.putFloat(cr,
                    Settings.Secure.ACCESSIBILITY_CAPTIONING_FONT_SCALE, scale);
        }
    }
    private void addSubtitles() {
        if (captioningManager != null && captioningManager.isEnabled()) {
            scaleCaptionFont();

            try {
                // Any failure, such as a missing .vtt file, is only logged, and playback continues
                // without subtitles.
                final FileInputStream inputStream = new FileInputStream(subtitlePath);
                final MediaFormat format = MediaFormat.createSubtitleFormat(
                        "text/vtt",
                        Locale.ENGLISH.getLanguage());
                videoView.addSubtitleSource(inputStream, format);
                Log.w(TAG, "addSubtitle: " + subtitlePath);
            } catch (Exception e) {
                Log.w(TAG, "addSubtitle: " + e);
            }
        }
    }

    CaptioningManager captioningManager;
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Acts only on a real orientation change; with captions on, it seeks to the current
        // position before the controller padding is swapped.
        if (orientation != newConfig.orientation) {
            orientation = newConfig.orientation;
            if (captioningManager != null && captioningManager.isEnabled()) {
                videoView.seekTo(videoView.getCurrentPosition());
            }
            if (Configuration.ORIENTATION_LANDSCAPE == newConfig.orientation) {
                controls.setPadding(0, 0, navBarWidth, 0);
            } else if (Configuration.ORIENTATION_PORTRAIT == newConfig.orientation) {
                controls.setPadding(0, 0, 0, navBarHeight);
            }
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onResume() {
        Log.i(TAG, "onResume");
        // onRestoreInstanceState runs before onResume, so a recreated activity returns to its
        // saved position. A position of 0 means no seek.
        if (savedPosition != 0) {
            videoView.seekTo(savedPosition);
        }
        addSubtitles();
        super.onResume();
    }

    @Override
    protected void onPause() {
        Log.i(TAG, "onPause");
        videoView.pause();
        // The position is read after pausing so it matches where playback stopped, and
        // onSaveInstanceState saves this same value.
        savedPosition = videoView.getCurrentPosition();
        // Restores the user's caption scale while the activity is in the background and clears
        // fontScale, so the next onResume can scale again.
        if (fontScale > 0) {
            final ContentResolver cr = getContentResolver();
            Settings.Secure.putFloat(cr,
                    Settings.Secure.ACCESSIBILITY_CAPTIONING_FONT_SCALE, fontScale);
            fontScale = 0;
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.w(TAG, "onSaveInstanceState: mPosition = " + savedPosition);
        outState.putInt("video_position", savedPosition);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        savedPosition = savedInstanceState.getInt("video_position");
        Log.w(TAG, "onRestoreInstanceState: mPosition = " + savedPosition);
        super.onRestoreInstanceState(savedInstanceState);
    }

    private CaptionMediaController controls;
    final void refreshSubtitleLayout() {
        // Posting defers the runnable to the UI thread's queue, so it runs after the current
        // callback returns.
        videoHolder.post(new CaptionTouchDelegateRunnable(this));
    }

    private int getNavBarHeight(){
        return getDimensionByName("navigation_bar_height");
    }

    private int getNavBarWidth() {
        return getDimensionByName("navigation_bar_width");
    }

    private int getDimensionByName(String which) {
        final Resources r = getResources();
        // getIdentifier returns 0 when the framework has no such dimension, and the size then
        // falls back to 0.
        final int id = r.getIdentifier(which, "dimen", "android");
        return id > 0 ? r.getDimensionPixelSize(id) : 0;
    }

    private boolean hasNavigationBar() {
        final Resources r = getResources();
        // Prefers the framework config_showNavigationBar flag. If that resource is missing, a
        // device without a hardware Back key is taken to have an on-screen bar.
        final int id = r.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            boolean hasNavBar = r.getBoolean(id);
            Log.i(TAG, "hasNavBar: " + hasNavBar);
            return hasNavBar;
        } else {
            boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
            Log.i(TAG, "hasBackKey: " + hasBackKey);
            return !hasBackKey;
        }
    }
}

/*
 * A started, unbound service that covers the screen with a full-screen system-alert overlay
 * holding enable and disable buttons. onCreate inflates the overlay and sizes its action bar to
 * the action bar height. It wires the enable button to OverlayCloseListener and the disable button
 * to OverlayStopListener. onDestroy drops pending handler work, finishes any TranslucentActivity
 * and removes the overlay. The current instance and the callback listener are kept in static
 * fields, so other classes reach the running service without binding. Helpers turn TalkBack off,
 * check whether its tutorial is on top, and start the locale picker.
 */
package com.htc.android.htcsetupwizard;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.htc.android.htcsetupwizard.activity.TranslucentActivity;
import com.htc.lib1.cc.util.ActionBarUtil;
import com.htc.lib1.cc.widget.HtcRimButton;

import java.util.List;

public class TalkBackOverlayService extends Service {

    private View overlayView;
    /**
     * Static and shared by every instance; setListener replaces it, and nothing in this class
     * reads it.
     */
    static OverlayCallback listener;
    /**
     * Created on the thread that constructs the service, normally the main thread, so posted
     * TutorialWatcher tasks run there.
     */
    Handler handler = new Handler();
    private static TalkBackOverlayService instance;

    /**
     * Returns null before onCreate and after onDestroy.
     */
    public static TalkBackOverlayService getInstance() {
        return instance;
    }

    public static void setListener(OverlayCallback listener) {
        TalkBackOverlayService.listener = listener;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound.
        return null;
    }

    @Override
    public void onCreate() {
        Log.i("OOBE_TalkBackOverlayService", "onCreate");
        super.onCreate();

        // The instance is published before the overlay is built, so getInstance returns this
        // service even if the setup below fails.
        instance = this;

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent because the window added below becomes the view's root.
        overlayView = inflater.inflate(R.layout.specific_talkback_overlay, null);

        LinearLayout actionBar = (LinearLayout) overlayView.findViewById(R.id.actionbar);
        actionBar.setLayoutParams(new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            ActionBarUtil.getActionBarHeight(this, false)));
        actionBar.setBackground(new ColorDrawable(Util.getThemeColor(this)));

        // Only isCustomer10Or85Or98 builds replace the title text, and a missing title view is
        // skipped.
        if (ProjectConfig.isCustomer10Or85Or98) {
            TextView title = (TextView) overlayView.findViewById(R.id.title);
            if (title != null) {
                title.setText(R.string.talkback_activate_title);
            }
        }

        HtcRimButton enableBtn = (HtcRimButton) overlayView.findViewById(R.id.button_enable);
        enableBtn.setOnClickListener(new OverlayCloseListener(this));

        HtcRimButton disableBtn = (HtcRimButton) overlayView.findViewById(R.id.button_disable);
        disableBtn.setOnClickListener(new OverlayStopListener(this));

        // TYPE_SYSTEM_ALERT puts the overlay above other apps' windows, which needs the system
        // alert window permission. TRANSLUCENT keeps transparent areas see-through.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
            WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
            WindowManager.LayoutParams.FLAG_FULLSCREEN, PixelFormat.TRANSLUCENT);
        WindowManager windowMgr = (WindowManager) getSystemService(WINDOW_SERVICE);
        params.setTitle("OOBE_TalkBackOverlayService");
        windowMgr.addView(overlayView, params);
    }

    @Override
    public void onDestroy() {
        Log.i("OOBE_TalkBackOverlayService", "onDestroy");
        // Pending posts are removed first, so no queued TutorialWatcher runs after teardown.
        handler.removeCallbacksAndMessages(null);
        if (TranslucentActivity.instance != null) {
            TranslucentActivity.instance.finish();
        }
        // Setting overlayView to null after removal makes a second pass skip removeView.
        if (overlayView != null) {
            WindowManager windowMgr = (WindowManager) getSystemService(WINDOW_SERVICE);
            windowMgr.removeView(overlayView);
            overlayView = null;
        }
        instance = null;
        super.onDestroy();
    }

    public void postAction() {
        // Each call queues a new TutorialWatcher on the handler; it runs later rather than inline.
        handler.post(new TutorialWatcher(this));
    }

    final void disableTalkBack() {
        Log.i("OOBE_TalkBackOverlayService", "disableTalkBack");
        AccessibilityGestureHelper.setTalkBackEnabled(this, false);
        // The package is disabled and then re-enabled right after TalkBack is switched off. Each
        // call catches and logs its own failure, so one failure does not stop the next.
        disableApplication(this, "com.google.android.marvin.talkback");
        enableApplication(this, "com.google.android.marvin.talkback");
    }

    final boolean isTalkBackTutorialOnTop() {
        ActivityManager am = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        // Only the first task's top activity is checked, and a null or empty list gives false.
        List<ActivityManager.RunningTaskInfo> rs = am.getRunningTasks(10);
        boolean isTip = false;
        if (rs != null && !rs.isEmpty()) {
            ComponentName topAct = rs.get(0).topActivity;
            // Both the package name and the tutorial class name must match exactly.
            isTip = "com.google.android.marvin.talkback".equals(topAct.getPackageName())
                && "com.google.android.marvin.talkback.tutorial.AccessibilityTutorialActivity".equals(topAct.getClassName());
        }
        return isTip;
    }

    final void launchLocalePicker() {
        Log.i("OOBE_TalkBackOverlayService", "launch LocalePicker");
        Intent intent = new Intent();
        intent.setClassName("com.android.settings", "com.android.settings.LocalePickerSetupWizard");
        // NEW_TASK is needed because a Service has no task of its own to start the activity in.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w("OOBE_TalkBackOverlayService", "LocalePickerSetupWizard not found!");
        }
    }

    private void disableApplication(Context context, String packageName) {
        try {
            // Flags of 0 leave out DONT_KILL_APP, so the package's processes may be stopped. Any
            // exception, such as a missing permission, is logged and swallowed.
            context.getPackageManager().setApplicationEnabledSetting(packageName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
        } catch (Exception e) {
            Log.w("OOBE_TalkBackOverlayService", "disableApplication exception: " + e.getMessage());
        }
    }

    private void enableApplication(Context context, String packageName) {
        try {
            // Same call as disableApplication but with the enabled state, including the flags of 0
            // and the swallowed exceptions.
            context.getPackageManager().setApplicationEnabledSetting(packageName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, 0);
        } catch (Exception e) {
            Log.w("OOBE_TalkBackOverlayService", "enableApplication exception: " + e.getMessage());
        }
    }
}

/*
 * Guards demo mode behind a tap countdown and a password. Taps go through the single
 * DemoTapListener from getTapListener, which shows DemoModeDialog after ten taps. handlePassword
 * then either launches demo mode on a match or counts a wrong try. Wrong tries are kept in private
 * preferences named vzw_demo_mode, so the count carries over to new instances, and three wrong
 * tries leave none.
 */
package com.htc.android.htcsetupwizard.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;

import com.htc.android.htcsetupwizard.dialog.DemoModeDialog;

public class VzwDemoModeHelper {
    Activity activity;

    /**
     * Package-visible so DemoTapListener can count it down. resetCountdown sets it back to 10.
     */
    int remainingTaps = 10;
    private int wrongPasswordTries = 0;

    private DemoTapListener tapListener;

    public VzwDemoModeHelper(Activity activity) {
        this.activity = activity;
        wrongPasswordTries = loadWrongPasswordTries();
    }

    /**
     * Returns true only when a wrong entry uses up the last try. For example, with two stored
     * tries a wrong entry stores 3, hasTriesLeft is false and no dialog is shown. A match resets
     * the taps and the stored tries even if the launch fails.
     */
    public boolean handlePassword(String pswd) {
        boolean noTriesLeft = false;
        if ("#CarrierDemoUnit#".equals(pswd)) {
            launchDemoModeActivity();
            resetCountdown();
            wrongPasswordTries = 0;
            saveWrongPasswordTries(0);
        } else {
            wrongPasswordTries++;
            saveWrongPasswordTries(wrongPasswordTries);
            if(hasTriesLeft())
                DemoModeDialog.show(activity.getFragmentManager());
            else
                noTriesLeft = true;
        }
        return noTriesLeft;
    }

    public void resetCountdown() {
        remainingTaps = 10;
    }

    public void resetTapCount() {
        resetCountdown();
    }

    public boolean hasTriesLeft() {
        return wrongPasswordTries < 3;
    }

    public View.OnClickListener getTapListener() {
        if (tapListener == null) {
            tapListener = new DemoTapListener(this);
        }
        return tapListener;
    }

    private void launchDemoModeActivity() {
        Log.i("OOBE_VzwDemoModeHelper", ">>>>launchDemoModeActivity");
        try {
            activity.startActivity(new Intent("com.htc.settings.action.START_VERIZON_DEMO_MODE"));
        } catch (ActivityNotFoundException e) {
            Log.w("OOBE_VzwDemoModeHelper", "can't launch demo mode", e);
        }
    }

    private int loadWrongPasswordTries() {
        SharedPreferences preferences = activity.getSharedPreferences("vzw_demo_mode", Activity.MODE_PRIVATE);
        int time = preferences.getInt("tries", 0);
        Log.w("OOBE_VzwDemoModeHelper", "getWrongPasswordTries: " + time);
        return time;
    }

    private void saveWrongPasswordTries(int nTimes) {
        Log.w("OOBE_VzwDemoModeHelper", "setWrongPasswordTries: " + nTimes);
        SharedPreferences.Editor editor = activity.getSharedPreferences("vzw_demo_mode", Activity.MODE_PRIVATE).edit();
        editor.putInt("tries", nTimes);
        editor.apply();
    }
}

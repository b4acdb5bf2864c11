/*
 * Runs a setup-wizard step that plays a frame animation on an image and offers an emergency dial
 * button and a skip button. initialize builds the layout and, one second later through the
 * handler, starts the animation drawn by the image. Skip closes the step with RESULT_OK. The
 * emergency button opens the dialer in a separate task and leaves this step open. The
 * "SelfFinishBackKeyPressed" extra decides whether the back key may leave the step.
 */
package com.htc.android.htcsetupwizard.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.htc.android.htcsetupwizard.HTCSetupWizardConstants;
import com.htc.android.htcsetupwizard.MainActivity;
import com.htc.android.htcsetupwizard.R;

public class SlideKeypadActivity extends Activity
	implements View.OnClickListener {

	private static final String TAG = "OOBE_SlideKeypadActivity";
	private static final String ACTION_EMERGENCY_DIAL =
			"com.android.phone.EmergencyDialer.DIAL";
	/**
	 * The only message the handler acts on; any other message is ignored.
	 */
	private static final int EVENT_INIT = 1;

	private boolean mbBackFinish = true;

	private ImageView mSlideImage;

	/**
	 * Created with the activity, so handleMessage runs on the thread that built it and can touch
	 * the views.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case EVENT_INIT:
				startAnimation();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);

		initialize();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		initialize();
		super.onConfigurationChanged(newConfig);
	}

	private void initialize() {
		Intent intent;
		Button btEmergencyCall, btSkip;

		intent = getIntent();
		// When the extra is absent, false is stored, which lets the back key leave the step.
		if (intent != null)
			mbBackFinish = intent.getBooleanExtra("SelfFinishBackKeyPressed", false);

		setContentView(R.layout.slide_keypad_activity);

		LinearLayout progressBody = (LinearLayout) this.findViewById(R.id.progressbar_body);
		MainActivity.setProgressBar(this, progressBody, 5);

		btEmergencyCall = (Button) this.findViewById(R.id.emergency_dial);
		btEmergencyCall.setOnClickListener(this);

		btSkip = (Button) this.findViewById(R.id.skip);
		btSkip.setOnClickListener(this);

		mSlideImage = (ImageView) findViewById(R.id.slide_keypad_animation);
		// Each call posts a new start 1000 ms later, so a configuration change schedules another
		// start on the new layout's image.
		mHandler.sendEmptyMessageDelayed(EVENT_INIT, 1000);
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i(TAG, "onResume");
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.i(TAG, "onStart");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.i(TAG, "onPause");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "onDestroy");
	}

	/**
	 * This and onSaveInstanceState skip the superclass, so no view state is kept across
	 * recreation.
	 */
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		return;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		return;
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.i(TAG, "onStop");
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.emergency_dial:
			showEmergencyDial();
			break;
		case R.id.skip:
			setResult(RESULT_OK);
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * The image's drawable must be an AnimationDrawable, or the cast throws; it uses whichever
	 * image the latest initialize found.
	 */
	void startAnimation() {
		Log.d(TAG, "startAnimation");
		AnimationDrawable frameAnimation = (AnimationDrawable)mSlideImage.getDrawable();
		frameAnimation.start();
	}

	/**
	 * The new-task and exclude-from-recents flags open the dialer in its own task, hidden from
	 * recents; no result is set and this step stays open.
	 */
	private void showEmergencyDial() {
		Intent intent = new Intent(ACTION_EMERGENCY_DIAL);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		startActivity(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		Log.d(TAG, keyCode + "");
		boolean result = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
		{
			// Back leaves with RESULT_BACK_KEY only when mbBackFinish is false. Otherwise it is
			// consumed.
			if ( mbBackFinish == false ) {
				setResult(HTCSetupWizardConstants.RESULT_BACK_KEY);
				result = super.onKeyDown(keyCode, event);
				break;
			}

			result = true;
			break;
		}
		// Returning true skips the default handling of these keys on this screen.
		case KeyEvent.KEYCODE_HOME:
		case KeyEvent.KEYCODE_CAMERA:
		case KeyEvent.KEYCODE_MENU:
		case KeyEvent.KEYCODE_SEARCH:
		{
			result = true;
			break;
		}
		default:
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}
}

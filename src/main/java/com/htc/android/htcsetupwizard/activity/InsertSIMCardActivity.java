/*
 * Shows a looping SIM-insertion animation for a setup wizard step, with an emergency-dial button
 * and an optional skip button. A Handler ticks every 300 ms, moving through 24 frames split into
 * four groups of six. Each group has a radio button and a subtitle. When the animation crosses
 * into a new group it checks that group's radio. When the user picks a radio, the animation jumps
 * to that group's first frame. The current frame and group survive instance-state restore; the
 * layout is built on the first resume and rebuilt on configuration change.
 */
package com.htc.android.htcsetupwizard.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.htc.android.htcsetupwizard.HTCSetupWizardConstants;
import com.htc.android.htcsetupwizard.MainActivity;
import com.htc.android.htcsetupwizard.R;

public class InsertSIMCardActivity
  extends Activity
  implements View.OnClickListener, CompoundButton.OnCheckedChangeListener
{
  private static final String ACTION_EMERGENCY_DIAL = "com.android.phone.EmergencyDialer.DIAL";
  private static final String DATA_STORE_CURRENT_GROUP_ID = "currentGroupId";
  private static final String DATA_STORE_CURRENT_SIM_ANIM_FRAME = "currentSIMAnimationFrame";
  /**
   * Frames per group: 24 frames / 6 gives the four groups that match the four radios and the four
   * subtitles.
   */
  private static final int IMAGE_FRAME_NUMBER = 6;
  private static final int IMAGE_SHOW_DURATION = 300;
  private static final int MESSAGE_CHANGE_IMAGE = 101;
  private static final String TAG = "OOBE_InsertSIMCardActivity";
  private static final int[] marSIMCardImagetSet = {R.drawable.insert_sim_card_0001, R.drawable.insert_sim_card_0002,
	  R.drawable.insert_sim_card_0003, R.drawable.insert_sim_card_0004, R.drawable.insert_sim_card_0005,
	  R.drawable.insert_sim_card_0006, R.drawable.insert_sim_card_0007, R.drawable.insert_sim_card_0008,
	  R.drawable.insert_sim_card_0009, R.drawable.insert_sim_card_0010, R.drawable.insert_sim_card_0011,
	  R.drawable.insert_sim_card_0012, R.drawable.insert_sim_card_0013, R.drawable.insert_sim_card_0014,
	  R.drawable.insert_sim_card_0015, R.drawable.insert_sim_card_0016, R.drawable.insert_sim_card_0017,
	  R.drawable.insert_sim_card_0018, R.drawable.insert_sim_card_0019, R.drawable.insert_sim_card_0020,
	  R.drawable.insert_sim_card_0021, R.drawable.insert_sim_card_0022, R.drawable.insert_sim_card_0023,
	  R.drawable.insert_sim_card_0024};
  private static final int[] marSIMSubTitleId = {R.string.sim_subtitle_Step_1, R.string.sim_subtitle_Step_2,
	  R.string.sim_subtitle_Step_3, R.string.sim_subtitle_Step_4};
  /**
   * Integer division, 24 / 6 = 4; used as the upper bound when validating a computed group index.
   */
  private static final int IMAGE_GROUP_NUMBER = marSIMCardImagetSet.length / IMAGE_FRAME_NUMBER;
  private ImageView mInsertSIMAnimImage = null;
  /**
   * -1 means no frame shown yet; the first onResume turns it into 0 unless onRestoreInstanceState
   * already set a value.
   */
  private int mnCurAnimatedId = -1;
  private int mnCurGroupId = 0;
  private int mnImageSize = marSIMCardImagetSet.length;
  private boolean mbBackFinish = false;
  /**
   * Set just before a programmatic radio check so the resulting onCheckedChanged callback is
   * treated as automatic, not a user choice.
   */
  private boolean mbCheckedByAuto = false;
  private boolean mbShowNextButton = true;
  /**
   * Created with the no-argument constructor during activity construction, so messages run on the
   * thread that built the activity.
   */
  private Handler mHandler = new MyHandler();
  private RadioGroup mRadioGroup = null;
  private TextView mShowSubtitle = null;

  private void changeInsertSIMImage()
  {
	// Clearing pending ticks first collapses any duplicates, for example from onResume and
	// showInsertSIMAnimation both posting, into one chain.
	this.mHandler.removeMessages(MESSAGE_CHANGE_IMAGE);
	if (this.mInsertSIMAnimImage != null)
	{
	  this.mnCurAnimatedId += 1;
	  // Wraps the loop: after frame 23 the next frame is 0, which also moves the group from 3 back
	  // to 0.
	  if (this.mnCurAnimatedId >= this.mnImageSize)
	  {
		this.mnCurAnimatedId = 0;
	  }
	  this.mInsertSIMAnimImage.setImageResource(marSIMCardImagetSet[this.mnCurAnimatedId]);
	  updateImageIndicator();
	  // Reschedules itself, so the animation keeps running until something removes
	  // MESSAGE_CHANGE_IMAGE.
	  this.mHandler.sendEmptyMessageDelayed(MESSAGE_CHANGE_IMAGE, IMAGE_SHOW_DURATION);
	}
  }

  // Maps a radio button id to its animation group, or -1 if unknown.
  private int getGroupId(int checkedId)
  {
	int groupId = -1;
	switch (checkedId)
	{
	default:
	  break;
	case R.id.sim_clip_1:
	  groupId = 0;
	  break;
	case R.id.sim_clip_2:
	  groupId = 1;
	  break;
	case R.id.sim_clip_3:
	  groupId = 2;
	  break;
	case R.id.sim_clip_4:
	  groupId = 3;
	}
	return groupId;
  }

  private void setCheckedChangeListener()
  {
	RadioButton radioButton1 = (RadioButton)findViewById(R.id.sim_clip_1);
	radioButton1.setOnCheckedChangeListener(this);
	RadioButton radioButton2 = (RadioButton)findViewById(R.id.sim_clip_2);
	radioButton2.setOnCheckedChangeListener(this);
	RadioButton radioButton3 = (RadioButton)findViewById(R.id.sim_clip_3);
	radioButton3.setOnCheckedChangeListener(this);
	RadioButton radioButton4 = (RadioButton)findViewById(R.id.sim_clip_4);
	radioButton4.setOnCheckedChangeListener(this);
  }

  private void setClickListener()
  {
	((Button)findViewById(R.id.emergency_dial)).setOnClickListener(this);
	Button skipButton = (Button)findViewById(R.id.skip);
	// When the intent hides the next button, skip stays in the layout but invisible and gets no
	// click listener.
	if (this.mbShowNextButton)
	{
	  skipButton.setOnClickListener(this);
	}
	else
	{
	  skipButton.setVisibility(View.INVISIBLE);
	}
  }

  private void setFocusView()
  {
	RadioButton radioButton = (RadioButton)findViewById(R.id.sim_clip_1);
	radioButton.requestFocus();
  }

  private void showEmergencyDial()
  {
	TelephonyManager telephonyManager = (TelephonyManager)getSystemService("phone");
	// While the phone is idle the emergency dialer opens. Otherwise the phone app's in-call
	// screen is brought forward.
	if (telephonyManager.getCallState() == TelephonyManager.CALL_STATE_IDLE)
	{
	  Intent intent = new Intent("com.android.phone.EmergencyDialer.DIAL");
	  intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
	  startActivity(intent);
	}
	else
	{
	  Intent intent = new Intent("android.intent.action.MAIN", null);
	  intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
	  intent.setClassName("com.android.phone", "com.android.phone.InCallScreen");
	  startActivity(intent);
	}
  }

  private void showInsertSIMAnimation()
  {
	Log.i(TAG, "showInsertSIMAnimation");
	// Re-inflating replaces every view, so the view fields and listeners below must be fetched
	// again each time this runs.
	setContentView(R.layout.insertsimcard_activity);
	MainActivity.setProgressBar(this, (LinearLayout)findViewById(R.id.progressbar_body), 4);
	this.mShowSubtitle = ((TextView)findViewById(R.id.sim_subtitle));
	this.mInsertSIMAnimImage = ((ImageView)findViewById(R.id.insert_sim_animation));
	setClickListener();
	setFocusView();
	this.mRadioGroup = ((RadioGroup)findViewById(R.id.sim_clip_group));
	setCheckedChangeListener();
	// Guards against an out-of-range restored frame before it is used as an array index.
	if ((this.mnCurAnimatedId >= this.mnImageSize) || (this.mnCurAnimatedId < 0))
	  this.mnCurAnimatedId = 0;
	this.mInsertSIMAnimImage.setImageResource(marSIMCardImagetSet[this.mnCurAnimatedId]);
	this.mShowSubtitle.setText(marSIMSubTitleId[this.mnCurGroupId]);
	// Starts the tick chain; the first frame stays on screen for one full interval.
	this.mHandler.sendEmptyMessageDelayed(MESSAGE_CHANGE_IMAGE, IMAGE_SHOW_DURATION);
  }

  private void updateImageIndicator()
  {
	int previousGroupId = this.mnCurGroupId;
	// Example: frame 17 gives group 2, and frame 18 gives 18 / 6 = 3, so the group changes and the
	// fourth radio is checked.
	this.mnCurGroupId = (this.mnCurAnimatedId / IMAGE_FRAME_NUMBER);
	// Acts only on a real group change within 0..3, so the radio is checked only when a new group
	// starts, not on every frame.
	if ((previousGroupId != this.mnCurGroupId) && (-1 < this.mnCurGroupId) && (IMAGE_GROUP_NUMBER > this.mnCurGroupId))
	{
	  // Must be set before check() because the listener fires synchronously inside that call.
	  this.mbCheckedByAuto = true;
	  switch (this.mnCurGroupId)
	  {
	  default:
		break;
	  case 0:
		this.mRadioGroup.check(R.id.sim_clip_1);
		break;
	  case 1:
		this.mRadioGroup.check(R.id.sim_clip_2);
		break;
	  case 2:
		this.mRadioGroup.check(R.id.sim_clip_3);
		break;
	  case 3:
		this.mRadioGroup.check(R.id.sim_clip_4);
	  }
	  this.mShowSubtitle.setText(marSIMSubTitleId[this.mnCurGroupId]);
	}
  }

  private void updateSIMImageAfterClickRadio()
  {
	Log.v(TAG, "updateSIMImageAfterClickRadio mnCurAnimatedId = " + this.mnCurAnimatedId + " mnCurGroupId = " + this.mnCurGroupId);
	// Shows the chosen group's first frame at once, then restarts the timer so that frame gets a
	// full 300 ms before advancing.
	this.mInsertSIMAnimImage.setImageResource(marSIMCardImagetSet[this.mnCurAnimatedId]);
	this.mShowSubtitle.setText(marSIMSubTitleId[this.mnCurGroupId]);
	this.mHandler.removeMessages(MESSAGE_CHANGE_IMAGE);
	this.mHandler.sendEmptyMessageDelayed(MESSAGE_CHANGE_IMAGE, IMAGE_SHOW_DURATION);
  }

  public void finish()
  {
	super.finish();
  }

  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
  {
	// The callback for the button being unchecked arrives with false and is ignored; only the
	// newly checked button drives state.
	if (true == isChecked)
	{
	  int groupId = getGroupId(buttonView.getId());
	  if (-1 != groupId)
		if (!this.mbCheckedByAuto)
		{
		  // Example: picking the third radio gives group 2, so the animation restarts at frame 2 *
		  // 6 = 12.
		  this.mnCurAnimatedId = (groupId * IMAGE_FRAME_NUMBER);
		  this.mnCurGroupId = groupId;
		  updateSIMImageAfterClickRadio();
		}
		else
		{
		  // An automatic check only clears the flag; frame and group were already set by
		  // updateImageIndicator.
		  this.mbCheckedByAuto = false;
		}
	}
  }

  public void onClick(View view)
  {
	switch (view.getId())
	{
	default:
	  break;
	case R.id.emergency_dial:
	  showEmergencyDial();
	  break;
	case R.id.skip:
	  // Skip reports RESULT_OK, which callers can tell apart from back's RESULT_BACK_KEY.
	  setResult(RESULT_OK);
	  finish();
	  break;
	}
  }

  public void onConfigurationChanged(Configuration newConfig)
  {
	Log.i(TAG, "onConfigurationChanged");
	if (this.mInsertSIMAnimImage != null)
	{
	  // Only acts once the layout exists; it resets to the first frame and group because the
	  // layout is inflated again.
	  this.mnCurAnimatedId = 0;
	  this.mnCurGroupId = 0;
	  showInsertSIMAnimation();
	}
	super.onConfigurationChanged(newConfig);
  }

  public void onCreate(Bundle savedInstanceState)
  {
	Log.d(TAG, "onCreate");
	super.onCreate(savedInstanceState);
	Intent intent = getIntent();
	if (intent != null)
	{
	  // Missing extras default to normal back handling and a visible skip button.
	  this.mbBackFinish = intent.getBooleanExtra("SelfFinishBackKeyPressed", false);
	  this.mbShowNextButton = intent.getBooleanExtra("ShowNextButton", true);
	}
  }

  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
	Log.d(TAG, "" + keyCode);
	switch (keyCode)
	{
	default:
	  return super.onKeyDown(keyCode, event);
	case KeyEvent.KEYCODE_BACK:
	  // Without the self-finish flag, back reports RESULT_BACK_KEY and keeps the default handling.
	  // With the flag, the key is consumed and nothing happens.
	  if (!this.mbBackFinish)
	  {
		setResult(HTCSetupWizardConstants.RESULT_BACK_KEY);
		return super.onKeyDown(keyCode, event);
	  }
	  return true;
	// These keys are consumed with no action, keeping the user on this screen.
	case KeyEvent.KEYCODE_MENU:
	case KeyEvent.KEYCODE_SEARCH:
	case KeyEvent.KEYCODE_HOME:
	case KeyEvent.KEYCODE_CAMERA:
	  return true;
	// The call key goes to the same dialer logic as the emergency button.
	case KeyEvent.KEYCODE_CALL:
	  showEmergencyDial();
	  return true;
	}
  }

  protected void onPause()
  {
	super.onPause();
	Log.i(TAG, "onPause");
	// Stops the ticks while the activity is not in the foreground; onResume posts them again.
	this.mHandler.removeMessages(MESSAGE_CHANGE_IMAGE);
  }

  protected void onDestroy()
  {
	super.onDestroy();
	Log.i(TAG, "onDestroy");
	this.mHandler.removeMessages(MESSAGE_CHANGE_IMAGE);
  }

  public void onResume()
  {
	super.onResume();
	if (this.mInsertSIMAnimImage != null)
	{
		setFocusView();
		// The layout from an earlier resume is kept, so only the timer is restarted, continuing
		// from the current frame.
		this.mHandler.sendEmptyMessageDelayed(MESSAGE_CHANGE_IMAGE, IMAGE_SHOW_DURATION);
	}
	else
	{
	  // The first resume builds the layout and starts from frame 0, unless a saved frame was restored.
	  if (this.mnCurAnimatedId < 0)
	  {
		this.mnCurAnimatedId = 0;
		this.mnCurGroupId = 0;
	  }
	  showInsertSIMAnimation();
	}
  }

  public void onRestoreInstanceState(Bundle savedInstanceState)
  {
	// Bundle.getInt returns 0 for a missing key. This runs before onResume, so the restored frame
	// reaches showInsertSIMAnimation.
	this.mnCurAnimatedId = savedInstanceState.getInt(DATA_STORE_CURRENT_SIM_ANIM_FRAME);
	this.mnCurGroupId = savedInstanceState.getInt(DATA_STORE_CURRENT_GROUP_ID);
	Log.i(TAG, "onRestoreInstanceState mnCurAnimatedId = " + this.mnCurAnimatedId + "mnCurGroupId =" + this.mnCurGroupId);
  }

  protected void onSaveInstanceState(Bundle outState)
  {
	Log.i(TAG, "onSaveInstanceState mnCurAnimatedId =" + this.mnCurAnimatedId + "mnCurGroupId = " + this.mnCurGroupId);
	// Saves the frame and group together; the group is stored rather than recomputed, so both are
	// restored as they were.
	outState.putInt(DATA_STORE_CURRENT_SIM_ANIM_FRAME, this.mnCurAnimatedId);
	outState.putInt(DATA_STORE_CURRENT_GROUP_ID, this.mnCurGroupId);
  }

  protected void onStart()
  {
	super.onStart();
	Log.i(TAG, "onStart");
  }

  protected void onStartAnimation()
  {
	// Hook that restarts the tick chain from the current frame without touching the layout.
	this.mHandler.sendEmptyMessageDelayed(MESSAGE_CHANGE_IMAGE, IMAGE_SHOW_DURATION);
  }

  protected void onStop()
  {
	super.onStop();
	Log.i(TAG, "onStop");
  }

  protected void onStopAnimation()
  {
	// Hook that halts the animation by dropping pending ticks; the current frame stays displayed.
	this.mHandler.removeMessages(MESSAGE_CHANGE_IMAGE);
  }

  private class MyHandler extends Handler
  {
	private MyHandler()
	{
	}

	/**
	 * Only MESSAGE_CHANGE_IMAGE advances the animation; any other message is ignored.
	 */
	public void handleMessage(Message msg)
	{
	  switch (msg.what)
	  {
	  default:
		return;
	  case MESSAGE_CHANGE_IMAGE:
		changeInsertSIMImage();
	  }
	}
  }
}

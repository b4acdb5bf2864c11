/*
 * Shows a dual-SIM screen where the user picks the preferred slot, listing for each slot its title
 * with operator name, its line number and a network-mode string from SmartSimSwitchHelper.
 * confirmRadioChange stores a chosen slot through Util.setPreferredSim and queues MSG_UPDATE on
 * mHandler. The same message is queued on each resume and, through PrefNetworkModeObserver,
 * whenever either per-slot preferred network mode setting changes; the hasMessages checks stop
 * these paths from stacking duplicate messages. initSimState fills the SIM-state, operator and
 * preferred-slot fields that rebuildLayout reads, so it has to run first for the labels to be
 * current. Service-state listeners and the settings observer are registered in onResume and
 * removed in onPause.
 */
package com.htc.android.htcsetupwizard.activity;

import android.content.res.Configuration;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.htc.android.htcsetupwizard.R;
import com.htc.android.htcsetupwizard.Util;
import com.htc.android.htcsetupwizard.utils.SmartSimSwitchHelper;
import com.htc.lib.debug.DebugConfig;

public class SetPrimaryAndSmartSwitchSIMActivity extends RadioListActivity {
  private static final String TAG = "OOBE_SetPrimaryAndSmartSwitchSIMActivity";

  /**
   * Copy of the configuration taken in onCreate. onConfigurationChanged compares each new
   * configuration against it and then stores the new configuration here.
   */
  protected Configuration CONFIG_LAST;

  /**
   * MSG_UPDATE_DELAY is in milliseconds; combined with the hasMessages check in onChange, any
   * settings changes that arrive within 100 ms of each other lead to a single update.
   */
  private static final int MSG_UPDATE = 100;
  private static final int MSG_UPDATE_DELAY = 100;

  /** SIM state of slot 1. */
  private int mIcc1State;
  /** SIM state of slot 2. */
  private int mIcc2State;
  /** The Telephony manager. */
  private TelephonyManager TelephonyManager;
  private String mOperator1;
  private String mOperator2;
  private SmartSwitchSimListener mSimListener1;
  private SmartSwitchSimListener mSimListener2;
  /**
   * Stays -1 until initSimState reads it. Only 0 or 1 make rebuildLayout write a description, and
   * 0 selects item 0 while any other value selects item 1.
   */
  int mPreferNetworkSlot = -1;
  SmartSimSwitchHelper mSmartSimSwtichHelper;
  private ContentObserver mPrefNetworkModeObserver = null;
  /**
   * When true, rebuildLayout hides item icons and dividers and shows the unavailable text in place
   * of both line numbers.
   */
  boolean mSingleSimMode = false;


  Handler mHandler = new SmartSwitchHandler(this);

  private class PrefNetworkModeObserver extends ContentObserver {
    public PrefNetworkModeObserver(Handler h) {
      super(h);
    }

    @Override
    public void onChange(boolean selfChange) {
      Log.i(TAG, "TelephonyProvider: onChange");
      // A change that arrives while an update is already queued is dropped, because the queued
      // update reads the settings when it runs.
      if (!mHandler.hasMessages(MSG_UPDATE)) {
        mHandler.sendEmptyMessageDelayed(MSG_UPDATE, MSG_UPDATE_DELAY);
      }
    }
  }
  @Override
  public void onCreate(Bundle savedState) {
    Log.i(TAG, "onCreate");
    super.onCreate(savedState);
    setHeaderImages(R.drawable.setup_icon_intro_dual_sim, R.drawable.setup_tile);
    setHeaderTitle(R.string.Set_primary_sim_title);
    TelephonyManager = android.telephony.TelephonyManager.from(this);
    mSimListener1 = createSimListener(0);
    mSimListener2 = createSimListener(1);
    CONFIG_LAST = new Configuration(getResources().getConfiguration());
    mSmartSimSwtichHelper = new SmartSimSwitchHelper(this);
    // Item clicks go to a RadioChangeClickListener that holds this activity.
    setOnItemClickListener(new RadioChangeClickListener(this));
  }

  @Override
  public void refreshView() {
    Log.i(TAG, "onDelayUIUpdate");
    super.refreshView();
    bindListView();
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    // The baseline is read before super runs. CONFIG_LAST is replaced afterwards even when nothing
    // relevant changed, so each call compares against the configuration immediately before it.
    Configuration configLast = CONFIG_LAST;
    Log.i(TAG, "onConfigurationChanged");
    super.onConfigurationChanged(newConfig);
    if (Util.isConfigurationChanged(newConfig, configLast)) {
      bindListView();
      rebuildLayout();
    }
    CONFIG_LAST = new Configuration(newConfig);
  }

  @Override
  protected void onResume() {
    Log.i(TAG, "onResume");
    super.onResume();
    // Listeners exist only for slots that had a subscription id when onCreate ran. A slot whose
    // subscription appears later gets no listener until the activity is created again.
    if (TelephonyManager != null) {
      if (null != mSimListener1) {
        TelephonyManager.createForSubscriptionId(mSimListener1.subId).listen(mSimListener1, PhoneStateListener.LISTEN_SERVICE_STATE);
      }

      if (null != mSimListener2) {
        TelephonyManager.createForSubscriptionId(mSimListener2.subId).listen(mSimListener2, PhoneStateListener.LISTEN_SERVICE_STATE);
      }
    }
    registerPrefModeObserver();
    // Queues an initial refresh on every resume unless one is already pending.
    if (!mHandler.hasMessages(MSG_UPDATE)) {
      mHandler.sendEmptyMessage(MSG_UPDATE);
    }
  }

  @Override
  protected void onPause() {
    Log.i(TAG, "onPause");
    if (TelephonyManager != null) {
      if (null != mSimListener1) {
        TelephonyManager.listen(mSimListener1, PhoneStateListener.LISTEN_NONE);
      }

      if (null != mSimListener2) {
        TelephonyManager.listen(mSimListener2, PhoneStateListener.LISTEN_NONE);
      }
    }
    unregisterPrefModeObserver();
    super.onPause();
  }

  /**
   * Update current UI.
   */
  final void rebuildLayout() {
    Log.i(TAG, "refreshContent: " + mPreferNetworkSlot);

    // Without a TelephonyManager there is nothing to show, so the activity finishes instead of
    // building labels.
    if (TelephonyManager == null) {
      Log.w(TAG, "TelephonyManager = null, exit");
      super.finish();
      return;
    }

    // Item icons show only when slot 1 holds a SIM and single-SIM mode is off. For example,
    // SIM_STATE_ABSENT in slot 1 hides them.
    boolean hasSim1 = mIcc1State != android.telephony.TelephonyManager.SIM_STATE_ABSENT;
    setShowItemIcons(hasSim1 && !mSingleSimMode);

    String slot1Title = getString(R.string.smart_switch_sim_title_slot_1);

    if (TextUtils.isEmpty(mOperator1)) {
      setTitleText(slot1Title);
    } else {
      // With operator "Op" the title becomes the slot-1 string followed by " - (Op)". An empty or
      // null operator leaves the bare slot title.
      setTitleText(new StringBuilder(slot1Title).append(" - (").append(mOperator1).append(")")
          .toString());
    }

    // Despite the name, this holds a subscription id. -1 means the slot has none, and the line
    // number is then not queried.
    int slotId1 = Util.getSubIdForSlot(0);
    String number1 = null;
    if (slotId1 != -1) {
      number1 = TelephonyManager.getLine1Number(slotId1);
    }

    if (!TextUtils.isEmpty(number1) && !mSingleSimMode) {
      setFirstButtonText(number1);
    } else {
      setFirstButtonResId(R.string.smart_switch_number_unavailable);
    }

    if(null != mSmartSimSwtichHelper) {
      setThirdButtonText(mSmartSimSwtichHelper.getNetworkModeString(0));
    }

    // The description names only the preferred slot. Slot 2's check below can overwrite it only
    // when mPreferNetworkSlot is 1, so at most one of the two applies.
    if (mPreferNetworkSlot == 0) {
      setDescription(getString(R.string.smart_switch_description, slot1Title));
    }

    // The same local is reused for slot 2's SIM state, and it controls the dividers rather than
    // the icons.
    hasSim1 = mIcc2State != android.telephony.TelephonyManager.SIM_STATE_ABSENT;
    setShowItemDividers(hasSim1 && !mSingleSimMode);

    String slot2Title = getString(R.string.smart_switch_sim_title_slot_2);

    if (TextUtils.isEmpty(mOperator2)) {
      setSubtitleText(slot2Title);
    } else {
      setSubtitleText(new StringBuilder(slot2Title).append(" - (").append(mOperator2).append(")")
          .toString());
    }

    int slotId2 = Util.getSubIdForSlot(1);
    String number2 = null;
    if (slotId2 != -1) {
      number2 = TelephonyManager.getLine1Number(slotId2);
    }

    if (!TextUtils.isEmpty(number2) && !mSingleSimMode) {
      setSecondButtonText(number2);
    } else {
      setSecondButtonResId(R.string.smart_switch_number_unavailable);
    }

    if(null != mSmartSimSwtichHelper) {
      setFourthButtonText(mSmartSimSwtichHelper.getNetworkModeString(1));
    }

    if (1 == mPreferNetworkSlot) {
      setDescription(getString(R.string.smart_switch_description, slot2Title));
    }
  }

  final void confirmRadioChange(int slot) {
    Log.i(TAG, "confirmRadioChange selectedSimSlot: " + slot);
    // The preference is stored before the update is queued, so the refresh reads the new value.
    Util.setPreferredSim(this, slot);
    if (!mHandler.hasMessages(MSG_UPDATE)) {
      mHandler.sendEmptyMessage(MSG_UPDATE);
    }
  }

  private void bindListView() {
    // List content is refreshed by SmartSwitchRefreshTask, which is handed this activity and run
    // through the superclass's startTask.
    startTask(new SmartSwitchRefreshTask(this));
  }

  /**
   * Loads SIM info and initialize card.
   *
   */
  final void initSimState() {
    if (TelephonyManager == null) {
      Log.w(TAG, "TelephonyManager = null, exit");
      super.finish();
      return;
    }

    // Operators are cleared first so that the single-SIM branch and the early return both leave
    // titles without an operator suffix.
    mOperator1 = "";
    mOperator2 = "";
    if (TelephonyManager.isMultiSimEnabled()) {
      mPreferNetworkSlot = Util.getPreferredNetworkType(getContentResolver());

      // Returning here leaves the SIM states and the checked item as they were from the previous
      // call.
      if (mPreferNetworkSlot == -1) {
        Log.w(TAG, "invalid slotid");
        return;
      }

      mIcc1State = TelephonyManager.getSimState(0);
      mIcc2State = TelephonyManager.getSimState(1);
      Log.d(TAG, "SIM state = " + mIcc1State + ", SIM2 state = " + mIcc2State);

      int slotId = Util.getSubIdForSlot(0);
      // For a slot with no subscription the operator becomes "", which rebuildLayout treats as no
      // operator.
      mOperator1 = (slotId != -1) ? TelephonyManager
          .getNetworkOperatorName(slotId) : "";
      slotId = Util.getSubIdForSlot(1);
      mOperator2 = (slotId != -1) ? TelephonyManager
          .getNetworkOperatorName(slotId) : "";

      if (DebugConfig.DEBUG) {
        Log.d(TAG, "Operator 1: " + mOperator1 + ", Operator 2: " + mOperator2);
      }

      // check the preferred network slot.
      int slotId2select = mPreferNetworkSlot == 0 ? 0
          : 1;
      // After the -1 check, any value other than 0 checks item 1.
      setCheckedItem(slotId2select);
    } else {
      Log.w(TAG, "not dual phone");
      // Marking both slots absent makes rebuildLayout hide both icons and dividers.
      mIcc1State = mIcc2State = android.telephony.TelephonyManager.SIM_STATE_ABSENT;
    }
  }

  private SmartSwitchSimListener createSimListener(int slotId) {
    // Returns null when the slot has no subscription; onResume and onPause skip null listeners.
    int subId = Util.getSubIdForSlot(slotId);
    SmartSwitchSimListener simListener = null;
    if (subId != -1) {
      Log.i(TAG, "subId = " + subId);
      simListener = new SmartSwitchSimListener(this, slotId, subId);
    }
    return simListener;
  }

  private void registerPrefModeObserver() {
    if (mPrefNetworkModeObserver == null) {
      mPrefNetworkModeObserver = new PrefNetworkModeObserver(null);
    }
    // One observer instance watches both per-slot System settings. Passing false means only these
    // exact URIs trigger onChange.
    getContentResolver().registerContentObserver(Settings.System
        .getUriFor("User_Selected_PrefNetwork_Mode_Slot1"), false, mPrefNetworkModeObserver);
    getContentResolver().registerContentObserver(Settings.System
        .getUriFor("User_Selected_PrefNetwork_Mode_Slot2"), false, mPrefNetworkModeObserver);
  }

  private void unregisterPrefModeObserver() {
    if (mPrefNetworkModeObserver != null) {
      getContentResolver().unregisterContentObserver(mPrefNetworkModeObserver);
      // Clearing the field makes the next registerPrefModeObserver create a fresh observer.
      mPrefNetworkModeObserver = null;
    }
  }

  @Override
  protected boolean isReadyToShow() {
    return true;
  }
}

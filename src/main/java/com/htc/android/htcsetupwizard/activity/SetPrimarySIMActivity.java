/*
 * Shows a dual-SIM screen with one radio item per slot, checking the slot that
 * Util.getDefaultDataSlot reports as the default data slot. On each resume, selectPrimarySlot
 * loads SIM states and operator names through loadSimInfo and checks the matching item.
 * rebuildLayout then writes per-slot text and the description from those fields. A
 * SIM_STATE_CHANGED receiver and per-subscription service-state listeners are registered in
 * onResume and removed in onPause. Configuration changes rerun bindListView and rebuildLayout.
 */
package com.htc.android.htcsetupwizard.activity;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.htc.android.htcsetupwizard.R;
import com.htc.android.htcsetupwizard.Util;
import com.htc.lib.debug.DebugConfig;

public class SetPrimarySIMActivity extends RadioListActivity {
  private static final String TAG = "OOBE_SetPrimarySIMActivity";
  /** SIM state of slot 1. */
  private int mIcc1State;
  /** SIM state of slot 2. */
  private int mIcc2State;
  /** The Telephony manager. */
  private TelephonyManager TelephonyManager;
  private String mOperator1;
  private String mOperator2;
  private PrimarySimListener mSimListener1;
  private PrimarySimListener mSimListener2;
  int mPrimarySlot = -1;
  /**
   * The receiver is created along with the activity but is registered only between onResume and
   * onPause.
   */
  private BroadcastReceiver mReceiver = new SimStateReceiver3(this);

  @Override
  public void onCreate(Bundle savedState) {
    Log.i(TAG, "onCreate");
    super.onCreate(savedState);
    setHeaderImages(R.drawable.setup_icon_intro_dual_sim, R.drawable.setup_tile);
    setHeaderTitle(R.string.Set_primary_sim_title);
    TelephonyManager = android.telephony.TelephonyManager.from(this);
    mSimListener1 = createSimListener(0);
    mSimListener2 = createSimListener(1);
  }

  @Override
  public void refreshView() {
    Log.i(TAG, "onDelayUIUpdate");
    super.refreshView();
    bindListView();
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    // lastConfiguration is inherited and is read before super.onConfigurationChanged runs. This
    // class does not write it itself.
    Configuration configLast = this.lastConfiguration;
    Log.i(TAG, "onConfigurationChanged");
    super.onConfigurationChanged(newConfig);
    if (Util.isConfigurationChanged(newConfig, configLast)) {
      Log.d(TAG, "orientation");
      bindListView();
      rebuildLayout();
    }
  }

  @Override
  protected void onResume() {
    Log.i(TAG, "onResume");
    super.onResume();
    // SIM info has to load before rebuildLayout, because rebuildLayout only reads the fields that
    // loadSimInfo sets.
    selectPrimarySlot();
    rebuildLayout();
    registerSimReceiver();
    if (TelephonyManager != null) {
      if (null != mSimListener1) {
        TelephonyManager.createForSubscriptionId(mSimListener1.subId).listen(mSimListener1, PhoneStateListener.LISTEN_SERVICE_STATE);
      }

      if (null != mSimListener2) {
        TelephonyManager.createForSubscriptionId(mSimListener2.subId).listen(mSimListener2, PhoneStateListener.LISTEN_SERVICE_STATE);
      }
    }
  }

  @Override
  protected void onPause() {
    Log.i(TAG, "onPause");
    unregisterSimReceiver();
    if (TelephonyManager != null) {
      if (null != mSimListener1) {
        TelephonyManager.listen(mSimListener1, PhoneStateListener.LISTEN_NONE);
      }

      if (null != mSimListener2) {
        TelephonyManager.listen(mSimListener2, PhoneStateListener.LISTEN_NONE);
      }
    }
    super.onPause();
  }

  /**
   * Update current UI.
   */
  final void rebuildLayout() {
    Log.i(TAG, "refreshContent: " + mPrimarySlot);
    // The icon for slot 1 shows unless its SIM is absent. Dividers follow slot 2 in the same way
    // below.
    setShowItemIcons(android.telephony.TelephonyManager.SIM_STATE_ABSENT != mIcc1State);

    String slot1Title = getString(R.string.Set_primary_sim_title_slot_1);
    // An empty operator shows the unavailable text, and the description uses the bare slot title.
    // With operator "Op" the item shows the connected text for "Op", and the description uses the
    // slot title followed by " (Op)".
    if (TextUtils.isEmpty(mOperator1)) {
      setFirstButtonResId(R.string.Set_primary_sim_content_unavailable);
      if (mPrimarySlot == 0)
        setDescription(getString(R.string.Set_primary_sim_description, slot1Title));
    } else {
      setFirstButtonText(getString(R.string.Set_primary_sim_content_connected, mOperator1));
      if (mPrimarySlot == 0)
        setDescription(getString(
            R.string.Set_primary_sim_description,
            new StringBuilder(slot1Title).append(" (").append(mOperator1).append(")")));
    }

    String slot2Title = getString(R.string.Set_primary_sim_title_slot_2);
    setShowItemDividers(android.telephony.TelephonyManager.SIM_STATE_ABSENT != mIcc2State);
    if (TextUtils.isEmpty(mOperator2)) {
      setSecondButtonResId(R.string.Set_primary_sim_content_unavailable);
      // Only the slot equal to mPrimarySlot writes a description. With -1 neither branch runs, and
      // any earlier description stays.
      if (1 == mPrimarySlot)
        setDescription(getString(R.string.Set_primary_sim_description, slot2Title));
    } else {
      setSecondButtonText(getString(R.string.Set_primary_sim_content_connected, mOperator2));
      if (1 == mPrimarySlot)
        setDescription(getString(
            R.string.Set_primary_sim_description,
            new StringBuilder(slot2Title).append(" (").append(mOperator2).append(")")));
    }

  }

  private void bindListView() {
    // Slot titles are set from resources before the refresh task starts, so they appear even when
    // no operator is known.
    setTitleResId(R.string.Set_primary_sim_title_slot_1);
    setSubtitleResId(R.string.Set_primary_sim_title_slot_2);
    startTask(new PrimarySimRefreshTask(this));
  }

  /**
   * Loads SIM info and checks the primary SIM slot.
   */
  final void selectPrimarySlot() {
    loadSimInfo();
    // Any value other than 0 checks item 1. This includes -1, which is what loadSimInfo leaves
    // when no valid default data slot is found.
    setCheckedItem(mPrimarySlot == 0 ? 0 : 1);
  }

  /**
   * Loads SIM info and initialize card.
   *
   */
  final void loadSimInfo() {
    if (TelephonyManager == null) {
      Log.w(TAG, "TelephonyManager = null, exit");
      super.finish();
      return;
    }

    mOperator1 = "";
    mOperator2 = "";
    if (TelephonyManager.isMultiSimEnabled()) {

      // The default data slot stands as the primary SIM here; -1 marks it as unknown.
      mPrimarySlot = Util.getDefaultDataSlot();

      if (mPrimarySlot == -1) {
        Log.w(TAG, "invalid slotid");
        // Returning here leaves the SIM states from the previous load, while the operators have
        // already been cleared to "".
        return;
      }

      mIcc1State = TelephonyManager.getSimState(0);
      mIcc2State = TelephonyManager.getSimState(1);
      Log.d(TAG, "mIcc1State: " + mIcc1State + ", mIcc2State: " + mIcc2State);

      int slotId = Util.getSubIdForSlot(0);
      mOperator1 = (slotId != -1) ? TelephonyManager
          .getNetworkOperatorName(slotId) : "";
      slotId = Util.getSubIdForSlot(1);
      mOperator2 = (slotId != -1) ? TelephonyManager
          .getNetworkOperatorName(slotId) : "";

      if(DebugConfig.DEBUG) {
        Log.d(TAG, "Operator 1: " + mOperator1 + ", Operator 2: " + mOperator2);
      }
    } else {
      Log.w(TAG, "not dual phone");
      // Both slots count as absent, so rebuildLayout hides icons and dividers.
      mIcc1State = mIcc2State = android.telephony.TelephonyManager.SIM_STATE_ABSENT;
    }
  }

  private void registerSimReceiver() {
    Log.d(TAG, "registerReceiver");
    if (null != mReceiver) {
      // Only SIM_STATE_CHANGED broadcasts reach the receiver.
      IntentFilter intentFilter = new IntentFilter("android.intent.action.SIM_STATE_CHANGED");
      registerReceiver(mReceiver, intentFilter);
    }
  }

  private void unregisterSimReceiver() {
    Log.d(TAG, "unregisterReceiver");
    if (null != mReceiver) {
      // This depends on onResume having registered the receiver first, since unregistering a
      // receiver that is not registered throws IllegalArgumentException.
      unregisterReceiver(mReceiver);
    }
  }

  private PrimarySimListener createSimListener(int slotId) {
    int subId = Util.getSubIdForSlot(slotId);
    PrimarySimListener simListener = null;
    // A slot with no subscription gets no listener. onResume and onPause skip null listeners.
    if (subId != -1) {
      Log.i(TAG, "subId = " + subId);
      simListener = new PrimarySimListener(this, slotId, subId);
    }
    return simListener;
  }

  @Override
  protected boolean isReadyToShow() {
    return false;
  }
}

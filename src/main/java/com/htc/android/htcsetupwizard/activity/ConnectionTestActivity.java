/*
 * Runs a test-mode screen with three rows: an automatic network test, the dialer and the browser.
 * The automatic and browser rows first read the SIM state and choose a slot. A slot dialog appears
 * when both SIMs are present, and an operator dialog appears when the slot has an MVNO operator
 * list. After that, runConnectionTest either shows the test dialog or starts the browser path. The
 * test dialog listens for service-state changes on the chosen subscription and, with mobile data
 * on, runs a ConnectionTestTask, while message 203 on testHandler is queued as a timeout.
 * stopNetworkTest tears both down. A SIM-state receiver lives from onCreate to onDestroy, and the
 * chosen slot and operators are saved across recreation.
 */
package com.htc.android.htcsetupwizard.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;

import com.htc.android.htcsetupwizard.CustomizationReader;
import com.htc.android.htcsetupwizard.MainActivity;
import com.htc.android.htcsetupwizard.ProjectConfig;
import com.htc.android.htcsetupwizard.R;
import com.htc.android.htcsetupwizard.Util;
import com.htc.android.htcsetupwizard.utils.MvnoOperatorList;
import com.htc.android.htcsetupwizard.utils.SmartSimSwitchHelper;
import com.htc.lib1.cc.widget.HtcAlertDialog;
import com.htc.lib1.cc.widget.HtcImageButton;
import com.htc.lib1.cc.widget.HtcListItem;
import com.htc.lib1.cc.widget.HtcListItem2LineText;
import com.htc.lib1.cc.widget.HtcListView;

import java.util.ArrayList;

public class ConnectionTestActivity
        extends BaseSetupListActivity
        implements Preference.OnPreferenceClickListener, AdapterView.OnItemClickListener {

    /**
     * One spinner is shared by every WAITING icon. It rotates about its own centre, repeats
     * forever and takes 1792 ms per turn; the linear interpolator keeps the speed even.
     */
    static private RotateAnimation spinnerAnimation = new RotateAnimation(0.0F, 360.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
    TelephonyManager telephonyManager;
    SmartSimSwitchHelper simSupport;
    HtcAlertDialog connectionDialog;
    ListItemAdapter connectionAdapter;
    MvnoOperatorList mvnoList;
    ConnectionStateListener signalListener;
    ConnectionTestTask networkTask;
    Handler testHandler;
    /**
     * Always 0 or 1, and used as the index into simStates, operatorNames and selectedOperators.
     */
    int selectedSlot;
    /**
     * Holds the chosen operator name for each slot. It is pre-filled from the list's default in
     * selectOperator and matched in buildDialogAdapter to preselect a row.
     */
    String[] selectedOperators;
    /**
     * Once set, launchBrowser does not start another loader thread.
     */
    Thread browserThread;
    /**
     * Key of the last clicked row, and runConnectionTest branches on it. Only "automatic" and
     * "browser" lead anywhere there.
     */
    private String selectedKey;
    /**
     * Static, so it is shared by every instance. Null means not loaded yet, and "" means
     * loadBrowserUrl found no homepage.
     */
    static String browserUrl;

    static {
        spinnerAnimation.setInterpolator(new LinearInterpolator());
        spinnerAnimation.setRepeatCount(Animation.INFINITE);
        spinnerAnimation.setDuration(1792L);
    }

    private BroadcastReceiver simStateReceiver;
    private boolean multiSim;
    boolean simAbsent;
    private boolean bothSimsInserted;
    private String[] operatorNames;
    /**
     * Single-SIM phones use only index 0.
     */
    private int[] simStates;

    public ConnectionTestActivity() {
        multiSim = false;
        simAbsent = false;
        bothSimsInserted = false;
        operatorNames = new String[2];
        simStates = new int[2];
        selectedOperators = new String[2];
        // The handler exists before onCreate, so messages 200, 201 and 203 always have a target.
        testHandler = new ConnectionTestHandler(this);
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setupPreferences();
        telephonyManager = TelephonyManager.from(this);
        if (telephonyManager.isMultiSimEnabled()) {
            multiSim = true;
            // simSupport stays null unless auto SIM switch is on, and selectSlot checks for that.
            if (SmartSimSwitchHelper.isAutoSimSwitchEnabled()) {
                simSupport = new SmartSimSwitchHelper(this);
            }
        }
        // On recreation the slot, the operators, the operator list and the SIM state are rebuilt,
        // because buildDialogAdapter reads them when a dialog is created again.
        if (bundle != null) {
            selectedSlot = bundle.getInt("recoverSelectedSlot", 0);
            selectedOperators = bundle.getStringArray("recoverSelectedOperators");
            mvnoList = new MvnoOperatorList(this, selectedSlot);
            readSimState();
        }
        registerSimReceiver();
    }

    protected void onDestroy() {
        // The test is stopped before the receiver goes, so no listener or task outlives the
        // activity.
        stopNetworkTest();
        unregisterSimReceiver();
        super.onDestroy();
    }

    private void setupPreferences() {
        setHeaderText(R.string.test_mode_network_connection_title);
        setBackButtonHidden(false);
        addPreferencesFromResource(R.xml.connection_test);
        PreferenceScreen screen = getPreferenceScreen();
        Preference automaticPref = screen.findPreference("automatic");
        Preference dialerPref = screen.findPreference("dialer");
        Preference browserPref = screen.findPreference("browser");
        // Each row is optional in the XML and gets the listener only if present.
        if (automaticPref != null) {
            automaticPref.setOnPreferenceClickListener(this);
        }
        if (dialerPref != null) {
            dialerPref.setOnPreferenceClickListener(this);
        }
        if (browserPref != null) {
            browserPref.setOnPreferenceClickListener(this);
        }
    }

    protected void onSaveInstanceState(Bundle outState) {
        // The browser row's loader and its 201 timeout stay with this instance, so a restored
        // progress dialog would never close.
        Util.removeProcessingDialog(this);
        super.onSaveInstanceState(outState);
        outState.putInt("recoverSelectedSlot", selectedSlot);
        outState.putStringArray("recoverSelectedOperators", selectedOperators);
    }

    /**
     * simAbsent holds only when both slots report SIM_STATE_ABSENT, and bothSimsInserted only when
     * neither does. A slot with no subscription (-1) gets an empty operator name, which the slot
     * dialog shows as unavailable.
     */
    final void readSimState() {
        int phoneType;
        if (multiSim) {
            simStates[0] = telephonyManager.getSimState(0);
            simStates[1] = telephonyManager.getSimState(1);
            Log.d("OOBE_ConnectionTestActivity", "SIM state = " + simStates[0] + ", SIM2 state = " + simStates[1]);
            simAbsent = TelephonyManager.SIM_STATE_ABSENT == simStates[0] && TelephonyManager.SIM_STATE_ABSENT == simStates[1];
            bothSimsInserted = TelephonyManager.SIM_STATE_ABSENT != simStates[0] && TelephonyManager.SIM_STATE_ABSENT != simStates[1];
            int subId = Util.getSubIdForSlot(0);
            operatorNames[0] = subId != -1 ? telephonyManager.getNetworkOperatorName(subId) : "";
            subId = Util.getSubIdForSlot(1);
            operatorNames[1] = subId != -1 ? telephonyManager.getNetworkOperatorName(subId) : "";
        } else {
            phoneType = telephonyManager.getPhoneType();
            simStates[0] = telephonyManager.getSimState();
            Log.d("OOBE_ConnectionTestActivity", "getPhoneType()=" + phoneType + ", getSimState()=" + simStates[0]);
            // On a CDMA phone MainActivity.isSimSupported() must also pass.
            // The operator name is refreshed only when simAbsent is false; otherwise
            // operatorNames[0] keeps its earlier value.
            simAbsent = simStates[0] == TelephonyManager.SIM_STATE_ABSENT && (phoneType != TelephonyManager.PHONE_TYPE_CDMA || MainActivity.isSimSupported());
            if (!simAbsent) {
                operatorNames[0] = telephonyManager.getNetworkOperatorName();
            }
        }
    }

    private void registerSimReceiver() {
        Log.d("OOBE_ConnectionTestActivity", "registerReceiver");
        // The null check prevents a second registration, and unregisterSimReceiver nulls the field
        // so the receiver can be registered again later.
        if (simStateReceiver == null) {
            simStateReceiver = new SimStateReceiver(this);
            IntentFilter simStateFilter = new IntentFilter("android.intent.action.SIM_STATE_CHANGED");
            registerReceiver(simStateReceiver, simStateFilter);
        }
    }

    private void unregisterSimReceiver() {
        Log.d("OOBE_ConnectionTestActivity", "unregisterReceiver");
        if (simStateReceiver != null) {
            unregisterReceiver(simStateReceiver);
            simStateReceiver = null;
        }
    }

    /**
     * Returning false lets the default preference click handling continue. The dialer row skips
     * any SIM check.
     */
    public boolean onPreferenceClick(Preference pref) {
        selectedKey = pref.getKey();
        if ("automatic".equals(selectedKey)) {
            readSimState();
            // -1 only needs to differ from 2 so that selectSlot goes ahead.
            selectSlot(-1);
        } else if ("dialer".equals(selectedKey)) {
            launchDialer();
        } else if ("browser".equals(selectedKey)) {
            // Only with no connection, or a mobile connection, does the browser path go through
            // slot and operator selection. Any other connected type goes straight to the browser.
            if (!Util.isNetworkConnected("OOBE_ConnectionTestActivity", this)
                    || Util.isNetworkTypeConnected("OOBE_ConnectionTestActivity", this, ConnectivityManager.TYPE_MOBILE)) {
                readSimState();
                selectSlot(-1);
            } else {
                Log.w("OOBE_ConnectionTestActivity", "network is not mobile data");
                runConnectionTest();
            }
        }
        return false;
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // RESULT_CANCELED calls selectSlot(2), which returns without action unless
            // the no-SIM slot dialog applies. Any other result goes on to operator selection for
            // the chosen slot.
            case 200:
                Log.d("OOBE_ConnectionTestActivity", "onActivityResult resultCode = " + resultCode);
                switch (resultCode) {
                    case RESULT_CANCELED:
                        selectSlot(2);
                        break;
                    default:
                        // Maps the stored slot to 0 or 1 before operator selection.
                        selectOperator(selectedSlot == 0 ? 0 : 1);
                        break;
                }
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The argument only matters for the check against 2, since the multi-SIM branch overwrites it.
     * When neither slot reports SIM_STATE_ABSENT, the slot dialog is shown instead. Example: states
     * {ABSENT, READY} pick slot 1, while {READY, ABSENT} pick slot 0.
     */
    final void selectSlot(int slot) {
        int activated;
        // On the isCustomer27Or28 builds the dual-SIM branches are skipped and slot 0 is used.
        // Otherwise two inserted SIMs always bring up the slot dialog.
        if (!ProjectConfig.isCustomer27Or28 && multiSim && bothSimsInserted) {
            showDialog(DialogId.SELECT_SLOT.getValue());
            return;
        } else if (2 == slot) {
            return;
        }
        activated = 0;
        if (!ProjectConfig.isCustomer27Or28 && multiSim) {
            slot = 0;
            // The first slot that does not report absent is used.
            if (TelephonyManager.SIM_STATE_ABSENT == simStates[0]) {
                slot = 1;
            }
            // The chosen slot becomes the preferred SIM before any test.
            Util.setPreferredSim(this, slot);
            // When the helper opens a network mode selector for the slot, this method records the
            // slot and stops. Operator selection is not continued from here.
            if (simSupport != null && simSupport.isSim3g4gSupported(slot)
                    && simSupport.openNetworkModeSelector(slot)) {
                selectedSlot = slot != 0 ? 1 : 0;
                return;
            }
            activated = slot;
        }
        // Example: single-SIM, so activated stays 0, selectedSlot becomes 0 and operator selection
        // runs for slot 0.
        this.selectedSlot = activated != 0 ? 1 : 0;
        this.selectOperator(activated);
    }

    /**
     * Rebuilds the operator list for the slot on each call. With operators present, it stores the
     * list's default and shows the operator dialog. With none, the test or browser starts
     * directly.
     */
    final void selectOperator(int slot) {
        mvnoList = new MvnoOperatorList(this, slot);
        if (mvnoList.hasOperators()) {
            selectedOperators[slot] = mvnoList.getMvnoOperator();
            showDialog(DialogId.SELECT_MVNO.getValue());
        } else {
            runConnectionTest();
        }
    }

    final void runConnectionTest() {
        if ("automatic".equals(selectedKey)) {
            showDialog(DialogId.TEST_CONNECTION.getValue());
        } else if ("browser".equals(selectedKey)) {
            launchBrowser();
        }
    }

    /**
     * Any id other than the three dialogs falls through to the shared processing dialog.
     */
    protected Dialog onCreateDialog(int id) {
        if (id == DialogId.SELECT_SLOT.getValue()) {
            return createSelectSlotDialog();
        }
        if (id == DialogId.SELECT_MVNO.getValue()) {
            return createSelectMvnoDialog();
        }
        if (id == DialogId.TEST_CONNECTION.getValue()) {
            return createTestConnectionDialog();
        }
        return Util.createProcessingDialog(this, id);
    }

    /**
     * Builds the rows of one dialog. Slot rows show the operator name or unavailable. Operator
     * rows preselect the stored choice. Test rows start with blank subtitles that updateStatus
     * fills in later.
     */
    private ListItemAdapter buildDialogAdapter(DialogId id) {
        int selectedPosition = 0;
        ArrayList<ListItemData> items = new ArrayList<ListItemData>();
        ListItemAdapter result = new ListItemAdapter(this, this, id, items);
        String mvno;

        switch (id) {
            case SELECT_SLOT:
                items.add(new ListItemData(
                        getText(R.string.Set_primary_sim_title_slot_1),
                        TextUtils.isEmpty(operatorNames[0]) ?
                                getString(R.string.Set_primary_sim_content_unavailable)
                                : getString(R.string.Set_primary_sim_content_connected, operatorNames[0])));
                items.add(new ListItemData(
                        getText(R.string.Set_primary_sim_title_slot_2),
                        TextUtils.isEmpty(operatorNames[1]) ?
                                getString(R.string.Set_primary_sim_content_unavailable)
                                : getString(R.string.Set_primary_sim_content_connected, operatorNames[1])));
                // Preselects the slot chosen last time, which is 0 by default.
                result.setSelectedPosition(selectedSlot);
                break;
            case SELECT_MVNO:
                if (mvnoList != null) {
                    int size = mvnoList.size();
                    for (int i = 0; i < size; i++) {
                        mvno = (String) mvnoList.get(i);
                        items.add(new ListItemData(mvno, null));
                        // The last matching name wins and 0 is the default. Example: the list A,
                        // B, C with stored "B" gives position 1, and with no match it gives 0.
                        selectedPosition = mvno.equals(selectedOperators[selectedSlot]) ? i : selectedPosition;
                    }
                    result.setSelectedPosition(selectedPosition);
                }
                break;
            case TEST_CONNECTION:
                items.add(new ListItemData(getText(R.string.test_mode_testing_connection_network_title), ""));
                items.add(new ListItemData(getText(R.string.test_mode_testing_connection_data_title), ""));
        }
        return result;
    }

    /**
     * Only moves the highlighted row. The choice is applied later by the OK listener, which holds
     * the same adapter.
     */
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        ListItemAdapter adapter = (ListItemAdapter) parent.getAdapter();
        if (adapter != null) {
            adapter.setSelectedPosition(position);
        }
        parent.invalidate();
    }

    private Dialog createSelectSlotDialog() {
        Log.i("OOBE_ConnectionTestActivity", "createSelectSlotDialog");
        ListItemAdapter adapter = buildDialogAdapter(DialogId.SELECT_SLOT);
        HtcListView listView = new HtcListView(this, null, R.attr.htcListViewStyle);
        listView.setAdapter(adapter);
        listView.enableAnimation(1, false);
        listView.setOnItemClickListener(this);
        HtcAlertDialog dialog = new HtcAlertDialog.Builder(this)
                .setTitle(R.string.test_mode_select_slot_title)
                .setView(listView)
                .setNegativeButton(R.string.va_cancel, new SlotDialogCancelListener(this))
                .setPositiveButton(R.string.ok, new SlotSelectClickListener(this, adapter))
                .setOnKeyListener(new SlotDialogKeyListener(this))
                .create();
        // Outside touches cannot dismiss the dialog, so only its buttons and key listener end it.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    private Dialog createSelectMvnoDialog() {
        Log.i("OOBE_ConnectionTestActivity", "createSelectMvnoDialog");
        ListItemAdapter adapter = buildDialogAdapter(DialogId.SELECT_MVNO);
        HtcListView listView = new HtcListView(this, null, R.attr.htcListViewStyle);
        listView.setAdapter(adapter);
        listView.enableAnimation(1, false);
        listView.setOnItemClickListener(this);
        HtcAlertDialog dialog = new HtcAlertDialog.Builder(this)
                .setTitle(R.string.test_mode_select_carrier_title)
                .setView(listView)
                .setNegativeButton(R.string.va_cancel, new MvnoDialogCancelListener(this))
                .setPositiveButton(R.string.ok, new MvnoSelectClickListener(this, adapter))
                .setOnKeyListener(new MvnoDialogKeyListener(this))
                .create();
        // Same as the slot dialog: only the buttons or the key listener close it.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    private Dialog createTestConnectionDialog() {
        Log.i("OOBE_ConnectionTestActivity", "createTestConnectionDialog");
        connectionAdapter = buildDialogAdapter(DialogId.TEST_CONNECTION);
        HtcListView listView = new HtcListView(this, null, R.attr.htcListViewStyle);
        // Over-scroll is off, so the two status rows stay still.
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        listView.setAdapter(connectionAdapter);
        listView.enableAnimation(1, false);
        int buttonTextId;
        // Airplane mode, the selected slot reporting SIM_STATE_ABSENT on multi-SIM, or simAbsent on
        // single-SIM all mark both rows failed without starting a test. In that case the button
        // reads Done instead of Cancel.
        if (isAirplaneModeOn() || ((multiSim && TelephonyManager.SIM_STATE_ABSENT == simStates[selectedSlot])
                || (!multiSim && simAbsent))) {
            Log.w("OOBE_ConnectionTestActivity", "SIM absent");
            connectionAdapter.setItemStatus(ConnectionKind.NETWORK, ConnectionTestResult.FAIL);
            connectionAdapter.setItemStatus(ConnectionKind.DATA, ConnectionTestResult.FAIL);
            buttonTextId = R.string.done;
        } else {
            // A subscription id of -1 means the slot has no subscription, so nothing is tested.
            int sub = Util.getSubIdForSlot(selectedSlot == 0 ? 0 : 1);
            if (sub != -1) {
                Log.d("OOBE_ConnectionTestActivity", "subId = " + sub);
                startNetworkTest(sub);
                buttonTextId = R.string.va_cancel;
            } else {
                Log.w("OOBE_ConnectionTestActivity", "invalid sub id");
                connectionAdapter.setItemStatus(ConnectionKind.NETWORK, ConnectionTestResult.FAIL);
                connectionAdapter.setItemStatus(ConnectionKind.DATA, ConnectionTestResult.FAIL);
                buttonTextId = R.string.done;
            }
        }
        connectionDialog = new HtcAlertDialog.Builder(this)
                .setTitle(R.string.test_mode_testing_connection_title)
                .setView(listView)
                .setNeutralButton(buttonTextId, new TestDialogCancelListener(this))
                .setOnKeyListener(new TestDialogKeyListener(this))
                .create();
        // This dialog also ignores outside touches, and its one neutral button goes through
        // TestDialogCancelListener.
        connectionDialog.setCanceledOnTouchOutside(false);
        return connectionDialog;
    }

    /**
     * Message 203 is queued 10 s ahead before listening begins. With mobile data off only the data
     * row fails, and the network row still waits on the listener or the timeout.
     */
    private void startNetworkTest(int subId) {
        signalListener = new ConnectionStateListener(this, subId);
        // The timeout is queued before the listener is registered, so even an immediate
        // service-state callback finds message 203 already pending.
        testHandler.sendEmptyMessageDelayed(203, 10000L);
        // The listener is attached to a manager bound to this subscription, so it reports service
        // state for the chosen SIM only.
        telephonyManager.createForSubscriptionId(subId).listen(signalListener, PhoneStateListener.LISTEN_SERVICE_STATE);
        if (telephonyManager.getDataEnabled()) {
            networkTask = new ConnectionTestTask(this);
            networkTask.execute(new Void[0]);
        } else {
            Log.d("OOBE_ConnectionTestActivity", "data is disabled");
            connectionAdapter.setItemStatus(ConnectionKind.DATA, ConnectionTestResult.FAIL);
        }
    }

    /**
     * LISTEN_NONE unregisters the listener. Both fields are nulled, so a second call does
     * nothing.
     */
    final void stopNetworkTest() {
        testHandler.removeMessages(203);
        if (signalListener != null) {
            telephonyManager.listen(signalListener, PhoneStateListener.LISTEN_NONE);
            signalListener = null;
        }
        if (networkTask != null) {
            networkTask.cancelTest();
            networkTask = null;
        }
    }

    private void launchDialer() {
        Log.i("OOBE_ConnectionTestActivity", "launchDialer");
        // FLAG_ACTIVITY_NEW_TASK puts the dialer in its own task, and
        // FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS keeps that task out of the recents list.
        Intent intent = new Intent("android.intent.action.DIAL");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivity(intent);
    }

    /**
     * There are three cases. With the URL already loaded, even as "", message 200 is sent at once.
     * With no loader yet, a processing dialog is shown, a 10 s timeout (201) is queued and a
     * ConnectionTestFinisher thread starts. With a loader already running, the method does
     * nothing.
     */
    private void launchBrowser() {
        Log.i("OOBE_ConnectionTestActivity", "launchBroswer");
        if (browserUrl != null) {
            testHandler.sendEmptyMessage(200);
        } else if (browserThread == null) {
            Util.showProcessingDialog(this);
            testHandler.sendEmptyMessageDelayed(201, 10000L);
            browserThread = new Thread(new ConnectionTestFinisher(this));
            browserThread.start();
        }
    }

    /**
     * The two customization elements are checked in order, and the first non-empty homepage url
     * wins. If both are empty, browserUrl becomes "", so it is no longer null and later calls to
     * launchBrowser send message 200 straight away.
     */
    final void loadBrowserUrl() {
        String[] aStrElement = new String[]{
                "application_Browser",
                "application_Chrome"};
        CustomizationReader reader;
        String url;
        int nCnt = aStrElement.length;

        for (int i = 0; i < nCnt; i++) {
            reader = new CustomizationReader(this, aStrElement[i]);
            url = reader.getString("homepage", "url");
            if (!TextUtils.isEmpty(url)) {
                Log.d("OOBE_ConnectionTestActivity", aStrElement[i] + " url = " + url);
                browserUrl = url;
                return;
            }
        }

        browserUrl = "";
    }

    private boolean isAirplaneModeOn() {
        boolean result = false;
        // Reads the global airplane_mode_on setting, where a missing value counts as 0 (off).
        if (Settings.Global.getInt(getContentResolver(), "airplane_mode_on", 0) != 0) {
            Log.i("OOBE_ConnectionTestActivity", "airplane mode");
            result = true;
        }
        return result;
    }

    /**
     * Inflates one radio row. For test-dialog rows the radio is swapped for an image button that
     * keeps the same id and layout params, so code that looks up R.id.radio finds the status icon.
     * Clicks on the row are turned off.
     */
    static View createListItem(Context context, DialogId id) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService("layout_inflater");
        HtcListItem root = (HtcListItem) inflater.inflate(R.layout.common_radio_listitem, null);
        if (id == DialogId.TEST_CONNECTION) {
            View radio = root.findViewById(R.id.radio);
            ViewGroup.LayoutParams params = radio.getLayoutParams();
            root.removeView(radio);
            HtcImageButton button = new HtcImageButton(context);
            button.setId(R.id.radio);
            root.addView(button, params);
            root.setClickable(false);
        }
        return root;
    }

    /**
     * FAIL and SUCCESS clear the animation first because WAITING leaves the endless spinner
     * running. NONE uses INVISIBLE, so the icon keeps its layout space.
     */
    final void updateStatus(ConnectionTestResult result, HtcListItem2LineText text, HtcImageButton button) {
        switch (result) {
            case FAIL:
                // Clearing the animation stops the spinner left by WAITING.
                button.setAnimation(null);
                button.setIconResource(R.drawable.icon_btn_cancel_light);
                button.setColorFilter(Util.getAccentThemeColor(this), PorterDuff.Mode.SRC_ATOP);
                button.setVisibility(View.VISIBLE);
                text.setSecondaryText(R.string.test_mode_testing_connection_failed);
                break;
            case NONE:
                button.setVisibility(View.INVISIBLE);
                break;
            case SUCCESS:
                button.setAnimation(null);
                button.setIconResource(R.drawable.icon_btn_done_light);
                button.setColorFilter(Util.getSecondaryThemeColor(this), PorterDuff.Mode.SRC_ATOP);
                button.setVisibility(View.VISIBLE);
                text.setSecondaryText(R.string.test_mode_testing_connection_successful);
                break;
            case WAITING:
                button.setImageResource(R.drawable.icon_indicator_eassync01_l);
                button.setVisibility(View.VISIBLE);
                // Each WAITING row starts the same shared animation object.
                button.startAnimation(spinnerAnimation);
                text.setSecondaryText(R.string.test_mode_testing_connection_ongoing);
        }
    }
}

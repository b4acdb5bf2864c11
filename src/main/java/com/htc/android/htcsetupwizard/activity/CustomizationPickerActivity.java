/*
 * Shows a list of operator profiles matched from an MVNO map file and records the user's choice
 * when the page closes. createAdapter reads the SIM operator and GID1 from the telephony service
 * and has the shared MvnoMapParser match them against the map file. In the menu cases the parser's
 * display names fill the list. In the no-menu cases the default operator is written straight into
 * the mvno_operator system setting and the list stays empty. On finish the selected row index is
 * looked up in the same parser to get a profile path and operator; the path goes back either as
 * the activity result or, when launched from the icon, to an external setup service. The broadcast
 * receiver is registered in each onResume and removed in onPause.
 */
package com.htc.android.htcsetupwizard.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.WindowManager;
import android.widget.BaseAdapter;

import com.htc.android.htcsetupwizard.MatchCase;
import com.htc.android.htcsetupwizard.MvnoKeyType;
import com.htc.android.htcsetupwizard.MvnoMapParser;
import com.htc.android.htcsetupwizard.R;
import com.htc.android.htcsetupwizard.Util;
import com.htc.lib1.cc.widget.HtcListView;

import java.util.ArrayList;

public class CustomizationPickerActivity extends BaseSetupActivity {
    private static final String LOG_TAG = "OOBE_" + CustomizationPickerActivity.class.getSimpleName();
    private final static String MVNO_PROFILE_PATH = "/system/customize/mvno_map.xml";
    private final static String MSL_MVNO_SETTING = "mvno_operator";

    protected String[] operatorNames;
    MvnoOperatorAdapter adapter;
    HtcListView listView;
    /**
     * Starts at -1 and is set in createAdapter: the parser's default index for a matched menu
     * case, or 0 for the no-match menu case.
     */
    int defaultIndex = -1;

    /**
     * Set just before registration and cleared before unregistering, so onPause only unregisters
     * after a registration that has not been undone.
     */
    private boolean receiverRegistered = false;
    private ProgressDialog loadingDialog = null;

    /**
     * Shared by createAdapter, which parses the map, and finish, which looks up by row index, so
     * adapter positions must follow the order of the parser's display names.
     */
    private MvnoMapParser mvnoMapper = new MvnoMapParser(MvnoKeyType.GID1);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    private void initViews() {
        setContentLayout(R.layout.common_listview);
        setTitleRes(R.string.csl_title);
        setBackButtonHidden(true);
        if (launchByIcon) {
            setFinishButtonText(R.string.finish);
        }
        findListView();
    }

    private void findListView() {
        listView = findViewById(R.id.list);
        listView.setFocusable(false);
    }

    @Override
    public void onNextPressed(int pendingButtonId) {
        // Only the Next button marks the setup as user-operated, and only when the page was not
        // opened from its icon.
        if (R.id.next == pendingButtonId && !launchByIcon) {
            Util.setUserOperated(this);
        }
        super.onNextPressed(pendingButtonId);
    }

    @Override
    public void finish() {
        Log.i(LOG_TAG, "finish");

        // A null adapter means createAdapter never ran: no setting is written, no result is set
        // and no service starts; the activity just closes.
        if (adapter != null) {
            Intent intent = new Intent();
            int selectedPosition = adapter.getSelectedPosition();
            // With no row selected (-1) the intent carries no profile path, but in the wizard case
            // RESULT_OK is still returned with that empty intent.
            if (-1 != selectedPosition) {
                String profilePath = mvnoMapper.getFileNameByIndex(selectedPosition);
                // A null file name for the index leaves both the mvno_operator setting and the
                // intent untouched.
                if (profilePath != null) {
                    String operator = mvnoMapper.getOperatorByIndex(selectedPosition);
                    Log.i(LOG_TAG, "[selected] profilePath: " + profilePath + " Operator: " + operator);
                    Settings.System.putString(getContentResolver(), MSL_MVNO_SETTING, operator);
                    intent.putExtra("MnsProfilePath", profilePath);
                }
            }

            // Set the data and finish the activity (either by starting the
            // appropriate local service or by returning the data via the result)
            if (!launchByIcon) {
                // This result replaces any earlier setResult(RESULT_OK) from finishWithOk, because
                // finish runs after it.
                setResult(RESULT_OK, intent);
            } else {
                // In the icon case no result is set; the loading dialog stays up while the service
                // starts, and onDestroy dismisses it.
                getLoadingDialog().show();
                intent.putExtra("LaunchByIcon", true);
                intent.setClassName("com.htc.CustomizationSetup", "com.htc.CustomizationSetup.SetupService");
                startService(intent);
            }
        }

        super.finish();
    }

    private void registerReceivers() {
        receiverRegistered = true;
        // The SIM state filter has no sender restriction, while the two customization actions are
        // only received from senders holding the named permission, with the receiver exported.
        IntentFilter sim_statechanged_filter = new IntentFilter();
        sim_statechanged_filter.addAction("android.intent.action.SIM_STATE_CHANGED");
        registerReceiver(receiver, sim_statechanged_filter);
        IntentFilter csl_changed_filter = new IntentFilter();
        csl_changed_filter.addAction("com.htc.intent.action.CUSTOMIZATION_CHANGE");
        csl_changed_filter.addAction("com.htc.action.CustomizationPicker");
        registerReceiver(receiver, csl_changed_filter, "htc.permission.CUSTOMIZATION_CHANGE", null, Context.RECEIVER_EXPORTED);
    }
    public BroadcastReceiver receiver = new PickerStateReceiver(this);

    /**
     * Returns RESULT_OK, then runs this class's finish, which still stores the selection and may
     * replace the result with one that carries the profile path.
     */
    final void finishWithOk() {
        setResult(RESULT_OK);
        finish();
    }

    private Dialog getLoadingDialog() {
        Log.i(LOG_TAG, "get loading progress dialog");
        // Created once and reused. It cannot be cancelled, so the user cannot dismiss it while the
        // service starts, and it blurs the window behind it.
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setMessage(getString(R.string.csl_loading));
            loadingDialog.setIndeterminate(true);
            loadingDialog.setCancelable(false);
            loadingDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
                    WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
            Util.setupDialog(loadingDialog);
        }
        return loadingDialog;
    }

    protected BaseAdapter createAdapter() {
        TelephonyManager tmManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Stays empty when the telephony service is missing, so parse2 is then called with an
        // empty operator.
        String strOperator = "";
        if (null != tmManager) {
            strOperator = tmManager.getSimOperator();
            Log.i(LOG_TAG, "strOperator = " + tmManager.getSimOperator());
        }
        String gid = "";
        TelephonyManager telManager = TelephonyManager.from(this);
        if (null != telManager) {
            // GID1 comes through a second TelephonyManager from TelephonyManager.from; gid stays
            // empty only if that returns null.
            gid = telManager.getGroupIdLevel1();
        }
        Log.i(LOG_TAG, "gid = " + gid);
        mvnoMapper.parse2(MVNO_PROFILE_PATH, strOperator, gid);
        ArrayList<String> displayNames = new ArrayList<>();
        MatchCase mc = mvnoMapper.getCaseNumber();
        Log.i(LOG_TAG, "mvno_map case: " + mc);
        // Example: MATCH_PATTERN_MENU_Y lists the names with the parser's default index,
        // NO_MATCH_PATTERN_MENU_Y lists them with index 0, and both MENU_N cases store the default
        // operator and show an empty list. Any other case also gives an empty list.
        switch (mc) {
        case MATCH_PATTERN_MENU_Y:
        case NO_MATCH_PATTERN_MENU_Y:
            displayNames = mvnoMapper.getDisplayNames();
            int def_idx = 0;
            if (mc != MatchCase.NO_MATCH_PATTERN_MENU_Y) {
                def_idx = mvnoMapper.getDefaultIndex();
            }
            defaultIndex = def_idx;
            Log.i(LOG_TAG, "array count:" + displayNames.size() + " default_idx:" + def_idx);
            for (String name : displayNames) {
                Log.i(LOG_TAG, "  " + name);
            }
            break;
        case MATCH_PATTERN_MENU_N:
        case NULL_PATTERN_MENU_N:
            Log.i(LOG_TAG, "profile:" + mvnoMapper.getMatchedOperator() + " operator:" + mvnoMapper.getDefaultOperator());
            Settings.System.putString(getContentResolver(), MSL_MVNO_SETTING, mvnoMapper.getDefaultOperator());
            break;
        default:
        }
        // The array is sized to the list. For example, three display names give three rows, and an
        // empty list gives a zero-length array and an empty adapter.
        operatorNames = new String[displayNames.size()];
        operatorNames = displayNames.toArray(operatorNames);

        // Kept in a field so finish can read the selected position.
        adapter = new MvnoOperatorAdapter(this, this, operatorNames);
        return adapter;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (listView != null) {
            listView.requestFocus();
        }
        // Registers again on every resume; the matching onPause removes it.
        registerReceivers();
    }

    @Override
    protected void onPause() {
        Log.i(LOG_TAG, "onPause");
        super.onPause();
        if (receiverRegistered) {
            receiverRegistered = false;
            unregisterReceiver(receiver);
        }
    }

    @Override
    protected void onDestroy() {
        Log.i(LOG_TAG, "onDestroy");
        super.onDestroy();
        // Dismisses only a dialog that is still showing when the activity is destroyed, for
        // example after the icon-launch path of finish.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}

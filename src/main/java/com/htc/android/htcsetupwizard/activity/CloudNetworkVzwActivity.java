package com.htc.android.htcsetupwizard.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.htc.android.htcsetupwizard.R;
import com.htc.android.htcsetupwizard.RadioGroupItem;
import com.htc.android.htcsetupwizard.Util;
import com.htc.android.htcsetupwizard.VzwCloudHelper;

import java.util.ArrayList;

/**
 * Cloud network page (request code 46). CloudNetworkPopulateRunnable fills contentLayout from the
 * cloud UI's page PageIndex with texts, dividers and radio lists. Back and next end it with
 * RESULT_OK and an intent naming the first or second nav button's target page, after storing
 * each list's selected index in the cloud selections under its key.
 */
public class CloudNetworkVzwActivity extends BaseSetupActivity {

    private static final String TAG = "OOBE_CloudNetworkVzwActivity";

    VzwCloudHelper cloudHelper;
    int pageIndex;
    LinearLayout contentLayout;
    /**
     * Each RadioListAdapter under its selection key.
     */
    final ArrayList<Pair<String, Object>> radioAdapters = new ArrayList<Pair<String, Object>>();
    int firstButtonId = -1;
    int secondButtonId = -1;
    /**
     * CloudNetworkFinishRunnable ends a page whose UI cannot be shown with RESULT_OK while a
     * network is connected, else with 2.
     */
    boolean success;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        setContentLayout(R.layout.content_carrier_cloud);
        contentLayout = (LinearLayout) findViewById(R.id.content_layout);
        pageIndex = getIntent().getIntExtra("PageIndex", 2);
        success = Util.isNetworkConnected(TAG, this);
        cloudHelper = VzwCloudHelper.getInstance();
        if (cloudHelper != null) {
            cloudHelper.showUi(this, new CloudNetworkPopulateRunnable(this), new CloudNetworkFinishRunnable(this));
        } else {
            runOnUiThread(new CloudNetworkFinishRunnable(this));
        }
    }

    static TextView createTextView(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(Html.fromHtml(text));
        return view;
    }

    View createDivider() {
        View divider = new View(this);
        divider.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
        divider.setBackgroundColor(getColor(android.R.color.darker_gray));
        return divider;
    }

    static ListView createRadioList(CloudNetworkVzwActivity activity, RadioGroupItem item) {
        RadioListAdapter adapter = new RadioListAdapter(activity, activity, item);
        ListView list = new FullHeightListView(activity, activity);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterItemClickListener(activity, adapter));
        return list;
    }

    void setSecondButtonLabel(String label) {
        setNextButtonText(label);
    }

    @Override
    protected void handleNavigation(int button) {
        switch (button) {
            case R.id.back:
                if (!getNavigable()) {
                    finishPage(VzwCloudHelper.createBackIntent(firstButtonId));
                }
                break;

            case R.id.next:
                if (!getNavigable()) {
                    finishPage(VzwCloudHelper.createForwardIntent(secondButtonId));
                }
                break;

            default:
                super.handleNavigation(button);
                break;
        }
    }

    private void finishPage(Intent data) {
        for (Pair<String, Object> pair : radioAdapters) {
            cloudHelper.putSelection(pair.first, ((RadioListAdapter) pair.second).getSelectedIndex());
        }
        setResult(RESULT_OK, data);
        finish();
    }
}

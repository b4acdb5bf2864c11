/*
 * Builds the cloud network page by adding views to the activity's content layout from the JSON
 * elements for the current page index. A header sets the title, text becomes text views,
 * horizontal rules become dividers, and each radio group becomes a title, a radio list and
 * dividers. Content before the first header is dropped, and navigation buttons fill in the
 * activity's button ids and second button label.
 */
package com.htc.android.htcsetupwizard.activity;

import android.text.Html;
import android.widget.ListView;

import java.util.ArrayList;

import org.json.JSONObject;

import com.htc.android.htcsetupwizard.HeaderItem;
import com.htc.android.htcsetupwizard.NavButtonItem;
import com.htc.android.htcsetupwizard.RadioGroupItem;
import com.htc.android.htcsetupwizard.SetupItem;
import com.htc.android.htcsetupwizard.TextItem;
import com.htc.android.htcsetupwizard.VzwCloudHelper;

class CloudNetworkPopulateRunnable implements Runnable {

    final CloudNetworkVzwActivity activity;

    CloudNetworkPopulateRunnable(CloudNetworkVzwActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // hasNavButton stays true until the first NAV_BUTTON; hasTitle stays true until the first
        // HEADER, and while it is true no views are added.
        boolean hasNavButton = true;
        boolean hasTitle = true;

        for (final JSONObject object : (ArrayList<JSONObject>) activity.cloudHelper.getPageElements(activity.pageIndex)) {
            final SetupItem item = VzwCloudHelper.createElement(object);
            // Elements that createElement maps to null are skipped.
            if (item == null) {
                continue;
            }
            switch (item.type) {
                case HEADER:
                    /* skip all content before header */
                    hasTitle = false;
                    final HeaderItem header = (HeaderItem) item;
                    // Markup becomes styled text; a later header replaces an earlier title.
                    activity.setHeaderText(Html.fromHtml(header.text));
                    break;
                case TEXT:
                    if (!hasTitle) {
                        final TextItem text = (TextItem) item;
                        activity.contentLayout.addView(
                                CloudNetworkVzwActivity.createTextView(activity, text.text));
                    }
                    break;
                case LINE_BREAK:
                    break;
                case HORIZONTAL_RULE:
                    if (!hasTitle) {
                        activity.contentLayout.addView(activity.createDivider());
                    }
                    break;
                case RADIO_GROUP:
                    if (!hasTitle) {
                        // Each group adds four views in order: its title, a divider, the radio
                        // list and a closing divider.
                        final RadioGroupItem radioGroup = (RadioGroupItem) item;
                        activity.contentLayout.addView(
                                CloudNetworkVzwActivity.createTextView(activity, radioGroup.title));
                        activity.contentLayout.addView(activity.createDivider());
                        final ListView radioList = CloudNetworkVzwActivity.createRadioList(
                                activity, radioGroup);
                        activity.contentLayout.addView(radioList);
                        activity.contentLayout.addView(activity.createDivider());
                    }
                    break;
                case NAV_BUTTON:
                    final NavButtonItem navButton = (NavButtonItem) item;
                    if (hasNavButton) {
                        /* the first nav button only keeps its id */
                        activity.firstButtonId = navButton.buttonId;
                        hasNavButton = false;
                    } else {
                        // Each later nav button overwrites the second label and id, so the last
                        // one wins.
                        activity.setSecondButtonLabel(navButton.label);
                        activity.secondButtonId = navButton.buttonId;
                    }
                    break;
                default:
                    break;
            }
        }
    }
}

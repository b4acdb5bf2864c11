/*
 * Builds the cloud backup page from the JSON elements the helper returns for the activity's
 * current page index. A header sets the title, text becomes non-selectable description rows,
 * checkboxes become checkbox preferences, and navigation buttons fill in the button ids and the
 * second button label. Content before the first header is dropped. Each added checkbox is stored
 * in checkBoxPairs together with its description key, and all results are written straight into
 * the activity's fields.
 */
package com.htc.android.htcsetupwizard.activity;

import android.preference.CheckBoxPreference;
import android.text.Html;
import android.util.Pair;

import java.util.ArrayList;

import org.json.JSONObject;

import com.htc.android.htcsetupwizard.CheckBoxItem;
import com.htc.android.htcsetupwizard.HeaderItem;
import com.htc.android.htcsetupwizard.NavButtonItem;
import com.htc.android.htcsetupwizard.SetupItem;
import com.htc.android.htcsetupwizard.TextItem;
import com.htc.android.htcsetupwizard.VzwCloudHelper;

class CloudBackupPopulateRunnable implements Runnable {

    final CloudBackupVzwActivity activity;

    CloudBackupPopulateRunnable(CloudBackupVzwActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // hasNavButton stays true until the first NAV_BUTTON; hasTitle stays true until the first
        // HEADER, and while it is true TEXT and CHECKBOX elements are skipped.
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
                    // Markup in the header becomes styled text; a later header replaces an earlier
                    // title.
                    activity.setHeaderText(Html.fromHtml(header.text));
                    break;
                case TEXT:
                    if (!hasTitle) {
                        final TextItem text = (TextItem) item;
                        final HtcDescPreference descPreference = new HtcDescPreference(activity);
                        descPreference.setTitle(Html.fromHtml(text.text));
                        // Neither persisted nor selectable, so the row works as plain text.
                        descPreference.setPersistent(false);
                        descPreference.setSelectable(false);
                        activity.preferenceScreen.addPreference(descPreference);
                    }
                    break;
                case LINE_BREAK:
                    break;
                case CHECKBOX:
                    if (!hasTitle) {
                        final CheckBoxItem checkBoxElement = (CheckBoxItem) item;
                        final CheckBoxPreference checkBoxPref = new CheckBoxPreference(activity);
                        checkBoxPref.setTitle(checkBoxElement.text);
                        // A stored selection for the description key wins over the element's
                        // default checked value; a non-null value must be a Boolean for the cast.
                        final Object value = activity.cloudHelper.getSelection(checkBoxElement.description);
                        if (value != null) {
                            checkBoxPref.setChecked((Boolean) value);
                        } else {
                            checkBoxPref.setChecked(checkBoxElement.checked);
                        }
                        // The pair is recorded only if the screen accepted the preference.
                        if (activity.preferenceScreen.addPreference(checkBoxPref)) {
                            activity.checkBoxPairs.add(
                                    Pair.create(checkBoxElement.description, checkBoxPref));
                        }
                    }
                    break;
                case NAV_BUTTON:
                    final NavButtonItem navButton = (NavButtonItem) item;
                    if (hasNavButton) {
                        /* the first nav button only keeps its id */
                        activity.firstButtonId = navButton.buttonId;
                        hasNavButton = false;
                    } else {
                        // Each later nav button overwrites the second label and id, so with three
                        // buttons the third one wins.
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

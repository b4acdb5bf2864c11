package com.htc.android.htcsetupwizard.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import com.htc.android.htcsetupwizard.R;
import java.time.Duration;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

/** Starts a page as the wizard's page list does, presses its buttons, finds its views, installs other apps. */
final class WizardPages {
    private WizardPages() {
    }

    /** The extras the wizard gives each page of its list. */
    static Intent intent(Class<? extends Activity> page, int activityCode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), page);
        if (activityCode != 0) {
            intent.putExtra("ActivityCode", activityCode);
        }
        intent.putExtra("LaunchBySetupWizard", true);
        return intent;
    }

    /** An installed activity of another app, answering this action. */
    static void installActivity(String packageName, String className, String action) {
        ComponentName component = new ComponentName(packageName, className);
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(component, filter);
    }

    /** Creates, starts, resumes and focuses the page, then lets the navigation delay pass. */
    static <T extends Activity> ActivityController<T> start(Class<T> page, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(page, intent).setup().windowFocusChanged(true);
        idle();
        return controller;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static void next(Activity page) {
        page.findViewById(R.id.suw_navbar_next).performClick();
        idle();
    }

    static void back(Activity page) {
        page.findViewById(R.id.suw_navbar_back).performClick();
        idle();
    }

    /** Taps the row of the page's preference list that shows the preference with this key. */
    static void clickPreference(PreferenceActivity page, String key) {
        ListView list = page.getListView();
        int position = position(page, key);
        list.performItemClick(row(page, key), position, list.getAdapter().getItemId(position));
        idle();
    }

    /** The row view that the page's preference list shows for the preference with this key. */
    static View row(PreferenceActivity page, String key) {
        ListView list = page.getListView();
        return list.getAdapter().getView(position(page, key), null, list);
    }

    /** The first view of this type in the tree under view, or null. */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static int position(PreferenceActivity page, String key) {
        ListAdapter adapter = page.getListView().getAdapter();
        for (int position = 0; position < adapter.getCount(); position++) {
            Object item = adapter.getItem(position);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                return position;
            }
        }
        throw new AssertionError("no row for " + key);
    }
}

/*
 * Observes the session that lists backup sets. It refills the activity's restoreSets and the
 * spinner from the result, ends that session and enables Next, so a set can only be picked once
 * the list exists.
 */
package com.htc.android.htcsetupwizard.activity;

import android.app.backup.RestoreObserver;
import android.app.backup.RestoreSet;
import android.util.Log;
import android.widget.ArrayAdapter;

import com.htc.android.htcsetupwizard.R;

import java.util.ArrayList;
import java.util.List;

class RestoreSetObserver extends RestoreObserver {
    final RestorePickerActivity activity;

    RestoreSetObserver(final RestorePickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void restoreSetsAvailable(final RestoreSet[] result) {
        // A null result is logged as 0 sets and leaves only the new-device entry in the spinner.
        Log.w("OOBE_RestorePickerActivity", "restore sets: " + (result == null ? 0 : result.length));
        // Position 0 is the new-device entry, so set i shows at position i + 1.
        List<String> names = new ArrayList<String>();
        names.add(this.activity.getString(R.string.restore_picker_new_device));
        // Cleared first, so a repeated answer replaces the list instead of appending duplicates.
        this.activity.restoreSets.clear();
        if (result != null) {
            for (RestoreSet set : result) {
                this.activity.restoreSets.add(set);
                // A set with no name is labelled by its device instead.
                names.add(set.name != null ? set.name : set.device);
            }
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this.activity, android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.activity.spinner.setAdapter(adapter);
        // The activity is the selection listener, so it tracks which entry is chosen.
        this.activity.spinner.setOnItemSelectedListener(this.activity);
        // The query's session is done; Next opens a new one for the restore itself.
        this.activity.endRestoreSession();
        this.activity.wizardLayout.getNavigationBar().getNextButton().setEnabled(true);
        this.activity.onRestoreFinished();
    }
}

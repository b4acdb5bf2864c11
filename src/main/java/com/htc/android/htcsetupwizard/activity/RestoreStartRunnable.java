package com.htc.android.htcsetupwizard.activity;

class RestoreStartRunnable implements Runnable {
    final RestorePickerActivity activity;

    RestoreStartRunnable(final RestorePickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Asks for the restore sets; RestoreSetObserver fills the picker with them.
        this.activity.prepareRestore(this.activity.restoreObserver);
    }
}

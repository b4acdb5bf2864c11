/*
 * Loads theme files on a background thread through AsyncTask, passing the requested components to
 * ThemeFileUtil.load. Back on the main thread, it turns the start time into a duration, removes
 * its path from the pending tasks and then calls the callback.
 */
package com.htc.lib1.theme;

import android.content.Context;
import android.os.AsyncTask;

final class ThemeFileLoadTask extends AsyncTask<ThemeFileTaskResult, Void, ThemeFileTaskResult> {
    final Context context;
    final String path;
    final ThemeFileCallback callback;

    ThemeFileLoadTask(Context context, String path, ThemeFileCallback callback) {
        super();

        this.context = context;
        this.path = path;
        this.callback = callback;
    }

    protected ThemeFileTaskResult loadFile(ThemeFileTaskResult... params) {
        // Only the first argument is read, so execute needs at least one result or this throws.
        ThemeFileTaskResult result = params[0];
        return ThemeFileUtil.load(context, result, result.components);
    }

    protected void finish(ThemeFileTaskResult result) {
        // elapsedTime holds the start time until the task finishes
        result.elapsedTime = System.currentTimeMillis() - result.elapsedTime;
        // The removal runs under the lock on pendingTasks, and it finishes before the callback is
        // called.
        synchronized (ThemeFileUtil.pendingTasks) {
            ThemeFileUtil.pendingTasks.remove(path);
        }
        if (callback != null) {
            callback.onCompleted(context, result);
        }
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected ThemeFileTaskResult doInBackground(ThemeFileTaskResult... params) {
        return loadFile(params);
    }

    @Override
    protected void onPostExecute(ThemeFileTaskResult result) {
        finish(result);
    }
}

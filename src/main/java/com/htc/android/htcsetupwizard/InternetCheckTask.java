/*
 * Probes internet reachability off the main thread once the dialog's wait has ended. Back on the
 * main thread, it passes the stored result code and the probe outcome to the dialog's callback,
 * then dismisses the dialog.
 */
package com.htc.android.htcsetupwizard;

import static com.htc.android.htcsetupwizard.ConnectingDialog.TAG;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

class InternetCheckTask extends AsyncTask<Void, Void, Boolean> {
    private ConnectingDialog dialog;
    private int result;


    InternetCheckTask(ConnectingDialog dialog, int result) {
        this.dialog = dialog;
        this.result = result;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return probeInternet();
    }

    @Override
    protected void onPostExecute(Boolean connected) {
        deliverResult(connected);
    }

    /**
     * The probe outcome becomes the callback's second argument, extraConfirm.
     */
    protected void deliverResult(Boolean connected) {
        if (dialog != null) {
            ConnectResultCallback cb = dialog.callback;
            if (cb != null) {
                 cb.onConnectResult(result, connected);
            }
            dialog.dismiss();
        }
    }


    /**
     * Counts as connected only when the request answers HTTP 204 No Content; any other status or
     * an IOException yields false. Connect and read each time out after 15 seconds.
     */
    private boolean probeInternet() {
        URL url =  null;
        boolean connected = false;
        HttpURLConnection urlConnection = null;
        try {
            url = new URL("http://clients3.google.com/generate_204");
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(15000);
            urlConnection.setReadTimeout(15000);
            urlConnection.connect();
            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_NO_CONTENT) {
                connected = true;
            }
        } catch (IOException ioe) {
            Log.w(TAG, "io exception when connect", ioe);
        } finally {
            // Disconnect runs on both the success and the failure paths.
            if(urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return connected;
    }
}

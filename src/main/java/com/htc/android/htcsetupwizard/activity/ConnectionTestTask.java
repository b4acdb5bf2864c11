/*
 * Background task that checks data connectivity for the DATA row of the connection test. Before it
 * runs, it marks the row WAITING. In the background it probes HTTP URLs, either over the default
 * route when mobile data is already connected or over a network requested through
 * InternetConnector. On the UI thread it writes the result to the row, releases any requested
 * network, and clears the activity's networkTask if that field still points to this task.
 * cancelTest also interrupts the worker thread and the connector, so blocking work can end early.
 */
package com.htc.android.htcsetupwizard.activity;

import android.net.ConnectivityManager;
import android.net.Network;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.htc.android.htcsetupwizard.Util;
import com.htc.android.htcsetupwizard.utils.InternetConnector;

import java.net.HttpURLConnection;
import java.net.URL;

class ConnectionTestTask extends AsyncTask<Void, Void, ConnectionTestResult>
{
    final ConnectionTestActivity activity;
    /**
     * Thread running doInBackground, recorded so cancelTest can interrupt it; it is null until the
     * test starts.
     */
    private Thread workerThread;
    /**
     * Set only when mobile data was not already connected; when it is non-null, a network was
     * requested and is released after the result or on cancel.
     */
    private InternetConnector connector;

    ConnectionTestTask(ConnectionTestActivity testActivity) {
        this.activity = testActivity;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        this.activity.connectionAdapter.setItemStatus(ConnectionKind.DATA, ConnectionTestResult.WAITING);
    }

    protected ConnectionTestResult runTest(Void... params)
    {
        workerThread = Thread.currentThread();

        // When mobile data is already up, probes use the default route (a null network) and no
        // connector is created.
        boolean haveNetwork = Util.isNetworkTypeConnected("OOBE_ConnectionTestActivity", activity, ConnectivityManager.TYPE_MOBILE);
        if (haveNetwork) {
            return testViaNetwork(null);
        }

        connector = new InternetConnector(activity);

        // The requested network is used only if the connector reports connected and returns a
        // Network object; otherwise the test ends as FAIL without probing.
        connector.requestInternet();
        if ((connector.isConnected()) && (connector.getNetwork() != null)) {
            return testViaNetwork(connector.getNetwork());
        }

        return ConnectionTestResult.FAIL;
    }

    @Override
    protected ConnectionTestResult doInBackground(Void... params) {
        return runTest(params);
    }

    protected void onTestResult(ConnectionTestResult result)
    {
        Log.d("OOBE_ConnectionTestActivity", "onPostExecute: " + result);
        super.onPostExecute(result);
        this.activity.connectionAdapter.setItemStatus(ConnectionKind.DATA, result);
        if (connector != null) {
            connector.releaseNetwork();
        }
	// Clears the activity's reference only when it still points at this task, so a newer task
	// started in the meantime keeps its reference.
	if (this.activity.networkTask == this)
	    this.activity.networkTask = null;
    }

    @Override
    protected void onPostExecute(ConnectionTestResult result) {
        onTestResult(result);
    }

    @Override
    protected void onCancelled() {
        Log.d("OOBE_ConnectionTestActivity", "onCancelled");
        super.onCancelled();
        if (connector != null) {
            connector.releaseNetwork();
        }
	if (this.activity.networkTask == this)
	    this.activity.networkTask = null;
    }

    public void cancelTest()
    {
       // Besides cancel(true), the recorded worker thread and connector are interrupted. Each is
       // skipped while still null, for example before doInBackground starts, or for the connector
       // when mobile data was already up.
       cancel(true);
       if (workerThread != null) {
           workerThread.interrupt();
       }
       if (connector != null) {
           connector.interrupt();
       }
    }

    private ConnectionTestResult testViaNetwork(Network network)
    {
        // The browser URL is loaded once and cached in a static field shared by all tasks; a
        // cancel during loading ends the test as FAIL.
        if (ConnectionTestActivity.browserUrl == null) {
            this.activity.loadBrowserUrl();
            if (isCancelled()) {
                return ConnectionTestResult.FAIL;
            }
        }
        // A null or empty browser URL is skipped. The fixed list is then tried in order, and the
        // first URL that answers gives SUCCESS.
        if ((!TextUtils.isEmpty(ConnectionTestActivity.browserUrl)) && (probeUrl(network, ConnectionTestActivity.browserUrl))) {
            return ConnectionTestResult.SUCCESS;
        }
        String[] testUrls = {"http://www.vendor.example", "http://www.google.com", "http://www.baidu.com"};
        for (String urlStr : testUrls) {
            // Cancellation is checked only between probes; a probe already running finishes or
            // fails on its own.
            if (isCancelled())
                break;
            if (probeUrl(network, urlStr)) {
                return ConnectionTestResult.SUCCESS;
            }
        }

        return ConnectionTestResult.FAIL;
    }

    private boolean probeUrl(Network network, String urlStr)
    {
        Log.d("OOBE_ConnectionTestActivity", "trying " + urlStr);
        HttpURLConnection urlConn = null;
        try
        {
            if (network != null)
            {
                urlConn = (HttpURLConnection) network.openConnection(new URL(urlStr));
            } else {
                URL url = new URL(urlStr);
                urlConn = (HttpURLConnection)url.openConnection();
            }
            // Only the read timeout is set to 5000 ms; the connect phase uses the connection's
            // default timeout.
            urlConn.setReadTimeout(5000);
            urlConn.connect();
            int resultCode = urlConn.getResponseCode();
            Log.w("OOBE_ConnectionTestActivity", "response: " + resultCode);
            // Any status from 100 to 399 counts as reachable, so a 302 redirect passes while a 404
            // or 500 fails.
            if (resultCode < 100 || resultCode > 399)
                return false;
        }
        catch (Exception ex)
        {
            // Any exception, such as a malformed URL, an I/O error or an interrupt, counts as
            // unreachable instead of propagating out of the task.
            Log.w("OOBE_ConnectionTestActivity", "testHTTP: " + ex.toString());
            return false;
        }
        finally
        {
            // The connection is disconnected on every path, including the early false return.
            if (urlConn != null) {
                urlConn.disconnect();
            }

        }

        return true;
    }
}

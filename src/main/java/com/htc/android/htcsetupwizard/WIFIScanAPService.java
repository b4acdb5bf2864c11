/*
 * Keeps Wi-Fi switched on and rescanning while it runs. onCreate registers one receiver for scan
 * results and Wi-Fi state, then either enables Wi-Fi or schedules the first MSG_WIFI_SCAN after 6
 * s. handleScanResultsAvailable, and handleWifiStateChanged for the enabled state, reschedule that
 * message 2 s out, and scanWifi starts a background scan thread only while the service is alive
 * and Wi-Fi is enabled. onStartCommand reads the launch extras before the base class calls
 * onStart, which stops the service unless LaunchedBy was LaunchedByOOBE.
 */
package com.htc.android.htcsetupwizard;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class WIFIScanAPService extends Service {
	private String LOG_TAG = "OOBE_WIFIScanAPService";
	
    private final static int MSG_WIFI_SCAN = 101;
    
    /**
     * enableWifiIfNeeded enables Wi-Fi while the counter is 0 through 5, and only unknown states
     * raise it, so after six unknown-state events it stops enabling.
     */
    private static final int MAX_ENABLE_ATTEMPT = 5;
    WifiManager wifiManager;
    private int enableAttempts = 0;
    private Handler handler = new WifiScanHandler(this);

    /**
     * Atomic so the value set in onDestroy is visible across threads; scanWifi checks it before
     * starting a scan thread.
     */
    AtomicBoolean destroyed = new AtomicBoolean(false);
    private boolean wifiOn = false;
    /**
     * Remembers whether the last results were non-empty, so each change between empty and
     * non-empty is logged once.
     */
    private boolean scanResultsFound = false;
    private boolean launchBySetupWizard = false;
    private boolean launchedByOobe = false;
    
    BroadcastReceiver scanReceiver = new WifiScanResultReceiver(this);
    
	/**
	 * Runs before super.onStartCommand, whose default implementation calls onStart, so the launch
	 * flags are set before onStart reads them. A null intent leaves launchedByOobe false, so
	 * onStart stops the service.
	 */
	public int onStartCommand(Intent intent, int flags, int startId) {
      if(intent != null){
          launchBySetupWizard = intent.getBooleanExtra("LaunchBySetupWizard", false) ;
          
      	  String launchedBy = intent.getStringExtra("LaunchedBy");
		  if (launchedBy != null) {
			if (launchedBy.equals("LaunchedByOOBE")) {
				launchedByOobe = true;
			} else {
				Log.w(LOG_TAG, "WIFI Service can not launch not by other AP! : " + launchedBy);
			}
		  } else {
		    Log.w(LOG_TAG, "WIFI Service can not launch not by other AP!");  
		  }
      }
       return super.onStartCommand(intent, flags, startId);
    }
	
	public void onCreate(){
		Log.v(LOG_TAG,"onCreate");
        wifiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);    
        
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        registerReceiver(scanReceiver, filter);
    	// When Wi-Fi is off, the enabled-state broadcast schedules the first scan; when it is
    	// already on, the first scan is scheduled here after 6000 ms.
    	if(!wifiManager.isWifiEnabled()){
    	    wifiManager.setWifiEnabled(true);
            Log.v(LOG_TAG,"enable WIFI");
    	}
    	else{
            handler.removeMessages(MSG_WIFI_SCAN);
            handler.sendEmptyMessageDelayed(MSG_WIFI_SCAN, 6000);	
    	}
	}
    public void onDestroy(){
    	Log.d(LOG_TAG,"onDestroy");
        handler.removeMessages(MSG_WIFI_SCAN);
        
        // The null check keeps a second onDestroy, after onStart has already called it, from
        // unregistering the receiver twice.
        if (null != scanReceiver) {
            unregisterReceiver(scanReceiver);
            scanReceiver = null;
            Log.i(LOG_TAG, "onDestroy unregisterReceiver");
        }
        destroyed.set(true);   
        super.onDestroy();
    }
    public IBinder onBind(Intent intent) {
        return binder;
    }
    private final IBinder binder = new WifiScanBinder(this);
    
	@Override
	public final void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// onStartCommand has already parsed the extras, so an intent without the expected
		// LaunchedBy value ends the service here.
		if(!launchedByOobe){
			Log.w(LOG_TAG, "Service Destroy, Launch by other AP");
			onDestroy();
			stopSelf(startId);
		}
	}
    public void scanWifi() {
    	handler.removeMessages(MSG_WIFI_SCAN); 
    	// Clears the pending message first; when the service is destroyed or Wi-Fi is not fully
    	// enabled, no thread starts and nothing is rescheduled here.
    	if(!destroyed.get() && WifiManager.WIFI_STATE_ENABLED == wifiManager.getWifiState()) {
    		new Thread(new WifiScanRunnable(WIFIScanAPService.this)).start();
    	}
    }		
    final void scheduleScan(){
    	
        // Removing first keeps at most one scan pending, so bursts of broadcasts do not stack
        // scans.
        handler.removeMessages(MSG_WIFI_SCAN);
        
        handler.sendEmptyMessageDelayed(MSG_WIFI_SCAN, 2000);
        
    }

	final void handleScanResultsAvailable() {
        try {
            List<ScanResult> total = wifiManager.getScanResults();
            if ( total != null && total.size() > 0 ) {
                if ( false == scanResultsFound ) {
                    Log.v(LOG_TAG,"[handleScanResultsAvailable] get total ap = " + total.size());
                    scanResultsFound = true;
                }
            } else {
                    if ( true == scanResultsFound) {
                        Log.v(LOG_TAG,"[handleScanResultsAvailable] no aps have been found");
                        scanResultsFound = false;
                    }
            }
            scheduleScan();
        } catch (Exception e) {
            Log.w(LOG_TAG,"handleScanResultsAvailable exception: " + e);
        }
    }

    final void handleWifiStateChanged(int state) {
        // Each state change cancels the pending scan and forgets earlier results; only the enabled
        // state writes WIFI_ON as 1 and schedules a new scan.
        handler.removeMessages(MSG_WIFI_SCAN);
        
        scanResultsFound = false;

        switch(state){
        case WifiManager.WIFI_STATE_DISABLING:
        	Log.v(LOG_TAG, "WIFI_STATE_DISABLING");
            if (true == wifiOn) {
            	wifiOn = false;
            }
        		break;
        case WifiManager.WIFI_STATE_DISABLED: 
        	Log.v(LOG_TAG, "WIFI_STATE_DISABLED");
            if (true == wifiOn) {
            	wifiOn = false;
            }
            enableWifiIfNeeded(WifiManager.WIFI_STATE_DISABLED);
            break;
        case WifiManager.WIFI_STATE_ENABLING:
        	Log.v(LOG_TAG, "WIFI_STATE_ENABLING");
            if (true == wifiOn) {
            	wifiOn = false;
            }
            break;
        case WifiManager.WIFI_STATE_ENABLED: 
        	Log.v(LOG_TAG, "WIFI_STATE_ENABLED");
            if (false == wifiOn) {
            	wifiOn = true;
            }
            Settings.Global.putInt(getContentResolver(), Settings.Global.WIFI_ON, 1);
            scheduleScan();
            break;
        case WifiManager.WIFI_STATE_UNKNOWN:
            Log.v(LOG_TAG, "WIFI_STATE_UNKNOWN");
            if (true == wifiOn) {
            	wifiOn = false;
            }
            enableWifiIfNeeded(WifiManager.WIFI_STATE_UNKNOWN);
            break;
        }
    }
    private void enableWifiIfNeeded(int state)
	{
		// When launched by the setup wizard, a disabled state is left alone; unknown states still
		// try to re-enable.
		if(launchBySetupWizard && state == WifiManager.WIFI_STATE_DISABLED){
			Log.v(LOG_TAG, "no action, Launch by Icon");
			return;
		}
    	if (enableAttempts <= MAX_ENABLE_ATTEMPT){
    		int hotspotState = getHotspotState();
    		// A running or starting hotspot returns before the counter is raised, so this case
    		// uses none of the allowed attempts.
    		if(WifiManager.WIFI_AP_STATE_ENABLED == hotspotState || WifiManager.WIFI_AP_STATE_ENABLING == hotspotState){
    		    Log.i(LOG_TAG, "using Wi-Fi hotspot, skip Wi-Fi enabling");
    		    return;
    		}
    		wifiManager.setWifiEnabled(true);
    	}
    	// Disabled states re-enable without raising the counter, so only unknown states use up the
    	// limit.
    	if (state == WifiManager.WIFI_STATE_UNKNOWN){
    		enableAttempts++;
    		Log.d(LOG_TAG,"Set wifi enable times = " + enableAttempts);
    	}
	}
    private int getHotspotState(){
        WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
        return wifiManager.getWifiApState();
    }
}

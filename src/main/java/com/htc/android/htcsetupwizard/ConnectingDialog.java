/*
 * Decides whether setup should wait for a network. If so, it shows a non-cancelable progress
 * dialog that waits until a connection arrives or a timer fires, then reports one int result code
 * to a ConnectResultCallback. showConnectingDialog checks the current connection, saved Wi-Fi
 * networks visible in scan results, and mobile data plus SIM state. If none of these can help, or
 * a network is already up and force is false, it calls the callback at once and returns null.
 * Otherwise it queues messages on its DialogHandler and, for Wi-Fi or once mobile is up, registers
 * a NetworkStateReceiver that posts to the same handler. onStop clears every pending message and
 * unregisters the receiver.
 */
package com.htc.android.htcsetupwizard;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.htc.android.htcsetupwizard.utils.PcoHelper;
import com.htc.lib1.cc.app.HtcProgressDialog;
import com.htc.lib1.cc.util.HtcCommonUtil;

import java.util.List;

public class ConnectingDialog extends HtcProgressDialog {
 	static final String TAG = "OOBE_ConnectingDialog";
    /**
     * Time the receiver-based wait may take before CONNECTING_WIFI fires and the callback gets 5.
     */
    static final long networkTimeout = 30000L;
    /**
     * Interval at which CONNECTING_MOBILE rechecks the mobile connection while it is not yet up.
     */
    static final long connectTimeout = 400L;
    /**
     * Bound on waiting for mobile to come up before CONNECTING_TIMEOUT reports 1; the isObb path
     * uses waitObbTimeout instead.
     */
    private static final long waitTimeout = 2000L;
    private static final long waitObbTimeout = 240000L;
    
    
    /**
     * Message codes handled by DialogHandler; for CONNECTING_FINISHED, arg1 carries the result
     * code passed on to the callback.
     */
    static final int CONNECTING_FINISHED = 401;
    static final int CONNECTING_WIFI = 402;
    static final int CONNECTING_TIMEOUT = 403;
    static final int CONNECTING_MOBILE = 404;
    
    /**
     * Shared by all instances once the settings lookup succeeds; a failed lookup leaves it null,
     * so the next call tries again.
     */
    private static String cachedConnectingText = null;
    private BroadcastReceiver networkReceiver = null;
    Context context;
    Handler handler = new DialogHandler(this);
    ConnectResultCallback callback;
    /**
     * Holds what registerReceiver returned; NetworkStateReceiver skips one broadcast matching it,
     * then clears it.
     */
    Intent stickyIntent;
    
    /**
     * Instances come only from showConnectingDialog, which also sets callback and starts the
     * handler flow.
     */
    private ConnectingDialog(Context context) {
    	super(context);
    	this.context=context;
    }
    
    @Override
    public void onStop() {
    	Log.i(TAG, "onStop");
    	super.onStop();
    	// Dropping pending timeouts and polls here keeps DialogHandler from reporting to the
    	// callback after the dialog has stopped.
    	handler.removeCallbacksAndMessages(null);
    	unregisterNetworkReceiver();
    }
    
	/**
	 * True while the mobile network is connected or still connecting; a device with no mobile
	 * NetworkInfo yields false.
	 */
	static boolean isMobileConnected(Context context) {
		boolean isMobileConnected=false;
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (mobile != null) {
			isMobileConnected = mobile.isConnectedOrConnecting();
		}
		Log.i(TAG, "MOBILE: " + isMobileConnected);
		return isMobileConnected;
	}

    /**
     * True when a saved network's SSID, with quotes stripped, appears in the latest scan results
     * and that saved network is ENABLED, or is CURRENT while isMobileConnected is true. Empty
     * saved or scan lists give false. For example, a saved "Home" with status ENABLED matches a
     * scan entry Home after stripping.
     */
    static boolean hasConfiguredWifiAp(Context context, boolean isMobileConnected) {
    	boolean hasConfiguredWifiAP=false;
		WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		List<WifiConfiguration> config = wifiMgr.getConfiguredNetworks();
		if (config != null && config.size() > 0) {
		    List<ScanResult> result = wifiMgr.getScanResults();
            if ((result != null) && (result.size() > 0)) {
		    	Log.i(TAG, "config.size: " + config.size());
		    	Log.i(TAG, "result size: " + result.size());
		    	for (WifiConfiguration i : config) {
		    		String scAp =  i.SSID == null ? "" : stripQuotes(i.SSID);
		    		for (ScanResult s : result) {
		    			String rsAp = s.SSID == null ? "" : stripQuotes(s.SSID);
		    			if (scAp.equals(rsAp)) {
		    				// an enabled network counts; the current one only when allowed by the caller
		    				if (i.status == WifiConfiguration.Status.ENABLED
		    						|| (isMobileConnected && i.status == WifiConfiguration.Status.CURRENT)){
		    					hasConfiguredWifiAP = true;
		    					break;
		    				}
		    			}
		    		}
		    		// Leaves the outer loop once a match is found, since the inner break only ends
		    		// the scan loop.
		    		if (hasConfiguredWifiAP) {
		    			break;
		    		}
                }
            } else {
                Log.i(TAG, "no scan ap!");
            }
		} else {
			Log.i(TAG, "no config ap!");
		}
    	return hasConfiguredWifiAP;
    }
    
    /**
     * Removes one pair of surrounding double quotes, so "abc" becomes abc; a lone quote character
     * or an unquoted name comes back unchanged, and null becomes an empty string.
     */
    private static String stripQuotes(String str) {
    	if (str == null) {
    		return "";
    	} else {
    		final int strlen = str.length();
	        if (strlen > 1 && str.charAt(0) == '\"' && str.charAt(strlen - 1) == '\"') {
	            str = str.substring(1, strlen - 1);
	        }
    	}
    	return str;
    }
    
    /**
     * Returns the connected SSID without quotes, or null when there is no connection info or the
     * reported SSID equals "0x".
     */
    private static String getWifiSsid(Context context) {
        WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        String ap=null;
        WifiInfo info = wifiMgr.getConnectionInfo();
        if (info != null) {
            String ssid = info.getSSID();
            Log.i(TAG, "info_SSID = " + ssid);
            if (!"0x".equals(ssid)) {
                ap = stripQuotes(info.getSSID());
            }
        }
        return ap;
    }

    
    /**
     * Counts ENABLING as enabled, so registerNetworkReceiver also listens for Wi-Fi broadcasts
     * while Wi-Fi is still turning on.
     */
    private static boolean isWifiEnabled(Context context) {
    	boolean isEnabled = false;
    	WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            int wifiState = wifiManager.getWifiState();
            Log.i(TAG, "wifi state: " + wifiState);
            if (wifiState == WifiManager.WIFI_STATE_ENABLING || wifiState == WifiManager.WIFI_STATE_ENABLED) {
            	isEnabled = true;
            }
        }
        return isEnabled;
    }
    
    /**
     * The do/while(false) lets each null check break to the single return, which leaves false.
     */
    public static boolean isMobileDataEnabled(final Context context) {
        Log.i(TAG, "isMobileNetworkEnabled");
        boolean isEnabled = false;
        do {
            if (context == null) {
                Log.d(TAG, "context null");
                break;
            }
            TelephonyManager telephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyMgr == null) {
                Log.w(TAG, "TelephonyManager null");
                break;
            }
            isEnabled = telephonyMgr.getDataEnabled();
            Log.i(TAG, "isMobileNetworkEnabled " + isEnabled);
        } while (false);
        return isEnabled;
    }
    
    /**
     * When the PCO feature is on and the queried value is 3 or 5, the SIM is treated as
     * unavailable without reading its state; otherwise any state except SIM_STATE_ABSENT counts as
     * available.
     */
    private static boolean isSimAvailable(final Context context) {
        boolean isSimExist = false;
        do {
            if (PcoHelper.featureEnabled) {
                int pco = PcoHelper.queryPcoValue();
                Log.w(TAG, "pco = " + pco);
                if (3 == pco || 5 == pco) {
                    break;
                }
            }
            isSimExist = TelephonyManager.from(context).getSimState() != TelephonyManager.SIM_STATE_ABSENT;
        } while (false);

        return isSimExist;
    }
    
    
	/**
	 * Shorthand with force and isObb both false.
	 */
	public static ConnectingDialog showConnectingDialog(Context context, ConnectResultCallback callback) {
		return showConnectingDialog(context, callback, false);
	}
	
	public static ConnectingDialog showConnectingDialog(Context context, ConnectResultCallback callback, boolean force) {
		return showConnectingDialog(context, callback, force, false);
	}
	
	/**
	 * Returns the shown dialog or null. When it returns null, the callback, if any, has already
	 * received 0 if a network was connected or 1 if not. force shows the dialog even over an
	 * existing connection; that path goes straight to CONNECTING_FINISHED with 2.
	 */
	public static ConnectingDialog showConnectingDialog(Context context, ConnectResultCallback callback, boolean force, boolean isObb) {
		Log.i(TAG, "show");
		boolean isNetworkConnected = false;
		ConnectingDialog dialog = null;
		if (Util.isNetworkConnected(TAG, context)) {
			Log.i(TAG, "network already connected");
			isNetworkConnected = true;
		}
		if (!isNetworkConnected || force) {
			// Passing isNetworkConnected lets a CURRENT saved network count only when a connection
			// already exists.
			boolean hasWiFiAP = hasConfiguredWifiAp(context, isNetworkConnected);
			if (hasWiFiAP || (isMobileDataEnabled(context) && isSimAvailable(context))) {
			    // The theme setup casts context to Activity, so any caller that reaches this
			    // branch must pass an Activity.
			    context.getTheme().applyStyle(R.style.HtcDeviceDefault, true);
			    //set htc proj theme.
	            HtcCommonUtil.initTheme((Activity)context, 0);
				dialog = new ConnectingDialog(context);
				String message=null;
				dialog.setTitle("");
				if (hasWiFiAP) {
					Log.i(TAG, "hasWifiAP");
					String ap = getWifiSsid(context);
					// With no usable SSID it falls back to the settings app's connecting label,
					// and that lookup can itself return null.
					if (TextUtils.isEmpty(ap) || ap.equals("<unknown ssid>")) {
						message = getConnectingString(context);
					} else {
						message = context.getString(R.string.connecting_to_wifi, ap);
					}
				} else {
                    // For isCustomer13 the message stays null on the mobile path.
                    if (!ProjectConfig.isCustomer13){
                        message = context.getString(R.string.connecting_to_mobile_data);
                    }
				}
				dialog.setMessage(message);
				dialog.setIndeterminate(false);
				dialog.setCancelable(false);
                com.android.setupwizardlib.util.SystemBarHelper.hideSystemBars(dialog);
				dialog.show();
				// The callback is set before any message is queued, so every handler path can read
				// it.
				dialog.callback = callback;
				// There are three start paths: already connected goes straight to
				// CONNECTING_FINISHED with 2; Wi-Fi waits on the receiver under a networkTimeout
				// guard; mobile polls CONNECTING_MOBILE under a waitTimeout or waitObbTimeout
				// guard.
				if (isNetworkConnected) {
		    		dialog.handler.obtainMessage(CONNECTING_FINISHED, 2, 0).sendToTarget();
		    	} else if (hasWiFiAP) {
					dialog.registerNetworkReceiver();
		    		dialog.handler.sendEmptyMessageDelayed(CONNECTING_WIFI, networkTimeout);
		    	} else {
		    	    if (isObb) {
                        dialog.handler.sendEmptyMessageDelayed(CONNECTING_TIMEOUT, waitObbTimeout);		    	        
		    	    } else {
                        dialog.handler.sendEmptyMessageDelayed(CONNECTING_TIMEOUT, waitTimeout);
		    	    }
		    		// Sent without delay so the first mobile check runs ahead of the delayed
		    		// timeout.
		    		dialog.handler.sendEmptyMessage(CONNECTING_MOBILE);
		    	}
			} else {
				Log.i(TAG, "no available network");
			}
		} 
		if (dialog == null && callback != null) { //dialog not show, give callback result immediately
			callback.onConnectResult(isNetworkConnected ? 0 : 1, false);
		}
		return dialog;
	}
    
    /**
     * Replaces any earlier receiver, so only one is registered at a time. The Wi-Fi supplicant and
     * network-state actions are added only if Wi-Fi is enabled or enabling when this runs.
     */
    final void registerNetworkReceiver() {
        Log.i(TAG, "registerNetworkStateReceiver");
        if (networkReceiver != null) {
            unregisterNetworkReceiver();
        }
        networkReceiver = new NetworkStateReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        if (isWifiEnabled(context)) {
            filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
            filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        }
        // registerReceiver returns the current sticky broadcast for the filter, if any, and the
        // receiver uses it to skip that immediate redelivery.
        stickyIntent = context.registerReceiver(networkReceiver, filter);
    }
    
    /**
     * Exceptions are logged and swallowed; networkReceiver is cleared only when unregistering
     * succeeds.
     */
    private void unregisterNetworkReceiver() {
    	Log.i(TAG, "unregisterNetworkStateReceiver");
		try {
			if (networkReceiver != null) {
				context.unregisterReceiver(networkReceiver);
				networkReceiver = null;
			}
		} catch (Exception e) {
	        Log.w(TAG, "Caught exception while unregisterReceiver: " + e.getMessage(), e);
		}
	}
    
	/**
	 * Called by NetworkStateReceiver on Wi-Fi broadcasts to show the SSID currently being joined.
	 */
	final void updateMessage(Context context) {
		Log.i(TAG, "updateDialogMessage");
		String ap = getWifiSsid(context);
		Log.w(TAG, "wifiAP: " + ap);
		if (TextUtils.isEmpty(ap) || ap.equals("<unknown ssid>")) {
			setMessage(getConnectingString(context));
		} else {
			setMessage(context.getString(R.string.connecting_to_wifi, ap));
		}
	}
    
    /**
     * Looks up the string named status_connecting inside the com.android.settings package. Any
     * failure returns null without caching, so later calls try again.
     */
    private static String getConnectingString(Context context) {
    	if (cachedConnectingText != null) {
    		return cachedConnectingText;
    	}
    	Context settingContext;
		try {
			settingContext = context.createPackageContext("com.android.settings", Context.CONTEXT_INCLUDE_CODE);
		} catch (PackageManager.NameNotFoundException e) {
			Log.d(TAG, "settings NameNotFoundException", e);
			return null;
		}
		
        final Resources res = settingContext.getResources();
        if (res == null) {
        	Log.d(TAG, "resource null");
        	return null;
        }
        final int resId = res.getIdentifier("status_connecting", "string", settingContext.getPackageName());
        // getIdentifier returns 0 when no resource by that name exists.
        if (resId == 0) {
        	Log.d(TAG, "title res id not found!");
        	return null;
        }
        cachedConnectingText = res.getString(resId);
        return cachedConnectingText;
    }
}

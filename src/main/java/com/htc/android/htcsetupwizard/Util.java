/*
 * Static helpers for the setup flow, whose only non-constant field is the shared dialog id. Many
 * methods read ProjectConfig build flags first and skip or change their work by customer or
 * region, so the same call can behave differently between builds. The processing-dialog methods
 * all key on dialogId, so an activity shows, creates, dismisses and removes one and the same
 * dialog through them. Window setup attaches listeners to the decor view's tree and also sets
 * system UI flags at once, adding flags without clearing any. The remaining helpers wrap platform
 * services for network, SIM, account, package, component, power and default-browser queries or
 * changes, and many of them catch and log failures instead of throwing.
 */
package com.htc.android.htcsetupwizard;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.nfc.NfcAdapter;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.os.UserManager;
import android.provider.Settings;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.htc.android.htcsetupwizard.activity.PlayVideoActivity;
import com.htc.contactsync.ContactSyncService;
import com.htc.lib1.cc.app.HtcProgressDialog;
import com.htc.lib1.cc.util.HtcCommonUtil;
import com.htc.lib1.cc.widget.HtcOverlapLayout;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public final class Util {

    /**
     * Log tag prefix; methods append the calling class's simple name or "Util" to it to build the
     * tag.
     */
    private static final String TAG = "OOBE_";

    public final static ComponentName htcSetupWizardComponent = new ComponentName(
            "com.htc.android.htcsetupwizard",
            "com.htc.android.htcsetupwizard.MainActivity");

    public final static ComponentName googleSetupWizardComponent = new ComponentName(
            "com.google.android.setupwizard",
            "com.google.android.setupwizard.SetupWizardActivity");

    /**
     * Loads a string resource and passes it through localizeTelephonyTerms, so resource text gets
     * the same per-build wording swaps.
     */
    public static String getLocalizedString(Context context, int resId) {
        return localizeTelephonyTerms(context.getString(resId));
    }

    /**
     * Rewrites telephony terms by build flags. At most one SIM rule applies, checked in order; the
     * Wi-Fi swap is independent. Because isSpecialSimRegion also requires isRegion3, both swaps
     * apply in that case. Example: "Insert SIM card" becomes "Insert UIM/SIM card" in the special
     * region. replaceAll takes a regex, but these patterns contain no metacharacters, so they
     * match literally.
     */
    public static String localizeTelephonyTerms(String original) {
        if (isSpecialSimRegion()) {
            original = original.replaceAll("SIM", "UIM/SIM");
        } else if (ProjectConfig.isCustomer27Or28) {
            original = original.replaceAll("SIM", "UIM");
        } else if (ProjectConfig.isCustomer31Or79) {
            // USIM is replaced before SIM; in the other order, the SIM inside USIM would be
            // rewritten first and leave a stray U in front of the replacement.
            original = original.replaceAll("USIM", "au IC").replaceAll("SIM", "au IC");
        }

        if (ProjectConfig.isRegion3()) {
            original = original.replaceAll("Wi-Fi", "WLAN");
        }

        return original;
    }

    /**
     * Single fixed dialog id shared by the show, create, dismiss and remove methods below; an
     * activity using them must not give any other dialog this id.
     */
    private static int dialogId = 9999;
    public static void showProcessingDialog(Activity activity){
        Log.i(TAG+activity.getClass().getSimpleName(),
                "showProcessingDialog");
        // Activity.showDialog asks the activity's own dialog creation callback to build the dialog
        // for this id, which must produce it, for example through createProcessingDialog.
        activity.showDialog(dialogId);
    }

    /**
     * Builds the non-cancelable progress dialog only for dialogId; any other id yields null,
     * leaving that id to the caller.
     */
    public static HtcProgressDialog createProcessingDialog(Context context, int id) {
        if (id == dialogId) {
            Log.i(TAG+context.getClass().getSimpleName(),
                    "createProcessingDialog");
            HtcProgressDialog dialog = new HtcProgressDialog(context);
            dialog.setCancelable(false);
            dialog.setMessage(context.getString(R.string.general_progressbar_title));
            return dialog;
        }
        return null;
    }

    /**
     * Hides the system bars on the dialog, again only when the id is dialogId.
     */
    public static void dismissProcessingDialog(int id, Dialog dialog) {
        if (id == dialogId)
            com.android.setupwizardlib.util.SystemBarHelper.hideSystemBars(dialog);
    }

    public static void removeProcessingDialog(Activity activity){
        Log.i(TAG+activity.getClass().getSimpleName(),
                "removeProcessingDialog");
        // removeDialog also drops the activity's cached instance, so the next show creates a fresh
        // dialog.
        activity.removeDialog(dialogId);
    }

    /**
     * Compare two Configurations and determine whether screenWidthDp, screenHeightDp,
     * or orientation was changed.
     * @return <code>true</code> if there was any different screenWidthDp, screenHeightDp
     *     or orientation, otherwise <code>false</code>.
     **/
    public static boolean isConfigurationChanged(Configuration oldConfig,
            Configuration newConfig) {
        if (oldConfig.screenWidthDp != newConfig.screenWidthDp
                || oldConfig.screenHeightDp != newConfig.screenHeightDp
                || oldConfig.orientation != newConfig.orientation) {
            return true;
        }
        return false;
    }


    /**
     * Joins the directory and file name with a slash and opens PlayVideoActivity with the result
     * in the play_video_path extra. Example: "/data/x" and "a.mp4" give "/data/x/a.mp4"; a
     * filePath that ends in a slash would give a doubled slash.
     */
    public static void playVideo(String tag, Context context, String filePath,
            String fileName) {
        String videoPath = Util.concat(filePath, "/", fileName);
        Log.i(tag, Util.concat("playVideoView: ", videoPath));

        Intent intent = new Intent(context, PlayVideoActivity.class);
        intent.putExtra("play_video_path", videoPath);
        context.startActivity(intent);
    }

    // Concatenates the arguments' string forms; yields an empty string when there are none
    // or the first one is null.
    public static String concat(Object... Strs) {
        String s = "";
        if (Strs.length > 0 && Strs[0] != null){
            s = Strs[0].toString();
            StringBuilder stringBuilder = new StringBuilder(s);
            // Later elements go through StringBuilder.append(Object), so a null after the first
            // one becomes the text null; for example, concat("a", null) gives "anull".
            for (int i = 1; i < Strs.length; ++i){
                stringBuilder.append(Strs[i]);
            }
            s = stringBuilder.toString();
        }
        return s;
    }

    /**
     * Swaps every URLSpan for a URLSpanNoUnderline with the same URL and range. The view's text
     * must already be Spannable, or the cast throws ClassCastException.
     */
    public static void removeLinkUnderlines(TextView textView) {
        Spannable spannable = (Spannable)textView.getText();
        // getSpans returns an array copy, so removing spans inside the loop does not disturb the
        // iteration.
        URLSpan[] spans = spannable.getSpans(0, spannable.length(), URLSpan.class);
        for (URLSpan span: spans) {
            int start = spannable.getSpanStart(span);
            int end = spannable.getSpanEnd(span);
            // Start and end are read first because a span's position is lost once it is removed;
            // the new span is then set with flags 0.
            spannable.removeSpan(span);
            span = new URLSpanNoUnderline(span.getURL());
            spannable.setSpan(span, start, end, 0);
        }
        // Setting the text again makes the view pick up the replaced spans.
        textView.setText(spannable);
    }

    /**
     * True only when both the region-3 flag and the customer 25/30 flag hold;
     * localizeTelephonyTerms checks this before its other SIM rules.
     */
    public static boolean isSpecialSimRegion() {
        return ProjectConfig.isRegion3() && (ProjectConfig.isCustomer25Or30);
    }

    /**
     * When no call is in progress, opens the emergency dialer; otherwise it brings forward the
     * phone app's in-call screen. Both intents use FLAG_ACTIVITY_NEW_TASK, which a non-activity
     * context needs to start an activity, and both stay out of recents.
     */
    public static void startEmergencyCall(Context context) {
        TelephonyManager tm = (TelephonyManager)
                context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm.getCallState() == TelephonyManager.CALL_STATE_IDLE) {
            Intent callIntent = new Intent("com.android.phone.EmergencyDialer.DIAL");
            callIntent.setFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                    );
            context.startActivity(callIntent);
        } else {
            Intent callIntent = new Intent(Intent.ACTION_MAIN);
            callIntent.setFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                    );
            callIntent.setClassName("com.android.phone", "com.android.phone.InCallScreen");
            context.startActivity(callIntent);
        }
    }

    /**
     * The local TAG shadows the class constant and adds the caller's class name. The task runs on
     * a new thread, so this returns before the task finishes and no result comes back.
     */
    public static void setUserOperated(Context context) {
        String TAG = Util.TAG + context.getClass().getSimpleName();
        ContentResolver cr = context.getContentResolver();
        Log.i(TAG, "setUserOperated");
        new Thread(new UserOperatedTask(cr, TAG, context)).start();
    }

    /**
     * Checks only the active network. A null context or no active network gives false; otherwise
     * the result is that network's isConnected.
     */
    public static boolean isNetworkConnected(String TAG, Context context) {
        if (context == null) {
            Log.w(TAG, "context null");
            return false;
        }
        ConnectivityManager connMgr = (ConnectivityManager) context.
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo != null) {
            boolean isConnected = networkInfo.isConnected();
            Log.i(TAG, "isNetworkConnected: " + isConnected
                    + ", type = " + networkInfo.getTypeName());
            return isConnected;
        } else {
            return false;
        }
    }

    /**
     * True only when the active network is of the given type and connected; a connected network of
     * that type that is not the active one gives false. Example: with Wi-Fi as the active network,
     * passing TYPE_MOBILE gives false.
     */
    public static boolean isNetworkTypeConnected(String TAG, Context context, int type) {
        if (context == null) {
            Log.w(TAG, "context null");
            return false;
        }
        ConnectivityManager connMgr = (ConnectivityManager) context.
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo != null) {
            boolean isConnected = (type == networkInfo.getType()) && networkInfo.isConnected();
            Log.i(TAG, networkInfo.getTypeName() + " isNetworkConnected: " + isConnected);
            return isConnected;
        } else {
            return false;
        }
    }

    /**
     * Makes the action intent explicit by setting the package and class of the service it resolves
     * to. Returns null when nothing resolves, so callers must check the result before starting or
     * binding.
     */
    public static Intent resolveServiceIntent(Context context, String action) {
        Intent intent = new Intent(action);
        ResolveInfo resolveInfo = context.getPackageManager().resolveService(intent,
                PackageManager.GET_RESOLVED_FILTER);
        if (resolveInfo != null && resolveInfo.serviceInfo != null) {
            intent.setClassName(resolveInfo.serviceInfo.packageName, resolveInfo.serviceInfo.name);
        } else {
            intent = null;
        }
        return intent;
    }

    /**
     * Skipped on the customer-13 build or for a null view. Registers a pre-draw listener on the
     * view's tree and also applies the non-main-activity system UI flags right away, so they hold
     * before the first frame too.
     */
    public static void hideSystemUiOnDraw(final View autoHideView) {
        if (!ProjectConfig.isCustomer13 && autoHideView != null) {
            final ViewTreeObserver observer = autoHideView.getViewTreeObserver();
            observer.addOnPreDrawListener(new ViewPreDrawListener(autoHideView));
            setSystemUiFlags(autoHideView, false);
        }
    }

    /**
     * Shorthand that passes no root view.
     */
    public static void setupWindow(final Window currentWindow) {
        setupWindow(currentWindow, null);
    }

       /**
        * Runs the listener setup without forcing, so it does nothing on the customer-13 build.
        */
       public static void setupWindow(final Window currentWindow, final View rootView) {
        setupWindowListeners(currentWindow, rootView, false);
    }

    /**
     * Returns null when skipped on customer-13 without forceExecution, or when there is no window
     * or decor view; otherwise returns the pair of listeners it attached. isMainActivity can be
     * true only on the customer-13 build when the window belongs to MainActivity, and it selects
     * the fuller flag set.
     */
    public static ListenerPair setupWindowListeners(
            final Window currentWindow, View rootView, boolean forceExecution) {
        if (ProjectConfig.isCustomer13 && !forceExecution) {
            return null;
        }

        ListenerPair listeners = null;
        boolean isMainActivity = ProjectConfig.isCustomer13 && currentWindow != null
                && currentWindow.getContext() != null
                && currentWindow.getContext() instanceof MainActivity;

        if (rootView != null) {
            if (isMainActivity) {
                // For that main activity, the supplied root view is removed from layout entirely.
                rootView.setVisibility(View.GONE);
            } else if(rootView instanceof HtcOverlapLayout){
                ((HtcOverlapLayout)rootView).setInsetBottomSystemWindow(false);
            }
        }

        if (currentWindow != null) {
            View decorView = currentWindow.getDecorView();
            if (decorView != null) {
                listeners = new ListenerPair(
                        new ViewPreDrawFlagListener(decorView,isMainActivity),
                        new WindowFocusUpdater(decorView,isMainActivity,currentWindow));
                decorView.getViewTreeObserver()
                .addOnPreDrawListener(listeners.preDrawListener);
                decorView.getViewTreeObserver()
                .addOnWindowFocusChangeListener(listeners.windowFocusListener);
                 // Flags are also applied immediately, not only when one of the listeners first
                 // fires.
                 setSystemUiFlags(decorView,isMainActivity);
            }
        }
        return listeners;
    }

    /**
     * ORs flags into the current visibility and never clears any. The main-activity set also hides
     * the status bar and lays out full screen; the other set hides only the navigation bar. With
     * IMMERSIVE_STICKY, a swipe shows the bars briefly before they hide again.
     */
    static void setSystemUiFlags(final View decorView,boolean isMainActivity) {
        if (decorView != null) {
            if (isMainActivity) {
               decorView.setSystemUiVisibility(
                            decorView.getSystemUiVisibility()
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            } else {
                decorView.setSystemUiVisibility(
                        decorView.getSystemUiVisibility()
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            }
        }
    }

    /**
     * Makes the dialog window non-focusable, so it also receives no key input, and attaches
     * DialogShowListener to run when the dialog is shown. getWindow is used without a null check,
     * so the dialog must already have a window.
     */
    public static void setupDialog(Dialog dialog) {
        Window window = dialog.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialog.setOnShowListener(new DialogShowListener());

    }

    /**
     * Shows the header with its text visible.
     */
    public static void showSuwHeader(Activity activity) {
        updateSuwHeader(activity, true);
    }

    /**
     * Does nothing if the layout has no header view. If the header exists, the icon and text views
     * must exist as well, since they are used without null checks. The text's start margin is set
     * to 0 so it fills the icon's space. INVISIBLE hides the text but keeps its space in the
     * layout.
     */
    public static void updateSuwHeader(Activity activity, boolean showHeaderText) {
        View header = activity.findViewById(R.id.suw_layout_header);
        if (header != null) {
            header.setVisibility(View.VISIBLE);

            // Hide the header icon.
            ImageView headerIcon = (ImageView) activity.findViewById(R.id.suw_layout_header_icon);
            headerIcon.setVisibility(View.GONE);

            TextView headerText = (TextView) activity.findViewById(R.id.suw_layout_header_text);
            headerText.setText(R.string.vzw_setupwizard_app_name);

            // extend header text to the place that icon takes up
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)
                    headerText.getLayoutParams();
            params.setMarginStart(0);
            headerText.setLayoutParams(params);

            if (!showHeaderText) {
                headerText.setVisibility(View.INVISIBLE);
            }
        }
    }

    public static void shutdownDevice(Context context) {
        Log.i(TAG+"Util","shutdown");
        Intent intent = new Intent(Intent.ACTION_REQUEST_SHUTDOWN);
        // EXTRA_KEY_CONFIRM set to false asks for shutdown without a confirmation prompt; NEW_TASK
        // lets a non-activity context start it.
        intent.putExtra(Intent.EXTRA_KEY_CONFIRM, false);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void rebootDevice(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(
                Context.POWER_SERVICE);
        if (pm != null) {
            Log.w(TAG+"Util","Performing reboot...");
            // A null reason requests an ordinary reboot; when the reboot succeeds, this call does
            // not return.
            pm.reboot(null);
        }
    }

    /**
     * Reports whether the sync service is enabled or currently syncing. A missing interface gives
     * false, while a RemoteException gives true, so a failed query counts as active.
     */
    public static boolean isProvisioningActive() {
        boolean provisioningActive;
        ContactSyncService baInterface = VzwServicesManager.getBaInterface();
        if (baInterface == null) {
            provisioningActive = false;
            Log.w(TAG+"Util","BAInterface is null");
        } else {
            try {
                boolean isProvisioned = baInterface.isSyncEnabled();
                boolean isProvisioning = baInterface.isSyncing();
                Log.i(TAG+"Util","isProvisioned: " + isProvisioned);
                Log.i(TAG+"Util","isProvisioning: " + isProvisioning);
                provisioningActive = isProvisioned || isProvisioning;
            } catch (RemoteException e) {
                Log.d(TAG+"Util","isBAProvisionedOrProvisioning RemoteException", e);
                provisioningActive = true;
            }
        }
        return provisioningActive;
    }


    /**
     * True for exactly the four listed codes; any other code gives false.
     */
    public static boolean isSpecialErrorCode(final int errorCode) {
        return 42 == errorCode || 45 == errorCode
                || 46 == errorCode || 47 == errorCode;
    }

    /**
     * Formats only a number of exactly 10 characters, so "1234567890" becomes "(123) 456-7890".
     * Any other length, or null, is returned unchanged.
     */
    public static String getFormattedLine1Number(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager)
                context.getSystemService(Context.TELEPHONY_SERVICE);
        String line1Num = telephonyManager.getLine1Number();
        if (line1Num != null && 10 == line1Num.length()) {
            line1Num = Util.concat("(", line1Num.substring(0, 3), ") ",
                    line1Num.substring(3, 6), "-", line1Num.substring(6));
        }
        return line1Num;
    }

    /**
     * The service is wrapped in a themed context and the common theme is initialized on that
     * wrapper before the primary color is read from it.
     */
    public static int getThemeColor(Service service) {
        // Wrap the service in a themed context to read the theme color.
        ContextThemeWrapper context = new ContextThemeWrapper(service, R.style.HtcDeviceDefault);
        HtcCommonUtil.initTheme(context, 0);
        return getPrimaryThemeColor(context);
    }

    /**
     * The three color getters differ only in the index they pass to getCommonThemeColor.
     */
    public static int getPrimaryThemeColor(Context context) {
        return HtcCommonUtil.getCommonThemeColor(context, 8);
    }

    public static int getSecondaryThemeColor(Context context) {
        return HtcCommonUtil.getCommonThemeColor(context, 6);
    }

    public static int getAccentThemeColor(Context context) {
        return HtcCommonUtil.getCommonThemeColor(context, 22);
    }

    public static int getSubIdForSlot(int slotId) {
        // INVALID_SUBSCRIPTION_ID is kept when there is no id array; setDefaultDataSim checks for
        // it. Only the first id for the slot is used.
        int subId = SubscriptionManager.INVALID_SUBSCRIPTION_ID;
        int[] subIds = SubscriptionManager.getSubId(slotId);
        if (subIds != null) {
            subId = subIds[0];
        }
        return subId;
    }

    /**
     * Returns 0 when user_preferred_network has never been written.
     */
    public static int getPreferredNetworkType(ContentResolver cr) {
        return Settings.System.getInt(cr, "user_preferred_network", 0);
    }

    /**
     * INVALID_SIM_SLOT_INDEX leaves everything unchanged. For a real slot, the default data SIM is
     * switched only when it differs, and then the slot is written to both the prefer network and
     * user_preferred_network settings; the latter is the one getPreferredNetworkType reads.
     */
    public static void setPreferredSim(Context context, int slotId) {
        Log.i(TAG+"Util", "setPreferredSim: " + slotId);
        ContentResolver cr = context.getContentResolver();

        // preferred sub is only changed if we select something else but NONE
        if (slotId != SubscriptionManager.INVALID_SIM_SLOT_INDEX) {
            // check for changed data sim
            if (getDefaultDataSlot() != slotId) {
                setDefaultDataSim(context, slotId);
            }
            Settings.System.putInt(cr, "prefer network", slotId);
            Settings.System.putInt(cr, "user_preferred_network", slotId);
        }
    }

    /**
     * Maps the default data subscription to its slot. With no default data subscription the result
     * is INVALID_SIM_SLOT_INDEX, and setPreferredSim then always sets the default for any real
     * slot.
     */
    public static int getDefaultDataSlot() {
        int subId = SubscriptionManager.getDefaultDataSubscriptionId();
        int slotId = SubscriptionManager.INVALID_SIM_SLOT_INDEX;
        if (subId != SubscriptionManager.INVALID_SUBSCRIPTION_ID) {
            slotId = SubscriptionManager.getSlotIndex(subId);
        }
        return slotId;
    }

    /**
     * Logs and returns without any change if the slot is invalid or has no subscription id;
     * otherwise it makes that subscription the default for data.
     */
    private static void setDefaultDataSim(Context ctx, int slotId) {
        if (slotId == SubscriptionManager.INVALID_SIM_SLOT_INDEX) {
            Log.w(TAG+"Util", "invalid slotId");
        } else {
            int subId = getSubIdForSlot(slotId);
            if (subId == SubscriptionManager.INVALID_SUBSCRIPTION_ID) {
                Log.w(TAG+"Util", "invalid subId");
            } else {
                SubscriptionManager mgr = SubscriptionManager.from(ctx);
                mgr.setDefaultDataSubId(subId);
            }
        }
    }

    /**
     * Reads the global bluetooth_name setting directly; the result is null when the setting was
     * never written.
     */
    public static String getBluetoothName(ContentResolver cr) {
        return Settings.Global.getString(cr, "bluetooth_name");
    }

    /**
     * Writes the global setting directly and returns whether the write succeeded.
     */
    public static boolean setBluetoothName(ContentResolver cr, String btName) {
        return Settings.Global.putString(cr, "bluetooth_name", btName);
    }

    public static void enableComponent(Context context, Class cls) {
        enableComponent(context, new ComponentName(context, cls));
    }

    /**
     * DONT_KILL_APP changes the state without stopping the app's process. Any exception, such as a
     * SecurityException, is logged and swallowed, so the caller gets no signal of failure.
     */
    public static void enableComponent(Context context, ComponentName component) {
        try {
            final PackageManager pm = context.getPackageManager();
            pm.setComponentEnabledSetting(component,
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP);
        } catch (Exception e){
            Log.w(TAG+"Util", "enableComponent exception: " + e.getMessage());
        }
    }

    public static void disableComponent(Context context, Class cls){
        disableComponent(context,new ComponentName(context, cls));
    }

    /**
     * Same handling as enableComponent, with the disabled state.
     */
    public static void disableComponent(Context context, ComponentName component){
        try {
            final PackageManager pm = context.getPackageManager();
            pm.setComponentEnabledSetting(component,
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);
        } catch (Exception e) {
            Log.w(TAG+"Util", "disableComponent exception: " + e.getMessage());
        }
    }

    /**
     * Explicit enabled and disabled states answer directly, and a query exception gives false. For
     * the default state, it falls back to the manifest by resolving an explicit intent for the
     * component, so only an activity can pass; a component that does not resolve gives false.
     */
    public static boolean isComponentEnabled(Context context, ComponentName component) {
        final PackageManager pm = context.getPackageManager();
        try {
            final int enabled = pm.getComponentEnabledSetting(component);
            Log.w(TAG+"Util", "enabled: " + enabled);
            switch (enabled) {
                case PackageManager.COMPONENT_ENABLED_STATE_ENABLED:
                    return true;
                case PackageManager.COMPONENT_ENABLED_STATE_DISABLED:
                    return false;
                default:
                    break;
            }
        } catch (Exception e) {
            Log.w(TAG+"Util", "isComponentEnabled: " + e);
            return false;
        }
        // Default state: ask the package manager whether the activity resolves and is enabled
        final Intent intent = new Intent();
        intent.setComponent(component);
        final ResolveInfo resolveInfo = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY | PackageManager.GET_SIGNATURES);
        Log.w(TAG+"Util", "resolveInfo: " + resolveInfo);
        return resolveInfo != null && resolveInfo.activityInfo.enabled;
    }

    /**
     * Looks up skipStartingWindowOnNextActivity by reflection; if the method is absent or the call
     * throws, the exception is logged and nothing else happens.
     */
    public static void skipStartingWindow(Context context) {
        ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            try {
                Log.d(TAG+"Util", "skipStartingWindowOnNextActivity");
                Method method = ActivityManager.class.getMethod("skipStartingWindowOnNextActivity");
                method.invoke(am);
            } catch (Exception e){
                Log.w(TAG+"Util", "skipStartingWindowOnNextActivity: " + e);
            }
        }
    }

    /**
     * Compares the calling process's user id with the owner user.
     */
    public static boolean isPrimaryUser() {
        return UserHandle.myUserId() == UserHandle.USER_OWNER;
    }

    /**
     * False when the user service is unavailable; otherwise it asks the current user's record
     * whether the user is a guest.
     */
    public static boolean isGuestUser(Context context) {
        boolean isGuestUser = false;
        UserManager um = (UserManager) context.getSystemService(
                Context.USER_SERVICE);
        if (um == null) {
            Log.w(TAG+"Util", "um null");
        } else {
            final int userId = UserHandle.myUserId();
            isGuestUser = um.getUserInfo(userId).isGuest();
            Log.i(TAG+"Util", "isGuest: " + isGuestUser);
        }
        return isGuestUser;
    }

    /**
     * Both property checks are true only for the exact value 1; any other value, or an unset
     * property, gives false.
     */
    public static boolean isPropBySim(){
        return "1".equals(SystemProperties.get("ro.propbysim"));
    }

    public static boolean isNetworkSwitchEnabled(){
        return "1".equals(SystemProperties.get("persist.radio.NETWORK_SWITCH"));
    }

    /**
     * Turns NFC off only when an adapter exists and is on; a device with no adapter just logs.
     */
    public static void disableNfc(Context context){
        NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(context);
        if(nfcAdapter == null){
            Log.w(TAG+"Util", "nfcAdapter = null");
        } else {
            if (nfcAdapter.isEnabled()) {
                Log.w(TAG+"Util", "disableNfc");
                nfcAdapter.disable();
            }
        }
    }

    /**
     * True when at least one account of the type exists; the outcome is logged either way.
     */
    public static boolean hasAccountType(Context context, String accountType) {
        AccountManager am = AccountManager.get(context);
        Account[] accounts = am.getAccountsByType(accountType);
        boolean has_account =(accounts != null && accounts.length != 0);
        if (has_account){
            Log.w(TAG+"Util", "Has account type = "+accountType);
        }
        else{
            Log.w(TAG+"Util", "no account: "+accountType);
        }
        return has_account;
    }

    /**
     * MATCH_DEFAULT_ONLY counts only activities that accept the DEFAULT category, as an implicit
     * startActivity would. A null intent gives false.
     */
    public static boolean isIntentResolvable (Context context, Intent intent){
        boolean StartActivity = false;
        if (null != intent){
            List<ResolveInfo> list = context.getPackageManager().
                    queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (list.size() != 0) {
                StartActivity = true;
            } else {
                Log.d(TAG+"CustomizationReader","intent Not Found");
            }
        }
        return StartActivity;
    }

    /**
     * getActivityInfo throws NameNotFoundException when the component is not found, which is
     * caught and turned into false; a null package or class name also gives false.
     */
    public static boolean isActivityInstalled(Context context, String intentPkgName, String intentClsName){
        boolean isActivityInstalled = false;
        if (null != intentPkgName && null != intentClsName){
            PackageManager packageManager = context.getPackageManager();
            ComponentName componentName = new ComponentName(intentPkgName, intentClsName);
            try {
                packageManager.getActivityInfo(componentName,0);
                isActivityInstalled = true;
            } catch (PackageManager.NameNotFoundException e) {
                Log.d(TAG+"CustomizationReader", intentClsName + " Not Found");
            }
        }
        return isActivityInstalled;
    }

    /**
     * Builds a bare action intent and defers to isIntentResolvable; a null action gives false.
     */
    public static boolean isIntentActionAvailable(Context context, String action){
        boolean isAvailable = false;
        if (null != action){
            Intent intent = new Intent(action);
            if (isIntentResolvable(context, intent)){
                isAvailable = true;
            } else {
                Log.d(TAG+"CustomizationReader", action + " Not Found");
            }
        }
        return isAvailable;
    }

    /**
     * getPackageInfo throwing NameNotFoundException means the package is absent, and the result
     * stays false.
     */
    public static boolean isPackageInstalled(Context context, String packageName){
        boolean isPackageInstalled = false;
        PackageManager packageManager = context.getPackageManager();
        try {
            packageManager.getPackageInfo(packageName,0);
            isPackageInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG+"CustomizationReader", packageName + " Not Found");
        }
        return isPackageInstalled;
    }

    /**
     * Splits ro.build.description on dots and tests the third field: true if it is 999, or if it
     * starts with 9 and is five characters long, since && binds tighter than ||. Example: "91234"
     * gives true and "9123" gives false. A description with fewer than three fields throws, which
     * is caught and leaves the result false.
     */
    public static boolean isUserTrialBuild() {
        boolean isUserTrial = false;
        try {
            String buildNumber = SystemProperties.get("ro.build.description", "unknow");
            Log.i(TAG+"Util", "buildNumber: " + buildNumber);
            String[] array;
            array = buildNumber.split("\\.");
            if (array[2].equals("999")||array[2].startsWith("9")&&(array[2].length()==5)) {
                isUserTrial = true;
            }
        } catch(Exception e) {
            Log.d(TAG+"Util", "Exception", e);
        }
        Log.i(TAG+"Util", "isUserTrial: " + isUserTrial);
        return isUserTrial;
    }

    /**
     * Scans the registered authenticators and returns true on the first type match; only a miss is
     * logged.
     */
    public static boolean hasAuthenticatorType(Context context, String AccountType) {
        boolean result = false;
        AccountManager am = AccountManager.get(context);
        AuthenticatorDescription[] register_map = am.getAuthenticatorTypes();
        if(register_map != null) {
            for (int j = 0 ; j < register_map.length ; j++){
                if((register_map[j].type).equals(AccountType)){
                    result = true;
                    return result;
                }
            }
        }
        Log.i(TAG+"Util", "Not found "+ AccountType);
        return result;
    }

    /**
     * Requests Wi-Fi on when the Wi-Fi service is available; otherwise it only logs.
     */
    public static void enableWifi(Context context) {
        WifiManager wifiMgr = (WifiManager)
                context.getSystemService(Context.WIFI_SERVICE);
        if (wifiMgr == null) {
            Log.w(TAG+"Util", "wifiMgr null");
        } else {
            wifiMgr.setWifiEnabled(true);
        }
    }

    /**
     * Re-enables the SetupWizardActivity component, on the customer-13 build only.
     */
    public static void enableLaunchEntry(Context context) {
        if (ProjectConfig.isCustomer13) {
            Log.w(TAG+"Util", "enableLaunchEntry");
            enableComponent(context, SetupWizardActivity.class);
        }
    }

    /**
     * Runs only on the customer-4 or customer-426 builds. It finds every activity that can view an
     * http URI, clears the preferred activities of each of their packages, then registers one of
     * them as the preferred browser for a broad filter. Any exception is logged and ends the
     * method.
     */
    public static void setDefaultBrowser(Context context, boolean bIsMMR) {
        Log.w(TAG+"Util", "setDefaultBrowser++ bIsMMR:" + bIsMMR);
        try {
            if (!ProjectConfig.isCustomer4 && !ProjectConfig.isCustomer426) return ;
            PackageManager pm = context.getPackageManager();
            if (pm == null) {
                Log.w(TAG+"Util", "packageManager is not available");
                return;
            }
            Log.w(TAG+"Util", "find all current preferred browser");
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            Uri uri = Uri.parse("http://");
            intent.setDataAndType(uri, null);
            // GET_RESOLVED_FILTER fills in each match's filter; the list is then walked by index.
            List<ResolveInfo> resolveInfoList = pm.queryIntentActivities(intent, PackageManager.GET_RESOLVED_FILTER);
            int size = resolveInfoList.size();

            List<ComponentName> arrayOfComponentName = new ArrayList<ComponentName>(); //The list of available browser activities
            ComponentName htcbrowser = null;
            ComponentName chromebrowser = null;
            ComponentName operabrowser = null;
            for (int i = 0; i < size; i++) {
                ActivityInfo activityInfo = resolveInfoList.get(i).activityInfo;
                String pkgStr = activityInfo.packageName;
                String clsStr = activityInfo.name;
                Log.w(TAG+"Util", "curArrayOfComponentName pkg:cls= " + pkgStr + "," + clsStr);
                // Preferences are cleared for every resolved package, including the setup wizard
                // web dialog, because this runs before that component is skipped below.
                pm.clearPackagePreferredActivities(pkgStr);
                ComponentName tmpComponentName = new ComponentName(pkgStr, clsStr);
                // Get if htcbrowser, chrome or opera exists.
                if ("com.htc.sense.browser".equalsIgnoreCase(pkgStr)
                        && "com.htc.sense.browser.BrowserActivity".equalsIgnoreCase(clsStr)) {
                    Log.w(TAG+"Util", "find HtcPkg browser");
                    htcbrowser = tmpComponentName;
                } else if ("com.android.chrome".equalsIgnoreCase(pkgStr)
                        && "com.google.android.apps.chrome.Main".equalsIgnoreCase(clsStr)) {
                    Log.w(TAG+"Util", "find ChromePkg browser");
                    chromebrowser = tmpComponentName;
                } else if (("com.opera.browser".equalsIgnoreCase(pkgStr)
                        || "com.htc.opera.browser".equalsIgnoreCase(pkgStr))
                        && "com.opera.Opera".equalsIgnoreCase(clsStr)) {
                    Log.w(TAG+"Util", "find OperaPkg browser");
                    operabrowser = tmpComponentName;
                } else if ("com.google.android.setupwizard".equalsIgnoreCase(pkgStr)
                        && "com.google.android.setupwizard.util.WebDialogActivity"
                        .equalsIgnoreCase(clsStr)) {
                    Log.w(TAG+"Util", "skip setupwizard webdialog browser because it is disabled after finished OOBE");
                    // The skipped component is left out of the candidate set passed to
                    // addPreferredActivity.
                    continue;
                }
                arrayOfComponentName.add(tmpComponentName);
            }//end of clean-up currently preferred browsers

            // With no candidates, no preference is set, although the preferences were already
            // cleared in the loop.
            if (arrayOfComponentName.size() == 0) {
                Log.w(TAG+"Util", "no preferred browser");
                return ;
            }
            ComponentName[] arrayOfComponentName2 = arrayOfComponentName.toArray(
                    new ComponentName[arrayOfComponentName.size()]); //list->array

            Log.w(TAG+"Util", "set preferred browser");
            // The filter covers MAIN and VIEW with the BROWSABLE and DEFAULT categories and
            // several schemes, so the chosen browser becomes preferred for all of them among the
            // candidate set.
            IntentFilter escalation = new IntentFilter(Intent.ACTION_MAIN);
            escalation.addAction(Intent.ACTION_VIEW);
            escalation.addCategory(Intent.CATEGORY_BROWSABLE);
            escalation.addCategory(Intent.CATEGORY_DEFAULT);
            escalation.addDataScheme("http");
            escalation.addDataScheme("https");
            escalation.addDataScheme("about");
            escalation.addDataScheme("javascript");
            escalation.addDataScheme("inline");
            escalation.addDataScheme("file");
            escalation.addDataScheme("");
            // Priority: when bIsMMR is true, the component matched by the loop's first branch
            // wins, then the one matched by its third branch. Otherwise, or when neither was
            // found, the second branch's match is used. If none applies, no preferred activity is
            // registered.
            if (bIsMMR && null != htcbrowser) {//prefer htcbrowser
                Log.w(TAG+"Util", "htcbrowser is default browser");
                pm.addPreferredActivity(escalation, IntentFilter.MATCH_CATEGORY_SCHEME,
                        arrayOfComponentName2, htcbrowser);
            } else if (bIsMMR && null != operabrowser) {// prefer operabrowser
                Log.w(TAG+"Util", "opera is default browser");
                pm.addPreferredActivity(escalation, IntentFilter.MATCH_CATEGORY_SCHEME,
                        arrayOfComponentName2, operabrowser);
            } else if (null != chromebrowser) {// prefer Chrome
                Log.w(TAG+"Util", "Chrome is default browser");
                pm.addPreferredActivity(escalation, IntentFilter.MATCH_CATEGORY_SCHEME,
                        arrayOfComponentName2, chromebrowser);
            }

        } catch (Exception e) {
            Log.w(TAG+"Util", "setDefaultBrowser Exception" + e);
        }
        Log.w(TAG+"Util", "setDefaultBrowser--");
    }

}

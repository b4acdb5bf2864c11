/*
 * Coordinates a cloud setup flow provided by another installed application. It broadcasts start
 * and end intents and fetches a JSON page description on a background CloudUiLoader thread,
 * guarded by a 5-second timeout message. It then turns the stored pages into SetupItem objects for
 * the UI. The most recently constructed helper is exposed as a static instance until stopCloud
 * clears it. startCloud must run before requestUi or showUi, because both fail immediately while
 * started is false. The loader thread writes pages and language, and lock guards only the
 * loaderThread field. Selections collected with putSelection are sent by sendSelections, which
 * also records completion in shared preferences.
 */
package com.htc.android.htcsetupwizard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.htc.lib.debug.DebugConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VzwCloudHelper {

    /**
     * Extra per-element logging in createElement follows the debug build flag; navButton elements
     * are logged regardless of it.
     */
    private static boolean verbose = DebugConfig.debug;
    
    Context context;
    Activity activity;
    Object lock;
    Handler handler;
    /**
     * Set by startLoaderThread and reset to null by CloudUiLoader when the loader finishes.
     */
    Thread loaderThread;
    
    private static VzwCloudHelper instance;
    private boolean started = false;
    private boolean selectionsSent = false;
    /**
     * Raw pages kept as JSONArray objects, one per component that has an elements array, indexed
     * by page number.
     */
    private ArrayList pages = new ArrayList();
    /**
     * Selection values keyed by name; cleared after each sendSelections.
     */
    private HashMap selections = new HashMap();
    /**
     * Pending callbacks for the current request, cleared after one of them is posted.
     */
    Runnable onSuccess;
    Runnable onFailure;
    /**
     * Language of the last successfully read asset. It is null until the first load, and showUi
     * uses it to decide whether to reload.
     */
    String language;
    
    /**
     * Replaces the static instance, so getInstance returns the newest helper. It keeps the
     * application context for broadcasts and preferences.
     */
    public VzwCloudHelper(Activity activity) {
        lock = new Object();
        handler = new VzwCloudTimeoutHandler(this);
        this.activity = activity;
        context = activity.getApplicationContext();
        
        instance = this;
    }
    
    public static VzwCloudHelper getInstance() {
        return instance;
    }
    
    public void startCloud() {
        // Broadcasts START_CLOUD only on the first call; later calls do nothing until stopCloud
        // resets started.
        if (!started) {
            Log.w("OOBE_VzwCloudHelper", "startCloud");
            started = true;
            Intent cloudIntent = new Intent("com.vcast.mediamanager.START_CLOUD");
            cloudIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.sendBroadcast(cloudIntent);
        }
    }

    public void stopCloud() {
        // Clears the static instance, the callbacks and the pending timeout even when not started,
        // but sends END_SETUP only if started.
        Log.w("OOBE_VzwCloudHelper", "stopCloud");
        instance = null;
        clearCallbacks();
        handler.removeMessages(1001);
        if (started) {
            started = false;
            Intent cloudIntent = new Intent("com.vcast.mediamanager.END_SETUP");
            cloudIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.sendBroadcast(cloudIntent);
        }
    }
    
    /**
     * Fails at once and posts onFailure if startCloud has not run. Otherwise it stores both
     * callbacks, resets selectionsSent, starts the loader unless one is already running, and arms
     * the timeout.
     */
    public void requestUi(final Runnable onSuccess, final Runnable onFailure) {
        Log.d("OOBE_VzwCloudHelper", "startGetUI");
        if (!started) {
            Log.w("OOBE_VzwCloudHelper","Cloud is not started yet");
            if (onFailure != null) activity.runOnUiThread(onFailure);
            return;
        }
        this.onSuccess = onSuccess;
        this.onFailure = onFailure;
        selectionsSent = false;
        startLoaderThread();
        // 1001: get-UI timeout message, fired after 5 seconds
        handler.sendEmptyMessageDelayed(1001, 5000L);
    }

    public boolean hasPages() {
        return pages.size() != 0;
    }
    
    /**
     * Accepts the JSON only when it has no error key and its type is native_ui. It then drops the
     * old pages and stores each component's elements array as one page. Components that are not
     * objects or lack elements are skipped, so page numbers follow the surviving components: three
     * components where the second lacks elements give two pages.
     */
    void parseCloudJson(String value) {
        JSONObject jsonObject = parseJsonObject(value);
        if (jsonObject != null) {
            String error = getJsonString(jsonObject, "error");
            String type = getJsonString(jsonObject, "type");
            Log.i("OOBE_VzwCloudHelper", "error: " + error + ", type: " + type);
            if (error == null && "native_ui".equals(type)) {
                JSONArray componentArray = getJsonArray(jsonObject, "components");
                // When components is missing, previously parsed pages are kept.
                if (componentArray != null) {
                    if (hasPages()) {
                        pages.removeAll(pages);
                    }
                    Log.i("OOBE_VzwCloudHelper", "componentArray length: " + componentArray.length());
                    for (int i = 0; i < componentArray.length(); ++i) {
                        JSONObject componentJson = getJsonObjectAt(componentArray, i);
                        if (componentJson != null) {
                            String pageHeader = getJsonString(componentJson, "pageHeader");
                            Log.i("OOBE_VzwCloudHelper", "===============================================================================================");
                            Log.i("OOBE_VzwCloudHelper", "pageHeader: " + pageHeader);
                            JSONArray elementArray = getJsonArray(componentJson, "elements");
                            if (elementArray != null) {
                                Log.i("OOBE_VzwCloudHelper", "elementArray length: " + elementArray.length());
                                pages.add(elementArray);
                            }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Each JSON wrapper below turns a JSONException into a log line and a fallback: null for
     * objects, arrays and strings, 0 for ints and false for booleans.
     */
    private JSONObject parseJsonObject(String value) {
        JSONObject json = null;
        try {
            json = new JSONObject(value);
        } catch (JSONException e) {
            Log.w("OOBE_VzwCloudHelper", "JSONException: " + e);
        }
        return json;
    }
    
    private JSONObject getJsonObjectAt(JSONArray jsonArray, int position) {
        JSONObject json = null;

        try {
            json = jsonArray.getJSONObject(position);
        } catch (JSONException e) {
            Log.w("OOBE_VzwCloudHelper", "JSONException: " + e);
        }

        return json;
    }
    
    private static JSONArray getJsonArray(JSONObject jsonObject, String key) {
        JSONArray value = null;
        try {
            value = jsonObject.getJSONArray(key);
        } catch (JSONException e) {
            Log.w("OOBE_VzwCloudHelper", "JSONException: " + e);
        }
        return value;
    }
    
    private static String getJsonString(JSONObject jsonObject, String key) {
        String value = null;
        try {
            value = jsonObject.getString(key);
        } catch (JSONException e) {
            Log.w("OOBE_VzwCloudHelper", "JSONException: " + e);
        }
        return value;
    }
    
    private static String getJsonStringAt(JSONArray jsonArray, int position) {
        String value = null;
        try {
            value = jsonArray.getString(position);
        } catch (JSONException e) {
            Log.w("OOBE_VzwCloudHelper", "JSONException: " + e);
        }
        return value;
    }
    
    private static int getJsonInt(JSONObject jsonObject, String key) {
        int value = 0;
        try {
            value = jsonObject.getInt(key);
        } catch (JSONException e) {
            Log.w("OOBE_VzwCloudHelper", "JSONException: " + e);
        }
        return value;
    }
    
    private static boolean getJsonBoolean(JSONObject jsonObject, String key) {
        boolean value = false;
        try {
            value = jsonObject.getBoolean(key);
        } catch (JSONException e) {
            Log.w("OOBE_VzwCloudHelper", "JSONException: " + e);
        }
        return value;
    }
    
    /**
     * Maps one element's type to a SetupItem subclass, reading that type's fields with the
     * fallback getters, so a missing field yields null, 0 or false instead of throwing. Unknown
     * types become a plain SetupItem. A null json, or a radio_group without an items array,
     * returns null.
     */
    public static SetupItem createElement(JSONObject json) {
        SetupItem setupItem = null;
        if (json != null) {
            String type = getJsonString(json, "type");
            if ("header".equals(type)) {
                String content = getJsonString(json, "content");
                if (verbose) Log.v("OOBE_VzwCloudHelper", "type: " + type + ", content: " + content);
                setupItem = new HeaderItem(content);
            } else if ("text".equals(type)) {
                String content = getJsonString(json, "content");
                if (verbose) Log.v("OOBE_VzwCloudHelper", "type: " + type + ", content: " + content);
                setupItem = new TextItem(content);
            } else if ("line_break".equals(type)) {
                if (verbose) Log.v("OOBE_VzwCloudHelper", "type: " + type);
                setupItem = new LineBreakItem();
            } else if ("horizontal_rule".equals(type)) {
                if (verbose) Log.v("OOBE_VzwCloudHelper", "type: " + type);
                setupItem = new HorizontalRuleItem();
            } else if ("navButton".equals(type)) {
                int pageIndex = getJsonInt(json, "pageIndex");
                String content = getJsonString(json, "content");
                Log.v("OOBE_VzwCloudHelper", "type: " + type + ", pageIndex: " + pageIndex + ", content: " + content);
                setupItem = new NavButtonItem(pageIndex, content);
            } else if ("radio_group".equals(type)) {
                String header = getJsonString(json, "header");
                int value = getJsonInt(json, "value");
                String id = getJsonString(json, "id");
                if (verbose) Log.v("OOBE_VzwCloudHelper", "type: " + type + ", header: " + header + ", value: " + value + ", id: " + id);
                JSONArray items = getJsonArray(json, "items");
                if (items != null) {
                    ArrayList radioItems = new ArrayList();
                    // Entries that cannot be read as strings are skipped, which shifts the
                    // positions of later entries.
                    for (int i = 0; i < items.length(); ++i) {
                        String item = getJsonStringAt(items, i);
                        if (item != null) {
                            if (verbose) Log.v("OOBE_VzwCloudHelper", "    " + i + ": " + item);
                            radioItems.add(item);
                        }
                    }
                    setupItem = new RadioGroupItem(header, value, radioItems, id);
                }
            } else if ("checkbox".equals(type)) {
                String label = getJsonString(json, "label");
                boolean value = getJsonBoolean(json, "value");
                String id = getJsonString(json, "id");
                if (verbose) Log.v("OOBE_VzwCloudHelper", "type: " + type + ", label: " + label + ", value: " + value + ", id: " + id);
                setupItem = new CheckBoxItem(label, value, id);
            } else {
                 if (verbose) Log.v("OOBE_VzwCloudHelper", "type: " + type);
                 setupItem = new SetupItem();
            }
        }
        
        return setupItem;
    }

    public void showUi(Activity activity, final Runnable onSuccess, final Runnable onFailure) {
        if (!started) {
            Log.w("OOBE_VzwCloudHelper", "Cloud is not started yet");
            // Unlike requestUi, this path also clears any stored callbacks.
            if (onFailure != null) {
                activity.runOnUiThread(onFailure);
                clearCallbacks();
            }
            return;
        }
        String language = Locale.getDefault().getLanguage();
        Log.d("OOBE_VzwCloudHelper", "mLanguage = " + this.language + ", system language = " + language);
        // Reuses the loaded pages when the language is unchanged, or when neither the loaded nor
        // the current language is Spanish, since only Spanish has its own asset. Otherwise it
        // adopts the new activity and callbacks and reloads through requestUi. For example, loaded
        // en with current fr reuses, loaded en with current es reloads, and a null loaded language
        // reloads unless the current one is also null.
        if (TextUtils.equals(language, this.language)
                || (this.language != null && !"es".equals(this.language) && !"es".equals(language))) {
            if (onSuccess != null) {
                activity.runOnUiThread(onSuccess);
                clearCallbacks();
            }
        } else {
            Log.d("OOBE_VzwCloudHelper", "language changed, re-get UI");
            this.activity = activity;
            this.onSuccess = onSuccess;
            this.onFailure = onFailure;
            requestUi(this.onSuccess, this.onFailure);
        }
    }

    /**
     * Returns null when no pages are loaded; otherwise returns a fresh list of that page's element
     * objects, skipping entries that are not objects. pageIndex must be below the loaded page
     * count.
     */
    public ArrayList getPageElements(int pageIndex) {
        ArrayList elements = null;
        if (!hasPages()) return elements;
        JSONArray pageElements = (JSONArray)pages.get(pageIndex);
        elements = new ArrayList();
        for (int i = 0; i < pageElements.length(); ++i) {
            JSONObject element = getJsonObjectAt(pageElements, i);
            if (element != null) {
                elements.add(element);
            }
        }
        return elements;
    }

    private void startLoaderThread() {
        synchronized (lock) {
            // Checked under lock, matching the loader's own reset in its finally block, so only
            // one loader runs at a time and a finished one can be replaced.
            if (loaderThread == null) {
                loaderThread = new Thread(new CloudUiLoader(this));
                loaderThread.start();
            }
        }
    }
    
    public void putSelection(String name, Object value) {
        selections.put(name, value);
    }
    
    public Object getSelection(String name) {
        return selections.get(name);
    }
    
    /**
     * Converts each selection to its string form and broadcasts them as one JSON string. The
     * completion flag is set only if at least one selection was added, but the map is cleared and
     * selectionsSent set in every case.
     */
    public void sendSelections(Context context) {
        JSONObject jsonObject = new JSONObject();
        for (Iterator it = selections.keySet().iterator(); it.hasNext();) {
            String key = (String)it.next();
            Log.d("OOBE_VzwCloudHelper", "  " + key + ": " + selections.get(key));
            try {
                jsonObject.put(key, selections.get(key).toString());
            } catch (JSONException e) {
                Log.w("OOBE_VzwCloudHelper", "JSONException: " + e);
            }
        }
        if (jsonObject.length() > 0) {
            Log.d("OOBE_VzwCloudHelper", "jsonObject: " + jsonObject);
            broadcastSelections(context, jsonObject);
            setCloudDone(context, true);
        }
        selections.clear();
        selectionsSent = true;
    }
    
    private void broadcastSelections(Context context, JSONObject jsonObject) {
        Log.d("OOBE_VzwCloudHelper", "broadcastSendSelections");
        Intent selectionsIntent = new Intent("com.vcast.mediamanager.ReceiverSelections.SEND_SELECTIONS");
        selectionsIntent.putExtra("com.vcast.mediamanager.ReceiverSelections.SELECTIONS_OBJECT", jsonObject.toString());
        selectionsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.sendBroadcast(selectionsIntent);
    }

    public boolean hasSentSelections() {
        return selectionsSent;
    }
    
    /**
     * Returns -1 when the intent carries no PageIndex extra.
     */
    public static int getPageIndex(Intent data) {
        return data.getIntExtra("PageIndex", -1);
    }
    
    // "Direction" extra: 100 means forward, 101 means back
    public static boolean isDirectionForward(Intent data) {
        // A missing Direction extra defaults to 101, so it counts as back.
        return 100 == data.getIntExtra("Direction", 101);
    }
    
    public static Intent createForwardIntent(int pageIndex) {
        Intent data = new Intent();
        data.putExtra("Direction", 100);
        data.putExtra("PageIndex", pageIndex);
        return data;
    }

    public static Intent createBackIntent(int pageIndex) {
        Intent data = new Intent();
        data.putExtra("Direction", 101);
        data.putExtra("PageIndex", pageIndex);
        return data;
    }
    
    /**
     * Stored with apply, which writes to disk asynchronously; isCloudDone reads the same key with
     * false as its default.
     */
    public static void setCloudDone(Context context, boolean done) {
        SharedPreferences pref = context.getSharedPreferences("OOBE_Vzw_Cloud", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("Cloud_Done", done);
        editor.apply();
    }

    public static boolean isCloudDone(Context context) {
        SharedPreferences pref = context.getSharedPreferences("OOBE_Vzw_Cloud", Context.MODE_PRIVATE);
        return pref.getBoolean("Cloud_Done", false);
    }

    /**
     * Called by CloudUiLoader and showUi after a callback is posted, and by stopCloud.
     */
    final void clearCallbacks() {
        onSuccess = null;
        onFailure = null;
    }
}

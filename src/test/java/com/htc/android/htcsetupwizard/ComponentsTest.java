/*
 * Walks every activity, service, receiver and provider that the package manager reports for the
 * app, disabled ones included, and brings each up roughly the way the system would. Faults are
 * collected into a list that must be empty at the end, so one failure does not hide the rest.
 * Activities get their first filter's action and categories, the wizard's page extras, and a page
 * code found in the string arrays. Each service gets a start or bind suited to its class.
 * Receivers come either from the manifest or from running the part listed for them in owners, and
 * each is then sent every action it filters. A default uncaught-exception handler records deaths
 * on other threads, and these are checked after each test.
 */
package com.htc.android.htcsetupwizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemProperties;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import com.htc.android.htcsetupwizard.activity.ChameleonHFAActivity;
import com.htc.android.htcsetupwizard.activity.FakeBackupAssistantFixture;
import com.htc.android.htcsetupwizard.service.ISingleCIDService;
import com.htc.android.htcsetupwizard.utils.COTAHelper;
import com.htc.android.htcsetupwizard.utils.CustomAppInstallerHelper;
import com.htc.android.htcsetupwizard.utils.ExtraSimStateHelper;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

/** Every component of the merged manifest comes up as Android brings it up (default build). */
@RunWith(RobolectricTestRunner.class)
public class ComponentsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Synchronized because the handler may add to it from any thread that dies.
     */
    private final List<String> crashes = Collections.synchronizedList(new ArrayList<>());
    /**
     * The handler in place before the test, captured at construction and restored afterwards.
     */
    private final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();

    /** A component's own thread that dies of an exception is a crash too. */
    @Before
    public void catchThreadCrashes() {
        // A dying thread is recorded as its name plus describe's summary instead of ending the
        // run.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(thread.getName() + ": " + describe(e)));
    }

    @After
    public void noThreadCrashed() {
        // Restored before asserting, so a failing assertion does not leave the recording handler
        // installed for later tests.
        Thread.setDefaultUncaughtExceptionHandler(handler);
        assertEquals(List.of(), crashes);
    }

    /**
     * Only the carrier build brings these up: pages that cast the navigation bar to the carrier
     * one, and receivers that only they or the carrier layout register.
     */
    protected Set<String> carrierOnly() {
        // Names are relative to the package, in the form shortName produces, so they can be
        // compared with it directly.
        return Set.of(".activity.OtaVzwActivity", ".activity.PoaVzwActivity", ".activity.PrivacyCautionActivity",
            ".activity.SimStateReceiver2", ".activity.ProvisionDoneReceiver", ".LocaleChangeReceiver");
    }

    private PackageInfo manifest() throws Exception {
        // MATCH_DISABLED_COMPONENTS also returns components disabled in the manifest, so those are
        // exercised too.
        return app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES
            | PackageManager.GET_SERVICES | PackageManager.GET_RECEIVERS | PackageManager.GET_PROVIDERS
            | PackageManager.MATCH_DISABLED_COMPONENTS);
    }

    private String shortName(String name) {
        // Removes every occurrence of the package name, so "<package>.activity.TimezoneActivity"
        // becomes ".activity.TimezoneActivity".
        return name.replace(app.getPackageName(), "");
    }

    /** The intent that starts the activity: its manifest filter's, with the extras the wizard gives its pages. */
    private Intent launchIntent(String name) throws Exception {
        Intent intent = new Intent().setClassName(app, name);
        // Only the first filter, and only its first action, are used. An activity without a filter
        // is started by class name alone.
        List<IntentFilter> filters = shadowOf(app.getPackageManager()).getIntentFiltersForActivity(new ComponentName(app, name));
        if (filters != null && !filters.isEmpty()) {
            intent.setAction(filters.get(0).getAction(0));
            filters.get(0).categoriesIterator().forEachRemaining(intent::addCategory);
        }
        // Matches an item such as "12/some.pkg/<full class name>" and captures 12 as the page
        // code.
        Pattern page = Pattern.compile("(\\d+)/[\\w.]+/" + Pattern.quote(name));
        for (Field f : R.array.class.getFields()) { // the page lists ("code/package/class")
            // Every string array is scanned, not only page lists. Items that don't match the
            // pattern are ignored.
            for (String item : app.getResources().getStringArray(f.getInt(null))) {
                // A null item is matched as an empty string, which never matches.
                Matcher m = page.matcher(item == null ? "" : item);
                // The first match found wins, and later arrays naming the same class do not
                // overwrite ActivityCode.
                if (m.matches() && !intent.hasExtra("ActivityCode")) {
                    intent.putExtra("ActivityCode", Integer.parseInt(m.group(1)));
                }
            }
        }
        // Every page gets the same wizard flags. start adds the caller's extras afterwards, so
        // those override any of these with the same key.
        return intent.putExtra("LaunchBySetupWizard", true).putExtra("SelfFinishBackKeyPressed", true)
            .putExtra("LaunchByIcon", false).putExtra("LaunchedNotByOOBE", false)
            .putExtra("GoToNextStep", true).putExtra("LaunchedByR2G", false);
    }

    private Activity start(Class<? extends Activity> cls, Bundle extras) throws Exception {
        // setup() takes the activity through create, start, postCreate, resume and visible before
        // it is returned.
        return Robolectric.buildActivity(cls, launchIntent(cls.getName()).putExtras(extras)).setup().get();
    }

    @Test
    public void everyActivityOpensAndShowsItsLayout() throws Exception {
        List<String> faults = new ArrayList<>();
        for (ActivityInfo info : manifest().activities) {
            if (carrierOnly().contains(shortName(info.name))) {
                continue;
            }
            // Each opens on a device still in its first-run setup, whatever the one before it did.
            Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.USER_SETUP_COMPLETE, 0);
            Settings.Global.putInt(app.getContentResolver(), Settings.Global.DEVICE_PROVISIONED, 0);
            Settings.System.putInt(app.getContentResolver(), "setup_wizard_has_run", 0);
            // Cleared so that peekNextStartedActivity below sees only what this page started.
            shadowOf(app).clearNextStartedActivities();
            // Cleared so that only this page's resource errors are reported.
            ShadowLog.clear();
            try {
                Activity activity = start(Class.forName(info.name).asSubclass(Activity.class), new Bundle());
                shadowOf(Looper.getMainLooper()).idle();
                if (activity.isFinishing()) {
                    continue; // a step with nothing to show
                }
                List<View> windows = new ArrayList<>();
                ViewGroup content = activity.findViewById(android.R.id.content);
                // The content frame counts only if the page put a view into it.
                if (content.getChildCount() > 0) {
                    windows.add(content);
                }
                for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                    // ShadowDialog keeps dialogs shown by earlier pages, so only showing dialogs
                    // whose context unwraps to this activity are checked.
                    if (dialog.isShowing() && ownedBy(dialog.getContext(), activity)) {
                        windows.add(dialog.getWindow().getDecorView());
                    }
                }
                // A translucent theme may legitimately show nothing of its own.
                boolean translucent = activity.getTheme().obtainStyledAttributes(
                    new int[] {android.R.attr.windowIsTranslucent}).getBoolean(0, false);
                // An empty window is a fault only when the page is not translucent and has not
                // handed over to another activity.
                if (windows.isEmpty() && !translucent && shadowOf(app).peekNextStartedActivity() == null) {
                    faults.add(info.name + ": empty window");
                }
                // Two pages name the phone maker's framework icons (package 0x02) by number; the host has none.
                ShadowLog.getLogs().stream().filter(l -> l.throwable instanceof Resources.NotFoundException
                        && !l.throwable.getMessage().contains("#0x202"))
                    .forEach(l -> faults.add(info.name + ": " + l.throwable));
                for (View window : windows) {
                    View progress = window.findViewById(R.id.suw_layout_progress);
                    // The whole window skips the blank-text check while its setup-wizard progress
                    // view is shown.
                    holes(window, progress != null && progress.isShown(), info.name, faults);
                }
            } catch (Throwable t) {
                // Any failure, from class loading to the checks, is recorded, and the loop moves
                // on to the next activity.
                faults.add(info.name + ": " + describe(t));
            }
        }
        // Comparing with an empty list prints every fault in the failure message.
        assertEquals(List.of(), faults);
    }

    /** The fault and where in the app it arose. */
    private static String describe(Throwable t) {
        Throwable root = t;
        // Follows getCause down to the innermost exception, which names the actual failure rather
        // than a wrapper.
        while (root.getCause() != null) {
            root = root.getCause();
        }
        // The first stack frame in the app's own packages, skipping this test class, shows where
        // the fault arose. When there is none, only the exception text is returned.
        StackTraceElement at = Arrays.stream(root.getStackTrace())
            .filter(e -> e.getClassName().startsWith("com.htc") && !e.getClassName().startsWith(ComponentsTest.class.getName()))
            .findFirst().orElse(null);
        return root + (at == null ? "" : " at " + at);
    }

    private static boolean ownedBy(Context context, Activity activity) {
        // An activity is itself a ContextWrapper, so the identity check has to end the loop before
        // the activity is unwrapped past. Other wrappers, such as a themed dialog context, are
        // peeled off one layer at a time.
        while (context != activity && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context == activity;
    }

    /**
     * Holes in a shown window: a shown text view with no words (unless the page still shows its
     * progress, or it is a slot of the setup-wizard template, which shows only what a page puts in
     * it). (A resource that does not load shows in the log.)
     */
    private static void holes(View view, boolean waiting, String page, List<String> faults) {
        // A hidden or gone view is skipped along with everything under it. Visibility is checked
        // per view, so the recursion covers the parents.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                holes(((ViewGroup) view).getChildAt(i), waiting, page, faults);
            }
        } else if (view instanceof TextView && !(view instanceof EditText) && !(view instanceof CompoundButton)) {
            TextView text = (TextView) view;
            // A text view that shows any compound drawable counts as filled.
            boolean icon = Arrays.stream(text.getCompoundDrawablesRelative()).anyMatch(d -> d != null);
            // A hint also counts as content. Empty text with neither hint nor icon is a blank,
            // unless the window is waiting or the view's id names a template slot.
            if (!waiting && text.getText().length() == 0 && text.getHint() == null && !icon
                    && !name(view).contains("suw_layout_")) {
                faults.add(page + ": blank " + name(view));
            }
        }
    }

    private static String name(View view) {
        // A view without an id gets an empty id part, because looking up the entry name of NO_ID
        // would throw.
        String id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
        return view.getClass().getSimpleName() + " " + id;
    }

    @Test
    public void everyServiceStartsOrBinds() throws Exception {
        List<String> faults = new ArrayList<>();
        for (ServiceInfo info : manifest().services) {
            Intent intent = new Intent().setClassName(app, info.name);
            try {
                ServiceController<? extends Service> controller = Robolectric.buildService(
                    Class.forName(info.name).asSubclass(Service.class), intent).create();
                switch (shortName(info.name)) {
                    case ".service.SingleCIDService": // bound by other apps through its interface
                        IBinder binder = controller.get().onBind(intent);
                        // queryLocalInterface returns the local stub only when the binder was
                        // built in this process for that interface name.
                        assertTrue(binder.queryLocalInterface(ISingleCIDService.class.getName()) instanceof ISingleCIDService);
                        break;
                    case ".service.SystemPropService": // started by other apps with the property to set
                        intent.putExtra("prop_key", "persist.test.components").putExtra("prop_value", "on");
                        startAndIdle(controller);
                        // The value is read back through SystemProperties, which Robolectric
                        // shadows in memory.
                        assertEquals("on", SystemProperties.get("persist.test.components"));
                        break;
                    case ".WIFIScanAPService": // as MainActivity and SuwMainActivity start it
                        intent.putExtra("LaunchBySetupWizard", false).putExtra("LaunchedBy", "LaunchedByOOBE");
                        startAndIdle(controller);
                        break;
                    case ".service.DeviceProvisionedWorkaroundService": // a half-written setup state is completed
                        // Only DEVICE_PROVISIONED is set. The service is expected to set
                        // USER_SETUP_COMPLETE to match.
                        Settings.Global.putInt(app.getContentResolver(), Settings.Global.DEVICE_PROVISIONED, 1);
                        startAndIdle(controller);
                        assertEquals(1, Settings.Secure.getInt(app.getContentResolver(), Settings.Secure.USER_SETUP_COMPLETE, 0));
                        break;
                    default: // AutoShutdownService, TalkBackOverlayService: a plain start
                        startAndIdle(controller);
                }
                // Each service is destroyed before the next is built. A case that throws skips
                // this, because the catch lies outside.
                controller.destroy();
            } catch (Throwable t) {
                faults.add(info.name + ": " + describe(t));
            }
        }
        assertEquals(List.of(), faults);
    }

    /** onStartCommand with the controller's intent; an IntentService handles it on its own looper. */
    private static void startAndIdle(ServiceController<? extends Service> controller) {
        // Flags 0 and start id 1.
        controller.startCommand(0, 1);
        if (controller.get() instanceof IntentService) {
            // mServiceLooper is read by reflection because IntentService does not expose it.
            // onHandleIntent runs only once that looper is idled.
            shadowOf((Looper) ReflectionHelpers.getField(controller.get(), "mServiceLooper")).idle();
        }
        // The main looper is idled last, for anything the start posted there.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What brings up the part that registers each run-time receiver, on a device that has what it waits for. */
    private Map<String, Owner> owners() {
        // A receiver absent from this map must be registered by the manifest, or the test reports
        // that nothing registers it.
        Map<String, Owner> owners = new HashMap<>();
        owners.put(".receiver.SimHotswapReceiver", () -> {
            ReflectionHelpers.setStaticField(SuwMainActivity.class, "statusReceiver", null); // once a process
            start(PostMainActivity.class, new Bundle());
        });
        owners.put(".AbortBroadcastReceiver", () -> {
            installed("com.synchronoss.dcs.att.r2g"); // MainActivity runs the wizard itself
            start(MainActivity.class, new Bundle());
        });
        owners.put(".LocaleChangeReceiver", () -> start(SuwMainActivity.class, new Bundle()));
        owners.put(".SimStateReceiver", () -> new HttpRedirectHelper().startCheck(app, null));
        owners.put(".NetworkStateReceiver", () -> { // a saved Wi-Fi network in range, not yet connected
            WifiConfiguration saved = new WifiConfiguration();
            saved.SSID = "\"Home\"";
            saved.status = WifiConfiguration.Status.ENABLED;
            app.getSystemService(WifiManager.class).addNetwork(saved);
            ScanResult home = new ScanResult();
            home.SSID = "Home";
            shadowOf(app.getSystemService(WifiManager.class)).setScanResults(List.of(home));
            ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
            NetworkInfo connected = connectivity.getActiveNetworkInfo();
            ShadowConnectivityManager network = shadowOf(connectivity);
            // The active network is cleared only while the page starts and the dialog shows. It is
            // restored afterwards, so later receivers see the original network.
            network.setActiveNetworkInfo(null);
            ConnectingDialog.showConnectingDialog(start(ChameleonHFAActivity.class, new Bundle()), null);
            network.setActiveNetworkInfo(connected);
        });
        // One starter serves both receiver keys below, because the same service start registers
        // both.
        Owner autoShutdown = () -> {
            ReflectionHelpers.setStaticField(AutoShutdownService.class, "sIsStarted", false); // once a process
            // Built and started directly, and its handler looper idled, so work posted there
            // during start has run.
            AutoShutdownService service = Robolectric.buildService(AutoShutdownService.class).create().startCommand(0, 1).get();
            shadowOf(service.handler.getLooper()).idle();
        };
        owners.put(".OobeTimeoutReceiver", autoShutdown);
        owners.put(".ScreenStateReceiver", autoShutdown);
        // The service is only created, never started.
        owners.put(".WifiScanResultReceiver", () -> Robolectric.buildService(WIFIScanAPService.class).create());
        owners.put(".activity.CustomizationStateReceiver", () -> {
            installed("com.htc.CustomizationSetup");
            start(activity("CustomizationActivity"), new Bundle());
        });
        owners.put(".activity.FotaMigrationReceiver", () -> {
            installed("com.htc.CustomizationSetup");
            Bundle fota = new Bundle();
            fota.putString("com.htc.CUSTOMIZED_REASON", "com.htc.FOTA_UPGRADE");
            fota.putBoolean("RunFotaMigration", true);
            start(activity("CustomizationActivity"), fota);
        });
        owners.put(".activity.PickerStateReceiver", () -> start(activity("CustomizationPickerActivity"), new Bundle()));
        owners.put(".activity.SimStateReceiver", () -> start(activity("ConnectionTestActivity"), new Bundle()));
        owners.put(".activity.SimStateReceiver2", () -> {
            Bundle outside = new Bundle();
            outside.putBoolean("LaunchedNotByOOBE", true); // registered only outside the wizard
            start(activity("PoaVzwActivity"), outside);
        });
        owners.put(".activity.SimStateReceiver3", () -> start(activity("SetPrimarySIMActivity"), new Bundle()));
        owners.put(".activity.ProvisionDoneReceiver", () -> { // the bound contact-sync service is syncing
            ComponentName sync = new ComponentName("com.htc.vzwba", "com.htc.vzwba.ContactSyncService");
            // The contact-sync component is declared with a filter for its action. Binding to it
            // returns the fixture service with syncing set.
            shadowOf(app.getPackageManager()).addServiceIfNotPresent(sync);
            shadowOf(app.getPackageManager()).addIntentFilterForService(sync, new IntentFilter("com.htc.vzwba.contactsync"));
            FakeBackupAssistantFixture service = new FakeBackupAssistantFixture(0);
            service.syncing = true;
            shadowOf(app).setComponentNameAndServiceForBindService(sync, service);
            // The services manager runs against a bare activity. Idling the main looper delivers
            // the bind before the summary page starts.
            new VzwServicesManager(Robolectric.buildActivity(Activity.class).setup().get(), true).start(null);
            shadowOf(Looper.getMainLooper()).idle();
            Bundle ba = new Bundle();
            ba.putBoolean("IsBuASupported", true);
            start(activity("SummaryVzwActivity"), ba);
        });
        owners.put(".activity.TimezoneTimeChangeReceiver", () -> start(activity("TimezoneActivity"), new Bundle()));
        // registerCustomizationReceiver is called by reflection on the started selection activity.
        owners.put(".csl.CustomizationReceiver", () -> ReflectionHelpers.callInstanceMethod( // once a profile is saved
            start(Class.forName(app.getPackageName() + ".csl.CslSelectionActivity").asSubclass(Activity.class), new Bundle()),
            "registerCustomizationReceiver"));
        Owner cota = () -> {
            // The override applies to this process before the COTA check starts.
            ShadowSystemProperties.override("ro.config.htc.enableCOTA", "1");
            new COTAHelper(app).startCotaCheck(true, null, null);
        };
        owners.put(".utils.CotaUpdateReceiver", cota);
        owners.put(".utils.CotaCancelReceiver", cota);
        owners.put(".utils.ExtraSimStateReceiver", () -> new ExtraSimStateHelper(app).waitForExtraSimState(null));
        owners.put(".utils.InstallFinishedReceiver", () -> {
            shadowOf(app.getPackageManager()).addServiceIfNotPresent(
                new ComponentName("com.htc.CustomizationSetup", "com.htc.CustomizationSetup.CustomAppInstallService"));
            new CustomAppInstallerHelper().startInstallation(app, null, null);
        });
        return owners;
    }

    /**
     * Unlike Runnable, start may throw checked exceptions, and the receiver test records those as
     * faults.
     */
    private interface Owner {
        void start() throws Exception;
    }

    private Class<? extends Activity> activity(String name) throws Exception {
        // Builds the full class name under the package's activity subpackage. The cast fails if
        // the class is not an Activity.
        return Class.forName(app.getPackageName() + ".activity." + name).asSubclass(Activity.class);
    }

    /** An app of this package installed on the device. */
    static void installed(String packageName) {
        // Only the package name is filled in before the package is installed into the shadow
        // package manager.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void everyReceiverHandlesItsActions() throws Exception {
        Map<String, Owner> owners = owners();
        // Sorting on whether an owner exists puts false before true, so receivers with no owner,
        // which come only from the manifest, are checked before any owner clears registrations.
        ActivityInfo[] receivers = manifest().receivers;
        // Receivers the manifest registers come first; the others are registered afresh, one at a time.
        Arrays.sort(receivers, Comparator.comparing((ActivityInfo r) -> owners.containsKey(shortName(r.name))));
        Bundle extras = new Bundle(); // what the receivers read: SIM state and slot, Wi-Fi and network state
        extras.putString("ss", "ABSENT");
        extras.putInt("phone", 0);
        // 3 is WifiManager.WIFI_STATE_ENABLED.
        extras.putInt("wifi_state", 3);
        // Set true, so receivers see the device as having no connectivity.
        extras.putBoolean(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true); // no probe of the internet
        List<String> faults = new ArrayList<>();
        for (ActivityInfo info : receivers) {
            String name = shortName(info.name);
            if (carrierOnly().contains(name)) {
                continue;
            }
            Owner owner = owners.get(name);
            // Declared outside the try, so a fault message can list the actions that were found.
            List<String> actions = new ArrayList<>();
            try {
                if (owner != null) {
                    // Clearing also drops the manifest's receivers, which is why those were sorted
                    // to run first. Only what this owner registers remains.
                    shadowOf(app).clearRegisteredReceivers();
                    owner.start();
                    shadowOf(Looper.getMainLooper()).idle();
                }
                for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
                    // Matched by exact class name, so every registration of this receiver
                    // contributes its filters' actions.
                    if (w.broadcastReceiver.getClass().getName().equals(info.name)) {
                        w.intentFilter.actionsIterator().forEachRemaining(actions::add);
                    }
                }
                // Fails when neither the manifest nor the owner registered this receiver.
                assertTrue("nothing registers it", !actions.isEmpty());
                for (String action : actions) {
                    Intent intent = new Intent(action).putExtras(extras);
                    for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
                        if (w.broadcastReceiver.getClass().getName().equals(info.name)) {
                            if (w.intentFilter.countDataSchemes() > 0) {
                                intent.setData(Uri.parse(w.intentFilter.getDataScheme(0) + "://update"));
                            }
                            if (w.broadcastPermission != null) { // the sender holds it
                                shadowOf(app).grantPermissions(w.broadcastPermission);
                            }
                        }
                    }
                    // Checked before sending, so a receiver whose filter does not match the intent
                    // is reported by name instead of being skipped silently.
                    assertTrue(action + " does not reach it", shadowOf(app).getReceiversForIntent(intent).stream()
                        .anyMatch(r -> r.getClass().getName().equals(info.name)));
                    app.sendBroadcast(intent);
                    for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
                        // A receiver registered with its own handler runs on that handler's
                        // looper, which is idled before the main one.
                        if (w.scheduler != null) {
                            shadowOf(w.scheduler.getLooper()).idle();
                        }
                    }
                    shadowOf(Looper.getMainLooper()).idle();
                }
            } catch (Throwable t) {
                // The message includes every action gathered for the receiver, which may be empty
                // if it failed before any was found.
                faults.add(info.name + " " + actions + ": " + describe(t));
            }
        }
        assertEquals(List.of(), faults);
        // The boot broadcast hands the setup-state workaround to its service.
        assertTrue(shadowOf(app).getAllStartedServices().stream().anyMatch(
            s -> s.getComponent().getClassName().endsWith(".service.DeviceProvisionedWorkaroundService")));
    }

    @Test
    public void providerAnswersQueryOnItsAuthority() throws Exception {
        for (ProviderInfo info : manifest().providers) {
            // Each provider is queried at the path "properties" on its own authority. A null
            // cursor fails with the provider's class name as the message, and try-with-resources
            // does not call close on null.
            try (Cursor cursor = app.getContentResolver().query(
                    Uri.parse("content://" + info.authority + "/properties"), null, null, null, null)) {
                assertNotNull(info.name, cursor);
            }
        }
    }
}

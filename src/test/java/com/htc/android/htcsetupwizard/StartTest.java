package com.htc.android.htcsetupwizard;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/**
 * Starts one activity of the manifest the way Android starts it (-Dstart=NAME, default MainActivity),
 * prints the texts and buttons of the screen that comes up and saves it as a PNG in the build folder.
 * MainActivity gets the HOME intent of the first boot, PreMainActivity and PostMainActivity the intents
 * of the platform's setup wizard, any other activity the extras the wizard gives its pages.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest {
    static final String PACKAGE = "com.htc.android.htcsetupwizard";

    @Test
    public void start() throws Exception {
        String name = System.getProperty("start", "MainActivity");
        String suffix = ProjectConfig.isCustomer13 ? "-vzw" : "";
        Intent intent = launchIntent(name);
        System.out.println("== " + name + (suffix.isEmpty() ? ", default build: " : ", carrier build (customer 13): ")
                + intent.toUri(0));
        ActivityController<? extends Activity> wizard = Robolectric.buildActivity(activityClass(intent), intent).setup();
        List<IntentForResult> started = show(wizard.get(), name + suffix);
        // A wizard hands over to its first page at once; a page that ends by itself hands its result back
        // and the wizard starts the next one, up to the screen that comes up.
        for (int hop = 0; hop < 10 && !started.isEmpty(); hop++) {
            IntentForResult next = started.get(started.size() - 1);
            ComponentName page = next.intent.getComponent();
            if (page == null || !PACKAGE.equals(page.getPackageName()) || next.requestCode < 0) {
                break;
            }
            String pageName = page.getClassName().replaceAll(".*\\.", "");
            System.out.println("== " + pageName + ", the page it starts");
            wizard.pause();
            Activity shown = Robolectric.buildActivity(activityClass(next.intent), next.intent).setup().get();
            show(shown, pageName + suffix);
            if (!shown.isFinishing()) {
                break;
            }
            shadowOf(wizard.get()).receiveResult(next.intent, shadowOf(shown).getResultCode(),
                    shadowOf(shown).getResultIntent());
            wizard.resume();
            started = show(wizard.get(), null);
        }
    }

    /** The intent Android or the setup wizard starts the activity of this name with. */
    static Intent launchIntent(String name) throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        Intent intent;
        if (name.equals("MainActivity")) {
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        } else if (name.equals("PreMainActivity") || name.equals("PostMainActivity")) {
            intent = wizardIntent(name.equals("PreMainActivity") ? "com.android.setupwizard.OEM_PRE_SETUP"
                    : "com.android.setupwizard.OEM_POST_SETUP");
        } else {
            intent = pageIntent(name);
        }
        if (intent.getComponent() == null) {
            ResolveInfo info = pm.resolveActivity(intent, 0);
            assertNotNull("nothing answers " + intent, info);
            intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        }
        return intent;
    }

    /** What the platform's setup wizard sends its OEM steps: the script it runs and where it stands. */
    static Intent wizardIntent(String action) {
        Bundle wizardBundle = new Bundle();
        wizardBundle.putString("actionId", action);
        return new Intent(action)
                .putExtra("scriptUri", "android.resource://com.google.android.setupwizard/raw/wizard_script")
                .putExtra("actionId", action)
                .putExtra("theme", "material_light")
                .putExtra("wizardBundle", wizardBundle)
                .putExtra("firstRun", true);
    }

    /** A page as the wizard starts it: its code from the page lists and the extras common to all pages. */
    static Intent pageIntent(String name) throws Exception {
        ActivityInfo[] activities = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(PACKAGE, PackageManager.GET_ACTIVITIES).activities;
        String cls = null;
        for (ActivityInfo a : activities) {
            if (a.name.equals(name) || a.name.endsWith("." + name)) {
                cls = a.name;
            }
        }
        assertNotNull("no activity " + name + " in the manifest", cls);
        int code = -1;
        for (int id : new int[] {R.array.activity_list, R.array.activity_list_vzw, R.array.post_activity_list}) {
            for (String spec : RuntimeEnvironment.getApplication().getResources().getStringArray(id)) {
                if (code == -1 && spec.endsWith("/" + cls)) {
                    code = Integer.parseInt(spec.substring(0, spec.indexOf('/')));
                }
            }
        }
        return new Intent().setClassName(PACKAGE, cls)
                .putExtra("ActivityCode", code)
                .putExtra("LaunchBySetupWizard", true)
                .putExtra("SelfFinishBackKeyPressed", false)
                .putExtra("LaunchByIcon", false)
                .putExtra("LaunchedNotByOOBE", false)
                .putExtra("GoToNextStep", true)
                .putExtra("LaunchedByR2G", false)
                .putExtra("LaunchedByGoogleSUW", true);
    }

    @SuppressWarnings("unchecked")
    static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
        return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    }

    /** Lets the main looper and the app's threads run, the clock going on with them, up to five seconds. */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets the activity start up until it starts another or ends, prints what it started and, given a file
     * name, its screen, saved as PNG. Returns the activities it started, in order.
     */
    static List<IntentForResult> show(Activity activity, String file) throws Exception {
        await(() -> shadowOf(activity).peekNextStartedActivity() != null || activity.isFinishing());
        List<IntentForResult> started = new ArrayList<>();
        for (IntentForResult next; (next = shadowOf(activity).getNextStartedActivityForResult()) != null;) {
            started.add(0, next);
        }
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // the same starts, listed twice by Robolectric
        }
        if (file != null) {
            View root = activity.getWindow().getDecorView();
            print(root, "   ");
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File(System.getProperty("build.dir", "target"), file + ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("   saved " + png);
        }
        if (activity.isFinishing()) {
            Intent data = shadowOf(activity).getResultIntent();
            System.out.println("   ends with result " + shadowOf(activity).getResultCode() + (data == null ? "" : " " + data.toUri(0)));
        }
        for (IntentForResult next : started) {
            ResolveInfo info = next.intent.getComponent() != null ? null
                    : activity.getPackageManager().resolveActivity(next.intent, 0);
            System.out.println("   starts" + (next.requestCode < 0 ? "" : " for result " + next.requestCode) + ": "
                    + next.intent.toUri(0) + (next.intent.getComponent() != null ? ""
                    : info == null ? " (no activity answers it here)" : " (here " + info.activityInfo.name + " answers)"));
        }
        return started;
    }

    /** The visible texts and buttons, in the order of the view tree. */
    static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString().trim().replace('\n', ' ');
            String state = view.isEnabled() ? "" : " (disabled)";
            if (view instanceof CompoundButton) {
                state += ((CompoundButton) view).isChecked() ? " (on)" : " (off)";
            }
            if (view instanceof Button) {
                System.out.println(indent + "[" + text + "]" + state);
            } else if (!text.isEmpty()) {
                System.out.println(indent + text + state);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}

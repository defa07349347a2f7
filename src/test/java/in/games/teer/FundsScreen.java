/*
 * Base class for the Robolectric tests: a Backend is started before each test and stopped after
 * it. The helpers sign a player in, launch the launcher activity as a RequestActivity, pump the
 * main looper until a condition holds, read a TextView, and register apps with the package
 * manager. Tests call open when they need the loaded screen and launch when the loading itself is
 * under test. Robolectric's main looper is paused, so network results reach the screen only while
 * waitFor idles it.
 */
package in.games.teer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.function.BooleanSupplier;

import backend.Backend;
import in.games.teer.utils.Session_management;

/** The host's part: the backend stand-in up, a signed-in player, and the manifest's launcher activity started. */
@RunWith(RobolectricTestRunner.class)
public abstract class FundsScreen {

    protected Backend backend;

    @Before
    public void startBackend() throws Exception {
        // Each test gets a new Backend, so wallets and requests start again from its data file.
        // The constructor throws if port 443 is taken or the key store file is missing.
        backend = new Backend();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Signs the player in as the sign-in screen would and starts the launcher activity. */
    protected static RequestActivity launch(String userId) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // commit writes at once, so the id is there when the activity reads it during setup.
        app.getSharedPreferences(Session_management.PREFS_NAME, 0).edit().putString(Session_management.KEY_ID, userId).commit();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Takes the first launcher match. The cast on the next line fails if that activity is not
        // a RequestActivity.
        String name = app.getPackageManager().queryIntentActivities(main, 0).get(0).activityInfo.name;
        // setup drives create, start, resume and visible, so onCreate's requests are already
        // queued when this returns.
        return (RequestActivity) Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), main).setup().get();
    }

    /** Launches the screen and waits for the backend's settings and packages. */
    protected static RequestActivity open(String userId) throws Exception {
        RequestActivity activity = launch(userId);
        // A finishing activity also ends the wait, so a blocked player's test returns on the
        // closed screen instead of timing out.
        waitFor(() -> activity.isFinishing() || activity.fundPoitList_adapter != null && activity.amt_limit > 0);
        return activity;
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 200 rounds of idling plus 25 ms sleeps, about five seconds, then the test fails.
        // The sleeps give Volley's network threads time to post their results.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(25);
        }
        fail("timed out");
    }

    /** Installs an app with the given label whose activity answers ACTION_VIEW on the given scheme. */
    protected static void install(String packageName, String label, String scheme) {
        // Registers the package, an activity named packageName.Main, and a VIEW filter for the
        // scheme. The filter includes CATEGORY_DEFAULT, which implicit intents need in order to
        // match.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.installPackage(info);
        ComponentName activity = new ComponentName(packageName, packageName + ".Main");
        pm.addActivityIfNotPresent(activity);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        pm.addIntentFilterForActivity(activity, filter);
    }
}

package renrenix.com.wishesanddesires;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import stubserver.WishServer;

/**
 * Starts the app as its host would: the server stand-in on a free local port, its address in the
 * setting "server_url", then MainActivity. Prints what the main screen shows.
 * Run with: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    static WishServer server;

    /** Starts the server stand-in once and points the app's setting "server_url" at it. */
    static void startServer() throws Exception {
        // Port 0 picks a free port. The static field lets every test in one JVM share one server.
        if (server == null) server = WishServer.start(0);
        // The setting is written on every start because Robolectric gives each test fresh
        // preferences.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("server_url", server.url()).commit();
    }

    /** Lets the main thread and the app's background tasks run for about the given time. */
    static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        // Robolectric's paused main looper runs posted work only when idled. The 20 ms sleeps let
        // background threads finish and post their results.
        do {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(20); } catch (InterruptedException e) { return; }
        } while (System.currentTimeMillis() < end);
        // A final idle runs whatever was posted during the last sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the app's background work run until done holds, up to about 15 s; fails if it never does. */
    static void waitFor(BooleanSupplier done) {
        // 150 rounds of 100 ms is about 15 s.
        for (int i = 0; i < 150 && !done.getAsBoolean(); i++) settle(100);
        assertTrue(done.getAsBoolean());
    }

    /** Text of the latest app toast (its custom view). */
    static String toast() {
        // This throws if no toast has been shown yet.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.textToast)).getText().toString();
    }

    static MainActivity start() throws Exception {
        startServer();
        // setup() drives create, start and resume. settle(500) then lets the startup requests
        // answer.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(500);
        return activity;
    }

    @Test
    public void main() throws Exception {
        MainActivity a = start();
        System.out.println("== Main screen");
        System.out.println("wizard: " + text(a, R.id.wiz_name));
        System.out.println("gems: " + text(a, R.id.tv_gems));
        System.out.println("wish button: " + text(a, R.id.button1));
        System.out.println("tip: " + (a.findViewById(R.id.tip_start).getVisibility() == View.VISIBLE ? text(a, R.id.tip_start) : "-"));
        StringBuilder buttons = new StringBuilder();
        for (int id : new int[]{R.id.buttonShare, R.id.buttonSaved, R.id.buttonInfo, R.id.buttonBG, R.id.buttonCloud,
                R.id.buttonPond, R.id.buttonTreasure, R.id.button_premium, R.id.button_menu}) {
            View v = a.findViewById(id);
            if (v != null && v.isShown()) buttons.append(a.getResources().getResourceEntryName(id)).append(' ');
        }
        System.out.println("visible buttons: " + buttons.toString().trim());
        System.out.println("user id: " + a.sp.getString("user_id", ""));
    }

    static String text(MainActivity a, int id) {
        View v = a.findViewById(id);
        // Missing or non-text views print "-".
        return v instanceof TextView ? ((TextView) v).getText().toString() : "-";
    }
}

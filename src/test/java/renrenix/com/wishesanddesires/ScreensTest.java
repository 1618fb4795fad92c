/*
 * Robolectric tests for the main screen's panels: background, cloud and companion pickers, the
 * info panel, the waiting-time menu, back handling, ads and the gem refill. Each test seeds the
 * default preferences through start, launches the activity and then drives it by taps. Every tap
 * goes through click, which first checks that the view is shown and afterwards runs 600 ms of
 * main-looper time. In-app screens are read as the first child of layout_dialog, while popups are
 * the latest shadowed Dialog. Tests whose outcome depends on chance replace the activity's random
 * field with fixed.
 */
package renrenix.com.wishesanddesires;

import static renrenix.com.wishesanddesires.Launch.toast;
import static renrenix.com.wishesanddesires.Launch.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /** Stores state as the app keeps it from earlier sessions (a returning user, gems just granted), then starts. */
    private static MainActivity start(Object... kv) throws Exception {
        // The uid and a current last_gem_added are written first, so by default no refill time has
        // passed at launch. A caller can still override either key, because a later put of the
        // same key in this editor replaces the earlier one.
        SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("uid", "u-1").putLong("last_gem_added", System.currentTimeMillis());
        // kv holds key/value pairs. An odd length throws ArrayIndexOutOfBoundsException, and a key
        // that is not a String throws ClassCastException. The store call follows the value's
        // runtime type: start("amount_dwarfs", 12) calls putInt, so a long value needs an L suffix
        // or a long variable such as until. A value of any other type is cast to String.
        for (int i = 0; i < kv.length; i += 2) {
            String k = (String) kv[i];
            Object v = kv[i + 1];
            if (v instanceof Integer) e.putInt(k, (Integer) v);
            else if (v instanceof Long) e.putLong(k, (Long) v);
            else if (v instanceof Boolean) e.putBoolean(k, (Boolean) v);
            else e.putString(k, (String) v);
        }
        // commit writes synchronously, so the seeded values are in place before Launch.start
        // creates the activity that reads them.
        e.commit();
        return Launch.start();
    }

    /**
     * Runs the tasks that are posted, or delayed by up to 600 ms, on the main looper, so each
     * tap's follow-up work has finished before the test asserts.
     */
    private static void idle() { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)); }

    private static void click(View v) {
        // performClick also fires on a hidden view, so this check makes a test fail when it taps
        // something the user could not see.
        assertTrue("not shown: " + v, v.isShown());
        v.performClick();
        idle();
    }

    private static void click(MainActivity a, int id) { click(a.findViewById(id)); }

    /** The dialog attached under layout_dialog, or null when it is closed. */
    private static View dialog(MainActivity a) {
        ViewGroup l = a.findViewById(R.id.layout_dialog);
        // A GONE layout or one with no children gives null, which is how tests check that picking
        // an owned item closed the screen.
        return l.getVisibility() == View.VISIBLE && l.getChildCount() > 0 ? l.getChildAt(0) : null;
    }

    private static View in(View d, int id) {
        View v = d.findViewById(id);
        // A missing id fails here with an assertion rather than with a NullPointerException
        // further on.
        assertNotNull(v);
        return v;
    }

    private static String text(View d, int id) { return ((TextView) in(d, id)).getText().toString(); }

    /**
     * Looks the id up in the whole decor view, so it finds views on the main screen as well as
     * inside an open in-app screen.
     */
    private static String text(MainActivity a, int id) { return text(a.getWindow().getDecorView(), id); }

    private static Dialog popup() {
        Dialog d = ShadowDialog.getLatestDialog();
        // getLatestDialog returns the most recently created Dialog even after it has been
        // dismissed, so this check fails when no popup is actually open.
        assertTrue(d.isShowing());
        return d;
    }

    private static String message() { return text(popup().getWindow().getDecorView(), R.id.editTextBody); }

    /**
     * Goes through click, so the OK button must be shown and the looper is idled after the tap.
     */
    private static void confirm() { click(popup().findViewById(R.id.button_ok)); }

    private static int gems(MainActivity a) { return a.sp.getInt("amount_dwarfs", 0); }

    private static int progress(View d, int id) {
        ViewGroup l = (ViewGroup) in(d, id);
        // The progress bar is taken to be the container's last child, so the assertion depends on
        // that layout order.
        return ((ProgressBar) l.getChildAt(l.getChildCount() - 1)).getProgress();
    }

    /** The first entry of the other-apps / merch grid. */
    private static View firstApp(MainActivity a) {
        // Walks from layout_apps to its first row and then to that row's first entry. It needs the
        // in-app screen to be the apps or merch grid.
        return ((ViewGroup) ((ViewGroup) in(dialog(a), R.id.layout_apps)).getChildAt(0)).getChildAt(0);
    }

    /**
     * Drawables loaded from the same resource share one ConstantState through the resource cache.
     * Comparing it with assertSame therefore checks which resource an ImageView shows.
     */
    private static Drawable.ConstantState drawableOf(MainActivity a, int res) { return a.getResources().getDrawable(res).getConstantState(); }

    private static Drawable.ConstantState shown(MainActivity a, int id) { return ((ImageView) a.findViewById(id)).getDrawable().getConstantState(); }

    /** A Random whose nextInt always answers n (dareWizards draws its outcome with nextInt(100)). */
    private static Random fixed(int n) {
        // Only nextInt(int) is overridden. fixed(0) makes nextInt(100) return 0 and fixed(99)
        // makes it return 99, while any other Random method still draws real values.
        return new Random() {
            @Override public int nextInt(int bound) { return n; }
        };
    }

    @Test
    public void backgroundFreeOrUnlockedIsAppliedLockedShowsWhatUnlocksIt() throws Exception {
        // Background 3 has stored progress 40 and background 5 is unlocked. Background 4 has
        // neither.
        MainActivity a = start("progress_background3", 40, "unlock_background5", true);
        click(a, R.id.buttonBG);
        View d = dialog(a);
        // The stored progress_background3 value of 40 shows on that tile's progress bar.
        assertEquals(40, progress(d, R.id.linear_3));

        click(in(d, R.id.iv_bg2));
        assertNull(dialog(a));
        assertEquals(2, a.sp.getInt("curr_background", 1));
        // The center pixel of the decoded resource is compared with the center pixel of the shown
        // bitmap, because the shown bitmap is a separate object. waitFor repeats the check until
        // it holds.
        Bitmap bg2 = BitmapFactory.decodeResource(a.getResources(), R.drawable.background2);
        waitFor(() -> {
            Bitmap shown = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.iv_bg)).getDrawable()).getBitmap();
            return bg2.getPixel(bg2.getWidth() / 2, bg2.getHeight() / 2) == shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
        });

        click(a, R.id.buttonBG);
        click(in(dialog(a), R.id.iv_bg5));
        assertEquals(5, a.sp.getInt("curr_background", 1));

        click(a, R.id.buttonBG);
        click(in(dialog(a), R.id.iv_bg4));
        // Tapping locked background 4 leaves curr_background at 5 and shows what unlocks it. It
        // shows 0% because no progress_background4 was stored.
        assertEquals(5, a.sp.getInt("curr_background", 1));
        assertEquals(a.getString(R.string.focus_bg), text(dialog(a), R.id.editTextBody));
        assertEquals("0%", text(dialog(a), R.id.tv_progress));
    }

    @Test
    public void cloudOwnedIsSetLockedIsUnlockedForGems() throws Exception {
        MainActivity a = start("amount_dwarfs", 12);
        click(a, R.id.buttonCloud);
        // An owned cloud is applied at once and the picker closes. Tile iv_cloud2 is pinned to the
        // nube3 drawable.
        click(in(dialog(a), R.id.iv_cloud2));
        assertNull(dialog(a));
        assertSame(drawableOf(a, R.drawable.nube3), shown(a, R.id.iv_cloud));

        click(a, R.id.buttonCloud);
        // Cloud 8 is locked, so tapping it asks for confirmation, and confirming buys it. The
        // stock falls from 12 to 2, so this cloud costs 10 gems.
        click(in(dialog(a), R.id.iv_cloud8));
        confirm();
        assertTrue(a.sp.getBoolean("unlock_nube8", false));
        assertEquals(2, gems(a));
        assertEquals(8, a.sp.getInt("curr_cloud", 1));
        assertSame(drawableOf(a, R.drawable.nube8), shown(a, R.id.iv_cloud));
        // The gem label is polled because it may update after the stored count does.
        waitFor(() -> text(a, R.id.tv_gems).equals("2"));
    }

    @Test
    public void companionShowsPhraseStoryCountsAndChangesWizardForAGem() throws Exception {
        MainActivity a = start("numberOfWishes", 1, "numberOfWishes_wiz1", 1, "amount_dwarfs", 3);
        // The companion screen is opened only after both phrase keys are stored, so the phrase and
        // story texts are present.
        waitFor(() -> a.sp.contains("curr_companion_phrase") && a.sp.contains("curr_background_1_phrase"));
        click(a, R.id.wizard_compa_container);
        View d = dialog(a);
        assertTrue(text(d, R.id.tv_phrase).startsWith("I am your companion"));
        assertTrue(text(d, R.id.wizard_background).startsWith("Long ago there lived an old dwarf male magician called Nerbem"));
        assertTrue(in(d, R.id.wishes_asked).isShown());
        assertEquals("1", text(d, R.id.wishes_amount));
        assertTrue(in(d, R.id.dwarfs_found2).isShown());
        assertEquals("1", text(d, R.id.dwarfs_amount2));
        // Expanding the story shows the history4 string as a toast.
        click(in(d, R.id.ln_expand_bg));
        assertEquals(a.getString(R.string.history4), toast());

        click(in(d, R.id.ln_change_compa));
        d = dialog(a);
        // The ids traveler1 to traveler14 are resolved by name through getIdentifier, and each one
        // must show a drawable.
        for (int i = 1; i <= 14; i++)
            assertNotNull(((ImageView) in(d, a.getResources().getIdentifier("traveler" + i, "id", a.getPackageName()))).getDrawable());
        assertTrue(in(d, R.id.traveler5_dleon).isShown());
        // Changing to wizard 3 costs one gem, so the stock goes from 3 to 2. The name, the
        // portrait and a wizard_changed popup follow.
        click(in(d, R.id.traveler3));
        confirm();
        assertEquals(2, gems(a));
        assertEquals(3, a.sp.getInt("curr_wizard", 1));
        assertEquals("Inuka", text(a, R.id.wiz_name));
        assertSame(drawableOf(a, R.drawable.wizard3), shown(a, R.id.wizard_compa));
        assertEquals(a.getString(R.string.wizard_changed), message());
    }

    @Test
    public void infoShowsCountsAndRunsItsActions() throws Exception {
        MainActivity a = start("numberOfWishes", 3, "nextSuperWish", 10);
        click(a, R.id.buttonInfo);
        View d = dialog(a);
        assertEquals("3", text(d, R.id.amount_wishes));
        // With 3 wishes made and nextSuperWish at 10, the panel shows 6 wishes left.
        assertEquals("6", text(d, R.id.amount_wishes_left));
        assertTrue(text(d, R.id.tv_user_id).endsWith(a.sp.getString("user_id", "?")));

        // The sound toggle stores sound_active false and swaps the icon to sound2.
        click(in(d, R.id.icon_sound));
        assertFalse(a.sp.getBoolean("sound_active", true));
        assertSame(drawableOf(a, R.drawable.sound2), shown(a, R.id.icon_sound));
        click(in(d, R.id.icon_share));
        // Sharing starts a chooser, and the intent actually shared is the one carried in its
        // EXTRA_INTENT.
        Intent share = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(a.getString(R.string.viewdInClean), share.getStringExtra(Intent.EXTRA_TEXT));
        click(in(d, R.id.icon_legal));
        assertEquals(a.getString(R.string.legal_info), message());
        popup().dismiss();
        click(in(d, R.id.ln_terms));
        assertEquals(Intent.ACTION_VIEW, shadowOf(a).getNextStartedActivity().getAction());

        click(in(d, R.id.icon_apps));
        click(firstApp(a));
        assertTrue(shadowOf(a).getNextStartedActivity().getDataString().startsWith("market://details?id="));

        // The info panel is reopened because the grid replaced it in layout_dialog.
        click(a, R.id.buttonInfo);
        click(in(dialog(a), R.id.icon_merch));
        assertEquals(a.getString(R.string.merch), text(dialog(a), R.id.dialogTitleSettings));
        click(firstApp(a));
        // The first merch entry opens an https shop link.
        assertTrue(shadowOf(a).getNextStartedActivity().getDataString().startsWith("https://www.redbubble.com/"));

        click(a, R.id.buttonInfo);
        click(in(dialog(a), R.id.ln_redeem));
        assertNotNull(popup().findViewById(R.id.layout_send));
        popup().dismiss();

        click(a, R.id.buttonInfo);
        click(in(dialog(a), R.id.icon_free));
        // The in call is itself the assertion: the free screen must contain purchase_ads.
        in(dialog(a), R.id.purchase_ads);
    }

    @Test
    public void waitingShowsTimeAndMenuTradesAGemOrDaresTheWizards() throws Exception {
        // A wait of 200 s is 3 min 20 s, so the label starts with "00:03:". The stored last
        // message, chance and wish feed the view-last screen.
        long until = System.currentTimeMillis() + 200_000;
        MainActivity a = start("numberOfWishes", 1, "lastwish", until, "amount_dwarfs", 2,
                "userLastWish", "to fly", "lastMessage", 1, "lastChance", 40);
        assertTrue(a.findViewById(R.id.layout_time).isShown());
        assertTrue(text(a, R.id.timeleft).startsWith("00:03:"));
        click(a, R.id.layout_time);
        assertEquals(a.getString(R.string.time_left_next), message());
        popup().dismiss();

        click(a, R.id.button_menu);
        click(in(dialog(a), R.id.dialogButtonView));
        assertEquals("to fly", text(dialog(a), R.id.dialogTitleSettings));
        click(in(dialog(a), R.id.close_dialog));
        click(a, R.id.button_menu);
        click(in(dialog(a), R.id.dialogButtonApps));
        // The in call asserts that the apps option shows the watch_ad content.
        in(dialog(a), R.id.watch_ad);

        // nextInt(100) now returns 0, the outcome the following lines check: the wait shrinks and
        // good_luck appears.
        a.random = fixed(0);
        click(a, R.id.button_menu);
        // The first OK opens the push screen, and the OK on that screen performs the dare.
        click(in(dialog(a), R.id.dialogButtonOK));
        click(in(dialog(a), R.id.dialogButtonOK));
        waitFor(() -> a.sp.getInt("times_pushed", 0) == 1);
        // The favorable outcome moves lastwish at least 35 s closer.
        assertTrue(a.sp.getLong("lastwish", 0) <= until - 35000);
        assertEquals(a.getString(R.string.good_luck), message());
        popup().dismiss();

        click(a, R.id.button_menu);
        // Exchanging a gem ends the wait: the stock drops from 2 to 1, lastwish is in the past,
        // and the wish button comes back while the timer and menu hide.
        click(in(dialog(a), R.id.dialogButtonExchange));
        confirm();
        waitFor(() -> a.sp.getLong("lastwish", 0) < System.currentTimeMillis());
        assertEquals(1, gems(a));
        assertEquals(a.getString(R.string.IwishI), text(a, R.id.button1));
        assertFalse(a.findViewById(R.id.layout_time).isShown());
        assertFalse(a.findViewById(R.id.button_menu).isShown());
    }

    @Test
    public void backClosesTheOpenDialogElseLeaves() throws Exception {
        MainActivity a = start("numberOfWishes", 1);
        click(a, R.id.buttonInfo);
        // The first back press closes the open screen and the activity stays. A second back press,
        // with no screen open, finishes the activity.
        a.getOnBackPressedDispatcher().onBackPressed();
        idle();
        assertNull(dialog(a));
        assertFalse(a.isFinishing());
        a.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void adsBannerSettingsAndInterstitialAfterFirstInter() throws Exception {
        MainActivity a = start("numberOfWishes", 1, "userLastWish", "to fly", "lastMessage", 1, "lastChance", 40);
        // The checks run only after the ad type has been stored in ad_type_g as "admob".
        waitFor(() -> a.sp.getString("ad_type_g", "").equals("admob"));
        ViewGroup banner = a.findViewById(R.id.ad_main);
        assertTrue(banner.getChildAt(0) instanceof com.google.android.gms.ads.AdView);
        assertTrue(banner.getChildAt(0).isShown());

        // Opens the last result from the companion screen and closes it again. The test then reads
        // inter_shown to see whether closing it showed an interstitial.
        Runnable closeLastResult = () -> {
            click(a, R.id.wizard_compa_container);
            click(in(dialog(a), R.id.ln_view_last));
            click(in(dialog(a), R.id.close_dialog));
        };
        closeLastResult.run();
        // Right after launch, closing the result records no interstitial.
        assertEquals(0, a.sp.getLong("inter_shown", 0));
        // Moving app_opened 91 s back makes the next close show the interstitial and stamp
        // inter_shown with the current time.
        a.sp.edit().putLong("app_opened", System.currentTimeMillis() - 91_000).commit();
        closeLastResult.run();
        assertTrue(System.currentTimeMillis() - a.sp.getLong("inter_shown", 0) < 5000);
    }

    @Test
    public void gemsComeBackTwoAtATimeUpToFive() throws Exception {
        long hour = 3_600_000;
        // The last refill was 3.5 h ago, so the launch adds 2 gems (1 to 3). last_gem_added is
        // moved so that 0.5 h stays counted, which means 3 h were used up.
        MainActivity a = start("amount_dwarfs", 1, "last_gem_added", System.currentTimeMillis() - 3 * hour - hour / 2);
        assertEquals(3, gems(a));
        long left = System.currentTimeMillis() - a.sp.getLong("last_gem_added", 0);
        assertTrue(left >= hour / 2 && left < hour / 2 + 5000);
        assertTrue(message().contains(" 2 "));

        // Starting from 4 gems with 2 h elapsed, the count ends at 5 and no higher.
        a.sp.edit().putInt("amount_dwarfs", 4).putLong("last_gem_added", System.currentTimeMillis() - 2 * hour).commit();
        a.check_add_gem();
        assertEquals(5, gems(a));
        assertEquals("5", text(a, R.id.tv_gems));

        // At 5 gems nothing is added, and the stored timestamp is left exactly as it was.
        long stamp = System.currentTimeMillis() - 2 * hour;
        a.sp.edit().putLong("last_gem_added", stamp).commit();
        a.check_add_gem();
        assertEquals(5, gems(a));
        assertEquals(stamp, a.sp.getLong("last_gem_added", 0));

        // Half an hour is not enough to add a gem, even when the stock is 0.
        a.sp.edit().putInt("amount_dwarfs", 0).putLong("last_gem_added", System.currentTimeMillis() - hour / 2).commit();
        a.check_add_gem();
        assertEquals(0, gems(a));
    }

    @Test
    public void cloudUnlockRules() throws Exception {
        MainActivity a = start("numberOfWishes", 19, "amount_dwarfs", 9);
        click(a, R.id.buttonCloud);
        click(in(dialog(a), R.id.iv_cloud3));
        // At 19 wishes, cloud 3 names the 20 wishes it needs. Cloud 10 instead asks for gems.
        // Neither tap changes the cloud or the gem count.
        assertTrue(message().startsWith(a.getString(R.string.next_cloud)));
        assertTrue(message().contains("20 "));
        popup().dismiss();
        click(in(dialog(a), R.id.iv_cloud10));
        assertTrue(message().startsWith(a.getString(R.string.unlock2_gem)));
        popup().dismiss();
        assertEquals(1, a.sp.getInt("curr_cloud", 1));
        assertEquals(9, gems(a));

        // Once the wish count reaches 20, cloud 3 is applied directly and shows the nube4
        // drawable.
        a.sp.edit().putInt("numberOfWishes", 20).commit();
        click(a, R.id.buttonCloud);
        click(in(dialog(a), R.id.iv_cloud3));
        assertEquals(3, a.sp.getInt("curr_cloud", 1));
        assertSame(drawableOf(a, R.drawable.nube4), shown(a, R.id.iv_cloud));
    }

    @Test
    public void wizardUnlockRules() throws Exception {
        MainActivity a = start("numberOfWishes", 20, "amount_dwarfs", 5, "progress_wizard13", 30);
        click(a, R.id.wizard_compa_container);
        click(in(dialog(a), R.id.ln_change_compa));
        View d = dialog(a);
        // With 20 wishes made, the overlays of travelers 5 and 12 show and those of 6 and 11 do
        // not.
        assertTrue(in(d, R.id.traveler5_dleon).isShown());
        assertFalse(in(d, R.id.traveler6_dleon).isShown());
        assertFalse(in(d, R.id.traveler11_dleon).isShown());
        assertTrue(in(d, R.id.traveler12_dleon).isShown());
        assertEquals(30, progress(d, R.id.linear_13));

        // Traveler 5's message contains "30 " followed by unlock2. Traveler 8's message contains
        // "10 ". Neither tap changes curr_wizard.
        click(in(d, R.id.traveler5));
        assertTrue(message().contains("30 " + a.getString(R.string.unlock2)));
        popup().dismiss();
        click(in(d, R.id.traveler8));
        assertTrue(message().contains("10 "));
        popup().dismiss();
        assertEquals(1, a.sp.getInt("curr_wizard", 1));

        // Buying traveler 7 spends all 5 gems and applies the wizard.
        click(in(d, R.id.traveler7));
        confirm();
        assertTrue(a.sp.getBoolean("unlock_wizard7", false));
        assertEquals(0, gems(a));
        assertEquals(7, a.sp.getInt("curr_wizard", 1));

        click(a, R.id.wizard_compa_container);
        click(in(dialog(a), R.id.ln_change_compa));
        // With 0 gems, confirming traveler 6 shows the no_gems toast and keeps wizard 7.
        click(in(dialog(a), R.id.traveler6));
        confirm();
        assertEquals(a.getString(R.string.no_gems), toast());
        assertEquals(7, a.sp.getInt("curr_wizard", 1));
    }

    @Test
    public void menuPushesLimitAndDareOutcomes() throws Exception {
        long until = System.currentTimeMillis() + 200_000;
        MainActivity a = start("numberOfWishes", 1, "lastwish", until, "times_pushed", 2);
        click(a, R.id.button_menu);
        click(in(dialog(a), R.id.dialogButtonOK));
        // After 2 pushes, the push screen shows "1".
        assertEquals("1", text(dialog(a), R.id.push_times));
        a.sp.edit().putInt("times_pushed", 3).commit();
        click(a, R.id.button_menu);
        // Once times_pushed is 3, the menu no longer shows the push button.
        assertFalse(in(dialog(a), R.id.dialogButtonOK).isShown());

        // the wizards refuse: the wait grows by 24..44 s and the wizard's phrase is shown
        a.random = fixed(99);
        a.dareWizards();
        idle();
        long grown = a.sp.getLong("lastwish", 0) - until;
        assertTrue(grown >= 24_000 && grown < 44_000);
        // A refused dare still counts as a push, so times_pushed goes from 3 to 4.
        assertEquals(4, a.sp.getInt("times_pushed", 0));
        assertTrue(text(dialog(a), R.id.tv_phrase).startsWith(a.getString(R.string.no_luck)));

        // the wizards accept and the wait is over: wishing is possible at once
        a.sp.edit().putLong("lastwish", System.currentTimeMillis() + 30_000).commit();
        a.random = fixed(0);
        a.dareWizards();
        idle();
        assertEquals(a.getString(R.string.IwishI), text(a, R.id.button1));
        assertFalse(a.findViewById(R.id.button_menu).isShown());
    }
}

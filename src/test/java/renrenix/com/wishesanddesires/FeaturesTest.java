/*
 * Drives MainActivity through taps under Robolectric and checks both what the user would see and
 * what lands in the default SharedPreferences. Each test seeds preferences through start, which
 * commits them before Launch.start launches the activity, so its startup code already reads them.
 * Gems live in "amount_dwarfs" and saved-wish places in "curr_storage", whose unset value the
 * tests treat as 12. Dialogs inside the activity come from dialog, separate windows from
 * ShadowDialog and toasts from Launch.toast; idle or Launch.settle must run after a tap before
 * main-thread or background server effects show.
 */
package renrenix.com.wishesanddesires;

import static renrenix.com.wishesanddesires.Launch.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import renrenix.com.wishesanddesires.util.Dbhandler;
import renrenix.com.wishesanddesires.util.Wish;

/** Saved wishes, gems, redeem, treasure hunt, pond and premium, as a user runs them. */
@RunWith(RobolectricTestRunner.class)
public class FeaturesTest {

    /**
     * Two seeded wishes against the default 12 places give the title "2/12", and the first row
     * shows the key-1 wish at 70%.
     */
    @Test
    public void savedWishesListOpensDeletesBuysPlaceAndCreatesStorage() throws Exception {
        MainActivity a = start(p -> p.putString("uid", "u1").putInt("numberOfWishes", 2));
        Dbhandler db = new Dbhandler(a);
        db.addNewWish(new Wish(1, 70, "to fly over the sea", "The wizards nod", "msg", "", ""));
        db.addNewWish(new Wish(2, 40, "a cat", "Perhaps", "msg", "", ""));
        click(a, R.id.buttonSaved);
        assertEquals("2/12 " + a.getString(R.string.saved_wishes), text(dialog(a), R.id.title_dialog));
        ListView list = rows(a);
        assertEquals(2, list.getChildCount());
        assertEquals("70%", text(list.getChildAt(0), R.id.textview_chance));

        list.getChildAt(1).findViewById(R.id.row_texts).performClick();       // open a wish
        assertEquals("a cat", text(dialog(a), R.id.dialogTitleSettings));

        click(a, R.id.buttonSaved);                                            // delete one, after asking
        rows(a).getChildAt(0).findViewById(R.id.deleteWish).performClick();
        // The delete tap opens a confirmation window on top; only its OK button does the deleting.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
        assertEquals(1, db.getUserWishes().size());
        // Only the count at the end of the title is checked here.
        assertTrue(text(dialog(a), R.id.title_dialog).endsWith("1/12"));

        dialog(a).findViewById(R.id.iv_buy).performClick();                    // 2 gems for one more place
        ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
        // Spending 2 gems must leave 3, so the test expects a fresh start to hold 5 gems; the
        // title then reads 1/13.
        assertEquals(13, a.sp.getInt("curr_storage", 0));
        assertEquals(3, gems(a));
        assertEquals("1/13 " + a.getString(R.string.saved_wishes), text(dialog(a), R.id.title_dialog));

        dialog(a).findViewById(R.id.iv_create).performClick();                 // create storage
        assertNotNull(dialog(a).findViewById(R.id.linear_increase));

        click(a, R.id.buttonSaved);                                            // delete the last one
        rows(a).getChildAt(0).findViewById(R.id.deleteWish).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
        // Deleting the last wish closes the dialog area, and reopening shows the no-wishes message
        // instead of a list.
        assertEquals(View.GONE, a.findViewById(R.id.layout_dialog).getVisibility());
        click(a, R.id.buttonSaved);
        assertEquals(a.getString(R.string.no_wishes_saved), message());
    }

    /**
     * The first rewarded view adds one gem, updates the main-screen counter and toasts; a second
     * tap right after falls inside the waiting interval and adds nothing.
     */
    @Test
    public void gemsRewardedAdAddsOneGemThenWaits() throws Exception {
        MainActivity a = start(p -> {});
        // The share dialog offers the same watch_ad entry; the test then opens the gem dialog to
        // use it.
        click(a, R.id.buttonShare);
        assertNotNull(dialog(a).findViewById(R.id.watch_ad));
        click(a, R.id.linear_gem);
        View d = dialog(a);
        int g = gems(a);
        d.findViewById(R.id.watch_ad).performClick();
        // Lets the reward callback posted to the main looper run before the gems are read.
        idle();
        assertEquals(g + 1, gems(a));
        assertEquals(String.valueOf(g + 1), text(a.findViewById(R.id.relLayoutMain), R.id.tv_gems));
        assertEquals(a.getString(R.string.added_gem), toast());
        d.findViewById(R.id.watch_ad).performClick();
        idle();
        assertTrue(message().startsWith(a.getString(R.string.wait_reward)));
        assertEquals(g + 1, gems(a));
    }

    @Test
    public void redeemEmptyCodeAsksForTextAndServerRefusalShows() throws Exception {
        MainActivity a = start(p -> {});
        click(a, R.id.linear_gem);
        dialog(a).findViewById(R.id.ln_redeem).performClick();
        Dialog r = ShadowDialog.getLatestDialog();
        // An empty code gives the text_length toast at once, before any server call.
        r.findViewById(R.id.layout_send).performClick();
        assertEquals(a.getString(R.string.text_length), toast());
        int g = gems(a);
        ((EditText) r.findViewById(R.id.editTextBody)).setText("MAGIC7");
        r.findViewById(R.id.layout_send).performClick();
        // The redeem request runs in the background, so the test waits about 1.5 s for the test
        // server's refusal to arrive.
        Launch.settle(1500);
        assertEquals(a.getString(R.string.code_no_exist), toast());
        assertEquals(g, gems(a));
    }

    @Test
    public void treasureHuntFirstSearchFindsDwarfThenWaits() throws Exception {
        MainActivity a = start(p -> {});
        int g = gems(a);
        click(a, R.id.buttonTreasure);
        View d = dialog(a);
        ViewGroup hole = d.findViewById(R.id.layout_2);
        int before = hole.getChildCount();
        // The first search in the middle hole finds the dwarf, appends its image after the hole's
        // existing children and adds one gem.
        hole.performClick();
        assertEquals(a.getString(R.string.good_luck_dwarf), text(d, R.id.editTextBody));
        ImageView found = (ImageView) hole.getChildAt(before);
        assertEquals(R.drawable.dwarf1, shadowOf(found.getDrawable()).getCreatedFromResId());
        assertEquals(g + 1, gems(a));
        assertEquals(String.valueOf(g + 1), text(a.findViewById(R.id.relLayoutMain), R.id.tv_gems));
        // Every hole loses its listener after one search, so each opening allows a single dig.
        for (int id : new int[]{R.id.layout_1, R.id.layout_2, R.id.layout_3})
            assertFalse(d.findViewById(id).hasOnClickListeners());
        click(a, R.id.buttonTreasure);
        // Reopening right away is refused with a next_ask toast followed by the time left.
        assertTrue(toast().startsWith(a.getString(R.string.next_ask) + " "));
    }

    @Test
    public void pondShowsLoreThrowsGemForRewardThenWaits() throws Exception {
        MainActivity a = start(p -> {});
        // Waits up to about 5 s for startup work to store "curr_pond_phrase" before the pond
        // opens.
        for (int i = 0; i < 50 && a.sp.getString("curr_pond_phrase", "").isEmpty(); i++) Launch.settle(100);
        click(a, R.id.buttonPond);
        View d = dialog(a);
        assertEquals(View.VISIBLE, d.findViewById(R.id.ln_lore).getVisibility());
        assertTrue(text(d, R.id.pond_info2).startsWith("Here lies an ancient magical pond"));
        int g = gems(a);
        d.findViewById(R.id.layout_send).performClick();
        Dialog f = null;
        // Polls up to about 10 s for a showing window that contains icon_pond, the result of the
        // throw.
        for (int i = 0; i < 100 && f == null; i++) {
            Launch.settle(100);
            Dialog l = ShadowDialog.getLatestDialog();
            if (l != null && l.isShowing() && l.findViewById(R.id.icon_pond) != null) f = l;
        }
        assertNotNull(f);
        // the reward table: net gems (the thrown one included) and places, by the text shown
        String[] prize = {"pond_price_1", "pond_price_2", "pond_price_3", "pond_price_4", "pond_price_5", "pond_price_6"};
        // Rows line up with prize: "pond_price_5" means one gem fewer and 13 places, while
        // "pond_price_4" means no change at all.
        int[][] effect = {{9, 0}, {4, 0}, {1, 0}, {0, 0}, {-1, 1}, {-1, 0}};
        String shown = text(f.getWindow().getDecorView(), R.id.pond_info);
        int k = 0;
        while (!a.getString(a.getResources().getIdentifier(prize[k], "string", a.getPackageName())).equals(shown)) k++;
        assertEquals(g + effect[k][0], gems(a));
        // Places are read with 12 as the unset value, so the expected count is 12 plus the row's
        // place effect.
        assertEquals(12 + effect[k][1], a.sp.getInt("curr_storage", 12));
        assertEquals(String.valueOf(gems(a)), text(a.findViewById(R.id.relLayoutMain), R.id.tv_gems));
        // A second throw at once is refused with the pond_wait toast.
        d.findViewById(R.id.layout_send).performClick();
        assertTrue(toast().startsWith(a.getString(R.string.pond_wait)));
    }

    @Test
    public void purchasesShowTheStorePriceGrantNothingAndHideInAnInvalidCountry() throws Exception {
        // check_ads is fresh, so no remote ad settings come late to recheck the country
        MainActivity a = start(p -> p.putString("uid", "u1").putInt("numberOfWishes", 1).putLong("check_ads", System.currentTimeMillis()));
        // Each premium row must show the price "$0.99" and, once tapped, grant nothing: ad-free
        // stays off and the premium button stays on screen.
        click(a, R.id.button_premium);
        View d = dialog(a);
        int[][] premium = {{R.id.purchase_ads, R.id.price_ads}, {R.id.purchase_ads2, R.id.price_ads_2}, {R.id.purchase_ads4, R.id.price_ads_4}};
        for (int[] row : premium) tapPricedRow(d, row[0], row[1]);
        assertFalse(MainActivity.isAdFreeActive(a));
        assertTrue(a.findViewById(R.id.button_premium).isShown());

        int g = gems(a);
        click(a, R.id.linear_gem);
        d = dialog(a);
        tapPricedRow(d, R.id.purchase_5, R.id.price_5);
        tapPricedRow(d, R.id.purchase_50, R.id.price_50);
        assertEquals(g, gems(a));
        // In the gem dialog this row buys nothing itself; it switches to the premium dialog.
        d.findViewById(R.id.purchase_ads).performClick();                       // remove ads opens premium
        assertTrue(dialog(a).findViewById(R.id.purchase_ads4).isShown());

        click(a, R.id.wizard_compa_container);
        dialog(a).findViewById(R.id.ln_change_compa).performClick();
        tapPricedRow(dialog(a), R.id.ln_unlock, R.id.tv_unlock_price);
        assertFalse(MainActivity.areWizardUnlocked(a));
        click(a, R.id.buttonCloud);
        tapPricedRow(dialog(a), R.id.ln_unlock, R.id.tv_unlock_price);
        assertFalse(MainActivity.areCloudsUnlocked(a));

        // With "valid_country" false, every purchase row in the premium, gem, companion and cloud
        // dialogs is hidden.
        a.sp.edit().putBoolean("valid_country", false).commit();              // the code's own rule hides them all
        click(a, R.id.button_premium);
        for (int[] row : premium) assertEquals(View.GONE, dialog(a).findViewById(row[0]).getVisibility());
        click(a, R.id.linear_gem);
        for (int id : new int[]{R.id.purchase_5, R.id.purchase_50, R.id.purchase_ads})
            assertEquals(View.GONE, dialog(a).findViewById(id).getVisibility());
        click(a, R.id.wizard_compa_container);
        dialog(a).findViewById(R.id.ln_change_compa).performClick();
        assertEquals(View.GONE, dialog(a).findViewById(R.id.ln_unlock).getVisibility());
        click(a, R.id.buttonCloud);
        assertEquals(View.GONE, dialog(a).findViewById(R.id.ln_unlock).getVisibility());
    }

    @Test
    public void saveLimitAndStoragePurchaseNeedCapacityAndTwoGems() throws Exception {
        MainActivity a = start(p -> p.putString("uid", "u1").putInt("numberOfWishes", 20).putString("userLastWish", "a boat")
                .putInt("lastChance", 50).putString("curr_wish_phrase", "The wizards looked closer."));
        Dbhandler db = new Dbhandler(a);
        // Twelve wishes fill the default 12 places, so saving the last wish is refused.
        for (int i = 1; i <= 12; i++) db.addNewWish(new Wish(i, 50, "wish " + i, "reply", "msg", "", ""));
        click(a, R.id.wizard_compa_container);                          // companion -> last wish -> save
        dialog(a).findViewById(R.id.ln_view_last).performClick();
        View save = dialog(a).findViewById(R.id.button_save);
        save.performClick();
        assertEquals(a.getString(R.string.save_limit_reached), message());
        assertEquals(12, db.getUserWishes().size());
        // Raising "curr_storage" to 13 leaves one free place, and the same save button now saves.
        a.sp.edit().putInt("curr_storage", 13).commit();               // one place bought
        save.performClick();
        assertEquals(a.getString(R.string.wish_saved), toast());
        assertEquals(13, db.getUserWishes().size());

        a.sp.edit().putInt("amount_dwarfs", 1).commit();               // one gem: the buy icon explains
        click(a, R.id.buttonSaved);
        dialog(a).findViewById(R.id.iv_buy).performClick();
        // With one gem, below the cost of 2, the buy icon still shows but only explains the
        // purchase.
        assertEquals(a.getString(R.string.purchase_chest_info), message());
        a.sp.edit().putInt("amount_dwarfs", 0).commit();               // none: no buy icon
        click(a, R.id.buttonSaved);
        // With no gems the buy icon is hidden.
        assertEquals(View.GONE, dialog(a).findViewById(R.id.iv_buy).getVisibility());
    }

    @Test
    public void rewardIntervalComesFromSettingsAndShowsTimeLeft() throws Exception {
        MainActivity a = start(p -> {});
        // With the last reward 45 s ago, at most 15 s left means a default interval of 60 s.
        a.sp.edit().putLong("last_reward", System.currentTimeMillis() - 45_000).commit();
        click(a, R.id.linear_gem);
        dialog(a).findViewById(R.id.watch_ad).performClick();
        assertWait(a.getString(R.string.wait_reward) + " ", 15, message());
        int g = gems(a);
        // A 30 s interval is shorter than the 45 s already passed, so the next tap grants the gem.
        a.sp.edit().putLong("reward_interval", 30_000).commit();      // as the ad settings store it
        dialog(a).findViewById(R.id.watch_ad).performClick();
        idle();
        assertEquals(g + 1, gems(a));
    }

    @Test
    public void redeemFromInfoWaitsFiveMinutesAfterARedeemedCode() throws Exception {
        MainActivity a = start(p -> p.putString("uid", "u1").putInt("numberOfWishes", 1));
        // A code redeemed 120 s ago leaves 180 s of the five-minute wait, and the toast appears
        // without waiting for any request.
        a.sp.edit().putLong("last_redeem", System.currentTimeMillis() - 120_000).commit();
        click(a, R.id.buttonInfo);
        dialog(a).findViewById(R.id.ln_redeem).performClick();
        Dialog r = ShadowDialog.getLatestDialog();
        ((EditText) r.findViewById(R.id.editTextBody)).setText("MAGIC7");
        r.findViewById(R.id.layout_send).performClick();
        assertWait(a.getString(R.string.redeem_wait) + "\n\n", 180, toast());
    }

    @Test
    public void pondWaitsHundredSecondsAndNeedsAGem() throws Exception {
        MainActivity a = start(p -> {});
        // A last use 60 s ago leaves 40 s of the 100 s wait.
        a.sp.edit().putLong("last_pond_used", System.currentTimeMillis() - 60_000).commit();
        click(a, R.id.buttonPond);
        dialog(a).findViewById(R.id.layout_send).performClick();
        assertWait(a.getString(R.string.pond_wait) + "\n\n", 40, toast());
        a.sp.edit().putInt("amount_dwarfs", 0).commit();
        dialog(a).findViewById(R.id.layout_send).performClick();
        // This tap still falls inside the wait yet shows cost_pond, so the gem check runs before
        // the wait check.
        assertEquals(a.getString(R.string.cost_pond), toast());
    }

    @Test
    public void treasureSearchLimitsAndFindsBeyondTheDwarf() throws Exception {
        MainActivity a = start(p -> p.putBoolean("never_used_search", false));
        long now = System.currentTimeMillis();
        // Three searches with the last 30 s ago leave 45 s of the 75 s cooldown.
        a.sp.edit().putInt("dwarf_search", 3).putLong("last_dwarf_search", now - 30_000).commit();
        click(a, R.id.buttonTreasure);                                  // three used: 75 s cooldown
        assertWait(a.getString(R.string.next_ask) + " ", 45, toast());
        // Seven searches in the half-hour window, the last 600 s ago, leave 1200 s of the 1800 s.
        a.sp.edit().putInt("dwarf_search2", 7).putLong("last_dwarf_search2", now - 600_000).commit();
        click(a, R.id.buttonTreasure);                                  // seven in 30 min
        assertWait(a.getString(R.string.next_ask2) + " ", 1200, toast());
        // dwarf_search is still 3 here; after 160 s the dialog opens with two searches left.
        a.sp.edit().putInt("dwarf_search2", 0).putLong("last_dwarf_search", now - 160_000).commit();
        click(a, R.id.buttonTreasure);                                  // 160 s restore two searches
        assertEquals("2", text(dialog(a), R.id.tv_left));

        // After a first dwarf: the other holes hold a chest (one more place) until one is found,
        // then a mole or a worm; the dwarf's hole gives a gem.
        a.sp.edit().putBoolean("drawf_found", true).putBoolean("found_first_mole", true).commit();
        boolean chest = false, critter = false;
        // Outcomes are random, so the loop digs up to 60 times until both a chest and a mole or
        // worm have turned up; counters are reset each round so no cooldown blocks it.
        for (int i = 0; i < 60 && !(chest && critter); i++) {
            a.sp.edit().putInt("dwarf_search", 0).putInt("dwarf_search2", 0).putInt("mole_found", 0).commit();
            int g = gems(a), places = a.sp.getInt("curr_storage", 12), worms = a.sp.getInt("worm_found", 0);
            boolean hadChest = a.sp.getBoolean("found_chest", false);
            click(a, R.id.buttonTreasure);
            View d = dialog(a);
            d.findViewById(R.id.layout_1).performClick();
            String t = text(d, R.id.editTextBody);
            boolean isDwarf = t.equals(a.getString(R.string.good_luck_dwarf));
            boolean isChest = t.equals(a.getString(R.string.good_luck_chest));
            boolean isMole = t.equals(a.getString(R.string.luck_dwarf));
            boolean isWorm = t.equals(a.getString(R.string.found_worm));
            assertTrue(t, isDwarf || isChest || isMole || isWorm);
            // Before any chest has been found, the first hole never yields a mole or a worm.
            if (!hadChest) assertFalse(isMole || isWorm);
            assertEquals(g + (isDwarf ? 1 : 0), gems(a));
            assertEquals(places + (isChest ? 1 : 0), a.sp.getInt("curr_storage", 12));
            assertEquals(isMole ? 1 : 0, a.sp.getInt("mole_found", 0));
            assertEquals(worms + (isWorm ? 1 : 0), a.sp.getInt("worm_found", 0));
            // Each dig counts exactly one search, as the counter was reset to 0 just before.
            assertEquals(1, a.sp.getInt("dwarf_search", 0));
            chest |= isChest;
            critter |= isMole || isWorm;
        }
        assertTrue(chest && critter);
    }

    // ---- helpers
    interface Prefs { void set(SharedPreferences.Editor e); }

    static MainActivity start(Prefs prefs) throws Exception {
        // Preferences are committed before the activity starts so that its startup code reads
        // them.
        SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
        prefs.set(e);
        e.commit();
        return Launch.start();
    }

    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    static void click(MainActivity a, int id) {
        // Fails when the view is hidden, so a tap never reaches a view the user could not see.
        assertTrue(a.findViewById(id).isShown());
        a.findViewById(id).performClick();
        idle();
    }

    /** A purchase row: shown with the store stand-in's sample price, then tapped. */
    static void tapPricedRow(View d, int row, int price) {
        assertTrue(d.findViewById(row).isShown());
        assertEquals("$0.99", text(d, price));
        d.findViewById(row).performClick();
        idle();
    }

    /** A wait message: the prefix, then the time left ("2m 59s", "40s"), at most max seconds. */
    static void assertWait(String prefix, int max, String shown) {
        assertTrue(shown, shown.startsWith(prefix));
        // Minutes and seconds are both optional: "2m 59s" gives 179, "40s" gives 40, and an empty
        // rest gives 0.
        Matcher m = Pattern.compile("(?:(\\d+)m ?)?(?:(\\d+)s)?").matcher(shown.substring(prefix.length()));
        assertTrue(shown, m.matches());
        int s = (m.group(1) == null ? 0 : 60 * Integer.parseInt(m.group(1))) + (m.group(2) == null ? 0 : Integer.parseInt(m.group(2)));
        // Allows 10 s for time passing during the test, so a max of 180 accepts 170 to 180.
        assertTrue(shown, s <= max && s >= max - 10);
    }

    /** The dialog shown in the activity's dialog area. */
    static View dialog(MainActivity a) {
        ViewGroup area = a.findViewById(R.id.layout_dialog);
        assertEquals(View.VISIBLE, area.getVisibility());
        // The current dialog is the area's first child.
        return area.getChildAt(0);
    }

    /** The saved-wish list, laid out so it holds its rows. */
    static ListView rows(MainActivity a) {
        ListView list = dialog(a).findViewById(R.id.dialog_listview);
        // A ListView builds its rows only during layout, so the list is measured and laid out at
        // 480 by 2000 pixels before its children are read.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list;
    }

    static String text(View root, int id) { return ((TextView) root.findViewById(id)).getText().toString(); }

    /**
     * Gems are stored under "amount_dwarfs", with an unset value counting as 0.
     */
    static int gems(MainActivity a) { return a.sp.getInt("amount_dwarfs", 0); }

    /** Text of the latest info message dialog. */
    static String message() {
        // Reads the latest separate window, not the in-activity area that dialog returns.
        return text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.editTextBody);
    }
}

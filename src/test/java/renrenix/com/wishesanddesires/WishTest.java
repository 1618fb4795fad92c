/*
 * Robolectric tests of the wish flow, from typing a wish to the actions on its result. The send
 * helper opens the wish dialog and taps send. The wish helper then waits until the curr_page
 * preference reads "show_new" and returns layout_dialog, and analyse waits in the same way for
 * "dialog_last". Expected chances come from WishServer.chance for the same text. Network failures
 * are produced by clearing the active network or by pointing server_url at a port where nothing
 * listens.
 */
package renrenix.com.wishesanddesires;

import static renrenix.com.wishesanddesires.Launch.toast;
import static renrenix.com.wishesanddesires.Launch.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import renrenix.com.wishesanddesires.util.Dbhandler;
import renrenix.com.wishesanddesires.util.Wish;
import stubserver.WishServer;

/** Making a wish from the main screen and acting on its result. */
@RunWith(RobolectricTestRunner.class)
public class WishTest {
    /**
     * Set by send on first use, or by tests that must seed preferences before sending. JUnit makes
     * a new instance for each test, so every test starts with null.
     */
    private MainActivity a;

    /** Taps the wish area, types the wish into the wish dialog and sends it. */
    private Dialog send(String wish) throws Exception {
        // The activity is started only if the test has not started it already.
        if (a == null) a = Launch.start();
        a.findViewById(R.id.linearCenterButtons).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.editTextBody)).setText(wish);
        d.findViewById(R.id.layout_send).performClick();
        return d;
    }

    /** Sends the wish and waits for the result screen. */
    private View wish(String wish) throws Exception {
        send(wish);
        // curr_page records the screen currently displayed, and waitFor polls until it names the
        // result screen.
        waitFor(() -> page("show_new"));
        return a.findViewById(R.id.layout_dialog);
    }

    /** Taps "analyse" and waits for the result screen that shows the analysis. */
    private View analyse(View result) {
        result.findViewById(R.id.tv_analyse).performClick();
        waitFor(() -> page("dialog_last"));
        return a.findViewById(R.id.layout_dialog);
    }

    private boolean page(String p) {
        // The "" default means a missing key never matches a page name.
        return p.equals(a.sp.getString("curr_page", ""));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private String main(int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /** The waiting dialogs' texts, in the order they were shown. */
    private List<String> waitingTexts() {
        List<String> t = new ArrayList<>();
        // Dialogs without a title view, or with any other title, are skipped, so only the
        // sending-wish dialogs are collected.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            View title = d.findViewById(R.id.dialogTitleSettings);
            if (title != null && a.getString(R.string.sendingWish).equals(((TextView) title).getText().toString())) {
                t.add(text(d, R.id.editTextBody));
            }
        }
        return t;
    }

    private List<String> strings(int... ids) {
        List<String> s = new ArrayList<>();
        // Each expected text gets five dots appended, the form the waiting dialogs show.
        for (int id : ids) s.add(a.getString(id) + ".....");
        return s;
    }

    private static int seconds(String hms) {
        String[] p = hms.split(":");
        // Reads minutes and seconds and ignores hours, so "00:04:55" gives 4*60+55 = 295. It is
        // only correct for waits under an hour.
        return Integer.parseInt(p[1]) * 60 + Integer.parseInt(p[2]);
    }

    @Test
    public void wishEndToEnd() throws Exception {
        View r = wish("to fly over the sea");
        List<String> waiting = waitingTexts();
        // One wish shows three waiting texts in turn. Each of the second and third is drawn from
        // its own group of five strings.
        assertEquals(3, waiting.size());
        assertTrue(waiting.get(0).endsWith("....."));
        assertTrue(strings(R.string.contactingmars2, R.string.contactingmars4, R.string.contactingmars11,
                R.string.contactingmars8, R.string.contactingmars5).contains(waiting.get(1)));
        assertTrue(strings(R.string.contactingmars6, R.string.contactingmars3, R.string.contactingmars9,
                R.string.contactingmars10, R.string.contactingmars7).contains(waiting.get(2)));

        assertEquals("to fly over the sea", text(r, R.id.dialogTitleSettings));
        assertEquals(WishServer.chance("to fly over the sea") + "%", text(r, R.id.chance));
        assertFalse(text(r, R.id.editTextBody).isEmpty());
        assertEquals(1, a.sp.getInt("numberOfWishes", 0));
        // Sending one wish spends one of the five starting gems.
        assertEquals("4", main(R.id.tv_gems));
        assertEquals(a.getString(R.string.thinkOnWishes), main(R.id.button1));

        // The label counts down from the five-minute wait (the app reads the wall clock).
        int left = seconds(main(R.id.timeleft));
        // The sleep moves the wall clock forward, which the label reads, and idling for a second
        // lets the label redraw with a smaller value.
        assertTrue(left > 280 && left <= 300);
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(seconds(main(R.id.timeleft)) < left);

        a.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(View.GONE, a.findViewById(R.id.layout_dialog).getVisibility());
    }

    @Test
    public void emptyWishShowsNotNull() throws Exception {
        // An empty wish gives the notNull toast, leaves the dialog open and is not counted.
        Dialog d = send("");
        assertEquals(a.getString(R.string.notNull), toast());
        assertTrue(d.isShowing());
        assertEquals(0, a.sp.getInt("numberOfWishes", 0));
    }

    @Test
    public void pastedNewlinesAreStrippedInTheLoveLuckAndChristmasWishFields() throws Exception {
        a = Launch.start();
        for (Runnable open : new Runnable[]{a::showDialogWishLove, a::showDialogWishLuck, a::showDialogWishXmas}) {
            open.run();
            EditText body = ShadowDialog.getLatestDialog().findViewById(R.id.editTextBody);
            // Each of the three dialogs strips newlines as the text is set, so "a\nb\n\nc\n"
            // becomes "abc".
            body.setText("a\nb\n\nc\n");
            assertEquals("abc", body.getText().toString());
        }
    }

    @Test
    public void offlineShowsCheckConnex() throws Exception {
        a = Launch.start();
        a.findViewById(R.id.linearCenterButtons).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.editTextBody)).setText("a sunny day");
        // The network is cleared after typing and before sending. The send then fails with
        // checkConnex, shows no waiting dialog and keeps all 5 gems.
        shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        d.findViewById(R.id.layout_send).performClick();
        assertEquals(a.getString(R.string.checkConnex), toast());
        // The 300 ms settle gives any waiting dialog time to appear before the test checks that
        // none did.
        Launch.settle(300);
        assertTrue(waitingTexts().isEmpty());
        assertEquals(5, a.sp.getInt("amount_dwarfs", 0));

        // Offline, the wish area itself only says so.
        d.dismiss();
        // With the network still cleared, tapping the wish area shows no_connex2 instead of the
        // wish dialog.
        a.findViewById(R.id.linearCenterButtons).performClick();
        assertEquals(a.getString(R.string.no_connex2), text(ShadowDialog.getLatestDialog(), R.id.editTextBody));
    }

    @Test
    public void analyseThenSave() throws Exception {
        // "--_--" separates the stored fields, so the wish keeps a single dash instead.
        View r = wish("sail--_--home");
        String reply = text(r, R.id.editTextBody);
        // Save is hidden until the wish has been analysed.
        assertEquals(View.GONE, r.findViewById(R.id.button_save).getVisibility());

        r = analyse(r);
        String analysis = text(r, R.id.tv_analyse2);
        assertTrue(analysis, analysis.startsWith("The wizards have read your wish, \"sail-home\""));
        assertEquals(View.VISIBLE, r.findViewById(R.id.linear_analyse).getVisibility());
        assertEquals(reply, text(r, R.id.editTextBody));
        assertEquals("sail-home", text(r, R.id.dialogTitleSettings));

        // Saving hides the button. It stores a single row, key 1, holding the cleaned wish, its
        // chance, the reply, the analysis and today's date as yyyy-MM-dd.
        r.findViewById(R.id.button_save).performClick();
        assertEquals(a.getString(R.string.wish_saved), toast());
        assertEquals(View.GONE, r.findViewById(R.id.button_save).getVisibility());
        List<Wish> saved = new Dbhandler(a).getUserWishes();
        assertEquals(1, saved.size());
        Wish w = saved.get(0);
        assertEquals(1, w.getKey());
        assertEquals(WishServer.chance("sail-home"), w.getChance());
        assertEquals("sail-home", w.getWish());
        assertEquals(reply, w.getResponse_wizard());
        assertEquals(analysis, w.analysis);
        assertTrue(w.getMessage().contains(w.getChance() + "%"));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), w.getDate());
    }

    @Test
    public void shareSendsTheResult() throws Exception {
        View r = wish("a garden full of roses");
        // Share opens a chooser around an ACTION_SEND whose text starts "<reply> -<chance>- " and
        // also contains the wish.
        r.findViewById(R.id.dialogButtonShare).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String shared = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(shared.startsWith(text(r, R.id.editTextBody) + " -" + text(r, R.id.chance) + "- "));
        assertTrue(shared.contains("a garden full of roses"));
    }

    @Test
    public void copyPutsTheResultOnTheClipboard() throws Exception {
        View r = wish("a garden full of roses");
        // The copied text has the same start as the shared text, ends with viewdIn and is
        // confirmed by a toast.
        r.findViewById(R.id.dialog_button_copy).performClick();
        ClipboardManager cb = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        String copied = cb.getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(copied.startsWith(text(r, R.id.editTextBody) + " -" + text(r, R.id.chance) + "- "));
        assertTrue(copied.endsWith(a.getString(R.string.viewdIn)));
        assertEquals(a.getString(R.string.copied_to_cb), toast());

        r.findViewById(R.id.close_dialog).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.layout_dialog).getVisibility());
    }

    /** Taps a voice in the open voice picker; the test plays the speech engine finishing its start. */
    private String speak(Dialog picker, int voice) {
        // The tap creates the speech engine. Calling its init listener with SUCCESS and then
        // idling lets the app speak, and the spoken text is read from that same latest instance.
        picker.findViewById(voice).performClick();
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText();
    }

    @Test
    public void listenSpeaksTheResult() throws Exception {
        View r = wish("a garden full of roses");
        r.findViewById(R.id.button_audio).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        String spoken = speak(picker, R.id.voice2);
        // The spoken form joins the reply and the chance with spaces and contains no dash, unlike
        // the shared text.
        assertTrue(spoken.startsWith(text(r, R.id.editTextBody) + " " + text(r, R.id.chance) + " "));
        assertFalse(spoken.contains("-"));

        // Typed text is spoken instead, only while the picker is open.
        ((EditText) picker.findViewById(R.id.et_speech)).setText("Hello wizards");
        // voice1 speaks the typed text. After the picker is closed and reopened, voiceR speaks the
        // result again, so the typed text is not kept.
        assertEquals("Hello wizards", speak(picker, R.id.voice1));
        picker.findViewById(R.id.close_dialog).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        r.findViewById(R.id.button_audio).performClick();
        assertEquals(spoken, speak(ShadowDialog.getLatestDialog(), R.id.voiceR));
    }

    /** Opens the rune picker and taps rune i (0 is the cross). */
    private void pickRune(View result, int i) {
        result.findViewById(R.id.iv_rune).performClick();
        ViewGroup runes = ShadowDialog.getLatestDialog().findViewById(R.id.rune_container);
        // Rows: the cross, a separator, runes 1..3, runes 4..6.
        ViewGroup row = (ViewGroup) runes.getChildAt(i == 0 ? 0 : i <= 3 ? 2 : 3);
        row.getChildAt(i == 0 ? 0 : (i - 1) % 3).performClick();
    }

    @Test
    public void runeChangesFrameAndWaitsBetweenRunes() throws Exception {
        View r = wish("a garden full of roses");
        // Rune 2 stores frame 2, shows the frame and colors the chance text blue3.
        pickRune(r, 2);
        assertEquals(2, a.sp.getInt("curr_framew", 0));
        assertEquals(View.VISIBLE, r.findViewById(R.id.framework).getVisibility());
        assertEquals(a.getColor(R.color.blue3), ((TextView) r.findViewById(R.id.chance)).getCurrentTextColor());

        // A second rune picked within the cooldown opens a wait dialog. That dialog shows
        // tv_next_rune, hides voiceR and leaves frame 2 in place.
        pickRune(r, 5);
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        assertEquals(View.VISIBLE, wait.findViewById(R.id.tv_next_rune).getVisibility());
        assertEquals(View.GONE, wait.findViewById(R.id.voiceR).getVisibility());
        assertEquals(2, a.sp.getInt("curr_framew", 0));

        // Once the cooldown is over the wait dialog offers the rune.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MainActivity.TIME_RUNE + 100));
        assertEquals(View.VISIBLE, wait.findViewById(R.id.voiceR).getVisibility());
        wait.findViewById(R.id.voiceR).performClick();
        assertEquals(5, a.sp.getInt("curr_framew", 0));
        assertEquals(a.getColor(R.color.red2), ((TextView) r.findViewById(R.id.chance)).getCurrentTextColor());

        // The cross needs no wait and removes the frame.
        pickRune(r, 0);
        // The -1 default makes the check fail if the key were missing, so frame 0 must actually be
        // stored.
        assertEquals(0, a.sp.getInt("curr_framew", -1));
        assertEquals(View.GONE, r.findViewById(R.id.framework).getVisibility());
    }

    @Test
    public void tenthWishIsASuperWish() throws Exception {
        a = Launch.start();
        // With 9 wishes already made, the next wish is the tenth. The loop tries "castle 0",
        // "castle 1" and so on until WishServer.chance gives at least 66.
        a.sp.edit().putInt("numberOfWishes", 9).commit();
        String wish = "castle 0";
        for (int i = 1; WishServer.chance(wish) < 66; i++) wish = "castle " + i;
        View r = wish(wish);
        List<String> waiting = waitingTexts();
        // The super wish uses the collapse texts while waiting, replies with response11 and stores
        // nextSuperWish as 100.
        assertTrue(strings(R.string.collapse10, R.string.collapse11, R.string.collapse12).contains(waiting.get(1)));
        assertTrue(strings(R.string.collapse20, R.string.collapse21, R.string.collapse22).contains(waiting.get(2)));
        assertEquals(a.getString(R.string.response11), text(r, R.id.editTextBody));
        assertEquals(100, a.sp.getInt("nextSuperWish", 0));
        // The analysed result keeps the super wish's reply.
        assertEquals(a.getString(R.string.response11), text(analyse(r), R.id.editTextBody));
    }

    @Test
    public void serverDownGivesOnePercentAndAnalyseFails() throws Exception {
        a = Launch.start();
        int port;
        // Port 0 asks for a free port, and the socket is closed when the try block ends, so
        // nothing listens there when the app connects.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        a.sp.edit().putString("server_url", "http://127.0.0.1:" + port + "/").commit();
        View r = wish("rain tomorrow");
        // When the server cannot be reached, the wish still completes and shows a 1% chance.
        assertEquals("1%", text(r, R.id.chance));

        r.findViewById(R.id.tv_analyse).performClick();
        // The error toast arrives after the failed request, so the test polls for it. The page
        // stays "show_new".
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(a.getString(R.string.error_ai), toast());
        assertTrue(page("show_new"));
    }

    @Test
    public void wishAreaNeedsAGem() throws Exception {
        a = Launch.start();
        // With 0 gems, tapping the wish area opens no popup and shows the in-app screen that
        // contains titleInfo.
        a.sp.edit().putInt("amount_dwarfs", 0).commit();
        a.findViewById(R.id.linearCenterButtons).performClick();
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(a.findViewById(R.id.layout_dialog).isShown());
        assertTrue(a.findViewById(R.id.layout_dialog).findViewById(R.id.titleInfo) != null);
    }

    @Test
    public void flaggedUserSavesWithoutAnalysisWithinStorage() throws Exception {
        a = Launch.start();
        // A count of 3 flags with a current last_flagged gives a chance in [20, 80), hides analyse
        // and offers save directly.
        a.sp.edit().putInt("flagged_user_count", 3).putLong("last_flagged", System.currentTimeMillis())
                .putInt("curr_storage", 0).commit();
        View r = wish("a new bicycle");
        int chance = Integer.parseInt(text(r, R.id.chance).replace("%", ""));
        assertTrue(chance >= 20 && chance < 80);
        assertEquals(View.GONE, r.findViewById(R.id.tv_analyse).getVisibility());
        assertEquals(View.VISIBLE, r.findViewById(R.id.button_save).getVisibility());

        r.findViewById(R.id.button_save).performClick();
        // With curr_storage at 0, saving shows save_limit_reached, sets show_purchase_space and
        // stores nothing.
        assertEquals(a.getString(R.string.save_limit_reached), text(ShadowDialog.getLatestDialog(), R.id.editTextBody));
        assertTrue(a.sp.getBoolean("show_purchase_space", false));
        assertTrue(new Dbhandler(a).getUserWishes().isEmpty());

        // Raising curr_storage to 12 lets the same save go through, and the stored analysis is
        // empty.
        a.sp.edit().putInt("curr_storage", 12).commit();
        r.findViewById(R.id.button_save).performClick();
        Wish w = new Dbhandler(a).getUserWishes().get(0);
        assertEquals("a new bicycle", w.getWish());
        assertEquals("", w.analysis);
    }
}

package renrenix.com.wishesanddesires;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import renrenix.com.wishesanddesires.util.AsynkTasks;
import renrenix.com.wishesanddesires.util.CallPhpServer;
import java.util.Random;

public class MainActivity extends AppCompatActivity {
    public static String[] wizards_names = {"Nerbem", "Aurimel", "Inuka", "Erberah", "Onom", "Kaulam", "Batiem", "Leiure", "Moneiva", "Usildena", "Bernardo", "Tim & Tam", "Elisenda", "Melania"};
    public static int LIMIT_ADD_GEM = 2, LIMIT_DWARF = 3, LIMIT_MAX_GEMS = 5, NUM_PHRASES = 45;
    public static long timeToNextPhrase = 140000;
    static Typeface typeface;
    Activity activity;
    SharedPreferences sp;

    public void showDialogOverview() {

        // The overview needs a connection. When offline, a message is shown and no dialog is
        // built.
        if (!CallPhpServer.isOnline(activity)) {
            showMessage(getResources().getString(R.string.no_connex2));
            return;
        }
        // This flag is written before the dialog is built, and only after the online check passes.
        sp.edit().putBoolean("ad_square", true).commit();
        LinearLayout ln_read, ln_change, ln_view, ln_bg, ln_phrase;
        View overviewDialog = createDialog("custom_dialog_overview");
        ImageView close_button_overview = (ImageView) overviewDialog
                .findViewById(R.id.close_dialog);
        close_button_overview.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismissDialog();
                show_inters();
            }
        });

        TextView dialogTitle = (TextView) overviewDialog
                .findViewById(R.id.dialogTitleSettings);
        // curr_wizard is 1-based, so index 0 of wizards_names is wizard 1. A stored value of 0 or
        // above 14 throws here.
        dialogTitle.setText(wizards_names[sp.getInt("curr_wizard", 1) - 1]);
        dialogTitle.setTypeface(typeface, Typeface.BOLD);
        dialogTitle.setShadowLayer(3.5f, 1.0f, 1.0f, Color.WHITE);

        ImageView img_pro = ((ImageView) overviewDialog.findViewById(R.id.img_pro));
        Drawable myDrawable = null;
        // i picks the wizard drawable ("wizard" + i) and the per-wizard keys used below
        // ("numberOfWishes_wiz" + i and the background keys).
        final int i = sp.getInt("curr_wizard", 1);
        if (i == 1)
            myDrawable = getResources().getDrawable(
                    getResources().getIdentifier("wizard" + 1, "drawable",
                            getPackageName()));
        else
            myDrawable = getResources().getDrawable(
                    getResources().getIdentifier("wizard" + i, "drawable",
                            getPackageName()));
        if (myDrawable != null)
            img_pro.setImageDrawable(myDrawable);
        img_pro.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismissDialog();
                show_dialog_wizards("wizard");
            }
        });

        TextView tv = (TextView) overviewDialog
                .findViewById(R.id.tv_phrase);
        tv.setTypeface(typeface);
        // Any failure while loading the phrase is swallowed, so the dialog still opens with the
        // text view left unset.
        try {
            // 0 means no phrase has been picked yet. A random id from 1 to NUM_PHRASES (1 to 45)
            // is stored once and reused on later openings.
            if (sp.getInt("curr_phrase", 0) == 0)
                sp.edit().putInt("curr_phrase", new Random().nextInt(NUM_PHRASES) + 1).commit();
            int identifier = getResources().getIdentifier("phrase" + sp.getInt("curr_phrase", new Random().nextInt(NUM_PHRASES) + 1), "string", getPackageName());
            tv.setText(getResources().getString(identifier));
            String curr_phrase_from_ai = sp.getString("curr_companion_phrase", "");
            // A stored companion phrase, when not empty, replaces the bundled phrase resource.
            if (curr_phrase_from_ai != null && curr_phrase_from_ai.length() > 0)
                tv.setText("" + curr_phrase_from_ai);
        } catch (Exception e) {
        }

        TextView tv_ad = (TextView) overviewDialog
                .findViewById(R.id.tv_view_ad);
        tv_ad.setTypeface(typeface, Typeface.BOLD);
        tv_ad.setShadowLayer(3.5f, 1.0f, 1.0f, Color.BLACK);

        TextView dwarf_amount = (TextView) overviewDialog
                .findViewById(R.id.dwarfs_amount);
        dwarf_amount.setTypeface(typeface);
        dwarf_amount.setShadowLayer(3.5f, 1.0f, 1.0f, Color.YELLOW);

        TextView tv_book = (TextView) overviewDialog
                .findViewById(R.id.tv_book);
        tv_book.setTypeface(typeface, Typeface.BOLD);

        TextView tv_view = (TextView) overviewDialog
                .findViewById(R.id.tv_view);
        tv_view.setTypeface(typeface, Typeface.BOLD);
        tv_view.setShadowLayer(3.5f, 1.0f, 1.0f, Color.BLACK);

        TextView tv_v = (TextView) overviewDialog
                .findViewById(R.id.tv_view_phrase);
        tv_v.setTypeface(typeface, Typeface.BOLD);
        tv_v.setShadowLayer(3.5f, 1.0f, 1.0f, Color.BLACK);

        TextView tv_v2 = (TextView) overviewDialog
                .findViewById(R.id.tv_view_change);
        tv_v2.setTypeface(typeface, Typeface.BOLD);
        tv_v2.setShadowLayer(3.5f, 1.0f, 1.0f, Color.BLACK);

        ln_read = (LinearLayout) overviewDialog
                .findViewById(R.id.ln_read_book);
        ln_read.setVisibility(View.GONE);
        ln_read.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismissDialog();
                showDialogListBooks();
            }
        });

        ln_change = (LinearLayout) overviewDialog
                .findViewById(R.id.ln_change_compa);
        ln_change.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismissDialog();
                show_dialog_wizards("wizard");
            }
        });

        ln_view = (LinearLayout) overviewDialog
                .findViewById(R.id.ln_view_last);
        // The "view last" entry is hidden until at least one wish has been made. Its click handler
        // is attached only when a wish exists.
        if (sp.getInt("numberOfWishes", 0) == 0)
            ln_view.setVisibility(View.GONE);
        else
            ln_view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismissDialog();
                    showDialogLast();
                }
            });

        ln_bg = (LinearLayout) overviewDialog
                .findViewById(R.id.ln_change_back);
        ln_bg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showDialogChangeBg();
            }
        });
        ln_bg.setVisibility(View.GONE);

        ln_phrase = (LinearLayout) overviewDialog
                .findViewById(R.id.ln_change_phrase);
        ln_phrase.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!CallPhpServer.isOnline(activity)) {
                    showMessage(activity.getResources().getString(R.string.no_connex2));
                    return;
                }
                long currTime = System.currentTimeMillis();
                long lastPhrase = sp.getLong("last_companion_phrase", 0);
                // Math.abs makes a last-request time in the future count as elapsed time too.
                long diff = Math.abs(lastPhrase - currTime);
                // The cooldown between companion requests is three times timeToNextPhrase: 140,000
                // × 3 = 420,000 ms, which is 7 minutes.
                long allowedSeconds = timeToNextPhrase * 3;
                if (diff < allowedSeconds) {
                    showMessage(activity.getResources().getString(R.string.next_phrase) + "\n" + "\n" +
                            convertDate2(String.valueOf(allowedSeconds - diff)));
                    setCountDown();
                } else {
                    String[] values = new String[]{"wise and old", "ancient and magic", "ancient and experienced", "wise and experienced",
                            "wise and cautious", "wise and curious", "curious and adventurer", "adventurer"};
                    // A random descriptor is stored under "search_companion" before the request
                    // starts. It is picked from 8 entries, so nextInt(8) must match the array
                    // length.
                    sp.edit().putString("search_companion", values[new Random().nextInt(8)]).commit();
                    new AsynkTasks.GetAiAnswer2(activity, sp.getString("language", "en").toUpperCase(), "companion").execute();
                }
            }
        });
        // The option is dimmed only while "last_phrase" holds a future time. This key is separate
        // from "last_companion_phrase" used by the cooldown above.
        if (sp.getLong("last_phrase", 0) - System.currentTimeMillis() > 0)
            ln_phrase.setAlpha(0.72f);
        if (sp.getInt("amount_dwarfs", 0) > 0) {
            overviewDialog.findViewById(R.id.dwarfs_found).setVisibility(View.GONE);
        } else
            overviewDialog.findViewById(R.id.dwarfs_found).setVisibility(View.GONE);

        if (sp.getInt("numberOfWishes", 0) > 0) {
            overviewDialog.findViewById(R.id.wishes_asked).setVisibility(View.VISIBLE);
            overviewDialog.findViewById(R.id.wishes_asked).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showCustomToast(getResources().getString(R.string.wishes_asked));
                }
            });
            // These styling lookups call the activity's findViewById, not the dialog's. They act
            // on views in the activity layout with these ids.
            TextView wishes_amount = ((TextView) findViewById(R.id.wishes_amount));
            wishes_amount.setTypeface(typeface, Typeface.BOLD);
            wishes_amount.setShadowLayer(5.3f, 4.0f, 4.0f, Color.WHITE);
            ((TextView) overviewDialog.findViewById(R.id.wishes_amount)).setText(
                    String.valueOf(sp.getInt("numberOfWishes", 0)));
            overviewDialog.findViewById(R.id.wishes_left).setVisibility(View.GONE);
            // Wishes still needed before the next super wish. With the default 10 and 3 wishes
            // made, that is 10 - 3 - 1 = 6.
            int forSuperWish = sp.getInt("nextSuperWish", 10) - sp.getInt("numberOfWishes", 0) - 1;
            TextView wishes_left = ((TextView) overviewDialog.findViewById(R.id.wishes_left_txt));
            TextView wishes_amount2 = ((TextView) findViewById(R.id.wishes_left_txt));
            wishes_amount2.setTypeface(typeface, Typeface.BOLD);
            wishes_amount2.setShadowLayer(5.3f, 4.0f, 4.0f, Color.WHITE);
            wishes_left.setText(String.valueOf(forSuperWish));
            overviewDialog.findViewById(R.id.wishes_left).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMessage(getResources().getString(R.string.wishes_left));
                }
            });
            // When no wishes remain until the super wish, the counter and its container are both
            // hidden.
            if (forSuperWish == 0) {
                wishes_left.setVisibility(View.GONE);
                overviewDialog.findViewById(R.id.wishes_left).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showMessage(getResources().getString(R.string.wishes_left));
                    }
                });
                overviewDialog.findViewById(R.id.wishes_left).setVisibility(View.GONE);
            }
            if (sp.getInt("numberOfWishes_wiz" + i, 0) > 0) {//wishes asked to the current wizard
                overviewDialog.findViewById(R.id.dwarfs_found2).setVisibility(View.VISIBLE);
                if (myDrawable != null)
                    ((ImageView) overviewDialog.findViewById(R.id.iv_mage_wishes)).setImageDrawable(myDrawable);
                ((TextView) overviewDialog.findViewById(R.id.dwarfs_amount2)).setText(
                        String.valueOf(sp.getInt("numberOfWishes_wiz" + i, 0)));
                ((TextView) overviewDialog.findViewById(R.id.dwarfs_amount2)).setTypeface(typeface);
                ((TextView) overviewDialog.findViewById(R.id.dwarfs_amount2)).setShadowLayer(3.5f, 1.0f, 1.0f, Color.YELLOW);
                overviewDialog.findViewById(R.id.dwarfs_found2).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showCustomToast(getResources().getString(R.string.wishes_with_compa));
                    }
                });
            }
        } else {
            overviewDialog.findViewById(R.id.wishes_asked).setVisibility(View.GONE);
            overviewDialog.findViewById(R.id.wishes_left).setVisibility(View.GONE);
        }


        // Backgrounds are stored per wizard. The "background2" text takes precedence over the
        // first one when both are set.
        String background1 = sp.getString("curr_background_" + i + "_phrase", "");
        String background2 = sp.getString("curr_background2_" + i + "_phrase", "");
        if (background1.length() > 0 || background2.length() > 0) {
            String background = background1;
            if (background2.length() > 0) {
                overviewDialog.findViewById(R.id.ln_expand_bg).setVisibility(View.GONE);
                background = background2;
            } else if (sp.getBoolean("valid_country", true) || isAdFreeActive(activity)) {
                overviewDialog.findViewById(R.id.ln_expand_bg).setVisibility(View.VISIBLE);
                final String mage_background = background1;
                overviewDialog.findViewById(R.id.ln_expand_bg).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only ad-free users can request the expanded background; other users get
                        // a toast instead. The first background text is passed along as the search
                        // input.
                        if (isAdFreeActive(activity)) {
                            sp.edit().putString("search_background2", String.valueOf(mage_background)).commit();
                            new AsynkTasks.GetAiAnswer2(activity, sp.getString("language", "en").toUpperCase(), "background2").execute();
                        } else
                            showCustomToast(getResources().getString(R.string.history4));
                    }
                });
            }
            TextView tv_expand_bg = (TextView) findViewById(R.id.tv_expand);
            tv_expand_bg.setTypeface(typeface);
            tv_expand_bg.setTypeface(typeface, Typeface.BOLD);
            tv_expand_bg.setShadowLayer(3.5f, 1.0f, 1.0f, Color.BLACK);

            TextView bg_tv = ((TextView) findViewById(R.id.wizard_background_t));
            bg_tv.setTypeface(typeface, Typeface.BOLD);
            bg_tv.setShadowLayer(3.5f, 1.0f, 1.0f, Color.WHITE);

            TextView bg_tv2 = ((TextView) findViewById(R.id.wizard_background));
            bg_tv2.setTypeface(typeface);
            bg_tv2.setText(String.valueOf(background));
            overviewDialog.findViewById(R.id.linear_background).setVisibility(View.VISIBLE);
        } else
            check_wizard_background(i);

        overviewDialog.findViewById(R.id.search_treasure).setVisibility(View.GONE);
        displayAd(overviewDialog);

        // Records the overview as the current page once the dialog is fully set up.
        sp.edit().putString("curr_page", "overview").commit();
    }

    public void check_add_gem() {
        long lastWish = sp.getLong("last_gem_added", 0);
        long currTime = System.currentTimeMillis();
        long diff = Math.abs(lastWish - currTime);
        int hoursToCheck = LIMIT_ADD_GEM;//doubled when ad-free is active
        int hours_max = LIMIT_MAX_GEMS;//max gems, doubled when ad-free is active
        long MILI_TO_CHECK = 3600000;//1 hour
        if (isAdFreeActive(activity)) {
            MILI_TO_CHECK = 1800000;//half hour
            hoursToCheck *= 2;
            hours_max *= 2;
        }
        // Gems are added only when more than one interval has passed and the stored count is below
        // the cap. The cap is 5, or 10 with ad-free active.
        if (diff > MILI_TO_CHECK && sp.getInt("amount_dwarfs", 0) < hours_max) {
            // Whole intervals since the last grant. For example, 3.5 hours at one hour per
            // interval gives amount 3, which is then cut to hoursToCheck (2).
            int amount = Math.abs((int) (diff / MILI_TO_CHECK));
            // The leftover part of an interval is carried forward so partial progress toward the
            // next gem is not lost. In the example above it is 1,800,000 ms.
            long remainder = diff % MILI_TO_CHECK;
            if (remainder > MILI_TO_CHECK)
                remainder = 0;
            if (amount > hoursToCheck)
                amount = hoursToCheck;
            if (amount < 0)
                amount = 1;
            // Keeps the stored count from going over hours_max. With 4 stored, a cap of 5 and
            // amount 2, only 1 is added.
            if (sp.getInt("amount_dwarfs", 0) + amount > hours_max)
                amount = hours_max - sp.getInt("amount_dwarfs", 0);
            int new_amount = sp.getInt("amount_dwarfs", 0) + amount;
            // Backdating the stamp by the remainder means the next grant counts from the end of
            // the last whole interval, not from now.
            long limitFix = System.currentTimeMillis() - remainder;
            sp.edit().putLong("last_gem_added", limitFix).commit();
            sp.edit().putInt("amount_dwarfs", new_amount).commit();
            if (amount == 1)
                showMessage(getResources().getString(R.string.recovered_gems) + " " + amount + " " + getResources().getString(R.string.recovered_gems3));
            else
                showMessage(getResources().getString(R.string.recovered_gems) + " " + amount + " " + getResources().getString(R.string.recovered_gems2));
            refreshGems();
        }
    }

    public void check_refresh_dwarf() {
        long lastDwarfSearch = sp.getLong("last_dwarf_search", 0);
        long currTime = System.currentTimeMillis();
        // Math.abs treats a stored time in the future the same as one in the past, so clock
        // changes still yield a positive gap.
        long diff = Math.abs(lastDwarfSearch - currTime);
        long refreshTimeDwarfs = 75000;
        if (diff > refreshTimeDwarfs) {
            // One search is restored per 75 s elapsed, at most LIMIT_DWARF (3) at once. For
            // example, 200 s gives 2.
            int amount2 = (int) (diff / refreshTimeDwarfs);
            if (amount2 > LIMIT_DWARF)
                amount2 = LIMIT_DWARF;//if takes longer than max time
            int amount1 = sp.getInt("dwarf_search", 0);
            amount1 = amount1 - amount2;
            // The used-search count never drops below zero, however much time has passed.
            if (amount1 <= 0)
                amount1 = 0;
            sp.edit().putInt("dwarf_search", amount1).commit();
        }
    }

    public void showDialogTryReduceTime() {
        sp.edit().putString("curr_page", "reduce").commit();
        long lastWish = sp.getLong("lastwish", 0);
        // Options are shown only while the stored "lastwish" time is still in the future.
        boolean checkWish = lastWish - System.currentTimeMillis() > 0;
        if (checkWish)
            showDialogOptions();
    }

}

package renrenix.com.wishesanddesires;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import renrenix.com.wishesanddesires.util.AsynkTasks;
import renrenix.com.wishesanddesires.util.CallPhpServer;
import renrenix.com.wishesanddesires.util.DuhnnApps;
import java.util.ArrayList;
import java.util.Random;

public class MainActivity extends AppCompatActivity {
    public static String tag = "appmaker.example.wishes";
    static Typeface typeface;
    public static String[] wizards_names = {"Nerbem", "Aurimel", "Inuka", "Erberah", "Onom", "Kaulam", "Batiem", "Leiure", "Moneiva", "Usildena",
            "Bernardo", "Tim & Tam", "Elisenda", "Melania"};
    public LinearLayout saved_duhnn_ad;
    com.facebook.ads.InterstitialAd interstitialAd;
    boolean exit_app;
    Activity activity;
    TextView body;
    public static String type_ai_queries = "companion";
    Dialog dialog;
    String folder;
    int numOfDots;
    int step;
    int wizard_id;
    float sound_volume;
    SoundPool soundpool;
    int timeToNext;
    SharedPreferences sp;


    public static boolean isAdFreeActive(Activity act) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(act);
        // Ad-free holds when either key carries its own expected value; any other stored number,
        // including the default 0, counts as not active.
        return sp.getInt("trifule", 0) == 1024 || sp.getInt("wetrislo", 0) == 1027;
    }

    public static boolean areWizardUnlocked(Activity act) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(act);
        // Wizards count as unlocked through their own key or through ad-free; clouds below have no
        // ad-free shortcut.
        if (sp.getInt("unlocked_wizs", 0) == 1027) return true;
        if (isAdFreeActive(act)) return true;
        return false;
    }

    public static boolean areCloudsUnlocked(Activity act) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(act);
        if (sp.getInt("unlocked_clouds", 0) == 1027)
            return true;
        return false;
    }

    public void showAdDuhnn(View v, LinearLayout ll) {

        // Ad-free users get nothing added and the container is left as it is.
        if (isAdFreeActive(activity)) return;
        LinearLayout inter_lay;
        if (v != null) {
            inter_lay = (LinearLayout) v.findViewById(R.id.ad_container);
        } else inter_lay = ll;

        // Offline, the container is neither filled nor hidden.
        if (CallPhpServer.isOnline(activity)) {
            if (inter_lay != null) {
                Log.d(tag, "Loading duhnn ads");
                try {
                    ArrayList<DuhnnApps> inter_duhnnApps = getDuhnnApps();
                    // getDuhnnApps always returns a non-empty list, so nextInt gets a positive
                    // bound and picks one entry uniformly.
                    final DuhnnApps dp = inter_duhnnApps.get(new Random().nextInt(inter_duhnnApps.size()));

                    int marginInt = (int) getResources().getDimensionPixelOffset(R.dimen.paddingButton);
                    int imgsize = (int) getResources().getDimensionPixelOffset(R.dimen.textdimen2);
                    float sp_dimen;

                    LinearLayout ll_in_ll = new LinearLayout(this);
                    ll_in_ll.setOrientation(LinearLayout.HORIZONTAL);
                    ll_in_ll.setBackground(getResources().getDrawable(R.drawable.custom_btn_white));

                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    lp.gravity = Gravity.CENTER;
                    lp.setMargins(0, 0, 0, 0);
                    ll_in_ll.setLayoutParams(lp);

                    ImageView iv = new ImageView(this);
                    LinearLayout.LayoutParams lp2img = new LinearLayout.LayoutParams(imgsize, imgsize);
                    lp2img.gravity = Gravity.CENTER;
                    lp2img.setMargins(0, 0, 0, 0);
                    iv.setLayoutParams(lp2img);
                    // The image path is folder followed by the drawable name and ".png"; a null
                    // folder yields a path starting with "null".
                    load_remote_img(folder + dp.drawable_name +
                            ".png", iv);
                    ll_in_ll.addView(iv);

                    LinearLayout lltext = new LinearLayout(this);
                    lltext.setOrientation(LinearLayout.VERTICAL);


                    LinearLayout.LayoutParams lp2txt = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    lp2txt.gravity = Gravity.CENTER;
                    lp2txt.setMargins(0, marginInt, 0, marginInt);
                    lltext.setLayoutParams(lp2txt);

                    TextView disc_text = new TextView(this);
                    LinearLayout.LayoutParams lp2txt1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    lp2txt1.gravity = Gravity.CENTER;
                    lp2txt1.setMargins(0, 0, 0, marginInt / 2);

                    disc_text.setPadding(0, 0, marginInt, 0);
                    disc_text.setTextColor(Color.BLACK);
                    disc_text.setGravity(Gravity.CENTER);
                    disc_text.setTypeface(typeface);
                    disc_text.setLayoutParams(lp2txt1);
                    // getDimension returns pixels and setTextSize takes sp, so dividing by density
                    // converts back, e.g. 24 px at density 2.0 gives 12.
                    sp_dimen = activity.getResources().getDimension(R.dimen.textdimen4) / activity.getResources().getDisplayMetrics().density;
                    disc_text.setTextSize(sp_dimen);
                    disc_text.setText(getResources().getString(R.string.app_down));


                    TextView disc_number = new TextView(this);
                    LinearLayout.LayoutParams lp2txt2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    lp2txt2.gravity = Gravity.CENTER;
                    lp2txt2.setMargins(0, 0, 0, 0);
                    disc_number.setTextColor(Color.BLACK);
                    disc_number.setPadding(0, 0, marginInt, 0);
                    disc_number.setTypeface(typeface, Typeface.BOLD);
                    disc_number.setGravity(Gravity.CENTER);
                    disc_number.setLayoutParams(lp2txt2);
                    sp_dimen = activity.getResources().getDimension(R.dimen.textdimen5) / activity.getResources().getDisplayMetrics().density;
                    disc_number.setTextSize(sp_dimen);
                    String disc_txt;
                    // Only "es" selects the Spanish name; every other language, including a
                    // missing key, falls back to the English name.
                    String lan = sp.getString("language", "en");
                    if (lan.equals("es")) disc_txt = dp.app_name_es;
                    else disc_txt = dp.app_name;

                    disc_number.setText(disc_txt);

                    ll_in_ll.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            goto_pro_googleplay(dp.package_name);
                        }
                    });
                    lltext.addView(disc_text);
                    lltext.addView(disc_number);
                    ll_in_ll.addView(lltext);

                    inter_lay.addView(ll_in_ll);
                    // Keeps the last row built so it can be reached later; each call adds a new
                    // row and overwrites this reference.
                    saved_duhnn_ad = ll_in_ll;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Log.d(tag, "Container for duhnn ad null");
                // Inside this branch inter_lay is already null, so this check never hides
                // anything.
                if (inter_lay != null) inter_lay.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Each entry holds English name, Spanish name, store package and image name, in that order, as
     * read by showAdDuhnn.
     */
    public static ArrayList<DuhnnApps> getDuhnnApps() {
        ArrayList<DuhnnApps> list = new ArrayList<>();
        list.add(new DuhnnApps("Spells & Magic", "Hechizos y Magia", "blessings.appmaker.example.blessings_bendiciones", "app_bless"));
        list.add(new DuhnnApps("Martial Arts", "Artes Marciales", "com.appmaker.martialartscombat", "app_martial"));

        list.add(new DuhnnApps("Drawing", "Dibujo y pintura", "com.appmaker.drawingpaintinglessons", "app_draw"));
        list.add(new DuhnnApps("Math training", "Matemáticas", "appmaker.example.mathmatematicas", "app_math"));

        list.add(new DuhnnApps("Crochet", "Crochet", "com.appmaker.crochetknittingtejer", "app_crochet"));
        list.add(new DuhnnApps("Chess", "Ajedrez", "com.appmaker.chesslearnajedrez", "app_chess"));

        list.add(new DuhnnApps("Philosophy Lectures", "Filosofía Lecciones", "com.appmaker.philosphyfilosofia", "app_philo"));
        list.add(new DuhnnApps("Math tutorials", "Matemáticas Lecciones", "com.appmaker.learnmathtutorials", "app_math2"));

        list.add(new DuhnnApps("Physics Lectures", "Física - Lecciones", "com.appmaker.learnphysicstutorials", "app_phys"));
        list.add(new DuhnnApps("Programming", "Programación", "com.appmaker.programmingprogramacion", "app_prog"));

        list.add(new DuhnnApps("Chemistry Lectures", "Química Lecciones", "com.appmaker.chemistryquimica", "app_chem"));
        list.add(new DuhnnApps("Biology", "Biología", "com.appmaker.biologybiologia", "app_bio"));

        return list;
    }

    /**
     * These entries use the three-argument constructor: a title, a shop link and an image address.
     */
    public static ArrayList<DuhnnApps> getDuhnnMerch() {
        ArrayList<DuhnnApps> list = new ArrayList<>();

        list.add(new DuhnnApps("Pyramid", "https://www.redbubble.com/i/t-shirt/Pyramids-by-appmaker/162059715.I57B7?asc=u", "https://repo.appmaker.example/assets/shirt_8.jpg"));
        list.add(new DuhnnApps("Fractal", "https://www.redbubble.com/i/t-shirt/Fractal-by-appmaker/162151160.NL9AC?asc=u", "https://repo.appmaker.example/assets/shirt_7.jpg"));
        list.add(new DuhnnApps("Viking warrior", "https://www.redbubble.com/i/t-shirt/VIKING-by-appmaker/162195900.WFLAH?asc=u", "https://repo.appmaker.example/assets/shirt_2.jpg"));
        list.add(new DuhnnApps("Ork WH", "https://www.redbubble.com/i/t-shirt/SPACE-ORK-by-appmaker/161168027.FB110?asc=u", "https://repo.appmaker.example/assets/shirt_4.jpg"));
        list.add(new DuhnnApps("Holy spirit", "https://www.redbubble.com/i/t-shirt/Holy-Spirit-by-appmaker/162471221.NL9AC?asc=u", "https://repo.appmaker.example/assets/shirt_6.jpg"));
        list.add(new DuhnnApps("Holy bird", "https://www.redbubble.com/i/t-shirt/HOLY-BIRD-by-appmaker/162568533.NL9AC?asc=u", "https://repo.appmaker.example/assets/shirt_5.jpg"));
        list.add(new DuhnnApps("Cyborg", "https://www.redbubble.com/i/t-shirt/Human-Face-Dystopian-Sketch-by-appmaker/161997518.0S66D?asc=u", "https://repo.appmaker.example/assets/shirt_3.jpg"));
        list.add(new DuhnnApps("Sci fi Woman", "https://www.redbubble.com/i/t-shirt/CYBORG-by-appmaker/162644295.NL9AC?asc=u", "https://repo.appmaker.example/assets/shirt_1.jpg"));

        return list;
    }

    public void addProgressBar(String layout_to, int how_much) {
        try {
            // The container is looked up by id name at run time; an unknown name gives id 0,
            // findViewById returns null and addView throws, which the catch swallows.
            LinearLayout linear = (LinearLayout) findViewById(getResources().getIdentifier(layout_to, "id",
                    getPackageName()));
            ProgressBar loading_img = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
            loading_img.getProgressDrawable().setColorFilter(
                    getResources().getColor(R.color.progress), android.graphics.PorterDuff.Mode.MULTIPLY);
            // Progress is on the default 0 to 100 scale of a horizontal bar.
            loading_img.setProgress(how_much);

            int width = (int) getResources().getDimensionPixelOffset(R.dimen.textdimen2);
            int height = (int) getResources().getDimensionPixelOffset(R.dimen.defaultMargin);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
            lp.gravity = Gravity.CENTER;
            loading_img.setLayoutParams(lp);
            linear.addView(loading_img);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Changing the wizard costs one gem unless wizards are unlocked or it is already the current one
    public void change_protection_pre(final String type_bless, final int num) {
        // The default of 1 means a user who never changed reaches change_protection directly when
        // choosing number 1, with no gem charged.
        if (areWizardUnlocked(activity) || sp.getInt("curr_" + type_bless, 1) == num) {
            change_protection(type_bless, num);
        } else {
            final Dialog dialog_destroy = new Dialog(activity, R.style.FullHeightDialog);
            dialog_destroy.setContentView(R.layout.custom_dialog_confirm);
            dialog_destroy.setCanceledOnTouchOutside(true);
            // Flag value 6 combines hiding the navigation bar and going fullscreen for the dialog
            // window.
            dialog_destroy.getWindow().getDecorView().setSystemUiVisibility(6);

            ImageView title_image = (ImageView) dialog_destroy.findViewById(R.id.iv_title);
            title_image.setImageDrawable(getResources().getDrawable(R.drawable.gem));
            TextView title_header = (TextView) dialog_destroy.findViewById(R.id.title_dialog);
            title_header.setText(getResources().getString(R.string.exchange_gems));
            title_header.setTypeface(typeface, Typeface.BOLD);

            TextView title_dialog = (TextView) dialog_destroy.findViewById(R.id.dialog_text);
            ((TextView) dialog_destroy.findViewById(R.id.dialog_text)).setText(getResources().getString(
                    R.string.purchase_gem2_text) + " 1 " + getResources().getString(R.string.purchase_gem3_text));
            title_dialog.setTypeface(typeface);

            Button doneButton = (Button) dialog_destroy.findViewById(R.id.button_ok);
            ((Button) dialog_destroy.findViewById(R.id.button_ok)).setText(getResources().getString(
                    R.string.purchase_ok_gem));
            doneButton.setTypeface(typeface);

            doneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog_destroy.dismiss();
                    // The gem count is read again at click time, so a balance spent elsewhere
                    // while the dialog was open is still checked before one gem is taken.
                    if (sp.getInt("amount_dwarfs", 0) >= 1) {
                        // The decrement is committed before the wizard changes, so if
                        // change_protection throws afterwards the gem stays spent.
                        sp.edit().putInt("amount_dwarfs", sp.
                                getInt("amount_dwarfs", 0) - 1).commit();
                        refreshGems();
                        change_protection(type_bless, num);
                    } else {
                        showCustomToast(getResources().getString(R.string.no_gems));
                    }
                }
            });

            Button mbutton_cancel = (Button) dialog_destroy.findViewById(R.id.button_cancel);
            mbutton_cancel.setTypeface(typeface);
            mbutton_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog_destroy.dismiss();
                }
            });

            dialog_destroy.show();
        }
    }

    public void change_protection(String type_bless, int num) {
        // sp may still be null when this is reached first, so it is filled here before use.
        if (sp == null) sp = PreferenceManager.getDefaultSharedPreferences(this);
        sp.edit().putBoolean(type_bless + "_change", true).commit();
        // The stored "last_" time lies in the future by a random offset between half of timeToNext
        // and about timeToNext, e.g. timeToNext 60000 gives 30000 to 59999 ms ahead; nextInt
        // throws if timeToNext is zero or negative.
        sp.edit().putLong("last_" + type_bless, System.currentTimeMillis() +
                (new Random().nextInt(timeToNext) / 2) + timeToNext / 2).commit();

        sp.edit().putInt("curr_" + type_bless, num).commit();

        int resId;
        // A missing "<type>_changed" string gives id 0 and getString then throws
        // Resources.NotFoundException.
        resId = getResources().getIdentifier(type_bless + "_changed", "string", getPackageName());
        String change_text = getResources().getString(resId);

        hideDialog();
        //wizard change
        ImageView compa = (ImageView) findViewById(R.id.wizard_compa);//companion image
        compa.setImageDrawable(null);
        int wiz_num = num;
        // Both branches build the name "wizard" plus the number, so 1 gives "wizard1" either way.
        if (wiz_num == 1)
            compa.setImageDrawable(getResources().getDrawable(getResources().getIdentifier("wizard1",
                    "drawable", getPackageName())));
        else
            compa.setImageDrawable(getResources().getDrawable(getResources().getIdentifier("wizard" + num,
                    "drawable", getPackageName())));

        check_wizard_background(num);

        // Reads "curr_wizard" rather than num, so the name matches the image only when type_bless
        // is "wizard"; a stored value outside 1 to the array length throws here.
        String wiz_name_active = wizards_names[sp.getInt("curr_wizard", 1)-1];
        ((TextView) findViewById(R.id.wiz_name)).setText(wiz_name_active);
        showMessage(change_text);
        //sound
        if (sp.getBoolean("sound_active", true)) {
            try {
                // Play failures, such as an unloaded sound id or a null pool, are caught so the
                // change still completes.
                soundpool.play(wizard_id, sound_volume, sound_volume, 0, 0, 1f);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public int getUserClicks() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
        // Clicks reset after five minutes without one, i.e. 300000 ms; abs also resets when the
        // clock moved backwards past that gap.
        if (Math.abs(System.currentTimeMillis() - sp.getLong("lastClick", 0)) > 5 * 60 * 1000) {
            sp.edit().putInt("currentClicks", 0).commit();
        }
        return sp.getInt("currentClicks", 0);
    }

    public void addUserClick() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
        // Count and timestamp are committed separately, so another reader can briefly see the new
        // count with the old time.
        sp.edit().putInt("currentClicks", sp.getInt("currentClicks", 0) + 1).commit();
        sp.edit().putLong("lastClick", System.currentTimeMillis()).commit();
    }

    public void share_app() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, activity.getResources().getString(R.string.viewdInClean));
        activity.startActivity(Intent.createChooser(sendIntent, "Share via"));
    }

    public void moveLayouts(int lower_margin) {
        RelativeLayout hh = (RelativeLayout) activity.findViewById(R.id.linearBottom);
        // Only the stored ad height is reset; lower_margin and the found layout are not used.
        sp.edit().putInt("last_ad_height", 0).commit();
    }

    public void setIntersFb(com.facebook.ads.InterstitialAd inter) {
        interstitialAd = inter;
    }

    public com.facebook.ads.InterstitialAd getIntersFb() {
        return interstitialAd;
    }

    public static void renew_phrases(Activity act) {
        if (CallPhpServer.isOnline(act)) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(act);
            // Several query types can be joined with "---"; the default "companion" gives one
            // entry.
            String[] queries = type_ai_queries.split("---");
            for (int el = 0; el < queries.length; el++) {
                // Each type is refreshed at most once per ten minutes; the timestamp is stored
                // before the request starts, so a failed request still waits the full period.
                if (Math.abs(sp.getLong("last_" + queries[el] + "_phrase", 0) - System.currentTimeMillis()) > 10 * 60 * 1000) {//10 minutes per phrase
                    sp.edit().putLong("last_" + queries[el] + "_phrase", System.currentTimeMillis()).commit();
                    new AsynkTasks.GetAiAnswer(act, sp.getString("language", "en").toUpperCase(), queries[el]).execute();
                }
            }
        }
    }

    /**
     * Adds one dot a second to the body text, then shows the reply for the current step.
     */
    public class AskWishLove extends AsyncTask<String, Integer, Integer> {

        @Override
        protected Integer doInBackground(String... params) {
            int numDots = 0;
            // Stops early when the activity is exiting; the numDots check below also caps the loop
            // at seven dots, e.g. numOfDots 10 still stops after seven.
            for (int i = 0; i < numOfDots && !exit_app; i++) {
                ((MainActivity) activity).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ((MainActivity) activity).setTextOnBody(body.getText() + ".");
                        } catch (Exception e) {

                        }
                    }
                });
                try {
                    SystemClock.sleep(1000);

                } catch (Exception e) {


                }
                if (numDots > 5) break;
                numDots++;
            }
            // The returned value is not used; onPostExecute reads step from the activity when it
            // finishes, so a step changed meanwhile wins.
            return step;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // On exit only the dialog is closed, so no new dialog is shown over an activity that
            // is leaving.
            if (exit_app) {
                try {
                    if (dialog != null && dialog.isShowing())
                        dialog.dismiss();
                } catch (Exception e) {
                }
                return;
            }
            try {
                // 0 to 99 split into three nearly equal bands, 33, 33 and 34, one per reply
                // string; steps other than 2, 3 and 4 show nothing.
                int random_wiz_reply = new Random().nextInt(100);

                switch (MainActivity.this.step) {
                    case 2:
                        if (random_wiz_reply < 33)
                            showDialog(activity.getResources().getString(R.string.love_wish11));
                        else if (random_wiz_reply < 66)
                            showDialog(activity.getResources().getString(R.string.love_wish12));
                        else if (random_wiz_reply < 100)
                            showDialog(activity.getResources().getString(R.string.love_wish13));
                        break;
                    case 3:
                        if (random_wiz_reply < 33)
                            showDialog(activity.getResources().getString(R.string.love_wish21));
                        else if (random_wiz_reply < 66)
                            showDialog(activity.getResources().getString(R.string.love_wish22));
                        else if (random_wiz_reply < 100)
                            showDialog(activity.getResources().getString(R.string.love_wish23));
                        break;
                    case 4:
                        showDialog2();
                        break;
                }
            } catch (Exception e) {
            }
        }
    }

    public void lockOrientation() {
    }

    public void unlockOrientation() {
    }

    public void hideInput() {
    }
    public void showDwarf() {
    }
    public void hideDwarf() {
    }
    public void hideHint(View v, String dw) {
    }
}

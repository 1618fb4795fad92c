package renrenix.com.wishesanddesires;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.os.CountDownTimer;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import renrenix.com.wishesanddesires.util.CustomAdapter;
import renrenix.com.wishesanddesires.util.Dbhandler;
import renrenix.com.wishesanddesires.util.Wish;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

public class MainActivity extends AppCompatActivity {
    Random random;
    SharedPreferences sp;
    public static String tag = "renrenix.com.wishes";
    public static int AMOUNT_FRAMES = 3;
    public static int TIME_RUNE = 1000;
    Activity activity;
    Dialog dialog;
    CountDownTimer timer;
    static Typeface typeface;
    Dbhandler dbhandler;
    public static int saved_limit = 12;
    String text_to_speak, old_tts;
    TextToSpeech ttobj;
    /**
     * Shows the wait dialog for setting rune curr_i under sp_key, replacing any dialog this
     * activity already holds.
     */
    public void showDialogRuneWait(final View dialog_container, final String sp_key, final int curr_i) {
        // Only one dialog is kept in the field; the old one is dismissed and dropped first so it
        // cannot stay on screen.
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
        dialog = new Dialog(activity, R.style.FullHeightDialog);
        // The flag value 6 is passed to the decor view on each new dialog before its content is
        // set.
        dialog.getWindow().getDecorView().setSystemUiVisibility(6);
        dialog.setContentView(R.layout.dialog_rune_wait);
        dialog.setCanceledOnTouchOutside(true);
        ((TextView) dialog.findViewById(R.id.dialogTitleSettings)).setTypeface(typeface);
        ((TextView) dialog.findViewById(R.id.tv_r)).setTypeface(typeface);
        // Any failure while looking up or tinting the rune drawable is swallowed, so the dialog
        // still opens without the icons.
        try {
            ImageView icon_hint = ((ImageView) dialog.findViewById(R.id.icon_hint));
            // The drawable is found by name, so a resource called "rune" plus curr_i must exist;
            // with curr_i 3 the name is "rune3".
            icon_hint.setImageDrawable(getResources().getDrawable(getResources().getIdentifier("rune" + curr_i, "drawable", getPackageName())));
            icon_hint.setVisibility(View.VISIBLE);
            addColorFilter(icon_hint, curr_i);
            ImageView button_iv = ((ImageView) dialog.findViewById(R.id.button_iv));
            button_iv.setImageDrawable(getResources().getDrawable(getResources().getIdentifier("rune" + curr_i, "drawable", getPackageName())));
            button_iv.setVisibility(View.VISIBLE);
            addColorFilter(button_iv, curr_i);
        } catch (Exception e) {
        }
        // time still to wait before a new rune can be set
        long time_left = TIME_RUNE - (System.currentTimeMillis() - sp.getLong("last_rune_set", 0));
        final TextView tv_rune = ((TextView) dialog.findViewById(R.id.tv_next_rune));
        tv_rune.setTypeface(typeface);
        // Starts from the remaining wait; onTick recomputes it from the stored timestamp each
        // second, so the shown time stays right if the tick drifts.
        final CountDownTimer timer_rune = new CountDownTimer(time_left, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                try {
                    // When "last_rune_set" was never stored it reads as 0, so left is far below
                    // zero and the rune section hides on the first tick.
                    long left = TIME_RUNE - (System.currentTimeMillis() - sp.getLong("last_rune_set", 0));
                    if (left > 0) {
                        String time_str = convertDate2(String.valueOf(left));
                        tv_rune.setText(getResources().getString(R.string.rune_timeleft) + " " + time_str);
                    } else {
                        tv_rune.setVisibility(View.GONE);
                        dialog.findViewById(R.id.linear_rune).setVisibility(View.GONE);
                        dialog.findViewById(R.id.voiceR).setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onFinish() {
                ((TextView) dialog.findViewById(R.id.tv_next_rune)).setVisibility(View.GONE);
                dialog.findViewById(R.id.linear_rune).setVisibility(View.GONE);
                dialog.findViewById(R.id.voiceR).setVisibility(View.VISIBLE);
            }
        };
        // A non-positive wait means the last rune was set at least TIME_RUNE ms ago, so the set
        // button is shown at once and the timer never starts.
        if (time_left > 0) {
            timer_rune.start();
            String time_str = convertDate2(String.valueOf(time_left));
            tv_rune.setText(getResources().getString(R.string.rune_timeleft) + " " + time_str);
        } else {
            ((TextView) dialog.findViewById(R.id.tv_next_rune)).setVisibility(View.GONE);
            dialog.findViewById(R.id.linear_rune).setVisibility(View.GONE);
            dialog.findViewById(R.id.voiceR).setVisibility(View.VISIBLE);
        }
        dialog.findViewById(R.id.voiceR).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Applies the rune before closing, so the frame in the calling container is
                // redrawn while the dialog is still open.
                change_rune(curr_i, sp_key, dialog_container);
                closeDialog();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Cancelling on dismiss stops onTick and onFinish from touching views of a dialog
                // that is no longer shown.
                if (timer_rune != null) {
                    try {
                        timer_rune.cancel();
                    } catch (Exception e) {
                    }
                }
            }
        });
        ((ImageView) dialog.findViewById(R.id.close_dialog)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeDialog();
            }
        });
        dialog.show();
    }
    /**
     * Builds a random arithmetic question and stores its answer in "curr_solution"; each operand
     * is 1 to 10.
     */
    public String generateQuestion() {
        int a = random.nextInt(10) + 1;
        int b = random.nextInt(10) + 1;
        int c = random.nextInt(10) + 1;
        int d = random.nextInt(10) + 1;
        int e = random.nextInt(10) + 1;
        int q_type = random.nextInt(4) + 1;
        String question = "";
        int result = 0;
        int aux  =0;
        switch (q_type) {
            case 1:
                // aux is a multiple of 4 between 4 and 24, so aux / 4 divides exactly and the
                // shown division matches the integer result.
                aux = (random.nextInt(6)+1)*4;
                // With a=3, b=5, c=2, d=4, aux=8 the result is 3+5-2+8+2 = 16.
                result = a + b - c + (d * 2) + aux / 4;
                question = a + "+" + b + "-" + c + "+(" + d + "*2)+(" + aux + "/4) =";
                break;
            case 2:
                aux = random.nextInt(4)+1;
                // The result can be negative; with a=1, b=2, c=10, d=10, aux=4 it is 2-10-40+1 =
                // -47.
                result = b - c - (d * aux) + a;
                question = a + "+(" + b + "-" + c + "-("+d+"*"+aux+")) =";
                break;
            case 3:
                // aux is a multiple of 3 between 3 and 21, keeping aux/3 a whole number.
                aux = (random.nextInt(7)+1)*3;
                result = a - (aux/3) + c + (d * 2);
                question = a + "-(" + aux + "/3)+" + c + "+(" + d + "*2) =";
                break;
            case 4:
                // aux is a multiple of 5 between 5 and 35, keeping aux/5 a whole number.
                aux = (random.nextInt(7)+1)*5;
                result = a + (aux/5) - (c + (d * 3));
                question = a + "+(" + aux + "/5)-(" + c + "+(" + d + "*3)) =";
                break;
        }
        // Saved synchronously with commit so the answer is stored before the question is returned
        // and shown.
        sp.edit().putInt("curr_solution", result).commit();

        return question;
    }
    /**
     * Tints the image by rune index 0 to 6 in MULTIPLY mode; any other index leaves the current
     * filter as it was.
     */
    public void addColorFilter(ImageView imageView, int curr_v) {
        //black, white, blue, yellow, green, red, lila
        switch (curr_v) {
            // MULTIPLY with black turns every visible pixel black; with white it leaves the image
            // unchanged.
            case 0:
                imageView.setColorFilter(new PorterDuffColorFilter(Color.BLACK, PorterDuff
                        .Mode.MULTIPLY));
                break;
            case 1:
                imageView.setColorFilter(new PorterDuffColorFilter(Color.WHITE, PorterDuff
                        .Mode.MULTIPLY));
                break;
            case 2:
                imageView.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.blue3), PorterDuff
                        .Mode.MULTIPLY));
                break;
            case 3:
                imageView.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.yellow), PorterDuff
                        .Mode.MULTIPLY));
                break;
            case 4:
                imageView.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.greenlow), PorterDuff
                        .Mode.MULTIPLY));
                break;
            case 5:
                imageView.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.red2), PorterDuff
                        .Mode.MULTIPLY));
                break;
            case 6:
                imageView.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.mora), PorterDuff
                        .Mode.MULTIPLY));
                break;
        }
        imageView.invalidate();
    }
    /**
     * Sets the text color for rune index 0 to 6 and always adds a white glow; indexes 0, 1 and 3
     * all use yellow.
     */
    public void changeTextColor(TextView textview, int curr_v) {
        textview.setShadowLayer(5, 0, 0, getResources().getColor(R.color.white));
        switch (curr_v) {
            case 0:
                textview.setTextColor(getResources().getColor(R.color.yellow));
                break;
            case 1:
                textview.setTextColor(getResources().getColor(R.color.yellow));
                break;
            case 2:
                textview.setTextColor(getResources().getColor(R.color.blue3));
                break;
            case 3:
                textview.setTextColor(getResources().getColor(R.color.yellow));
                break;
            case 4:
                textview.setTextColor(getResources().getColor(R.color.greenlow));
                break;
            case 5:
                textview.setTextColor(getResources().getColor(R.color.red2));
                break;
            case 6:
                textview.setTextColor(getResources().getColor(R.color.mora));
                break;
        }
        textview.invalidate();
    }
    /**
     * Stores rune_id under key and redraws the frame; rune 0 does not restart the wait timer.
     */
    public void change_rune(int rune_id, String key, View main_dialog_container) {
        // Only non-zero runes record the time, so choosing rune 0 is not held back by TIME_RUNE.
        if(rune_id != 0) {
            sp.edit().putLong("last_rune_set", System.currentTimeMillis()).commit();
        }
        // Both branches store the same value, so the new rune is saved whatever the current value
        // is.
        if(sp.getInt(key, 0) <AMOUNT_FRAMES) {
            sp.edit().putInt(key, rune_id).commit();
        }else {
            sp.edit().putInt(key,rune_id).commit();
        }
        setup_frame(main_dialog_container, key);
    }
    /**
     * Exceptions from dismiss are swallowed, so calling this with no live dialog or window has no
     * effect.
     */
    public void closeDialog() {
        try {
            if (dialog != null) {
                dialog.dismiss();
            }
        }catch (Exception e) {
        }
    }
    /**
     * Opens the voice picker; typed text replaces text_to_speak only while this dialog is open and
     * is rolled back when it is dismissed.
     */
    public void prepareVoice() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
        dialog = new Dialog(activity,R.style.FullHeightDialog);
        dialog.getWindow().getDecorView().setSystemUiVisibility(6);
        dialog.setContentView(R.layout.dialog_choose_voice);
        dialog.setCanceledOnTouchOutside(true);
        ((TextView)dialog.findViewById(R.id.tv_1)).setTypeface(typeface, Typeface.BOLD);
        ((TextView)dialog.findViewById(R.id.tv_2)).setTypeface(typeface, Typeface.BOLD);
        ((TextView)dialog.findViewById(R.id.tv_3)).setTypeface(typeface, Typeface.BOLD);
        ((TextView)dialog.findViewById(R.id.tv_r)).setTypeface(typeface, Typeface.BOLD);
        ((TextView)dialog.findViewById(R.id.tv_r)).setShadowLayer(4, 1, 1, getResources().getColor(R.color.black));

        ( (TextView)dialog.findViewById(R.id.dialogTitleSettings)).setTypeface(typeface);

        // tv_1 to tv_3 are found by name, so the layout must hold ids tv_1, tv_2 and tv_3.
        for(int i = 1; i <= 3; i++) {
            TextView tv_ = ((TextView) dialog.findViewById(getResources().getIdentifier("tv_" + i, "id", getPackageName())));
            tv_.setTypeface(typeface, Typeface.BOLD);
            tv_.setShadowLayer(4, 1, 1, getResources().getColor(R.color.black));
        }
        final EditText et_speech = ((EditText) dialog.findViewById(R.id.et_speech));
        et_speech.setTypeface(typeface);
        // Clearing the flag lets the first typed text in this dialog save the previous
        // text_to_speak into old_tts.
        sp.edit().putBoolean("speech_changed", false).commit();
        // Must be reset before any click, because the dismiss listener and check_speech_changed
        // read its length.
        old_tts = "";
        ((LinearLayout) dialog.findViewById(R.id.voice1)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                check_speech_changed(et_speech, activity);
               playAudio(1);
            }
        });
        ((LinearLayout)dialog.findViewById(R.id.voice2)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                check_speech_changed(et_speech, activity);
                playAudio(2);
            }
        });
        ((LinearLayout)dialog.findViewById(R.id.voice3)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                check_speech_changed(et_speech, activity);
                playAudio(3);
            }
        });
        ((LinearLayout)dialog.findViewById(R.id.voiceR)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                check_speech_changed(et_speech, activity);
                playAudio(0);
            }
        });

        ((ImageView) dialog.findViewById(R.id.close_dialog)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideInput();
                closeDialog();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Restores the text that was there before the user typed, so the typed text does
                // not outlive the dialog.
                if(old_tts.length() >0) {
                    text_to_speak = old_tts;
                    old_tts = "";
                }
                stopAudio();
            }
        });
        dialog.show();
    }
    /**
     * Uses typed text when there is some; when the field is empty it falls back to the text saved
     * in old_tts.
     */
    public void check_speech_changed(EditText et_speech, Activity activity) {
        if(et_speech != null && et_speech.getText().toString().length() > 0) {
            // Only the first change saves old_tts, so later edits do not overwrite the original
            // text with typed text.
            if(!sp.getBoolean("speech_changed",false)) {
                sp.edit().putBoolean("speech_changed", true).commit();
                old_tts = text_to_speak;
            }
            text_to_speak = et_speech.getText().toString();
        }else if(old_tts.length() > 0 && et_speech.getText().toString().length() == 0) {
            text_to_speak = old_tts;
        }
        hideInput();
    }
    /**
     * Stops any speech, then builds a new engine whose init sets voice and language before
     * speaking text_to_speak.
     */
    public void playAudio(final int curr_voice) {
        this.stopAudio();
        try {
            ttobj = new TextToSpeech(getApplicationContext(),
                    new TextToSpeech.OnInitListener() {
                        @Override
                        public void onInit(int status) {
                            try {
                                String language = sp.getString("language", "en");
                                Locale locale = null;
                                boolean correct_locale = true;
                                float pitch = 1, rate = 1;
                                //random pitch: 0.2 - 2.2  rate: 0.7 - 1.2, normal 1-1
                                pitch = 0.2f + (float) (new Random().nextFloat() * (2));
                                rate = 0.7f + (float) (new Random().nextFloat() / 2);
                                if (curr_voice == 1) { //deep
                                    pitch = 0.2f;
                                    rate = 0.9f;
                                } else if (curr_voice == 2) { //normal
                                    pitch = 1;
                                    rate = 1f;
                                } else if (curr_voice == 3) { //alien
                                    // Pitch 2.6 and rate 1.22 are set outside the random ranges
                                    // used for voice 0.
                                    pitch = 2.6f;
                                    rate = 1.22f;
                                }
                                ttobj.setPitch(pitch);
                                ttobj.setSpeechRate(rate);
                                // Any stored language containing "es" takes the Spanish path; only
                                // here can the lack of a matching locale stop speech.
                                if (language.toLowerCase().contains("es")) {
                                    if (ttobj.isLanguageAvailable(Locale.getDefault()) == TextToSpeech.LANG_COUNTRY_AVAILABLE) {
                                        locale = Locale.getDefault();
                                        ttobj.setLanguage(locale);
                                    } else {
                                        if (ttobj.isLanguageAvailable(new Locale("spa", "MEX")) == TextToSpeech.LANG_COUNTRY_AVAILABLE) {
                                            locale = new Locale("spa", "MEX");
                                            ttobj.setLanguage(locale);
                                        } else if (ttobj.isLanguageAvailable(new Locale("spa", "ESP")) == TextToSpeech.LANG_COUNTRY_AVAILABLE) {
                                            locale = new Locale("spa", "ESP");
                                            ttobj.setLanguage(locale);
                                        } else {
                                            correct_locale = false;
                                        }
                                    }
                                } else {
                                    if (ttobj.isLanguageAvailable(Locale.getDefault()) == TextToSpeech.LANG_COUNTRY_AVAILABLE) {
                                        locale = Locale.getDefault();
                                        ttobj.setLanguage(locale);
                                    } else if (ttobj.isLanguageAvailable(Locale.US) == TextToSpeech.LANG_COUNTRY_AVAILABLE) {
                                        locale = Locale.US;
                                        ttobj.setLanguage(locale);
                                    } else if (ttobj.isLanguageAvailable(Locale.UK) == TextToSpeech.LANG_COUNTRY_AVAILABLE) {
                                        locale = Locale.UK;
                                        ttobj.setLanguage(locale);
                                    } else {
                                        locale = Locale.US;
                                        ttobj.setLanguage(locale);
                                    }
                                }
                                Log.d(tag, "Found locale: " + correct_locale);
                                // Speaks only when init succeeded and a locale was chosen;
                                // otherwise the message tells the user speech is unavailable.
                                if (correct_locale && status == TextToSpeech.SUCCESS) {
                                    launchVoice(text_to_speak);
                                } else {
                                    showMessage(getResources().getString(R.string.not_available_tts));
                                }
                            } catch (Exception e) {
                                showMessage(getResources().getString(R.string.not_available_tts));
                            }
                        }
                    });
        }catch (Exception e) {
            showMessage(getResources().getString(R.string.not_available_tts));
        }
    }
    /**
     * The date stored with the wish comes from dbhandler.getCurrentDate, and current_date is
     * passed as the last constructor value.
     */
    public void saveCurrentWish(int type_wish, int title_wish, String signature, String _name, String _text, String current_date) {
        Wish new_wish = new Wish((type_wish),(title_wish),signature, _name, _text, dbhandler.getCurrentDate(), current_date);
        Dbhandler db = new Dbhandler(this);
        db.addNewWish(new_wish);
    }
    public void showDialogListSaved() {
        // The current page is stored as "storage" before the list is read, so it is set even when
        // nothing is saved.
        sp.edit().putString("curr_page", "storage").commit();
        final ArrayList<Wish> myWishes = (ArrayList<Wish>) dbhandler.getUserWishes();
        Log.d(tag, "Number of saved wishes is: " + myWishes.size());

        if(myWishes.size()>0) {
            final View main_dialog_container = createDialog("custom_dialog_list_saved");

            ((ImageView) main_dialog_container.findViewById(R.id.close_dialog)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hideDialog();
                    show_inters();
                }
            });
            TextView tv_title_dialog = ((TextView)main_dialog_container.findViewById(R.id.title_dialog));
            // Shows saved count over capacity; with 5 wishes and no stored "curr_storage" it reads
            // "5/12".
            tv_title_dialog.setText(String.valueOf(myWishes.size() + "/" + sp.getInt("curr_storage",saved_limit)) + " " + getResources().getString(R.string.saved_wishes));
            tv_title_dialog.setTypeface(typeface);
            tv_title_dialog.setShadowLayer(3,1,1,0xFFFFFFFF);

            ListView myList = (ListView)main_dialog_container.findViewById(R.id.dialog_listview);
            CustomAdapter customAdapter = new CustomAdapter(activity, myWishes, main_dialog_container);
            myList.setAdapter(customAdapter);
            // Lists with fewer than 3 wishes get the width_bg height, longer ones the width_ad
            // height.
            if(myWishes.size()<3) {
                myList.getLayoutParams().height = ((int) getResources().getDimensionPixelOffset(R.dimen.width_bg));
            }else {
                myList.getLayoutParams().height = ((int) getResources().getDimensionPixelOffset(R.dimen.width_ad));
            }
            ImageView iv_create = ((ImageView) main_dialog_container.findViewById(R.id.iv_create));
            iv_create.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismissDialog();
                    showCreateStorage("storage");

                }
            });
            iv_create.setVisibility(View.VISIBLE);
            int curr_chests = sp.getInt("amount_dwarfs", 0);
            // The buy button is shown only with at least one stored item, but opening the purchase
            // needs 2 or more.
            if(curr_chests>0) {
                ((ImageView) main_dialog_container.findViewById(R.id.iv_buy)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Read again at click time so a count changed after the dialog opened is
                        // used.
                        int curr_chests2 = sp.getInt("amount_dwarfs", 0);
                        if(curr_chests2>=2) {
                            showDialogPurchase();
                        }else {
                            showMessage(getResources().getString(R.string.purchase_chest_info));
                        }
                    }
                });
                main_dialog_container.findViewById(R.id.iv_buy).setVisibility(View.VISIBLE);
            }else {
                main_dialog_container.findViewById(R.id.iv_buy).setVisibility(View.GONE);
            }
            // Frame and rune both use the key "curr_framew_saved", so a rune set here redraws this
            // same container.
            setup_frame(main_dialog_container, "curr_framew_saved");
            main_dialog_container.findViewById(R.id.iv_rune).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showDialogRunes(main_dialog_container, "curr_framew_saved");
                }

            });

        }else {
            showMessage(getResources().getString(R.string.no_wishes_saved));
        }

    }

}

package renrenix.com.wishesanddesires;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.SoundPool;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;
import androidx.appcompat.app.AppCompatActivity;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.unity3d.ads.UnityAds;
import renrenix.com.wishesanddesires.util.Dbhandler;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class MainActivity extends AppCompatActivity {

    public static String tag = "renrenix.com.wishes";

    SharedPreferences sp;

    int step;

    String userWish;

    boolean showingResult;
    int timeToNext;

    public static int saved_limit = 12;

    Dialog dialog;
    int lastMessage, chance;
    String text_to_speak;

    //sound effects
    SoundPool soundpool;
    int result2_id, result_id;
    float sound_volume;

    CountDownTimer timer_rune;
    Activity activity;
    Dbhandler dbhandler;
    static Typeface typeface;

    /**
     * Builds and shows the result dialog for the current wish, then advances the wish counters,
     * the wait timer and the stored last result.
     */
    public void showDialog2() {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
            }
        }

        dismissDialog();
        showingResult = true;
        sp.edit().putBoolean("ad_square", false).commit();

        View myLayout = createDialog("custom_dialog_showinganswer2");

        TextView title = (TextView) myLayout.findViewById(R.id.dialogTitleSettings);
        title.setText(userWish);
        title.setTypeface(typeface);

        TextView editTextBody = (TextView) myLayout.findViewById(R.id.editTextBody);
        set_analysis(myLayout);

        // A stored chance of 0 or less is shown as 1% so the dialog never displays 0%.
        int tempChance = sp.getInt("lastChanceTmp", 0);
        if (tempChance <= 0) {
            tempChance = 1;
        }

        chance = tempChance;

        // The red, green and blue flags are checked in this order, so if more than one is set, the
        // earlier one wins; all three are cleared further down once the icon is chosen.
        if (sp.getBoolean("show_red", false)) {
            if (tempChance < 33) {
                lastMessage = 1001;
                editTextBody.setText(activity.getResources().getString(R.string.love_res_1));
            } else if (tempChance < 66) {
                lastMessage = 1002;
                editTextBody.setText(activity.getResources().getString(R.string.love_res_2));
            } else {
                lastMessage = 1003;
                editTextBody.setText(activity.getResources().getString(R.string.love_res_3));
            }
        } else if (sp.getBoolean("show_green", false)) {
            if (tempChance < 33) {
                lastMessage = 2001;
                editTextBody.setText(activity.getResources().getString(R.string.luck_res_1));
            } else if (tempChance < 66) {
                lastMessage = 2002;
                editTextBody.setText(activity.getResources().getString(R.string.luck_res_2));
            } else {
                lastMessage = 2003;
                editTextBody.setText(activity.getResources().getString(R.string.luck_res_3));
            }
        } else if (sp.getBoolean("show_blue", false)) {
            if (tempChance < 33) {
                lastMessage = 3001;
                editTextBody.setText(activity.getResources().getString(R.string.xmas_res_1));
            } else if (tempChance < 66) {
                lastMessage = 3002;
                editTextBody.setText(activity.getResources().getString(R.string.xmas_res_2));
            } else {
                lastMessage = 3003;
                editTextBody.setText(activity.getResources().getString(R.string.xmas_res_3));
            }
        } else if (sp.getInt("numberOfWishes", 0) == 9) {
            if (tempChance < 33) {
                lastMessage = 5;
                editTextBody.setText(activity.getResources().getString(R.string.response9));
            } else if (tempChance < 66) {
                lastMessage = 6;
                editTextBody.setText(activity.getResources().getString(R.string.response10));
            } else {
                lastMessage = 7;
                editTextBody.setText(activity.getResources().getString(R.string.response11));
            }
        } else if (sp.getInt("numberOfWishes", 0) == 99) {
            lastMessage = 100;
            editTextBody.setText(activity.getResources().getString(R.string.response100));
        } else if (sp.getInt("numberOfWishes", 0) == 499) {
            lastMessage = 500;
            editTextBody.setText(activity.getResources().getString(R.string.response500));
        } else {

            // Half the time the text follows the chance bands; otherwise a random
            // response12..response17 is picked by resource name, regardless of the chance.
            if (new Random().nextBoolean()) {
                if (tempChance < 12) {
                    lastMessage = 1;
                    editTextBody.setText(activity.getResources().getString(R.string.response1));
                } else if (tempChance < 20) {
                    lastMessage = 3;
                    editTextBody.setText(activity.getResources().getString(R.string.response3));
                } else if (tempChance < 35) {
                    lastMessage = 8;
                    editTextBody.setText(activity.getResources().getString(R.string.response5));
                } else if (tempChance < 50) {
                    lastMessage = 12;
                    editTextBody.setText(activity.getResources().getString(R.string.response12));
                } else if (tempChance < 65) {
                    lastMessage = 13;
                    editTextBody.setText(activity.getResources().getString(R.string.response13));
                } else if (tempChance < 70) {
                    lastMessage = 14;
                    editTextBody.setText(activity.getResources().getString(R.string.response14));
                } else if (tempChance < 85) {
                    lastMessage = 15;
                    editTextBody.setText(activity.getResources().getString(R.string.response15));
                } else {
                    lastMessage = 4;
                    editTextBody.setText(activity.getResources().getString(R.string.response4));
                }
            } else {
                // nextInt(6) + 12 gives 12..17, which is also stored as lastMessage.
                lastMessage = new Random().nextInt(6) + 12;

                String temp = "response" + lastMessage;
                int resource_id = getResources().getIdentifier(temp, "string", getPackageName());
                // getIdentifier returns 0 when no string of that name exists.
                if (resource_id == 0) {
                    //Fall back to response17 if the resource is missing
                    temp = "response" + 17;
                    resource_id = getResources().getIdentifier(temp, "string", getPackageName());
                }

                editTextBody.setText(activity.getResources().getString(resource_id));
            }
        }

        editTextBody.setTypeface(typeface);

        TextView editTextBody2 = (TextView) myLayout.findViewById(R.id.editTextBody2);
        editTextBody2.setText(activity.getResources().getString(R.string.responseshare2));
        editTextBody2.setTypeface(typeface);

        TextView editTextBody3 = (TextView) myLayout.findViewById(R.id.editTextBody3);
        editTextBody3.setTypeface(typeface);

        TextView tvchance = (TextView) myLayout.findViewById(R.id.chance);
        tvchance.setText(chance + "%");
        tvchance.setTypeface(typeface, Typeface.BOLD);

        ImageView type_wish = (ImageView) myLayout.findViewById(R.id.type_wish);
        type_wish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMessage(getResources().getString(R.string.type_of_wish));
            }
        });

        if (sp.getBoolean("show_red", false)) {
            type_wish.setImageDrawable(getResources().getDrawable(R.drawable.love));
        } else if (sp.getBoolean("show_green", false)) {
            type_wish.setImageDrawable(getResources().getDrawable(R.drawable.wiz_hat));
        } else if (sp.getBoolean("show_blue", false)) {
            type_wish.setImageDrawable(getResources().getDrawable(R.drawable.xmas));
        }

        // Clearing the wish-type flags after use keeps them from affecting the next wish's result.
        sp.edit().putBoolean("show_red", false).commit();
        sp.edit().putBoolean("show_green", false).commit();
        sp.edit().putBoolean("show_blue", false).commit();

        ImageView close_dialog = (ImageView) myLayout.findViewById(R.id.close_dialog);
        close_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        ImageButton dialogButtonShare2 = (ImageButton) myLayout.findViewById(R.id.dialogButtonShare);
        // The shared and copied text adds the viewdIn string to this body; the spoken text drops
        // the dashes around the percentage.
        String textBody = editTextBody.getText() + " -" + chance + "%- " + activity.getResources().getString(R.string.responseshare) + userWish + "\" " + activity.getResources().getString(R.string.cometrue) + ".";
        final String textBody2 = textBody + activity.getResources().getString(R.string.viewdIn);

        String textBody_4share = chance + "% " + activity.getResources().getString(R.string.responseshare) + userWish + "\" " + activity.getResources().getString(R.string.cometrue) + " " + activity.getString(R.string.short_share_app_url);

        dialogButtonShare2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, textBody2);
                sendIntent.setType("text/plain");
                activity.startActivity(Intent.createChooser(sendIntent, "Share via"));
            }
        });

        ImageButton copy_clipboard = (ImageButton) myLayout.findViewById(R.id.dialog_button_copy);
        copy_clipboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

                clipboardManager.setPrimaryClip(ClipData.newPlainText("Copied Text", textBody2));

                showCustomToast(getResources().getString(R.string.copied_to_cb));
            }
        });

        ImageButton button_audio = (ImageButton) myLayout.findViewById(R.id.button_audio);

        text_to_speak = textBody.replace("-", "");
        button_audio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                prepareVoice();
            }
        });
        button_audio.setVisibility(View.VISIBLE);

        final ImageButton button_save = (ImageButton) myLayout.findViewById(R.id.button_save);
        button_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The save limit is curr_storage, which falls back to saved_limit (12) when it has
                // not been set.
                if (dbhandler.getUserWishes().size() >= sp.getInt("curr_storage", saved_limit)) {

                    sp.edit().putBoolean("show_purchase_space", true).commit();

                    showMessage(getResources().getString(R.string.save_limit_reached));
                } else {
                    saveCurrentWish(sp.getInt("numberOfWishes", 0), chance, editTextBody.getText().toString(), userWish, text_to_speak, sp.getString("curr_wish_phrase", ""));

                    button_save.setVisibility(View.GONE);

                    showCustomToast(getResources().getString(R.string.wish_saved));
                    myLayout.bringToFront();
                }
            }
        });

        // With no wish phrase stored, the save button shows only when flagged_user_count is above
        // 2; otherwise it stays hidden and the flag count may decay.
        if (sp.getString("curr_wish_phrase", "").length() == 0) {
            if (sp.getInt("flagged_user_count", 0) <= 2) {
                check_last_flag();
                button_save.setVisibility(View.GONE);
            } else {
                button_save.setVisibility(View.VISIBLE);
            }
        } else {
            button_save.setVisibility(View.VISIBLE);
        }

        setup_frame(myLayout, "curr_framew");

        View iv_rune = myLayout.findViewById(R.id.iv_rune);
        iv_rune.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialogRunes(myLayout, "curr_framew");
            }
        });

        // These values are written after the dialog is built, so the handlers created above use
        // the fields captured at this point.
        sp.edit().putInt("lastMessage", lastMessage).commit();

        sp.edit().putInt("lastChance", chance).commit();

        long timeToNext2 = timeToNext;

        sp.edit().putLong("timeToWait", timeToNext2).commit();

        // The counter is incremented only here, after the milestone checks above read the old
        // value.
        sp.edit().putInt("numberOfWishes", sp.getInt("numberOfWishes", 0) + 1).commit();

        //Wizard specific counter
        int tempInt = sp.getInt("curr_wizard", 1);
        sp.edit().putInt("numberOfWishes_wiz" + tempInt, sp.getInt("numberOfWishes_wiz" + tempInt, 0) + 1).commit();

        //get the initial time to wait for the next wish
        sp.edit().putLong("lastwish", System.currentTimeMillis() + timeToNext2).commit();

        // These checks read the count after the increment, so 10 and 100 are the wishes right
        // after the 9th and 99th milestones.
        if (sp.getInt("numberOfWishes", 0) == 10) {
            //set the users next super wish at 100. wish
            sp.edit().putInt("nextSuperWish", 100).commit();

        } else if (sp.getInt("numberOfWishes", 0) == 100) {

            //set the users next super wish at 500. wish
            sp.edit().putInt("nextSuperWish", 500).commit();

        } else if (sp.getInt("numberOfWishes", 0) == 9) {
            //One wish more until new super wish
        } else if (sp.getInt("numberOfWishes", 0) == 99) {
            //One wish more until new super wish
        } else {
            sp.getInt("numberOfWishes", 0);
        }

        step = 1;
        sp.edit().putString("userLastWish", userWish).commit();
        setCurrentWish();
        setCountDown();
        enableButtonLastWish();

        showDwarf();
        // amount_dwarfs is decremented without a lower bound and can go negative.
        sp.edit().putInt("amount_dwarfs", sp.getInt("amount_dwarfs", 0) - 1).commit();
        refreshGems();

        sp.edit().putString("curr_page", "show_new").commit();

        // Chooses between the square ad and the other ad type at random for this result.
        if (new Random().nextBoolean()) {
            sp.edit().putBoolean("ad_square", false).commit();
        } else {
            sp.edit().putBoolean("ad_square", true).commit();
        }
        displayAd(myLayout);

        if (sp.getBoolean("sound_active", true)) {
            try {
                // The two sounds are picked with equal odds, 0..49 and 50..99.
                int value_sound = new Random().nextInt(100);
                if (value_sound < 50) {
                    soundpool.play(result_id, sound_volume, sound_volume, 0, 0, 1.0f);
                } else if (value_sound < 100) {
                    soundpool.play(result2_id, sound_volume, sound_volume, 0, 0, 1.0f);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Every time the interval passes, flagged_user_count drops by one and the timestamp resets; it
     * never goes below 1 this way.
     */
    public void check_last_flag() {
        // 1800 * 100000 is 180,000,000 ms, which is 50 hours; it fits in an int before it is
        // widened for the comparison.
        if (Math.abs(sp.getLong("last_flagged", 0) - System.currentTimeMillis()) >= 1800 * 100000) {
            if (sp.getInt("flagged_user_count", 1) > 1) {
                sp.edit().putLong("last_flagged", System.currentTimeMillis()).commit();
                sp.edit().putInt("flagged_user_count", sp.getInt("flagged_user_count", 1) - 1).commit();
            }
        }
    }

    /**
     * Derives a percentage for a wish from its MD5 hex text plus random jitter; the result is
     * never below 20.
     */
    public int getChance(String wishText) {
        int value = 0;

        String md5 = md5(wishText);

        Log.d("chance", "Hash: " + md5);
        if (md5.length() != 0) {
            try {
                Log.d("chance", "Hash: " + md5);
                // Only the decimal digits of the hex digest are kept, so a hash made only of
                // letters a-f leaves an empty string, parseInt throws, and the catch falls back to
                // a random value.
                md5 = md5.replaceAll("\\D+", "");
                Log.d("chance", "Replaced: " + md5);
                if (md5.length() > 2) {
                    // At most the first two digits are used, so the parsed base value lies in
                    // 0..99 before jitter.
                    md5 = md5.substring(0, 2);
                    Log.d("chance", "Cutted int: " + md5);
                }

                int temp = Integer.parseInt(md5);
                Log.d("chance", "temp: " + temp);

                // Adds or subtracts up to 4, so the same wish text gives a slightly different
                // chance each time.
                if (new Random().nextBoolean()) {
                    temp = temp + new Random().nextInt(5);
                } else {
                    temp = temp - new Random().nextInt(5);
                }


                Log.d("chance", "Adjusted: " + temp);
                // Low values are lifted into 20..48 (for example 3 becomes 23 plus 0..9), and high
                // values are capped at 95, so a parsed chance ends in roughly 20..95.
                if (temp < 20) {
                    temp += 20;
                    temp += new Random().nextInt(10);
                } else if (temp > 95) {
                    temp = 95;
                }
                value = temp;
            } catch (Exception e) {
                e.printStackTrace();

                // Fallback range is 20..99, which is wider at the top than the hash path's cap of
                // 95.
                value = new Random().nextInt(80);
                value += 20;
            }

        } else {
            value = new Random().nextInt(80);
            value += 20;
        }

        return value;
    }

    /**
     * Returns an empty string if MD5 is unavailable, which getChance treats as "no hash" and
     * answers with a random chance.
     */
    public String md5(String input) {
        String md5 = "";

        try {
            //Create MessageDigest object for MD5
            MessageDigest digest = MessageDigest.getInstance("MD5");

            //Update input string in message digest
            digest.update(input.getBytes());

            //Converts message digest value in base 16 (hex)
            byte[] messageDigest = digest.digest();

            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                // Each byte is written without zero padding, so bytes below 0x10 give one hex
                // character and the string can be shorter than 32 characters; getChance only reads
                // digits from it, so this changes which digits come first.
                hexString.append(Integer.toHexString(0xFF & messageDigest[i]));
            }
            md5 = hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return md5;
    }

    /**
     * Applies the frame, rune and text colours stored under the given preference key; 0 hides the
     * frame and shows rune1.
     */
    public void setup_frame(View tmpDialogL, String type) {

        final ImageView myImageView = (ImageView) tmpDialogL.findViewById(R.id.framework);
        if (sp.getInt(type, 0) > 0) {
            myImageView.setVisibility(View.VISIBLE);

            try {
                int frameindex = sp.getInt(type, 0);
                // Indexes above 3 wrap into 1..3 for the frame drawable, for example 4 becomes 2
                // and 6 becomes 1, while the colour filter and rune still use the raw index.
                if (frameindex > 3) {
                    frameindex = (frameindex % 3) + 1;
                }
                addColorFilter(myImageView, sp.getInt(type, 0));

                change_background_anim2(activity, myImageView, getResources().getDrawable(getResources().getIdentifier("framework" + frameindex, "drawable", getPackageName())));

            } catch (Exception e) {
            }

            try {
                ImageView iv_rune = (ImageView) tmpDialogL.findViewById(R.id.iv_rune);
                iv_rune.setImageDrawable(getResources().getDrawable(getResources().getIdentifier("rune" + sp.getInt(type, 0), "drawable", getPackageName())));
                addColorFilter(iv_rune, 0);
                iv_rune.setVisibility(View.VISIBLE);

            } catch (Exception e) {
            }
        } else {
            myImageView.setVisibility(View.GONE);

            try {
                ImageView iv_rune = (ImageView) tmpDialogL.findViewById(R.id.iv_rune);
                iv_rune.setImageDrawable(getResources().getDrawable(getResources().getIdentifier("rune1", "drawable", getPackageName())));
                addColorFilter(iv_rune, 0);
            } catch (Exception e) {
            }

        }

        TextView tv_chance = (TextView) tmpDialogL.findViewById(R.id.chance);
        if (tv_chance != null) {
            changeTextColor(tv_chance, sp.getInt(type, 0));
        }

        TextView tv_title = (TextView) tmpDialogL.findViewById(R.id.dialogTitleSettings);
        if (tv_title != null) {
            changeTextColor(tv_title, sp.getInt(type, 0));
        }

        myImageView.invalidate();
    }

    public void hideDialog2() {

        // Stops the rune timer before hiding, so it cannot fire into a hidden dialog.
        if (timer_rune != null) {
            try {
                timer_rune.cancel();
                timer_rune = null;
            } catch (Exception e) {

            }
        }

        try {
            findViewById(R.id.layout_dialog2).setVisibility(View.GONE);

            if (findViewById(R.id.to_inflate2) != null) {
                findViewById(R.id.to_inflate2).setVisibility(View.GONE);
            }
        } catch (Exception e) {

        }
        sp.edit().putString("curr_page", "dialog").commit();
    }

    public void hideDialog() {

        stopAudio();
        // The candle video is stopped only when closing from the pond page, and is cleared so its
        // playback does not continue behind the next screen.
        if (sp.getString("curr_page", "").equals("dialog_pond")) {
            try {
                VideoView myVideoView = (VideoView) findViewById(R.id.videoViewCandle);
                if (myVideoView != null) {
                    myVideoView.stopPlayback();
                    myVideoView.setVideoURI(null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            findViewById(R.id.layout_dialog).setVisibility(View.GONE);

            if (findViewById(R.id.to_inflate) != null) {
                findViewById(R.id.to_inflate).setVisibility(View.GONE);
            }
        } catch (Exception e) {

        }

        // curr_page is cleared before the on_dismiss follow-up runs, so a dialog opened there can
        // set its own page.
        sp.edit().putString("curr_page", "").commit();

        String on_dismiss_event = sp.getString("on_dismiss", "");

        // on_dismiss is matched by substring and runs at most one follow-up dialog, then it is
        // cleared so it does not repeat on the next close.
        if (on_dismiss_event.length() > 0) {
            if (on_dismiss_event.contains("wizard")) {
                showDialogOverview();
            } else if (on_dismiss_event.contains("cloud") || on_dismiss_event.contains("nube") || on_dismiss_event.contains("backgrou")) {
                showDialogInfo();
            } else if (on_dismiss_event.contains("storage")) {
                showDialogListSaved();
            }

            sp.edit().putString("on_dismiss", "").commit();
        }

        loadAds(activity);
        create_inters();
    }

    public void initialize_admob(Activity activity) {

        //Initialize Admob
        //test device ID
        List<String> testDeviceIds =
                Arrays.asList("16E44D7F77F6EF03AAB22A701169ACFB", "6A7A1CB75EC88E48C7D59E62C2EA3997", "7B90E871F47E28E25CB7AEFD70755971");
        // The request configuration is set before initialize so it applies to all requests.
        MobileAds.setRequestConfiguration(new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build());

        MobileAds.initialize(activity, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                Log.d(tag, "Admob initialized: " + initializationStatus.toString());
            }
        });

        // Audience Network setup and its test devices are registered only on the first call.
        if (!AudienceNetworkAds.isInitialized(activity)) {
            AudienceNetworkAds
                    .initialize(activity);

            // device hash id AudienceNetworkAds
            AdSettings.addTestDevice("d18a6b82-4f05-4d10-94e3-559e14a8e434");
            AdSettings.addTestDevice("f89448c6-0fb4-4f4f-bd0e-d695cc030804");
        }

        //Initialize unity ads
        if (!UnityAds.isInitialized()) {
            initialize_unity(activity);
        }
    }


}

package renrenix.com.wishesanddesires;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import renrenix.com.wishesanddesires.util.AsynkTasks;
import renrenix.com.wishesanddesires.util.CallPhpServer;
import renrenix.com.wishesanddesires.util.Dbhandler;
import java.util.Random;

public class MainActivity extends  AppCompatActivity
{
    public static int saved_limit = 12;

    static Typeface typeface;

    Activity activity;
    SharedPreferences sp;
    Dbhandler dbhandler;

    int lastMessage;
    int chance;
    String userWish;
    TextView body;
    String text_to_speak;

    public View createDialog3( String layoutId)
    {
        LayoutInflater layoutInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RelativeLayout layout_dialog = findViewById(R.id.layout_dialog2);

        // The container is reused for every dialog, so any previous dialog is removed first;
        // without this the new view would stack over the old one.
        if( layout_dialog.getChildCount() > 0 )
        {
            layout_dialog.removeAllViews();
        }

        // Inflates the layout whose resource name is layoutId at runtime, so a name with no
        // matching layout resolves to id 0 and the inflate call throws before the dialog is shown.
        final View customView = layoutInflater.inflate(getResources().getLayout(getResources().getIdentifier(layoutId, "layout", getPackageName())), (ViewGroup) findViewById(R.id.to_inflate2));
        sp.getInt( "last_ad_height", 0 );

        adjustFontScale( customView.getResources().getConfiguration());
        activity.getResources().getDisplayMetrics();

        RelativeLayout relativeLayoutMain = (RelativeLayout)findViewById(R.id.relLayoutMain);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        params.setMargins( 0, 0, 0, 0);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE );
        params.addRule( RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        layout_dialog.setGravity(Gravity.CENTER);
        layout_dialog.setLayoutParams(params);

        try
        {
            // A failure to attach the view is only logged, and the method still returns customView
            // with visibility and listeners set on a view that may not be on screen.
            layout_dialog.addView(customView);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        layout_dialog.setVisibility( View.VISIBLE );
        customView.setVisibility(View.VISIBLE);

        // drop shadow
        customView.setBackground(getResources().getDrawable(R.drawable.button_shadow ));

        // Brings the dialog above sibling views inside the container so it is drawn and touched on
        // top.
        customView.bringToFront();

        // Clears any click listener on the inner layoutDialog; layouts without that id make
        // findViewById return null, and the resulting exception is swallowed on purpose.
        try {
            customView.findViewById(R.id.layoutDialog).setOnClickListener(null);
        } catch (Exception ex )
        {
        }

        return customView;
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        try
        {
            // Font scale is adjusted before the superclass handles the new configuration; any
            // exception from either call is logged and otherwise ignored, so a rotation never
            // crashes here.
            adjustFontScale(configuration);
            super.onConfigurationChanged(configuration);
        }catch (Exception ex )
        {
            ex.printStackTrace();
        }
    }

    /**
     * Shows the stored wish phrase if there is one; otherwise shows a tappable prompt that
     * requests an answer from the server, using the stored language upper-cased, defaulting to
     * "EN".
     */
    public void set_analysis(View customView ) {

        String wishPhrase = sp.getString( "curr_wish_phrase", "");
        // An empty stored phrase counts as absent, the same as the "" default for a missing key.
        if( wishPhrase != null && wishPhrase.length() > 0  )
        {
            customView.findViewById(R.id.linear_analyse).setVisibility(View.VISIBLE);
            ((TextView)customView. findViewById(R.id.tv_analyse2)).setTypeface(typeface);
            ((TextView)customView. findViewById(R.id.tv_analyse2)).setText(String.valueOf(wishPhrase) );

        } else {
            ((TextView)customView. findViewById(R.id.tv_analyse)).setVisibility(View.VISIBLE);
            ((TextView)customView. findViewById(R.id.tv_analyse)).setTypeface(typeface);
            customView.findViewById(R.id.tv_analyse).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if( CallPhpServer.isOnline( activity )) {
                        new AsynkTasks.GetAiAnswer2(activity, sp.getString("language", "en").toUpperCase(), "wish").execute();
                    } else showMessage( getResources().getString( R.string.no_connex2));
                }
            });
        }

        // After more than two flags the prompt is hidden whichever branch ran above, so at a count
        // of 3 no request can be started from this dialog.
        if( sp.getInt( "flagged_user_count", 0 ) > 2 )
        {
            ((TextView)customView. findViewById(R.id.tv_analyse)).setVisibility( View.GONE );

        }
    }

    /**
     * Builds the result dialog for the current wish. If chance is zero or below, it reloads the
     * last wish, message code and chance from preferences, each defaulting to 1 where numeric, so
     * reopening after the fields were reset still shows the previous result.
     */
    public void showDialogLast() {

        if( chance <= 0 ) {
            userWish = sp.getString("userLastWish", "");
            lastMessage = sp.getInt("lastMessage", 1);
            chance = sp.getInt("lastChance", 1);
        }

        sp.edit().putBoolean("ad_square", false).commit();

        View customView = createDialog( "custom_dialog_showinganswer2" );

        TextView title = customView .findViewById(R.id.dialogTitleSettings);

        title.setText(userWish);
        title.setTypeface(typeface);

        set_analysis(customView);

        boolean isLove = false;
        boolean isWizard = false;
        boolean isXmas = false;

        body = customView .findViewById(R.id.editTextBody);
        // Maps the stored message code to its response text. Codes in the 1000s, 2000s and 3000s
        // also mark the wish as love, luck or Christmas, which picks the icon further down. A code
        // with no case leaves the body text as it is in the layout.
        switch (lastMessage) {
            case 1:
                body.setText(activity.getResources().getString(R.string.response1));
                break;
            case 3:
                body.setText(activity.getResources().getString(R.string.response3));
                break;
            case 4:
                body.setText(activity.getResources().getString(R.string.response4));
                break;
            case 5:
                body.setText(activity.getResources().getString(R.string.response9));
                break;
            case 6:
                body.setText(activity.getResources().getString(R.string.response10));
                break;
            case 7:
                body.setText(activity.getResources().getString(R.string.response11));
                // Overwrites the text set on the line above, so code 7 always shows response100.
                body.setText(activity.getResources().getString(R.string.response100));
                break;
            case 8:
                body.setText(activity.getResources().getString(R.string.response5));
                break;
            case 12:
                body.setText(activity.getResources().getString(R.string.response12));
                break;
            case 13:
                body.setText(activity.getResources().getString(R.string.response13));
                break;
            case 14:
                body.setText(activity.getResources().getString(R.string.response14));
                break;
            case 15:
                body.setText(activity.getResources().getString(R.string.response15));
                break;
            case 16:
                body.setText(activity.getResources().getString(R.string.response16));
                break;
            case 17:
                body.setText(activity.getResources().getString(R.string.response17));
                break;
            case 100:
                body.setText(activity.getResources().getString(R.string.response100));
                break;
            case 500:
                body.setText(activity.getResources().getString(R.string.response500));
                break;
            case 1001:
                body.setText(activity.getResources().getString(R.string.love_res_1));
                isLove = true;
                break;
            case 1002:
                body.setText(activity.getResources().getString(R.string.love_res_2));
                isLove = true;
                break;
            case 1003:
                body.setText(activity.getResources().getString(R.string.love_res_3));
                isLove = true;
                break;
            case 2001:
                body.setText(activity.getResources().getString(R.string.luck_res_1));
                isWizard = true;
                break;
            case 2002:
                body.setText(activity.getResources().getString(R.string.luck_res_2));
                isWizard = true;
                break;
            case 2003:
                body.setText(activity.getResources().getString(R.string.luck_res_3));
                isWizard = true;
                break;
            case 3001:
                body.setText(activity.getResources().getString(R.string.xmas_res_1));
                isXmas = true;
                break;
            case 3002:
                body.setText(activity.getResources().getString(R.string.xmas_res_2));
                isXmas = true;
                break;
            case 3003:
                body.setText(activity.getResources().getString(R.string.xmas_res_3));
                isXmas = true;
                break;
        }

        body.setTypeface(typeface);
        title = customView.findViewById(R.id.editTextBody2);
        title.setText(activity.getResources().getString(R.string.responseshare2));
        title.setTypeface(typeface);
        title = customView.findViewById(R.id.editTextBody3);
        title.setTypeface(typeface);

        TextView chanceTv = customView.findViewById(R.id.chance);
        // Shown as a percentage, e.g. a chance of 73 displays "73%".
        chanceTv.setText(chance + "%");

        chanceTv.setTypeface(typeface, Typeface.BOLD );

         customView.findViewById(R.id.type_wish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    showMessage(getResources().getString(R.string.type_of_wish));
            }
        });

        // Only one icon is applied, in the order love, wizard, Christmas; for ordinary codes the
        // layout's default image stays.
        if( isLove )
        {
            ((ImageView)  customView.findViewById(R.id.type_wish)).setImageDrawable(getResources().getDrawable(R.drawable.love) );
        } else if( isWizard )
        {
            ((ImageView)  customView.findViewById(R.id.type_wish)).setImageDrawable(getResources().getDrawable(R.drawable.wiz_hat) );

        } else if( isXmas )
        {
            ((ImageView)  customView.findViewById(R.id.type_wish)).setImageDrawable(getResources().getDrawable(R.drawable.xmas) );
        }

        customView.findViewById(R.id.close_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                hideDialog();
                show_inters();

            }
        });

        ImageButton ibshare = customView.findViewById(R.id.dialogButtonShare);
        // Share text is built once, when the dialog opens, from the body shown at that moment; it
        // reads as body, " -73%- ", the share phrase, the wish, a closing quote, and the "come
        // true" text.
        final String wishShare = body.getText() + " -" + chance + "%- " + activity.getResources().getString(R.string.responseshare) + userWish + "\" " + activity.getResources().getString(R.string.cometrue);
        final String wishShareFull = wishShare + "." + activity.getResources().getString(R.string.viewdIn);
        // Built but never used by the handlers below; only wishShareFull is shared or copied.
        final String wishShareShort = chance + "% " + activity.getResources().getString(R.string.responseshare) + userWish + "\" " + activity.getResources().getString(R.string.cometrue) + " " + getString(R.string.short_share_app_url);
        ibshare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, wishShareFull);
                activity.startActivity(Intent.createChooser(sendIntent, "Share via"));
            }
        });

        ImageButton ibcopy = customView.findViewById(R.id.dialog_button_copy);
        ibcopy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Activity.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("Copied Text", wishShareFull);
                    clipboard.setPrimaryClip(clip);
                    showMessage(activity.getResources().getString(R.string.copied_to_cb));
                }
            });

            ImageButton button_audio = (ImageButton)  customView.findViewById(R.id.button_audio);
            // Hyphens are removed before speech so the "-73%-" markers are not read aloud.
            text_to_speak = wishShare.replace( "-", "" );
            button_audio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    prepareVoice();
                }
            });
            button_audio.setVisibility(View.VISIBLE);

            ImageButton button_save = (ImageButton)  customView.findViewById(R.id.button_save);
            button_save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Saving is refused once the stored wish count reaches the current capacity,
                    // which defaults to saved_limit (12). At the limit a flag is set so a purchase
                    // prompt can be shown.
                    if( dbhandler.getUserWishes().size() >= sp.getInt( "curr_storage", saved_limit )  )
                    {
                        sp.edit().putBoolean( "show_purchase_space", true ).commit();

                        showMessage(getResources().getString(R.string.save_limit_reached));

                    } else {
                        // Keyed by the stored wish counter; the save button is then hidden so the
                        // same result cannot be saved twice from this dialog.
                        saveCurrentWish(sp.getInt( "numberOfWishes", 0 ), chance, body.getText().toString(), userWish, text_to_speak, sp.getString( "curr_wish_phrase", "") );
                        button_save.setVisibility (View.GONE );
                        showCustomToast(getResources().getString(R.string.wish_saved));
                    }
                }
            });

            // With no analysis phrase and the user not yet flagged more than twice, saving is
            // unavailable.
            if( sp.getString( "curr_wish_phrase", "").length() == 0 && sp.getInt( "flagged_user_count", 0 ) <= 2 ) {
                button_save.setVisibility(View.GONE );
            }

            // Also hidden when a wish under the current counter is already stored; this lookup
            // defaults to -1, not 0 as in the save call above.
            if( dbhandler.checkWishExists( sp.getInt( "numberOfWishes", -1))) {
                button_save.setVisibility(View.GONE );
            }


            setup_frame( customView, "curr_framew");

            customView.findViewById(R.id.iv_rune).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showDialogRunes( customView, "curr_framew");
                }
            });

            // Picks the square or the other ad format at random and stores it before displayAd
            // runs.
            if ( new Random().nextBoolean() ) {
                sp.edit().putBoolean("ad_square", false).commit();
            } else sp.edit().putBoolean("ad_square", true).commit();

            displayAd( customView );
            // Records which page is open under "curr_page".
            sp.edit().putString( "curr_page", "dialog_last" ).commit();


    }

    public String getRotation(Context context){
        // Maps the display rotation to a label; any value other than 0, 90 or 180 degrees counts
        // as reverse landscape.
        final int rotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getOrientation();
        switch (rotation) {
            case Surface.ROTATION_0:
                return "portrait";
            case Surface.ROTATION_90:
                return "landscape";
            case Surface.ROTATION_180:
                return "reverse portrait";
            case Surface.ROTATION_270:
            default:
                return "reverse landscape";
        }
    }

    /**
     * Resets the press counter and clears the countdown display before making the wish button
     * active again.
     */
    public void enableButtonWish()
    {
        sp.edit().putInt( "times_pushed", 0 ).commit();
        ((TextView)findViewById( R.id.timeleft)).setText("");

        findViewById( R.id.layout_time).setVisibility(View.GONE );
        prepareButtonWish();
    }

    public void prepareButtonWish()
    {

        TextView iWishI = findViewById(R.id.button1);
        iWishI.setShadowLayer(3, 1, 1, Color.WHITE);
        iWishI.setTextColor(getResources().getColor(R.color.black));

        iWishI.setTypeface(typeface);
        ((TextView)findViewById(R.id.button1)).setText(getResources().getString(R.string.IwishI));

        RelativeLayout button1 = findViewById(R.id.linearCenterButtons);

        // Full opacity marks the button as active again.
        button1.setAlpha( 1f );
        button1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // All wish actions need a connection; offline taps only show a message.
                if( CallPhpServer.isOnline( activity )) {
                    TextView tvTipWish = findViewById( R.id.tip_start );
                    tvTipWish.setVisibility( View.GONE );
                    long now = System.currentTimeMillis();
                    // "lastwish" holds the time when the next wish becomes allowed, not when the
                    // last one was made; a missing key (0) means a wish is allowed now.
                    long endTime = sp.getLong("lastwish", 0);
                    long timeLeftInMillis = endTime - now;

                    if (timeLeftInMillis <= 0) {

                        // Read but not used by either branch.
                        int number = sp.getInt("numberOfWishes", 0);

                        int dwarfs = sp.getInt("amount_dwarfs", 0);
                        // Wishing needs at least one dwarf; with none, the gems dialog is shown.
                        if (dwarfs > 0) {
                            showDialogWish();
                        } else {
                            showDialogGems();
                        }
                    } else {
                        // Still waiting: offers a way to cut the wait and restarts the countdown
                        // display.
                        showDialogTryReduceTime();
                        setCountDown();
                    }
                } else {
                    showMessage(getResources().getString(R.string.no_connex2));
                }
            }
        });

    }

    public void showDialogChooseWish()
    {
        // The three colour flags are cleared every time this chooser opens, so no earlier
        // selection carries over.
        sp.edit().putBoolean( "show_red", false).commit();
        sp.edit().putBoolean( "show_green", false).commit();
        sp.edit().putBoolean( "show_blue", false).commit();

        View customView = createDialog( "dialog_choose_wish" );

        ImageView iv_close_dialog = customView . findViewById(R.id.close_dialog);



        iv_close_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideDialog();

            }
        });

        ((TextView)customView. findViewById(R.id.dialogTitleSettings)).setTypeface(typeface);

        ((TextView)customView. findViewById(R.id.tv_1)).setTypeface(typeface);
        ((TextView)customView. findViewById(R.id.tv_2)).setTypeface(typeface);
        ((TextView)customView. findViewById(R.id.tv_3)).setTypeface(typeface);
        ((TextView)customView. findViewById(R.id.tv_4)).setTypeface(typeface);

        // Each option closes the chooser before opening its own dialog, because the dialog
        // container holds only one dialog at a time.
        customView . findViewById(R.id.ln_wish_1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideDialog();

                showDialogWish();

            }
        });

        customView . findViewById(R.id.ln_wish_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideDialog();
                showDialogWishLove();
            }
        });

        customView . findViewById(R.id.ln_wish_3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                hideDialog();
                showDialogWishLuck();
            }
        });

        customView . findViewById(R.id.ln_wish_4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                hideDialog();
                showDialogWishXmas();
            }
        });

        displayAd( customView );
    }
}

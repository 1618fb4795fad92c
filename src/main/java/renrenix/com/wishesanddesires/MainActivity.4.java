package renrenix.com.wishesanddesires;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.SkuDetails;
import renrenix.com.wishesanddesires.util.CallPhpServer;
import java.util.Random;

public class MainActivity extends AppCompatActivity {
    /**SharedPreferenes**/
    SharedPreferences sp;

    /**
     * Gems added per regenerate and the maximum held, before any ad-free doubling.
     */
    public static int LIMIT_ADD_GEM = 2;
    public static int LIMIT_MAX_GEMS = 5;



    private BillingClient billingClient;


    /****Dialogs****/
    Dialog dialog;
    public String price_gem50;
    public String price_free;
    public String price_gem10;
    public SkuDetails gem10SkuDetails;
    public SkuDetails gem50SkuDetails;
    public SkuDetails freeSkuDetails;

    String bodySave;


    public static String tag = "renrenix.com.wishes";

    /**
     * A single shared typeface is applied to every dialog's text views.
     */
    static Typeface typeface;

    String userWish;

    Activity activity;

    /**
     * Builds the gems dialog. Purchase rows are shown or hidden in a sequence of checks, and each
     * later check can only hide more views, never show them again.
     */
    public void showDialogGems() {



        View rootView= createDialog("dialog_gems");


        ImageView cancelButtonImageView = (ImageView) rootView.findViewById(R.id.close_dialog);
        cancelButtonImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        int add_gem=LIMIT_ADD_GEM;
        int max_gem=LIMIT_MAX_GEMS;

        // Ad-free status doubles both the regenerate step and the cap, e.g. 2 and 5 become 4 and
        // 10.
        if (isAdFreeActive(activity)) {
            add_gem=add_gem*2;
            max_gem=max_gem*2;
        }
        TextView titleProj = (TextView) rootView.findViewById(R.id.titleInfo);
        titleProj.setTypeface(typeface);
        TextView titleProj2 = (TextView) rootView.findViewById(R.id.titleInfo2);
        titleProj2.setTypeface(typeface);

        // Ad-free users get the regenerate4 wording, and the second info line is hidden.
        if (isAdFreeActive(activity)) {
            titleProj2.setVisibility(View.GONE);
            titleProj.setText(getResources().getString(R.string.regenerate4)+" "+add_gem+" "+getResources().getString(R.string.regenerate2)+" "+max_gem+" "+getResources().getString(R.string.regenerate3));

        }else {

            titleProj.setText(getResources().getString(R.string.regenerate)+" "+add_gem+" "+getResources().getString(R.string.regenerate2)+" "+max_gem+" "+getResources().getString(R.string.regenerate3));
        }


        TextView textView = (TextView) rootView.findViewById(R.id.dialogTitleSettings);
        textView.setTypeface(typeface, Typeface.BOLD);
        TextView watch = (TextView) rootView.findViewById(R.id.tv_watch);
        watch.setTypeface(typeface, Typeface.BOLD);
        watch.setShadowLayer(4, 1, 1, Color.WHITE);
        TextView ti1 = (TextView) rootView.findViewById(R.id.title2);
        ti1.setTypeface(typeface, Typeface.BOLD);

        TextView ti = (TextView) rootView.findViewById(R.id.title3);
        ti.setTypeface(typeface, Typeface.BOLD);

        TextView ti2 = (TextView) rootView.findViewById(R.id.title4);
        ti2.setTypeface(typeface, Typeface.BOLD);

        TextView red = (TextView) rootView.findViewById(R.id.tv_redeem);
        red.setTypeface(typeface, Typeface.BOLD);


        TextView gems1 = (TextView) rootView.findViewById(R.id.tv_gems);
        gems1.setTypeface(typeface, Typeface.BOLD);
        gems1.setShadowLayer(4, 1, 1, Color.WHITE);
        TextView gems2 = (TextView) rootView.findViewById(R.id.tv_gems2);
        gems2.setTypeface(typeface, Typeface.BOLD);
        gems2.setShadowLayer(4, 1, 1, Color.WHITE);
        TextView gems3 = (TextView) rootView.findViewById(R.id.tv_gems3);
        gems3.setTypeface(typeface, Typeface.BOLD);
        gems3.setShadowLayer(4, 1, 1, Color.WHITE);


        TextView PRICEVIEW5 = (TextView) rootView.findViewById(R.id.price_5);
        PRICEVIEW5.setTypeface(typeface, Typeface.BOLD);

        TextView PRICEVIEW50 = (TextView) rootView.findViewById(R.id.price_50);
        PRICEVIEW50.setTypeface(typeface, Typeface.BOLD);

        PRICEVIEW50.setText(price_gem50);
        PRICEVIEW50.setShadowLayer(4, 1, 1, Color.BLACK);
        PRICEVIEW5.setText(price_gem10);
        PRICEVIEW5.setShadowLayer(4, 1, 1, Color.BLACK);

        TextView PRICEVIEWADS = (TextView) rootView.findViewById(R.id.price_ads);
        PRICEVIEWADS.setTypeface(typeface, Typeface.BOLD);
        PRICEVIEWADS.setText(price_free);
        PRICEVIEWADS.setShadowLayer(4, 1, 1, Color.BLACK);

        TextView priceInfo = (TextView) rootView.findViewById(R.id.price_info);
        priceInfo.setTypeface(typeface, Typeface.BOLD);


        View ll_watch = rootView.findViewById(R.id.watch_ad);
        ll_watch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRewarded();
            }
        });
        // The gems dialog is closed before the redeem dialog opens.
        View ll_red = rootView.findViewById(R.id.ln_redeem);
        ll_red.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideDialog2();
                showDialogRedeem();
            }
        });
        // The 10-gem purchase is clickable only once its SkuDetails has been loaded; otherwise its
        // row is hidden.
        if (gem10SkuDetails!=null) {
            View purchase5 = rootView.findViewById(R.id.purchase_5);
            purchase5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                            .setSkuDetails(gem10SkuDetails)
                            .build();
                    int responseCode = billingClient.launchBillingFlow(activity, flowParams).getResponseCode();
                }
            });
        }else{
            //no gem sku
            View purchase5 = rootView.findViewById(R.id.purchase_5);
            purchase5.setVisibility(View.GONE);
        }



        // Without 50-gem details, both the row and its title2 heading are hidden.
        if (gem50SkuDetails!=null) {
            View purchase50 = rootView.findViewById(R.id.purchase_50);
            purchase50.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                            .setSkuDetails(gem50SkuDetails)
                            .build();
                    int responseCode = billingClient.launchBillingFlow(activity, flowParams).getResponseCode();

                }
            });
        }else{
            TextView tt=rootView.findViewById(R.id.title2);
            tt.setVisibility(View.GONE);
            View purchase50 = rootView.findViewById(R.id.purchase_50);
            purchase50.setVisibility(View.GONE);

        }

        // The ad-removal entry needs loaded details, a valid country (true when the key is unset)
        // and no active ad-free status. Its price text is hidden, and a click opens the premium
        // dialog instead of starting billing directly.
        if (freeSkuDetails!=null && sp.getBoolean("valid_country", true) && !isAdFreeActive(activity)) {


            PRICEVIEWADS.setVisibility(View.GONE);
            View delad = rootView.findViewById(R.id.purchase_ads);
            delad.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialogPremium();
                }
            });
        }else{
            View delad = rootView.findViewById(R.id.purchase_ads);
            delad.setVisibility(View.GONE);
            TextView tt=rootView.findViewById(R.id.title3);
            tt.setVisibility(View.GONE);
        }

        // An invalid country hides every purchase option, even when SkuDetails were loaded.
        if (!sp.getBoolean("valid_country", true)) {
            View purchase50 = rootView.findViewById(R.id.purchase_50);

            purchase50.setVisibility(View.GONE);
            View purchase5 = rootView.findViewById(R.id.purchase_5);
            purchase5.setVisibility(View.GONE);
            TextView tt=rootView.findViewById(R.id.title2);
            tt.setVisibility(View.GONE);
            View delad = rootView.findViewById(R.id.purchase_ads);
            delad.setVisibility(View.GONE);
            TextView tt2=rootView.findViewById(R.id.title3);
            tt2.setVisibility(View.GONE);
        }



        if (isAdFreeActive(activity)) {
            View delad = rootView.findViewById(R.id.purchase_ads);
            delad.setVisibility(View.GONE);
            TextView tt=rootView.findViewById(R.id.title3);
            tt.setVisibility(View.GONE);
        }


        // A stored "show_purchases" of 0 hides all purchase rows; an unset key counts as 1 and
        // keeps them.
        if (sp.getInt("show_purchases",1)==0) {
            View purchase5 = rootView.findViewById(R.id.purchase_5);
            purchase5.setVisibility(View.GONE);
            View purchase50 = rootView.findViewById(R.id.purchase_50);
            purchase50.setVisibility(View.GONE);

            TextView tt1=rootView.findViewById(R.id.title2);
            tt1.setVisibility(View.GONE);
            TextView tt3=rootView.findViewById(R.id.title3);
            tt3.setVisibility(View.GONE);

            View delad = rootView.findViewById(R.id.purchase_ads);
            delad.setVisibility(View.GONE);
        }


    }

    public void showDialogWish() {



        // Only one dialog is kept in the field, so any open dialog is dismissed and dropped before
        // a new one replaces it.
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
        dialog=new Dialog(activity,R.style.FullHeightDialog);
        dialog.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);


        dialog.setContentView(R.layout.custom_dialog_askwish);
        dialog.setCanceledOnTouchOutside(false);
        check_last_flag();
        TextView textView = (TextView) dialog.findViewById(R.id.dialogTitleSettings);
        String textTitle=getResources().getString(R.string.addWish);
        textView.setText(textTitle);
        textView.setTypeface(typeface, Typeface.BOLD);
        textView.setShadowLayer(3, 1, 1, Color.WHITE);

        TextView info_cost = (TextView) dialog.findViewById(R.id.info_cost);
        info_cost.setTypeface(typeface);
        // The ad-free or invalid-country cost text is set first; flagged users override it below
        // because this check runs later.
        if (isAdFreeActive(activity) || !sp.getBoolean("valid_country",true)) {
            info_cost.setText(getResources().getString(R.string.cost_wish4));
        }

        // More than two flags (three or more) always takes precedence for the cost text.
        if (sp.getInt("flagged_user_count",0)>2) {
            info_cost.setText(getResources().getString(R.string.cost_wish));
        }
        final EditText body = (EditText)dialog.findViewById(R.id.editTextBody);
        body.setTypeface(typeface);
        // Restores a draft kept in bodySave. A successful send clears it to "", not null.
        if (bodySave!=null) {
            body.setText(bodySave);
        }
        // drops input that is one of the listed special characters
        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // The whole inserted chunk is tested as one substring of the list, so a typed
                // single character such as '#' or a newline is dropped, while a paste of several
                // characters passes unless it appears verbatim in the list, as "$%" would.
                if (source != null && "/$~#^|$%&*\n\r"
                        .contains(("" + source))) {
                    // Returning an empty string discards the inserted text; returning null keeps
                    // it unchanged.
                    return "";
                }
                return null;
            }
        };
        // The wish length limit doubles from 70 to 140 characters when ad-free is active.
        int max=70;
        if (isAdFreeActive(activity)) {
            max=140;
        }
        // The character filter runs before the length cap, so dropped characters never count
        // toward the limit of 70 (140 when ad-free is active).
        body.setFilters(new InputFilter[]{filter, new InputFilter.LengthFilter(max)});
        body.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        LinearLayout ln = (LinearLayout) dialog
                .findViewById(R.id.layout_send);

        final TextView dialogButtonOK = (TextView) dialog.findViewById(R.id.dialogButtonOK);
        dialogButtonOK.setShadowLayer(3, 1, 1, Color.BLACK);
        dialogButtonOK.setTypeface(typeface, Typeface.BOLD);



        ln.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //save new wish
                if (CallPhpServer.isOnline(activity)) {
                    // "--_--" is collapsed to a single dash in the text before it is checked or
                    // stored.
                    String m_Text = body.getText().toString().replace("--_--", "-");
                    // Text that is only spaces is not empty here and is accepted as a wish.
                    if (m_Text.isEmpty()) {
                        showCustomToast(getResources().getString(R.string.notNull));

                    } else {
                        Log.d(tag, m_Text);
                        userWish = m_Text.toString();
                        // commit() writes synchronously, and each of the three keys is written in
                        // its own edit.
                        sp.edit().putString("search_new_selected",userWish).commit();
                        // The wish is stored and the two related keys reset before the dialog
                        // closes, so the saved state is in place before any follow-up dialog.
                        sp.edit().putInt("lastChanceTmp",0).commit();
                        sp.edit().putString("curr_wish_phrase","").commit();


                        body.setText("");
                        bodySave="";
                        try {
                            dialog.dismiss();
                        }catch (Exception e){

                        }

                        Random random = new Random();
                        // nextInt(100) returns 0..99, so the last branch always matches and a
                        // message is always shown. contactingmarsopen2 covers 0..39 through two
                        // branches (about 28%), and each of the others about 15%.
                        int rendomNum = random.nextInt(100);

                        // The first message covers 0..11, about 12% of draws.
                        if (rendomNum<12) {
                            showDialog(activity.getResources().getString(R.string.contactingmarsopen1));
                        }else if (rendomNum<25) {
                            showDialog(activity.getResources().getString(R.string.contactingmarsopen2));

                        }else if (rendomNum<40) {

                            showDialog(activity.getResources().getString(R.string.contactingmarsopen2));

                        }else if (rendomNum<55) {

                            showDialog(activity.getResources().getString(R.string.contactingmarsopen3));
                        }else if (rendomNum<70) {

                            showDialog(activity.getResources().getString(R.string.contactingmarsopen4));

                        } else if (rendomNum<85) {

                            showDialog(activity.getResources().getString(R.string.contactingmarsopen5));

                        } else if (rendomNum<100) {

                            showDialog(activity.getResources().getString(R.string.contactingmarsopen6));

                        }

                    }
                }else{

                    showCustomToast(getResources().getString(R.string.checkConnex));

                }
            }
        });

        // The keyboard call sits in a try block so a failure there cannot stop the dialog from
        // being shown.
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(activity.INPUT_METHOD_SERVICE);
            imm.showSoftInput(body, InputMethodManager.SHOW_IMPLICIT);
        } catch (Exception e) {
            e.printStackTrace();
        }


        ImageView cancelButtonImageView = (ImageView) dialog.findViewById(R.id.close_dialog);
        cancelButtonImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog!=null) {
                    try {
                        dialog.dismiss();
                    }catch (Exception e){};
                }
                // Closing the plain wish dialog triggers show_inters(); closing the love dialog
                // does not.
                show_inters();

            }
        });
        dialog.show();

        try {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {

                    InputMethodManager imm = (InputMethodManager) getSystemService(activity.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(body, InputMethodManager.SHOW_IMPLICIT);

                }
            }, 500);
        }catch (Exception e){};


    }

    public void showDialogWishLove() {


        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
        dialog=new Dialog(activity,R.style.FullHeightDialog);
        dialog.setContentView(R.layout.custom_dialog_askwish);
        dialog.setCanceledOnTouchOutside(false);
        TextView textView = (TextView) dialog.findViewById(R.id.dialogTitleSettings);
        String textTitle=getResources().getString(R.string.addWish);
        textView.setText(textTitle);
        textView.setTypeface(typeface, Typeface.BOLD);
        textView.setTextColor(Color.RED);

        ImageView ico= dialog.findViewById(R.id.icon_hint);
        Drawable draw = getResources().getDrawable(R.drawable.love);
        ico.setImageDrawable(draw);


        final EditText body = (EditText)dialog.findViewById(R.id.editTextBody);
        body.setTypeface(typeface);
        if (bodySave!=null) {
            body.setText(bodySave);
        }

        body.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                int len = editable.length();

                // Walking from the end backwards keeps the lower indexes valid after each
                // deletion; "a\nb\n" loses the newline at index 3 and then the one at index 1,
                // leaving "ab".
                for (int a = len; a > 0; a--) {
                    // go backward and find all newlines and delete them
                    if (editable.subSequence(a - 1, a).toString().equals("\n")) {
                        // Replacing inside afterTextChanged fires this watcher again; the second
                        // pass finds no newline and makes no further edit.
                        editable.replace(a - 1, a, "");
                    }
                }

            }
        });
        LinearLayout ln = (LinearLayout) dialog
                .findViewById(R.id.layout_send);

        final TextView dialogButtonOK = (TextView) dialog.findViewById(R.id.dialogButtonOK);


        dialogButtonOK.setTypeface(typeface);
        ln.setBackground(getResources().getDrawable(R.drawable.custom_btn_red));
        dialogButtonOK.setTextColor(Color.WHITE);


        ln.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //save new wish

                    String m_Text = body.getText().toString().replace("--_--", "-");

                    if (m_Text.isEmpty()) {
                        showCustomToast(getResources().getString(R.string.notNull));

                    } else {
                        Log.d(tag, m_Text);
                        userWish = m_Text.toString();



                        body.setText("");
                        bodySave="";
                        try {
                            dialog.dismiss();
                        }catch (Exception e){

                        }
                        // The "show_red" flag is set on every non-empty love wish.
                        sp.edit().putBoolean("show_red",true).commit();
                        Random random = new Random();
                        // Love wishes pick one of three messages: 0..32, 33..65 and 66..99.
                        int rendomNum = random.nextInt(100);

                        if (rendomNum<33) {
                            showDialog(activity.getResources().getString(R.string.love_wish1));
                        }else if (rendomNum<66) {
                            showDialog(activity.getResources().getString(R.string.love_wish2));

                        }else {
                            showDialog(activity.getResources().getString(R.string.love_wish3));

                        }
                    }





            }
        });



        ImageView cancelButtonImageView = (ImageView) dialog.findViewById(R.id.close_dialog);
        cancelButtonImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog!=null) {
                    try {
                        dialog.dismiss();
                    }catch (Exception e){};
                }
            }
        });
        dialog.show();

        try {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    long downTime = SystemClock.uptimeMillis();
                    long eventTime = SystemClock.uptimeMillis();

                    int metaState = 0;
                    // A synthetic down/up pair at the view's top-left corner gives the field focus
                    // and brings up the keyboard without the user tapping it.
                    MotionEvent motionEvent = MotionEvent.obtain(
                            downTime,
                            eventTime,
                            MotionEvent.ACTION_DOWN,
                            0.0f,
                            0.0f,
                            metaState
                    );
                    body.dispatchTouchEvent(motionEvent);
                    MotionEvent motionEvent2 = MotionEvent.obtain(
                            SystemClock.uptimeMillis(),
                            SystemClock.uptimeMillis(),
                            MotionEvent.ACTION_UP,
                            0.0f,
                            0.0f,
                            metaState
                    );
                    body.dispatchTouchEvent(motionEvent2);
                }
            }, 200);
        }catch (Exception e){};


    }
}

package renrenix.com.wishesanddesires;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.SoundPool;
import android.os.CountDownTimer;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.facebook.ads.AdView;
import renrenix.com.wishesanddesires.util.AsynkTasks;

public class MainActivity extends AppCompatActivity {
    TextToSpeech ttobj;
    String text_to_speak;
    private BillingClient billingClient;
    SharedPreferences sp;
    static Typeface typeface;

    LayoutInflater inflater;
    TextView body;
    Activity activity;
    boolean showingResult;

    AdView adViewFb;
    private com.google.android.gms.ads.AdView adView;


    public static String tag = "renrenix.com.wishes";

    CountDownTimer timer;
    boolean exit_app;
    boolean is_speech_available,is_speech_checked;
    SoundPool soundpool;
    Dialog dialog;

    /**
     * Shows the info dialog with the given text, adding extras driven by one-shot flags in
     * preferences. Any exception while building it is swallowed, so the dialog may silently not
     * appear. The message must not be null, since it is compared with equals further down.
     */
    public void showMessage(final String message){
        try{
            final Dialog dialog = new Dialog(activity,R.style.FullHeightDialog);
            dialog.setContentView(R.layout.custom_dialog_info);

            ImageView imgClose = dialog.findViewById(R.id.close_dialog);
            imgClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        if(dialog!=null)
                            dialog.dismiss();
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
            });

            // While "show_no_connex" is set, the close icon is hidden and outside touches are
            // ignored, so the dialog can only be left through other means such as the back key.
            if(sp.getBoolean("show_no_connex",false)){
                dialog.setCanceledOnTouchOutside(false);
                imgClose.setVisibility(View.GONE);
            }else{
                dialog.setCanceledOnTouchOutside(true);
            }

            TextView titleSet = dialog.findViewById(R.id.dialogTitleSettings);
            titleSet.setText(activity.getResources().getString(R.string.info));
            titleSet.setTypeface(typeface,Typeface.BOLD);

            LinearLayout ll_title = dialog.findViewById(R.id.layout_title);
            ll_title.setVisibility(View.GONE);

            TextView body = dialog.findViewById(R.id.editTextBody);
            body.setText(message);
            body.setTypeface(typeface);

            // Each "show_*" flag is one-shot: it is cleared with commit() as soon as it is read,
            // so the extra content appears in only the next dialog shown, never twice.
            if(sp.getBoolean("show_wish",false)){
                sp.edit().putBoolean("show_wish",false).commit();
                LinearLayout mButtonLast = (LinearLayout) dialog.findViewById(R.id.dialogButtonLast);
                mButtonLast.setVisibility(View.VISIBLE);
                mButtonLast.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDialogLast();
                    }
                });
                mButtonLast.setVisibility(View.VISIBLE);

                TextView tvBtn = dialog.findViewById(R.id.tv_view);
                tvBtn.setTypeface(typeface);
                tvBtn.setText(getResources().getString(R.string.myLastWish));
            }

            // Only the first set flag among show_trev, show_gem, show_mole, show_worm, show_gnome
            // and show_wish_ico is honoured and cleared; any others stay set and affect a later
            // dialog.
            if(sp.getBoolean("show_trev",false)){
                ll_title.setVisibility(View.VISIBLE);
                sp.edit().putBoolean("show_trev",false).commit();
                ImageView ivTrev = dialog.findViewById(R.id.icon_hint);
                ivTrev.setImageDrawable(getResources().getDrawable(R.drawable.wiz_hat));
                ivTrev.setVisibility(View.VISIBLE);
                titleSet.setVisibility(View.VISIBLE);
                titleSet.setText(getResources().getString(R.string.lucky));

            }else if(sp.getBoolean("show_gem",false)){
                ll_title.setVisibility(View.VISIBLE);
                sp.edit().putBoolean("show_gem",false).commit();
                final ImageView img_pro = dialog.findViewById(R.id.img_pro);
                img_pro.setImageDrawable(getResources().getDrawable(R.drawable.gem));
                img_pro.setVisibility(View.VISIBLE);
                titleSet.setVisibility(View.GONE);
            }else if(sp.getBoolean("show_mole",false)){
                ll_title.setVisibility(View.VISIBLE);
                sp.edit().putBoolean("show_mole",false).commit();
                final ImageView img_pro = dialog.findViewById(R.id.img_pro);
                img_pro.setImageDrawable(getResources().getDrawable(R.drawable.topo));
                img_pro.setVisibility(View.VISIBLE);
                titleSet.setVisibility(View.GONE);
            }else if(sp.getBoolean("show_worm",false)){
                ll_title.setVisibility(View.VISIBLE);
                sp.edit().putBoolean("show_worm",false).commit();
                final ImageView img_pro = dialog.findViewById(R.id.img_pro);
                img_pro.setImageDrawable(getResources().getDrawable(R.drawable.worm));
                img_pro.setVisibility(View.VISIBLE);
                titleSet.setVisibility(View.GONE);
            }else if(sp.getBoolean("show_gnome",false)){
                ll_title.setVisibility(View.VISIBLE);
                sp.edit().putBoolean("show_gnome",false).commit();
                final ImageView img_pro = dialog.findViewById(R.id.img_pro);
                img_pro.setImageDrawable(getResources().getDrawable(R.drawable.dwarf2));
                img_pro.setVisibility(View.VISIBLE);
                titleSet.setVisibility(View.GONE);
            }else if(sp.getBoolean("show_wish_ico",false)){
                ll_title.setVisibility(View.VISIBLE);
                sp.edit().putBoolean("show_wish_ico",false).commit();
                final ImageView img_pro = dialog.findViewById(R.id.img_pro);
                img_pro.setImageDrawable(getResources().getDrawable(R.drawable.dleon));
                img_pro.setVisibility(View.VISIBLE);
                titleSet.setVisibility(View.GONE);
            }else{
                ImageView ivTrev = dialog.findViewById(R.id.icon_hint);
                ivTrev.setImageDrawable(getResources().getDrawable(R.drawable.settings));
                ivTrev.setVisibility(View.VISIBLE);
            }

            // The storage, background, wizard and cloud blocks run after the chain above and each
            // can overwrite img_pro, so if several flags are set the last one processed decides
            // the image.
            if(sp.getBoolean("show_storage",false)){
                sp.edit().putBoolean("show_storage",false).commit();
                ImageView img_pro = dialog.findViewById(R.id.img_pro);
                img_pro.setImageDrawable(getResources().getDrawable(R.drawable.save));
                dialog.findViewById(R.id.img_pro).setVisibility(View.VISIBLE);
                dialog.setOnDismissListener(null);
            }

            // The drawable name is stored under "last_bg" and resolved at runtime; a name with no
            // matching drawable gives id 0, getDrawable throws, and the outer catch drops the
            // whole dialog without showing it.
            if(sp.getBoolean("show_bg",false)){
                sp.edit().putBoolean("show_bg",false).commit();
                String last_bg = sp.getString("last_bg","");
                int bg = getResources().getIdentifier(
                        last_bg,
                        "drawable", activity.getPackageName());
                BitmapFactory.decodeResource(getResources(),bg);
                ((ImageView) dialog.findViewById(R.id.img_pro))
                        .setImageDrawable(getResources().getDrawable(bg));
                dialog.findViewById(R.id.img_pro).setVisibility(View.VISIBLE);
                dialog.setOnDismissListener(null);
            }

            if(sp.getBoolean("show_wiz",false)){
                sp.edit().putBoolean("show_wiz",false).commit();
                String last_bg = sp.getString("last_wiz","");
                int bg = getResources().getIdentifier(
                        last_bg,
                        "drawable", activity.getPackageName());
                BitmapFactory.decodeResource(getResources(),bg);
                ((ImageView) dialog.findViewById(R.id.img_pro))
                        .setImageDrawable(getResources().getDrawable(bg));
                dialog.findViewById(R.id.img_pro).setVisibility(View.VISIBLE);
                dialog.setOnDismissListener(null);
            }

            if(sp.getBoolean("show_cloud",false)){
                sp.edit().putBoolean("show_cloud",false).commit();
                String last_bg = sp.getString("last_cloud","");
                int bg = getResources().getIdentifier(
                        last_bg,
                        "drawable", activity.getPackageName());
                BitmapFactory.decodeResource(getResources(),bg);
                ((ImageView) dialog.findViewById(R.id.img_pro))
                        .setImageDrawable(getResources().getDrawable(bg));

                // If the width dimension cannot be applied, img_pro is hidden here, but the next
                // statement makes it visible again.
                try{

                    int height_bg_con = getResources().getDimensionPixelOffset(R.dimen.width_bg);
                    dialog.findViewById(R.id.img_pro).getLayoutParams().width = height_bg_con;
                }catch(Exception e){
                    dialog.findViewById(R.id.img_pro).setVisibility(View.GONE);
                }

                dialog.findViewById(R.id.img_pro).setVisibility(View.VISIBLE);
                dialog.setOnDismissListener(null);
            }

            // When the message is exactly the type_of_wish string, the title bar is forced visible
            // with the info title and no icon, overriding what the flag blocks above chose.
            if(message.equals(getResources().getString(R.string.type_of_wish))){
                dialog.findViewById(R.id.layout_title).setVisibility(View.VISIBLE);
                ((ImageView) dialog.findViewById(R.id.icon_hint)).setVisibility(View.GONE);

                ((TextView) dialog.findViewById(R.id.dialogTitleSettings)).setText(getResources().getString(R.string.info));
                ((TextView) dialog.findViewById(R.id.dialogTitleSettings)).setTypeface(typeface);
            }

            // The dialog's own window gets the fullscreen and hidden-navigation flags so that
            // opening it does not bring back the system bars.
            dialog.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
            );

            dialog.show();
        }catch(Exception e){

        }
    }


    public void setTextOnBody(String message){

        body.setText(message);
        body.invalidate();
    }

    /**
     * Returns true when the text is one of the fixed English or Spanish phrases of this group. All
     * matches are exact except the "s Heart says" one, which uses contains. Null or empty input
     * gives false.
     */
    public static boolean check_wish_love(String s){
        if(s!=null && s.length()>0){
            if (s.equals("The Heart of the Universe concluded that there is an")) {
                return  true;
            }
            else if (s.contains ("s Heart says there is an")) {
                return true;
            }
            else if (s.equals ("Ancient souls say there is an")) {
                return true;
            }else if (s.equals ("El corazón del Universo concluyó que hay")) {
                return true;
            }else if (s.equals ("El corazón de la Tierra nos comunicó que hay")) {
                return true;
            }else if (s.equals ("Almas antiguas nos dijeron que hay")) {
                return true;
            }
        }
        return  false;
    }

    /**
     * Same rule as check_wish_love, but for the luck phrases; every match is exact.
     */
    public static boolean check_wish_luck(String s){
        if(s!=null && s.length()>0){
            if (s.equals("A bird in a branch said there is an")) {
                return  true;
            }
            else if (s.equals ("A gnome with a hat said there is an")) {
                return true;
            }
            else if (s.equals ("The wind in a whisper said there is an")) {
                return true;
            }else if (s.equals ("Un pájaro en una rama nos dijo que hay")) {
                return true;
            }else if (s.equals ("Un gnomo con un sombrero picudo reveló que hay")) {
                return true;
            }else if (s.equals ("El aire en un susurro nos comunicó que hay")) {
                return true;
            }
        }
        return  false;
    }

    /**
     * Same rule as check_wish_love, but for the Christmas phrases; every match is exact.
     */
    public static boolean check_wish_xmas(String s){
        if(s!=null && s.length()>0){
            if (s.equals("A Santa helper told us there is an")) {
                return  true;
            }
            else if (s.equals ("Santa Claus smiling whispered there is an")) {
                return true;
            }
            else if (s.equals ("Dasher the reindeer said there is an")) {
                return true;
            }else if (s.equals ("Papá Noel riendo nos comentó que hay")) {
                return true;
            }else if (s.equals ("Rodolfo el reno habló y dijo que hay")) {
                return true;
            }else if (s.equals ("Un ayudante de Santa Claus nos susurró que hay")) {
                return true;
            }
        }
        return  false;
    }

    public void showCustomToast(String msg){

        View layout = inflater.inflate(R.layout.toast_layout,
                (ViewGroup)findViewById(R.id.toast_layout_root));
        TextView text = (TextView) layout.findViewById(R.id.textToast);
        text.setText(msg);
        text.setTypeface(typeface);
        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.BOTTOM, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);


        // The toast is lifted above the bottom edge by three times the last saved ad height; for
        // example, a 50 px ad gives 150 px of padding. With no saved height, the width_bg
        // dimension is used instead.
        if(sp.getInt("last_ad_height",0)>0){
            layout.setPadding(0,0,0,sp.getInt("last_ad_height",0)*3);
        }else{
            layout.setPadding(0,0,0,getResources().getDimensionPixelOffset(R.dimen.width_bg));
        }
        toast.show();
    }

    /**
     * Animates the view's layout width from its current measured width to the target width over
     * 250 ms. The view should already have been measured, or the animation starts from 0.
     */
    public void startAnimationWidth(final View target, int width){
        // getAnimation() returns null when no view animation is set, so the catch is hit on the
        // normal path.
        try {target.getAnimation().cancel();
        }catch(Exception e){}

        ValueAnimator valueAnimator = ValueAnimator.ofInt(target.getMeasuredWidth(),  width);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                int val = (Integer) animation.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = target.getLayoutParams();
                layoutParams.width = val;
                target.setLayoutParams(layoutParams);
            }
        });
        valueAnimator.setDuration(250);
        valueAnimator.start();
    }

    public void startAnimationFade(final View target){
        try {target.getAnimation().cancel();
        }catch(Exception e){}

        // Despite the name, this shrinks the width to 0 over 550 ms; alpha is never changed.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(target.getMeasuredWidth(),  0);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                int val = (Integer) animation.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = target.getLayoutParams();
                layoutParams.width = val;
                target.setLayoutParams(layoutParams);
            }
        });
        valueAnimator.setDuration(550);
        valueAnimator.start();
    }

    ///Activity Lifecycle
    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        try {
            if (adView != null) {
                adView.pause();
            }

        } catch (Exception e) {

        }
        // The text-to-speech engine is shut down and dropped on every pause, so it has to be
        // created again before the next use.
        exit_app = true;
        stopAudio();
        super.onPause();
    }

    public  void stopAudio(){
        try{
            if(ttobj!=null){
                if(ttobj.isSpeaking()){
                    ttobj.stop();
                }
                ttobj.shutdown();
                ttobj = null;
            }
        }catch (Exception e) {

        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        initialize_admob(activity);
    }

    @Override
    protected void onResume() {
        createTimerLeft();
        if (adView != null) {
            adView.resume();
        }

        exit_app = false;
        // "lastwish" holds the time in epoch milliseconds until which the dwarf stays visible.
        // Once that time has passed, the dwarf is hidden and its search counter is reset to 0.
        if(sp.getLong("lastwish",0)-System.currentTimeMillis()>0){
            showDwarf();
        }else{
                hideDwarf();
                sp.edit().putInt("dwarf_search",0).commit();

        }
        adjustFontScale(activity.getResources().getConfiguration());
        check_add_gem();
        loadAds(activity);
        super.onResume();
    }


    @Override
    protected void onDestroy() {
        try {
            // Clears the "appOpened" flag in default preferences, which may be a different file
            // from sp.
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("appOpened", false).commit();
        }catch (Exception e) {

        }
        if (adView != null) {
            adView.destroy();
        }

        if(adViewFb!=null){
            adViewFb.destroy();
        }

        cancelTimer();

        if(soundpool!=null){
            try{
                soundpool.release();
            }catch (Exception ee){

            }
        }

        super.onDestroy();
    }

    public void cancelTimer(){
        if(timer!=null){
            try{
            timer.cancel();
            timer = null;
            }catch (Exception ee){

            }
        }
    }

    public void execute_onback(){
        // "curr_page" records the open overlay. An empty value means nothing is open, so back
        // closes the activity.
        if(sp.getString("curr_page","").equals("")){
            finish();
        }else{
            String curPage = sp.getString("curr_page","");
            if(curPage.equals("show_new")){

                showingResult = false;
                setCountDown();
                enableButtonLastWish();

            }

            // Trivia pages sit on top of another dialog, so back returns to "dialog" and closes
            // only the inner one.
            if(curPage.contains("trivia")){
                sp.edit().putString("curr_page","dialog").commit();
                hideDialog2();
            }else{
                sp.edit().putString("curr_page","").commit();
                hideDialog();
            }

            // Leaving the web view puts the screen back to portrait, tears the WebView down and
            // reshows the banner ad. The book list is then reopened after 600 ms, giving the hide
            // animation time to finish first.
            if(curPage.equals("showing_web")){

                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                WebView mywebview = (WebView) findViewById(R.id.webview_dialog);
                if(mywebview!=null){
                    mywebview.destroyDrawingCache();
                    mywebview.clearHistory();
                    mywebview.loadData("", "text/html", null);

                    mywebview.setVisibility(View.GONE);

                    mywebview.destroy();
                }

                if(adView!=null){
                    try {
                        adView.setVisibility(View.VISIBLE);
                    }catch (Exception e) {

                    }
                }

                try{


                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        showDialogListBooks();

                    }
                }, 600);
                }catch (Exception e) {

            }
            }
        }
    }

    public void startActions() {

        enableButtonLastWish();
        // A "lastwish" time in the past means a wish is allowed now; otherwise the countdown and
        // dwarf are shown.
        if(sp.getLong("lastwish",0)-System.currentTimeMillis()<0){
            sp.edit().putInt("dwarf_search",0).commit();
            hideDwarf();

            enableButtonWish();
        }else{
            setCountDown();
            showDwarf();
        }
    }

     @Override
     protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if(activity==null)
            activity = this;

        Log.d (tag, "On activity result called");
        // Request 1002 is the text-to-speech voice data check. Its result is cached in both fields
        // and preferences so the check is not repeated, and speech is prepared only if there is
        // pending text.
        if (requestCode == 1002) {
            if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS){

                is_speech_available=true;
                is_speech_checked=true;
                sp.edit().putBoolean("is_speech_available",true).commit();
                sp.edit().putBoolean("is_speech_checked",true).commit();
                Log.d (tag, "Result IS OK FROM CHECK DATA VOICE");
                if(!"".equals(text_to_speak))
                    prepareVoice();
            }
            else {

                sp.edit().putBoolean("is_speech_available",false).commit();
                sp.edit().putBoolean("is_speech_checked",true).commit();
                is_speech_available = false;
                is_speech_checked = true;
                Log.d (tag, "No audio available");
                showMessage(getResources().getString(R.string.not_available_tts));

            }
        }

        // Request 1001 returns with a null intent when the flow is cancelled; in that case there
        // is nothing to read, so the method returns early.
        if (requestCode == 1001) {
            if (data == null) {
                return;
            }

            try {
                data.getStringExtra("INAPP_PURCHASE_DATA");

                if (resultCode == RESULT_OK) {

                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                        }
                    });

                }
                else {
                    Log.d(tag, "Result CANCEL on purchase");
                }
            }catch(Exception e){

            }
        }

    }

    /**
     * Acknowledges a purchase that is in the PURCHASED state and not yet acknowledged. Null,
     * pending and already acknowledged purchases are ignored.
     */
    public void consume_subscription(final Purchase pur){

        try{

        if (pur==null || pur.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {

            return;

        }else{
            if (!pur.isAcknowledged()) {

                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(pur.getPurchaseToken())
                                .build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams,
                        new AcknowledgePurchaseResponseListener() {
                            @Override
                            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {

                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                    Log.d(tag,"Purchase has been consumed.");
                                    // After a successful acknowledgement, one validity check per
                                    // SKU is started, unless "wetrislo" holds 1027.
                                    if(sp.getInt("wetrislo",0)!=1027){
                                        for(String sk : pur.getSkus())
                                        new AsynkTasks.CheckValidSubscription(activity,pur.getPurchaseToken(),sk,pur,false).execute();
                                    }
                                }
                            }
                        });
            }
        }
        }catch(Exception e){
            e.printStackTrace();

        }



    }
}

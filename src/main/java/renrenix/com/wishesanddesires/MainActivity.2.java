package renrenix.com.wishesanddesires;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.UnityAdsShowOptions;
import renrenix.com.wishesanddesires.util.AdsDuhnn;
import renrenix.com.wishesanddesires.util.AsynkTasks;
import renrenix.com.wishesanddesires.util.CallPhpServer;

public class MainActivity  extends AppCompatActivity {


    public static String TYPEFACE = "alex.ttf";
    public InterstitialAd mInterstitialAd;
    public static String tag = "renrenix.com.wishes";
    SharedPreferences sp;
    String rewarded_unity_id;
    public void show_unity_rewarded(){

        try {

            // The rewarded ad is shown only once "unity_rewarded_loaded" is set; otherwise this
            // call only starts a load, so the user has to try again.
            boolean load_inters = sp.getBoolean("unity_rewarded_loaded", false);

                if (load_inters) {


                    UnityAds.show(activity, rewarded_unity_id, new IUnityAdsShowListener() {
                        @Override
                        public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message) {
                            showCustomToast(getResources().getString(R.string.ad_not_completed));
                            // A failed rewarded show still stamps "inter_shown", which delays the
                            // next interstitial by the full interval.
                            sp.edit().putLong("inter_shown", System.currentTimeMillis()).commit();
                        }

                        @Override
                        public void onUnityAdsShowStart(String placementId) {

                        }

                        @Override
                        public void onUnityAdsShowClick(String placementId) {
                            // Optional actions to take when the end-user triggers an ad.
                        }

                        @Override
                        public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState state) {
                            // Perform actions based on placement ID and finish state.

                         reward_user();
                            loadRewarded();
                            sp.edit().putBoolean("unity_rewarded_loaded", false).commit();

                        }
                    });

                } else {
                    load_rewarded_unity();
                }


        }catch (Exception e){e.printStackTrace();}
    }

    Activity activity;
    /**
     * Opens the link in a hidden WebView that is never added to a layout. Its only visible effect
     * here is storing the last finished URL under "curr_website".
     */
    public void showPDFhidden(final String link, final Activity activity1) {

        WebView mywebview= null;

        mywebview=new WebView(activity1);
        mywebview.setVisibility(View.GONE);


        try {
        mywebview.setWebViewClient(new WebViewClient() {




            @Override
            public void onPageStarted(WebView view, String url, Bitmap facIcon) {
                super.onPageStarted(view, url, facIcon);

            }

            @Override
            public void onPageCommitVisible(WebView view, String url) {
                super.onPageCommitVisible(view, url);

            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                Log.d(MainActivity.tag,"Received Error!");
                super.onReceivedError(view, request, error);
            }

            public void onPageFinished(WebView view, String url) {


                // onPageFinished can run more than once for redirects, so "curr_website" ends up
                // holding the final URL.
                PreferenceManager.getDefaultSharedPreferences(activity1).edit().putString("curr_website", url).commit();

                super.onPageFinished(view, url);

            }
        });

            mywebview.getSettings().setJavaScriptEnabled(true);
            mywebview.getSettings().setAllowFileAccess(true);
            mywebview.getSettings().setJavaScriptEnabled(true);
            mywebview.getSettings().setDomStorageEnabled(true);
            mywebview.getSettings().setBuiltInZoomControls(true);
            mywebview.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            mywebview.getSettings().setUseWideViewPort(true);
            mywebview.getSettings().setLoadWithOverviewMode(true);
            mywebview.getSettings().setSupportZoom(true);
            mywebview.getSettings().setBuiltInZoomControls(true);
            mywebview.getSettings().setDisplayZoomControls(false);
            mywebview.loadUrl(link);


        }catch (Exception e) {e.printStackTrace();}

    }


    static String placement_inters_unity = "video";



    public void create_inters(){
        try {

            AdRequest adRequest =
                    new AdRequest.Builder().build();

            long failed_time = sp.getLong("last_adsense_inter_fail", 0);
            // Math.abs keeps the gap positive even when the stored time is ahead of the device
            // clock. A failure at 0 (never failed) always gives a gap above 25000 ms, so the first
            // load is never held back.
            long duration = Math.abs(failed_time - System.currentTimeMillis());
            if (duration > 25000 ) {
                InterstitialAd.load(this, "ca-app-pub-0000000000000000/0000000000", adRequest,
                        new InterstitialAdLoadCallback() {
                            @Override
                            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                                // The mInterstitialAd reference will be null until
                                // an ad is loaded.
                                mInterstitialAd = interstitialAd;
                                mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {

                                        super.onAdFailedToShowFullScreenContent(adError);
                                        mInterstitialAd = null;


                                    }

                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                        sp.edit().putLong("inter_shown", System.currentTimeMillis()).commit();
                                        super.onAdShowedFullScreenContent();
                                        // An InterstitialAd can be shown only once, so the
                                        // reference is dropped and the next show_inters or
                                        // createDialog call loads a new one.
                                        mInterstitialAd = null;

                                    }
                                });

                            }


                            @Override
                            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                                mInterstitialAd = null;
                                sp.edit().putBoolean("adsense_inter_failed", true).commit();
                                sp.edit().putLong("last_adsense_inter_fail", System.currentTimeMillis()).commit();
                                // An AdMob load failure immediately starts both fallback networks,
                                // and the failure time starts the 25 s back-off before the next
                                // AdMob load.
                                MainActivity.load_unity_inters(activity);
                                new AdsDuhnn().load_inters_fb(activity);

                            }
                        });
            }
        }catch (Exception e){e.printStackTrace();}
    }
    public void show_inters(){


        if (isAdFreeActive(activity)) return;

         // The load is requested before the time checks below, so an ad can be loading even when
         // this call returns without showing one.
         if (mInterstitialAd==null  ) {
                create_inters();
        }


        long app_opened = sp.getLong("app_opened",0);
        // The time since the app opened must reach "first_inter" (default 90000 ms = 90 s) before
        // any interstitial is shown. For example, a call 60 s after opening returns here without
        // showing anything.
        long diff = Math.abs(app_opened - System.currentTimeMillis());
        long diff_limit = sp.getLong("first_inter",90000);
        if (diff < diff_limit) return;

        boolean show_fb = false;
        com.facebook.ads.InterstitialAd fb = getIntersFb();
        if (fb!=null && fb.isAdLoaded() && sp.getInt("show_fb_ads2", 1)==1) show_fb = true;
        if (fb==null)   new AdsDuhnn().load_inters_fb(activity);
         long last_shown= sp.getLong("inter_shown",0);
          long duration = Math.abs(last_shown-System.currentTimeMillis());
          // Interstitials are spaced by "inters_interval", 450000 ms (7.5 min) by default, counted
          // from the last "inter_shown" time. If "inter_shown" was never written, it reads as 0
          // and the first check passes.
          if (duration > sp.getLong("inters_interval",450000)  ) {


              long failed_time = sp.getLong("last_adsense_inter_fail", 0);
              long duration1 = Math.abs(failed_time - System.currentTimeMillis());
              // When AdMob failed less than 30 s ago, its ad is skipped and the Facebook ad or the
              // Unity interstitial is shown instead. The 30 s window is slightly longer than the
              // 25 s reload back-off in create_inters.
              if (duration1 < 30000) {
                  if (show_fb) {
                      new AdsDuhnn().show_inters_fb(activity);
                  } else {
                      show_inters_unity(activity);

                  }
              } else {


                  try {
                      if (mInterstitialAd == null) {
                          if (show_fb){
                              new AdsDuhnn().show_inters_fb(activity);
                          }else {
                              boolean load_inters = sp.getBoolean("unit_ad_loaded", false);
                              // Unity is tried only when it has reported a loaded ad; otherwise
                              // this call shows nothing and waits for a later call.
                              if(load_inters)
                              show_inters_unity(activity);
                          }
                      } else {
                          mInterstitialAd.show(activity);
                      }

                  } catch (Exception e) {
                      e.printStackTrace();
                  }
              }}


    }


public static void load_unity_inters(Activity activity){


    final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);

    long failed_time = sp.getLong("last_unity_int_fail", 0);
    long duration = Math.abs(failed_time - System.currentTimeMillis());
   boolean load_inters = sp.getBoolean("unit_ad_loaded", false);

    // Loads only when no interstitial is flagged as loaded and the last load failure is more than
    // 30 s old; the failure time defaults to 0, so a first call always loads. Because
    // "unit_ad_loaded" is shared with the show path, a failed show must clear it before a reload
    // can start.
    if (!load_inters && duration > 30000) {

        IUnityAdsLoadListener loadListener = new IUnityAdsLoadListener() {
            @Override
            public void onUnityAdsAdLoaded(String placementId) {
                sp.edit().putBoolean("unit_ad_loaded", true).commit();
            }



            @Override
            public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message) {
                Log.e("UnityAdsExample", "Unity Ads failed to load ad for " + placementId + " with error: [" + error + "] " + message);
                // Recording the failure time starts the 30 s back-off, and the Facebook
                // interstitial is requested at once as the fallback.
                sp.edit().putLong("last_unity_int_fail", System.currentTimeMillis()).commit();
                new AdsDuhnn().load_inters_fb(activity);
            }
        };
        UnityAds.load(placement_inters_unity, loadListener);
    }
    }

    String unity_game_id ;

    public void initialize_unity(Activity activity){
        try {
            if (!UnityAds.isInitialized())
                UnityAds.initialize(activity.getApplicationContext(), unity_game_id, false);
        }catch (Exception e){e.printStackTrace();}
    }
    public void show_inters_unity(final Activity activity){

try {



    final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
        boolean load_inters = sp.getBoolean("unit_ad_loaded",false);

        if (load_inters) {

            IUnityAdsShowListener showListener = new IUnityAdsShowListener() {
                @Override
                public void onUnityAdsShowClick(String placementId) {
                    Log.v("UnityAdsExample", "onUnityAdsShowClick: " + placementId);
                    addUserClick();
                }

                @Override
                public void onUnityAdsShowStart(String placementId) {
                    // The interval check in show_inters counts from the moment the ad starts, so
                    // this Unity interstitial shares the "inter_shown" timer with the AdMob and
                    // rewarded ads.
                    sp.edit().putLong("inter_shown",System.currentTimeMillis()).commit();
                }

                @Override
                public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState state) {
                    Log.v("UnityAdsExample", "onUnityAdsShowComplete: " + placementId);

                }

                @Override
                public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message) {
                    Log.e("UnityAdsExample", "Unity Ads failed to show ad for " + placementId + " with error: [" + error + "] " + message);
                    // Clearing the loaded flag here lets load_unity_inters start a new load; with
                    // the flag left set, the guard in load_unity_inters would skip every reload.
                    sp.edit().putBoolean("unit_ad_loaded",false).commit();
                    load_unity_inters(activity);
                    new AdsDuhnn().load_inters_fb(activity);

                }

            };

            // Show ads
            UnityAdsShowOptions showOptions = new UnityAdsShowOptions();
            UnityAds.show(activity, placement_inters_unity, showOptions, showListener);
        }else {
            load_unity_inters(activity);}
         } catch (Exception e) {  e.printStackTrace();}
    }


    public  static Typeface getDefaultTypeface(Activity activity){
        return Typeface.createFromAsset(activity.getAssets(),TYPEFACE);
    }


    static Typeface typeface;
    public void check_user_prefs(){


        updateCloud();
        LinearLayout layout= (LinearLayout)findViewById(R.id.wizard_compa_container);
        final ImageView wizard_compa=(ImageView)findViewById(R.id.wizard_compa);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialogOverview();
            }
        });
        int index= sp.getInt("curr_wizard",1);
        TextView wiz_name=(TextView)findViewById(R.id.wiz_name);
        // The drawable is looked up by name, "wizard" + index (for example "wizard3"). A missing
        // resource gives an id of 0, and getDrawable then throws.
        Drawable wizard =  getResources().getDrawable(this.getResources().getIdentifier("wizard"+index, "drawable", this.getPackageName()));
        wizard_compa.setImageDrawable(wizard);
        // "curr_wizard" is 1-based, from 1 to 14, matching wizards_names; a stored 0 or a value
        // above 14 throws ArrayIndexOutOfBoundsException.
        wiz_name.setText(wizards_names[sp.getInt("curr_wizard",1)-1]);

       if (!CallPhpServer.isOnline(activity))  sp.edit().putBoolean("no_conex_start",true).commit();


        wiz_name.setShadowLayer(5, 0, 0, Color.BLACK);
        wiz_name.setTypeface(typeface,Typeface.BOLD);
        check_wizard_background(index);

    }


    public void check_wizard_background(int index){
        SharedPreferences sp_custom = sp;
        // A background is requested only when no phrase is stored for this wizard, so existing
        // wizards skip the network call.
        String prompt_image= sp_custom.getString("curr_background_"+index+"_phrase","");
        if (prompt_image.length()==0){
            String phrase = "";
            switch (index){
                case 1:
                    phrase= "an old dwarf male magician";
                    break;
                case 2:
                    phrase= "a slim male old wizard";
                    break;
                case 3:
                    phrase= "a beautiful young female sorcerer";
                    break;
                case 4:
                    phrase= "a wise middle age female sorcerer";
                    break;
                case 5:
                    phrase= "a young female wizard";
                    break;
                case 6:
                    phrase= "a wise ancient magician";
                    break;
                case 7:
                    phrase= "a pure white fairy";
                    break;
                case 8:
                    phrase= "a sage enchantress woman";
                    break;
                case 9:
                    phrase= "an old knowledge temple guardian";
                    break;
                case 10:
                    phrase= "a beautiful female gipsy";
                    break;
                case 11:
                    phrase= "an old sage book keeper";
                    break;
                case 12:
                    phrase= "an inseparable couple of sage magicians";
                    break;
                case 13:
                    phrase= "a fair sage woman";
                    break;
                case 14:
                    phrase= "a beautiful woman companion";
                    break;

            }

            // Any index outside 1 to 14 leaves the phrase empty and throws here when the name is
            // read.
            String wizard_name = wizards_names[index-1];
            sp.edit().putString("search_background",phrase+" called "+wizard_name).commit();
            sp.edit().putInt("search_background_id",index).commit();
            String lang = sp.getString("language", "en").toUpperCase();
            // The task reads "search_background" and "search_background_id", so both must be
            // committed before it starts, as the two lines above do.
            new AsynkTasks.GetAiAnswer(activity,lang,"background").execute();

        }
    }
    public static void change_background_anim(final Context context, final ImageView img, final Bitmap bitmap_new) {
try {

    if (img != null) {
        Animation fadeOut = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
        final Animation fadeIn = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The bitmap is swapped only after the fade-out ends, so the old image never
                // flashes back before the fade-in.
                img.setImageBitmap(bitmap_new);

                fadeIn.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationEnd(Animation animation) {
                    }

                    public void onAnimationRepeat(Animation animation) {
                    }

                    public void onAnimationStart(Animation animation) {
                    }
                });
                img.startAnimation(fadeIn);
            }
        });
        img.startAnimation(fadeOut);
    }
}catch (Exception e){
    e.printStackTrace();
}
    }

    public static void change_background_anim2(final Context context, final ImageView img, final Drawable bitmap_new) {
        try {

            if (img != null) {

                final Animation fadeIn = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
                 // Unlike change_background_anim, the new image is set at once and only faded in.
                 img.setImageDrawable(bitmap_new);

                        fadeIn.setAnimationListener(new Animation.AnimationListener() {
                            public void onAnimationEnd(Animation animation) {
                            }

                            public void onAnimationRepeat(Animation animation) {
                            }

                            public void onAnimationStart(Animation animation) {
                            }
                        });
                        img.startAnimation(fadeIn);
                    }

        }catch (Exception e){
            e.printStackTrace();
        }
    }
    public void change_current_background(int int_background) {

        sp.edit().putInt("curr_background",int_background).commit();
        checkBackground();
    }

    public void checkBackground(){
        final ImageView iv_bg= (ImageView) findViewById(R.id.iv_bg);

        // The id is built from "background" + "curr_background" (for example "background1"); an
        // unknown value resolves to 0.
        int int_background = getResources().getIdentifier(
                "background"+sp.getInt("curr_background",1), "drawable", getPackageName());

        load_glide_img(int_background,iv_bg);


        int  index = sp.getInt("curr_background", 1);
        TextView wiz_name=(TextView)findViewById(R.id.wiz_name);
        wiz_name.setTextColor(getResources().getColor(R.color.white));
    }
    public void setCurrentWish() {


        ImageButton showMainInfo = (ImageButton) findViewById(R.id.buttonSaved);
        showMainInfo.setVisibility(View.VISIBLE);
        showMainInfo = (ImageButton) findViewById(R.id.buttonInfo);
        showMainInfo.setVisibility(View.VISIBLE);
        LinearLayout layout= (LinearLayout)findViewById(R.id.wizard_compa_container);
        ImageView wizard_compa=(ImageView)findViewById(R.id.wizard_compa);
        wizard_compa.setVisibility(View.VISIBLE);
        layout.setVisibility(View.VISIBLE);






    }


    public void enableButtonLastWish() {

       checkVisibilityActions();


    }


    /**
     * The order of this array must match the wizard drawables and the cases in
     * check_wizard_background: index n is drawable "wizard"+n and array slot n-1.
     */
    public static String[] wizards_names = {"Nerbem", "Aurimel", "Inuka", "Erberah", "Onom", "Kaulam", "Batiem",
            "Leiure", "Moneiva", "Usildena", "Bernardo", "Tim & Tam", "Elisenda", "Melania"};


    /**
     * Fills layout_dialog with the named layout, closing the second dialog first. It also retries
     * the user-prefs setup when the app started offline, and loads an interstitial if none is
     * ready.
     */
    public View createDialog( String resource_name) {



        hideDialog2();

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        final RelativeLayout layout = (RelativeLayout) findViewById(R.id.layout_dialog);
        // Only one dialog is kept in the container; the previous one is removed before the new one
        // is inflated.
        if (layout.getChildCount()>0) layout.removeAllViews();
        View dialog = inflater.inflate(getResources().getLayout(getResources().getIdentifier(resource_name, "layout", getPackageName())),
                (ViewGroup) findViewById(R.id.to_inflate));

        adjustFontScale(dialog.getResources().getConfiguration());
        int last_ad_height = sp.getInt("last_ad_height",0);
        int padding_dialog = getResources().getDimensionPixelOffset(  R.dimen.paddingButton);
        int padding_dialog2 = getResources().getDimensionPixelOffset(  R.dimen.paddingButton2);
        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();




        RelativeLayout relLayoutMain = (RelativeLayout) findViewById(R.id.relLayoutMain);
        // getWidth is 0 until the first layout pass, so a dialog opened before then gets a target
        // width of 0.
        int width = (int) relLayoutMain.getWidth();

        float density = displayMetrics.density;


        RelativeLayout.LayoutParams lp2 =
                new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT
                );

        LinearLayout ad_main = (LinearLayout)findViewById(R.id.ad_main);
        lp2.setMargins(0, 0, 0, padding_dialog);
        // This call overrides the bottom-only margin set on the line above, so all four sides get
        // padding_dialog.
        lp2.setMargins( padding_dialog, padding_dialog, padding_dialog, padding_dialog);
        lp2.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
        // The dialog container is placed below the ad banner, so the banner stays visible.
        lp2.addRule(RelativeLayout.BELOW, ad_main.getId());
        layout.setGravity(Gravity.CENTER);

        layout.setLayoutParams(lp2);

         try {
             layout.addView(dialog);
         }catch (Exception e){e.printStackTrace();}
              layout.setVisibility(View.VISIBLE);
              dialog.setVisibility(View.VISIBLE);
        if (!resource_name.equals("custom_dialog_list") && !resource_name.equals("custom_dialog_change_cloud"))
            dialog.setBackground(getResources().getDrawable(R.drawable.button_shadow));

        try {

            // Saved-list and answer dialogs are capped at width_ad3
            int  width_dialog = width > getResources().getDimensionPixelOffset(R.dimen.width_ad3) && (resource_name.equals("custom_dialog_list_saved") ||  resource_name.contains("showinganswer"))? getResources().getDimensionPixelOffset(R.dimen.width_ad3) :  width;

            // The width starts at 0 and startAnimationWidth grows it to the target width. The try
            // block means a layout without layoutDialog still shows, only without this setup.
            dialog.getLayoutParams().width = 0;
            startAnimationWidth(dialog, width_dialog);
            dialog.bringToFront();
            layout.bringToFront();

            View lnLayoutShareDialog = dialog.findViewById(R.id.layoutDialog);
            lnLayoutShareDialog.setOnClickListener(null);

        }
        catch (Exception e){

        }
        // Clearing "on_dismiss" keeps a handler stored by an earlier dialog from running when this
        // one closes.
        sp.edit().putString("on_dismiss","").commit();



        // The start-up setup is repeated only once the device is back online; the flag is cleared
        // first so check_user_prefs is not run twice.
        if (sp.getBoolean("no_conex_start",false)){
            if (CallPhpServer.isOnline(activity)) {
                sp.edit().putBoolean("no_conex_start", false).commit();
                check_user_prefs();
            }
        }

        if (mInterstitialAd==null  ) {
            create_inters();
        }

        check_defaults();
        return dialog;
    }


    /**
     * Second dialog layer, pinned to the top, which createDialog clears first; it does not retry
     * prefs or load ads.
     */
    public View createDialog2( String resource_name) {



        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        final RelativeLayout layout = (RelativeLayout) findViewById(R.id.layout_dialog2);
        if (layout.getChildCount()>0) layout.removeAllViews();
        View dialog = inflater.inflate(getResources().getLayout(getResources().getIdentifier(resource_name, "layout", getPackageName())),
                (ViewGroup) findViewById(R.id.to_inflate2));

        adjustFontScale(dialog.getResources().getConfiguration());
        int last_ad_height = sp.getInt("last_ad_height",0);
        int padding_dialog = getResources().getDimensionPixelOffset(  R.dimen.paddingButton);
        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();




        RelativeLayout relLayoutMain = (RelativeLayout) findViewById(R.id.relLayoutMain);


        RelativeLayout.LayoutParams lp2 =
                new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT
                );

        lp2.setMargins(padding_dialog/2, 0, padding_dialog, 0);
        lp2.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
        lp2.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
        layout.setGravity(Gravity.CENTER);

        layout.setLayoutParams(lp2);
        // At an alpha of 0.98 the main screen shows very faintly through this dialog.
        layout.setAlpha((float) 0.98);

        try {
            layout.addView(dialog);
        }catch (Exception e){e.printStackTrace();}
        layout.setVisibility(View.VISIBLE);
        dialog.setVisibility(View.VISIBLE);
            dialog.setBackground(getResources().getDrawable(R.drawable.button_shadow));

        try {

            int width_dialog = relLayoutMain.getWidth() ;


            dialog.getLayoutParams().width = 0;
            startAnimationWidth(dialog, width_dialog);

            View lnLayoutShareDialog = dialog.findViewById(R.id.layoutDialog);
            lnLayoutShareDialog.setOnClickListener(null);
            dialog.bringToFront();

        }
        catch (Exception e){
        }
        sp.edit().putString("on_dismiss","").commit();

        return dialog;
    }







}

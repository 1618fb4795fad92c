package renrenix.com.wishesanddesires;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.SkuDetails;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.UnityAds;
import renrenix.com.wishesanddesires.util.AnimationDuhnn;
import renrenix.com.wishesanddesires.util.AsynkTasks;
import renrenix.com.wishesanddesires.util.CallPhpServer;
import renrenix.com.wishesanddesires.util.Dbhandler;
import renrenix.com.wishesanddesires.util.DuhnnApps;
import renrenix.com.wishesanddesires.util.Security;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;

public class MainActivity extends AppCompatActivity
{

    public static String APP_UNIT = "ca-app-pub-0000000000000000~0000000000";
    public static String INTERSTITIAL_UNIT = "ca-app-pub-0000000000000000/0000000000";
    public static int APP_VERSION = 2;
    public static final boolean TESTING = false;
    /**
     * 180000 ms is 3 minutes.
     */
    public static long MIN_TIME_AD = 180000;// in millisecond (3 minutes)
    public static String tag="wishes.example";
    public static String TYPEFACE="alex.ttf";
    static Typeface typeface;
    public final int curr_version_app=5;

    public static int NUM_PHRASES=45;
    public static int NUM_PHRASES_WAIT=20;
    public static long timeToNextPhrase=140000;
    public static int COST_GEM=1;
    public static int COST_CHEST=2;
    public static int LIMIT_DWARF =3;
    public static int LIMIT_PUSHES =4;
    public static int LIMIT_DWARF2 =7;
    public static int LIMIT_MAX_GEMS =5;
    public static int LIMIT_ADD_GEM =2; // GEMS TO ADD EVERY TIME


    public static final int TIME_FIRST_INT=90000;
    int timeToNext=300000;
    float sound_volume=0.15f;

    public static int saved_limit=12;
    SoundPool soundpool;
    int star_id, star2_id, star3_id, applause, result_id, result2_id, wizard_id;


    public static String[] wizards_names={
            "Nerbem", "Aurimel", "Inuka", "Erberah", "Onom", "Kaulam", "Batiem",
            "Leiure", "Moneiva", "Usildena", "Bernardo", "Tim & Tam", "Elisenda", "Melania"};

    SharedPreferences sp;
    public HashMap<String,Bitmap> map_imgs;
    TextToSpeech ttobj;
    boolean is_speech_available=true;
    boolean is_speech_checked=false;
    String text_to_speak="";
    String old_tts="";

    public static final int MY_DATA_CHECK_CODE = 1002;



    LayoutInflater inflater;


    public static int AMOUNT_FRAMES =3;
    int MAX_CLICKS=5;
    String lang="en";

    String titleSave=null;
    String bodySave=null;
    String userWish="";
    int step=1;
    boolean showingResult=false;
    int lastMessage=-1;
    TextView body=null;
    private com.google.android.gms.ads.AdView adView=null;
    Dialog dialog=null;

    public static int TIME_RUNE=1000;
    CountDownTimer timer_rune, timer;
    boolean exit_app=false;
    boolean load_rewarded=false;
    String folder="https://storage.example/wishes/";

    OnBackPressedCallback callback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            execute_onback();
        }
    };

    static String placement_inters_unity="video";
    String rewarded_unity_id="rewardedVideo";
    String unity_game_id="YOUR_UNITY_GAME_ID";



    Dbhandler dbhandler;

    public static String sku_free = "no_ads", sku_wizs="unlock_all", sku_cloud="unlock_clouds";
    public static String sku_gem5="gem_5", sku_gem10="gem_10", sku_gem50="gem_50";
    public static String sku_subs2="sub_month2",sku_subs3="sub_year2";

    public static String type_ai_queries ="companion";


    private BillingClient billingClient;
    private List<ProductDetails> listProducts;
    public SkuDetails freeSkuDetails, wizsSkuDetails, cloudSkuDetails, gem5SkuDetails, gem10SkuDetails, gem50SkuDetails;
    SkuDetails subs_details2, subs_details3;

    public String price_unlock="7.99\u20ac + VAT";
    String W_PURCH="wishespurchase";
    public String price_free="3.99 + VAT";
    public String price_wizs="7.99 + VAT";
    public String price_cloud="4.99 + VAT";
    public String price_gem5="0.99 + VAT";
    public String price_gem10="0.99 + VAT";
    public String price_gem50="4.49 + VAT";
    String price_subs2="";
    String price_subs3="";

    /**
     * 75000 ms is 75 seconds, 1800000 ms is 30 minutes and 3600000 ms is 1 hour.
     */
    final int time_refresh_dwarf=75000;
    final int time_refresh_dwarf2=1800000;
    final int time_add_gem=3600000;
    boolean dialog_open=false;

    static final int MAX_FLAGS=2;

    Random random=new Random();


    public LinearLayout saved_duhnn_ad=null;

    static final int TIME_CHECK_PURCH= 10000000;

    public InterstitialAd mInterstitialAd;
    com.facebook.ads.InterstitialAd interstitialAd=null;


    /**
     * Forces fontScale to 1 and sets scaledDensity equal to density, so sp text sizes ignore the
     * user's system font setting.
     */
    public void adjustFontScale(Configuration configuration) {
        configuration.fontScale = (float) 1;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        metrics.scaledDensity = configuration.fontScale * metrics.density;
        getBaseContext().getResources().updateConfiguration(configuration, metrics);

    }


    /**
     * Returns n characters drawn from A-Z and 0-9 with Math.random; n of 0 gives an empty string.
     */
    static String getAlphaNumericString(int n)
    {
        String AlphaNumericString = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        // create StringBuilder of size n
        StringBuilder sb = new StringBuilder(n);
        for (int i = 0; i < n; i++) {
            // generate a random number between
            // 0 to AlphaNumericString variable length
            int index
                    = (int)(AlphaNumericString.length()
                    * Math.random());
            // add Character one by one in end of sb
            sb.append(AlphaNumericString
                            .charAt(index));
        }
        return sb.toString();
    }

    Activity activity;

    int chance=1;

    AdView adViewFb;


    int numOfDots=5;
    FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);



        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Called before and after setContentView so the fixed font scale of 1 holds both for the
        // activity's resources and for the inflated layout.
        adjustFontScale(getResources().getConfiguration());

        setContentView(R.layout.activity_main);

        adjustFontScale(getResources().getConfiguration());
        activity=this;

        initialize_admob(this);
        MobileAds.setAppVolume(0.4f);

        initialize_unity(activity);
        sp=PreferenceManager.getDefaultSharedPreferences(activity);
        Security.check_installer(activity);

        try {
            soundpool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
            star_id = soundpool.load(this, R.raw.star, 0);
            star2_id = soundpool.load(this, R.raw.star2, 0);
            applause = soundpool.load(this, R.raw.applause, 0);
            result_id = soundpool.load(this, R.raw.result, 0);
            result2_id = soundpool.load(this, R.raw.result2, 0);
            wizard_id = soundpool.load(this, R.raw.wizard, 0);
        }catch(Exception ex){}

        // Builds whose package name contains "pro" wait 1 second instead of 300000 ms (5 minutes);
        // the value is stored as "timeToWait" below.
        if((getPackageName().contains("pro")))
            timeToNext=1000;

        inflater =
                getLayoutInflater();


        lang= Locale.getDefault().getLanguage();

        typeface = Typeface.createFromAsset(getAssets(), TYPEFACE);

        // These load timestamps and flags are reset on every launch, so state from a previous
        // process cannot mark an ad as loaded or hold back retries.
        sp.edit().putLong("last_load_fb4", System.currentTimeMillis()).commit();
        sp.edit().putLong("last_loaded_native2", System.currentTimeMillis()).commit();
        sp.edit().putBoolean("unit_ad_loaded", false).commit();
        sp.edit().putBoolean("unity_rewarded_loaded", false).commit();
        sp.edit().putLong("last_unity_int_fail",0).commit();
        sp.edit().putLong("last_unity_rew_fail", 0).commit();


        // -10 is used as a "never set" marker, so the first launch alone grants 5 gems and starts
        // the gem timer; a stored 0 or other value is kept.
        if(sp.getInt("amount_dwarfs", -10)== -10){
            sp.edit().putInt("amount_dwarfs", 5).commit();
            sp.edit().putLong("last_gem_added", System.currentTimeMillis()).commit();
        }


        // Builds a user id once, as 10 random letters/digits, a dash and a number 0..9999, e.g.
        // "K3J9QZ0A1B-472"; the catch branch gives "user-" plus a number below 1,000,000,000.
        if(sp.getString("user_id", "").length()==0){
                try {
                    String token = getAlphaNumericString(10);
                    token += "-";

                    int random_id = new Random().nextInt(10000);
                    token += random_id;


                    sp.edit().putString("user_id", token).commit();
                } catch (Exception e) {
                    e.printStackTrace();

                    String token = "user-";
                    int random_id = new Random().nextInt(1000000000);
                    token += random_id;

                    sp.edit().putString("user_id", token).commit();
                }
        }





        DuhnnApps.setLanguage(activity);

        try{
            int android_version= Build.VERSION.SDK_INT;
            Log.d(tag, "Android version: "+android_version);
            sp.edit().putInt("user_version", android_version).commit();

            String release = Build.VERSION.RELEASE;
            sp.edit().putString("user_release", release).commit();

        }catch(Exception ex){
            // If reading the build info fails, SDK level 25 is stored so later reads still find a
            // value.
            sp.edit().putInt("user_version", 25).commit();
        }
        sp.edit().putBoolean("loaded_wizs", false).commit();
        sp.edit().putBoolean("loaded_cloud", false).commit();
        sp.edit().putBoolean("loaded_bg", false).commit();
        sp.edit().putBoolean("adsense_inter_failed", false).commit();


        dbhandler = new Dbhandler(activity);



        // Compared by reference, so this depends on the stored and default strings being the same
        // object; an empty stored value may not take this branch.
        if (sp.getString("uid", "") == "") {
            // The first 18 characters of a UUID string, e.g. "123e4567-e89b-12d3" (groups of 8-4-4
            // with their dashes).
            String s = "" + UUID.randomUUID().toString().substring(0, 18);

            sp.edit().putString("uid", s).commit();

            sp.edit().putInt("numberOfWishes", 0).commit();
            sp.edit().putInt("nextSuperWish", 10).commit();
            Log.d(tag, "User new id: "+s);
        }




        sp.edit().putLong("timeToWait", timeToNext).commit();

        // Reference comparison as above; the last wish, message and chance are restored only when
        // this finds a stored wish.
        if (sp.getString("userLastWish", "") != "") {
            userWish=sp.getString("userLastWish", "");

            lastMessage=sp.getInt("lastMessage", 1);
            chance=sp.getInt("lastChance", 1);

        }








        loadAds(activity);
        checkBackground();

        check_premium();


        ImageButton share_button=findViewById(R.id.buttonShare);
        share_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialogGems();
            }
        });

        findViewById(R.id.button_premium).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                if(MainActivity.isAdFreeActive(activity))
                    showMessage(getResources().getString(R.string.thanks_purchase4));
                else {
                    showDialogPremium();
                }
            }
        });

        ImageButton saved_button=findViewById(R.id.buttonSaved);
        saved_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialogListSaved();
            }
        });
        ImageButton info_button=findViewById(R.id.buttonInfo);
        info_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialogInfo();
            }
        });




        // A user with at least one past wish skips the start tip and sees the current wish
        // together with the saved and info buttons.
        if(sp.getInt("numberOfWishes",0)!=0){
            TextView tip_btn=findViewById(R.id.tip_start);
            tip_btn.setVisibility(View.GONE);
            setCurrentWish();
            saved_button.setVisibility(View.VISIBLE);
            info_button.setVisibility(View.VISIBLE);

        }else{
            TextView tip_btn=findViewById(R.id.tip_start);
            tip_btn.setTypeface(typeface);
            tip_btn.setVisibility(View.VISIBLE);
        }

        try{
            ((TextView)findViewById(R.id.button1)).setTypeface(typeface, Typeface.BOLD);
            ((TextView)findViewById(R.id.button1)).setTextColor(getResources().getColor(R.color.black));
            ((TextView)findViewById(R.id.button1)).setShadowLayer(2, 1, 1, Color.WHITE);
        }catch(Exception ex){}



        findViewById(R.id.linear_gem).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialogGems();
            }
        });
        findViewById(R.id.buttonCloud).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialogChangeCloud();
            }
        });

        findViewById(R.id.buttonBG).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialogChangeBg();
            }
        });

        refreshGems();


        ((TextView)findViewById(R.id.tv_gems)).setTypeface(typeface, Typeface.BOLD);
        ((TextView)findViewById(R.id.tv_gems)).setShadowLayer(4, 1, 1, Color.BLACK);


        findViewById(R.id.layout_time).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                showMessage(getResources().getString(R.string.time_left_next));
            }
        });



        findViewById(R.id.button_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The options menu opens only while the wish wait time is still running, that is
                // while "lastwish" lies in the future.
                long time_left=sp.getLong("lastwish", 0)-System.currentTimeMillis();
                if(time_left>0)showDialogOptions();
            }
        });


        check_user_prefs();

        DuhnnApps.checkValidCountry(activity);

        startActions();
        create_inters();

        sp.edit().putLong("app_opened", System.currentTimeMillis()).commit();
        loadRewarded();

        // Runs the remote ad check only when the last check is more than 62,000,000 ms away, about
        // 17.2 hours; Math.abs also fires it when the stored time is in the future, e.g. after the
        // clock was set back.
        if(Math.abs(sp.getLong("check_ads", 0)-System.currentTimeMillis())>62000000 ) {
                Log.d(tag, "Checking ads remote");
                sp.edit().putLong("check_ads", System.currentTimeMillis()).commit();
                new AsynkTasks.CheckAds(activity).execute();
            }

        create_billing_client();

        // Stored purchase tokens are sent again on every launch, one request per product that has
        // a token.
        if(sp.getString("p_token", "").length()>0)
        new AsynkTasks.sendPToken(activity, sp.getString("p_token",""), sku_free).execute();
        if(sp.getString("p_token_wizs", "").length()>0)
            new AsynkTasks.sendPToken2(activity,sp.getString("p_token_wizs",""), "wizs", sku_wizs).execute();
        if(sp.getString("p_token_clouds", "").length()>0)
            new AsynkTasks.sendPToken2(activity,sp.getString("p_token_clouds",""), "clouds", sku_cloud).execute();

        check_add_gem();

        new AnimationDuhnn();
        View anim_obj=findViewById(R.id.iv_cloud);
        AnimationDuhnn.animate_size(anim_obj, 2000, 0.94f, 500);


        // 6 combines the flags for fullscreen (4) and hidden navigation (2).
        getWindow().getDecorView().setSystemUiVisibility(6);


        //checking default context
        check_defaults();

        // Back presses go to execute_onback instead of the default finish.
        getOnBackPressedDispatcher().addCallback(this, callback);

    }

    /**
     * Requests default AI texts only when online: the pond phrase when none is stored, the
     * companion text when it has never been fetched.
     */
    public void check_defaults()
    {
        if(CallPhpServer.isOnline(activity)){
            //need to generate default phrase (appears in pond)

            if(sp.getString("curr_pond_phrase", "").length()==0)
            {
                //send phrase (planet "pond");
                sp.edit().putString("seach_pond", "an ancient magical pond where you can throw gems and receive presents").commit();
                new AsynkTasks.GetAiAnswer(activity, sp.getString("language", "en").toUpperCase(), "pond").execute();

            }

            if(sp.getLong("last_companion_phrase", 0)==0L){
                //sending request for getting companion
                new AsynkTasks.GetAiAnswer(activity, sp.getString("language", "en").toUpperCase(), "companion").execute();
            }


        }
    }

    RewardedAd mRewardedAd;

    public void loadRewarded()
    {
        AdRequest adRequest = new AdRequest.Builder().build();

        RewardedAd.load(this, "ca-app-pub-0000000000000000/0000000000",
                adRequest, new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(RewardedAd rewardedAd) {
                        mRewardedAd = rewardedAd;
                        mRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError e) {
                                super.onAdFailedToShowFullScreenContent(e);

                            }

                            @Override
                            public void onAdShowedFullScreenContent() {

                            }
                        });
                    }
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        mRewardedAd = null;

                        // AdMob failure falls back to Unity; the Unity loader applies its own
                        // 30-second gap after a failure.
                        load_rewarded_unity();

                    }
                });
    }

    public void showRewarded()
    {
        // Math.abs means a "last_reward" ahead of the current clock still counts as recent, so the
        // wait shown never goes negative even after a clock change.
        if(Math.abs(sp.getLong("last_reward", 0)-System.currentTimeMillis())<sp.getLong("reward_interval", 60000)){


            // Remaining wait is the interval minus the elapsed time; e.g. interval 60000 and 45000
            // ms elapsed leaves 15000 ms shown to the user.
            long time_to_show=sp.getLong("reward_interval", 60000)-Math.abs(sp.getLong("last_reward", 0)-System.currentTimeMillis());
                    showMessage(getResources().getString(R.string.wait_reward)+" "+convertDate2(String.valueOf(time_to_show)));
        }else {
            // An AdMob rewarded ad is preferred; Unity is used only when none is loaded.
            if (mRewardedAd != null) {
                mRewardedAd.show(activity, new OnUserEarnedRewardListener() {
                    @Override
                    public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                        reward_user();
                        // The ad object is single-use, so it is dropped and a new load starts
                        // right after the reward.
                        mRewardedAd = null;
                        loadRewarded();
                    }
                });
            } else {
                // Starts a fresh AdMob load even when a Unity ad is about to be shown, so the next
                // request has a chance.
                loadRewarded();

                if (sp.getBoolean("unity_rewarded_loaded", false))
                    show_unity_rewarded();
                else {
                    load_rewarded_unity();

                    showCustomToast(getResources().getString(R.string.ad_not_loaded));
                }
            }
        }
    }

    /**
     * Adds one gem, records the reward time used by the interval check in showRewarded, and also
     * updates "inter_shown".
     */
    public void reward_user(){
        sp.edit().putInt("amount_dwarfs", sp.getInt("amount_dwarfs", 0)+1).commit();
        showCustomToast(getResources().getString(R.string.added_gem));
        sp.edit().putLong("inter_shown", System.currentTimeMillis()).commit();
        sp.edit().putLong("last_reward", System.currentTimeMillis()).commit();

        refreshGems();
    }

    public void load_rewarded_unity(){

        // This local shadows the field so the listener callbacks below still have prefs even if
        // the field is not yet assigned.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);

        // Elapsed time since the last Unity rewarded failure; a stored 0 (reset in onCreate) makes
        // this the full current time, so the first load is never held back.
        long time_interval = Math.abs(sp.getLong("last_unity_rew_fail", 0) - System.currentTimeMillis());

        // A Unity load is only requested when no ad is already marked loaded and the last failure
        // is more than 30 seconds old, which stops the AdMob failure path from retrying Unity in a
        // tight loop.
        if (!sp.getBoolean("unity_rewarded_loaded", false) &&
                time_interval > 30000)
            UnityAds.load(rewarded_unity_id, new IUnityAdsLoadListener() {
                @Override
                public void onUnityAdsAdLoaded(String placementId) {
                    sp.edit().putBoolean("unity_rewarded_loaded", true).commit();
                }

                @Override
                public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message) {
                    sp.edit().putLong("last_unity_rew_fail", System.currentTimeMillis()).commit();
                    Log.e("UnityAdsExample", "Unity Ads failed to load ad for " + placementId + " with error: [" + error + "] " + message);
                }
            });
    }

}

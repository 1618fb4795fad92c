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
import android.animation.ValueAnimator;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;
import androidx.annotation.Nullable;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchaseHistoryParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.signature.ObjectKey;
import com.facebook.ads.Ad;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAdsShowOptions;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.TimeUnit;
import org.json.JSONArray;
import org.json.JSONObject;
import renrenix.com.wishesanddesires.util.AdapterBooks;
import renrenix.com.wishesanddesires.util.AdsDuhnn;
import renrenix.com.wishesanddesires.util.CustomAdapter;
import renrenix.com.wishesanddesires.util.Lyric;
import renrenix.com.wishesanddesires.util.TriviaQuestion;
import renrenix.com.wishesanddesires.util.Wish;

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
                sp.edit().putString("search_pond", "an ancient magical pond where you can throw gems and receive presents").commit();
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
                                // The ad is single-use, so a failed one is dropped and replaced.
                                mRewardedAd = null;
                                loadRewarded();
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Once shown the ad is spent, even if it is closed before the
                                // reward; the next request then loads a new one.
                                mRewardedAd = null;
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


    public void show_unity_rewarded(){

        try {

            // The rewarded ad is shown only once "unity_rewarded_loaded" is set; otherwise this
            // call only starts a load, so the user has to try again.
            boolean rewarded_loaded = sp.getBoolean("unity_rewarded_loaded", false);

                if (rewarded_loaded) {


                    UnityAds.show(activity, rewarded_unity_id, new IUnityAdsShowListener() {
                        @Override
                        public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message) {
                            showCustomToast(getResources().getString(R.string.ad_not_completed));
                            // A failed rewarded show still stamps "inter_shown", which delays the
                            // next interstitial by the full interval. The failed ad is spent, so
                            // the loaded flag is cleared and the next request loads a new one.
                            sp.edit().putLong("inter_shown", System.currentTimeMillis()).commit();
                            sp.edit().putBoolean("unity_rewarded_loaded", false).commit();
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
        long diff_limit = sp.getLong("first_inter",TIME_FIRST_INT);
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
                    // A shown ad is spent; clearing the flag lets the next call load a new one.
                    sp.edit().putBoolean("unit_ad_loaded",false).commit();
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
        // A background is requested only when no phrase is stored for this wizard, so existing
        // wizards skip the network call.
        String prompt_image= sp.getString("curr_background_"+index+"_phrase","");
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
        int width = relLayoutMain.getWidth();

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
        lp2.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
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

            dialog.findViewById(R.id.layoutDialog).setOnClickListener(null);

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
        lp2.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        lp2.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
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

            dialog.findViewById(R.id.layoutDialog).setOnClickListener(null);
            dialog.bringToFront();

        }
        catch (Exception e){
        }
        sp.edit().putString("on_dismiss","").commit();

        return dialog;
    }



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
        if( sp.getInt( "flagged_user_count", 0 ) > MAX_FLAGS )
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
            if( sp.getString( "curr_wish_phrase", "").length() == 0 && sp.getInt( "flagged_user_count", 0 ) <= MAX_FLAGS ) {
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

        RelativeLayout centerButtons = findViewById(R.id.linearCenterButtons);

        // Full opacity marks the button as active again.
        centerButtons.setAlpha( 1f );
        centerButtons.setOnClickListener(new View.OnClickListener() {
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
        if (sp.getInt("flagged_user_count",0)>MAX_FLAGS) {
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
                // Each inserted character is tested against the list, so a typed '#' or newline is
                // dropped, and a paste keeps only its other characters.
                StringBuilder kept = new StringBuilder();
                for (int i = start; source != null && i < end; i++) {
                    if ("/$~#^|$%&*\n\r".indexOf(source.charAt(i)) < 0) kept.append(source.charAt(i));
                }
                // Returning the kept text replaces the inserted text; returning null keeps it
                // unchanged.
                if (kept.length() < end - start) {
                    return kept.toString();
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
                        int randomNum = random.nextInt(100);

                        // The first message covers 0..11, about 12% of draws.
                        if (randomNum<12) {
                            showDialog(activity.getResources().getString(R.string.contactingmarsopen1));
                        }else if (randomNum<25) {
                            showDialog(activity.getResources().getString(R.string.contactingmarsopen2));

                        }else if (randomNum<40) {

                            showDialog(activity.getResources().getString(R.string.contactingmarsopen2));

                        }else if (randomNum<55) {

                            showDialog(activity.getResources().getString(R.string.contactingmarsopen3));
                        }else if (randomNum<70) {

                            showDialog(activity.getResources().getString(R.string.contactingmarsopen4));

                        } else if (randomNum<85) {

                            showDialog(activity.getResources().getString(R.string.contactingmarsopen5));

                        } else if (randomNum<100) {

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
                // Keeps the draft, which the next wish dialog restores.
                bodySave = body.getText().toString();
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

                // Walking from the end backwards; "a\nb\n" loses the newline at index 3 and then
                // the one at index 1, leaving "ab".
                for (int a = len; a > 0; a = Math.min(a - 1, editable.length())) {
                    // go backward and find all newlines and delete them
                    if (editable.subSequence(a - 1, a).toString().equals("\n")) {
                        // Replacing inside afterTextChanged fires this watcher again, which strips
                        // the newlines before this one, so the text may be shorter afterwards.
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
                        int randomNum = random.nextInt(100);

                        if (randomNum<33) {
                            showDialog(activity.getResources().getString(R.string.love_wish1));
                        }else if (randomNum<66) {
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
                // Keeps the draft, which the next wish dialog restores.
                bodySave = body.getText().toString();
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



    /**
     * Builds the full-height wish dialog with the luck styling: green title, hat icon and green
     * send button. Any dialog still held in the field is dismissed and dropped first, so only one
     * dialog is tracked at a time.
     */
    public void showDialogWishLuck() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }

        dialog = new Dialog(activity, R.style.FullHeightDialog);
        dialog.setContentView(R.layout.custom_dialog_askwish);
        dialog.setCanceledOnTouchOutside(false);

        TextView title = (TextView) dialog
                .findViewById(R.id.dialogTitleSettings);
        title.setText(getResources().getString(R.string.addWish));
        title.setTypeface(typeface, Typeface.BOLD);
        title.setTextColor(Color.GREEN);

        ImageView icon = (ImageView) dialog.findViewById(R.id.icon_hint);
        icon.setImageDrawable(getResources().getDrawable(R.drawable.wiz_hat));

        final EditText body = (EditText) dialog.findViewById(R.id.editTextBody);
        body.setTypeface(typeface);
        // Restores text kept from an earlier dialog. It is cleared only on a successful send, so
        // closing the dialog leaves it in place.
        if (bodySave != null) {
            body.setText(bodySave);
        }
        body.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Strips every newline, including pasted ones, so the wish stays on one line. The
                // scan runs from the end. Each replace edits the Editable and so runs this watcher
                // again, which strips the newlines still before it; the index is then kept within
                // the shortened text.
                int length = s.length();
                while (length > 0) {
                    if (s.subSequence(length - 1, length).toString()
                            .equals("\n")) {
                        s.replace(length - 1, length, "");
                    }
                    length = Math.min(length - 1, s.length());
                }
            }
        });

        LinearLayout send = (LinearLayout) dialog.findViewById(R.id.layout_send);
        TextView sendText = (TextView) dialog.findViewById(R.id.dialogButtonOK);
        sendText.setTypeface(typeface);
        send.setBackground(getResources().getDrawable(R.drawable.custom_btn_green));
        sendText.setTextColor(Color.WHITE);
        send.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                String s = body.getText().toString();
                // Collapses the "--_--" sequence to a single dash before the empty check. Text
                // made only of that sequence becomes "-", which is not empty and is accepted.
                s = s.replace("--_--", "-");
                if (!s.isEmpty()) {
                    Log.d(tag, s);
                    userWish = s;
                    body.setText("");
                    bodySave = "";
                    try {
                        dialog.dismiss();
                    } catch (Exception ignored) {
                    }
                    // This flag picks the luck request in showDialog. It is written with commit,
                    // which blocks until saved, before showDialog reads it.
                    sp.edit().putBoolean("show_green", true).commit();
                    Random random = new Random();
                    // nextInt(100) returns 0..99. The three answers get 33, 33 and 34 of those
                    // values, so each is almost equally likely.
                    int randomNum = random.nextInt(100);
                    if (randomNum < 33) {
                        showDialog(activity.getResources().getString(
                                R.string.luck_wish1));
                    } else if (randomNum < 66) {
                        showDialog(activity.getResources().getString(
                                R.string.luck_wish2));
                    } else {
                        showDialog(activity.getResources().getString(
                                R.string.luck_wish3));
                    }
                } else {
                    // Empty input keeps the dialog open and only shows a toast.
                    showCustomToast(getResources().getString(R.string.notNull));
                }

            }
        });

        ImageView close = (ImageView) dialog.findViewById(R.id.close_dialog);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Keeps the draft, which the next wish dialog restores.
                bodySave = body.getText().toString();
                if (dialog != null) {
                    try {
                        dialog.dismiss();
                    } catch (Exception ignored) {
                    }
                }
            }
        });

        // The dialog must be shown before the tap below, or the field has no window to receive it.
        dialog.show();
        try {
            // After 200 ms a synthetic down and up pair at (0,0) is sent to the field. It acts
            // like a user tap, giving the field focus without the user touching it.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    body.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
                            SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
                    body.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
                            SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
                }
            }, 200);
        } catch (Exception ignored) {
        }
    }

    /**
     * Same flow as showDialogWishLuck with the Christmas styling: white title, xmas icon, white
     * button with black text. It sets "show_blue" instead of "show_green".
     */
    public void showDialogWishXmas() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }

        dialog = new Dialog(activity, R.style.FullHeightDialog);
        dialog.setContentView(R.layout.custom_dialog_askwish);
        dialog.setCanceledOnTouchOutside(false);

        TextView title = (TextView) dialog
                .findViewById(R.id.dialogTitleSettings);
        title.setText(getResources().getString(R.string.addWish));
        title.setTypeface(typeface, Typeface.BOLD);
        title.setTextColor(Color.WHITE);

        ImageView icon = (ImageView) dialog.findViewById(R.id.icon_hint);
        icon.setImageDrawable(getResources().getDrawable(R.drawable.xmas));

        final EditText body = (EditText) dialog.findViewById(R.id.editTextBody);
        body.setTypeface(typeface);
        if (bodySave != null) {
            body.setText(bodySave);
        }
        body.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                int length = s.length();
                while (length > 0) {
                    if (s.subSequence(length - 1, length).toString()
                            .equals("\n")) {
                        s.replace(length - 1, length, "");
                    }
                    length = Math.min(length - 1, s.length());
                }
            }
        });

        LinearLayout send = (LinearLayout) dialog.findViewById(R.id.layout_send);
        TextView sendText = (TextView) dialog.findViewById(R.id.dialogButtonOK);
        sendText.setTypeface(typeface);
        send.setBackground(getResources().getDrawable(R.drawable.custom_btn_white));
        sendText.setTextColor(Color.BLACK);
        send.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                String s = body.getText().toString();
                s = s.replace("--_--", "-");
                if (!s.isEmpty()) {
                    Log.d(tag, s);
                    userWish = s;
                    body.setText("");
                    bodySave = "";
                    try {
                        dialog.dismiss();
                    } catch (Exception ignored) {
                    }
                    // Selects the Christmas request in showDialog. It only wins if "show_red" and
                    // "show_green" are both false.
                    sp.edit().putBoolean("show_blue", true).commit();

                    Random random = new Random();
                    int randomNum = random.nextInt(100);
                    if (randomNum < 33) {
                        showDialog(activity.getResources().getString(
                                R.string.xmas_wish1));
                    } else if (randomNum < 66) {
                        showDialog(activity.getResources().getString(
                                R.string.xmas_wish2));
                    } else {
                        showDialog(activity.getResources().getString(
                                R.string.xmas_wish3));
                    }
                } else {
                    showCustomToast(getResources().getString(R.string.notNull));
                }

            }
        });

        ImageView close = (ImageView) dialog.findViewById(R.id.close_dialog);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Keeps the draft, which the next wish dialog restores.
                bodySave = body.getText().toString();
                if (dialog != null) {
                    try {
                        dialog.dismiss();
                    } catch (Exception ignored) {
                    }
                }
            }
        });

        dialog.show();
        try {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    body.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
                            SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
                    body.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
                            SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
                }
            }, 200);

        } catch (Exception ignored) {
        }

    }

    /**
     * Formats a millisecond count as hours:minutes:seconds, each part padded to two digits.
     * Example: 3723000 gives "01:02:03". Hours do not wrap at 24, so 90000000 gives "25:00:00".
     * The string must parse as a long, or parseLong throws.
     */
    public static String convertDate(String mills, String dateFormat) {
        long milliseconds = Long.parseLong(mills);
        return String.format(
                "%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(milliseconds),
                TimeUnit.MILLISECONDS.toMinutes(milliseconds)
                        - TimeUnit.HOURS
                        .toMinutes(TimeUnit.MILLISECONDS.toHours(milliseconds)),
                TimeUnit.MILLISECONDS.toSeconds(milliseconds)
                        - TimeUnit.MINUTES
                        .toSeconds(TimeUnit.MILLISECONDS.toMinutes(milliseconds)));
    }

    /**
     * Short form with no hours: 45000 gives "45s", 125000 gives "2m 5s", and 120000 gives "2m "
     * with the trailing space. The regex removes leading zeros but keeps a lone "0", so 0 gives
     * "0s".
     */
    public static String convertDate2(String mills) {
        long milliseconds = Long.parseLong(mills);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(milliseconds);
        long seconds = TimeUnit.MILLISECONDS.toSeconds(milliseconds)
                - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS
                .toMinutes(milliseconds));

        if (minutes == 0) {
            String secondsS = String.valueOf(seconds).replaceFirst("^0+(?!$)", "");
            return secondsS + "s";
        } else {

            String minutesS = String.valueOf(minutes).replaceFirst("^0+(?!$)", "");

            String result = minutesS + "m ";

            if (seconds != 0) {
                String secondsS = String.valueOf(seconds).replaceFirst("^0+(?!$)", "");
                result = result + secondsS + "s";
            }

            return result;
        }
    }

    /**
     * Puts the screen into waiting mode. The old timer is cancelled before a new one is made, so
     * two timers never drive the label at once. The dimmed center area then opens the
     * time-reduction dialog instead of a wish.
     */
    public void setCountDown() {
        Log.d(tag, "Set countdown called");
        checkVisibilityActions();
        cancelTimer();
        TextView button = (TextView) findViewById(R.id.button1);
        button.setTypeface(typeface);
        button.setText(activity.getResources().getString(R.string.thinkOnWishes));
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.linearCenterButtons);
        layout.setAlpha(0.7f);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialogTryReduceTime();
            }
        });

        createTimerLeft();
    }

    public void createTimerLeft() {
        Log.d(tag, "Creating timer");
        // "lastwish" holds the moment wishes open again, in epoch milliseconds. The remaining time
        // is that moment minus now, and a missing key gives 0, which counts as already open.
        long lastWish = sp.getLong("lastwish", 0l);
        long milliddiff = lastWish
                - System.currentTimeMillis();

        final TextView textTitle = (TextView) findViewById(R.id.timeleft);
        textTitle.setText(convertDate("" + milliddiff, "hh:mm:ss"));
        textTitle.setTypeface(typeface);
        textTitle.setShadowLayer(4, 1, 1, Color.BLACK);
        try {
            // Cancels any running timer so its ticks cannot keep updating the label after this one
            // starts.
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        } catch (Exception ignored) {
        }
        if (milliddiff > 0) {
            timer = new CountDownTimer(milliddiff, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // The remaining time is recomputed from prefs on every tick, not taken from
                    // millisUntilFinished. A change to "lastwish" while running therefore shows up
                    // within one second.
                    long lastWish = sp.getLong("lastwish", 0l);
                    long milliddiff = lastWish
                            - System.currentTimeMillis();
                    if (sp.getLong("lastwish", 0l) - System.currentTimeMillis() > 0) {
                        textTitle.setText(convertDate("" + milliddiff, "hh:mm:ss"));
                    } else {
                        try {
                            timer.cancel();
                            enableWishes();
                        } catch (Exception ignored) {
                        }

                    }
                    // A stored ad height of 0 means the layouts have not been shifted yet. They
                    // are shifted using the live ad view height.
                    if (sp.getInt("last_ad_height", 0) == 0) {
                        if (adView != null) {
                            moveLayouts(adView.getHeight());
                        }
                    }
                }

                @Override
                public void onFinish() {
                    // The timer can end slightly before the stored moment. Wishes are enabled only
                    // if that moment has really passed. createTimerLeft then starts a new timer
                    // for any time left, or enables wishes again.
                    if (sp.getLong("lastwish", 0l) - System.currentTimeMillis() <= 0) {
                        enableWishes();
                    }
                    createTimerLeft();
                }
            };

            timer.start();
        } else {
            enableWishes();
        }
    }

    /**
     * Replaces any showing dialog with the answer dialog, then starts one request. The request is
     * chosen by the first true flag in the order red, green, blue; with none set, the plain
     * request runs.
     */
    public void showDialog(String answer) {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception ignored) {

            }
        }
        dialog = new Dialog(activity, R.style.FullHeightDialog);
        dialog.setContentView(R.layout.custom_dialog_showinganswer);
        dialog.setCanceledOnTouchOutside(false);
        TextView title = (TextView) dialog
                .findViewById(R.id.dialogTitleSettings);
        title.setText(activity.getResources().getString(R.string.sendingWish));
        title.setShadowLayer(4, 1, 1, getResources().getColor(R.color.white));

        title.setTypeface(typeface, Typeface.BOLD);
        body = (TextView) dialog
                .findViewById(R.id.editTextBody);
        body.setText(answer);


        body.setShadowLayer(4, 1, 1, getResources().getColor(R.color.yellow));
        body.setTypeface(typeface);

        Window w = dialog.getWindow();
        // Hides the navigation bar and the status bar while the answer is shown.
        w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        dialog.show();
        try {
            if (sp.getBoolean("show_red", false)) {
                new AskWishLove().execute();
            } else if (sp.getBoolean("show_green", false)) {
                new AskWishLuck().execute();
            } else if (sp.getBoolean("show_blue", false)) {
                new AskWishXmas().execute();
            } else {
                new AskWish().execute();
            }
            // Counts a request only when starting it did not throw.
            step++;
        } catch (Exception ignored) {
        }
    }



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
            if (sp.getInt("flagged_user_count", 0) <= MAX_FLAGS) {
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
        int curr_wizard = sp.getInt("curr_wizard", 1);
        sp.edit().putInt("numberOfWishes_wiz" + curr_wizard, sp.getInt("numberOfWishes_wiz" + curr_wizard, 0) + 1).commit();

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
    public void setup_frame(View dialogView, String type) {

        final ImageView myImageView = (ImageView) dialogView.findViewById(R.id.framework);
        if (sp.getInt(type, 0) > 0) {
            myImageView.setVisibility(View.VISIBLE);

            try {
                int frameindex = sp.getInt(type, 0);
                // Indexes above 3 wrap into 1..3 for the frame drawable, for example 4 becomes 2
                // and 6 becomes 1, while the colour filter and rune still use the raw index.
                if (frameindex > AMOUNT_FRAMES) {
                    frameindex = (frameindex % AMOUNT_FRAMES) + 1;
                }
                addColorFilter(myImageView, sp.getInt(type, 0));

                change_background_anim2(activity, myImageView, getResources().getDrawable(getResources().getIdentifier("framework" + frameindex, "drawable", getPackageName())));

            } catch (Exception e) {
            }

            try {
                ImageView iv_rune = (ImageView) dialogView.findViewById(R.id.iv_rune);
                iv_rune.setImageDrawable(getResources().getDrawable(getResources().getIdentifier("rune" + sp.getInt(type, 0), "drawable", getPackageName())));
                addColorFilter(iv_rune, 0);
                iv_rune.setVisibility(View.VISIBLE);

            } catch (Exception e) {
            }
        } else {
            myImageView.setVisibility(View.GONE);

            try {
                ImageView iv_rune = (ImageView) dialogView.findViewById(R.id.iv_rune);
                iv_rune.setImageDrawable(getResources().getDrawable(getResources().getIdentifier("rune1", "drawable", getPackageName())));
                addColorFilter(iv_rune, 0);
            } catch (Exception e) {
            }

        }

        TextView tv_chance = (TextView) dialogView.findViewById(R.id.chance);
        if (tv_chance != null) {
            changeTextColor(tv_chance, sp.getInt(type, 0));
        }

        TextView tv_title = (TextView) dialogView.findViewById(R.id.dialogTitleSettings);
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




    /**
     * Shows the AdMob banner in R.id.ad_main, creating and loading it once and re-showing it on
     * later calls. It falls back to the Facebook banner while an AdMob failure is recent.
     */
    public void loadAds(final Activity activity) {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);

        // Banners are requested only while ad-free mode is off and the user has clicked ads at
        // most 3 times. Otherwise nothing is loaded and any existing banner is left as it is.
        if (!isAdFreeActive(activity) && getUserClicks() <= 3) {
            // A failure recorded under "last_ad_fail" blocks new AdMob requests for 25 seconds and
            // sends this call to the Facebook banner instead. Math.abs also treats a stored time
            // up to 25 s in the future as recent.
            if (Math.abs(sp.getLong("last_ad_fail", 0) - System.currentTimeMillis()) > 25000) {
                if (adView == null) {
                    // Start loading ad in the background.
                    AdRequest adRequest = new AdRequest.Builder().build();
                    AdSize adSize = getAdSize();
                    // Create the ad view and attach it to the View
                    adView = new com.google.android.gms.ads.AdView(activity);
                    adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
                    adView.setAdSize(adSize);
                    adView.loadAd(adRequest);
                    adView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                    adView.setVisibility(View.GONE);

                    adView.setAdListener(new AdListener() {
                        @Override
                        public void onAdOpened() {
                            super.onAdOpened();
                            ((MainActivity)activity).addUserClick();
                            if (getUserClicks() > MAX_CLICKS) {
                                destroyAd();
                            }
                        }

                        @Override
                        public void onAdLoaded() {
                            try {
                                LinearLayout mAdLayout = activity.findViewById(R.id.ad_main);

                                LinearLayout.LayoutParams layoutAdParams = new LinearLayout.LayoutParams(
                                        ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT);
                                layoutAdParams.gravity = Gravity.CENTER;

                                // A View can have only one parent, and addView throws if it is
                                // still attached elsewhere. It is detached first so a reload can
                                // re-add it.
                                if (adView.getParent() != null) {
                                    ViewGroup parent = (ViewGroup) adView.getParent();
                                    if (parent != null) {
                                        parent.removeView(adView);
                                    }
                                }

                                mAdLayout.addView(adView, layoutAdParams);

                                adView.setVisibility(View.VISIBLE);
                                adView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

                                // Only one banner network is kept on screen. Whichever banner
                                // loads or is re-shown destroys the other.
                                if (adViewFb != null) {
                                    destroyAdFb();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            super.onAdLoaded();
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError errorCode) {
                            super.onAdFailedToLoad(errorCode);
                            // Records the failure time so that loadAds calls within the next 25
                            // seconds skip AdMob and go straight to the Facebook fallback.
                            sp.edit().putLong("last_ad_fail", System.currentTimeMillis()).commit();
                            destroyAd();

                            /**
                             * Try loading facebook ads
                             */
                            load_banner_fb();
                        }
                    });
                } else {
                    activity.findViewById(R.id.ad_main).setVisibility(View.VISIBLE);
                    adView.setVisibility(View.VISIBLE);

                    if (adViewFb != null) {
                        destroyAdFb();
                    }
                }
            } else {
                load_banner_fb();
            }
        }
    }

    /**
     * Shows the Facebook banner as a fallback. This requires the Audience Network to be
     * initialized and "show_fb_ads2" not to be 0, and it applies a 35-second backoff after a
     * failed load.
     */
    public void load_banner_fb() {
        if (AudienceNetworkAds.isInitialized(activity) && sp.getInt("show_fb_ads2", 1) != 0) {
            if (!isAdFreeActive(activity) && getUserClicks() <= 3) {
                if (Math.abs(sp.getLong("last_fb_banner_fail", 0) - System.currentTimeMillis()) > 35000) {
                    if (adViewFb == null) {
                        // Instantiate an AdView object.

                        com.facebook.ads.AdSize adSize = com.facebook.ads.AdSize.BANNER_HEIGHT_50;

                        if (DuhnnApps.isTablet(activity)) {
                            adSize = com.facebook.ads.AdSize.BANNER_HEIGHT_90;
                        }

                        adViewFb = new AdView(activity, "YOUR_PLACEMENT_ID", adSize);

                        // Set a listener to get notified on changes or when the user interact with the ad.
                        com.facebook.ads.AdListener adListener = new com.facebook.ads.AdListener() {
                            @Override
                            public void onError(Ad ad, com.facebook.ads.AdError adError) {
                                Log.d(tag, "Error loading fb banner ad " + adError.getErrorMessage());
                                // Stores the failure time so that load_banner_fb skips new
                                // Facebook requests for 35 seconds.
                                sp.edit().putLong("last_fb_banner_fail", System.currentTimeMillis()).commit();
                                destroyAdFb();
                            }

                            @Override
                            public void onAdLoaded(Ad ad) {
                                Log.d(tag, "OK loading fb banner ad.");

                                try {
                                    LinearLayout mAdLayout = activity.findViewById(R.id.ad_main);

                                    LinearLayout.LayoutParams layoutAdParams = new LinearLayout.LayoutParams(
                                            ViewGroup.LayoutParams.MATCH_PARENT,
                                            ViewGroup.LayoutParams.WRAP_CONTENT);
                                    layoutAdParams.gravity = Gravity.CENTER;

                                    if (adViewFb.getParent() != null) {
                                        ViewGroup parent = (ViewGroup) adViewFb.getParent();
                                        if (parent != null) {
                                            parent.removeView(adViewFb);
                                        }
                                    }

                                    mAdLayout.addView(adViewFb, layoutAdParams);
                                    adViewFb.setVisibility(View.VISIBLE);

                                    if (adView != null) {
                                        destroyAd();
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onAdClicked(Ad ad) {
                                ((MainActivity) activity).addUserClick();
                                // Facebook banner clicks are capped separately, and the banner is
                                // destroyed after the 6th recorded click.
                                if (getUserClicks() > 5) {
                                    destroyAdFb();
                                }
                            }

                            @Override
                            public void onLoggingImpression(Ad ad) {

                            }
                        };

                        // Request an ad
                        adViewFb.loadAd(adViewFb.buildLoadAdConfig().withAdListener(adListener).build());

                    } else {
                        activity.findViewById(R.id.ad_main).setVisibility(View.VISIBLE);
                        adViewFb.setVisibility(View.VISIBLE);

                        if (adView != null) {
                            destroyAd();
                        }

                    }
                }
            }
        } else {
            Log.d(tag, "Error loading fb banner ad. Not initialized or disabled");
        }
    }
    /**
     * Returns an anchored adaptive AdMob size that matches the full display width in the current
     * orientation.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Converts the width from pixels to dp for the adaptive banner. For example, 1080 px at
        // density 2.625 gives 411 dp.
        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Find dwarf functions here
     */
    public void showFindDwarf() {
        // Stores the open page so the dwarf dialog can be identified as the current page.
        sp.edit().putString("curr_page", "dwarf").commit();

        final View dialog = createDialog("dialog_dwarf");

        // Tries-left is hidden until at least one search has been counted.
        if (sp.getInt("dwarf_search", 0) == 0) {
            dialog.findViewById(R.id.tries_left).setVisibility(View.GONE);
        }

        ((TextView)dialog.findViewById(R.id.tv_left)).setTypeface(typeface);
        ((TextView)dialog.findViewById(R.id.tv_left_txt)).setTypeface(typeface);
        ((TextView)dialog.findViewById(R.id.tv_left)).setText(String.valueOf(LIMIT_DWARF - sp.getInt("dwarf_search", 0)));

        ((TextView)dialog.findViewById(R.id.dialogTitleSettings)).setTypeface(typeface, Typeface.BOLD);

        final TextView tv_body = dialog.findViewById(R.id.editTextBody);
        tv_body.setTypeface(typeface);

        // Slot 1..3 that reveals the dwarf when the mole/worm/chest handlers are active.
        int dwarf_position = new Random().nextInt(3) + 1; // from 1 to 3

        // Bota em posicoes aleatorias
        final int widthPixels = getResources().getDimensionPixelOffset(R.dimen.icon_button2);

        for (int i=1; i<=3; i++) {
            int layoutId = getResources().getIdentifier("layout_" + i, "id", getPackageName());
            final RelativeLayout relativeLayout = dialog.findViewById(layoutId);

            // Every slot except dwarf_position gets this mole/worm/chest handler, but only after a
            // dwarf has been found before and fewer than 3 moles have been found in a row. In any
            // other case all three slots reveal a dwarf, so the very first search always succeeds.
            if (dwarf_position != i && sp.getBoolean("drawf_found", false) && sp.getInt("mole_found", 0) < 3) {
                relativeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sp.edit().putBoolean("never_used_search", false).commit();

                        int rand = new Random().nextInt(100);

                        // Verifica se achou ou nao um tesouro
                        if (rand >= 3 && (sp.getBoolean("found_chest", false) || !sp.getBoolean("found_first_mole", false))) {
                            sp.edit().putBoolean("found_first_mole", true).commit();

                            // Verifica se achou topeira ou um verme
                            if (new Random().nextBoolean()) {
                                sp.edit().putInt("mole_found", sp.getInt("mole_found", 0) + 1).commit();

                                ImageView moleImage = new ImageView(activity);
                                moleImage.setAdjustViewBounds(true);
                                moleImage.setImageDrawable(getResources().getDrawable(R.drawable.topo));

                                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(widthPixels, widthPixels);
                                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                                moleImage.setLayoutParams(layoutParams);
                                relativeLayout.addView(moleImage);

                                tv_body.setText(getResources().getString(R.string.luck_dwarf));
                            } else {
                                sp.edit().putInt("worm_found", sp.getInt("worm_found", 0) + 1).commit();

                                ImageView wormImage = new ImageView(activity);
                                wormImage.setAdjustViewBounds(true);
                                wormImage.setImageDrawable(getResources().getDrawable(R.drawable.worm));

                                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(widthPixels, widthPixels);
                                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                                wormImage.setLayoutParams(layoutParams);
                                relativeLayout.addView(wormImage);

                                tv_body.setText(getResources().getString(R.string.found_worm));
                            }
                        } else {
                            // Finding a chest resets the consecutive-mole count that gates the
                            // non-dwarf handlers above.
                            sp.edit().putInt("mole_found", 0).commit();

                            // Verifica se achou tesouro
                            int paddingButton = getResources().getDimensionPixelOffset(R.dimen.paddingButton2);
                            ImageView chestImage = new ImageView(activity);
                            chestImage.setAdjustViewBounds(true);
                            int drawableResourceId = getResources().getIdentifier("save", "drawable", getPackageName());
                            chestImage.setImageDrawable(getResources().getDrawable(drawableResourceId));

                            chestImage.setPadding(paddingButton, paddingButton, paddingButton, paddingButton);

                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(widthPixels, widthPixels);
                            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                            chestImage.setLayoutParams(layoutParams);
                            relativeLayout.addView(chestImage);

                            // Adiciona mais um armazenamento para novos desejos
                            sp.edit().putInt("curr_storage", sp.getInt("curr_storage", saved_limit) + 1)
                                    .commit();
                            sp.edit().putBoolean("found_chest", true).commit();

                            tv_body.setText(getResources().getString(R.string.good_luck_chest));
                        }

                        disableButtons(dialog);
                    }
                });
            } else {
                relativeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sp.edit().putBoolean("never_used_search", false).commit();

                        if (sp.getBoolean("sound_active", true)) {
                            try {
                                soundpool.play(applause, sound_volume, sound_volume, 0, 0, 1);
                            } catch (Exception ignored) {}
                        }

                        // Finding a dwarf resets the mole streak and marks a dwarf as found, which
                        // enables the non-dwarf prizes on later searches.
                        sp.edit().putInt("mole_found", 0).commit();
                        sp.edit().putBoolean("drawf_found", true).commit();
                        sp.edit().putInt("amount_dwarfs", sp.getInt("amount_dwarfs", 0) + 1).commit();

                        // Atualiza a quantidade de gemas
                        refreshGems();

                        // Adiciona o anao
                        ImageView dwarfImage = new ImageView(activity);
                        dwarfImage.setAdjustViewBounds(true);

                        int curr_dwarf = sp.getInt("curr_dwarf", 1);
                        int drawableResourceId = getResources().getIdentifier("dwarf" + curr_dwarf,
                                "drawable", getPackageName());
                        dwarfImage.setImageDrawable(getResources().getDrawable(drawableResourceId));

                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(widthPixels, widthPixels);
                        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                        dwarfImage.setLayoutParams(layoutParams);
                        relativeLayout.addView(dwarfImage);

                        tv_body.setText(getResources().getString(R.string.good_luck_dwarf));

                        // Desativa os botoes e especificamente o botao selecionado
                        disableButtons(dialog);

                        // Finding a dwarf enables wishes only when the stored "lastwish" time is
                        // now or already past.
                        if (sp.getLong("lastwish", 0) - System.currentTimeMillis() <= 0) {
                            enableWishes();
                        }
                    }
                });
            }
        }

        ImageView close_dialog = dialog.findViewById(R.id.close_dialog);
        close_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideDialog();
            }
        });

        // Exibicao de anuncio aleatoria
        if (new Random().nextBoolean()) {
            // Each time the dialog opens, it picks at random between the square and the other ad
            // format read by displayAd.
            sp.edit().putBoolean("ad_square", false).commit();
        } else {
            sp.edit().putBoolean("ad_square", true).commit();
        }

        displayAd(dialog);
    }

    /**
     * Shows the pond and treasure buttons and the gem count. The treasure button applies both
     * search limits before opening the dwarf dialog.
     */
    public void refreshGems() {
        // Clamps a negative stored gem count to 0 before it is displayed.
        if (sp.getInt("amount_dwarfs", 0) < 0) {
            sp.edit().putInt("amount_dwarfs", 0).commit();
        }

        View viewRefresh = findViewById(R.id.buttonPond);
        viewRefresh.setVisibility(View.VISIBLE);
        viewRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialogPond();
            }
        });

        check_refresh_dwarf();

        View viewBuyDwarf = findViewById(R.id.buttonTreasure);
        viewBuyDwarf.setVisibility(View.VISIBLE);
        viewBuyDwarf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exibe caso seja a primeira vez
                if (sp.getBoolean("never_used_search", true)) {
                    sp.edit().putInt("dwarf_search2", 0).commit();
                    sp.edit().putInt("dwarf_search", LIMIT_DWARF).commit();
                    // On first use the counters are seeded as if the limit were reached 75 s ago.
                    // The dialog is shown right away regardless, and never_used_search turns false
                    // on the first slot click.
                    sp.edit().putLong("last_dwarf_search", System.currentTimeMillis() - time_refresh_dwarf).commit();

                    showFindDwarf();
                } else {
                    // Compara ultimo usada e o dia atual caso seja a ultima vez
                    long diff_last = Math.abs(sp.getLong("last_dwarf_search", 0) - System.currentTimeMillis());
                    long diff_second_cap = Math.abs(System.currentTimeMillis() - sp.getLong("last_dwarf_search2", 0));

                    // Once 30 minutes (1800000 ms) have passed since the window start, the second
                    // counter, capped at LIMIT_DWARF2 = 7 per window, starts again from 0.
                    if (diff_second_cap > time_refresh_dwarf2) {
                        sp.edit().putInt("dwarf_search2", 0).commit();
                    }

                    check_refresh_dwarf();

                    Log.d(tag, "Checking diff_last: " + diff_last);
                    Log.d(tag, "Checking diff_second_cap: " + diff_second_cap);

                    if (sp.getInt("dwarf_search2", 0) < LIMIT_DWARF2) {
                        // Time left in the 75 s cooldown between searches. For example, 30000 ms
                        // since the last search gives |75000 - 30000| = 45000 ms.
                        long msLeft = Math.abs(time_refresh_dwarf - diff_last);

                        // A search is allowed while fewer than LIMIT_DWARF searches were used, or
                        // when msLeft exceeds 75000, which happens once more than 150000 ms have
                        // passed since the last search.
                        if (sp.getInt("dwarf_search", 0) < LIMIT_DWARF || msLeft > time_refresh_dwarf) {
                            showFindDwarf();
                        } else {
                            String timeLeft = convertDate2(String.valueOf(msLeft));
                            showCustomToast(getResources().getString(R.string.next_ask) + " " + timeLeft);
                        }
                    } else {
                        // Time until the 30-minute window ends. For example, 600000 ms into it
                        // leaves 1200000 ms.
                        long msLeft = Math.abs(time_refresh_dwarf2 - diff_second_cap);
                        String timeLeft = convertDate2(String.valueOf(msLeft));
                        showCustomToast(getResources().getString(R.string.next_ask2) + " " + timeLeft);
                    }
                }
            }
        });

        findViewById(R.id.linear_gem).setVisibility(View.VISIBLE);
        TextView gemText = findViewById(R.id.tv_gems);
        gemText.setText(String.valueOf(sp.getInt("amount_dwarfs", 0)));
    }

    public void enableWishes() {
        enableButtonLastWish();
        enableButtonWish();
        hideDwarf();
        findViewById(R.id.layout_time).setVisibility(View.GONE);
        findViewById(R.id.button_menu).setVisibility(View.GONE);
    }

    /**
     * Ends the current search turn. It detaches every slot's handler so only one pick counts,
     * updates both rate-limit counters and timestamps, advances the dwarf image, and refreshes the
     * dialog's remaining-tries view.
     */
    public void disableButtons(View dialog) {
        for (int i=1; i<=3; i++) {
            String layout = "layout_" + i;
            int layoutId = getResources().getIdentifier(layout, "id", getPackageName());
            RelativeLayout relativeLayout = dialog.findViewById(layoutId);
            relativeLayout.setOnClickListener(null);
        }

        // Both counters rise on every pick, whichever prize the pick revealed.
        sp.edit().putInt("dwarf_search", sp.getInt("dwarf_search", 0) + 1).commit();
        sp.edit().putInt("dwarf_search2", sp.getInt("dwarf_search2", 0) + 1).commit();
        sp.edit().putLong("last_dwarf_search", System.currentTimeMillis()).commit();

        // The 30-minute window start moves only when the previous window has expired, so searches
        // inside a window do not extend it.
        if (Math.abs(System.currentTimeMillis() - sp.getLong("last_dwarf_search2", 0)) > time_refresh_dwarf2) {
            sp.edit().putLong("last_dwarf_search2", System.currentTimeMillis()).commit();
        }
        // Once the per-cooldown limit is used up, hideDwarf is called.
        if (sp.getInt("dwarf_search", 0) >= LIMIT_DWARF) {
            hideDwarf();
        }


        // Rotate to the next dwarf image
        int curr_dwarf = sp.getInt("curr_dwarf", 1);
        int next_dwarf = curr_dwarf + 1;
        // Cycles the dwarf image through 1, 2, 3, then back to 1, matching the "dwarf" + n
        // drawables looked up on reveal.
        if (next_dwarf >= 4) {
            next_dwarf = 1;
        }
        sp.edit().putInt("curr_dwarf", next_dwarf).commit();

        try {
            // Remaining tries in the current cooldown. With LIMIT_DWARF = 3 and one search used,
            // this shows 2.
            int dwarf_left = LIMIT_DWARF - sp.getInt("dwarf_search", 0);
            ((TextView)dialog.findViewById(R.id.tv_left)).setText(String.valueOf(dwarf_left));
            if (dwarf_left <= 0) {
                dialog.findViewById(R.id.tries_left).setVisibility(View.GONE);
            } else if (sp.getLong("lastwish", 0) - System.currentTimeMillis() <= 0) {
                dialog.findViewById(R.id.lv_search).setVisibility(View.GONE);
                dialog.findViewById(R.id.tries_left).setVisibility(View.GONE);
            } else {
                dialog.findViewById(R.id.lv_search).setVisibility(View.VISIBLE);
                ((TextView)dialog.findViewById(R.id.tv_search)).setTypeface(typeface, Typeface.BOLD);

                dialog.findViewById(R.id.lv_search).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showFindDwarf();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    public void showMessageAndLast(String message){
        // An open dialog is dismissed first so that only one dialog is visible at a time.
        if(dialog!=null && dialog.isShowing()) dialog.dismiss();

        // curr_page records which screen is showing. It is committed synchronously before the
        // dialog is built.
        sp.edit().putString("curr_page", "mess_and_last").commit();

        View dv = createDialog("custom_dialog_info");
        ImageView hint_icon = (ImageView) dv.findViewById(R.id.icon_hint);
        hint_icon.setImageDrawable(getResources().getDrawable(R.drawable.settings2));


        hint_icon.setVisibility(View.VISIBLE);

        TextView title = (TextView) dv.findViewById(R.id.dialogTitleSettings);
        title.setText(activity.getResources().getString(R.string.info));
        title.setTypeface(typeface);

        LinearLayout ll = (LinearLayout) dv.findViewById(R.id.layout_title);
        ll.setVisibility(View.GONE);

        body = (TextView) dv.findViewById(R.id.editTextBody);
        body.setText(message);
        body.setTypeface(typeface);

        final ImageView closeb = (ImageView) dv.findViewById(R.id.close_dialog);

        closeb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideDialog();
            }
        });

        LinearLayout layoutLast = (LinearLayout) dv.findViewById(R.id.dialogButtonLast);
        layoutLast.setVisibility(View.VISIBLE);
        layoutLast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialogLast();
            }
        });

        // no_last is a one-shot flag. It is cleared as soon as it is read, so the Last button is
        // hidden for this showing only.
        if(sp.getBoolean("no_last", false)){
            sp.edit().putBoolean("no_last", false).commit();
            layoutLast.setVisibility(View.GONE);

        }

        TextView tv_view_ad = (TextView) dv.findViewById(R.id.tv_view_ad);
        tv_view_ad.setTypeface(typeface);
        tv_view_ad.setText(getResources().getString(R.string.view_ad));

        TextView tv_view = (TextView) dv.findViewById(R.id.tv_view);
        tv_view.setText(getResources().getString(R.string.myLastWish));
        tv_view.setTypeface(typeface);

        TextView tv_5 = (TextView) dv.findViewById(R.id.tv_5);
        tv_5.setTypeface(typeface);

        LinearLayout layoutPurchase = (LinearLayout) dv.findViewById(R.id.dialogButtonPurchase);
        layoutPurchase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFindDwarf();
            }
        });

        // Once dwarf_search reaches LIMIT_DWARF (3) the search button is hidden. Both branches
        // replace the body text, so the message passed in is always overwritten.
        if (sp.getInt("dwarf_search",0)>=LIMIT_DWARF) {
            layoutPurchase.setVisibility(View.GONE);
            body.setText(getResources().getText(R.string.waitTime));
        } else {
            layoutPurchase.setVisibility(View.VISIBLE);
            body.setText(getResources().getText(R.string.waitTime2));
        }
        LinearLayout layoutBuy = (LinearLayout)dv.findViewById(R.id.dialogButtonBuy);
        layoutBuy.setVisibility(View.VISIBLE);
        ImageView iv_drawable_buy = (ImageView) dv.findViewById(R.id.drawable_buy);

        iv_drawable_buy.setImageDrawable(getResources().getDrawable(R.drawable.google_play));

        tv_view_ad.setVisibility(View.VISIBLE);

        tv_view_ad.setText(getResources().getString(R.string.more_apps));

        layoutBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissDialog();
                showDialogApps("shop");
            }
        });

        displayAd(dv);
    }

    /**
     * User clicks are fetched only when online. Any exception is printed and swallowed, so ad
     * failures never abort the dialog.
     */
    public void displayAd(View dv){
        try {
            if (CallPhpServer.isOnline(activity)) {
                getUserClicks();
            }
        }catch(Exception e){
            e.printStackTrace();
        }

    }

    /**
     * The field is cleared even if destroy throws, so repeat calls do nothing.
     */
    public void destroyAd(){
        try {
            if (adView != null) {
                adView.setVisibility(View.GONE);
                adView.destroy();
            }
        } catch(Exception e){
            //do nothing
        }
        adView=null;
    }

    /**
     * The field is cleared even if destroy throws, so repeat calls do nothing.
     */
    public void destroyAdFb(){
        try{
            if (adViewFb != null) {
                adViewFb.setVisibility(View.GONE);
                adViewFb.destroy();
            }
        } catch(Exception e){
            //do nothing
        }
        adViewFb=null;
    }

    public void showDialogApps(String toshow){
        // When offline, no dialog is built and only a connection message is shown.
        if(CallPhpServer.isOnline(activity)) {
            sp.edit().putString("curr_page", "show_apps").commit();
            sp.edit().putBoolean("ad_square", false).commit();
            View dv = createDialog("custom_dialog_apps");
            ImageView hint_icon = (ImageView) dv.findViewById(R.id.icon_hint);
            hint_icon.setVisibility(View.VISIBLE);

            TextView title = (TextView) dv.findViewById(R.id.dialogTitleSettings);
            title.setTypeface(typeface);
            TextView description = (TextView) dv.findViewById(R.id.tv_desc);
            description.setTypeface(typeface);

            // Only "merch" sets its own icon and texts. Any other value keeps what the layout
            // already holds.
            if(toshow.equals("merch")) {
                hint_icon.setImageDrawable(getResources().getDrawable(R.drawable.merch));
                title.setText(getResources().getString(R.string.merch));
                description.setText(getResources().getString(R.string.merch2));
            }

            final ImageView closeb = (ImageView) dv.findViewById(R.id.close_dialog);

            closeb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideDialog();
                }
            });

            LinearLayout ll = (LinearLayout) dv.findViewById(R.id.layout_apps);
            ll.setVisibility(View.VISIBLE);

            // Entries are built only while the container is empty, so a dialog view that already
            // holds entries is not filled a second time.
            if (ll.getChildCount() == 0) {
                SharedPreferences sp = PreferenceManager
                        .getDefaultSharedPreferences(activity);
                float margin_top=activity.getResources().getDimensionPixelOffset(R.dimen.icon_button), margin_bottom=margin_top;
                float margin_left=activity.getResources().getDimensionPixelOffset(R.dimen.width_bg), margin_right=margin_left;
                float inner_text_size = activity.getResources().getDimensionPixelOffset(R.dimen.textdimen);
                float inner_padding = activity.getResources().getDimensionPixelOffset(R.dimen.paddingButton);
                float section_padding = activity.getResources().getDimensionPixelOffset(R.dimen.paddingButton);
                DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
                int screenWidth = metrics.widthPixels;
                int screenHeight = metrics.widthPixels;
                float density = metrics.density;
                ArrayList<DuhnnApps> entries = getDuhnnApps();
                // For "merch" the merch list replaces the app list.
                if(toshow.equals("merch"))
                    entries=getDuhnnMerch();
                LinearLayout row = null;
                for(int i=0; i<entries.size(); i++){
                    try {
                        DuhnnApps entry = entries.get(i);
                        // two entries per row
                        if (row == null ||  row.getChildCount() == 2) {
                            row = new LinearLayout(activity);
                            row.setOrientation(LinearLayout.HORIZONTAL);
                            LinearLayout.LayoutParams rlp0 = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.WRAP_CONTENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT);
                            row.setLayoutParams(rlp0);

                            rlp0.setMargins(0, (int) section_padding, 0, (int) (inner_padding));
                            ll.addView(row);
                        }
                        LinearLayout cell = new LinearLayout(activity);

                        LinearLayout.LayoutParams rlp1 = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        cell.setOrientation(LinearLayout.VERTICAL);
                        cell.setLayoutParams(rlp1);

                        // This parity is read before cell is added, so 0 children means the left
                        // cell (padding on its right) and 1 child means the right cell (padding on
                        // its left).
                        if(row.getChildCount()%2==0){
                            cell.setPadding(0, (int) section_padding, (int)(inner_padding), (int)(section_padding));
                        }else{
                            cell.setPadding((int)(inner_padding),(int)section_padding, 0, (int)(section_padding));
                        }
                        row.addView(cell);

                        ImageView knowMore = new ImageView(activity);

                        knowMore.setPadding((int) inner_padding, (int) inner_padding,
                                (int)inner_padding, (int) (inner_padding));
                        LinearLayout.LayoutParams knowmoreParams;
                        // Both branches use margin_top for width; the height comes from
                        // margin_left for merch and margin_bottom for apps.
                        if(toshow.equals("merch")) {
                            knowmoreParams= new LinearLayout.LayoutParams(
                                    (int) margin_top, (int) margin_left);
                        } else {
                            knowmoreParams= new LinearLayout.LayoutParams(
                                    (int) margin_top, (int) margin_bottom);
                        }
                        knowmoreParams.gravity = Gravity.CENTER;
                        knowMore.setScaleType(ImageView.ScaleType.FIT_XY);
                        knowMore.setAdjustViewBounds(true);
                        knowMore.setLayoutParams(knowmoreParams);

                        // App entries build the URL as folder + name + ".png". Merch entries use
                        // drawable_name as it stands, with rounded-corner loading.
                        if(!toshow.equals("merch"))
                            load_remote_img(folder + entry.drawable_name + ".png", knowMore);
                        else{
                            load_glide_remote(entry.drawable_name, knowMore);
                        }

                        TextView apptext = new TextView(activity);
                        apptext.setTypeface(typeface, Typeface.BOLD);
                        SharedPreferences spf = PreferenceManager
                                .getDefaultSharedPreferences(activity);
                        // Only "es" selects the Spanish name. Any other value, including the "en"
                        // default, uses app_name.
                        String lang_curr = spf.getString("language", "en");
                        if (lang_curr.equals("es")) {
                            apptext.setText(entry.app_name_es);
                        } else {
                            apptext.setText(entry.app_name);
                        }
                        apptext.setGravity(Gravity.CENTER);
                        apptext.setTextColor(Color.WHITE);

                        // getDimension returns pixels and setTextSize(float) reads its value as
                        // sp, so dividing by density gives the dp figure. For example, 32 px at
                        // density 2 gives a text size of 16.
                        float inner_text_size2 =  (activity.getResources().getDimension(R.dimen.textdimen)
                                / activity.getResources().getDisplayMetrics().density);

                        apptext.setTextSize(inner_text_size2);


                        // Here cell has already been added, so the left cell sees a count of 1 (odd
                        // branch) and the right cell sees 2 (even branch). That is the reverse of
                        // the check above.
                        if(row.getChildCount()%2==0){
                            apptext.setPadding(0, (int)(inner_padding), (int)(inner_padding), 0);
                        }else{
                            apptext.setPadding((int)(inner_padding), (int)inner_padding, 0, 0);
                        }
                        // Each label is half the screen wide less one section padding. For
                        // example, 1080 px with 20 px padding gives 520 px.
                        LinearLayout.LayoutParams rl0 = new LinearLayout.LayoutParams(
                                (screenWidth / 2)- (int)section_padding, LinearLayout.LayoutParams.WRAP_CONTENT);

                        rl0.gravity=Gravity.CENTER;
                        apptext.setLayoutParams(rl0);
                        // The click target depends on toshow. Merch entries open package_name as a
                        // URI; app entries open it as a store package id.
                        cell.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if(toshow.equals("merch")){
                                    open_link(entry.package_name);
                                } else {
                                    goto_pro_googleplay(entry.package_name);
                                }
                            }
                        });
                        cell.addView(knowMore);
                        cell.addView(apptext);
                    } catch(Exception e){
                        Log.d(tag, "Exception creating apps menu");
                        e.printStackTrace();
                    }

                }

            }

            displayAd(dv);

            // apps_shown is set on every online call, including when existing entries were reused.
            sp.edit().putBoolean("apps_shown", true).commit();
        } else {
            showMessage(getResources().getString(R.string.no_connex2));
        }

    }

    public void load_remote_img(String vname, ImageView v){
        try{
            // The file name is taken after the last "/" and cut at the last ".". A name with no
            // dot makes substring throw; the catch below then swallows it and the image is never
            // requested.
            String local = vname.substring(vname.lastIndexOf("/")+1);
            String img_id1 = local.substring(0,local.lastIndexOf("."));
            Glide.with(this)
                    .asBitmap()
                    .load(vname)
                    .into(new CustomTarget<Bitmap>(){
                        @Override
                        public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                            change_background_anim(activity, v, bitmap);
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {

                        }
                    });
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public void load_glide_img(int rvid, ImageView v){
        try{
            Glide.with(this)
                    .asBitmap()
                    .load(rvid)  // pass the drawable id to load
                    .signature(new ObjectKey(String.valueOf(rvid + 5)))// an arbitrary number as signature
                    .into(new CustomTarget<Bitmap>(){
                        @Override
                        public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                            change_background_anim(activity, v, bitmap);
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {

                        }
                    });
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public void load_glide_img2(int rvid, ImageView v){
        try{
        Glide.with(this)
                .asBitmap()
                .load(rvid)  // pass the drawable id to load
                .apply(new RequestOptions().transform(new CenterCrop(), new RoundedCorners(20)))
                .into(new CustomTarget<Bitmap>(){
                    @Override
                    public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                        change_background_anim(activity, v, bitmap);
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }
                });
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public void load_glide_remote(String url, ImageView v){
        try{
            Glide.with(this)
                    .asBitmap()
                    .load(url)  // pass the image url to load
                    .apply(new RequestOptions().transform(new CenterCrop(), new RoundedCorners(20)))
                    .into(new CustomTarget<Bitmap>(){
                        @Override
                        public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                            change_background_anim(activity, v, bitmap);
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {

                        }
                    });
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * pname must be a complete URI. If no app can open it, the click does nothing.
     */
    public void open_link(String pname) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(pname));
            startActivity(intent);
        } catch (android.content.ActivityNotFoundException anfe) {
            //do nothing
        }
    }

    public void goto_pro_googleplay(String pname) {
        try {
            // The market: scheme needs a store app to handle it. Without one, the web store URL is
            // tried instead. That second startActivity is not caught, so it throws if nothing
            // handles the https link either.
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + pname));
            startActivity(intent);
        } catch (android.content.ActivityNotFoundException anfe) {

            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id="
                            + pname));
            startActivity(intent);
        }
    }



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

                    dialog.findViewById(R.id.img_pro).getLayoutParams().width = getResources().getDimensionPixelOffset(R.dimen.width_bg);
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
        // MY_DATA_CHECK_CODE is the text-to-speech voice data check. Its result is cached in both
        // fields and preferences so the check is not repeated, and speech is prepared only if there
        // is pending text.
        if (requestCode == MY_DATA_CHECK_CODE) {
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



    private void check_old_purchases(){
        if(!(billingClient == null)) {
            long last_check = sp.getLong("last_purchase_check", 0);
            // Re-query the purchase history only when at least 10,000,000 ms (about 2 h 47 min)
            // separate the stored check time from now. Math.abs makes a clock set backwards also
            // count as stale, and a missing key (0) always triggers the query.
            if (Math.abs(last_check - System.currentTimeMillis()) > 10000000) {
                billingClient.queryPurchaseHistoryAsync(QueryPurchaseHistoryParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(), new PurchaseHistoryResponseListener() {
                    @Override
                    public void onPurchaseHistoryResponse(@NonNull BillingResult billingResult, @Nullable List<PurchaseHistoryRecord> list) {
                        try {
                            // Any exception thrown while walking the history, including one from
                            // the list itself, is caught below, so one bad record stops the rest
                            // of the scan rather than crashing the activity.
                            for (PurchaseHistoryRecord purch : list) {

                                // One history record can carry several products, so each product
                                // is matched on its own against the known SKUs.
                                for (Object singlesku : purch.getProducts()) {

                                    if (singlesku.equals(sku_free)) { // Checking for PREMIUM

                                        String purchaseToken = purch.getPurchaseToken();
                                        // An empty token gives the remote check nothing to look
                                        // up, so that record is skipped.
                                        if (purchaseToken.length() > 0) {

                                            // The token goes to a different check depending on
                                            // whether ad-free is already active locally:
                                            // checkPToken when it is not, checkPToken3 when it is.
                                            if(!isAdFreeActive(activity)) { // If ad-free is not active locally
                                                new AsynkTasks.checkPToken(activity, purchaseToken, singlesku.toString()).execute();
                                            } else {
                                                new AsynkTasks.checkPToken3(activity, purchaseToken, singlesku.toString()).execute();
                                            }

                                        }

                                    } else if (singlesku.equals(sku_wizs)) { // Checking for UNLOCK ALL WIZARDS
                                        // The wizard unlock is verified remotely only while it is
                                        // still locked locally, so an already unlocked device
                                        // makes no network call.
                                        if (!areWizardUnlocked(activity)) {
                                            String purchaseToken = purch.getPurchaseToken();
                                            if (purchaseToken.length() > 0) {
                                                Log.d(W_PURCH, "Checking token on remote DB Wizs");
                                                // The extra argument names what checkPToken2 should
                                                // unlock for this SKU: "unlocked_wizs" here,
                                                // "unlocked_clouds" for the cloud themes.
                                                new AsynkTasks.checkPToken2(activity, purchaseToken, "unlocked_wizs", singlesku.toString()).execute();
                                            }
                                        }

                                    } else if (singlesku.equals(sku_cloud)) { // Checking for UNLOCK CLOUDS
                                        if (!areCloudsUnlocked(activity)) {
                                            String purchaseToken = purch.getPurchaseToken();
                                            if (purchaseToken.length() > 0) {
                                                Log.d(W_PURCH, "Checking token on remote DB Clouds");
                                                new AsynkTasks.checkPToken2(activity, purchaseToken, "unlocked_clouds", singlesku.toString()).execute();
                                            }
                                        }

                                    }
                                }
                            }


                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    } // END CHECK OLD PURCHASES

    /**
     * Writing 0 under "trifule" clears the ad-free marker that removeAds sets to 1024.
     */
    public void activateAds(){
        try {
            sp.edit().putInt("trifule", 0).commit();
        } catch (Exception e){
            e.printStackTrace();
        }
    }
    public void removeAds(){
        try {
            // 1024 is the value this class writes under "trifule" to mark ads as removed. It is
            // committed before any view work, so the marker is saved even if a later step throws.
            sp.edit().putInt("trifule", 1024).commit();
            destroyAd();
            destroyAdFb();
            findViewById(R.id.button_premium).setVisibility(View.GONE);
            // The premium dialog is closed only when the stored current page is "overview3".
            if(sp.getString("curr_page","").equals("overview3")){
                hideDialog();
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    private void check_pending_purchases(){
        if(!(billingClient == null)) {
            QueryPurchasesParams qparams = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build();
            billingClient.queryPurchasesAsync(qparams, new PurchasesResponseListener() {
                @Override
                public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @Nullable List<Purchase> list) {
                    // Each purchase is cast and checked inside its own try, so a bad entry is
                    // logged and the loop goes on to the next one.
                    for (Object obj : list) {
                        Purchase purch;
                        try {
                            Log.d(W_PURCH, "Checking pending purchases");
                            purch = (Purchase) obj;
                            for (String single_sku : purch.getProducts()) {
                                Log.d(W_PURCH, "Checking pending purchases");
                                // Every product in every owned in-app purchase is checked against
                                // the server, whatever its purchase state.
                                new AsynkTasks.CheckValidTokenNoAction(activity, purch.getPurchaseToken(), single_sku, purch).execute();
                            }
                        } catch (Exception e) {
                            Log.d(W_PURCH, "Error trying to parse purchase");
                        }
                    }
                }
            });
        }
    }

    /**
     * Only PURCHASED items are consumed. Pending purchases are left alone until they complete.
     */
    public void handlePurchase(final Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            ConsumeParams consumeParams =
                    ConsumeParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();

            ConsumeResponseListener listener = new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                    // The grant check runs only after Play confirms the consume. A failed consume
                    // leaves the item owned, and it will show up again in the pending-item
                    // queries.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                            // The consume callback may arrive off the main thread, so the
                            // AsyncTasks are started from the UI thread.
                            MainActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    for (String single_sku : purchase.getProducts()) {
                                        new AsynkTasks.CheckValidToken(activity, purchase.getPurchaseToken(), single_sku).execute();
                                    }
                                }
                            });
                    }
                }
            };

            billingClient.consumeAsync(consumeParams, listener);
        }
    }


    /**
     * Builds the client and starts the connection. Each part has its own try, so a failed build
     * still reaches startConnection, where a null client throws and that exception is caught and
     * printed.
     */
    public void create_billing_client(){

        try {
            // enablePendingPurchases is required by the billing library before build. Without it,
            // purchases that complete later cannot be delivered.
            billingClient = BillingClient.newBuilder(this)
                    .enablePendingPurchases()
                    .setListener(new PurchasesUpdatedListener() {
                        @Override
                        public void onPurchasesUpdated(@NonNull BillingResult purchaseResult, @Nullable List<Purchase> purchases) {

                            Log.d(MainActivity.tag, "Purchases updated");

                            try {
                                // A cancelled or failed flow, or a null list, grants nothing.
                                if (purchaseResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                                    for (Purchase purchase : purchases) {
                                        Log.d(MainActivity.tag, "User purchased item " + purchase.getSkus());

                                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                            for(String single_sku: purchase.getSkus()) {
                                                // contains rather than equals, so any product id
                                                // that includes a subscription id is routed to the
                                                // subscription check. The final true asks that check
                                                // to acknowledge the purchase.
                                                if(single_sku.contains(sku_subs2)){
                                                    new AsynkTasks.CheckValidSubscription(activity, purchase.getPurchaseToken(), single_sku, purchase, true).execute();
                                                } else if(single_sku.contains(sku_subs3)){
                                                    new AsynkTasks.CheckValidSubscription(activity, purchase.getPurchaseToken(), single_sku, purchase, true).execute();
                                                } else {
                                                    // Every other product is verified as a one-time
                                                    // item.
                                                    new AsynkTasks.CheckValidTokenNoAction(activity, purchase.getPurchaseToken(), single_sku, purchase).execute();
                                                }
                                            }
                                        }
                                    }

                                }
                            } catch (Exception e) {
                            e.printStackTrace();
                            }
                        }
                    }).build();

        } catch (Exception e){
            e.printStackTrace();
        }

        try {

            // Establish a connection to Google Play.
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    Log.d(MainActivity.tag, "Billing Result response code on setupfinished " + billingResult.getResponseCode());

                    // All catalog and ownership queries run only after a successful setup. They
                    // are started one after another but complete asynchronously, in no guaranteed
                    // order.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                        Log.d(MainActivity.tag, "Billing Client ready to purchase");

                        billing_request_items();

                        billing_request_subs();

                        // Checks preexisting subscription
                        check_subscription();

                        // Check unconsumed items
                        check_pending_items();

                        check_old_purchases();

                    }

                }

                @Override
                public void onBillingServiceDisconnected() {
                    // Nothing reconnects here, so after a disconnect the client stays unusable
                    // until create_billing_client runs again.
                    Log.d(MainActivity.tag, "Billing disconnected");
                }
            });
        } catch (Exception e){
            e.printStackTrace();
        }

    }

    public void check_pending_items(){


        try {

            // With no client yet, this call only creates one. The query itself then runs from
            // onBillingSetupFinished once setup succeeds, not on this call.
            if (billingClient == null) {
                create_billing_client();
            } else {

                billingClient.queryPurchasesAsync(BillingClient.ProductType.INAPP,
                        (billingResult, list) -> {
                            for (Purchase purch : list) {
                                // Unlike check_pending_purchases, only completed purchases are
                                // sent for verification.
                                if(purch.getPurchaseState()==Purchase.PurchaseState.PURCHASED) {
                                    for (String single_sku : purch.getProducts()) {
                                        Log.d(MainActivity.tag, "Checking pending purchases");
                                        new AsynkTasks.CheckValidTokenNoAction(activity, purch.getPurchaseToken(), single_sku, purch).execute();
                                    }
                                }
                            }
                        }); // QUERYPURCHASES
            }

        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public void check_subscription(){

        try {

            if (billingClient == null) {
                create_billing_client();
            } else {

                billingClient.queryPurchasesAsync(BillingClient.ProductType.SUBS,
                        new PurchasesResponseListener() {
                            @Override
                            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                                // An empty or null result means no active subscription is owned.
                                // The stored subscription marker is then cleared, but only if it
                                // is currently set.
                                if (list != null && list.size() > 0){
                                    for( Purchase purch : list){
                                        for (String single_sku : purch.getSkus()) {
                                            // Acknowledged subscriptions are only verified
                                            // (false). Unacknowledged ones are also acknowledged
                                            // (true), because Play refunds purchases that are
                                            // never acknowledged.
                                            if (purch.isAcknowledged()) {
                                                new AsynkTasks.CheckValidSubscription(activity, purch.getPurchaseToken(), single_sku, purch, false).execute();
                                            } else {
                                                new AsynkTasks.CheckValidSubscription(activity, purch.getPurchaseToken(), single_sku, purch, true).execute();
                                            }
                                        }
                                    }
                                } else {
                                    // 1027 under "wetrislo" is the marker that unlock_subscription
                                    // writes for an active subscription.
                                    if (sp.getInt("wetrislo", 0) == 1027) {
                                        disable_subscription();
                                    }
                                }
                            }
                        });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void check_subscription_status(){
        // Reads the per-SKU validity flags stored under "v_s_sk_" plus the SKU id. The
        // subscription is dropped only when both the monthly and the yearly flag are 0, including
        // when neither has ever been written.
        int u_s2 = sp.getInt("v_s_sk_" + sku_subs2, 0);
        int u_s3 = sp.getInt("v_s_sk_" + sku_subs3, 0);

        if(u_s2 == 0 && u_s3 == 0){
            disable_subscription();
        }
    }

    public void unlock_subscription(){
        // This reads the default preferences of the stored activity, which hides the field sp.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
        try {
            int current_version_trifule = sp.getInt("wetrislo", 0);

            // The check makes the call idempotent: ads are removed and the toast is shown only on
            // the first transition to subscribed.
            if (current_version_trifule != 1027) {
                sp.edit().putInt("wetrislo", 1027).commit();
                destroyAd();
                destroyAdFb();
                findViewById(R.id.button_premium).setVisibility(View.GONE);

                if(sp.getString("curr_page","").equals("overview3")){
                    hideDialog();
                }
                showCustomToast(getResources().getString(R.string.now_premium));
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public void disable_subscription(){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);

        int current_version_trifule = sp.getInt("wetrislo", 0);
        // Ads come back only when a subscription was actually recorded, so repeated calls do
        // nothing.
        if (current_version_trifule == 1027) {
            sp.edit().putInt("wetrislo", 0).commit();
            try {
                loadAds(activity); // Removes subscription and load ads as usual
                findViewById(R.id.button_premium).setVisibility(View.VISIBLE);
            } catch (Exception e){
                e.printStackTrace();
            }
        } // If subscription is still set in defaults to remove

    }

    public void billing_request_subs(){

        try {

            if (billingClient == null) {
                create_billing_client();
            } else {
                List<String> skuList2 = new ArrayList<>();
                skuList2.add(sku_subs2);
                skuList2.add(sku_subs3);
                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                // The subscription ids must be queried with SkuType.SUBS. Sending them with INAPP
                // would return no details for them.
                params.setSkusList(skuList2).setType(BillingClient.SkuType.SUBS);
                billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                            @Override
                            public void onSkuDetailsResponse(@NonNull BillingResult billingResult, @Nullable List<SkuDetails> skuDetailsList) {
                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                                    for (SkuDetails curr_sku : skuDetailsList) {
                                        try {
                                            String sku = curr_sku.getSku();
                                            String price = curr_sku.getPrice();
                                            // Entries with an empty price are ignored, so the
                                            // stored details and price stay null until a priced
                                            // entry arrives.
                                            if (price.length() > 0) {
                                                if (sku_subs2.equals(sku)) {
                                                    subs_details2 = curr_sku;
                                                    price_subs2 = price;
                                                } else if (sku_subs3.equals(sku)) {
                                                    subs_details3 = curr_sku;
                                                    price_subs3 = price;
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } // END FOR
                                }
                            }
                        });
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    } // END billing_request_subs

    // Queries the in-app catalog
    public void billing_request_items(){


        try {

            if (billingClient == null) {
                create_billing_client();
            } else {

                List<String> skuList = new ArrayList<>();
                skuList.add(sku_free);
                skuList.add(sku_wizs);
                skuList.add(sku_cloud);
                skuList.add(sku_gem5);
                skuList.add(sku_gem10);
                skuList.add(sku_gem50);
                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                // All six one-time products go in one request. A returned id that matches none of
                // them is ignored.
                params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
                billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                            @Override
                            public void onSkuDetailsResponse(@NonNull BillingResult billingResult, @Nullable List<SkuDetails> skuDetailsList) {
                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                                    for (SkuDetails curr_sku : skuDetailsList) {
                                        try {
                                            String sku = curr_sku.getSku();
                                            String price = curr_sku.getPrice();

                                            Log.d(MainActivity.tag, "Sku: " + sku + " | Price: " + price);

                                            // An empty price leaves that product's details and
                                            // price unset, so any UI that reads them must handle
                                            // null.
                                            if (price.length() > 0) {
                                                if (sku_free.equals(sku)) {
                                                    freeSkuDetails = curr_sku;
                                                    price_free = price;
                                                } else if (sku_wizs.equals(sku)) {
                                                    wizsSkuDetails = curr_sku;
                                                    price_wizs = price;
                                                } else if (sku_cloud.equals(sku)) {
                                                    cloudSkuDetails = curr_sku;
                                                    price_cloud = price;
                                                } else if (sku_gem5.equals(sku)) {
                                                    gem5SkuDetails = curr_sku;
                                                    price_gem5 = price;
                                                } else if (sku_gem10.equals(sku)) {
                                                    gem10SkuDetails = curr_sku;
                                                    price_gem10 = price;
                                                } else if (sku_gem50.equals(sku)) {
                                                    gem50SkuDetails = curr_sku;
                                                    price_gem50 = price;
                                                }

                                            }

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    // Queries shared preferences to enable or disable the Premium button
                                    check_premium();

                                }
                            }
                        });

            }

        } catch (Exception e){
            e.printStackTrace();
        }

    } // END billing_request_items

    // To hide premium button if it is not needed
    public void check_premium(){

         // A missing "valid_country" key defaults to true. The button shows only when the country
         // is valid and ad-free is not active.
         if (sp.getBoolean("valid_country", true) && !isAdFreeActive(activity)){ // For some regions
            findViewById(R.id.button_premium).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.button_premium).setVisibility(View.GONE);
        }
    }

    // Sets text to speak
    public void setText_to_speak(String text){
        text_to_speak = text;
    }

    // Launches speak feature
    public void launchVoice(String to_speak) {
        try {
            // Without an initialized TextToSpeech engine the request is silently dropped.
            if (ttobj != null) {
                // Any ongoing speech is stopped before the new text starts.
                if (ttobj.isSpeaking())
                    ttobj.stop();
                // This logs the stored text_to_speak, while the text actually spoken is the
                // to_speak argument.
                Log.d(tag, "Launching to speak: " + text_to_speak);
                speak(to_speak);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public void speak(String text_to_speak) {

        try { // Set maximum volume for the voice stream
            // This raises the music stream to its maximum with no UI flag (0). Any failure here is
            // ignored so that speech is still attempted.
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            int streamType = AudioManager.STREAM_MUSIC;
            int streamMaxVolume = audioManager.getStreamMaxVolume(streamType);
            audioManager.setStreamVolume(streamType, streamMaxVolume, 0);
        } catch (Exception e) {
        }

        try {
            Log.v(tag, "Speak new API");
            Bundle bundle = new Bundle();
            // The voice is routed to STREAM_MUSIC, the same stream whose volume was just raised.
            bundle.putInt(TextToSpeech.Engine.KEY_PARAM_STREAM, AudioManager.STREAM_MUSIC);
            // QUEUE_FLUSH drops anything still queued, so only the latest text is spoken.
            ttobj.speak(text_to_speak, TextToSpeech.QUEUE_FLUSH, bundle, null);
        } catch (Exception e) {
            showMessage(getResources().getString(R.string.error_audio));
        }
    }

    public Color getRandomColor() {
        Random rnd = new Random();
        // Alpha is fixed at 255 (fully opaque). Each channel is drawn from 0 to 255 inclusive,
        // since nextInt(256) excludes 256. Color.valueOf requires API 26 or higher.
        return Color.valueOf(Color.argb( 255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256)));
    }



    /**
     * Builds the rune picker inside a new dialog. Picking the cross always applies; picking a rune
     * applies only once the cooldown is over, and otherwise the wait dialog opens for that rune.
     */
    public void showDialogRunes(final View dialog_container, final String sp_key){
        if(dialog != null) {
            if(dialog.isShowing())
                dialog.dismiss();
            dialog = null;
        }
        dialog = new Dialog(activity,  R.style.FullHeightDialog);
        // Hides the navigation and status bars for this dialog's window only.
        dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN );
        dialog.setContentView(R.layout.dialog_choose_rune);
        dialog.setCanceledOnTouchOutside(true);
        ((TextView) dialog.findViewById(R.id.dialogTitleSettings)).setTypeface(typeface);
        final LinearLayout rune_container =  (LinearLayout) dialog.findViewById(R.id.rune_container);
        LinearLayout rune_container2 = null;
        int heightButton = getResources().getDimensionPixelOffset(R.dimen.heightButton2);
        int paddingButton = getResources().getDimensionPixelOffset(R.dimen.paddingButton);
        int separator = getResources().getDimensionPixelOffset(R.dimen.separator);
        // Seven cells: index 0 is the cross, and 1..6 are rune drawables "rune1".."rune6". The
        // rows start at 0, 1 and 4, which gives a layout of 1 / 3 / 3.
        for(int i = 0; i <= 6; i++ ){
            try {
                // A new row starts only at these indices, so rune_container2 is never null when
                // the icon is added below.
                if (i == 0 || i == 1 || i == 4) {
                    rune_container2 = new LinearLayout(activity);
                    rune_container2.setOrientation(LinearLayout.HORIZONTAL);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.setMargins(paddingButton, 0, paddingButton, paddingButton );
                    params.gravity = Gravity.CENTER;
                    rune_container2.setGravity(Gravity.CENTER);
                    rune_container2.setLayoutParams(params);
                    rune_container.addView(rune_container2);
                    // A white divider goes under the first row only, to set the cross apart from
                    // the runes.
                    if(i == 0){
                        View separator_view = new View(activity);
                        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, separator);
                        params2.setMargins(0, paddingButton, 0, paddingButton * 2 );
                        separator_view.setBackgroundColor(0xffffffff);
                        separator_view.setLayoutParams(params2);
                        rune_container.addView(separator_view);
                    }
                }
                final ImageView icon_rune =  new ImageView(activity);
                if (i > 0) {
                    // getIdentifier returns 0 when the drawable name is missing; getDrawable then
                    // throws, and the catch skips that icon.
                    icon_rune.setImageDrawable(getResources().getDrawable(getResources().getIdentifier("rune" + i, "drawable", getPackageName())));
                    addColorFilter(icon_rune, i);
                }
                else {
                    icon_rune.setImageDrawable(getResources().getDrawable(getResources().getIdentifier("cross", "drawable", getPackageName())));
                    }

                // Copied into a final variable so the click listener can read the loop index.
                final int curr_i = i;
                icon_rune.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                            // Distance from the last rune change in either direction; with no
                            // saved "last_rune_set" it is measured from 0, so the gap is huge and
                            // the cooldown counts as over.
                            long  time_since_rune = Math.abs(sp.getLong("last_rune_set", 0)- System.currentTimeMillis());
                            // The cooldown is over once more than TIME_RUNE ms (1000) have passed
                            // since the last change.
                            boolean timer_ended_or_zero= time_since_rune> TIME_RUNE;

                           // Index 0 is the cross icon, which is allowed even during the cooldown;
                           // any other rune has to wait for the cooldown to end.
                           if(timer_ended_or_zero || curr_i == 0) {
                               change_rune(curr_i, sp_key, dialog_container);
                               closeDialog();
                           }
                           else {
                               closeDialog();
                               showDialogRuneWait(dialog_container, sp_key, curr_i);
                           }

                    }
                });
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(heightButton, heightButton);
                params.setMargins(paddingButton,0,paddingButton, 0 );
                icon_rune.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                icon_rune.setLayoutParams(params);
                rune_container2.addView(icon_rune);
            } catch (Exception e){
                e.printStackTrace();
            }
        }
        rune_container.invalidate();
        // This only refreshes the last row; the earlier rows were refreshed through
        // rune_container.
        rune_container2.invalidate();
        ((ImageView) dialog.findViewById(R.id.close_dialog)).setOnClickListener(new View.OnClickListener()  {
            public void onClick(View v) {
                closeDialog();

            }
        });
        dialog.show();


    }

    /**
     * Shows one trivia question, read from JSON with "question", "category", "correct_answer" and
     * "incorrect_answers". A correct pick applies the rune; in every case the dialog closes after
     * 2.5 s.
     */
    public void showTriviaQuestion(final View dialog_container, final String sp_key,final int curr_i, JSONObject question){
      Log.d(tag,"Showing dialog trivia");
        try {

            if(dialog != null) {
                if(dialog.isShowing())
                    dialog.dismiss();
                dialog = null;
            }

            // Any dialog that is open is dismissed first, so only one dialog is held in the dialog
            // field at a time.
            View view = createDialog2("dialog_trivia");
            int paddingButton = getResources().getDimensionPixelOffset(R.dimen.paddingButton);
            DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
            int height = displayMetrics.heightPixels;
            float density = displayMetrics.density;

            ((TextView) view.findViewById(R.id.dialogTitleSettings)).setTypeface(typeface);
            ((TextView) view.findViewById(R.id.tv_question)).setTypeface(typeface, Typeface.BOLD);
            ((TextView) view.findViewById(R.id.tv_question)).setText(String.valueOf(Html.fromHtml(question.getString("question"))));
            ((TextView) view.findViewById(R.id.dialogTitleCate)).setText("(" + Html.fromHtml(question.getString("category")) + ")");
            ((TextView) view.findViewById(R.id.dialogTitleCate)).setTypeface(typeface);
            try {
                ((ImageView) view.findViewById(R.id.icon_hint)).setImageDrawable(getResources().getDrawable(getResources().getIdentifier("rune" + curr_i, "drawable", getPackageName())));
                ((ImageView) view.findViewById(R.id.icon_hint)).setVisibility(View.VISIBLE);
                addColorFilter((ImageView) view.findViewById(R.id.icon_hint), curr_i);
            } catch (Exception e){
            }
            ArrayList<TriviaQuestion> answers = new ArrayList<>();
            String corr_answer = question.getString("correct_answer");

            // The correct answer gets index 0 and the wrong ones get 1..n, so each entry keeps its
            // identity after the shuffle below.
            answers.add(new TriviaQuestion(corr_answer, true, 0));
            JSONArray other_answers= question.getJSONArray("incorrect_answers");
            for(int x=0; x < other_answers.length(); x++ ) {
                answers.add(new TriviaQuestion((String) other_answers.get(x), false, x+1));
            }

            // The list is shuffled before the buttons are built, so button j matches
            // answers.get(j); the click handlers depend on this match.
            Collections.shuffle(answers);

            final LinearLayout container_buttons = (LinearLayout) view.findViewById(R.id.answer_container);
            // Milliseconds left in the cooldown. For example, a change 400 ms ago gives 1000 - 400
            // = 600; a negative value means the cooldown is over and no timer is started.
            long time_left = TIME_RUNE - (System.currentTimeMillis() - sp.getLong("last_rune_set", 0));
            final TextView tv_rune = (TextView) view.findViewById(R.id.tv_next_rune);
            tv_rune.setTypeface(typeface);
            CountDownTimer timer = new CountDownTimer(time_left, 1000) {
                @Override
                public void onTick(long l) {
                    try{
                        // This is worked out again on each tick from the saved timestamp rather
                        // than from the tick argument, so a rune change made meanwhile shows up
                        // straight away.
                        long time_left = TIME_RUNE - (System.currentTimeMillis() - sp.getLong("last_rune_set", 0));
                        if(time_left > 0) {
                            String text_dialog = convertDate2(String.valueOf(time_left));
                            tv_rune.setText(getResources().getString(R.string.wait_rune) + " " + text_dialog);
                        } else
                            tv_rune.setVisibility(View.GONE);

                    }catch (Exception err){

                    }
                }
                @Override
                public void onFinish() {
                    ((TextView) view.findViewById(R.id.tv_next_rune)).setVisibility(View.GONE);
                }
            };
            if(time_left > 0) {
                timer.start();
                String text_dialog = convertDate2(String.valueOf(time_left));
                ((TextView) view.findViewById(R.id.tv_next_rune)).setText(getResources().getString(R.string.wait_rune) + " " + text_dialog);
            } else
                ((TextView) view.findViewById(R.id.tv_next_rune)).setVisibility(View.GONE);


            final ArrayList<Button> arr_buttons = new ArrayList<>();
            for (int j = 0; j < answers.size(); j++) {
                final Button button = new Button(activity);
                button.setText(String.valueOf(Html.fromHtml(answers.get(j).answer)));
                button.setTextSize(activity.getResources().getDimension(R.dimen.textdimen) / activity.getResources().getDisplayMetrics().density);
                button.setBackground(getResources().getDrawable(R.drawable.custom_btn_yellow));
                button.setTextColor(Color.BLACK);
                button.setTypeface(typeface);
                LinearLayout.LayoutParams button_param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                button_param.gravity = Gravity.CENTER;
                int paddingLow = getResources().getDimensionPixelOffset(R.dimen.paddingLow);
                button_param.setMargins(0, paddingLow, 0,  0);
                button.setPadding(2*paddingButton, 3*paddingButton, 2*paddingButton, 3*paddingButton);
                if(button.getText().toString().length() < 3)
                    button.setPadding(5*paddingButton, 3*paddingButton, 5*paddingButton, 3*paddingButton);
                button.setLayoutParams(button_param);
                final int curr_position = j;
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // answers and arr_buttons are filled in the same order, so curr_position
                        // indexes both.
                        if (answers.get(curr_position).correct){
                            change_rune(curr_i, sp_key, dialog_container);

                            arr_buttons.get(curr_position).setBackground(getResources().getDrawable(R.drawable.custom_btn_green));

                        }
                        else {
                            for (int i = 0 ; i < arr_buttons.size(); i++ ) {
                                if (answers.get(i).correct) {
                                    arr_buttons.get(i).setBackground(getResources().getDrawable(R.drawable.custom_btn_green));
                                }
                            }
                            arr_buttons.get(curr_position).setBackground(getResources().getDrawable(R.drawable.custom_btn_red));

                        }
                        // Every button loses its listener after the first answer, so only one
                        // answer counts before the dialog closes 2.5 s later.
                        for(Button button : arr_buttons){
                            button.setOnClickListener(null);
                        }
                        try {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    hideDialog2();
                                }
                            }, 2500);
                        }catch (Exception er){

                        }
                    }
                });
                container_buttons.addView(button);
                arr_buttons.add(button);
            }

            ((ImageView) view.findViewById(R.id.close_dialog)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hideDialog2();
                }
            });
            sp.edit().putString("curr_page", "dialog_trivia").commit();
            // Keeps this timer in the timer_rune field. The local timer variable hides the field
            // of the same name.
            setTimerRune(timer);
            // The ad is shown on about 40% of trivia dialogs, since nextInt(100) returns 0..99.
            if(new Random().nextInt(100) < 40)
                showAdDuhnn(view, null);

        } catch (Exception e) {
            e.printStackTrace();
            showDialogRuneWait(dialog_container, sp_key, curr_i);
        }

    }
    public void setTimerRune(CountDownTimer timer_rune){
        this.timer_rune = timer_rune;
    }
    /**
     * Asks the user to type the numeric answer to a generated question; the rune changes only when
     * the answer matches the stored solution.
     */
    public void showDialogAnswerQuestion(final View dialog_container, final String sp_key,final int curr_i){
        if(dialog != null) {
            if(dialog.isShowing())
                dialog.dismiss();
            dialog = null;
        }
        dialog = new Dialog(activity,  R.style.FullHeightDialog);
        dialog.setContentView(R.layout.dialog_answer_question);
        dialog.setCanceledOnTouchOutside(true);
        ((TextView) dialog.findViewById(R.id.dialogTitleSettings)).setTypeface(typeface);
        ((TextView) dialog.findViewById(R.id.tv_r)).setTypeface(typeface);
        ((TextView) dialog.findViewById(R.id.tv_question)).setTypeface(typeface, Typeface.BOLD);
        String question = generateQuestion();
        ((TextView) dialog.findViewById(R.id.tv_question)).setText(String.valueOf(question));

        final EditText answer = (EditText) dialog.findViewById(R.id.et_answer);
        answer.setTypeface(typeface);

        ((TextView) dialog.findViewById(R.id.tv_answer)).setTypeface(typeface);
        ((TextView) dialog.findViewById(R.id.tv_answer)).setVisibility(View.GONE);
        ((TextView) dialog.findViewById(R.id.tv_answer)).setText("");
        try {
            ((ImageView) dialog.findViewById(R.id.icon_hint)).setImageDrawable(getResources().getDrawable(getResources().getIdentifier("rune" + curr_i, "drawable", getPackageName())));
            ((ImageView) dialog.findViewById(R.id.icon_hint)).setVisibility(View.VISIBLE);
            addColorFilter((ImageView) dialog.findViewById(R.id.icon_hint), curr_i);
        } catch (Exception e){
        }
        // Same cooldown value as in the trivia dialog; a value of zero or less hides the countdown
        // label.
        long time_left = TIME_RUNE - (System.currentTimeMillis() - sp.getLong("last_rune_set", 0));
        final TextView tv_rune = (TextView) dialog.findViewById(R.id.tv_next_rune);
        tv_rune.setTypeface(typeface);
        CountDownTimer timer_rune = new CountDownTimer(time_left, 1000) {
            @Override
            public void onTick(long l) {
                try {
                    long time_left = TIME_RUNE - (System.currentTimeMillis() - sp.getLong("last_rune_set", 0));
                    if (time_left > 0) {
                        String text_dialog = convertDate2(String.valueOf(time_left));
                        tv_rune.setText(getResources().getString(R.string.wait_rune) + " " + text_dialog);
                    } else
                        tv_rune.setVisibility(View.GONE);
                } catch (Exception err){


                }

            }

            // After dismissal the dialog field may be null or point to a different dialog, so this
            // lookup can throw; the timer is normally cancelled before that happens.
            public void onFinish() {

                ((TextView) dialog.findViewById(R.id.tv_next_rune)).setVisibility(View.GONE);
            }
        };
        if(time_left > 0) {
            timer_rune.start();
            String text_dialog = convertDate2(String.valueOf(time_left));
            ((TextView) dialog.findViewById(R.id.tv_next_rune)).setText(getResources().getString(R.string.wait_rune) + " " + text_dialog);
        }
        else
            ((TextView) dialog.findViewById(R.id.tv_next_rune)).setVisibility(View.GONE);
        dialog.findViewById(R.id.voiceR).setOnClickListener(new View.OnClickListener()  {
            public void onClick(View v) {
                    String answer_num = answer.getText().toString();
                try {
                    // A blank or non-numeric entry throws here, and the catch lets it fall through
                    // to the "incorrect" message.
                    int curr_answer = Integer.valueOf(answer_num);
                    // The expected result is read from "curr_solution", which generateQuestion is
                    // expected to have stored.
                    if (sp.getInt("curr_solution", 0) == curr_answer) {
                        change_rune(curr_i, sp_key, dialog_container);
                        closeDialog();
                    // A correct answer returns early, so the "incorrect" label is skipped.
                    return;
                    }
                } catch (Exception err){
                }
                ((TextView) dialog.findViewById(R.id.tv_answer)).setVisibility(View.VISIBLE);
                ((TextView) dialog.findViewById(R.id.tv_answer)).setText(getResources().getString(R.string.incorrect));
            }
        });
        // Stops the countdown when the dialog closes, so ticks stop updating a dialog that is
        // gone.
        dialog .setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // This is the local timer_rune created above, which hides the field of the same
                // name.
                if (timer_rune != null) {
                    try {
                        timer_rune.cancel();
                    } catch (Exception err){

                    }
                }
                try {
                    hideInput();
                } catch (Exception err){

                }
            }
        });

        ((ImageView) dialog.findViewById(R.id.close_dialog)).setOnClickListener(new View.OnClickListener()  {
            public void onClick(View v) {
                closeDialog();
            }
        });
        dialog.show();
        try {
            // Simulate a tap on the answer field so it gets focus
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    long downTime = SystemClock.uptimeMillis();
                    long eventTime = SystemClock.uptimeMillis();
                    int metaState = 0;
                    float x = 0.0f;
                    float y = 0.0f;
                    // A DOWN and then an UP at (0,0) inside the field act as a tap, which focuses
                    // the EditText and usually brings up the keyboard.
                    MotionEvent motionEvent = MotionEvent.obtain(
                            downTime,
                            eventTime,
                            MotionEvent.ACTION_DOWN,
                            x,
                            y,
                            metaState
                    );
                    // Dispatch touch event to view
                    answer.dispatchTouchEvent(motionEvent);
                    x = 0.0f;
                    y = 0.0f;
                    downTime = SystemClock.uptimeMillis();
                    eventTime = SystemClock.uptimeMillis();

                    MotionEvent motionEvent2 = MotionEvent.obtain(
                            downTime,
                            eventTime,
                            MotionEvent.ACTION_UP,
                            x,
                            y,
                            metaState
                    );
                    // Dispatch touch event to view
                    answer.dispatchTouchEvent(motionEvent2);
                }
            }, 250);

        }catch (Exception e){

        }
    }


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
                                pitch = 0.2f + (new Random().nextFloat() * (2));
                                rate = 0.7f + (new Random().nextFloat() / 2);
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
     * The values go in Wish's order (wish, reply, message, analysis = current_date); the date stored with the
     * wish comes from dbhandler.getCurrentDate.
     */
    public void saveCurrentWish(int type_wish, int title_wish, String signature, String _name, String _text, String current_date) {
        Wish new_wish = new Wish((type_wish),(title_wish),_name, signature, _text, current_date, dbhandler.getCurrentDate());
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
                myList.getLayoutParams().height = getResources().getDimensionPixelOffset(R.dimen.width_bg);
            }else {
                myList.getLayoutParams().height = getResources().getDimensionPixelOffset(R.dimen.width_ad);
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



    /**
     * Confirms spending gems to unlock the wizard numbered num_wiz at the given cost. Nothing is
     * charged until OK is pressed.
     */
    public void showDialogPurchase3(int num_wiz, int cost){
        final Dialog info = new Dialog(activity, R.style.FullHeightDialog);
        info.setContentView(R.layout.custom_dialog_confirm);
        // The value 6 combines the platform flags for hiding the navigation bar (2) and going
        // fullscreen (4). This keeps the dialog immersive like the activity.
        info.getWindow().getDecorView().setSystemUiVisibility(6);
        info.setCanceledOnTouchOutside(true);
        ImageView img = (ImageView)info.findViewById(R.id.iv_title);
        img.setImageDrawable(getResources().getDrawable(R.drawable.gem));
        TextView title = (TextView)info.findViewById(R.id.title_dialog);
        title.setText(getResources().getString(R.string.purchase_gem));
        title.setTypeface(typeface, Typeface.BOLD);
        TextView dialog_text = (TextView)info.findViewById(R.id.dialog_text);
        // dialog_text and text look up the same view, so the typeface set below applies to this
        // text.
        TextView text = (TextView)info.findViewById(R.id.dialog_text);
        text.setText(getResources().getString(R.string.purchase_unlock2_text) +" "+ cost+" "+getResources().getString(R.string.purchase_unlock3_text));
        dialog_text.setTypeface(typeface);
        Button ok = (Button)info.findViewById(R.id.button_ok);
        // ok_text and ok refer to the same button, so the label and the typeface end up on one
        // view.
        Button ok_text = (Button)info.findViewById(R.id.button_ok);
        ok_text.setText(getResources().getString(R.string.purchase_ok_gem));
        ok.setTypeface(typeface);
        ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    info.dismiss();
                    // The balance is read again here rather than when the dialog opened, so gems
                    // spent elsewhere while the dialog was showing still count. A balance exactly
                    // equal to the cost is enough, and leaves zero.
                    if(sp.getInt("amount_dwarfs",0)>=cost) {
                        // The key is built from the number, so wizard 3 is stored as
                        // "unlock_wizard3". Callers must pass the same number that the unlock
                        // checks read.
                        sp.edit().putBoolean("unlock_wizard"+num_wiz, true).commit();
                        // The deduction re-reads the stored balance instead of reusing the value
                        // checked above. Each commit() writes synchronously, so the unlock flag is
                        // stored before the gems are taken.
                        sp.edit().putInt("amount_dwarfs", sp.getInt("amount_dwarfs",0)-cost).commit();
                        hideDialog();
                        AsynkTasks.CreateLoadingTask task = new AsynkTasks.CreateLoadingTask(activity);
                        task.setTask_desc("exchange2");
                        task.execute();
                        // This runs after the unlock is committed, so it sees the wizard as owned.
                        change_protection("wizard",num_wiz);
                    } else {
                        showCustomToast(getResources().getString(R.string.no_gems));
                    }
                }
            });
        Button cancel = (Button)info.findViewById(R.id.button_cancel);
        cancel.setTypeface(typeface);
        cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    info.dismiss();
                }
            });
        info.show();
    }

    /**
     * Confirms spending gems to unlock the item named by sku. On success, it also selects
     * curr_cloud as the active cloud.
     */
    public void showDialogPurchase4(int cost, String sku, int curr_cloud){
        final Dialog info = new Dialog(activity, R.style.FullHeightDialog);
        info.setContentView(R.layout.custom_dialog_confirm);
        info.setCanceledOnTouchOutside(true);
        info.getWindow().getDecorView().setSystemUiVisibility(6);
        ImageView img = (ImageView)info.findViewById(R.id.iv_title);
        img.setImageDrawable(getResources().getDrawable(R.drawable.gem));
        TextView title = (TextView)info.findViewById(R.id.title_dialog);
        title.setText(getResources().getString(R.string.purchase_gem));
        title.setTypeface(typeface, Typeface.BOLD);
        TextView dialog_text = (TextView)info.findViewById(R.id.dialog_text);
        TextView text = (TextView)info.findViewById(R.id.dialog_text);
        text.setText(getResources().getString(R.string.purchase_gem2_text) +" "+ cost +" "+getResources().getString(R.string.purchase_gem4_text));
        dialog_text.setTypeface(typeface);
        Button ok = (Button)info.findViewById(R.id.button_ok);
        Button ok_text = (Button)info.findViewById(R.id.button_ok);
        ok_text.setText(getResources().getString(R.string.purchase_ok_gem));
        ok.setTypeface(typeface);
        ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    info.dismiss();
                    // The check is the same as in showDialogPurchase3: the balance is read at
                    // click time, and a balance equal to the cost passes.
                    if(sp.getInt("amount_dwarfs",0)>=cost) {
                        // The flag is keyed by the sku string, for example "unlock_" + "x" gives
                        // "unlock_x". Any reader must build the key the same way.
                        sp.edit().putBoolean("unlock_"+sku, true).commit();
                        sp.edit().putInt("amount_dwarfs", sp.getInt("amount_dwarfs",0)-cost).commit();
                        hideDialog();
                        AsynkTasks.CreateLoadingTask task = new AsynkTasks.CreateLoadingTask(activity);
                        task.setTask_desc("exchange3");
                        task.execute();
                        // The chosen cloud is stored only after the purchase succeeds, so a failed
                        // purchase leaves the current cloud unchanged. updateCloud() then reads
                        // the new value.
                        sp.edit().putInt("curr_cloud",curr_cloud).commit();
                        updateCloud();
                    } else {
                        showCustomToast(getResources().getString(R.string.no_gems));
                    }

                }
            });
        Button cancel = (Button)info.findViewById(R.id.button_cancel);
        cancel.setTypeface(typeface);
        cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    info.dismiss();
                }
            });
        info.show();
    }


    /**
     * Confirms the "exchange" flow. No gem balance is checked or changed in this method; the
     * loading task does the work.
     */
    public void showDialogPurchase2(){
        final Dialog info = new Dialog(activity, R.style.FullHeightDialog);
        info.setContentView(R.layout.custom_dialog_confirm);
        info.setCanceledOnTouchOutside(true);
        info.getWindow().getDecorView().setSystemUiVisibility(6);
        ImageView img = (ImageView)info.findViewById(R.id.iv_title);
        img.setImageDrawable(getResources().getDrawable(R.drawable.gem));
        TextView title = (TextView)info.findViewById(R.id.title_dialog);
        title.setText(getResources().getString(R.string.purchase_gem));
        title.setTypeface(typeface, Typeface.BOLD);
        TextView dialog_text = (TextView)info.findViewById(R.id.dialog_text);
        TextView text = (TextView)info.findViewById(R.id.dialog_text);
        text.setText(getResources().getString(R.string.purchase_gem_text));
        dialog_text.setTypeface(typeface);
        Button ok = (Button)info.findViewById(R.id.button_ok);
        Button ok_text = (Button)info.findViewById(R.id.button_ok);
        ok_text.setText(getResources().getString(R.string.purchase_ok_gem));
        ok.setTypeface(typeface);
        ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    info.dismiss();
                    hideDialog();
                    AsynkTasks.CreateLoadingTask task = new AsynkTasks.CreateLoadingTask(activity);
                    task.setTask_desc("exchange");
                    task.execute();
                }
            });
        Button cancel = (Button)info.findViewById(R.id.button_cancel);
        cancel.setTypeface(typeface);
        cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    info.dismiss();
                }
            });
        info.show();
    }


    /**
     * Confirms buying one extra storage slot for COST_CHEST gems.
     */
    public void showDialogPurchase(){
        final Dialog info = new Dialog(activity, R.style.FullHeightDialog);
        info.setContentView(R.layout.custom_dialog_confirm);
        info.setCanceledOnTouchOutside(true);
        info.getWindow().getDecorView().setSystemUiVisibility(6);
        ImageView img = (ImageView)info.findViewById(R.id.iv_title);
        img.setImageDrawable(getResources().getDrawable(R.drawable.gem));
        TextView title = (TextView)info.findViewById(R.id.title_dialog);
        title.setText(getResources().getString(R.string.purchase_chest));
        title.setTypeface(typeface, Typeface.BOLD);
        TextView dialog_text = (TextView)info.findViewById(R.id.dialog_text);
        TextView text = (TextView)info.findViewById(R.id.dialog_text);
        text.setText(getResources().getString(R.string.purchase_chest_text));
        dialog_text.setTypeface(typeface);
        Button ok = (Button)info.findViewById(R.id.button_ok);
        Button ok_text = (Button)info.findViewById(R.id.button_ok);
        ok_text.setText(getResources().getString(R.string.purchase_ok));
        ok.setTypeface(typeface);
        ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no stored value, storage starts at saved_limit. The first purchase
                    // therefore writes 12 + 1 = 13, and each later purchase adds one more.
                    sp.edit().putInt("curr_storage",sp.getInt("curr_storage", saved_limit)+1).commit();
                    // COST_CHEST gems are subtracted here on every confirm. With the default cost
                    // of 2, a balance of 5 becomes 3.
                    sp.edit().putInt("amount_dwarfs",sp.getInt("amount_dwarfs",0)-COST_CHEST).commit();
                    info.dismiss();
                    // The saved list is reopened after both commits, so it shows the enlarged
                    // storage. refreshGems() then shows the reduced balance.
                    showDialogListSaved();
                    refreshGems();
                }
            });
        Button cancel = (Button)info.findViewById(R.id.button_cancel);
        cancel.setTypeface(typeface);
        cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    info.dismiss();
                }
            });
        info.show();
    }

    /**
     * Builds the settings/overview page and records it as the current page. The ad_square flag is
     * cleared each time the page opens.
     */
    public void showDialogInfo() {
        sp.edit().putBoolean("ad_square",false).commit();
        View info = createDialog("custom_dialog_overview2");
        ImageView close2 = (ImageView)info.findViewById(R.id.close_dialog);
        close2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissDialog();
                    // The interstitial is shown only after the dialog is dismissed, so it is not
                    // drawn beneath it.
                    show_inters();
                }
            });
        TextView dialogTitleSettings = (TextView)info.findViewById(R.id.dialogTitleSettings);
        dialogTitleSettings.setText(getResources().getString(R.string.settings));
        dialogTitleSettings.setTypeface(typeface, Typeface.BOLD);
        TextView wishes_asked = (TextView)info.findViewById(R.id.etWishesAsked);
        wishes_asked.setTypeface(typeface);
        TextView wishes_left = (TextView)info.findViewById(R.id.etWishesLeft);
        wishes_left.setTypeface(typeface);
        TextView view = (TextView)info.findViewById(R.id.tv_view);
        view.setTypeface(typeface);
        TextView tv_apps = (TextView)info.findViewById(R.id.tv_apps);
        tv_apps.setTypeface(typeface);
        TextView tv_terms = (TextView)info.findViewById(R.id.tv_terms);
        tv_terms.setTypeface(typeface);
        tv_terms.setShadowLayer(3.0f, 1.0f, 1.0f, Color.BLACK);
        View terms = info.findViewById(R.id.ln_terms);
        terms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW); intent.setData(Uri.parse("http://policy-site.example/policy.php"));
                startActivity(intent);
            }
        });
        View redeem = info.findViewById(R.id.ln_redeem);
        redeem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideDialog();
                showDialogRedeem();
            }
        });
        // There are three states for the icon: subscribed, which links to subscription management;
        // not subscribed in a valid country, which offers premium; otherwise, the icon is hidden.
        // A missing valid_country value counts as valid.
        if(isAdFreeActive(activity)){
            info.findViewById(R.id.icon_free).setVisibility(View.VISIBLE);
            ImageView free = (ImageView)info.findViewById(R.id.icon_free);
            free.setImageDrawable(getResources().getDrawable(R.drawable.subscription));
            info.findViewById(R.id.icon_free).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only this exact stored value selects the yearly sku. Anything else,
                    // including no stored value, opens management for the monthly sku.
                    if(sp.getInt("v_s_sk_" + sku_subs3, 0) == 1027) {
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/account/subscriptions?sku=" + sku_subs3 + "&package=" + getPackageName()));
                        activity.startActivity(i);
                    } else {
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/account/subscriptions?sku=" + sku_subs2 + "&package=" + getPackageName()));
                        activity.startActivity(i);
                    }
                }
            });
        }
        else if(sp.getBoolean("valid_country",true) && !isAdFreeActive(activity)) {
            info.findViewById(R.id.icon_free).setVisibility(View.VISIBLE);
            info.findViewById(R.id.icon_free).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideDialog();
                    showDialogPremium();
                }
            });
        } else {
            info.findViewById(R.id.icon_free).setVisibility(View.GONE);
        }
        TextView redeem_t = (TextView)info.findViewById(R.id.tv_redeem);
        redeem_t.setTypeface(typeface);
        redeem_t.setShadowLayer(3.0f, 1.0f, 1.0f, Color.BLACK);
        TextView user_id = (TextView)info.findViewById(R.id.tv_user_id);
        user_id.setTypeface(typeface);
        // Without a stored id, this shows the label followed by an empty value.
        user_id.setText(getResources().getString(R.string.user_id)+": "+sp.getString("user_id",""));
        TextView amount_wishes = (TextView)info.findViewById(R.id.amount_wishes);
        amount_wishes.setTypeface(typeface);
        amount_wishes.setText(String.valueOf(sp.getInt("numberOfWishes",0)));
        // At 500 or more wishes, the remaining-wishes view is left as the layout defines it.
        if (sp.getInt("numberOfWishes", 0) < 500){
            // The minus one counts the wish that triggers the super wish. With the defaults (next
            // 10, asked 0), left is 9. With next 10 and asked 9, left is 0, and the waiting
            // message appears instead.
            int left = sp.getInt("nextSuperWish", 10) - sp.getInt("numberOfWishes", 0) - 1;
            TextView amount_wishes_left = (TextView)info.findViewById(R.id.amount_wishes_left);
            amount_wishes_left.setTypeface(typeface);
            amount_wishes_left.setText(String.valueOf(left));
            if (left == 0) {
                amount_wishes_left.setVisibility(View.GONE);
                wishes_left.setText(getResources().getString(R.string.awaiting_superwish));
            }
        }
        info.findViewById(R.id.row_2).setVisibility(View.GONE);
        info.findViewById(R.id.row_1).setVisibility(View.GONE);
        LinearLayout share4 = (LinearLayout)info.findViewById(R.id.ln_share);
        share4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    share_app();
                }
            });
        // The share row is wired but then hidden. Sharing stays reachable through icon_share.
        share4.setVisibility(View.GONE);
        final ImageView icon_sound = (ImageView)info.findViewById(R.id.icon_sound);
        icon_sound.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A missing value counts as sound on, so the first tap turns it off.
                    if(sp.getBoolean("sound_active", true)){
                        sp.edit().putBoolean("sound_active", false).commit();
                        icon_sound.setImageDrawable(getResources().getDrawable((R.drawable.sound2)));
                    } else {
                        sp.edit().putBoolean("sound_active", true).commit();
                        icon_sound.setImageDrawable(getResources().getDrawable((R.drawable.sound)));
                    }
                }
            });
        ImageView share = (ImageView)info.findViewById(R.id.icon_share);
        share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    share_app();
                }
            });
        // The icon is synced to the stored setting when the page opens. The layout's default image
        // is assumed to be the "on" one.
        if(!sp.getBoolean("sound_active", true))
            icon_sound.setImageDrawable(getResources().getDrawable((R.drawable.sound2)));
        ImageView icon_hint = (ImageView)info.findViewById(R.id.icon_hint);
        icon_hint.setImageDrawable(getResources().getDrawable((R.drawable.settings)));
        icon_hint.setVisibility(View.VISIBLE);
        info.findViewById(R.id.icon_apps).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideDialog();
                    showDialogApps("play");
                }
            });
        info.findViewById(R.id.icon_merch).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideDialog();
                    showDialogApps("merch");
                }
            });
        info.findViewById(R.id.icon_legal).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMessage(getResources().getString(R.string.legal_info));
                }
            });
        info.findViewById(R.id.ln_apps).setVisibility(View.GONE);
        // The page name is stored last, after every view is set up.
        sp.edit().putString("curr_page","overview2").commit();
    }




    public void showDialogPremium() {
        // Both preferences are written with commit(), which blocks until they are stored, so later
        // reads of "ad_square" and "curr_page" already see the new values.
        sp.edit().putBoolean("ad_square", false).commit();
        View layout = createDialog("custom_dialog_premium");

        (layout.findViewById(R.id.close_dialog)).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissDialog();
                    }
                });
        ((TextView) layout.findViewById(R.id.dialogTitleSettings)).setTypeface(typeface, Typeface.BOLD);
        ((TextView) layout.findViewById(R.id.price_ads)).setTypeface(typeface, Typeface.BOLD);
        ((TextView) layout.findViewById(R.id.price_ads2)).setTypeface(typeface);

        ((TextView) layout.findViewById(R.id.price_ads)).setText(price_subs2);
        ((TextView) layout.findViewById(R.id.price_ads)).setShadowLayer(4, 1, 1, Color.BLACK);

        ((TextView) layout.findViewById(R.id.price_info)).setTypeface(typeface, Typeface.BOLD);
        ((TextView) layout.findViewById(R.id.price_info4)).setTypeface(typeface, Typeface.BOLD);

        ((TextView) layout.findViewById(R.id.detail_info)).setTypeface(typeface);

        ((TextView) layout.findViewById(R.id.price_ads_2)).setTypeface(typeface, Typeface.BOLD);
        ((TextView) layout.findViewById(R.id.price_ads_3)).setTypeface(typeface);
        ((TextView) layout.findViewById(R.id.price_ads_4)).setTypeface(typeface);

        ((TextView) layout.findViewById(R.id.price_ads_4)).setText(price_free);
        ((TextView) layout.findViewById(R.id.price_ads_2)).setText(price_subs3);
        ((TextView) layout.findViewById(R.id.price_ads_2)).setShadowLayer(4, 1, 1, Color.BLACK);

        ((TextView) layout.findViewById(R.id.price_info2)).setTypeface(typeface, Typeface.BOLD);

        // The flag defaults to true, so the purchase button is hidden only when the details for
        // this offer are missing or "valid_country" was explicitly stored as false; the same rule
        // guards the other two purchase buttons below.
        if (subs_details2 == null || !sp.getBoolean("valid_country", true)) {
            (layout.findViewById(R.id.purchase_ads)).setVisibility(View.GONE);
        } else {
            (layout.findViewById(R.id.purchase_ads)).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // An active ad-free state short-circuits the purchase and only shows a
                            // thank-you message, so a subscriber is never sent into a second
                            // billing flow from this dialog.
                            if (isAdFreeActive(MainActivity.this.activity)) {
                                showMessage(getResources().getString(R.string.thanks_purchase4));
                            } else {
                                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                        .setSkuDetails(subs_details2)
                                        .build();
                                // The response code is read but not acted on; any result of the
                                // flow arrives through the billing client's purchase listener
                                // rather than here.
                                @SuppressWarnings("UnusedVariable") int responseCode = billingClient.launchBillingFlow(MainActivity.this.activity, flowParams).getResponseCode();

                            }
                        }
                    });
        }
        // Same visibility rule as the first offer, applied to the third set of details and its own
        // button.
        if (subs_details3 == null || !sp.getBoolean("valid_country", true)) {
            (layout.findViewById(R.id.purchase_ads2)).setVisibility(View.GONE);
        } else {
            (layout.findViewById(R.id.purchase_ads2)).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (isAdFreeActive(MainActivity.this.activity)) {
                                showMessage(getResources().getString(R.string.thanks_purchase4));
                            } else {
                                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                        .setSkuDetails(subs_details3)
                                        .build();
                                @SuppressWarnings("UnusedVariable") int responseCode = billingClient.launchBillingFlow(MainActivity.this.activity, flowParams).getResponseCode();

                            }
                        }
                    });
        }
        // Same visibility rule again, applied to the free offer's details and its own button.
        if (freeSkuDetails == null || !sp.getBoolean("valid_country", true)) {
            (layout.findViewById(R.id.purchase_ads4)).setVisibility(View.GONE);
        } else {
            (layout.findViewById(R.id.purchase_ads4)).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (isAdFreeActive(MainActivity.this.activity)) {
                                showMessage(getResources().getString(R.string.thanks_purchase4));
                            } else {
                                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                        .setSkuDetails(freeSkuDetails)
                                        .build();
                                @SuppressWarnings("UnusedVariable") int responseCode = billingClient.launchBillingFlow(MainActivity.this.activity, flowParams).getResponseCode();

                            }
                        }
                    });
        }
        // "curr_page" is set after all listeners are attached, once the dialog content is fully
        // built.
        sp.edit().putString("curr_page", "overview3").commit();
    }

    public void showDialogRedeem() {
        // Without a connection no dialog is built at all, and only the no-connection message is
        // shown.
        if (CallPhpServer.isOnline(activity)) {
            sp.edit().putBoolean("ad_square", true).commit();
            sp.edit().putString("curr_page", "change_bg").commit();
            dialog = new Dialog(activity, R.style.FullHeightDialog);
            dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
            dialog.setContentView(R.layout.custom_dialog_redeem);
            dialog.setCanceledOnTouchOutside(false);

            (dialog.findViewById(R.id.close_dialog)).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The close handler reads the shared field, so it dismisses whichever
                            // dialog was last stored there; a failure in dismiss is swallowed.
                            if (dialog != null) {
                                try {
                                    dialog.dismiss();
                                } catch (Exception e) {
                                    //
                                }
                            }
                        }
                    });

            ((TextView) dialog.findViewById(R.id.dialogTitleSettings)).setTypeface(typeface, Typeface.BOLD);
            ((EditText) dialog.findViewById(R.id.editTextBody)).setTypeface(typeface);
            ((TextView) dialog.findViewById(R.id.dialogButtonOK)).setTypeface(typeface);
            ((TextView) dialog.findViewById(R.id.info_follow)).setTypeface(typeface);

            ((TextView) dialog.findViewById(R.id.ig_user)).setTypeface(typeface);
            ((TextView) dialog.findViewById(R.id.ig_user)).setText("@sample_user");
            (dialog.findViewById(R.id.ln_ig)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = "https://www.instagram.com/sample_user/";
                    try {
                        Intent socialMedia = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        activity.startActivity(socialMedia);
                    } catch (ActivityNotFoundException e) {
                        showCustomToast(getResources().getString(R.string.error_browser));
                    }
                }
            });

            final EditText code_view = dialog.findViewById(R.id.editTextBody);
            (dialog.findViewById(R.id.layout_send)).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            final String code = code_view.getText().toString();
                            // An empty code only shows the length hint and never reaches the
                            // server check or the wait timer.
                            if (code.length() > 0) {
                                hideInput();

                                long lastTimeUsed = sp.getLong("last_redeem", 0);
                                // Math.abs keeps the difference positive if the stored time lies
                                // in the future, such as after a clock change, so such a gap
                                // counts as elapsed instead of blocking for a negative wait.
                                long difference = Math.abs(System.currentTimeMillis() - lastTimeUsed);
                                // 300000 ms is 5 minutes; with "last_redeem" unset the default of
                                // 0 makes the difference the whole epoch time, so the first redeem
                                // always passes.
                                final long interval = 300000;//5min
                                // Strictly greater than, so a request made exactly at the interval
                                // boundary is still refused.
                                if (difference > interval) {
                                    new AsynkTasks.CheckRedeemCode(activity, code).execute();
                                } else {
                                    // The remaining wait is passed as milliseconds in a string;
                                    // after 120000 ms have passed, 300000 - 120000 = 180000 is
                                    // shown.
                                    showCustomToast(getResources().getString(R.string.redeem_wait) + "\n\n" + convertDate2(String.valueOf(interval - difference)));
                                }
                            } else {
                                showCustomToast(getResources().getString(R.string.text_length));
                            }
                        }
                    });

            dialog.show();
        } else {
            showMessage(getResources().getString(R.string.no_connex2));
        }
    }

    public void showDialogPond() {
        // The pond dialog sets "ad_square" to true, while the premium dialog sets it to false.
        sp.edit().putBoolean("ad_square", true).commit();
        sp.edit().putString("curr_page", "dialog_pond").commit();
        View layout = createDialog("dialog_pond");

        (layout.findViewById(R.id.close_dialog)).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideDialog();
                    }
                });
        final VideoView videocandle = (VideoView) layout.findViewById(R.id.videoViewCandle);
        // The video is loaded from the app's raw resources through an android.resource URI built
        // from the package name.
        videocandle.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.pond_vid));
        videocandle.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // Looping and the 0.4x speed can only be applied once the player is prepared, so
                // they are set in this callback rather than before start().
                mediaPlayer.setLooping(true);
                PlaybackParams pp = new PlaybackParams();
                pp.setSpeed(0.4f);
                mediaPlayer.setPlaybackParams(pp);
            }
        });
        // start() may be called before preparation finishes; the VideoView begins playback once
        // the player is ready.
        videocandle.start();
        ((TextView) layout.findViewById(R.id.dialogTitleSettings)).setTypeface(typeface, Typeface.BOLD);
        ((TextView) layout.findViewById(R.id.dialogTitleSettings)).setShadowLayer(3, 1, 1, Color.WHITE);

        ((TextView) layout.findViewById(R.id.dialogButtonOK)).setShadowLayer(3, 1, 1, Color.BLACK);
        ((TextView) layout.findViewById(R.id.dialogButtonOK)).setTypeface(typeface, Typeface.BOLD);
        ((TextView) layout.findViewById(R.id.pond_info)).setTypeface(typeface);
        ((TextView) layout.findViewById(R.id.info_follow)).setTypeface(typeface);

        ((TextView) layout.findViewById(R.id.price_1)).setTypeface(typeface);
        ((TextView) layout.findViewById(R.id.price_2)).setTypeface(typeface);
        ((TextView) layout.findViewById(R.id.price_3)).setTypeface(typeface);
        ((TextView) layout.findViewById(R.id.price_4)).setTypeface(typeface);
        ((TextView) layout.findViewById(R.id.price_5)).setTypeface(typeface);
        ((TextView) layout.findViewById(R.id.price_6)).setTypeface(typeface);

        ((TextView) layout.findViewById(R.id.price_1)).setText("10 " + getResources().getString(R.string.gems) + " - 1%");
        ((TextView) layout.findViewById(R.id.price_2)).setText("5 " + getResources().getString(R.string.gems) + " - 4%");
        ((TextView) layout.findViewById(R.id.price_3)).setText("2 " + getResources().getString(R.string.gems) + " - 20%");
        ((TextView) layout.findViewById(R.id.price_4)).setText("1 " + getResources().getString(R.string.gem) + " - 25%");
        ((TextView) layout.findViewById(R.id.price_5)).setText("1 " + getResources().getString(R.string.chest) + " - 10%");
        ((TextView) layout.findViewById(R.id.price_6)).setText("1 " + getResources().getString(R.string.bless) + " - 40%");
        // An empty or absent phrase gives a length of 0, which leaves the lore section in its
        // layout's default visibility.
        @SuppressWarnings("ConstantConditions") int amount = sp.getString("curr_pond_phrase", "").length();
        if (amount > 0) {
            (layout.findViewById(R.id.ln_lore)).setVisibility(View.VISIBLE);
            ((TextView) layout.findViewById(R.id.pond_info2_lore)).setTypeface(typeface);
            ((TextView) layout.findViewById(R.id.pond_info2)).setTypeface(typeface);
            ((TextView) layout.findViewById(R.id.pond_info2)).setText(String.valueOf(sp.getString("curr_pond_phrase", "")));
        }

        (layout.findViewById(R.id.layout_send)).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The pond can be used only while "amount_dwarfs" is positive; at 0 the
                        // cost hint is shown and neither the timer nor the task is touched.
                        if (sp.getInt("amount_dwarfs", 0) > 0) {
                            long lastTimeUsed = sp.getLong("last_pond_used", 0);
                            long difference = Math.abs(System.currentTimeMillis() - lastTimeUsed);
                            // 100000 ms is 100 seconds; a remaining 40000 ms is shown after 60
                            // seconds have passed since "last_pond_used".
                            final long interval = 100000; //100sec
                            if (difference > interval) {
                                // The pond dialog is closed before the loading task starts, so the
                                // task's result is not shown on top of it.
                                dismissDialog2();
                                new AsynkTasks.CreateLoadingTaskPond(activity).execute();

                            } else {
                                showCustomToast(getResources().getString(R.string.pond_wait) + "\n\n" + convertDate2(String.valueOf(interval - difference)));
                            }
                        } else {
                            showCustomToast(getResources().getString(R.string.cost_pond));
                        }
                    }
                });
    }

    /**
     * type selects the reward shown: 1 to 4 are gem amounts of 10, 5, 2 and 1, 5 is a chest and 6
     * clears the amount text; any other value leaves the layout's default icon and texts.
     */
    public void showDialogPondFinish(int type) {
        // This overwrites the shared dialog field, so a dialog stored there earlier is no longer
        // reachable through it.
        dialog = new Dialog(activity, R.style.FullHeightDialog);
        dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.dialog_pond_finish);
        dialog.setCanceledOnTouchOutside(false);

        (dialog.findViewById(R.id.close_dialog)).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialog != null) {
                            try {
                                dialog.dismiss();
                            } catch (Exception e) {
                                //
                            }
                        }
                    }
                });

        if (type == 1) {
            ((ImageView) dialog.findViewById(R.id.icon_pond)).setImageDrawable(getResources().getDrawable(R.drawable.gem));
            ((TextView) dialog.findViewById(R.id.pond_info)).setText(getResources().getString(R.string.pond_price_1));
            ((TextView) dialog.findViewById(R.id.pond_info2)).setText("10 " + getResources().getString(R.string.gems));
        } else if (type == 2) {
            ((ImageView) dialog.findViewById(R.id.icon_pond)).setImageDrawable(getResources().getDrawable(R.drawable.gem));
            ((TextView) dialog.findViewById(R.id.pond_info)).setText(getResources().getString(R.string.pond_price_2));
            ((TextView) dialog.findViewById(R.id.pond_info2)).setText("5 " + getResources().getString(R.string.gems));
        } else if (type == 3) {
            ((ImageView) dialog.findViewById(R.id.icon_pond)).setImageDrawable(getResources().getDrawable(R.drawable.gem));
            ((TextView) dialog.findViewById(R.id.pond_info)).setText(getResources().getString(R.string.pond_price_3));
            ((TextView) dialog.findViewById(R.id.pond_info2)).setText("2 " + getResources().getString(R.string.gems));
        } else if (type == 4) {
            ((ImageView) dialog.findViewById(R.id.icon_pond)).setImageDrawable(getResources().getDrawable(R.drawable.gem));
            ((TextView) dialog.findViewById(R.id.pond_info)).setText(getResources().getString(R.string.pond_price_4));
            ((TextView) dialog.findViewById(R.id.pond_info2)).setText("1 " + getResources().getString(R.string.gem));
        } else if (type == 5) {
            ((ImageView) dialog.findViewById(R.id.icon_pond)).setImageDrawable(getResources().getDrawable(R.drawable.save));
            ((TextView) dialog.findViewById(R.id.pond_info)).setText(getResources().getString(R.string.pond_price_5));
            ((TextView) dialog.findViewById(R.id.pond_info2)).setText("1 " + getResources().getString(R.string.chest));
        } else if (type == 6) {
            ((ImageView) dialog.findViewById(R.id.icon_pond)).setImageDrawable(getResources().getDrawable(R.drawable.waterdrop));
            ((TextView) dialog.findViewById(R.id.pond_info)).setText(getResources().getString(R.string.pond_price_6));
            ((TextView) dialog.findViewById(R.id.pond_info2)).setText("");
        }
        ((TextView) dialog.findViewById(R.id.dialogTitleSettings)).setTypeface(typeface, Typeface.BOLD);
        ((TextView) dialog.findViewById(R.id.pond_info)).setTypeface(typeface);
        ((TextView) dialog.findViewById(R.id.pond_info2)).setTypeface(typeface, Typeface.BOLD);

        // Gems are refreshed after the dialog is shown, so the displayed count updates behind the
        // result dialog.
        dialog.show();
        refreshGems();
    }



    public void showDialogChangeBg() {
        // Without a connection the dialog is not built and only the no-connection message is
        // shown; the same check guards the cloud dialog.
        if (CallPhpServer.isOnline(activity)) {

            // "ad_square" and "curr_page" are saved before the dialog is built, so the ad shown in
            // it and the rest of the app see this page as the current one.
            sp.edit().putBoolean("ad_square", true).commit();
            sp.edit().putString("curr_page", "change_bg").commit();
            View view = createDialog("custom_dialog_change_background");
            ImageView close_dialog = (ImageView) view.findViewById(R.id.close_dialog);
            close_dialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissDialog();
                    show_inters();
                }
            });
            TextView tv_title = (TextView) view.findViewById(R.id.dialogTitleSettings);
            tv_title.setTypeface(typeface, Typeface.BOLD);

            // load the background miniatures, stopping at the first one that fails
            for (int i = 1; i <= 8; ++i) {
                try {
                    ImageView iv = (ImageView) view.findViewById(getResources().getIdentifier("iv_bg" + i, "id", getPackageName()));
                    int resMin = getResources().getIdentifier("background" + i + "_small", "drawable", activity.getPackageName());
                    // The decoded bitmap is discarded; only the drawable set on the next line is
                    // shown.
                    BitmapFactory.decodeResource(getResources(), resMin);
                    iv.setImageDrawable(getResources().getDrawable(resMin));
                } catch (Exception e) {
                    break;
                }
            }
            view.findViewById(R.id.iv_bg1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    change_current_background(1);
                    hideDialog();
                }
            });
            view.findViewById(R.id.iv_bg2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    change_current_background(2);
                    hideDialog();
                }
            });
            // Backgrounds 1 and 2 are always free; 3 to 8 are applied only when
            // "unlock_backgroundN" is true, and otherwise the click opens the unlock flow for that
            // background.
            for (int i = 3; i <= 8; ++i) {
                // The loop variable cannot be captured by the listener, so each pass copies it
                // into its own final value.
                final int curr_bg = i;
                view.findViewById(getResources().getIdentifier("iv_bg" + i, "id", getPackageName())).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideDialog();
                        String bg = "background" + curr_bg;
                        if (!sp.getBoolean("unlock_" + bg, false)) {
                            showCreateStorage(bg);
                        } else {
                            change_current_background(curr_bg);
                        }
                    }
                });
                // Locked backgrounds are dimmed, and a progress bar is added only once some
                // progress has been stored for them, that is, when the stored value is above 0.
                if (!sp.getBoolean("unlock_background" + i, false)) {
                    view.findViewById(getResources().getIdentifier("iv_bg" + i, "id", getPackageName())).setAlpha(0.85f);
                    int curr_progress = sp.getInt("progress_background" + i, 0);
                    if (curr_progress > 0) {
                        addProgressBar("linear_" + i, curr_progress);
                    }
                }
            }
            displayAd(view);
        } else {
            showMessage(getResources().getString(R.string.no_connex2));
        }
    }

    public void showDialogChangeCloud() {
        if (CallPhpServer.isOnline(activity)) {

            sp.edit().putBoolean("ad_square", true).commit();
            sp.edit().putString("curr_page", "change_cloud").commit();
            View view = createDialog("custom_dialog_change_cloud");
            ((ImageView) view.findViewById(R.id.iv_cloud1)).setImageDrawable(getResources().getDrawable(R.drawable.nube2));
            ((ImageView) view.findViewById(R.id.iv_cloud2)).setImageDrawable(getResources().getDrawable(R.drawable.nube3));
            ((ImageView) view.findViewById(R.id.iv_cloud5)).setImageDrawable(getResources().getDrawable(R.drawable.nube6));
            ((ImageView) view.findViewById(R.id.iv_cloud7)).setImageDrawable(getResources().getDrawable(R.drawable.nube7));
            ((ImageView) view.findViewById(R.id.iv_cloud9)).setImageDrawable(getResources().getDrawable(R.drawable.nube9));
            ((ImageView) view.findViewById(R.id.iv_cloud3)).setImageDrawable(getResources().getDrawable(R.drawable.nube4));
            ((ImageView) view.findViewById(R.id.iv_cloud4)).setImageDrawable(getResources().getDrawable(R.drawable.nube5));
            ((ImageView) view.findViewById(R.id.iv_cloud8)).setImageDrawable(getResources().getDrawable(R.drawable.nube8));
            ((ImageView) view.findViewById(R.id.iv_cloud10)).setImageDrawable(getResources().getDrawable(R.drawable.nube10));

            ImageView close_dialog = (ImageView) view.findViewById(R.id.close_dialog);
            close_dialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissDialog();
                    show_inters();
                }
            });
            TextView tv_title = (TextView) view.findViewById(R.id.dialogTitleSettings);
            tv_title.setTypeface(typeface, Typeface.BOLD);
            ((ImageView) view.findViewById(R.id.iv_cloud1)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sp.edit().putInt("curr_cloud", 1).commit();
                    updateCloud();
                    dismissDialog();
                }
            });
            ((ImageView) view.findViewById(R.id.iv_cloud2)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sp.edit().putInt("curr_cloud", 2).commit();
                    updateCloud();
                    dismissDialog();
                }
            });
            ImageView iv3 = (ImageView) view.findViewById(R.id.iv_cloud3);
            iv3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cloud 3 opens at 20 wishes and cloud 4 at 25, or at any count once clouds
                    // are unlocked; the same thresholds decide the dimming below, so both checks
                    // must change together.
                    if (sp.getInt("numberOfWishes", 0) >= 20 || areCloudsUnlocked(activity)) {
                        sp.edit().putInt("curr_cloud", 3).commit();
                        updateCloud();
                        dismissDialog();
                    } else {
                        sp.edit().putBoolean("show_wish_ico", true).commit();
                        showMessage(getResources().getString(R.string.next_cloud) + "\n\n" + "20 " + getResources().getString(R.string.wishes).toLowerCase() + "\n\n");
                    }
                }
            });
            // Uses the inverse of the click condition so the image is dimmed exactly when a tap
            // would show the requirement message.
            if (sp.getInt("numberOfWishes", 0) < 20 && !areCloudsUnlocked(activity)) {
                iv3.setAlpha(0.65f);
            }
            ImageView iv4 = (ImageView) view.findViewById(R.id.iv_cloud4);
            iv4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (sp.getInt("numberOfWishes", 0) >= 25 || areCloudsUnlocked(activity)) {
                        sp.edit().putInt("curr_cloud", 4).commit();
                        updateCloud();
                        dismissDialog();
                    } else {
                        sp.edit().putBoolean("show_wish_ico", true).commit();
                        showMessage(getResources().getString(R.string.next_cloud) + "\n\n" + "25 " + getResources().getString(R.string.wishes).toLowerCase());
                    }
                }
            });
            if (sp.getInt("numberOfWishes", 0) < 25 && !areCloudsUnlocked(activity)) {
                iv4.setAlpha(0.65f);
            }
            view.findViewById(getResources().getIdentifier("iv_cloud7", "id", getPackageName())).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissDialog();
                    if (sp.getBoolean("unlock_nube7", false) || areCloudsUnlocked(activity)) {
                        sp.edit().putInt("curr_cloud", 7).commit();
                        updateCloud();
                        dismissDialog();
                    } else {
                        showCreateStorage("nube7");
                    }
                }
            });
            // Cloud 7 is unlocked through the storage flow, and its progress bar is drawn only
            // when the stored progress is above 0.
            if (!sp.getBoolean("unlock_nube7", false) && !areCloudsUnlocked(activity)) {
                view.findViewById(getResources().getIdentifier("iv_cloud7", "id", getPackageName())).setAlpha(0.65f);
                int curr_progress = sp.getInt("progress_nube7", 0);
                if (curr_progress > 0) {
                    addProgressBar("linear_7", curr_progress);
                }
            }
            view.findViewById(getResources().getIdentifier("iv_cloud5", "id", getPackageName())).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissDialog();
                    sp.edit().putInt("curr_cloud", 5).commit();
                    updateCloud();
                    dismissDialog();
                }
            });
            view.findViewById(getResources().getIdentifier("iv_cloud8", "id", getPackageName())).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (sp.getBoolean("unlock_nube8", false) || areCloudsUnlocked(activity)) {
                        dismissDialog();
                        sp.edit().putInt("curr_cloud", 8).commit();
                        updateCloud();
                        dismissDialog();
                    } else {
                        // Clouds 8 and 10 cost 10 dwarfs each; with fewer than 10 the "show_gem"
                        // flag is set and a message gives the cost instead of opening the purchase
                        // dialog.
                        if (sp.getInt("amount_dwarfs", 0) >= 10) {
                            showDialogPurchase4(10, "nube8", 8);
                        } else {
                            sp.edit().putBoolean("show_gem", true).commit();
                            showMessage(getResources().getString(R.string.unlock2_gem) + "\n\n10 " + getResources().getString(R.string.unlock_gem2));
                        }
                    }
                }
            });
            if (!sp.getBoolean("unlock_nube8", false) && !areCloudsUnlocked(activity)) {
                view.findViewById(getResources().getIdentifier("iv_cloud8", "id", getPackageName())).setAlpha(0.73f);
            }
            view.findViewById(getResources().getIdentifier("iv_cloud10", "id", getPackageName())).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (sp.getBoolean("unlock_nube10", false) || areCloudsUnlocked(activity)) {
                        dismissDialog();
                        sp.edit().putInt("curr_cloud", 10).commit();
                        updateCloud();
                        dismissDialog();
                    } else {
                        if (sp.getInt("amount_dwarfs", 0) >= 10) {
                            showDialogPurchase4(10, "nube10", 10);
                        } else {
                            sp.edit().putBoolean("show_gem", true).commit();
                            showMessage(getResources().getString(R.string.unlock2_gem) + "\n\n10 " + getResources().getString(R.string.unlock_gem2));
                        }
                    }
                }
            });
            if (!sp.getBoolean("unlock_nube10", false) && !areCloudsUnlocked(activity)) {
                view.findViewById(getResources().getIdentifier("iv_cloud10", "id", getPackageName())).setAlpha(0.73f);
            }
            ((ImageView) view.findViewById(R.id.iv_cloud9)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sp.edit().putInt("curr_cloud", 9).commit();
                    updateCloud();
                    dismissDialog();
                }
            });
            // The paid unlock row appears only when clouds are not yet unlocked, product details
            // have loaded and "valid_country" is not false; "valid_country" counts as true when it
            // has never been stored.
            if (!areCloudsUnlocked(activity)) {
                if (cloudSkuDetails != null && sp.getBoolean("valid_country", true)) {
                    view.findViewById(R.id.ln_unlock).setVisibility(View.VISIBLE);
                    ((TextView) view.findViewById(R.id.tv_unlock)).setTypeface(typeface, Typeface.BOLD);
                    ((TextView) view.findViewById(R.id.tv_unlock)).setShadowLayer(4, 1, 1, 0xFFFFFFFF);
                    ((TextView) view.findViewById(R.id.tv_unlock_price)).setTypeface(typeface);
                    ((TextView) view.findViewById(R.id.tv_unlock_price)).setShadowLayer(4, 1, 1, 0xFF000000);
                    ((TextView) view.findViewById(R.id.tv_unlock_price)).setText(price_cloud);
                    view.findViewById(R.id.ln_unlock).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A nonzero "unlocked_clouds" means the purchase was already recorded,
                            // so a thank-you message is shown instead of starting the billing flow
                            // again.
                            if (sp.getInt("unlocked_clouds", 0) == 0) {
                                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                        .setSkuDetails(cloudSkuDetails)
                                        .build();
                                // The response code is read but not used; the result of the
                                // purchase is handled elsewhere.
                                billingClient.launchBillingFlow(activity, billingFlowParams).getResponseCode();
                            } else {
                                showMessage(getResources().getString(R.string.thanks_purchase3));
                            }
                        }
                    });
                } else {
                    view.findViewById(R.id.ln_unlock).setVisibility(View.GONE);
                }
            } else {
                // Once clouds are unlocked, the lock markers and the purchase row are hidden
                // because every cloud can already be chosen.
                view.findViewById(R.id.dleon_3).setVisibility(View.GONE);
                view.findViewById(R.id.dleon_4).setVisibility(View.GONE);
                view.findViewById(R.id.iv_cloud8_gem).setVisibility(View.GONE);
                view.findViewById(R.id.iv_cloud10_gem).setVisibility(View.GONE);
                view.findViewById(R.id.ln_unlock).setVisibility(View.GONE);
            }
            displayAd(view);
        } else {
            showMessage(getResources().getString(R.string.no_connex2));
        }
    }

    public void updateCloud() {
        ImageView iv_cloud = ((ImageView) findViewById(R.id.iv_cloud));
        TextView button_close = (TextView) findViewById(R.id.button1);
        button_close.setTypeface(typeface, Typeface.BOLD);
        int curr_cloud = sp.getInt("curr_cloud", 1);
        // Maps the stored "curr_cloud" index to a drawable: for 1 to 5 the drawable number is one
        // higher than the index (index 3 shows nube4), while 10 and everything from 7 up use the
        // index itself.
        if (curr_cloud == 1) {
            iv_cloud.setImageDrawable(getResources().getDrawable(R.drawable.nube2));
        } else if (curr_cloud == 2) {
            iv_cloud.setImageDrawable(getResources().getDrawable(R.drawable.nube3));
        } else if (curr_cloud == 3) {
            iv_cloud.setImageDrawable(getResources().getDrawable(R.drawable.nube4));
        } else if (curr_cloud == 4) {
            iv_cloud.setImageDrawable(getResources().getDrawable(R.drawable.nube5));
        } else if (curr_cloud == 5) {
            iv_cloud.setImageDrawable(getResources().getDrawable(R.drawable.nube6));
        } else if (curr_cloud == 10) {
            iv_cloud.setImageDrawable(getResources().getDrawable(R.drawable.nube10));
        } else if (curr_cloud >= 7) {
            // Only reached for stored values 7, 8 and 9; values of 6 or 0 and below fall through
            // every branch and leave the current image as it is. Stored value 7 loads "nube7", 8
            // loads "nube8", 9 loads "nube9", so the drawable name equals the stored number only
            // from 7 upward.
            iv_cloud.setImageDrawable(getResources().getDrawable(getResources().getIdentifier("nube" + sp.getInt("curr_cloud", 1), "drawable", getPackageName())));
        }
    }

    public void showPhraseWizard() {
        View view = createDialog("custom_dialog_overview");
        sp.edit().putString("curr_page", "phrase_wiz").commit();
        ImageView close_dialog = (ImageView) view.findViewById(R.id.close_dialog);
        close_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
                show_inters();
            }
        });
        TextView tv_title = (TextView) view.findViewById(R.id.dialogTitleSettings);
        // "curr_wizard" is 1-based, so it must stay between 1 and the length of wizards_names
        // (14); a stored 0 or 15 indexes outside the array and throws.
        tv_title.setText(wizards_names[sp.getInt("curr_wizard", 1) - 1] + " " + getResources().getString(R.string.says));
        tv_title.setTypeface(typeface, Typeface.BOLD);
        ImageView iw = (ImageView) view.findViewById(R.id.img_pro);

        if (sp.getInt("curr_wizard", 1) == 1) {
            iw.setImageDrawable(getResources().getDrawable(getResources().getIdentifier("wizard" + sp.getInt("curr_wizard", 1), "drawable", getPackageName())));
        } else {
            iw.setImageDrawable(getResources().getDrawable(getResources().getIdentifier("wizard" + sp.getInt("curr_wizard", 1), "drawable", getPackageName())));
        }
        TextView tv_phrase = (TextView) view.findViewById(R.id.tv_phrase);
        tv_phrase.setTypeface(typeface);
        TextView btn_enabled = (TextView) view.findViewById(R.id.tv_view_ad);
        btn_enabled.setText(getResources().getString(R.string.understood));
        btn_enabled.setTypeface(typeface);

        try {

            // A stored 0 means no phrase has been picked yet, so a random start between 1 and
            // NUM_PHRASES_WAIT inclusive is saved; with 20 phrases nextInt(20) + 1 gives 1 to 20.
            if (sp.getInt("curr_phrase_wait", 0) == 0) {
                sp.edit().putInt("curr_phrase_wait", new Random().nextInt(NUM_PHRASES_WAIT) + 1).commit();
            }
            // The phrase string is looked up by name, "phrase_wait" followed by the index; if no
            // such string exists the lookup throws and the exception is swallowed, so the phrase
            // text is simply left unset.
            tv_phrase.setText(getResources().getString(R.string.no_luck) + ".\n\n" + getResources().getString(getResources().getIdentifier("phrase_wait" + sp.getInt("curr_phrase_wait", 1), "string", getPackageName())));
        } catch (Exception e) {

        }
        LinearLayout ln_view_last = (LinearLayout) view.findViewById(R.id.ln_view_last);
        ln_view_last.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideDialog();
            }
        });
        LinearLayout ln_change_compa = (LinearLayout) view.findViewById(R.id.ln_change_compa);
        ln_change_compa.setVisibility(View.GONE);
        LinearLayout ln_change_phrase = (LinearLayout) view.findViewById(R.id.ln_change_phrase);
        ln_change_phrase.setVisibility(View.GONE);
        LinearLayout ln_change_back = (LinearLayout) view.findViewById(R.id.ln_change_back);
        ln_change_back.setVisibility(View.GONE);

        ImageView bt1_ico = (ImageView) view.findViewById(R.id.button1_ico);
        bt1_ico.setImageDrawable(getResources().getDrawable(R.drawable.understood));

        view.findViewById(R.id.search_treasure).setVisibility(View.GONE);

        // Advances the phrase index for the next call and wraps it: from 20 it goes back to 1, so
        // the text cycles through all NUM_PHRASES_WAIT phrases in order after the random start.
        if (sp.getInt("curr_phrase_wait", 1) < NUM_PHRASES_WAIT) {
            sp.edit().putInt("curr_phrase_wait", sp.getInt("curr_phrase_wait", 1) + 1).commit();
        } else {
            sp.edit().putInt("curr_phrase_wait", 1).commit();
        }
        // "ad_square" is cleared here, while the background and cloud dialogs set it to true.
        sp.edit().putBoolean("ad_square", false).commit();
    }

    /**
     * Any exception from hiding the dialog is swallowed, so calling this when no dialog is open
     * does nothing.
     */
    public void dismissDialog() {
        try {
            hideDialog();
        } catch (Exception e) {

        }
    }

    /**
     * Closes the stored dialog only when it exists and is showing; exceptions such as the window
     * already being gone are ignored.
     */
    public void dismissDialog2() {
        try {
            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        } catch (Exception e) {

        }
    }



    public void showCreateStorage(final String sku) {

        // Offline, no dialog is built and nothing is written to preferences; wizard skus get their
        // own message.
        if (!CallPhpServer.isOnline(activity)) {
            if (sku.contains("wizard")) {
                showMessage(getResources().getString(R.string.no_connex4));
            } else {
                showMessage(getResources().getString(R.string.no_connex2));
            }
        } else {

            final View dialogView = createDialog("custom_dialog_storage");

            ((ImageView)dialogView.findViewById(R.id.close_dialog)).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    hideDialog();
                }
            });

            final TextView bodyText = (TextView)dialogView.findViewById(R.id.editTextBody);

            bodyText.setTypeface(typeface);

            final ProgressBar bless_progress = (ProgressBar)dialogView.findViewById(R.id.firstBar);
            try {
                // Tinting is best effort; a failure leaves the bar with its default colours.
                bless_progress.getProgressDrawable().setColorFilter(getResources().getColor(R.color.progress), PorterDuff.Mode.MULTIPLY);
            } catch (Exception e) {}

            try {

                // Only background, cloud and wizard skus look up a drawable named after the sku;
                // if that lookup throws, the catch skips the image and the rest of this branch.
                if (sku.contains("background") || sku.contains("nube") || sku.contains("wizard")) {

                    int bg_width = getResources().getDimensionPixelOffset(R.dimen.width_bg);

                    if (sku.contains("nube")) {

                        bodyText.setText(getResources().getString(R.string.focus_cloud));

                        ((ImageView)dialogView.findViewById(R.id.view_purchased)).getLayoutParams().width = bg_width;

                    } else if (sku.contains("wizard")) {

                        ((ImageView)dialogView.findViewById(R.id.view_purchased)).getLayoutParams().height = bg_width;

                        ((ImageView)dialogView.findViewById(R.id.view_purchased)).setBackground(getResources().getDrawable(R.drawable.mage_bg));

                        bodyText.setText(getResources().getString(R.string.focus_wiz));

                    } else {
                        bodyText.setText(getResources().getString(R.string.focus_bg));
                    }

                    ((TextView)dialogView.findViewById(R.id.dialogButtonUpgrade)).setText(getResources().getString(R.string.focus));

                    ((TextView)dialogView.findViewById(R.id.dialogButtonUpgrade)).setShadowLayer(4f, 1f, 1f, Color.BLACK);

                    ((ImageView)dialogView.findViewById(R.id.view_purchased)).setImageDrawable(getResources().getDrawable(getResources().getIdentifier(sku, "drawable", getPackageName())));

                    ((ImageView)dialogView.findViewById(R.id.view_incre)).setImageDrawable(getResources().getDrawable(R.drawable.focus));

                } else {
                    ((ImageView)dialogView.findViewById(R.id.view_purchased)).setImageDrawable(getResources().getDrawable(R.drawable.save));
                }

            } catch (Exception e) {}

            // Progress is kept per sku, so reopening the dialog shows the amount reached earlier.
            int progress = sp.getInt("progress_"+sku, 0);
            bless_progress.setProgress(progress);

            ((TextView)dialogView.findViewById(R.id.tv_progress)).setTypeface(typeface);
            ((TextView)dialogView.findViewById(R.id.tv_progress)).setText(String.valueOf(progress)+"%");

            final LinearLayout linear_increase = (LinearLayout)dialogView.findViewById(R.id.linear_increase);
            linear_increase.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    String last_item;

                    // Each family has its own cooldown key, so a background and a cloud can be
                    // raised in parallel, while all skus of one family share one timer.
                    if (sku.contains("background")) {
                        last_item = "bg_last_item_focus";
                    } else if (sku.contains("nube")) {
                        last_item = "nube_last_item_focus";
                    } else if (sku.contains("wizard")) {
                        last_item = "wiz_last_item_focus";
                    } else {
                        last_item = "last_item_focus";
                    }

                    // negative while the cooldown stored under last_item is still running
                    long remainTime = (System.currentTimeMillis()-sp.getLong(last_item, 0));

                    // The stored value is the time the next tap becomes allowed, so elapsed = now
                    // - stored is negative during cooldown; with no stored value it defaults to 0
                    // and the first tap always counts.
                    if (remainTime>=0) {

                        // Starts a cooldown of a quarter of timeToNext from now, written before
                        // progress so a repeated tap during this one is refused.
                        sp.edit().putLong(last_item, System.currentTimeMillis()+(timeToNext/4)).commit();

                        // Each accepted tap adds a random 10 to 29 points; from 0, four taps can
                        // reach at most 116 and the bar passes 100 after four to ten taps.
                        sp.edit().putInt("progress_"+sku, sp.getInt("progress_"+sku, 0)+(new Random().nextInt(20)+10)).commit();

                        int progress = sp.getInt("progress_"+sku, 0);
                        bless_progress.setProgress(progress);
                        ((TextView)dialogView.findViewById(R.id.tv_progress)).setText(String.valueOf(progress)+"%");

                        // Progress may overshoot 100; only storage skus reset it to 0, so other
                        // skus keep their final value and read as complete on the next open.
                        if (progress>=100) {

                            sp.edit().putString("on_dismiss", "").commit();

                            // Completing clears the cooldown so the next item of the same family
                            // can be raised at once.
                            sp.edit().putLong(last_item, System.currentTimeMillis()).commit();

                            if (sku.contains("storage"))  {
                                // Each finished storage item adds one slot, starting from
                                // saved_limit when curr_storage was never written.
                                sp.edit().putInt("curr_storage", sp.getInt("curr_storage", saved_limit)+1).commit();
                                sp.edit().putInt("progress_"+sku, 0).commit();
                            }

                            // The unlock flag is set for every sku, including storage ones whose
                            // progress was just reset.
                            sp.edit().putBoolean("unlock_"+sku, true).commit();

                            // The dialog is closed before the confirmation message is shown.
                            dismissDialog();

                            // Each family also records itself as the last chosen item so it
                            // becomes the one on display; storage only raises its show flag.
                            if (sku.contains("storage")) {
                                sp.edit().putBoolean("show_storage", true).commit();
                                showMessage(getResources().getString(R.string.item_activated));
                            } else if (sku.contains("background")) {
                                sp.edit().putBoolean("show_bg", true).commit();
                                sp.edit().putString("last_bg", sku).commit();
                                showMessage(getResources().getString(R.string.bg_activated));
                            } else if (sku.contains("nube")) {
                                sp.edit().putBoolean("show_cloud", true).commit();
                                sp.edit().putString("last_cloud", sku).commit();
                                showMessage(getResources().getString(R.string.cloud_activated));
                            } else if (sku.contains("wizard")) {
                                sp.edit().putBoolean("show_wiz", true).commit();
                                sp.edit().putString("last_wiz", sku).commit();
                                showMessage(getResources().getString(R.string.wiz_activated));
                            }

                        }



                        // Dims the button after an accepted tap; the view stays clickable and
                        // later taps are checked against the cooldown.
                        linear_increase.setAlpha(0.75f);

                    } else {
                        if (sku.contains("storage")) {
                            // Math.abs turns the negative elapsed value into the time still left
                            // before the next tap.
                            showMessage(getResources().getString(R.string.next_focus2)+"\n\n"+convertDate2(String.valueOf(Math.abs(remainTime))));
                        } else if (sku.contains("wizard")) {
                            showMessage(getResources().getString(R.string.next_focus4)+"\n\n"+convertDate2(String.valueOf(Math.abs(remainTime))));
                        } else if (sku.contains("nube")) {
                            showMessage(getResources().getString(R.string.next_focus5)+"\n\n"+convertDate2(String.valueOf(Math.abs(remainTime))));
                        } else {
                            showMessage(getResources().getString(R.string.next_focus3)+"\n\n"+convertDate2(String.valueOf(Math.abs(remainTime))));
                        }

                    }

                }
            });

            linear_increase.setVisibility(View.VISIBLE);

            dialogView.findViewById(R.id.layout_prog).setVisibility(View.VISIBLE);

            ((TextView)dialogView.findViewById(R.id.dialogButtonUpgrade)).setTypeface(typeface, Typeface.BOLD);

            // Records the page as creating_ plus the sku and clears ad_square before the ad is
            // shown.
            sp.edit().putString("curr_page", "creating_"+sku).commit();
            sp.edit().putBoolean("ad_square", false).commit();

            displayAd(dialogView);

        }

    }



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
        // curr_wizard picks the wizard drawable ("wizard" + curr_wizard) and the per-wizard keys
        // used below ("numberOfWishes_wiz" + curr_wizard and the background keys).
        final int curr_wizard = sp.getInt("curr_wizard", 1);
        if (curr_wizard == 1)
            myDrawable = getResources().getDrawable(
                    getResources().getIdentifier("wizard" + 1, "drawable",
                            getPackageName()));
        else
            myDrawable = getResources().getDrawable(
                    getResources().getIdentifier("wizard" + curr_wizard, "drawable",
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
                long allowedMillis = timeToNextPhrase * 3;
                if (diff < allowedMillis) {
                    showMessage(activity.getResources().getString(R.string.next_phrase) + "\n" + "\n" +
                            convertDate2(String.valueOf(allowedMillis - diff)));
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
            if (sp.getInt("numberOfWishes_wiz" + curr_wizard, 0) > 0) {//wishes asked to the current wizard
                overviewDialog.findViewById(R.id.dwarfs_found2).setVisibility(View.VISIBLE);
                if (myDrawable != null)
                    ((ImageView) overviewDialog.findViewById(R.id.iv_mage_wishes)).setImageDrawable(myDrawable);
                ((TextView) overviewDialog.findViewById(R.id.dwarfs_amount2)).setText(
                        String.valueOf(sp.getInt("numberOfWishes_wiz" + curr_wizard, 0)));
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
        String background1 = sp.getString("curr_background_" + curr_wizard + "_phrase", "");
        String background2 = sp.getString("curr_background2_" + curr_wizard + "_phrase", "");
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
            check_wizard_background(curr_wizard);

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
        long MILI_TO_CHECK = time_add_gem;//1 hour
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
        long refreshTimeDwarfs = time_refresh_dwarf;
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




    public void showDialogOptions() {

        // Nothing in the options dialog is built while offline; the user gets the no-connection
        // message instead.
        if (CallPhpServer.isOnline(activity)) {

            show_inters();

            // Stores the ad flag as true for the options dialog; showDialogWaiting sets it back to
            // false before it shows its own ad.
            sp.edit().putBoolean("ad_square", true).commit();


            final View view = createDialog("custom_dialog_options");


            ImageView closeDialog = view.findViewById(R.id.close_dialog);

            closeDialog.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View v) {

                    dismissDialog();

                }
            });

            ImageView icon_hint = view.findViewById(R.id.icon_hint);
            icon_hint.setVisibility(View.VISIBLE);

            TextView dialogTitleSettings = view.findViewById(R.id.dialogTitleSettings);
            dialogTitleSettings.setTypeface(typeface, Typeface.BOLD);
            dialogTitleSettings.setShadowLayer(4, 1, 1, Color.WHITE);

            TextView ed = view.findViewById(R.id.editTextBody);
            ed.setTypeface(typeface);

            TextView tv_1 = view.findViewById(R.id.tv_1);
            TextView tv_2 = view.findViewById(R.id.tv_2);
            TextView tv_3 = view.findViewById(R.id.tv_3);
            TextView tv_4 = view.findViewById(R.id.tv_4);
            TextView tv_5 = view.findViewById(R.id.tv_5);
            TextView tv_6 = view.findViewById(R.id.tv_6);
            TextView tv_7 = view.findViewById(R.id.tv_7);

            // The OK button shows only while one more push still stays under the limit; with
            // LIMIT_PUSHES = 4 it shows for times_pushed 0, 1 and 2 and hides from 3 on, so the
            // fourth push cannot be started from here.
            if (sp.getInt("times_pushed", 0) + 1 < LIMIT_PUSHES) {

                view.findViewById(R.id.dialogButtonOK).setVisibility(View.VISIBLE);

                LinearLayout linearLayoutOK = view.findViewById(R.id.dialogButtonOK);
                linearLayoutOK.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View v) {

                        showDialogWaiting();
                    }
                });


            } else {

                view.findViewById(R.id.dialogButtonOK).setVisibility(View.GONE);

            }

            tv_1.setTypeface(typeface, Typeface.BOLD);
            tv_2.setTypeface(typeface, Typeface.BOLD);
            tv_3.setTypeface(typeface);
            tv_4.setTypeface(typeface);
            tv_5.setTypeface(typeface, Typeface.BOLD);
            tv_5.setShadowLayer(4, 1, 1, Color.BLACK);
            tv_1.setShadowLayer(4, 1, 1, Color.BLACK);
            tv_6.setTypeface(typeface, Typeface.BOLD);
            tv_7.setTypeface(typeface);

            // Both branches hide the cancel button, so the dwarf_search count against LIMIT_DWARF
            // changes nothing on screen here.
            if (sp.getInt("dwarf_search", 0) < LIMIT_DWARF) {

                view.findViewById(R.id.dialogButtonCancel).setVisibility(View.GONE);

            } else {

                view.findViewById(R.id.dialogButtonCancel).setVisibility(View.GONE);

            }


            view.findViewById(R.id.dialogButtonView).setVisibility(View.VISIBLE);
            LinearLayout linearLayoutView = view.findViewById(R.id.dialogButtonView);
            linearLayoutView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View v) {

                    showDialogLast();
                }
            });

            view.findViewById(R.id.dialogButtonApps).setVisibility(View.VISIBLE);
            view.findViewById(R.id.dialogButtonApps).setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View v) {

                    showDialogGems();

                }
            });

            // The cloud, background, book and brain buttons are hidden but some still get
            // listeners, so making one visible again is enough to bring back its dialog.
            view.findViewById(R.id.dialogButtonCloud).setVisibility(View.GONE);
            view.findViewById(R.id.dialogButtonCloud).setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View v) {
                    showDialogChangeCloud();
                }
            });

            view.findViewById(R.id.dialogButtonBG).setVisibility(View.GONE);
            view.findViewById(R.id.dialogButtonBG).setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View v) {
                    showDialogChangeBg();
                }
            });

            view.findViewById(R.id.read_book).setVisibility(View.GONE);
            view.findViewById(R.id.read_book).setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View v) {
                    showDialogListBooks();
                }
            });

            view.findViewById(R.id.dialogButtonBrain).setVisibility(View.GONE);


            // The exchange button gets its listener only when at least one dwarf is stored; with
            // none it keeps whatever visibility the layout gives it and has no click handler.
            if (sp.getInt("amount_dwarfs", 0) > 0) {

                view.findViewById(R.id.dialogButtonExchange).setVisibility(View.VISIBLE);

                ((TextView) view.findViewById(R.id.amount_gems)).setText(String.valueOf(sp.getInt("amount_dwarfs", 0)));
                ((TextView) view.findViewById(R.id.amount_gems)).setTypeface(typeface);

                ((TextView) view.findViewById(R.id.amount_gems)).setVisibility(View.GONE);

                LinearLayout linearLayoutExchange = view.findViewById(R.id.dialogButtonExchange);
                linearLayoutExchange.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View v) {

                        // The count is read again at click time, not taken from when the dialog
                        // opened, so a purchase made while the dialog stays open is seen here.
                        if (sp.getInt("amount_dwarfs", 0) >= COST_GEM) {

                            showDialogPurchase2();
                        } else showMessage(getResources().getString(R.string.gems_exchange));
                    }
                });
            }

            // Dims the exchange button when the balance is below one gem's cost; with COST_GEM = 1
            // this only happens at zero, where no listener was set above.
            if (sp.getInt("amount_dwarfs", 0) < COST_GEM) {
                view.findViewById(R.id.dialogButtonExchange).setAlpha(0.45f);
            }

            // Records that the options page is the current one; this is written last, after the
            // dialog and every button are set up.
            sp.edit().putString("curr_page", "options").commit();


        } else showMessage(getResources().getString(R.string.no_connex2));

    }


    /**
     * Dialog shown before a push. Its OK button hides this dialog and runs a loading task with the
     * description "dare".
     */
    public void showDialogWaiting() {

        View view = createDialog("custom_dialog_wizard_rest");

        ImageView closeDialog = view.findViewById(R.id.close_dialog);

        closeDialog.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {

                // Closing this dialog also shows an interstitial, while the cancel button only
                // hides the dialog without one.
                dismissDialog();
                show_inters();

            }
        });

        TextView ed, title;


        ImageView icon_hint = view.findViewById(R.id.icon_hint);
        icon_hint.setVisibility(View.VISIBLE);


        title = view.findViewById(R.id.dialogTitleSettings);
        title.setText(getResources().getString(R.string.wizardsRestingTitle));
        title.setTypeface(typeface, Typeface.BOLD);
        title.setShadowLayer(4, 1, 1, Color.WHITE);


        ed = view.findViewById(R.id.editTextBody);
        ed.setText(getResources().getString(R.string.wizardsResting));
        ed.setTypeface(typeface);

        LinearLayout linearLayout = view.findViewById(R.id.push_count);
        TextView tv1 = view.findViewById(R.id.push_text);
        TextView tv2 = view.findViewById(R.id.push_times);

        tv1.setTypeface(typeface, Typeface.BOLD);
        tv2.setTypeface(typeface, Typeface.BOLD);


        // Before any push has been made the counter row is hidden, so the remaining-count text is
        // shown only once times_pushed is above zero.
        if (sp.getInt("times_pushed", 0) == 0) {

            linearLayout.setVisibility(View.GONE);

        } else {

            // Pushes left after the next one: with LIMIT_PUSHES = 4 and times_pushed = 1 this
            // shows 2. It matches the check in showDialogOptions, which hides the OK button once
            // this number would reach zero.
            tv2.setText(String.valueOf(LIMIT_PUSHES - sp.getInt("times_pushed", 0) - 1));
            linearLayout.setVisibility(View.VISIBLE);
        }

        LinearLayout linearLayoutOK = view.findViewById(R.id.dialogButtonOK);
        linearLayoutOK.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {

                // start the async task manager here

                hideDialog();

                // A new task object is made on each click; the same object is never executed
                // twice.
                AsynkTasks.CreateLoadingTask createLoadingTask = new AsynkTasks.CreateLoadingTask(activity);
                createLoadingTask.setTask_desc("dare");

                createLoadingTask.execute(new String[0]);

            }
        });

        TextView tv_1 = view.findViewById(R.id.tv_1);
        tv_1.setTypeface(typeface, Typeface.BOLD);
        tv_1.setShadowLayer(3, 1, 1, Color.BLACK);
        TextView tv_2 = view.findViewById(R.id.tv_2);
        tv_2.setTypeface(typeface, Typeface.BOLD);
        tv_2.setShadowLayer(3, 1, 1, Color.BLACK);
        TextView tv_3 = view.findViewById(R.id.tv_3);
        tv_3.setTypeface(typeface);
        tv_3.setShadowLayer(3, 1, 1, Color.BLACK);

        LinearLayout linearLayoutCancel = view.findViewById(R.id.dialogButtonCancel);
        linearLayoutCancel.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {

                hideDialog();
            }
        });


        // The flag is written with commit() before displayAd runs, so that call already sees false
        // for this dialog.
        sp.edit().putBoolean("ad_square", false).commit();
        displayAd(view);


    }


    /**
     * Lists books in a ListView, filled by an adapter built from the entries that getLyrics2
     * returns for this activity.
     */
    public void showDialogListBooks() {

        View view = createDialog("dialog_books");

        ImageView closeDialog = view.findViewById(R.id.close_dialog);

        closeDialog.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                dismissDialog();

            }
        });


        ImageView icon_hint = view.findViewById(R.id.icon_hint);
        icon_hint.setVisibility(View.VISIBLE);

        TextView title = view.findViewById(R.id.dialogTitleSettings);
        title.setTypeface(typeface, Typeface.BOLD);

        AdapterBooks adapterBooks = new AdapterBooks(activity, getLyrics2(activity));

        ListView listView = view.findViewById(R.id.list_books);
        listView.setAdapter(adapterBooks);

    }



    /**
     * Builds the reading list for the stored language. The Spanish entries are followed by the
     * English ones, and the English titles are marked when Spanish is active. Returns a sorted
     * list that is never empty.
     */
    public static ArrayList<Lyric> getLyrics2(Activity activity) {

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
        ArrayList<Lyric> lyrics = new ArrayList<>();
        // If no language has been stored, the default is "en". Only the exact value "es" adds the
        // Spanish entries; any other value gives the English list alone.
        String language = sp.getString("language", "en");

        if (language.equals("es")) {

            lyrics.add(new Lyric("El Corsario Negro El Corsario Negro - Salgari", "https://books.example/books/.pdf"));
            lyrics.add(new Lyric("A Través del Espejo y lo que Alicia encontró al otro lado - Carroll", "https://books.example/books/11391.pdf"));
            lyrics.add(new Lyric("Al caer la tarde - Fray Mocho", "https://books.example/books/152886.pdf"));
            lyrics.add(new Lyric("Alí Babá y los cuarenta ladrones", "https://books.example/books/6321.pdf"));
            lyrics.add(new Lyric("Alicia en el País de las Maravillas - Carroll", "https://books.example/books/11390.pdf"));
            lyrics.add(new Lyric("Alrededor de la Luna - Verne", "https://books.example/books/152985.pdf"));
            lyrics.add(new Lyric("Anaconda - Quiroga", "https://books.example/books/153033.pdf"));
            lyrics.add(new Lyric("Breves leyendas sobre las flores", "https://books.example/books/6811.pdf"));
            lyrics.add(new Lyric("Camino del paraíso", "https://books.example/books/6520.pdf"));
            lyrics.add(new Lyric("Canción de Navidad - Dickens", "https://books.example/books/1485.pdf"));
            lyrics.add(new Lyric("Chisporroteo - Fray Mocho", "https://books.example/books/153554.pdf"));
            lyrics.add(new Lyric("Colmillo Blanco - Jack London", "https://books.example/books/153592.pdf"));
            lyrics.add(new Lyric("De la Tierra a la Luna - Verne", "https://books.example/books/656256.pdf"));
            lyrics.add(new Lyric("Del tronco sale la rama", "https://books.example/books/6508.pdf"));
            lyrics.add(new Lyric("Diamante negro", "https://books.example/books/6555.pdf"));
            lyrics.add(new Lyric("Diez horas de caza - Verne", "https://books.example/books/153825.pdf"));
            lyrics.add(new Lyric("Diosas de las aguas", "https://books.example/books/6064.pdf"));
            lyrics.add(new Lyric("Dioses de las montañas y de los bosques", "https://books.example/books/6065.pdf"));
            lyrics.add(new Lyric("Dos años de vacaciones - Verne", "https://books.example/books/1074.pdf"));
            lyrics.add(new Lyric("E! payasito - de Amicis", "https://books.example/books/150314.pdf"));
            lyrics.add(new Lyric("El agua de la vida", "https://books.example/books/6596.pdf"));
            lyrics.add(new Lyric("El águila y los lagartos", "https://books.example/books/6816.pdf"));
            lyrics.add(new Lyric("El amigo de los esclavos", "https://books.example/books/6581.pdf"));
            lyrics.add(new Lyric("El arco iris", "https://books.example/books/6460.pdf"));

            lyrics.add(new Lyric("Zalacaín El Aventurero by Pío Baroja", "http://www.gutenberg.org/ebooks/13264.html.images"));
            lyrics.add(new Lyric("Novelas y teatro by Miguel de Cervantes", "http://www.gutenberg.org/files/15115/15115-h/15115-h.htm"));
            lyrics.add(new Lyric("Ratón Pérez: cuento infantil by Luis Coloma", "http://www.gutenberg.org/files/36558/36558-h/36558-h.htm"));
            lyrics.add(new Lyric("Cuentos y crónicas by Rubén Darío", "http://www.gutenberg.org/files/51627/51627-h/51627-h.htm"));
            lyrics.add(new Lyric("La Puerta de Bronce y Otros Cuentos by Romero de Terreros", "http://www.gutenberg.org/ebooks/11669.html.images"));
            lyrics.add(new Lyric("Don Juan Tenorio by José Zorrilla", "http://www.gutenberg.org/files/5201/5201-h/5201-h.htm"));
        }

        // Everything added before this index is the Spanish list, so the index is 0 unless the
        // language is "es". From here on every entry is English, and the loop below relies on that
        // boundary.
        int to_traduct = lyrics.size();

        lyrics.add(new Lyric("The Fairy Tales of Charles Perrault by Charles Perrault", "https://www.gutenberg.org/files/29021/29021-h/29021-h.htm"));
        lyrics.add(new Lyric("The Children's Book of Thanksgiving Stories by Asa Don Dickinson", "https://www.gutenberg.org/files/45114/45114-h/45114-h.htm"));
        lyrics.add(new Lyric("The Magic Skin by Honoré de Balzac", "https://www.gutenberg.org/files/1307/1307-h/1307-h.htm"));
        lyrics.add(new Lyric("The Story of the Amulet by E. Nesbit", "https://www.gutenberg.org/files/837/837-h/837-h.htm"));
        lyrics.add(new Lyric("More English Fairy Tales by Joseph Jacobs and John Dickson", "https://www.gutenberg.org/files/14241/14241-h/14241-h.htm"));
        lyrics.add(new Lyric("The Enchanted Castle by E. Nesbit", "https://www.gutenberg.org/ebooks/3536.html.images"));
        lyrics.add(new Lyric("Wonder Tales from Many Lands by Katharine Pyle", "https://www.gutenberg.org/files/48351/48351-h/48351-h.htm"));
        lyrics.add(new Lyric("The White Christmas and other Merry Christmas Plays by Walter Ben Hare", "https://www.gutenberg.org/files/19826/19826-h/19826-h.htm"));
        lyrics.add(new Lyric("Good Cheer Stories Every Child Should Know by Asa Don Dickinson", "https://www.gutenberg.org/files/19909/19909-h/19909-h.htm"));
        lyrics.add(new Lyric("Popular Tales from the Norse by Asbjørnsen, Moe, and Dasent", "https://www.gutenberg.org/ebooks/8933.html.images"));
        lyrics.add(new Lyric("The Folk-Tales of the Magyars by Erdélyi, Kriza, Pap, Jones, and Kropf", "https://www.gutenberg.org/files/42981/42981-h/42981-h.htm"));
        lyrics.add(new Lyric("A Christmas Hamper for Little Folks", "https://www.gutenberg.org/files/53299/53299-h/53299-h.htm"));
        lyrics.add(new Lyric("Rhymes for the Young Folk by William Allingham", "https://www.gutenberg.org/files/46702/46702-h/46702-h.htm"));
        lyrics.add(new Lyric("International Short Stories: American by William Patten", "https://www.gutenberg.org/files/32845/32845-h/32845-h.htm"));
        lyrics.add(new Lyric("The Wishing-Ring Man by Margaret Widdemer", "https://www.gutenberg.org/files/7424/7424-h/7424-h.htm"));
        lyrics.add(new Lyric("The Wishing Moon by Louise Elizabeth Dutton", "https://www.gutenberg.org/files/31057/31057-h/31057-h.htm"));
        lyrics.add(new Lyric("The Inventor. The Wishing Box by Elsie Duncan Yale", "https://www.gutenberg.org/files/53086/53086-h/53086-h.htm"));
        lyrics.add(new Lyric("The Strange Case of Dr. Jekyll and Mr. Hyde by Robert Louis Stevenson", "https://www.gutenberg.org/files/43/43-h/43-h.htm"));
        lyrics.add(new Lyric("Grimms' Fairy Tales by Jacob Grimm and Wilhelm Grimm", "https://www.gutenberg.org/files/2591/2591-h/2591-h.htm"));
        lyrics.add(new Lyric("The Works of Edgar Allan Poe — Volume 1 by Edgar Allan Poe", "https://www.gutenberg.org/files/2147/2147-h/2147-h.htm"));
        lyrics.add(new Lyric("The Works of Edgar Allan Poe — Volume 2 by Edgar Allan Poe", "https://www.gutenberg.org/files/2148/2148-h/2148-h.htm"));
        lyrics.add(new Lyric("The Fall of the House of Usher by Edgar Allan Poe", "https://www.gutenberg.org/files/932/932-h/932-h.htm"));
        lyrics.add(new Lyric("The Tale of Peter Rabbit by Beatrix Potter", "https://www.gutenberg.org/files/14838/14838-h/14838-h.htm"));
        lyrics.add(new Lyric("The Happy Prince, and Other Tales by Oscar Wilde", "https://www.gutenberg.org/files/902/902-h/902-h.htm"));
        lyrics.add(new Lyric("The King in Yellow by Robert W. Chambers", "https://www.gutenberg.org/files/8492/8492-h/8492-h.htm"));
        lyrics.add(new Lyric("The Castle of Otranto by Horace Walpole", "https://www.gutenberg.org/files/696/696-h/696-h.htm"));
        lyrics.add(new Lyric("The Phantom of the Opera by Gaston Leroux", "https://www.gutenberg.org/files/175/175-h/175-h.htm"));
        lyrics.add(new Lyric("Andersen's Fairy Tales by H. C. Andersen", "https://www.gutenberg.org/files/1597/1597-h/1597-h.htm"));
        lyrics.add(new Lyric("Myths and Legends of China by E. T. C. Werner", "https://www.gutenberg.org/files/15250/15250-h/15250-h.htm"));
        lyrics.add(new Lyric("The Dunwich Horror by H. P. Lovecraft", "https://www.gutenberg.org/files/50133/50133-h/50133-h.htm"));
        lyrics.add(new Lyric("The Legends of King Arthur and His Knights by Knowles and Malory", "https://www.gutenberg.org/files/12753/12753-h/12753-h.htm"));
        lyrics.add(new Lyric("The Blue Fairy Book by Andrew Lang", "https://www.gutenberg.org/files/503/503-h/503-h.htm"));
        lyrics.add(new Lyric("Twice Told Tales by Nathaniel Hawthorne", "https://www.gutenberg.org/files/13707/13707-h/13707-h.htm"));
        lyrics.add(new Lyric("Beautiful Stories from Shakespeare by E. Nesbit and William Shakespeare", "https://www.gutenberg.org/files/1430/1430-h/1430-h.htm"));

        try{
            // The "(EN) " prefix is applied before sorting because the index range only matches
            // the English entries while the list is still in insertion order. Any exception here
            // is swallowed and the titles stay unprefixed.
            if(sp.getString("language", "en").equals("es")){
                for(int i=to_traduct; i<lyrics.size(); i++){
                    lyrics.get(i).title = "(EN) "+lyrics.get(i).title;
                }
            }
        }catch(Exception e){

        }

        // The order comes from Lyric's own comparison, so it is based on the final titles,
        // including any "(EN) " prefix.
        Collections.sort(lyrics); //Ordena Alfabeticamente
        return lyrics;
    }

    /**
     * Opens the web dialog for a link and records it as the current website. Links ending in
     * ".pdf" go through a viewer URL, and anything else is loaded directly. The activity passed in
     * is cast to MainActivity further down, so it must be one.
     */
    public void showPDFCate(final String link, final Activity activity){
        // The requested link is stored before loading starts, so a value exists even if the page
        // never finishes.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("curr_website", link).commit();

        final View v=createDialog3("dialog_web");
        // Rotation follows the sensor while the page is shown, whatever orientation was set
        // before.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

        WebView webView = v.findViewById(R.id.webview_dialog);
        TextView title = v.findViewById(R.id.tv_info3);
        title.setTypeface(MainActivity.getDefaultTypeface(activity));

        try{
            webView.setVisibility(View.VISIBLE);

            webView.setWebViewClient(new WebViewClient() {

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                }

                @Override
                public void onPageCommitVisible(WebView view, String url) {
                    super.onPageCommitVisible(view, url);
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    Log.d(tag, "Received Error!");
                    // This callback can also fire for failed sub-resources, so one page may show
                    // this message more than once.
                    MainActivity.this.showMessage(activity.getResources().getString(R.string.err_loading_web));
                    super.onReceivedError(view, request, error);
                }

                @Override
                public void onPageFinished(WebView view, String url)  {
                    // A failure to hide the loading indicator is only logged, so the URL below is
                    // still stored.
                    try{
                        v.findViewById(R.id.info_loading).setVisibility(View.GONE);
                    }catch(Exception e){
                        e.printStackTrace();
                    }

                    // This overwrites the stored link with the URL that actually finished loading,
                    // which can differ from the requested one after a redirect or navigation
                    // inside the page.
                    PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("curr_website", url).commit();
                    super.onPageFinished(view, url);
                }
            });

            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setAllowFileAccess(true);

            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);

            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setLoadWithOverviewMode(true);

            webView.getSettings().setSupportZoom(true);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setDisplayZoomControls(false);

            // PDFs are shown through the Google Drive viewer
            if (link.endsWith(".pdf")){
                webView.loadUrl("http://drive.google.com/viewerng/viewer?embedded=true&url=" + link);
            }else{
                webView.loadUrl(link);
            }

        }catch (Exception e){
            e.printStackTrace();
            ((MainActivity) activity).showMessage(activity.getResources().getString(R.string.err_loading_web));
        }

        // Closing goes through onBackPressed so the dialog uses the same path as the back key.
        v.findViewById(R.id.close_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.onBackPressed();
            }
        });

        // Marks the current screen as the web view in the shared preferences.
        sp.edit().putString("curr_page", "showing_web").commit();

        // The ad is hidden while the web dialog covers the screen, and a failure to hide it is
        // ignored.
        if(adView != null){
            try {
                adView.setVisibility(View.GONE);
            }catch(Exception e){

            }
        }

    }

    /**
     * Randomly either shortens or lengthens the wait stored in "lastwish", records which branch
     * ran, counts the press, and then refreshes the countdown.
     */
    public void dareWizards(){
        if(random==null)
            random = new Random();

        random.nextBoolean();
        // nextInt(100) gives 0 to 99, so values 0 to 33 make this true, about a 34% chance.
        boolean option2 = random.nextInt(100) < 34;

        if(option2){
            int min_ms = 35000;
            int max_ms = 55000;
            // nextInt(20000) + 35000 gives a reduction between 35000 and 54999 ms.
            long quit = new Random().nextInt(max_ms - min_ms) + min_ms;

            sp.edit().putBoolean("last_boolean", true).commit();

            sp.edit().putBoolean("show_trev", true).commit();

            // "lastwish" is a deadline in epoch milliseconds. Subtracting moves it earlier, and it
            // may move into the past.
            sp.edit().putLong("lastwish", sp.getLong("lastwish", 0) - quit).commit(); //BORRA

            showMessage(getResources().getString(R.string.good_luck));

            if(sp.getBoolean("sound_active", true)) {
                try {
                    soundpool.play(applause, sound_volume, sound_volume, 0, 0, 1);
                } catch (Exception e) {

                }
            }

            // If the reduction brought the deadline to now or earlier, wishes are enabled right
            // away instead of waiting for the countdown.
            if((sp.getLong("lastwish", 0) - System.currentTimeMillis()) <= 0)
                enableWishes();
        }
        else{

            int min_ms = 24000;
            int max_ms = 44000;
            // nextInt(20000) + 24000 gives a penalty between 24000 and 43999 ms.
            long quit = new Random().nextInt(max_ms - min_ms) + min_ms;

            sp.edit().putBoolean("last_boolean", false).commit();

            // Adding moves the deadline later. If "lastwish" was never set, the result is a moment
            // near the epoch, which is already past.
            sp.edit().putLong("lastwish", sp.getLong("lastwish", 0) + quit).commit(); //AÑADE

            showPhraseWizard();
        }

        // The counter is incremented on both branches.
        sp.edit().putInt("times_pushed", sp.getInt("times_pushed", 0) + 1).commit();

        // The countdown is refreshed after either change so it shows the new deadline.
        setCountDown();
    }

    /**
     * Shows the timer and menu while the "lastwish" deadline is still in the future, and hides
     * them along with the dwarf once it has passed.
     */
    public void checkVisibilityActions(){
        // A positive difference means the deadline has not been reached yet. A value of exactly
        // now counts as passed, which matches the check in dareWizards.
        if((sp.getLong("lastwish", 0) - System.currentTimeMillis()) > 0){

            findViewById(R.id.layout_time).setVisibility(View.VISIBLE);
            findViewById(R.id.button_menu).setVisibility(View.VISIBLE);
        }
        else{

            findViewById(R.id.layout_time).setVisibility(View.GONE);
            findViewById(R.id.button_menu).setVisibility(View.GONE);

            hideDwarf();
        }
    }




    /**
     * Builds the wizard picker for one blessing type. Without a connection only a message is
     * shown. The page is recorded as "choose" first, and any exception while building the dialog
     * is printed rather than thrown.
     */
    public void show_dialog_wizards(String type_bless) {
        if (CallPhpServer.isOnline(activity)) {
            sp.edit().putString("curr_page", "choose").commit();
            try {
                // The title comes from a string resource named "choose_" plus the blessing type.
                // If no such resource exists, the lookup throws and the whole dialog is abandoned
                // by the outer catch.
                String title = getResources().getString(getResources().getIdentifier("choose_" + type_bless, "string", getPackageName()));
                sp.edit().putBoolean("ad_square", true).commit();
                View dialog = createDialog("custom_dialog_list");
                // Closing the dialog also triggers the interstitial.
                dialog.findViewById(R.id.close_dialog).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        hideDialog();
                        show_inters();
                    }
                });

                TextView tvDialogTitle = dialog.findViewById(R.id.dialogTitleSettings);
                tvDialogTitle.setText(title);
                tvDialogTitle.setTypeface(typeface, Typeface.BOLD);

                // Labels tv_1 to tv_14 must all exist. A missing one makes setTypeface throw, and
                // the outer catch then abandons the dialog.
                for (int i = 1; i <= 14; i++) {
                    TextView tv = dialog.findViewById(getResources().getIdentifier("tv_" + i, "id", getPackageName()));
                    tv.setTypeface(typeface);
                }

                // Wizards 13 and 14 get their images in a separate loop. A failure for one wizard
                // only skips that image and does not stop the others.
                for (int i = 13; i <= 14; i++) {
                    //set drawable images
                    try {
                        ImageView iv = dialog.findViewById(getResources().getIdentifier("traveler" + i, "id", getPackageName()));
                        int resIv = getResources().getIdentifier("wizard" + i, "drawable", activity.getPackageName());
                        iv.setImageDrawable(getResources().getDrawable(resIv));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }

                // Each image is looked up by name, so view "travelerN" shows drawable "wizardN". A
                // missing drawable is printed and skipped.
                for (int i = 1; i <= 12; i++) {
                    //set drawable images
                    try {
                        ImageView iv = dialog.findViewById(getResources().getIdentifier("traveler" + i, "id", getPackageName()));
                        int resIv = getResources().getIdentifier("wizard" + i, "drawable", activity.getPackageName());
                        iv.setImageDrawable(getResources().getDrawable(resIv));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                ImageView re_wiz = dialog.findViewById(R.id.traveler1);
                re_wiz.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        change_protection_pre(type_bless, 1);
                    }
                });

                ImageView de_wiz = dialog.findViewById(R.id.traveler2);
                de_wiz.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        change_protection_pre(type_bless, 2);
                    }
                });

                // Wizard 5 needs 30 wishes or a stored unlock flag. Below 30 without the flag, the
                // wish icon flag is set and the unlock message is shown. Otherwise the
                // pre-selection path runs. Owning all wizards skips every check and selects
                // directly.
                ImageView dleon_wiz = dialog.findViewById(R.id.traveler5);
                dleon_wiz.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (areWizardUnlocked(activity)) {
                            change_protection(type_bless, 5);
                        } else {
                            if (sp.getInt("numberOfWishes", 0) < 30) {
                                if (!sp.getBoolean("unlock_wizard5", false)) {
                                    sp.edit().putBoolean("show_wish_ico", true).commit();
                                    showMessage(getResources().getString(R.string.unlock) + "\n\n30 " + getResources().getString(R.string.unlock2));
                                } else {
                                    change_protection_pre(type_bless, 5);
                                }
                            } else
                                change_protection_pre(type_bless, 5);
                        }
                    }
                });
                // The badge stays visible only while the wizard is still locked by wish count; it
                // is hidden once the bundle is owned, the flag is set, or 30 wishes are reached.
                if (areWizardUnlocked(activity))
                    hideHint(dialog, "traveler5_dleon");
                else {
                    if (!sp.getBoolean("unlock_wizard5", false)) {
                        if (sp.getInt("numberOfWishes", 0) < 30) {
                            // A locked wizard is dimmed to 54% opacity.
                            dleon_wiz.setAlpha((float) 0.54);
                        } else
                            hideHint(dialog, "traveler5_dleon");
                    } else
                        hideHint(dialog, "traveler5_dleon");
                }


                // Wizard 6 follows the same wish rule as wizard 5, with a threshold of 20.
                ImageView dena_wiz = dialog.findViewById(R.id.traveler6);
                dena_wiz.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (areWizardUnlocked(activity)) {
                            change_protection(type_bless, 6);
                        } else {
                            if (sp.getInt("numberOfWishes", 0) < 20) {
                                if (!sp.getBoolean("unlock_wizard6", false)) {
                                    sp.edit().putBoolean("show_wish_ico", true).commit();
                                    showMessage(getResources().getString(R.string.unlock) + "\n\n20 " + getResources().getString(R.string.unlock2));
                                } else {
                                    change_protection_pre(type_bless, 6);
                                }
                            } else
                                change_protection_pre(type_bless, 6);
                        }
                    }
                });
                if (areWizardUnlocked(activity))
                    hideHint(dialog, "traveler6_dleon");
                else {
                    if (!sp.getBoolean("unlock_wizard6", false)) {
                        if (sp.getInt("numberOfWishes", 0) < 20) {
                            dena_wiz.setAlpha((float) 0.54);
                        } else
                            hideHint(dialog, "traveler6_dleon");
                    } else
                        hideHint(dialog, "traveler6_dleon");
                }


                // Wizard 7 is unlocked with gems. With at least 5 "amount_dwarfs" the purchase
                // dialog opens for wizard 7 at cost 5. With fewer, the gem flag is set and the
                // shortfall message is shown.
                ImageView torquel_wiz = dialog.findViewById(getResources().getIdentifier("traveler" + 7, "id", getPackageName()));
                torquel_wiz.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (areWizardUnlocked(activity)) {
                            change_protection(type_bless, 7);
                        } else {
                            if (!sp.getBoolean("unlock_wizard7", false)) {
                                if (sp.getInt("amount_dwarfs", 0) >= 5)
                                    showDialogPurchase3(7, 5);
                                else {
                                    sp.edit().putBoolean("show_gem", true).commit();
                                    showMessage(getResources().getString(R.string.unlock_gem) + "\n\n" + "5 " + getResources().getString(R.string.unlock_gem2));
                                }
                            } else {
                                change_protection_pre(type_bless, 7);
                            }
                        }
                    }
                });
                if (areWizardUnlocked(activity))
                    hideHint(dialog, "traveler7_gem");
                else {
                    // Unlike the wish-gated wizards, gem wizards stay dimmed until their flag is
                    // set, however many gems are held.
                    if (!sp.getBoolean("unlock_wizard7", false)) {
                        torquel_wiz.setAlpha((float) 0.54);
                    } else
                        hideHint(dialog, "traveler7_gem");
                }

                // Wizard 8 follows the gem rule of wizard 7, with a cost of 10.
                ImageView leon_wiz = dialog.findViewById(getResources().getIdentifier("traveler" + 8, "id", getPackageName()));
                leon_wiz.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (areWizardUnlocked(activity)) {
                            change_protection(type_bless, 8);
                        } else {
                            if (!sp.getBoolean("unlock_wizard8", false)) {
                                if (sp.getInt("amount_dwarfs", 0) >= 10)
                                    showDialogPurchase3(8, 10);
                                else {
                                    sp.edit().putBoolean("show_gem", true).commit();
                                    showMessage(getResources().getString(R.string.unlock_gem) + "\n\n" + "10 " + getResources().getString(R.string.unlock_gem2));
                                }
                            } else {
                                change_protection_pre(type_bless, 8);
                            }
                        }
                    }
                });
                if (areWizardUnlocked(activity))
                    hideHint(dialog, "traveler8_gem");
                else {
                    if (!sp.getBoolean("unlock_wizard8", false)) {
                        leon_wiz.setAlpha((float) 0.54);
                    } else
                        hideHint(dialog, "traveler8_gem");
                }

                // Wizards 9, 10, 3 and 4 have no lock of their own; when not all are unlocked they
                // only take the pre-selection path.
                ImageView luna_wiz = dialog.findViewById(getResources().getIdentifier("traveler" + 9, "id", getPackageName()));
                luna_wiz.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (areWizardUnlocked(activity)) {
                            change_protection(type_bless, 9);
                        } else {
                            change_protection_pre(type_bless, 9);
                        }
                    }
                });

                ImageView forest_wiz = dialog.findViewById(getResources().getIdentifier("traveler" + 10, "id", getPackageName()));
                forest_wiz.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (areWizardUnlocked(activity)) {
                            change_protection(type_bless, 10);
                        } else {
                            change_protection_pre(type_bless, 10);
                        }
                    }
                });

                // Wizard 11 follows the wish rule with a threshold of 10.
                ImageView hope_wiz = dialog.findViewById(getResources().getIdentifier("traveler" + 11, "id", getPackageName()));
                hope_wiz.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (areWizardUnlocked(activity)) {
                            change_protection(type_bless, 11);
                        } else {
                            if (sp.getInt("numberOfWishes", 0) < 10) {
                                if (!sp.getBoolean("unlock_wizard11", false)) {
                                    sp.edit().putBoolean("show_wish_ico", true).commit();
                                    showMessage(getResources().getString(R.string.unlock) + "\n\n10 " + getResources().getString(R.string.unlock2));
                                } else {
                                    change_protection_pre(type_bless, 11);
                                }
                            } else
                                change_protection_pre(type_bless, 11);
                        }
                    }
                });
                if (areWizardUnlocked(activity))
                    hideHint(dialog, "traveler11_dleon");
                else {
                    if (!sp.getBoolean("unlock_wizard11", false)) {
                        if (sp.getInt("numberOfWishes", 0) < 10) {
                            hope_wiz.setAlpha((float) 0.54);
                        } else
                            hideHint(dialog, "traveler11_dleon");
                    } else
                        hideHint(dialog, "traveler11_dleon");
                }


                // Wizard 12 follows the wish rule with a threshold of 25.
                ImageView luthien = dialog.findViewById(getResources().getIdentifier("traveler" + 12, "id", getPackageName()));
                luthien.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (areWizardUnlocked(activity)) {
                            change_protection(type_bless, 12);
                        } else {
                            if (sp.getInt("numberOfWishes", 0) < 25) {
                                if (!sp.getBoolean("unlock_wizard12", false)) {
                                    sp.edit().putBoolean("show_wish_ico", true).commit();
                                    showMessage(getResources().getString(R.string.unlock) + "\n\n25 " + getResources().getString(R.string.unlock2));
                                } else {
                                    change_protection_pre(type_bless, 12);
                                }
                            } else
                                change_protection_pre(type_bless, 12);
                        }
                    }
                });
                if (areWizardUnlocked(activity))
                    hideHint(dialog, "traveler12_dleon");
                else {
                    if (!sp.getBoolean("unlock_wizard12", false)) {
                        if (sp.getInt("numberOfWishes", 0) < 25) {
                            luthien.setAlpha((float) 0.54);
                        } else
                            hideHint(dialog, "traveler12_dleon");
                    } else
                        hideHint(dialog, "traveler12_dleon");
                }


                ImageView beren_wiz = dialog.findViewById(getResources().getIdentifier("traveler" + 3, "id", getPackageName()));
                beren_wiz.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (areWizardUnlocked(activity)) {
                            change_protection(type_bless, 3);
                        } else {
                            change_protection_pre(type_bless, 3);
                        }
                    }
                });

                ImageView flora_wiz = dialog.findViewById(getResources().getIdentifier("traveler" + 4, "id", getPackageName()));
                flora_wiz.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (areWizardUnlocked(activity)) {
                            change_protection(type_bless, 4);
                        } else {
                            change_protection_pre(type_bless, 4);
                        }
                    }
                });

                // Wizard 13 cannot be bought with wishes or gems. While locked, a click closes
                // this dialog and opens the storage screen for "wizard13".
                ImageView seral_wiz = dialog.findViewById(getResources().getIdentifier("traveler" + 13, "id", getPackageName()));
                seral_wiz.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (areWizardUnlocked(activity)) {
                            change_protection(type_bless, 13);
                        } else {
                            if (!sp.getBoolean("unlock_wizard13", false)) {
                                hideDialog();
                                showCreateStorage("wizard13");
                            } else
                                change_protection_pre(type_bless, 13);
                        }

                    }
                });


                // A locked wizard 13 is dimmed to 65%. A progress bar is added only when its
                // stored progress is above zero, so no bar appears for zero or missing progress.
                if (!areWizardUnlocked(activity)) {
                    if (!sp.getBoolean("unlock_wizard" + 13, false)) {
                        dialog.findViewById(getResources().getIdentifier("traveler" + 13, "id", getPackageName())).setAlpha((float) 0.65);
                        int progress = sp.getInt("progress_wizard" + 13, 0);
                        if (progress > 0) {
                            addProgressBar("linear_" + 13, progress);
                        }
                    }
                }

                // Wizard 14 mirrors wizard 13, using its own unlock flag, storage key and progress
                // key.
                ImageView seral2_wiz = dialog.findViewById(getResources().getIdentifier("traveler" + 14, "id", getPackageName()));
                seral2_wiz.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (areWizardUnlocked(activity)) {
                            change_protection(type_bless, 14);
                        } else {
                            if (!sp.getBoolean("unlock_wizard14", false)) {
                                hideDialog();
                                showCreateStorage("wizard14");
                            } else
                                change_protection_pre(type_bless, 14);
                        }

                    }
                });

                if (!areWizardUnlocked(activity)) {
                    if (!sp.getBoolean("unlock_wizard" + 14, false)) {
                        dialog.findViewById(getResources().getIdentifier("traveler" + 14, "id", getPackageName())).setAlpha((float) 0.65);
                        int progress = sp.getInt("progress_wizard" + 14, 0);
                        if (progress > 0) {
                            addProgressBar("linear_" + 14, progress);
                        }
                    }
                }


                // Styling and the price text for the unlock-all row are applied only while some
                // wizard is still locked.
                if (!areWizardUnlocked(activity)) {
                    ((TextView) dialog.findViewById(R.id.tv_unlock)).setTypeface(typeface, Typeface.BOLD);
                    ((TextView) dialog.findViewById(R.id.tv_unlock)).setShadowLayer(4, 1, 1, Color.WHITE);

                    ((TextView) dialog.findViewById(R.id.tv_unlock_price)).setTypeface(typeface);
                    ((TextView) dialog.findViewById(R.id.tv_unlock_price)).setShadowLayer(4, 1, 1, Color.BLACK);

                    ((TextView) dialog.findViewById(R.id.tv_unlock_extra)).setTypeface(typeface);

                    ((TextView) dialog.findViewById(R.id.tv_unlock_price)).setText(price_wizs);

                    // The unlock-all row is shown only when product details have loaded and the
                    // stored "valid_country" flag is not false; a missing flag counts as valid.
                    if (wizsSkuDetails != null && sp.getBoolean("valid_country", true)) {
                        dialog.findViewById(R.id.ln_unlock).setVisibility(View.VISIBLE);
                        dialog.findViewById(R.id.ln_unlock).setOnClickListener(new View.OnClickListener() {
                            public void onClick(View view) {
                                // A nonzero "unlocked_wizs" means the bundle was already bought,
                                // so a thanks message is shown instead of a second billing flow.
                                if (sp.getInt("unlocked_wizs", 0) == 0) {
                                    BillingFlowParams purchaseParams = BillingFlowParams.newBuilder().setSkuDetails(wizsSkuDetails).build();
                                    billingClient.launchBillingFlow(activity, purchaseParams).getResponseCode();
                                } else {
                                    showMessage(getResources().getString(R.string.thanks_purchase2));
                                }
                            }
                        });
                    } else {
                        dialog.findViewById(R.id.ln_unlock).setVisibility(View.GONE);
                    }

                } else {
                    // When everything is unlocked, all lock badges and the purchase row are
                    // removed.
                    dialog.findViewById(R.id.traveler8_gem).setVisibility(View.GONE);
                    dialog.findViewById(R.id.traveler7_gem).setVisibility(View.GONE);

                    dialog.findViewById(R.id.traveler6_dleon).setVisibility(View.GONE);
                    dialog.findViewById(R.id.traveler5_dleon).setVisibility(View.GONE);
                    dialog.findViewById(R.id.traveler11_dleon).setVisibility(View.GONE);
                    dialog.findViewById(R.id.traveler12_dleon).setVisibility(View.GONE);

                    dialog.findViewById(R.id.ln_unlock).setVisibility(View.GONE);
                }


                // The country check is applied after both branches, so the purchase row is hidden
                // for an invalid country whatever the unlock state.
                if (!sp.getBoolean("valid_country", true)) {
                    dialog.findViewById(R.id.ln_unlock).setVisibility(View.GONE);
                }

                // Every wizard tile gets the same background, height, scale and at most 88%
                // opacity, so a locked wizard keeps its dimming from the setup above, and every
                // label is made white with a shadow.
                for (int i = 1; i <= 14; i++) {
                    ImageView im = dialog.findViewById(getResources().getIdentifier("traveler" + i, "id", getPackageName()));
                    im.setBackground(getResources().getDrawable(R.drawable.mage_bg));
                    ViewGroup.LayoutParams layoutParams = im.getLayoutParams();
                    layoutParams.height = getResources().getDimensionPixelOffset(R.dimen.width_bg);
                    im.setLayoutParams(layoutParams);
                    im.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    im.setAlpha(Math.min(im.getAlpha(), (float) 0.88));

                    TextView tv = dialog.findViewById(getResources().getIdentifier("tv_" + i, "id", getPackageName()));
                    tv.setTextColor(getResources().getColor(R.color.white));
                    tv.setShadowLayer(4.5f, 2, 2, Color.BLACK);
                }
                // The ad is attached only after the dialog is fully built.
                displayAd(dialog);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else
            showMessage(getResources().getString(R.string.no_connex2));
    }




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

                    int marginInt = getResources().getDimensionPixelOffset(R.dimen.paddingButton);
                    int imgsize = getResources().getDimensionPixelOffset(R.dimen.textdimen2);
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


                    TextView app_name_text = new TextView(this);
                    LinearLayout.LayoutParams lp2txt2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    lp2txt2.gravity = Gravity.CENTER;
                    lp2txt2.setMargins(0, 0, 0, 0);
                    app_name_text.setTextColor(Color.BLACK);
                    app_name_text.setPadding(0, 0, marginInt, 0);
                    app_name_text.setTypeface(typeface, Typeface.BOLD);
                    app_name_text.setGravity(Gravity.CENTER);
                    app_name_text.setLayoutParams(lp2txt2);
                    sp_dimen = activity.getResources().getDimension(R.dimen.textdimen5) / activity.getResources().getDisplayMetrics().density;
                    app_name_text.setTextSize(sp_dimen);
                    String disc_txt;
                    // Only "es" selects the Spanish name; every other language, including a
                    // missing key, falls back to the English name.
                    String lan = sp.getString("language", "en");
                    if (lan.equals("es")) disc_txt = dp.app_name_es;
                    else disc_txt = dp.app_name;

                    app_name_text.setText(disc_txt);

                    ll_in_ll.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            goto_pro_googleplay(dp.package_name);
                        }
                    });
                    lltext.addView(disc_text);
                    lltext.addView(app_name_text);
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
            ProgressBar progress_bar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
            progress_bar.getProgressDrawable().setColorFilter(
                    getResources().getColor(R.color.progress), android.graphics.PorterDuff.Mode.MULTIPLY);
            // Progress is on the default 0 to 100 scale of a horizontal bar.
            progress_bar.setProgress(how_much);

            int width = getResources().getDimensionPixelOffset(R.dimen.textdimen2);
            int height = getResources().getDimensionPixelOffset(R.dimen.defaultMargin);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
            lp.gravity = Gravity.CENTER;
            progress_bar.setLayoutParams(lp);
            linear.addView(progress_bar);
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

        // A missing "<type>_changed" string gives id 0 and getString then throws
        // Resources.NotFoundException.
        int resId = getResources().getIdentifier(type_bless + "_changed", "string", getPackageName());
        String change_text = getResources().getString(resId);

        hideDialog();
        //wizard change
        ImageView compa = (ImageView) findViewById(R.id.wizard_compa);//companion image
        compa.setImageDrawable(null);
        // Both branches build the name "wizard" plus the number, so 1 gives "wizard1" either way.
        if (num == 1)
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
        RelativeLayout linearBottom = (RelativeLayout) activity.findViewById(R.id.linearBottom);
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
                activity.runOnUiThread(new Runnable() {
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
        View focus = getCurrentFocus();
        if (focus == null) focus = findViewById(R.id.relLayoutMain);
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(focus.getWindowToken(), 0);
    }
    public void showDwarf() {
    }
    public void hideDwarf() {
    }
    public void hideHint(View v, String hint_id_name) {
        View hint = v.findViewById(getResources().getIdentifier(hint_id_name, "id", getPackageName()));
        if (hint != null) hint.setVisibility(View.GONE);
    }



    /**
     * Background task that prints one dot per second into body, then shows a message chosen by
     * step. All three inner task classes read step only when they finish, so changing step while a
     * task runs changes which message appears.
     */
    public class AskWish extends AsyncTask <String,Integer,Integer> {
        protected Integer doInBackground(String... strings){

            // The chance is fetched once and cached under lastChanceTmp; any nonzero stored value
            // skips both the local roll and the server call on later runs.
            if (sp.getInt("lastChanceTmp", 0) == 0) {
                // Flagged users get a local random chance instead of asking the server
                if (sp.getInt("flagged_user_count", 0) > MAX_FLAGS) {
                    // Random chance between 20 and 79
                    sp.edit()
                            .putInt("lastChanceTmp", (new Random().nextInt(60) + 20)).commit();
                } else {
                    // Runs on the background thread, so the blocking server call does not freeze
                    // the UI; a null reply leaves lastChanceTmp at 0 and the next run tries again.
                    CallPhpServer call_s = new CallPhpServer(activity);
                    String language = sp.getString("language", "en");

                    String returnedData = call_s.getAiAnswer(language, "wish_chance");
                    // Parse the reply only if the server answered
                    if (returnedData != null) {
                        AsynkTasks.parseJsonAI(returnedData, activity, "wish_chance");
                    }
                }
            }


            // Waits up to numOfDots seconds, e.g. 5 dots take about 5 seconds; setting exit_app
            // stops the loop after the current sleep ends.
            for (int i=0; i<numOfDots && !exit_app; i++) {
                activity.runOnUiThread(new Runnable() {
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
                } catch (Exception e) {}
            }

            // Returns step, but onPostExecute reads the field step again and ignores result.
            return step;
        }



        /**
         * Runs on the UI thread. If the user left, only the waiting dialog is closed, so no
         * message dialog opens after exit.
         */
        protected void onPostExecute(Integer result){
            if (exit_app) {
                try{
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                } catch (Exception e) {}
            } else {
                try {
                    int wish = 0, random_wiz_reply;
                    Random rand = new Random();
                    // random_wiz_reply lies in 0..99, so each band below is its percentage, e.g.
                    // 20..39 is 20%.
                    random_wiz_reply = rand.nextInt(100);

                    switch (step) {
                        case 2:
                            // numberOfWishes values 9, 99 and 499 get fixed milestone messages
                            // instead of the random ones; any other count falls through to the
                            // five-way split.
                            if (sp.getInt("numberOfWishes", 0) == 9) {
                                if (random_wiz_reply < 33) {
                                    wish = R.string.collapse10;
                                } else if (random_wiz_reply < 66) {
                                    wish = R.string.collapse11;
                                } else if (random_wiz_reply < 100) {
                                    // random_wiz_reply is always below 100, so this branch
                                    // takes every value from 66 to 99, about 34%.
                                    wish = R.string.collapse12;
                                }
                            } else if (sp.getInt("numberOfWishes", 0) == 99) {
                                wish = R.string.collapse100;
                            } else if (sp.getInt("numberOfWishes", 0) == 499) {
                                wish = R.string.collapse500;
                            } else {
                                if (random_wiz_reply < 20) {
                                    wish = R.string.contactingmars2;
                                } else if (random_wiz_reply < 40) {
                                    wish = R.string.contactingmars4;
                                } else if (random_wiz_reply < 60) {
                                    wish = R.string.contactingmars11;
                                } else if (random_wiz_reply < 80) {
                                    wish = R.string.contactingmars8;
                                } else {
                                    wish = R.string.contactingmars5;
                                }
                            }
                            showDialog(activity.getResources().getString(wish));
                            break;

                        case 3:
                            // Same milestones as step 2, but with the second set of messages.
                            if (sp.getInt("numberOfWishes", 0) == 9) {
                                if (random_wiz_reply < 33) {
                                    wish = R.string.collapse20;
                                } else if (random_wiz_reply < 66) {
                                    wish = R.string.collapse21;
                                } else if (random_wiz_reply < 100) {
                                    wish = R.string.collapse22;
                                }
                            } else if (sp.getInt("numberOfWishes", 0) == 99) {
                                wish = R.string.collapse101;
                            } else if (sp.getInt("numberOfWishes", 0) == 499) {
                                wish = R.string.collapse501;
                            } else {
                                if (random_wiz_reply < 20) {
                                    wish = R.string.contactingmars6;
                                } else if (random_wiz_reply < 40) {
                                    wish = R.string.contactingmars3;
                                } else if (random_wiz_reply < 60) {
                                    wish = R.string.contactingmars9;
                                } else if (random_wiz_reply < 80) {
                                    wish = R.string.contactingmars10;
                                } else {
                                    wish = R.string.contactingmars7;
                                }
                            }
                            showDialog(activity.getResources().getString(wish));
                            break;
                        // Step 4 uses showDialog2 instead of a text message.
                        case 4:
                            showDialog2();
                            break;
                    }
                } catch (Exception e) {}
            }
        }
    }

    /**
     * Christmas variant of AskWish with no chance lookup and a shorter wait.
     */
    public class AskWishXmas extends AsyncTask <String,Integer,Integer> {
        protected Integer doInBackground(String... strings) {
            int t = 0;

            for (int i = 0; i < numOfDots && !exit_app; i++) {
                // t tracks i so the check after the sleep can end the loop early.
                t = i;
                activity.runOnUiThread(new Runnable() {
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
                } catch (Exception e) {}
                // Caps the wait at seven dots and about seven seconds, whatever numOfDots is: the
                // loop breaks after the sleep where i is 6.
                if (t > 5) {
                    break;
                }
            }

            return step;
        }

        protected void onPostExecute(Integer result){
            if (exit_app) {
                try{
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                } catch (Exception e) {}
            } else {
                try {
                    int wish = 0, random_wiz_reply;
                    Random rand = new Random();
                    // Three bands of about 33, 33 and 34 percent choose among three messages.
                    random_wiz_reply = rand.nextInt(100);

                    switch (step) {

                        case 2:
                            if (random_wiz_reply < 33) {
                                wish = R.string.xmas_wish11;
                            } else if (random_wiz_reply < 66) {
                                wish = R.string.xmas_wish12;
                            } else if (random_wiz_reply < 100) {
                                wish = R.string.xmas_wish13;
                            }
                            // If an exception is thrown here, the empty catch below hides it and
                            // no dialog appears.
                            showDialog(activity.getResources().getString(wish));
                            break;

                        case 3:
                            if (random_wiz_reply < 33) {
                                wish = R.string.xmas_wish21;
                            } else if (random_wiz_reply < 66) {
                                wish = R.string.xmas_wish22;
                            } else if (random_wiz_reply < 100) {
                                wish = R.string.xmas_wish23;
                            }
                            showDialog(activity.getResources().getString(wish));
                            break;
                        case 4:
                            showDialog2();
                            break;
                    }
                } catch (Exception e) {}
            }
        }
    }

    /**
     * Luck variant with the same seven-dot cap and three-way choice as AskWishXmas.
     */
    public class AskWishLuck extends AsyncTask <String,Integer,Integer> {
        protected Integer doInBackground(String... strings){
            int t = 0;

            for (int i=0; i<numOfDots && !exit_app; i++) {
                t = i;
                activity.runOnUiThread(new Runnable() {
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
                } catch (Exception e) {}
                // Same early stop as the Christmas task: at most seven dots.
                if (t > 5){
                    break;
                }
            }

            return step;
        }



        protected void onPostExecute(Integer result){
            if (exit_app) {
                try{
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                } catch (Exception e) {}
            } else {
                try {
                    int wish = 0, random_wiz_reply;
                    Random rand = new Random();
                    random_wiz_reply = rand.nextInt(100);

                    // Any step other than 2, 3 or 4 shows nothing and leaves the screen as it is.
                    switch (step) {
                        case 2:
                            if (random_wiz_reply < 33) {
                                wish = R.string.luck_wish11;
                            } else if (random_wiz_reply < 66) {
                                wish = R.string.luck_wish12;
                            } else if (random_wiz_reply < 100) {
                                wish = R.string.luck_wish13;
                            }
                            showDialog(activity.getResources().getString(wish));
                            break;

                        case 3:
                            if (random_wiz_reply < 33) {
                                wish = R.string.luck_wish21;
                            } else if (random_wiz_reply < 66) {
                                wish = R.string.luck_wish22;
                            } else if (random_wiz_reply < 100) {
                                wish = R.string.luck_wish23;
                            }
                            showDialog(activity.getResources().getString(wish));
                            break;
                        case 4:
                            showDialog2();
                            break;
                    }
                } catch (Exception e) {}
            }
        }
    }

}

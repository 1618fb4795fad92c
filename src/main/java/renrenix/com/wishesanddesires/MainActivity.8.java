package renrenix.com.wishesanddesires;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.signature.ObjectKey;
import com.facebook.ads.AdView;
import renrenix.com.wishesanddesires.util.CallPhpServer;
import renrenix.com.wishesanddesires.util.DuhnnApps;
import java.util.ArrayList;

public class MainActivity extends AppCompatActivity {

    public static String tag = "renrenix.com.wishes";
    public static int LIMIT_DWARF = 3;
    Activity activity;

    static Typeface typeface;

    Dialog dialog;
    TextView body;
    SharedPreferences sp;

    private com.google.android.gms.ads.AdView adView;

    String folder;

    AdView adViewFb;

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
                ArrayList<DuhnnApps> cdrawables = getDuhnnApps();
                // For "merch" the merch list replaces the app list.
                if(toshow.equals("merch"))
                    cdrawables=getDuhnnMerch();
                LinearLayout rl = null;
                for(int i=0; i<cdrawables.size(); i++){
                    try {
                        DuhnnApps cate = cdrawables.get(i);
                        // two entries per row
                        if (rl == null ||  rl.getChildCount() == 2) {
                            rl = new LinearLayout(activity);
                            rl.setOrientation(LinearLayout.HORIZONTAL);
                            LinearLayout.LayoutParams rlp0 = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.WRAP_CONTENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT);
                            rl.setLayoutParams(rlp0);

                            rlp0.setMargins(0, (int) section_padding, 0, (int) (inner_padding));
                            ll.addView(rl);
                        }
                        LinearLayout rlp = new LinearLayout(activity);

                        LinearLayout.LayoutParams rlp1 = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        rlp.setOrientation(LinearLayout.VERTICAL);
                        rlp.setLayoutParams(rlp1);

                        // This parity is read before rlp is added, so 0 children means the left
                        // cell (padding on its right) and 1 child means the right cell (padding on
                        // its left).
                        if(rl.getChildCount()%2==0){
                            rlp.setPadding(0, (int) section_padding, (int)(inner_padding), (int)(section_padding));
                        }else{
                            rlp.setPadding((int)(inner_padding),(int)section_padding, 0, (int)(section_padding));
                        }
                        rl.addView(rlp);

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
                            load_remote_img(folder + cate.drawable_name + ".png", knowMore);
                        else{
                            load_glide_remote(cate.drawable_name, knowMore);
                        }

                        TextView apptext = new TextView(activity);
                        apptext.setTypeface(typeface, Typeface.BOLD);
                        SharedPreferences spf = PreferenceManager
                                .getDefaultSharedPreferences(activity);
                        // Only "es" selects the Spanish name. Any other value, including the "en"
                        // default, uses app_name.
                        String lang_curr = spf.getString("language", "en");
                        if (lang_curr.equals("es")) {
                            apptext.setText(cate.app_name_es);
                        } else {
                            apptext.setText(cate.app_name);
                        }
                        apptext.setGravity(Gravity.CENTER);
                        apptext.setTextColor(Color.WHITE);

                        // getDimension returns pixels and setTextSize(float) reads its value as
                        // sp, so dividing by density gives the dp figure. For example, 32 px at
                        // density 2 gives a text size of 16.
                        float inner_text_size2 =  ((float) activity.getResources().getDimension(R.dimen.textdimen)
                                / activity.getResources().getDisplayMetrics().density);

                        apptext.setTextSize(inner_text_size2);


                        // Here rlp has already been added, so the left cell sees a count of 1 (odd
                        // branch) and the right cell sees 2 (even branch). That is the reverse of
                        // the check above.
                        if(rl.getChildCount()%2==0){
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
                        rlp.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if(toshow.equals("merch")){
                                    open_link(cate.package_name);
                                } else {
                                    goto_pro_googleplay(cate.package_name);
                                }
                            }
                        });
                        rlp.addView(knowMore);
                        rlp.addView(apptext);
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

}

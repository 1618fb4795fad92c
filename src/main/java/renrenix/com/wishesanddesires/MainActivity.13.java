package renrenix.com.wishesanddesires;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import renrenix.com.wishesanddesires.util.AsynkTasks;

public class MainActivity extends AppCompatActivity {

    Activity activity;
    static Typeface typeface;
    public static String sku_subs2 = "sub_month2";
    public static String sku_subs3 = "sub_year2";
    public static int COST_CHEST = 2;
    SharedPreferences sp;
    public static int saved_limit = 12;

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
        ImageView protection = (ImageView)info.findViewById(R.id.icon_hint);
        protection.setImageDrawable(getResources().getDrawable((R.drawable.settings)));
        protection.setVisibility(View.VISIBLE);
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

}

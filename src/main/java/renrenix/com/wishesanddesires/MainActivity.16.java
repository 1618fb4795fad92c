package renrenix.com.wishesanddesires;
import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import renrenix.com.wishesanddesires.util.CallPhpServer;
import java.util.Random;

public class MainActivity extends AppCompatActivity {

    int timeToNext;
    public static int saved_limit = 12;
    SharedPreferences sp;
    Activity activity;
    static Typeface typeface;
    Dialog dialog;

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

}

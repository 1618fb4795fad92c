package renrenix.com.wishesanddesires;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;

import renrenix.com.wishesanddesires.util.AdapterBooks;
import renrenix.com.wishesanddesires.util.AsynkTasks;
import renrenix.com.wishesanddesires.util.CallPhpServer;

public class MainActivity extends AppCompatActivity  {

    SharedPreferences sp;
    Activity activity;
    static Typeface typeface;


    public static int LIMIT_DWARF = 3;
    public static int LIMIT_PUSHES = 4;
    public static int COST_GEM = 1;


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

}

package renrenix.com.wishesanddesires;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public class MainActivity extends AppCompatActivity {

    public static String tag = "renrenix.com.wishes";

    Activity activity;
    static Typeface typeface;
    Dialog dialog;
    String userWish;

    private com.google.android.gms.ads.AdView adView;
    int step;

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
                // scan runs from the end so that removing a character never shifts an index not
                // yet visited. Each replace edits the Editable and so runs this watcher again,
                // which then finds no newline left.
                int length = s.length();
                while (length > 0) {
                    if (s.subSequence(length - 1, length).toString()
                            .equals("\n")) {
                        s.replace(length - 1, length, "");
                    }
                    length--;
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
                    int custom = random.nextInt(100);
                    if (custom < 33) {
                        showDialog(activity.getResources().getString(
                                R.string.luck_wish1));
                    } else if (custom < 66) {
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
                    length--;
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
                    int custom = random.nextInt(100);
                    if (custom < 33) {
                        showDialog(activity.getResources().getString(
                                R.string.xmas_wish1));
                    } else if (custom < 66) {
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

    SharedPreferences sp;

    public void createTimerLeft() {
        Log.d(tag, "Creating timer");
        // "lastwish" holds the moment wishes open again, in epoch milliseconds. The remaining time
        // is that moment minus now, and a missing key gives 0, which counts as already open.
        long lastWish = sp.getLong("lastwish", 0l);
        long milliddiff = lastWish
                - System.currentTimeMillis();

        final TextView textTitle = (TextView) findViewById(R.id.timeleft);
        String custom = convertDate("" + milliddiff, "hh:mm:ss");
        textTitle.setText(custom);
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
                        String custom = convertDate("" + milliddiff, "hh:mm:ss");
                        textTitle.setText(String.valueOf(custom));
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

    CountDownTimer timer;

    TextView body;
    String bodySave;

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
        // Hides the navigation bar (0x2) and the status bar (0x4) while the answer is shown.
        w.getDecorView().setSystemUiVisibility(0x00000002 | 0x00000004);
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


}

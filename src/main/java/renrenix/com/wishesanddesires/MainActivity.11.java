package renrenix.com.wishesanddesires;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import renrenix.com.wishesanddesires.util.TriviaQuestion;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    Activity activity;
    Dialog dialog;
    SharedPreferences sp;
    static Typeface typeface;
    public static String tag = "renrenix.com.wishes";
    public static int TIME_RUNE = 1000 ;
    CountDownTimer timer_rune;
    CountDownTimer timer;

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
                            long  time_running_out = Math.abs(sp.getLong("last_rune_set", 0)- System.currentTimeMillis());
                            // The cooldown is over once more than TIME_RUNE ms (1000) have passed
                            // since the last change.
                            boolean timer_ended_or_zero= time_running_out> TIME_RUNE;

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
            } catch (Exception a){
                a.printStackTrace();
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
            float dpHeight = displayMetrics.density;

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
                ((ArrayList<TriviaQuestion>) answers).add(new TriviaQuestion((String) other_answers.get(x), false, x+1));
            }

            // The list is shuffled before the buttons are built, so button j matches
            // answers.get(j); the click handlers depend on this match.
            Collections.shuffle(answers);

            final LinearLayout container_buttons = (LinearLayout) view.findViewById(R.id.answer_container);
            // Milliseconds left in the cooldown. For example, a change 400 ms ago gives 1000 - 400
            // = 600; a negative value means the cooldown is over and no timer is started.
            long elapsed_time_millis = TIME_RUNE - (System.currentTimeMillis() - sp.getLong("last_rune_set", 0));
            final TextView tv_rune = (TextView) view.findViewById(R.id.tv_next_rune);
            tv_rune.setTypeface(typeface);
            CountDownTimer timer = new CountDownTimer(elapsed_time_millis, 1000) {
                @Override
                public void onTick(long l) {
                    try{
                        // This is worked out again on each tick from the saved timestamp rather
                        // than from the tick argument, so a rune change made meanwhile shows up
                        // straight away.
                        long elapsed_time_millis = TIME_RUNE - (System.currentTimeMillis() - sp.getLong("last_rune_set", 0));
                        if(elapsed_time_millis > 0) {
                            String text_dialog = convertDate2(String.valueOf(elapsed_time_millis));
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
            if(elapsed_time_millis > 0) {
                timer.start();
                String text_dialog = convertDate2(String.valueOf(elapsed_time_millis));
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
        long elapsed_time_millis = TIME_RUNE - (System.currentTimeMillis() - sp.getLong("last_rune_set", 0));
        final TextView tv_rune = (TextView) dialog.findViewById(R.id.tv_next_rune);
        tv_rune.setTypeface(typeface);
        CountDownTimer timer_rune = new CountDownTimer(elapsed_time_millis, 1000) {
            @Override
            public void onTick(long l) {
                try {
                    long elapsed_time_millis = TIME_RUNE - (System.currentTimeMillis() - sp.getLong("last_rune_set", 0));
                    if (elapsed_time_millis > 0) {
                        String text_dialog = convertDate2(String.valueOf(elapsed_time_millis));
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
        if(elapsed_time_millis > 0) {
            timer_rune.start();
            String text_dialog = convertDate2(String.valueOf(elapsed_time_millis));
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

        }catch (Exception ad){

        }
    }

}

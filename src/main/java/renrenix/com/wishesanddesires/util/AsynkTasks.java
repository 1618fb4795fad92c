/*
 * Runs short background jobs for the main screen as AsyncTask subclasses, plus static helpers for
 * AI replies and stored trivia questions. Most tasks build a CallPhpServer in doInBackground,
 * parse its JSON reply in onPostExecute on the UI thread, write results to the default
 * SharedPreferences and then call back into the activity. Every activity cast in this code is to
 * MainActivity, so callers must pass one. Other tasks keep a ProgressDialogEx on screen for a
 * fixed time, or animate an ImageView across the main layout. State shared between tasks and the
 * activity lives in preference keys such as amount_dwarfs, p_token, moving_star and the
 * questions_cate entries.
 */
package renrenix.com.wishesanddesires.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.billingclient.api.Purchase;

import renrenix.com.wishesanddesires.MainActivity;
import renrenix.com.wishesanddesires.R;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class AsynkTasks {
    /**
     * Reuses the activity's log tag, so log lines from every task here appear under the same tag
     * as MainActivity.
     */
    public static final String tag = MainActivity.tag;
    public static final String adUnitBanner = "ca-app-pub-0000000000000000/0000000000";

    /**
     * Animates an ImageView from just outside one side edge across the main layout on an
     * accelerating, rising path. doInBackground only paces frames, and all position math runs in
     * onProgressUpdate on the UI thread. Finishing or cancelling writes false to the moving_star
     * preference.
     */
    public static class MoveStar extends AsyncTask<String, Integer, Integer> {
        Activity activity;
        String task_desc;
        RelativeLayout relLayout;
        /**
         * The layout size is read once in the constructor, so later resizes of the layout are not
         * seen by the movement or the exit checks.
         */
        float layout_width = 0;
        float layout_height = 0, curr_position_x = 0;
        boolean exit = false;
        /**
         * elapsed_time grows by 0.05 per frame and feeds both the velocity increase and the step
         * size; altura comes from nextFloat and so lies in [0, 1), scaling the vertical
         * acceleration only.
         */
        float curr_position_y = 0, elapsed_time = 0, velocityX = 0.3f, velocityY = 0.3f, altura = 0;
        boolean inverse = false;
        ImageView iv;
        /**
         * Extra milliseconds of sleep per frame, set to nextInt(9), so frames are spaced 4 to 12
         * ms apart and a larger value gives a slower star.
         */
        int speed = 1;
        float orig_size;
        boolean start_move = false;
        long start_time = 0;
        /**
         * Must be built on the UI thread with a non-null activity after the main layout has been
         * measured: the layout size is read here once, and a width of 0 would put the
         * right-to-left start at just the image width.
         */
        public MoveStar(Activity a, ImageView iv_inv, int orig_size2) {
            task_desc = "launch";
            activity = a;
            orig_size = orig_size2;
            iv = iv_inv;
            if(activity != null) {
                relLayout = ((RelativeLayout) activity.findViewById(R.id.relLayoutMain));
            }
            layout_width = relLayout.getWidth();
            layout_height = relLayout.getHeight();
            curr_position_y = iv_inv.getY();
            // Default start is one image width left of the layout; the inverse branch below moves
            // the view past the right edge instead.
            iv.setX(-iv_inv.getWidth());
            iv.setY(iv_inv.getY());
            start_time = System.currentTimeMillis();
            // inverse selects the direction: true moves right to left, false moves left to right;
            // both directions move upward.
            inverse = new Random().nextBoolean();
            if(inverse) {
                inverse = true;
                iv_inv.setX(layout_width +iv_inv.getWidth());
                curr_position_x = layout_width +iv_inv.getWidth();
            } else {
                // For left-to-right the tracked position starts at minus orig_size rather than
                // minus the view width set above, and the first frame snaps the view to this
                // tracked value.
                curr_position_x = (-orig_size2) * 1;
            }
            altura = new Random().nextFloat();
            speed = new Random().nextInt(9);
        }

        protected void onProgressUpdate(Integer... values) {
            // The view becomes visible only on the first frame, after the constructor has placed
            // it off screen, so it never flashes at its old position.
            if(!start_move) {
                iv.setVisibility(View.VISIBLE);
                start_move = true;
            }
            if(relLayout != null) {
                // Velocity grows by a share of elapsed_time each frame and the step is velocity
                // times elapsed_time, so the star speeds up. Example with elapsed_time 1.0 and
                // velocityX 0.3: velocityX becomes 0.35 and x moves 0.35 px; with altura 0.5,
                // velocityY gains only 0.025.
                velocityY += elapsed_time * 0.05f * altura;
                velocityX += elapsed_time * 0.05f;
                if(inverse) {
                    curr_position_x -= velocityX * elapsed_time;
                    // y is decreased in both branches and velocityY never goes negative, so the
                    // star always rises while x moves toward the far side.
                    curr_position_y -= velocityY * elapsed_time;
                } else {
                    curr_position_x += velocityX * elapsed_time;
                    curr_position_y -= velocityY * elapsed_time;
                }
                iv.setX(curr_position_x);
                iv.setY(curr_position_y);
                iv.invalidate();
                // Hard limit of 2000 ms counted from construction, not from execute; once passed,
                // exit stops the background loop even if the star is still on screen.
                if(Math.abs(System.currentTimeMillis() - start_time) > 2000) {
                    exit = true;
                }
            }
            super.onProgressUpdate(values);
        }

        /**
         * Loops until exit is set, either by the 2-second limit or by the image passing the far
         * edge, or until the task is cancelled, after which no progress frame runs. exit and
         * curr_position_x are written on the UI thread and read here without synchronization.
         */
        protected Integer doInBackground(String... params)
        {
            while(!exit && !isCancelled()) {
                try {
                    // Sleep interruptions are swallowed and the loop simply continues to the next
                    // frame.
                    Thread.sleep(4 + speed);
                    this.publishProgress();
                    elapsed_time += 0.05f;
                } catch (Exception e) {

                }
                // Edge exit: right-to-left ends once the tracked x is more than orig_size past the
                // left edge, left-to-right once x passes the stored layout width.
                if(inverse) {
                    if(curr_position_x < -orig_size)
                        exit = true;
                } else {
                    if(curr_position_x > (layout_width)) {
                        exit = true;
                    }

                }

            }
            return 0;
        }
        protected void onPostExecute(Integer result)
        {
            try{
                // The flag is written before the view is touched, so it is reset even if hiding or
                // removing the view throws; every error in this block is ignored.
                PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("moving_star", false).commit();
                iv.setVisibility(View.GONE);
                relLayout.removeView(iv);
                iv = null;
            } catch (Exception e) {

            }
        }

        /**
         * On cancellation the view is not removed; only the flag is reset. AsyncTask's default
         * onCancelled(Result) calls onCancelled(), so with both overrides the flag is written
         * twice.
         */
        protected void onCancelled(Integer result) {
            PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("moving_star", false).commit();
            super.onCancelled(result);
        }
        protected void onCancelled() {
            try{
                PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("moving_star", false).commit();
            } catch (Exception e) {

            }
            super.onCancelled();
        }
    }


    /**
     * Shows a blocking progress dialog, picks one of six categories at random and returns a single
     * trivia question, taken from the stored batch when one exists, otherwise from a freshly
     * downloaded batch. onPostExecute shows the question, or the rune wait dialog when no question
     * came back.
     */
    public static class GetTriviaquestion extends AsyncTask<String, String, JSONObject>
    {
        Activity activity;
        View dialog_container;
        String sp_key, message="";
        int curr_i, id_cat;
        ProgressDialogEx pd;


        /**
         * Builds and shows the dialog right away, so the task must be created on the UI thread;
         * the dialog stays non-cancelable until onPostExecute.
         */
        public GetTriviaquestion(Activity a, View v, String k, int ci)
        {
            activity = a;
            dialog_container = v;
            sp_key = k;
            curr_i = ci;
            message = activity.getResources().getString(R.string.obtaining_question);
            pd = new ProgressDialogEx(a);
            pd.setIndeterminate(true);
            pd.setIndeterminateDrawable(activity.getResources().getDrawable(R.drawable.progress_icon_drawable));
            pd.setCancelable(false);
            pd.setMessage(message);
            pd.show();
        }
        @Override
        protected JSONObject doInBackground(String... uri)
        {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
            // Fixed list of six category ids, one picked at random.
            int [] all_cats = {9, 20, 27, 17, 32, 11};
            int randomNum = new Random().nextInt(all_cats.length);
            id_cat = all_cats[randomNum];
            // Any non-empty stored string for the category counts as a batch, and
            // getTriviaQuestion removes and returns its first entry without touching the network.
            if(sharedPref.getString("questions_cate"+id_cat, "").length() > 0) {
                Log.d(tag, "We have saved questions");
                return getTriviaQuestion(id_cat, activity);
            } else {
                Log.d(tag, "Retrieving questions");
                // Offline, a null or empty reply, a reply without response_code, or an empty
                // results array all fall through to the final null. response_code 0 with results
                // saves the batch and returns its first question; any other code returns null at
                // once.
                if(CallPhpServer.isOnline(activity)) {//check if online now
                    String response = new CallPhpServer(activity).getRemoteTriviaQuestions(id_cat);
                    try {
                        if(response != null) {
                            if(response.length()>0){
                                JSONObject json_ret = new JSONObject(response);
                                if(json_ret.has("response_code")) {
                                    int response_code = json_ret.getInt("response_code");
                                    if(response_code == 0) {
                                        JSONArray incomingarray = json_ret.getJSONArray("results");
                                        if(incomingarray.length()>0){
                                            Log.d(tag, "Saving questions");
                                            return saveTriviaQuestions(incomingarray, activity, id_cat);

                                        }
                                    } else {
                                        return null;
                                    }
                                }
                            }
                        }
                    } catch(Exception e){
                        // Parse failures are only printed; the method then returns null, which
                        // leads to the rune dialog.
                        e.printStackTrace();
                    }

                }
            }
            return null;
        }
        @Override
        protected void onPostExecute(JSONObject result)
        {
            // displayed is set before showTriviaQuestion is called, so if that call throws, the
            // exception is swallowed and the rune dialog is not shown either.
            boolean displayed = false;
            if(activity != null) {
                try {
                    // The dialog is dismissed before either follow-up dialog is shown; dismissal
                    // errors are ignored.
                    if (pd!=null) {
                        pd.setCancelable(true);
                        if (pd.isShowing()) {
                            pd.dismiss();
                        }
                    }
                } catch(Exception e){

                }
                // Only a result carrying a "question" field counts; a null or differently shaped
                // result ends in showDialogRuneWait.
                if(result != null) {
                    try {
                        if(result.has("question")) {
                            displayed = true;
                            ((MainActivity)activity).showTriviaQuestion(dialog_container, sp_key, curr_i, result);
                        }
                    }catch (Exception e) {}
                }
                if(!displayed) {
                    // no Q&A available show runes
                    ((MainActivity)activity).showDialogRuneWait(dialog_container, sp_key, curr_i);
                }
            }
        }
    }

    /**
     * Shows a non-cancelable dialog with one of three random messages, adds a dot each second,
     * then records the time and rolls a random outcome that changes the amount_dwarfs count and
     * reports outcome 1 to 6 through showDialogPondFinish.
     */
    public static class CreateLoadingTaskPond extends AsyncTask<String, Integer, Integer>
    {
        Activity activity;
        String task_desc, message="";
        int time_to_wait = 6000;
        ProgressDialogEx pd;


        public CreateLoadingTaskPond(Activity a)
        {
            task_desc = "launch";
            activity = a;

            pd = new ProgressDialogEx(a);
            pd.setIndeterminate(true);
            pd.setIndeterminateDrawable(activity.getResources().getDrawable(R.drawable.progress_icon_drawable));
            pd.setCancelable(false);
            // nextInt(100) gives 0 to 99: values 0 to 32 pick the first message, 33 to 65 the
            // second, and 66 to 99 the third.
            int randomNum = new Random().nextInt(100);
            if(randomNum <33) {
                message = activity.getResources().getString(R.string.throw_gem_wait1);
            } else if(randomNum <66) {
                message = activity.getResources().getString(R.string.throw_gem_wait2);
            } else {
                message = activity.getResources().getString(R.string.throw_gem_wait3);
            }
            pd.setMessage(message);
            pd.show();
        }

        protected void onProgressUpdate(Integer... values) {
            // The message grows by one dot per published frame, and the dialog text is refreshed
            // only while it is showing.
            message +=".";
            if(pd!=null)
                if(pd.isShowing()){
                    pd.setMessage(message);
                }
            super.onProgressUpdate(values);
        }

        protected Integer doInBackground(String... params)
        {
            int current_count = 0;
            long go_next_sec = System.currentTimeMillis() + time_to_wait;
            while(System.currentTimeMillis() <  go_next_sec) {
                try {
                    Thread.sleep(1000);
                    this.publishProgress();
                } catch (Exception e) {

                }
                // The counter ends the loop after three sleeps, so the dialog stays about 3
                // seconds even though time_to_wait allows 6000 ms: counts 0 and 1 continue, count
                // 2 breaks after its third publish.
                if(current_count >1)
                    break;
                current_count++;
            }
            return 0;
        }

        protected void onPostExecute(Integer result)
        {
            if(activity != null) {
                try {
                    if(pd!=null) {
                        pd.setCancelable(true);
                        if (pd.isShowing()){
                            pd.dismiss();
                        }
                    }
                } catch(Exception e){

                }
                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
                // last_pond_used is stored before the roll, so it is recorded even if the outcome
                // block throws.
                sharedPref.edit().putLong("last_pond_used", System.currentTimeMillis()).commit();
                try {
                    // One roll from 0 to 99 decides the outcome: 0 adds 9, 1 to 4 add 4, 5 to 24
                    // add 1, 25 to 49 change nothing, 50 to 59 subtract 1 and grow storage, 60 to
                    // 99 subtract 1.
                    int randomNum = new Random().nextInt(100);

                    if(randomNum == 0){
                        //1%
                        sharedPref.edit().putInt("amount_dwarfs", sharedPref.getInt("amount_dwarfs", 0)+9).commit();
                        ((MainActivity)activity).showDialogPondFinish(1);
                    } else if(randomNum <5) {
                        //4%
                        sharedPref.edit().putInt("amount_dwarfs", sharedPref.getInt("amount_dwarfs", 0)+4).commit();
                        ((MainActivity)activity).showDialogPondFinish(2);
                    } else if(randomNum <25) {
                        //20%

                        sharedPref.edit().putInt("amount_dwarfs", sharedPref.getInt("amount_dwarfs", 0)+1).commit();
                        ((MainActivity)activity).showDialogPondFinish(3);
                    } else if(randomNum <50) {
                        //25%

                        ((MainActivity)activity).showDialogPondFinish(4);
                    } else if(randomNum <60) {
                        //10%

                        sharedPref.edit().putInt("amount_dwarfs", sharedPref.getInt("amount_dwarfs", 0)-1).commit();
                        // curr_storage falls back to MainActivity.saved_limit when unset, so the
                        // first increment stores saved_limit + 1.
                        sharedPref.edit().putInt("curr_storage", sharedPref.getInt("curr_storage", MainActivity.saved_limit)+1).commit();
                        ((MainActivity)activity).showDialogPondFinish(5);
                    } else {
                        //40%
                        sharedPref.edit().putInt("amount_dwarfs", sharedPref.getInt("amount_dwarfs", 0)-1).commit();
                        ((MainActivity)activity).showDialogPondFinish(6);
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }



    /**
     * Shows a short wait dialog and, when it ends, runs the follow-up action chosen by task_desc.
     * The constructor shows the dialog with a default message, so setTask_desc has to be called
     * before execute; its new message appears on the first progress frame.
     */
    public static class CreateLoadingTask extends AsyncTask<String, Integer, Integer>
    {
        Activity activity;
        String task_desc, message="";
        /**
         * With the default 1000 ms the loop ends after its first one-second sleep, giving a single
         * frame; setTask_desc raises this to 3000 ms, which allows the three frames the counter
         * permits.
         */
        int time_to_wait = 1000;
        ProgressDialogEx pd;


        public CreateLoadingTask(Activity a)
        {
            task_desc = "launch";
            activity = a;

            pd = new ProgressDialogEx(a);
            pd.setIndeterminate(true);
            pd.setIndeterminateDrawable(activity.getResources().getDrawable(R.drawable.progress_icon_drawable));
            pd.setCancelable(false);
            int randomNum = new Random().nextInt(100);
            if(randomNum <33) {
                message = activity.getResources().getString(R.string.contacting_wizs1);
            } else if(randomNum <66) {
                message = activity.getResources().getString(R.string.contacting_wizs2);
            } else {
                message = activity.getResources().getString(R.string.contacting_wizs3);
            }
            pd.setMessage(message);
            // The window is made non-focusable before show, and ProgressDialogEx.onCreate sets the
            // same flag again.
            pd.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            pd.show();
        }

        /**
         * Every call raises the wait to 3000 ms, including descriptions with no message of their
         * own such as "exchange2", which keep the message chosen in the constructor.
         */
        public void setTask_desc(String s) {
            task_desc = s;
            if(task_desc.equals("dare")) {
                int randomNum = new Random().nextInt(100);
                if(randomNum <33) {
                    message = activity.getResources().getString(R.string.dare_1);
                } else if(randomNum <66) {
                    message = activity.getResources().getString(R.string.dare_2);
                } else {
                    message = activity.getResources().getString(R.string.dare_3);
                }
            } else if(task_desc.equals("exchange")) {
                message = activity.getResources().getString(R.string.exchange_msg);
            } else if(task_desc.equals("wait_cloud")) {
                message = activity.getResources().getString(R.string.wait_cloud);
            } else if(task_desc.equals("wait_bg")) {
                message = activity.getResources().getString(R.string.wait_bg);
            }
            time_to_wait = 3000;
        }


        protected void onProgressUpdate(Integer... values) {
            message +=".";
            if(pd!=null)
                if(pd.isShowing()){
                    pd.setMessage(message);
                }
            super.onProgressUpdate(values);
        }

        protected Integer doInBackground(String... params)
        {
            int current_count = 0;
            long go_next_sec = System.currentTimeMillis() + time_to_wait;
            while(System.currentTimeMillis() <  go_next_sec) {
                try {
                    Thread.sleep(1000);
                    this.publishProgress();
                } catch (Exception e) {

                }
                if(current_count >1)
                    break;
                current_count++;
            }
            return 0;
        }

        protected void onPostExecute(Integer result)
        {
            if(activity != null) {
                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
                // appOpened is set on every completion, whatever the description.
                sharedPref.edit().putBoolean("appOpened", true).commit();
                try {
                    // Dispatch order matters: exact matches for "dare", "exchange", "exchange2"
                    // and "exchange3" are tested before the contains("wait") check, which makes
                    // "wait_cloud" and "wait_bg" do nothing; any other description, including the
                    // default "launch", calls startActions.
                    if(task_desc.equals("dare")){
                        (( MainActivity) activity).dareWizards();
                    } else if(task_desc.equals("exchange")) {
                        // Writes lastwish as one second before now, then enables wishes and
                        // subtracts MainActivity.COST_GEM from the stored count before refreshing
                        // the display.
                        sharedPref.edit().putLong("lastwish", System.currentTimeMillis() - 1000).commit();
                        (( MainActivity) activity).enableWishes();
                        sharedPref.edit().putInt("amount_dwarfs", sharedPref.getInt("amount_dwarfs", 0) -MainActivity.COST_GEM).commit();
                        (( MainActivity) activity).refreshGems();
                    } else if(task_desc.equals("exchange2")) {
                        (( MainActivity) activity).refreshGems();
                    } else if(task_desc.equals("exchange3")) {
                        (( MainActivity) activity).refreshGems();
                    } else if(task_desc.contains("wait")) {

                    } else {
                        (( MainActivity) activity).startActions();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // The dialog is dismissed only after the follow-up action has run, so that
                    // action starts while the dialog is still on screen.
                    if(pd!=null) {
                        pd.setCancelable(true);
                        if (pd.isShowing()){
                            pd.dismiss();
                        }
                    }
                } catch(Exception e){

                }
            }

        }
    }


    /**
     * Sends a purchase token and product id to the server. A reply whose error is 0 or 10 clears
     * the locally stored p_token; other codes only log the server message, and a null or
     * unparseable reply changes nothing.
     */
    public static class sendPToken extends AsyncTask<String, Integer, String>
    {
        Activity activity;
        String p_token, product_id;

        public sendPToken(Activity a, String t, String i)
        {
            activity = a;
            p_token = t;
            product_id = i;
        }

        /**
         * The network call runs on the worker thread; only onPostExecute touches preferences.
         */
        protected String doInBackground(String... params)
        {
            CallPhpServer helper = new CallPhpServer(activity);
            return helper.sendPToken(p_token, product_id);

        }
        protected void onPostExecute(String result)
        {
            if(result != null){
                try {
                    JSONObject json = new JSONObject(result);

                    if (json.has("error")) {
                        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
                        int error = json.getInt("error");
                        // Codes 0 and 10 are handled the same way, by emptying the stored token.
                        if (error == 0) {
                            sharedPref.edit().putString("p_token", "").commit();
                        } else if(error ==10) {
                            sharedPref.edit().putString("p_token", "").commit();
                        } else {
                            if(json.has("message")) {
                                String err_msg = json.getString("message");
                                Log.d(tag, "Error sending token: "+err_msg);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Same exchange as sendPToken, but the cleared key is "p_token_" plus identifier, for example
     * "p_token_wizs" for identifier "wizs"; the identifier itself is not sent to the server.
     */
    public static class sendPToken2 extends AsyncTask<String, Integer, String>
    {
        Activity activity;
        String p_token, product_id, identifier;

        /**
         * Argument order is token, identifier, then product id, unlike sendPToken which takes
         * token then product id.
         */
        public sendPToken2(Activity a, String t, String i, String j)
        {
            activity = a;
            p_token = t;
            identifier = i;
            product_id = j;
        }

        protected String doInBackground(String... params)
        {
            CallPhpServer helper = new CallPhpServer(activity);
            return helper.sendPToken(p_token, product_id);

        }
        protected void onPostExecute(String result)
        {
            if(result != null){
                try {
                    JSONObject json = new JSONObject(result);

                    if (json.has("error")) {
                        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
                        int error = json.getInt("error");
                        if (error == 0) {
                            sharedPref.edit().putString("p_token_"+identifier, "").commit();
                        } else if(error ==10) {
                            sharedPref.edit().putString("p_token_"+identifier, "").commit();
                        } else {
                            if(json.has("message")) {
                                String err_msg = json.getString("message");
                                Log.d(tag, "Error sending token: "+err_msg);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Asks the server whether a token exists for the product; only error 0 acts, by removing ads,
     * and any other reply leaves the ad state unchanged.
     */
    public static class checkPToken extends AsyncTask<String, Integer, String>
    {
        Activity activity;
        String p_token, product_id;

        public checkPToken(Activity a, String t, String i)
        {
            activity = a;
            p_token = t;
            product_id = i;
        }

        protected String doInBackground(String... params)
        {
            CallPhpServer helper = new CallPhpServer(activity);
            return helper.checkPToken(p_token, product_id);

        }
        protected void onPostExecute(String result)
        {
            if(result != null) {
                try {
                    JSONObject json = new JSONObject(result);
                    if(json.has("error")) {
                        int error = json.getInt("error");
                        if(error == 0) {
                            // OK, token exists
                            Log.d("wishes", "Token is valid on remote DB. Removing ads");
                            ((MainActivity)activity).removeAds();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Same check as checkPToken, but on error 0 it writes 1027 under the preference key named by
     * identifier exactly as given, with no prefix added.
     */
    public static class checkPToken2 extends AsyncTask<String, Integer, String>
    {
        Activity activity;
        String p_token, product_id, identifier;

        public checkPToken2(Activity a, String t, String i, String j)
        {
            activity = a;
            p_token = t;
            identifier = i;
            product_id = j;
        }

        protected String doInBackground(String... params)
        {
            CallPhpServer helper = new CallPhpServer(activity);
            return helper.checkPToken(p_token, product_id);

        }
        protected void onPostExecute(String result)
        {
            if(result != null) {
                try {
                    JSONObject json = new JSONObject(result);
                    if(json.has("error")) {
                        int error = json.getInt("error");
                        if(error == 0) {
                            // OK, token exists
                            PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt(identifier, 1027).commit();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }



    /**
     * Inverse of checkPToken: any error code other than 0 and 10 turns ads back on, while 0, 10, a
     * reply without an error field, a null reply or a parse failure leave ads as they are.
     */
    public static class checkPToken3 extends AsyncTask<String, Integer, String>
    {
        Activity activity;
        String p_token, product_id;

        public checkPToken3(Activity a, String t, String i)
        {
            activity = a;
            p_token = t;
            product_id = i;
        }

        protected String doInBackground(String... params)
        {
            CallPhpServer helper = new CallPhpServer(activity);
            return helper.checkPToken(p_token, product_id);

        }
        protected void onPostExecute(String result)
        {
            if(result != null) {
                try {
                    JSONObject json = new JSONObject(result);
                    if(json.has("error")) {
                        int error = json.getInt("error");
                        if(error != 0 && error != 10){
                            Log.d("purchases", "User removeads no longer valid");
                            ((MainActivity)activity).activateAds();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Validates a purchase token with the server and, on error 0, grants what the product id
     * names. Gem products add 5, 50 or 10 to amount_dwarfs; the ad-free, wizards and clouds
     * products set unlock values, store the token and forward it to the server.
     */
    public static class CheckValidToken extends AsyncTask<String, Integer, String> {
        Activity activity;
        String p_token, product_id;

        public CheckValidToken(Activity a, String t, String i) {
            activity = a;
            p_token = t;
            product_id = i;
        }

        protected String doInBackground(String... params) {
            CallPhpServer helper = new CallPhpServer(activity);
            return helper.checkValidToken(p_token, product_id);
        }

        /**
         * product_id must be non-null: equals on null throws, and the catch below only prints the
         * exception.
         */
        protected void onPostExecute(final String result) {
            if (result != null) {
                try {
                    JSONObject json = new JSONObject(result);
                    if (json.has("error")) {
                        if (json.getInt("error") == 0) {
                            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
                            boolean do_commit = false;
                            if(product_id.equals(MainActivity.sku_gem5)){
                                sharedPref.edit().putInt("amount_dwarfs", sharedPref.getInt("amount_dwarfs", 0) + 5).commit();
                                do_commit = true;
                            } else if(product_id.equals(MainActivity.sku_gem50)){
                                sharedPref.edit().putInt("amount_dwarfs", sharedPref.getInt("amount_dwarfs", 0) + 50).commit();
                                do_commit = true;
                            } else if(product_id.equals(MainActivity.sku_gem10)){
                                sharedPref.edit().putInt("amount_dwarfs", sharedPref.getInt("amount_dwarfs", 0) + 10).commit();
                                do_commit = true;
                            } else if(product_id.equals(MainActivity.sku_free)){
                                sharedPref.edit().putInt("trifule", 1024).commit();
                                ((MainActivity)activity).destroyAd();
                                ((MainActivity)activity).showCustomToast(activity.getResources().getString(R.string.thanks_purchase));
                                sharedPref.edit().putString("p_token", p_token).commit();
                                // The token is stored locally first, and sendPToken clears that
                                // same p_token key once the server answers with 0 or 10.
                                new AsynkTasks.sendPToken(activity, p_token, product_id).execute();
                            } else if(product_id.equals(MainActivity.sku_wizs)){
                                sharedPref.edit().putInt("unlocked_wizs", 1027).commit();
                                ((MainActivity)activity).showCustomToast(activity.getResources().getString(R.string.thanks_purchase2));
                                sharedPref.edit().putString("p_token_wizs", p_token).commit();
                                // Identifier "wizs" makes sendPToken2 clear "p_token_wizs", the
                                // key written just above, once the server accepts the token; the
                                // clouds branch below pairs "clouds" with "p_token_clouds" the
                                // same way.
                                new AsynkTasks.sendPToken2(activity, p_token, "wizs", product_id).execute();
                                ((MainActivity)activity).hideDialog();
                            } else if(product_id.equals(MainActivity.sku_cloud)){
                                sharedPref.edit().putInt("unlocked_clouds", 1027).commit();
                                ((MainActivity)activity).showCustomToast(activity.getResources().getString(R.string.thanks_purchase3));
                                sharedPref.edit().putString("p_token_clouds", p_token).commit();
                                new AsynkTasks.sendPToken2(activity, p_token, "clouds", product_id).execute();
                                ((MainActivity)activity).hideDialog();
                            }
                            // Only the three gem branches set do_commit; unlock purchases show
                            // their own thank-you toast and skip this block.
                            if(do_commit){
                                sharedPref.edit().putLong("inter_shown", System.currentTimeMillis()).commit();
                                sharedPref.edit().putLong("last_reward", System.currentTimeMillis()).commit();
                                ((MainActivity)activity).refreshGems();
                                ((MainActivity)activity).showCustomToast(activity.getResources().getString(R.string.purchase_complete));
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }


    }

    //CheckValidTokenNoAction

    public static class CheckValidTokenNoAction extends AsyncTask<String, Integer, String>
    {
        /**
         * Keeps the Purchase object so it can be handed to handlePurchase once the server confirms
         * its token.
         */
        Activity activity;
        Purchase purchase;
        String p_token, product_id;

        public CheckValidTokenNoAction(Activity a, String t, String i, Purchase p)
        {
            activity = a;
            p_token = t;
            product_id = i;
            purchase = p;
        }
        protected String doInBackground(String... params)
        {
            CallPhpServer helper = new CallPhpServer(activity);
            return helper.checkValidToken(p_token, product_id);

        }
        protected void onPostExecute(final String result) {
            if (result != null) {
                try {
                    final JSONObject json = new JSONObject(result);
                    if (json.has("error")) {
                        // onPostExecute already runs on the UI thread, so runOnUiThread runs the
                        // Runnable immediately; json is final so the Runnable can read it. Error 0
                        // passes the purchase on, any other code shows the invalid-code toast, and
                        // a reply without an error field does nothing.
                        activity.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run() {
                                try {
                                    if (json.getInt("error") == 0) {
                                        ((MainActivity)activity).handlePurchase(purchase);
                                    } else {
                                        ((MainActivity)activity).showCustomToast(activity.getResources().getString(R.string.code_invalid));
                                    }
                                } catch(Exception e){
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Checks a subscription token with the server and records the result per product as "v_s_sk_"
     * plus the product id, holding 1027 when valid and 0 otherwise. Valid replies then consume or
     * unlock; invalid ones recheck status if wetrislo already holds 1027.
     */
    public static class CheckValidSubscription extends AsyncTask<String, Integer, String>
    {
        Activity activity;
        Purchase purchase;
        /**
         * Chosen by the caller: true passes the purchase to consume_subscription, false unlocks
         * instead.
         */
        boolean consume_product;
        String p_token, product_id;

        public CheckValidSubscription(Activity a, String t, String i, Purchase p, boolean c)
        {
            activity = a;
            p_token = t;
            product_id = i;
            purchase = p;
            consume_product = c;
        }
        protected String doInBackground(String... params)
        {
            CallPhpServer helper = new CallPhpServer(activity);
            return helper.checkValidSubscription(p_token, product_id);

        }
        protected void onPostExecute(final String result) {
            if (result != null) {
                try {
                    final JSONObject json = new JSONObject(result);
                    if (json.has("error")) {
                        activity.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run() {
                                try {
                                    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
                                    if (json.getInt("error") == 0) {
                                        sharedPref.edit().putInt("v_s_sk_"+product_id, 1027).commit();
                                        sharedPref.edit().putString("v_s_sk_id", product_id).commit();
                                        if(consume_product) {
                                            ((MainActivity) activity).consume_subscription(purchase);
                                        } else {
                                            // unlock_subscription runs only while wetrislo is not
                                            // 1027, so an already unlocked state is not unlocked
                                            // again.
                                            if(sharedPref.getInt("wetrislo", 0) != 1027){
                                                ((MainActivity)activity).unlock_subscription();
                                            }
                                        }
                                    } else {
                                        sharedPref.edit().putInt("v_s_sk_"+product_id, 0).commit();
                                        // check_subscription_status runs only when wetrislo
                                        // already holds 1027, letting the activity re-evaluate a
                                        // subscription that was unlocked before.
                                        if(sharedPref.getInt("wetrislo", 0)==1027) {
                                            ((MainActivity) activity).check_subscription_status();
                                        }
                                    }
                                } catch(Exception e){
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Shows a checking dialog while the server validates a redeem code, then credits gems or shows
     * a toast. Error 0 with a positive amount_add credits it; error 0 without one shows nothing;
     * error 1 reports the code as used; any other code reports it as unknown.
     */
    public static class CheckRedeemCode extends AsyncTask<String, Integer, String> {
        Activity activity;
        String redeem_code;
        ProgressDialogEx pd;

        public CheckRedeemCode(Activity a, String r) {
            activity = a;
            redeem_code = r;
            // The dialog is created and shown in the constructor, so the task must be built on the
            // UI thread.
            pd = new ProgressDialogEx(a);
            pd.setIndeterminate(true);
            pd.setIndeterminateDrawable(activity.getResources().getDrawable(R.drawable.progress_icon_drawable));
            pd.setCancelable(false);
            pd.setMessage(activity.getResources().getString(R.string.checking_server));
            pd.show();
        }

        protected String doInBackground(String... params)
        {
            CallPhpServer helper = new CallPhpServer(activity);
            return helper.checkRedeemCode(redeem_code);

        }
        protected void onPostExecute(String result)
        {
            if(result != null) {
                try {
                    JSONObject json = new JSONObject(result);
                    if(json.has("error")){
                        if(json.getInt("error") == 0) {
                            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
                            if(json.has("amount_add")) {
                                int amount = json.getInt("amount_add");
                                if(amount > 0){
                                    // Example: 7 stored and amount_add 5 store 12, stamp
                                    // last_redeem, refresh the display and close the redeem
                                    // dialog.
                                    int current = sharedPref.getInt("amount_dwarfs", 0) + amount;
                                    sharedPref.edit().putInt("amount_dwarfs", current).commit();
                                    sharedPref.edit().putLong("last_redeem", System.currentTimeMillis()).commit();
                                    ((MainActivity)activity).showCustomToast(activity.getResources().getString(R.string.code_redeemed));
                                    ((MainActivity)activity).refreshGems();
                                    ((MainActivity)activity).dismissDialog2();
                                }
                            }
                        } else {
                            if(json.getInt("error") == 1) {
                                ((MainActivity)activity).showCustomToast(activity.getResources().getString(R.string.code_used));
                            } else {
                                ((MainActivity)activity).showCustomToast(activity.getResources().getString(R.string.code_no_exist));
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Dismissal sits outside the result check, so the dialog also closes on a null reply
            // or a parse failure.
            try {
                if (pd!=null) {
                    pd.setCancelable(true);
                    if (pd.isShowing()) {
                        pd.dismiss();
                    }
                }
            } catch(Exception e){}
        }
    }

    /**
     * Fetches ad settings from the server and copies them into preferences, then runs the country
     * check. The country check runs whenever the reply has an error field, whatever its value, so
     * a nonzero error re-checks against previously stored settings.
     */
    public static class CheckAds extends AsyncTask<String, Integer, String>
    {
        Activity activity;

        public CheckAds(Activity a)
        {
            activity = a;
        }

        protected String doInBackground(String... params)
        {
            CallPhpServer helper = new CallPhpServer(activity);
            return helper.checkAds();

        }
        protected void onPostExecute(String result)
        {
            if(result != null) {
                try {
                    JSONObject json = new JSONObject(result);
                    if (json.has("error")) {
                        if(json.getInt("error") == 0) {
                            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
                            // getString throws for a key that is absent, so "ads" and "ads_native"
                            // must be present; without them the remaining settings and the country
                            // check are skipped by the catch.
                            if(json.getString("ads") != null)
                                sharedPref.edit().putString("ad_type_g", json.getString("ads")).commit();
                            if(json.getString("ads_native") != null)
                                sharedPref.edit().putString("ad_type_native", json.getString("ads_native")).commit();
                            if(json.has("inters_interval")) {
                                // The integer values are widened and stored as longs, so readers
                                // of these three keys must use getLong.
                                sharedPref.edit().putLong("inters_interval", json.getInt("inters_interval")).commit();
                            }
                            if(json.has("first_inter")) {
                                sharedPref.edit().putLong("first_inter", json.getInt("first_inter")).commit();
                            }
                            if(json.has("reward_interval")) {
                                sharedPref.edit().putLong("reward_interval", json.getInt("reward_interval")).commit();
                            }
                            if(json.has("set_admob_layer")) {
                                sharedPref.edit().putInt("set_admob_layer", json.getInt("set_admob_layer")).commit();
                            }
                            if(json.has("show_purchases")) {
                                sharedPref.edit().putInt("show_purchases", json.getInt("show_purchases")).commit();
                            }
                            if(json.has("not_valid_countries")) {
                                sharedPref.edit().putString("not_valid_countries", json.getString("not_valid_countries")).commit();
                            }
                            if(json.has("show_fb_ads")) {
                                sharedPref.edit().putInt("show_fb_ads", json.getInt("show_fb_ads")).commit();
                            }
                            if(json.has("show_fb_ads2")) {
                                sharedPref.edit().putInt("show_fb_ads2", json.getInt("show_fb_ads2")).commit();
                            }
                        }
                        DuhnnApps.checkValidCountry(activity);
                    }else {
                        Log.d(tag, "Error fetching json ads");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Asks the server for an AI answer behind a progress dialog, stores it through parseJsonAI,
     * closes the dialog and, for some query types, opens the next dialog when a stored phrase is
     * present.
     */
    public static class GetAiAnswer2 extends AsyncTask<String, Integer, String>
    {
        Activity activity;
        String lang, type_query;
        ProgressDialogEx pd;


        public GetAiAnswer2(Activity a, String l, String t_query)
        {
            activity = a;
            lang = l;
            type_query = t_query;
            pd = new ProgressDialogEx(a);
            pd.setIndeterminate(true);
            pd.setIndeterminateDrawable(activity.getResources().getDrawable(R.drawable.progress_icon_drawable));
            pd.setCancelable(false);
            // "companion" and "background2" get their own messages; every other query type shares
            // the analyse2 message.
            if(type_query.equals("companion")){
                pd.setMessage(activity.getResources().getString(R.string.analyse3));
            } else if(type_query.equals("background2")) {
                pd.setMessage(activity.getResources().getString(R.string.history3));
            } else {
                pd.setMessage(activity.getResources().getString(R.string.analyse2));
            }
            pd.show();
        }

        protected String doInBackground(String... params)
        {
            return new CallPhpServer(activity).getAiAnswer(lang, type_query);

        }
        protected void onPostExecute(String result)
        {
            if(result != null) {
                parseJsonAI(result, activity, type_query);
            }
            try {
                pd.dismiss();
            } catch (Exception e){}
            try {

                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
                // The keys read here match those parseJsonAI writes: curr_wish_phrase,
                // curr_companion_phrase and curr_background2_<wizard>_phrase. A non-empty phrase
                // stored by an earlier run also passes the check. "task" and unlisted types stop
                // after parsing.
                if(type_query.equals("task")) {

                } else if(type_query.equals("wish")) {
                    // Only "wish" tells the user about an empty phrase; "companion" and
                    // "background2" show nothing in that case.
                    if(sharedPref.getString("curr_wish_phrase", "").length() > 0) {
                        ((MainActivity)activity).showDialogLast();
                    } else {
                        ((MainActivity)activity).showCustomToast(activity.getResources().getString(R.string.error_ai));
                    }
                } else if(type_query.equals("companion")) {
                    if(sharedPref.getString("curr_companion_phrase", "").length() > 0) {
                        ((MainActivity)activity).showDialogOverview();
                    }
                } else if(type_query.equals("background2")) {
                    // curr_wizard defaults to 1 here as in parseJsonAI, so both sides build the
                    // same key when it is unset.
                    int wz =  sharedPref.getInt("curr_wizard", 1);
                    if(sharedPref.getString("curr_background2_"+wz+"_phrase", "").length() > 0) {
                        ((MainActivity)activity).showDialogOverview();
                    }
                }
            }catch (Exception e){}
        }
    }

    /**
     * Same request and parsing as GetAiAnswer2 without a dialog or a follow-up dialog, so the
     * caller must read the stored phrase itself.
     */
    public static class GetAiAnswer extends AsyncTask<String, Integer, String>
    {
        Activity activity;
        String lang, type_query;

        public GetAiAnswer(Activity a, String l, String t_query)
        {
            activity = a;
            lang = l;
            type_query = t_query;
        }

        protected String doInBackground(String... params)
        {
            return new CallPhpServer(activity).getAiAnswer(lang, type_query);

        }
        protected void onPostExecute(String result)
        {
            if(result != null) {
                parseJsonAI(result, activity, type_query);
            }
        }
    }

    /**
     * Stores a successful AI reply under a preference key chosen by type_query and records a
     * content flag when the server sets one. Replies with a nonzero error, no error field or
     * invalid JSON store nothing.
     */
    public static void parseJsonAI(String json_response, Activity act, String type_query) {
        try {
            JSONObject json = new JSONObject(json_response);
            if(json.has("error")) {
                if(json.getInt("error") == 0) {
                    //success
                    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(act);
                    // getString throws when "response" is absent, which skips both the storing and
                    // the flag handling.
                    String response = json.getString("response");
                    if(type_query.equals("detail_info")) {
                        sharedPref.edit().putString("search_new_selected_desc", String.valueOf(response)).commit();
                    } else if(type_query.equals("detail_info2")) {
                        sharedPref.edit().putString("search_task_selected_desc", String.valueOf(response)).commit();
                    } else if(type_query.equals("wish_chance")) {
                        try {
                            // Example: "75%" becomes 75; a reply that is not a number after
                            // removing "%" stores 0.
                            int result_wish = Integer.parseInt(response.replace("%", ""));
                            sharedPref.edit().putInt("lastChanceTmp", result_wish).commit();
                        } catch(Exception e){
                            sharedPref.edit().putInt("lastChanceTmp", 0).commit();
                        }
                    } else if(type_query.equals("checking")) {
                        sharedPref.edit().putString("task_response_proposed_desc", String.valueOf(response)).commit();
                    } else if(type_query.equals("background")) {
                        // "background" is keyed by search_background_id and "background2" by
                        // curr_wizard, both defaulting to 1; for example wizard 3 gives
                        // curr_background2_3_phrase.
                        int id_curr_bg = sharedPref.getInt("search_background_id", 1);
                        sharedPref.edit().putString("curr_"+type_query+"_"+id_curr_bg+"_phrase", String.valueOf(response)).commit();
                    } else if(type_query.equals("background2")) {
                        int id_curr_bg = sharedPref.getInt("curr_wizard", 1);
                        sharedPref.edit().putString("curr_"+type_query+"_"+id_curr_bg+"_phrase", String.valueOf(response)).commit();
                    } else {
                        // Generic types store both the text and a timestamp: "wish" writes
                        // curr_wish_phrase and last_wish_phrase.
                        sharedPref.edit().putString("curr_"+type_query+"_phrase", String.valueOf(response)).commit();
                        sharedPref.edit().putLong("last_"+type_query+"_phrase", System.currentTimeMillis()).commit();
                    }
                    if(json.has("flagged")) {
                        int flagged_user = json.getInt("flagged");
                        if(flagged_user == 1) {
                            sharedPref.edit().putInt("flagged_user", 1).commit();
                            // The counter defaults to 1, so the first flagged reply stores 2 and
                            // each later one adds 1.
                            int current_flags = sharedPref.getInt("flagged_user_count", 1);
                            sharedPref.edit().putInt("flagged_user_count", current_flags+1).commit();
                            sharedPref.edit().putLong("last_flagged", System.currentTimeMillis()).commit();
                        }
                    }

                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes and returns the first question of a category's stored batch, records its id under
     * "cat" plus the category plus "_item_id", and writes the rest back. Example: a batch of 3
     * returns the first and keeps 2; taking the last entry stores an empty string, so the next
     * GetTriviaquestion downloads again.
     */
    public static JSONObject getTriviaQuestion(int id_cat, Activity act) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(act);
        try {
            // The stored text is unescaped before parsing, so it must be in the form written by
            // charactersToXml; any parse failure clears the category and returns null.
            JSONArray incomingarray = new JSONArray(charactersBackXml(sharedPref.getString("questions_cate"+id_cat, "")));
            if(incomingarray.length()>0) {
                JSONObject json_ret = incomingarray.getJSONObject(0);
                if(json_ret.has("id")) {
                    sharedPref.edit().putInt("cat"+id_cat+"_item_id", json_ret.getInt("id")).commit();
                }
                JSONArray new_list = new JSONArray();
                if(incomingarray.length()>1) {
                    for(int i=1; i<incomingarray.length();i++) {
                        new_list.put(incomingarray.getJSONObject(i));
                    }
                    // The remainder is stored escaped, as saveTriviaQuestions stores the batch,
                    // since charactersBackXml unescapes it on the next read.
                    String escaped_rest = charactersToXml(new_list.toString());
                    sharedPref.edit().putString("questions_cate"+id_cat, escaped_rest).commit();
                } else {
                    sharedPref.edit().putString("questions_cate"+id_cat, "").commit();
                }
                // A stored empty array returns null without clearing the entry.
                return json_ret;
            }
        } catch (Exception e) {
            sharedPref.edit().putString("questions_cate"+id_cat, "").commit();
            e.printStackTrace();
        }
        return null;
    }
    public static JSONObject saveTriviaQuestions(JSONArray data, Activity act, int id_cat) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(act);
        try {
            // replaceQuotes turns "&quot;" into an apostrophe before escaping, so those entities
            // come back as apostrophes rather than quotes.
            String escaped_json = charactersToXml(replaceQuotes(data.toString()));
            sharedPref.edit().putString("questions_cate"+id_cat, escaped_json).commit();
            // The batch is stored whole and then read back through getTriviaQuestion, so the
            // returned first question is removed from storage before the caller sees it.
            return getTriviaQuestion(id_cat, act);
        } catch(Exception e){
            sharedPref.edit().putString("questions_cate"+id_cat, "").commit();
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The order matters: "&" is escaped after ">" and "<", so their "&gt;" and "&lt;" become
     * "&amp;gt;" and "&amp;lt;". A paired quote ("") maps to "&quot;", not a single quote.
     */
    public static String charactersToXml(String s){
        String rslt;

        String[] escaped = {"&gt;", "&lt;", "&amp;", "&quot;", "&apos;"};
        // The arrays are paired by index, and each replace runs over the whole string before the
        // next pair, so later pairs act on the output of earlier ones.
        String[] unescaped = {">",  "<",    "&",     "\"\"",   "'"};
        rslt = s;
        for(int i=0; i<escaped.length; i++){
            rslt = rslt.replace(unescaped[i], escaped[i]);
        }

        return rslt;
    }

    /**
     * Turns every "&quot;" into an apostrophe; escaped holds the text searched for and unescaped
     * its replacement.
     */
    public static String replaceQuotes(String s) {
        String rslt;
        String[] escaped = {"&quot;"};
        String[] unescaped = {"'"};
        rslt = s;
        rslt = rslt.replace(escaped[0], unescaped[0]);
        return rslt;
    }

    /**
     * Reverses in the same order. "&amp;gt;" first stays, then "&amp;" becomes "&", which gives
     * "&gt;" and not ">", so the round trip is not exact for < and >.
     */
    public static String charactersBackXml(String s){
        String rslt;

        String[] escaped = {"&gt;", "&lt;", "&amp;", "&quot;", "&apos;"};
        String[] unescaped = {">",  "<",    "&",     "\"\"",   "'"};
        rslt = s;
        // Example round trip: "it's & more" is stored as "it&apos;s &amp; more" and comes back
        // unchanged, since "&" and "'" are the pairs that survive exactly.
        for(int i=0; i<escaped.length; i++){
            rslt = rslt.replace(escaped[i], unescaped[i]);
        }
        return rslt;
    }

    /**
     * ProgressDialog whose message uses MainActivity's asset typeface at 22 sp and whose window
     * does not take focus.
     */
    public static class ProgressDialogEx extends ProgressDialog {
        Context context = null;
        Typeface typeface = null;

        public ProgressDialogEx(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            // The typeface is loaded from the context's assets each time the dialog is created;
            // the message view only exists after super.onCreate, so the lookup follows it, and if
            // it is not found the default style stays.
            typeface = Typeface.createFromAsset(context.getAssets(), MainActivity.TYPEFACE);
            super.onCreate(savedInstanceState);
            TextView message = (TextView) findViewById(android.R.id.message);

            if (message != null) {
                message.setTypeface(typeface);
                message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22f);
            }
            // The dialog does not take input focus.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }


    /**
     * Records a click in a rolling local counter and reports it to the server, then logs the raw
     * reply.
     */
    public static class InsertClick extends AsyncTask<String, Integer, String>
    {
        Activity activity;

        public InsertClick(Activity a)
        {
            activity = a;
        }

        protected String doInBackground(String... params)
        {
            CallPhpServer helper = new CallPhpServer(activity);
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
            long lastClick = sharedPref.getLong("lastClick", 0);
            // Counter resets after 3 minutes without clicks: a last click 4 minutes ago resets to
            // 0 and stores 1, one a minute ago with 2 stored stores 3. Math.abs also measures a
            // stored time in the future by its distance.
            if(Math.abs(System.currentTimeMillis() - lastClick) > (3 * 60000)){
                sharedPref.edit().putInt("currentClicks", 0).commit();
            }
            int currentClicks = sharedPref.getInt("currentClicks", 0);
            sharedPref.edit().putInt("currentClicks", currentClicks+1).commit();
            sharedPref.edit().putLong("lastClick", System.currentTimeMillis()).commit();
            return helper.insertClick();

        }
        protected void onPostExecute(String result) {
            if(result != null){
                Log.d(tag, result);
            }
        }
    }


    /**
     * Reads the user's click count from the activity and, when it is below 5, runs the online
     * check.
     */
    public static class CheckUserClicks extends AsyncTask<String, Integer, Integer>
    {
        Activity activity;

        public CheckUserClicks(Activity a)
        {
            activity = a;
        }

        protected Integer doInBackground(String... params)
        {
            // getUserClicks runs on the worker thread here, not on the UI thread.
            return ((MainActivity)activity).getUserClicks();
        }
        protected void onPostExecute(Integer result) {
            if(result < 5) {
                // The returned online state is discarded; only the call itself happens.
                CallPhpServer.isOnline(activity);
            }
        }
    }


}

package renrenix.com.wishesanddesires;
import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import renrenix.com.wishesanddesires.util.AsynkTasks;
import renrenix.com.wishesanddesires.util.CallPhpServer;
import java.util.Random;

public class MainActivity extends AppCompatActivity {

    Activity activity;
    int numOfDots;

    SharedPreferences sp;
    Dialog dialog;
    TextView body;
    boolean exit_app;

    int step;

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
                if (sp.getInt("flagged_user_count", 0) > 2) {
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
                ((MainActivity) activity).runOnUiThread(new Runnable() {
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
                    int wish = 0, i1;
                    Random rand = new Random();
                    // i1 lies in 0..99, so each band below is its percentage, e.g. 20..39 is 20%.
                    i1 = rand.nextInt(100);

                    switch (step) {
                        case 2:
                            // numberOfWishes values 9, 99 and 499 get fixed milestone messages
                            // instead of the random ones; any other count falls through to the
                            // five-way split.
                            if (sp.getInt("numberOfWishes", 0) == 9) {
                                if (i1 < 33) {
                                    wish = R.string.collapse10;
                                } else if (i1 < 66) {
                                    wish = R.string.collapse11;
                                } else if (i1 < 100) {
                                    // i1 is always below 100, so this branch takes every value
                                    // from 66 to 99, about 34%.
                                    wish = R.string.collapse12;
                                }
                            } else if (sp.getInt("numberOfWishes", 0) == 99) {
                                wish = R.string.collapse100;
                            } else if (sp.getInt("numberOfWishes", 0) == 499) {
                                wish = R.string.collapse500;
                            } else {
                                if (i1 < 20) {
                                    wish = R.string.contactingmars2;
                                } else if (i1 < 40) {
                                    wish = R.string.contactingmars4;
                                } else if (i1 < 60) {
                                    wish = R.string.contactingmars11;
                                } else if (i1 < 80) {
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
                                if (i1 < 33) {
                                    wish = R.string.collapse20;
                                } else if (i1 < 66) {
                                    wish = R.string.collapse21;
                                } else if (i1 < 100) {
                                    wish = R.string.collapse22;
                                }
                            } else if (sp.getInt("numberOfWishes", 0) == 99) {
                                wish = R.string.collapse101;
                            } else if (sp.getInt("numberOfWishes", 0) == 499) {
                                wish = R.string.collapse501;
                            } else {
                                if (i1 < 20) {
                                    wish = R.string.contactingmars6;
                                } else if (i1 < 40) {
                                    wish = R.string.contactingmars3;
                                } else if (i1 < 60) {
                                    wish = R.string.contactingmars9;
                                } else if (i1 < 80) {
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
                ((MainActivity) activity).runOnUiThread(new Runnable() {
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
                    int wish = 0, i1;
                    Random rand = new Random();
                    // Three bands of about 33, 33 and 34 percent choose among three messages.
                    i1 = rand.nextInt(100);

                    switch (step) {

                        case 2:
                            if (i1 < 33) {
                                wish = R.string.xmas_wish11;
                            } else if (i1 < 66) {
                                wish = R.string.xmas_wish12;
                            } else if (i1 < 100) {
                                wish = R.string.xmas_wish13;
                            }
                            // If an exception is thrown here, the empty catch below hides it and
                            // no dialog appears.
                            showDialog(activity.getResources().getString(wish));
                            break;

                        case 3:
                            if (i1 < 33) {
                                wish = R.string.xmas_wish21;
                            } else if (i1 < 66) {
                                wish = R.string.xmas_wish22;
                            } else if (i1 < 100) {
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
                ((MainActivity) activity).runOnUiThread(new Runnable() {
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
                    int wish = 0, i1;
                    Random rand = new Random();
                    i1 = rand.nextInt(100);

                    // Any step other than 2, 3 or 4 shows nothing and leaves the screen as it is.
                    switch (step) {
                        case 2:
                            if (i1 < 33) {
                                wish = R.string.luck_wish11;
                            } else if (i1 < 66) {
                                wish = R.string.luck_wish12;
                            } else if (i1 < 100) {
                                wish = R.string.luck_wish13;
                            }
                            showDialog(activity.getResources().getString(wish));
                            break;

                        case 3:
                            if (i1 < 33) {
                                wish = R.string.luck_wish21;
                            } else if (i1 < 66) {
                                wish = R.string.luck_wish22;
                            } else if (i1 < 100) {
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

package renrenix.com.wishesanddesires;
import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.media.SoundPool;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import renrenix.com.wishesanddesires.util.Lyric;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

public class MainActivity extends AppCompatActivity{

    public static String tag= "renrenix.com.wishes";

    Random random;

    // SharedPreferences
    SharedPreferences sp;

    // SoundPool
    SoundPool soundpool;
    float sound_volume;
    int applause;

    private com.google.android.gms.ads.AdView adView;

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
                ((MainActivity) activity).onBackPressed();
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

}

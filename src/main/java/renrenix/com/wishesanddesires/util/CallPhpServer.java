/*
 * Turns each public request method into a call of post with one endpoint name and alternating
 * name/value strings; post appends the stored "user_id", gets the address from baseUrl, sends the
 * form and reads the reply as UTF-8. Both lookups read the default SharedPreferences on every
 * call, so a change to "server_url" or "user_id" applies to the next request without a new
 * instance. isOnline stands apart and only reports whether an active network is connected.
 */
package renrenix.com.wishesanddesires.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.util.Log;

import renrenix.com.wishesanddesires.MainActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Calls the app's web server. Each request is a POST of URL-encoded form parameters to one
 * endpoint under the base URL (the "server_url" preference, else SERVER_URL) and returns the
 * response body, or null on any failure. The calls block, so they run in doInBackground.
 */
public class CallPhpServer {
	public static final String SERVER_URL = "https://server.example/wishes/";
	/**
	 * Milliseconds, set separately as the connect timeout and the read timeout, so one call can
	 * last longer than 15 s in all.
	 */
	static final int TIMEOUT = 15000;

	Activity activity;
	SharedPreferences sp;

	public CallPhpServer(Activity a) {
		this.activity = a;
		this.sp = PreferenceManager.getDefaultSharedPreferences(a);
	}

	/**
	 * Returns false when there is no active network, when it is not connected, or when the lookup
	 * throws.
	 */
	public static boolean isOnline(Context context) {
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			return info != null && info.isConnected();
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * The prompt is the preference the caller writes just before: "search_new_selected" (the
	 * user's wish) for "wish" and "wish_chance", else "search_" plus the type.
	 */
	public String getAiAnswer(String lang, String type) {
		// For a type "x" the key is "search_x"; a missing preference sends an empty prompt.
		String prompt_key = "search_" + type;
		if (type.equals("wish") || type.equals("wish_chance")) {
			prompt_key = "search_new_selected";
		}
		return post("ai.php", "prompt", sp.getString(prompt_key, ""), "type", type, "lang", lang);
	}

	public String getRemoteTriviaQuestions(int category) {
		return post("trivia.php", "category", String.valueOf(category));
	}

	public String sendPToken(String token, String product) {
		return post("ptoken.php", "token", token, "product", product);
	}

	public String checkPToken(String token, String product) {
		return post("check_ptoken.php", "token", token, "product", product);
	}

	public String checkValidToken(String token, String product) {
		return post("valid_token.php", "token", token, "product", product);
	}

	public String checkValidSubscription(String token, String product) {
		return post("valid_subs.php", "token", token, "product", product);
	}

	public String checkRedeemCode(String code) {
		return post("redeem.php", "code", code);
	}

	public String checkAds() {
		return post("ads.php");
	}

	public String insertClick() {
		return post("click.php");
	}

	/**
	 * A base without a trailing slash gains one, so ".../wishes" plus "ai.php" gives
	 * ".../wishes/ai.php" and not ".../wishesai.php".
	 */
	String baseUrl() {
		String base = sp.getString("server_url", "");
		if (base == null || base.length() == 0) {
			base = SERVER_URL;
		}
		if (!base.endsWith("/")) {
			base += "/";
		}
		return base;
	}

	/**
	 * POSTs the name/value pairs plus "user_id" to the endpoint. Returns the body on HTTP 200,
	 * else null.
	 */
	String post(String endpoint, String... params) {
		HttpURLConnection conn = null;
		try {
			StringBuilder form = new StringBuilder();
			// Reads params two at a time; with an odd count the last string has no partner and is
			// not sent.
			for (int i = 0; i + 1 < params.length; i += 2) {
				append(form, params[i], params[i + 1]);
			}
			// Every request carries "user_id" as its last field, empty when the preference is
			// unset, even when no other parameters are given.
			append(form, "user_id", sp.getString("user_id", ""));
			// The body is encoded before connecting because fixed-length streaming needs its exact
			// byte count up front.
			byte[] body = form.toString().getBytes("UTF-8");

			conn = (HttpURLConnection) new URL(baseUrl() + endpoint).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();

			// Any status other than 200, including other 2xx codes, yields null, just as a network
			// error does.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.d(MainActivity.tag, endpoint + " answered HTTP " + conn.getResponseCode());
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] chunk = new byte[4096];
			int n;
			while ((n = in.read(chunk)) != -1) {
				buf.write(chunk, 0, n);
			}
			in.close();
			// The reply is decoded as UTF-8 whatever charset the server declares.
			return buf.toString("UTF-8");
		} catch (Exception e) {
			// Timeouts, bad URLs and I/O errors all end here, so callers get the same null as for
			// a non-200 reply.
			Log.d(MainActivity.tag, "Error calling " + endpoint + ": " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Null values become empty and "&" goes only between pairs, so ("code", "a b") then
	 * ("user_id", "u1") gives "code=a+b&user_id=u1".
	 */
	static void append(StringBuilder form, String name, String value) throws Exception {
		if (form.length() > 0) {
			form.append('&');
		}
		form.append(URLEncoder.encode(name, "UTF-8")).append('=')
				.append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
	}
}

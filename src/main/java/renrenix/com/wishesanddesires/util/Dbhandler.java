/*
 * Saves wishes in default SharedPreferences as a string set under "saved_wishes". Each wish is
 * written with Wish.to_db_save and read back by splitting the string on "--_--". Every call reads
 * the set again rather than caching it. Adding and removing work on a copy of the set that is then
 * committed. Keys are kept unique by a lookup that parses every stored entry again. destroyWish
 * shows its toast through MainActivity, so the Activity must be one.
 */
package renrenix.com.wishesanddesires.util;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import renrenix.com.wishesanddesires.MainActivity;
import renrenix.com.wishesanddesires.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class Dbhandler {
	
	Activity activity;
	
	public Dbhandler(Activity a) {
		this.activity = a;
	}
	
	/**
	 * Fields are read in order: key, chance, wish, response, message, analysis, and an optional
	 * date. An entry with fewer than six parts, or with a non-numeric key or chance, is logged and
	 * skipped. The result is ordered by Wish's compareTo.
	 */
	public ArrayList<Wish> getUserWishes() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
		Set<String> wishes = sp.getStringSet("saved_wishes", new HashSet<String>());
		ArrayList<Wish> w_l = new ArrayList<Wish>();
		
		for (String w : wishes) {
			try {
				String[] data_parts = w.split("--_--");
				int id = Integer.parseInt(data_parts[0]);
				int cha = Integer.parseInt(data_parts[1]);
				String wi = data_parts[2];
				String res_w = data_parts[3];
				String message = data_parts[4];
				String analysis = data_parts[5];
				String date = "";
				// Entries saved without a date get an empty date rather than failing to parse.
				if (data_parts.length > 6) {
					date = data_parts[6];
				}
				Wish _w = new Wish(id, cha, wi, res_w, message,analysis,date);
				w_l.add(_w);
			} catch(Exception e) {
				e.printStackTrace();
				Log.d(MainActivity.tag, "Error parsing wishes. "+e.getMessage());
			}
		}
		Collections.sort(w_l);
		return w_l;
	}
	
	/**
	 * Scans a freshly parsed list, so only entries that parse are found, and the cost grows with
	 * the number of saved wishes.
	 */
	public boolean checkWishExists(int key) {
		ArrayList<Wish> wishes = getUserWishes();
		boolean exists = false;

		for (Wish w : wishes) {
			if (w.getKey() == key) {
				return true;
			}
		}
		return exists;
	}
	
	public void addNewWish(Wish w) {
		if (checkWishExists(w.getKey()) == false) {

			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
			// The set returned by getStringSet must not be modified directly, so a copy is edited
			// and written back.
			Set<String> wishes = new HashSet<String>(sp.getStringSet("saved_wishes", new HashSet<String>()));
			// Any date already on the wish is replaced by today's date at save time.
			w.setDate(getCurrentDate());
			wishes.add(w.to_db_save());
			sp.edit().putStringSet("saved_wishes", wishes).commit();
			Log.d(MainActivity.tag, "WISH SAVED");
		}
	}
	
	public void destroyWish(Wish w) {
		if (checkWishExists(w.getKey())) {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
			Set<String> wishes = new HashSet<String>(sp.getStringSet("saved_wishes", new HashSet<String>()));
			// Removal matches the exact serialized string, not just the key, so w must serialize
			// the same way as the stored entry.
			wishes.remove(w.to_db_save());
			sp.edit().putStringSet("saved_wishes", wishes).commit();
			Log.d(MainActivity.tag, "WISH REMOVED");
			((MainActivity) activity).showCustomToast(this.activity.getResources().getString(R.string.wish_deleted));
		}
	}
	
	/**
	 * Returns the date as year, month and day separated by dashes in the default locale, or an
	 * empty string if formatting throws.
	 */
	public String getCurrentDate() {
		String formattedDate = "";
		try {
			Calendar c = Calendar.getInstance();   // this gets the time at the instantiation of c
			System.out.println("Current time => " + c.getTime());
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			formattedDate = df.format(c.getTime());  // c.getTime() fetches c's time
		} catch(Exception e) {}
		return formattedDate;
	}
}

/*
 * Holds an app entry with an English name, an optional Spanish name, a package and a drawable
 * name. It also carries static device helpers built on default SharedPreferences. setLanguage
 * stores a two-letter language and, when the language has changed since the last run, clears
 * background entries, resets phrase state and starts a new companion request. checkValidCountry
 * looks up the country with getUserCountry and sets valid_country against a list held in
 * preferences. isTablet reads the screen size class from the configuration.
 */
package renrenix.com.wishesanddesires.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class DuhnnApps {
	public String app_name;
	public String app_name_es;
	public String package_name;
	public String drawable_name;
	
	public DuhnnApps(String app_name_en, String app_name_es, String package_name, String drawable_name) {
		this.app_name = app_name_en;
		this.app_name_es = app_name_es;
		this.package_name = package_name;
		this.drawable_name = drawable_name;
	}
	
	/**
	 * The Spanish name defaults to an empty string when only one name is given.
	 */
	public DuhnnApps(String app_name, String package_name, String drawable_name) {
		this.app_name_es = "";
		this.app_name = app_name;
		this.package_name = package_name;
		this.drawable_name = drawable_name;
	}
	
	public static void setLanguage(Activity activity) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
		// If the configuration lookup below throws, this default-locale language is the value that
		// still gets stored.
		String lang = Locale.getDefault().getLanguage();

		try {
			// substring(0,2) throws for a language shorter than two characters. In that case the
			// catch keeps the default-locale value.
			lang = activity.getResources().getConfiguration().locale.getLanguage().substring(0,2);

			// Catalan, Basque and Galician users are treated as Spanish.
			if (lang.equals("ca") || lang.equals("eu")|| lang.equals("gl")) {
				lang = "es";
			}

			Log.d(CustomAdapter.tag, "Language: "+lang);
			Log.d(CustomAdapter.tag, "LAst Language: "+sp.getString("last_language", ""));
			sp.edit().putString("language",lang.toLowerCase()).commit();
			//SE HA CAMBIADO EL LENGUAJE
			if (sp.getString("last_language", "").length() > 0 && !sp.getString("last_language", "").equals(lang)) {
				clean_shared_prefs(activity);

				sp.edit().putString("curr_pond_phrase", "").commit();
				sp.edit().putLong("last_pond_phrase", 0).commit();
				sp.edit().putString("curr_companion_phrase", "").commit();
				sp.edit().putLong("last_companion_phrase", 0).commit();
				sp.edit().putLong("last_companion_phrase", System.currentTimeMillis()).commit();
				// Requests a new companion phrase using the uppercased stored language, so "es" is
				// sent as "ES".
				new AsynkTasks.GetAiAnswer(activity,sp.getString("language", "en").toUpperCase(),"companion").execute();
			}
		} catch(Exception e) {
			e.printStackTrace();
		}

		// last_language is written after the comparison, so the next call compares against this
		// run's value. It is written even when the lookup threw.
		sp.edit().putString("last_language", lang.toLowerCase()).commit();
		sp.edit().putString("language", lang.toLowerCase()).commit();
	}
	
	/**
	 * Sets the value of every key starting with "curr_background2" or "curr_background_" to an
	 * empty string. The keys are kept, not removed, and each write is committed separately.
	 */
	public static void clean_shared_prefs(Context c) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(c);
		for (Map.Entry<String, ?> entry : sp.getAll().entrySet()) {
			if (entry.getKey().toString().startsWith("curr_background2")) {
				sp.edit().putString(entry.getKey(), "").commit();
		    } else if (entry.getKey().toString().startsWith("curr_background_")) {
		    	sp.edit().putString(entry.getKey(), "").commit();
		    }
		}
	}
	
	public static void checkValidCountry(Activity activity) {
		try {
				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
				String code = getUserCountry(activity);
				if (code != null) {
					sp.edit().putString("curr_country",code.toLowerCase()).commit();
				}
				// The default list is used only while the preference is unset. Entries are
				// separated by "---".
				String not_valid_countries = sp.getString("not_valid_countries","co---eg---jp");
				// valid_country is reset to true on every call and set back to false only on a
				// match. If no country is found, the previously stored curr_country is still
				// checked.
				sp.edit().putBoolean("valid_country", true).commit();

				String curr_country = sp.getString("curr_country", "");
				for (String country : not_valid_countries.split("---")) {
					if (country.equals(curr_country)) {
						sp.edit().putBoolean("valid_country", false).commit();
						// A restricted country also has view_restriction2 zeroed, and the loop
						// stops at the first match.
						sp.edit().putInt("view_restriction2", 0).commit();
						return;
					}
				}
		} catch(Exception e) {e.printStackTrace();}
	}
	
	/**
	 * Tries sources in order: the SIM country, then the network country on non-CDMA phones, then
	 * the network country when the SIM is ready, and finally the locale's country. It returns null
	 * only if an exception is thrown.
	 */
	public static String getUserCountry(Activity a) {
		try {
			final TelephonyManager tm = (TelephonyManager) a.getSystemService(Context.TELEPHONY_SERVICE);
			final String simCountry = tm.getSimCountryIso();
			// Only a two-letter code is accepted; anything else falls through to the next source.
			if (simCountry != null && simCountry.length() == 2) { // SIM country code is available
				return simCountry.toLowerCase();
			}
			else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) { // device is not CDMA
				String networkCountry = tm.getNetworkCountryIso();
				if (networkCountry != null && networkCountry.length() == 2) { // network country code is available
					return networkCountry.toLowerCase();
				}
			}
		    TelephonyManager telephonyManager = (TelephonyManager)
		    		a.getSystemService(Context.TELEPHONY_SERVICE);
			if (telephonyManager != null){
				switch (telephonyManager.getSimState()){
					case TelephonyManager.SIM_STATE_ABSENT:
						TimeZone timezone = TimeZone.getDefault();
						String localGmtTime = timezone.getDisplayName();
						String timezoneID = timezone.getID();
						break;
					case TelephonyManager.SIM_STATE_READY:
						return telephonyManager.getNetworkCountryIso();
				}
			}

			// The locale country may be uppercase or empty. checkValidCountry lowercases whatever
			// it receives.
			return a.getResources().getConfiguration().getLocales().get(0).getCountry();
		} catch(Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns true for the large and extra-large screen size classes, and false if reading the
	 * configuration throws.
	 */
	public static boolean isTablet(Context context) {
		try {
			return (context.getResources().getConfiguration().screenLayout
					& Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
		} catch(Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}

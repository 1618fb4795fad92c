package renrenix.com.wishesanddesires.util;

import android.app.Activity;
import android.util.Log;

import renrenix.com.wishesanddesires.MainActivity;

/**
 * Installer check. It only logs which package installed the app; nothing reads a result.
 */
public class Security {

	public static void check_installer(Activity activity) {
		try {
			// getInstallerPackageName gives null when no installer is recorded, so "null" is
			// logged, e.g. for an adb install.
			String installer = activity.getPackageManager().getInstallerPackageName(activity.getPackageName());
			Log.d(MainActivity.tag, "Installed by: " + installer);
		} catch (Exception e) {
			Log.d(MainActivity.tag, "Installer unknown: " + e.getMessage());
		}
	}
}

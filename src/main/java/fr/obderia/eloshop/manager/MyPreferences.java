/*
 * Thin wrapper over the default shared preferences for the iBeacon finder switch and for arbitrary
 * string, int and boolean keys. Each write is committed synchronously.
 */
package fr.obderia.eloshop.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

public class MyPreferences {
	private SharedPreferences mPrefs;
	
	public MyPreferences(Context context) {
		mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public boolean iBeaconFinderIsEnabled() {
		// With no stored choice, the finder is on for API level 18 and later and off below it.
		return mPrefs.getBoolean("ibeacon_finder_is_enabled", Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2);
	}
	public void enableIBeaconFinder(boolean enable) {
		putBoolean("ibeacon_finder_is_enabled", enable);
	}
	
	public String getString(String name) {
		// Returns null when the key has never been written.
		return mPrefs.getString(name, null);
	}
	public void putString(String name, String value) {
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putString(name, value);
		editor.commit();
	}
	public void putInt(String name, int value) {
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putInt(name, value);
		editor.commit();
	}
	public void putBoolean(String name, boolean value) {
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putBoolean(name, value);
		editor.commit();
	}
}

/*
 * Lets the user edit the default play mode and reads it back for other code. onCreate points the
 * preference manager at a private named store before inflating the screen, so the XML preferences
 * write to the same store that loadPlayMode reads. While the screen is in front, the activity
 * listens to that store and refreshes list summaries.
 */
package com.mivorio.dev1663.app30255;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

public class PodcastPreferences extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
	// Names of preferences shared with other activities
	public static final String PREFS_NAME = "com.mivorio.dev1663.app30255.PodcastPreferences";
	public static final String DEFAULT_PLAY_MODE = "DEFAULT_PLAY_MODE";

	private ListPreference playModePreference;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// set preference store name
		PreferenceManager prefManager = getPreferenceManager();
		// Must run before addPreferencesFromResource, or the inflated preferences would bind to
		// the default store instead of PREFS_NAME.
		prefManager.setSharedPreferencesName(PREFS_NAME);
		prefManager.setSharedPreferencesMode(Context.MODE_PRIVATE);
		addPreferencesFromResource(R.xml.podcast_prefs);		
		
		// find playMode preference
		playModePreference = (ListPreference)getPreferenceScreen().findPreference(DEFAULT_PLAY_MODE);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// show summary for playMode preference
		playModePreference.setSummary(playModePreference.getEntry().toString());
		
		// start listening for preference changes
		getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).registerOnSharedPreferenceChangeListener(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		// stop listening while the screen is not in front
		getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(this);
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences settings, String key) {
		// findPreference returns null for keys not on this screen, and the instanceof check then
		// skips them, so only list preferences get a refreshed summary.
		Preference pref = this.findPreference(key);
		if(pref instanceof ListPreference) {
			ListPreference listPref = (ListPreference)pref;
			pref.setSummary(listPref.getEntry());
		}
	}
	
	//
	// Static methods for managing stored preferences
	//
	
	// Read saved play mode
	public static PlayerType loadPlayMode(Context context) {
		// STREAM is used when the store is unavailable and is also the fallback name when nothing
		// was saved; a stored string that is not a PlayerType constant name makes valueOf throw
		// IllegalArgumentException.
		PlayerType playMode = PlayerType.STREAM;
		SharedPreferences settings = context.getSharedPreferences(PodcastPreferences.PREFS_NAME, Context.MODE_PRIVATE);
		if(settings != null) {
			String value = settings.getString(DEFAULT_PLAY_MODE, PlayerType.STREAM.name());
			playMode = PlayerType.valueOf(value);
		}
		return playMode;
	}
}

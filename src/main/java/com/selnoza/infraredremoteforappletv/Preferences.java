package com.selnoza.infraredremoteforappletv;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The settings screen: pref_awake, pref_haptic, pref_layout and pref_keyboard, read by the
 * remote and the keyboard screen from the default shared preferences.
 */
public class Preferences extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}

/*
 * Shows the settings from R.xml.preferences and listens for changes only while the screen is in
 * front. The listener is registered in onResume and removed in onPause. A change of the
 * consumption-units key starts the conversion dialog with the newly chosen unit.
 */
package com.braderio.carloglibrary.activities.usersettings;

import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.braderio.carloglibrary.R;
import com.braderio.carloglibrary.Utils;
import com.braderio.carloglibrary.activities.fuelconsumption.ConsumptionUnits;

/**
 * The user's settings. When the consumption units change, the stored records are converted to the
 * new units.
 */
public class UserSettingsActivity extends PreferenceActivity implements OnSharedPreferenceChangeListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the unregister in onPause, so no callbacks arrive once the screen leaves the
		// front.
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}

	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		if (Utils.SETTINGS_CONSUMPTION_UNITS.equals(key)) {
			// The stored int is the enum ordinal; a missing value reads as 0, which getByKey maps
			// to liters_per_100_km.
			new ChangeConsumptionUnitsProgressDialog(this,
					ConsumptionUnits.getByKey(sharedPreferences.getInt(key, 0))).show();
		}
	}
}

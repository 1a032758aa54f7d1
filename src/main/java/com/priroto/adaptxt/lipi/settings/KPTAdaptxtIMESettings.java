package com.priroto.adaptxt.lipi.settings;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import com.priroto.adaptxt.lipi.KPTBackupRestoreService;
import com.priroto.adaptxt.lipi.R;

/**
 * The keyboard's settings: rows that open the add-ons, learn-from, customisation, help, recommend
 * and upgrade screens (by their intents in prefs.xml), the Korean keyboard layout, and rows that
 * back up or restore the user's data.
 */
public class KPTAdaptxtIMESettings extends PreferenceActivity {

	private static final String RESTORE_DATA = "restore_data";

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.prefs);
	}

	/**
	 * A backup row's key is the backup type it starts; the restore row starts the restore.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		String key = preference.getKey();
		if (key != null && (key.startsWith("backup_data") || key.equals("timed_backup_data"))) {
			Intent intent = new Intent(this, KPTBackupRestoreService.class);
			intent.setAction("backup_data");
			intent.putExtra("backup_data_type", key);
			startService(intent);
			return true;
		} else if (RESTORE_DATA.equals(key)) {
			Intent intent = new Intent(this, KPTBackupRestoreService.class);
			intent.setAction(RESTORE_DATA);
			startService(intent);
			return true;
		}
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}
}

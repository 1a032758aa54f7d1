/*
 * Sets up a trial countdown once and holds state that outlives any one activity. On first start
 * onCreate stores the day count in the default shared preferences and schedules a daily alarm that
 * starts TrialAlaramService; on later starts the stored key skips both steps. The three
 * collections are created once per application object and handed out live, so every caller shares
 * and changes the same maps and list.
 */
package com.priroto.adaptxt.lipi;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The application: keeps the add-on screen's downloads and parsed add-ons across activity
 * instances, and starts the trial countdown on the first start.
 */
public class AdaptxtApplication extends Application {

	private static final String TRIAL_ACTION = "com.priroto.adaptxt.trial.alaramservice";
	private static final int TRIAL_DAYS = 30;

	private final Map<String, KPTSetupWizardAddons.DownloadAddOnTask> mWizardDownloadTask = new HashMap<String, KPTSetupWizardAddons.DownloadAddOnTask>();
	private final Map<String, KPTSetupWizardAddons.AddonData> mWizardAddOnDataMap = new HashMap<String, KPTSetupWizardAddons.AddonData>();
	private final ArrayList<String> mInstallingList = new ArrayList<String>();

	@Override
	public void onCreate() {
		super.onCreate();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The key's presence, not its value, marks a first start, so a count that has fallen to 0
		// does not restart the trial.
		if (!prefs.contains("adaptxt_trial_days_remaining")) {
			prefs.edit().putInt("adaptxt_trial_days_remaining", TRIAL_DAYS).commit();
			// One countdown step a day; TrialAlaramService cancels this alarm when the count ends.
			Intent service = new Intent(this, TrialAlaramService.class);
			service.setAction(TRIAL_ACTION);
			PendingIntent pintent = PendingIntent.getService(this, 1, service, PendingIntent.FLAG_IMMUTABLE);
			AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
			// The first run fires one day from now, then once a day; RTC does not wake the device,
			// so a run that falls due while it sleeps waits until it wakes.
			alarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY,
					AlarmManager.INTERVAL_DAY, pintent);
		}
	}

	public Map<String, KPTSetupWizardAddons.DownloadAddOnTask> getWizardDownloadTask() {
		return mWizardDownloadTask;
	}

	public Map<String, KPTSetupWizardAddons.AddonData> getWizardAddOnDataMap() {
		return mWizardAddOnDataMap;
	}

	public ArrayList<String> getInstallingList() {
		return mInstallingList;
	}
}

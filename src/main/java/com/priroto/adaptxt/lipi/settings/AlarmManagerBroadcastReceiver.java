/*
 * Copies the boolean "tirgger" extra of the received alarm broadcast into the "user_paid_already"
 * preference.
 */
package com.priroto.adaptxt.lipi.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

public class AlarmManagerBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		// A missing extra gives false, which clears the stored flag.
		boolean flag = intent.getBooleanExtra("tirgger", false);
	

		PreferenceManager
				.getDefaultSharedPreferences(context)
				.edit()
				.putBoolean(
						"user_paid_already",flag).commit();
	}

}

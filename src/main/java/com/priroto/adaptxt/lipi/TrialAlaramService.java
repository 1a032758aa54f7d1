/*
 * Counts down a trial, one step per start that carries the trial action. Each such start
 * decrements "adaptxt_trial_days_remaining" and stops the service. A start that reads 0 instead
 * sets "adaptxt_trail_license_expired", cancels the repeating alarm and stops, and a missing value
 * (-1) changes nothing. The service cannot be bound.
 */
package com.priroto.adaptxt.lipi;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

/**
 * Alarm Service which used to track the License of product.
 * 
 */
public class TrialAlaramService extends Service
{

    private static final String TAG = "TrialAlaramService";

    private AlarmManager mAlarmManager;
    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    
    public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
    public int onStartCommand(Intent intent, int flags, int startId)
	{
    	Log.e("TrialAlaramService"," TrialAlaramService onStartCommand *****");
    	// A null intent or any other action skips the trial logic and falls through to the default
    	// return.
    	if (intent != null && "com.priroto.adaptxt.trial.alaramservice".equalsIgnoreCase(intent.getAction()))
		{
    		SharedPreferences mSharedPref = PreferenceManager.getDefaultSharedPreferences(this);
    		int trailPeriodInSettings = mSharedPref.getInt("adaptxt_trial_days_remaining", -1);
    		// -1 is the default for a missing key, so nothing happens before a trial length has
    		// been stored.
    		if(trailPeriodInSettings!=-1){
    			if (trailPeriodInSettings == 0) {
    				mSharedPref.edit().putBoolean("adaptxt_trail_license_expired", true).commit();
    				Intent service = new Intent(this, TrialAlaramService.class);
    				service.setAction("com.priroto.adaptxt.trial.alaramservice");
    				// Cancelling only removes an alarm whose PendingIntent matches this one: the
    				// same service, the same action and request code 1.
    				PendingIntent pintent = PendingIntent.getService(this, 1, service, 0);
    				mAlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
    				mAlarmManager.cancel(pintent);
    				stopSelf();
    				return Service.START_STICKY_COMPATIBILITY;
    			}
				// Example: a stored value of 3 becomes 2, then 1, then 0 over three runs, and the
				// fourth run sees 0 and expires the trial.
				mSharedPref.edit().putInt("adaptxt_trial_days_remaining", trailPeriodInSettings - 1).commit();
    			stopSelf();
    		}
		}
    	// Returns the base Service result on every path except expiry.
    	return super.onStartCommand(intent, flags,startId);
    }
}

/*
 * Checks the trial countdown that is kept in default shared preferences. Start-up of the
 * application seeds thirty days and schedules a repeating daily alarm whose intent carries the
 * trial action. Each run of TrialAlaramService started with that action lowers the count, sets the
 * expired flag at zero and cancels the alarm. Tests seed or remove the count first, then call
 * startWithAction, which also proves that the action resolves to the service.
 */
package com.priroto.adaptxt.lipi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TrialAlaramServiceTest {

    private static final String ACTION = "com.priroto.adaptxt.trial.alaramservice";

    private final Context mContext = RuntimeEnvironment.getApplication();
    private final SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);

    private void startWithAction() {
        // The manifest's filter resolves the action to the service, as the alarm does.
        Intent intent = new Intent(ACTION).setPackage(mContext.getPackageName());
        // If this fails, the manifest no longer routes the action to the service, so the alarm
        // would not reach it, even though buildService below would still run the service directly.
        assertEquals(TrialAlaramService.class.getName(),
                mContext.getPackageManager().resolveService(intent, 0).serviceInfo.name);
        // startCommand(0, 1) passes no flags and start id 1, with the same intent that the alarm
        // would deliver.
        Robolectric.buildService(TrialAlaramService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void theFirstStartOfTheAppStartsADailyCountdown() {
        AlarmManager alarms = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        // The test stores nothing, so the 30 and the scheduled alarm can only come from
        // application start-up.
        assertEquals(30, mPrefs.getInt("adaptxt_trial_days_remaining", -1));
        assertEquals(AlarmManager.INTERVAL_DAY, shadowOf(alarms).peekNextScheduledAlarm().interval);
        Intent alarm = shadowOf(shadowOf(alarms).peekNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(ACTION, alarm.getAction());
    }

    @Test
    public void eachStartLowersTheDaysLeft() {
        // A run takes one day off, so 3 becomes 2, and the expired flag stays unset because the
        // count has not reached zero.
        mPrefs.edit().putInt("adaptxt_trial_days_remaining", 3).commit();
        startWithAction();
        assertEquals(2, mPrefs.getInt("adaptxt_trial_days_remaining", -1));
        assertFalse(mPrefs.getBoolean("adaptxt_trail_license_expired", false));
    }

    @Test
    public void atZeroTheTrialExpiresAndTheAlarmIsCancelled() {
        // The daily alarm that the application's first start set is the one to cancel.
        AlarmManager alarms = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        // Exactly one alarm is expected beforehand, so the empty list at the end proves that this
        // alarm was cancelled.
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        mPrefs.edit().putInt("adaptxt_trial_days_remaining", 0).commit();

        startWithAction();

        assertTrue(mPrefs.getBoolean("adaptxt_trail_license_expired", false));
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
    }

    @Test
    public void noStoredCountChangesNothing() {
        mPrefs.edit().remove("adaptxt_trial_days_remaining").commit();
        startWithAction();
        // contains() checks for absence rather than a default value, so this proves that the
        // service wrote neither the count nor the expired flag back.
        assertFalse(mPrefs.contains("adaptxt_trial_days_remaining"));
        assertFalse(mPrefs.contains("adaptxt_trail_license_expired"));
    }
}

/*
 * Sends the receiver an intent carrying the boolean extra "tirgger" and checks that
 * user_paid_already is then stored as true in the default shared preferences.
 */
package com.priroto.adaptxt.lipi.settings;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AlarmManagerBroadcastReceiverTest {

    @Test
    public void theTriggerExtraSetsThePaidFlag() {
        Context context = RuntimeEnvironment.getApplication();
        context.sendBroadcast(new Intent(context, AlarmManagerBroadcastReceiver.class).putExtra("tirgger", true));
        // Idling the main looper runs the delivered broadcast before the preference is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("user_paid_already", false));
    }
}

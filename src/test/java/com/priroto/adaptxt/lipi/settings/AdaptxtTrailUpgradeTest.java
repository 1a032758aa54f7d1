/*
 * Checks the upgrade screen's two paths. A user with the premium_user flag gets a dialog naming
 * the trial days left, and its positive button opens the store page and finishes the screen. A
 * user without the flag is sent to the store page at once. Both tests build the activity with
 * create() only and read what it started through Robolectric shadows.
 */
package com.priroto.adaptxt.lipi.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AdaptxtTrailUpgradeTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    @Test
    public void showsTheDaysLeftAndBuyOpensTheStore() {
        // commit() stores the values before create() reads them; 12 is the number the dialog
        // message must then contain.
        PreferenceManager.getDefaultSharedPreferences(mContext).edit()
                .putBoolean("premium_user", true).putInt("adaptxt_trial_days_remaining", 12).commit();
        AdaptxtTrailUpgrade activity = Robolectric.buildActivity(AdaptxtTrailUpgrade.class).create().get();

        // The dialog is taken as the latest one shown, so it must be the one that create() opened.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        assertTrue(message, message.contains("12"));

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs anything the click posted, before the started activity and
        // the finishing state are checked.
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.priroto.adaptxt.premium", store.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aUserWithoutTheFlagGoesStraightToTheStore() {
        // Nothing is written to preferences here, so the flag is absent and the store intent is
        // expected with no dialog in between.
        AdaptxtTrailUpgrade activity = Robolectric.buildActivity(AdaptxtTrailUpgrade.class).create().get();
        assertEquals("market://details?id=com.priroto.adaptxt.premium",
                shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(activity.isFinishing());
    }
}

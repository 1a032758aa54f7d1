/*
 * Robolectric tests of the recommend settings screen. Each test builds the activity, taps one
 * preference by name, and checks either the intent that was started or the toast that was shown.
 * The network state and the core_initialized flag in the default shared preferences are set before
 * the tap or the build, because the expected outcome depends on them.
 */
package com.priroto.adaptxt.lipi.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.priroto.adaptxt.lipi.KPTTestHost;
import com.priroto.adaptxt.lipi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class KPTPrefsRecommendTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    /**
     * Builds a fresh activity through setup(), which runs create, start and resume. A test that
     * changes preferences calls this again, so the check is made on a screen built after the
     * change.
     */
    private KPTPrefsRecommend open() {
        return Robolectric.buildActivity(KPTPrefsRecommend.class).setup().get();
    }


    @Test
    public void shareSendsAChooserWithTheShareText() {
        KPTPrefsRecommend activity = open();
        KPTTestHost.tapPreference(activity, "Share");
        // The shadow queues started intents. getNextStartedActivity takes the oldest one and gives
        // null when none was started; the offline check below relies on that null.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text is the share_data string with the fixed link appended directly, with no
        // separator.
        assertEquals(mContext.getString(R.string.share_data) + "http://goo.gl/WoSBS", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void likeOpensTheLikeScreenOnlyOnline() {
        KPTPrefsRecommend activity = open();
        KPTTestHost.setWifi(false);
        KPTTestHost.tapPreference(activity, "Like");
        // While offline, no activity starts, and the no-network toast is shown instead.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(mContext.getString(R.string.no_network_connectivity), ShadowToast.getTextOfLatestToast());

        KPTTestHost.setWifi(true);
        KPTTestHost.tapPreference(activity, "Like");
        Intent like = shadowOf(activity).getNextStartedActivity();
        assertEquals(KPTLikeActivity.class.getName(), like.getComponent().getClassName());

        // The Like screen is built from the intent that the recommend screen sent. It must start
        // an activity whose data is the link and then finish itself.
        KPTLikeActivity likeActivity = Robolectric.buildActivity(KPTLikeActivity.class, like).setup().get();
        assertEquals("http://goo.gl/WoSBS", shadowOf(likeActivity).getNextStartedActivity().getDataString());
        assertTrue(likeActivity.isFinishing());
    }

    @Test
    public void feedbackWithTheStoreRemovedButItsDataKeptSaysNoStoreIsThere() {
        PreferenceManager.getDefaultSharedPreferences(mContext).edit().putBoolean("core_initialized", true).commit();
        KPTTestHost.setWifi(true);
        // The flag and the network are set up first, so that the missing store is the only reason
        // for the outcome.
        shadowOf(mContext.getPackageManager()).deletePackage("com.android.vending");
        // As on a phone, a link that no activity handles throws.
        shadowOf((Application) mContext).checkActivities(true);
        KPTTestHost.tapPreference(open(), "write_feedback");
        // The screen must absorb the throwing link and show the android_market_app_unav toast.
        assertEquals(mContext.getString(R.string.android_market_app_unav), ShadowToast.getTextOfLatestToast());
    }

    @Test
    @SuppressWarnings("deprecation")
    public void feedbackIsDisabledUntilTheEngineHasStarted() {
        assertFalse(open().findPreference("write_feedback").isEnabled());
        // The preference is checked again on a second, freshly built screen, made after the flag
        // is committed.
        PreferenceManager.getDefaultSharedPreferences(mContext).edit().putBoolean("core_initialized", true).commit();
        assertTrue(open().findPreference("write_feedback").isEnabled());
    }
}

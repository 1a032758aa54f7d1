package com.priroto.adaptxt.lipi.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import com.priroto.adaptxt.lipi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class KPTPrefsRecommendTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    private KPTPrefsRecommend open() {
        return Robolectric.buildActivity(KPTPrefsRecommend.class).setup().get();
    }

    /** Taps a row of the list, as the user does. */
    @SuppressWarnings("deprecation")
    private void tap(KPTPrefsRecommend activity, String key) {
        ListView list = activity.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (key.equals(((Preference) list.getAdapter().getItem(i)).getKey())) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError(key);
    }

    @Test
    public void shareSendsAChooserWithTheShareText() {
        KPTPrefsRecommend activity = open();
        tap(activity, "Share");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(mContext.getString(R.string.share_data) + "http://goo.gl/WoSBS", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void likeOpensTheLikeScreenOnlyOnline() {
        KPTPrefsRecommend activity = open();
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        tap(activity, "Like");
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(mContext.getString(R.string.no_network_connectivity), ShadowToast.getTextOfLatestToast());

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        tap(activity, "Like");
        Intent like = shadowOf(activity).getNextStartedActivity();
        assertEquals(KPTLikeActivity.class.getName(), like.getComponent().getClassName());

        KPTLikeActivity likeActivity = Robolectric.buildActivity(KPTLikeActivity.class, like).setup().get();
        assertEquals("http://goo.gl/WoSBS", shadowOf(likeActivity).getNextStartedActivity().getDataString());
        assertTrue(likeActivity.isFinishing());
    }

    @Test
    @SuppressWarnings("deprecation")
    public void feedbackIsDisabledUntilTheEngineHasStarted() {
        assertFalse(open().findPreference("write_feedback").isEnabled());
        PreferenceManager.getDefaultSharedPreferences(mContext).edit().putBoolean("core_initialized", true).commit();
        assertTrue(open().findPreference("write_feedback").isEnabled());
    }
}

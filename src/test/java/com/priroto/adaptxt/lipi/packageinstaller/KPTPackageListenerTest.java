/*
 * Checks how the app answers package added and removed broadcasts. A language add-on, already
 * installed into the engine, posts a notification whose intent opens KPTAddonManager with the
 * dictionary listed. A paid-version package clears the paid flag and posts no notification. A
 * theme add-on adds and then removes a row in the themes database through KPTPkgHandlerService.
 * packageEvent hands each broadcast to the single receiver the manifest resolves,
 * runHandlerService runs the service request that receiver started, and tearDown resets the engine
 * singletons and dispatcher state.
 */
package com.priroto.adaptxt.lipi.packageinstaller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.priroto.adaptxt.core.coreapi.ShadowKPTDispatcherNative;
import com.priroto.adaptxt.lipi.core.coreservice.KPTCoreServiceHandler;
import com.priroto.adaptxt.lipi.core.coreservice.KPTEngineTestSupport;
import com.priroto.adaptxt.lipi.settings.KPTAddonManager;
import com.priroto.adaptxt.lipi.util.KPTConstants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KPTPackageListenerTest {

    private final Application mContext = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        KPTEngineTestSupport.reset();
    }

    /**
     * The system's broadcast about a package, delivered to the receivers that the manifest
     * registers for it (Robolectric's own delivery ignores the filter's data scheme).
     */
    private void packageEvent(String action, String packageName) throws Exception {
        Intent intent = new Intent(action, Uri.parse("package:" + packageName));
        List<ResolveInfo> receivers = mContext.getPackageManager().queryBroadcastReceivers(intent, 0);
        // Exactly one manifest receiver must match each package event, or the delivery below would
        // be ambiguous.
        assertEquals(1, receivers.size());
        ((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).newInstance()).onReceive(mContext, intent);
        // Idling runs whatever the receiver posted to the main thread before the test checks
        // results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the handler service's next request, as the system would. */
    private void runHandlerService() throws InterruptedException {
        // getNextStartedService takes the request the receiver started, so a receiver that started
        // nothing or another service fails here.
        Intent intent = shadowOf(mContext).getNextStartedService();
        assertEquals(KPTPkgHandlerService.class.getName(), intent.getComponent().getClassName());
        KPTPkgHandlerService service = Robolectric.buildService(KPTPkgHandlerService.class, intent).create()
                .startCommand(0, 1).get();
        // Polls for up to 1000 × 10 ms, 10 seconds, for stopSelf, and returns quietly on timeout,
        // so the later count assertions report the failure.
        for (int i = 0; i < 1000 && !shadowOf(service).isStoppedBySelf(); i++) {
            Thread.sleep(10);
        }
    }

    @Test
    public void aNewLanguageAddOnPostsANotificationThatOpensTheAddOnManager() throws Exception {
        KPTEngineTestSupport.prepareBinding();
        ShadowKPTDispatcherNative.markLicensed();
        File file = new File(mContext.getFilesDir(), "GERMAN_Android_KPT_smartphone.atp");
        // The header names the dictionary Deutsch, and one word line follows it.
        Files.write(file.toPath(), "1\tDeutsch\tde-DE\nhallo\t10\n".getBytes(StandardCharsets.UTF_8));
        KPTCoreServiceHandler handler = KPTCoreServiceHandler.getCoreServiceInstance(mContext);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(handler.getCoreInterface().initializeCore(mContext));
        // The package is installed before the broadcast so that the add-on manager has a
        // dictionary to list.
        assertTrue(handler.getCoreInterface().installAddOnPackage(file.getPath()));

        packageEvent(Intent.ACTION_PACKAGE_ADDED, "com.priroto.adaptxt.addon.german");

        NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(nm).getNotification(KPTConstants.SIMPLE_NOTFICATION_ID);
        Intent target = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(KPTAddonManager.class.getName(), target.getComponent().getClassName());

        KPTAddonManager manager = Robolectric.buildActivity(KPTAddonManager.class, target).setup().get();
        // Idling lets the manager's engine connection arrive and fill its list.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = manager.getListView();
        assertEquals(1, list.getAdapter().getCount());
        // The list shows the display name from the package header.
        assertEquals("Deutsch", list.getAdapter().getItem(0));
    }

    @Test
    public void aPaidVersionResetsThePaidFlag() throws Exception {
        // The flag is set to true and read with a default of true below, so reading false proves
        // that the receiver wrote it.
        PreferenceManager.getDefaultSharedPreferences(mContext).edit().putBoolean("user_paid_already", true).commit();
        packageEvent(Intent.ACTION_PACKAGE_ADDED, "com.priroto.adaptxt.lipi.pro");
        assertFalse(PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean("user_paid_already", true));
        // A paid-version package must not post the add-on notification.
        assertNull(shadowOf((NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(KPTConstants.SIMPLE_NOTFICATION_ID));
    }

    @Test
    public void themeAddOnsAddAndRemoveTheirTheme() throws Exception {
        String theme = "com.priroto.adaptxt.addon.theme.ocean";
        packageEvent(Intent.ACTION_PACKAGE_ADDED, theme);
        runHandlerService();
        // The count is 2 after the add and 1 after the removal, so the database holds one theme
        // besides the add-on's.
        assertEquals(2, countThemes());

        packageEvent(Intent.ACTION_PACKAGE_REMOVED, theme);
        runHandlerService();
        assertEquals(1, countThemes());
    }

    private int countThemes() {
        // Opened read-only and closed before returning so the count does not hold the database
        // open.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(mContext.getDatabasePath("kptthemes.db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        long count = DatabaseUtils.queryNumEntries(db, "themes");
        db.close();
        return (int) count;
    }
}

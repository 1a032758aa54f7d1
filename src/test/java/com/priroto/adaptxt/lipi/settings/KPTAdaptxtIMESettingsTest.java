/*
 * Taps rows of the settings screen through KPTTestHost.tapPreference and checks what each tap
 * started. For six navigation rows that is the activity behind the row. For the backup and restore
 * rows it is the service intent sent to KPTBackupRestoreService. Started activities are read from
 * the settings activity's shadow, started services from the application's.
 */
package com.priroto.adaptxt.lipi.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.priroto.adaptxt.lipi.KPTAdaptxtActivityKBCustomization;
import com.priroto.adaptxt.lipi.KPTBackupRestoreService;
import com.priroto.adaptxt.lipi.KPTTestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KPTAdaptxtIMESettingsTest {

    private final Application mContext = RuntimeEnvironment.getApplication();


    @Test
    public void rowsOpenTheirScreens() {
        KPTAdaptxtIMESettings settings = Robolectric.buildActivity(KPTAdaptxtIMESettings.class).setup().get();
        // Each pair is a preference key and the class name of the activity that tapping it must
        // open.
        String[][] rows = { { "addons", KPTAddonManager.class.getName() }, { "help", KPTHelpTutorial.class.getName() },
                { "recommend", KPTPrefsRecommend.class.getName() }, { "upgrade", AdaptxtTrailUpgrade.class.getName() },
                { "customise", KPTAdaptxtActivityKBCustomization.class.getName() },
                { "accounts", KPTSocialAccountManagerActivity.class.getName() } };
        for (String[] row : rows) {
            KPTTestHost.tapPreference(settings, row[0]);
            // getNextStartedActivity consumes the intent, so each loop turn checks only the start
            // caused by its own tap.
            assertEquals(row[1], shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void backupRowsStartTheirBackupAndTheRestoreRowTheRestore() {
        KPTAdaptxtIMESettings settings = Robolectric.buildActivity(KPTAdaptxtIMESettings.class).setup().get();
        // All four backup keys share the action backup_data and differ only in the
        // backup_data_type extra, which must equal the tapped key; tapping timed_backup_data, for
        // example, must send that same string.
        for (String type : new String[] { "backup_data_profile", "backup_data_database", "backup_data_sharedprefs", "timed_backup_data" }) {
            KPTTestHost.tapPreference(settings, type);
            Intent backup = shadowOf(mContext).getNextStartedService();
            assertEquals(KPTBackupRestoreService.class.getName(), backup.getComponent().getClassName());
            assertEquals("backup_data", backup.getAction());
            assertEquals(type, backup.getStringExtra("backup_data_type"));
        }
        KPTTestHost.tapPreference(settings, "restore_data");
        // The restore row is checked by its action alone.
        assertEquals("restore_data", shadowOf(mContext).getNextStartedService().getAction());
    }
}

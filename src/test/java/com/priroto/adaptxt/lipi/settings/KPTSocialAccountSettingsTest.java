/*
 * Tests of per-account settings. The first drives the learn-from screen into the contacts settings
 * and checks that the auto-update row and the frequency dialog cancel, set and change that
 * account's alarm. The second checks that the accounts table keeps its values both when every row
 * is written back and when a file marked as version 2 is upgraded on the next open. The engine
 * binding is prepared before each test and reset after it.
 */
package com.priroto.adaptxt.lipi.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.priroto.adaptxt.lipi.R;
import com.priroto.adaptxt.lipi.core.coreservice.KPTEngineTestSupport;
import com.priroto.adaptxt.lipi.database.KPTDataBaseImplemetation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class KPTSocialAccountSettingsTest {

    @Before
    public void setUp() {
        KPTEngineTestSupport.prepareBinding();
    }

    @After
    public void tearDown() {
        KPTEngineTestSupport.reset();
    }

    @Test
    public void autoUpdateOffCancelsTheAlarmOnSetsItAndTheCycleRearmsIt() {
        // The contacts row of the learn-from screen opens their settings and arms their weekly alarm.
        KPTLearnFromActivity learnFrom = Robolectric.buildActivity(KPTLearnFromActivity.class).setup().get();
        LinearLayout rows = (LinearLayout) learnFrom.findViewById(R.id.accounts_layout_linear);
        // Row index 2 is the contacts account, whose id 2 keys the alarm in {2=7}.
        rows.getChildAt(2).performClick();
        Intent intent = shadowOf(learnFrom).getNextStartedActivity();
        assertEquals("{2=7}", KPTLearnTestHost.learnAlarms().toString());
        KPTSocialAccountSettings settings = Robolectric.buildActivity(KPTSocialAccountSettings.class, intent).setup().get();
        ViewGroup content = (ViewGroup) settings.findViewById(android.R.id.content);
        // The settings content is a ScrollView holding one LinearLayout of rows. Row 1 toggles
        // auto update and row 2 opens the frequency choice.
        rows = (LinearLayout) ((ScrollView) content.getChildAt(0)).getChildAt(0);

        // The first tap turns auto update off, cancelling the alarm and saving false for account
        // 2. The second tap restores the {2=7} alarm.
        rows.getChildAt(1).performClick();
        assertEquals("{}", KPTLearnTestHost.learnAlarms().toString());
        assertFalse(new KPTDataBaseImplemetation(settings).getAutoUpdateStatus(2));
        rows.getChildAt(1).performClick();
        assertEquals("{2=7}", KPTLearnTestHost.learnAlarms().toString());

        rows.getChildAt(2).performClick();
        // Choosing item 1 of the frequency list must give 30 in the alarm map and the Monthly
        // subtitle on row 1.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("{2=30}", KPTLearnTestHost.learnAlarms().toString());
        assertEquals("Monthly", ((TextView) rows.getChildAt(1).findViewById(R.id.account_settings_subTxt)).getText().toString());
    }

    @Test
    public void theAccountsSettingsStayWhenWrittenBackAndWhenAVersionTwoFileIsMigrated() {
        KPTDataBaseImplemetation accounts = new KPTDataBaseImplemetation(RuntimeEnvironment.getApplication());
        // The changes are spread over accounts 3 and 4, so the checks below can tell rows apart.
        accounts.setAutoUpdateStatus(4, false);
        accounts.setUserId(3, "Lena Quist");
        accounts.setFirstTimeCheck(3, false);
        // updateAll writes every row back from getCompleteDetails. The count must stay at 5, so a
        // write-back adds no rows.
        accounts.updateAll(accounts.getCompleteDetails());
        assertEquals(5, accounts.getCompleteDetails().size());
        assertFalse(accounts.getAutoUpdateStatus(4));

        String path = RuntimeEnvironment.getApplication().getDatabasePath("kptdatabase.db").getPath();
        SQLiteDatabase file = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
        // Marking the file as version 2 makes the next open run the upgrade. The values must
        // survive it and the version must end at 3.
        file.setVersion(2);
        file.close();
        accounts = new KPTDataBaseImplemetation(RuntimeEnvironment.getApplication());
        assertEquals(5, accounts.getCompleteDetails().size());
        assertFalse(accounts.getAutoUpdateStatus(4));
        assertEquals("Lena Quist", accounts.getUserID(3));
        assertFalse(accounts.getFirstTimeCheck(3));
        // Account 4's first-time flag was never changed, so it must still be true after the
        // upgrade.
        assertTrue(accounts.getFirstTimeCheck(4));
        file = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
        assertEquals(3, file.getVersion());
        file.close();
    }
}

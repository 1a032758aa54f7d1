/*
 * Robolectric tests that start KPTBackupRestoreService with an action and a "backup_data_type"
 * extra, as a settings screen would, and check what a restore brings back. The restored items are
 * learnt words, shortcuts and settings, a row in the themes database, and gesture shortcut
 * preferences. Other tests check that a timed backup stays out of external storage and that
 * nothing is written when storage was not mounted. The run helper builds and starts the service,
 * then polls the main looper until the service stops itself. Every check is made after the service
 * has been destroyed.
 */
package com.priroto.adaptxt.lipi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.priroto.adaptxt.core.coreapi.ShadowKPTDispatcherNative;
import com.priroto.adaptxt.lipi.core.coreservice.KPTCoreEngine;
import com.priroto.adaptxt.lipi.core.coreservice.KPTCoreServiceHandler;
import com.priroto.adaptxt.lipi.core.coreservice.KPTEngineTestSupport;
import com.priroto.adaptxt.lipi.database.KPTAdaptxtDBHandler;
import com.priroto.adaptxt.lipi.glide.KPTCustomGesturePreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class KPTBackupRestoreServiceTest {

    private final Context mContext = RuntimeEnvironment.getApplication();
    private final SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);

    @Before
    public void setUp() {
        // The binding must be prepared before engine() asks the core service handler for its
        // interface.
        KPTEngineTestSupport.prepareBinding();
        ShadowKPTDispatcherNative.markLicensed();
    }

    @After
    public void tearDown() {
        KPTEngineTestSupport.reset();
    }

    /** The engine as the screens get it, started. */
    private KPTCoreEngine engine() {
        KPTCoreServiceHandler handler = KPTCoreServiceHandler.getCoreServiceInstance(mContext);
        // Lets the main looper run what getCoreServiceInstance posted, so getCoreInterface is read
        // only after that work has run.
        shadowOf(Looper.getMainLooper()).idle();
        KPTCoreEngine engine = handler.getCoreInterface();
        // The test fails here if the core does not initialise, rather than later on a null or
        // empty result.
        assertTrue(engine.initializeCore(mContext));
        return engine;
    }

    /** Starts the service as the settings screen does, and waits until its task has stopped it. */
    private void run(String action, String backupType) throws InterruptedException {
        run(action, backupType, true);
    }

    private void run(String action, String backupType, boolean waitForTask) throws InterruptedException {
        Intent intent = new Intent(mContext, KPTBackupRestoreService.class).setAction(action).putExtra("backup_data_type", backupType);
        ServiceController<KPTBackupRestoreService> service = Robolectric.buildService(KPTBackupRestoreService.class, intent)
                .create().startCommand(0, 1);
        // Polls at most 1000 times with 10 ms sleeps, so roughly 10 s. Each round idles the main
        // looper so work posted back by the service's task runs. The loop stops once the service
        // has stopped itself. With waitForTask false the loop body never runs and the service is
        // destroyed straight after startCommand. A timeout ends the loop silently, so the caller's
        // assertions report it.
        for (int i = 0; waitForTask && i < 1000 && !shadowOf(service.get()).isStoppedBySelf(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Destroyed whether or not it stopped itself, so each run leaves no live service behind.
        service.destroy();
    }

    private static File backupFolder() {
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), ".adaptxt_back_up");
    }

    @Test
    public void wordsShortcutsAndSettingsComeBackAfterTheProfileIsWiped() throws Exception {
        KPTTestHost.mountStorage();
        KPTCoreEngine engine = engine();
        engine.learnBuffer("quokka wombat");
        engine.addATRShortcutAndExpansion("brb", "be right back");
        engine.addATRShortcutAndExpansion("omw", "on my way");
        engine.destroyCore();
        mPrefs.edit().putBoolean("app_context_feature", false).putString("theme_mode", "2").commit();

        // The "timed_backup_data" type must produce the user dictionary file checked on the next
        // line.
        run("backup_data", "timed_backup_data");
        assertTrue(new File(backupFolder(), KPTBackupRestoreService.USD_BACKUP_FILENAME).isFile());

        // A new phone: no profile, an engine that knows nothing, default settings.
        KPTEngineTestSupport.reset();
        ShadowKPTDispatcherNative.markLicensed();
        KPTEngineTestSupport.prepareBinding();
        // With the profile folder gone and the preferences cleared, the words and settings can
        // only come from the backup.
        deleteRecursively(new File(mContext.getFilesDir(), "Profile"));
        mPrefs.edit().clear().commit();

        // A restore is started with no backup type at all.
        run("restore_data", null);

        engine = engine();
        // containsAll lets the dictionary hold other words besides the two learnt ones.
        assertTrue(Arrays.asList(engine.getUserDictionary()).containsAll(Arrays.asList("quokka", "wombat")));
        // Shortcuts and expansions are compared as ordered lists, in the order they were added
        // before the backup.
        assertEquals(Arrays.asList("brb", "omw"), engine.getATRShortcuts());
        assertEquals(Arrays.asList("be right back", "on my way"), engine.getATRExpansions());
        assertFalse(mPrefs.getBoolean("app_context_feature", true));
        assertEquals("2", mPrefs.getString("theme_mode", null));
    }

    @Test
    public void aTimedBackupKeepsTheUserWordsOutOfSharedStorage() throws Exception {
        KPTTestHost.mountStorage();
        KPTCoreEngine engine = engine();
        engine.learnBuffer("quokka wombat");
        engine.destroyCore();
        run("backup_data", "timed_backup_data");
        assertTrue(new File(backupFolder(), KPTBackupRestoreService.USD_BACKUP_FILENAME).isFile());
        // The shared external folder of the same name must not exist at all after a timed backup.
        assertFalse(new File(Environment.getExternalStorageDirectory(), ".adaptxt_back_up").exists());
    }

    @Test
    public void aThemeRowChangedAfterTheBackupIsRestored() throws Exception {
        KPTTestHost.mountStorage();
        // Backs up the database only, before theme 0 is altered.
        run("backup_data", "backup_data_database");

        SQLiteDatabase db = SQLiteDatabase.openDatabase(mContext.getDatabasePath("kptthemes.db").getPath(), null,
                SQLiteDatabase.OPEN_READWRITE);
        // After the backup, theme 0's base_id is set to 7, so the restore must bring back the
        // backed-up value of -1.
        db.execSQL("UPDATE themes SET base_id = ? WHERE theme_id = ?", new Object[] { 7, 0 });
        db.close();

        run("restore_data", null);

        KPTAdaptxtDBHandler themes = new KPTAdaptxtDBHandler(mContext);
        themes.open();
        assertEquals(-1, themes.getThemeValues(0).getBaseId());
        themes.close();
    }

    @Test
    @SuppressWarnings("deprecation")
    public void gestureShortcutsChangedAfterTheBackupAreRestored() throws Exception {
        KPTTestHost.mountStorage();
        // MODE_MULTI_PROCESS is deprecated, hence the suppression on this test.
        SharedPreferences clipboard = mContext.getSharedPreferences(KPTCustomGesturePreferences.CLIPBOARD_SHORTCUTS,
                Context.MODE_MULTI_PROCESS);
        clipboard.edit().putString("c", "paste").commit();
        run("backup_data", "backup_data_sharedprefs");
        // Changed after the backup, so "paste" can only come back from the restore.
        clipboard.edit().putString("c", "cut").commit();

        run("restore_data", null);

        // Fetched again after the restore rather than reusing the earlier handle.
        clipboard = mContext.getSharedPreferences(KPTCustomGesturePreferences.CLIPBOARD_SHORTCUTS, Context.MODE_MULTI_PROCESS);
        // The user's own shortcut comes from the backup; a letter with none gets its default.
        assertEquals("paste", clipboard.getString("c", null));
        assertEquals("cut", clipboard.getString("x", null));
    }

    @Test
    public void withoutStorageABackupWritesNothing() throws Exception {
        // mountStorage is not called in this test, unlike the others.
        engine().addATRShortcutAndExpansion("brb", "be right back");
        // Does not wait for the service to stop itself; a single idle of the main looper follows
        // instead.
        run("backup_data", "timed_backup_data", false);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(backupFolder().exists());
    }

    private static void deleteRecursively(File file) {
        // listFiles gives null for a plain file or a missing path, so that case has no children to
        // visit.
        File[] children = file.listFiles();
        for (File child : children == null ? new File[0] : children) {
            deleteRecursively(child);
        }
        // Children are removed first because File.delete only removes an empty directory; a failed
        // delete is ignored.
        file.delete();
    }
}

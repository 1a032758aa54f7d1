/*
 * Runs backup and restore of keyboard user data as a started Android service, copying files
 * between the app's private storage and a ".adaptxt_back_up" folder under getFilesDir().
 * onStartCommand reads the intent action and hands the intent to a background AsyncTask, which
 * runs doBackup or doRestore and then stops the service for that start id. Preference XML files
 * are copied as raw bytes, while ATR shortcut/expansion pairs and user dictionary words are read
 * from the core engine. Those words are serialized as one String[] into a temporary file, which is
 * then copied into the backup folder; restore deserializes them and feeds them back to the engine.
 * The engine comes from KPTCoreServiceHandler, either at once or later through serviceConnected,
 * which releases a latch that reInitilizeCore waits on.
 */
package com.priroto.adaptxt.lipi;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.IBinder;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.util.Log;

import com.priroto.adaptxt.lipi.core.coreservice.KPTCoreEngine;
import com.priroto.adaptxt.lipi.core.coreservice.KPTCoreServiceHandler;
import com.priroto.adaptxt.lipi.core.coreservice.KPTCoreServiceListener;
import com.priroto.adaptxt.lipi.database.KPTAdaptxtDBHandler;
import com.priroto.adaptxt.lipi.glide.KPTCustomGesturePreferences;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Implements KPTCoreServiceListener so the core service handler can deliver the engine through
 * serviceConnected when it is not ready at the first request.
 */
public class KPTBackupRestoreService extends Service implements KPTCoreServiceListener{

    /**
     * Set by createMyDictATRBackup to the absolute path of the profile_store folder inside the
     * backup folder.
     */
    private String bkupDirectoryName;

    /**
     * Holds the task from the latest start command; each backup or restore start replaces it, and
     * earlier tasks keep running on their own.
     */
    private MyAsynchTask mBackgroundTask;

    private KPTAdaptxtDBHandler mKptDB;

    /**
     * Action of the latest start intent, read in onStartCommand only; the task reads its own
     * intent's action instead because this field can change under it.
     */
    private String actionString;

    /**
     * Names of the serialized word files inside the backup folder; deSerialize is given these
     * names on restore.
     */
    public static final String USD_BACKUP_FILENAME = "Userwords";
    public static final String ATR_BACKUP_FILENAME = "Atrwords";
    /**
     * Joins a shortcut and its expansion into one stored string on backup, and restore splits on
     * it; String.split treats it as a regular expression, and none of its characters are regex
     * metacharacters, so it matches literally.
     */
    public static final String ATR_DELIMITER = "<<##@@@>>";

    /**
     * Asset file whose lines have the form "type,name"; both advanced-settings restore methods
     * walk it to decide which keys to pull from the backed-up prefs.xml.
     */
    public static String ADVANCED_SHAREDPREF_FILENAME = "shared_pref_list.txt";
    /**
     * Attribute names on the entries of an Android shared preferences XML file, where boolean and
     * int entries keep their data in the value attribute and string entries keep it as element
     * text.
     */
    public static String NAME = "name";
    public static String VALUE = "value";
    /**
     * Compared case-insensitively with the first field of each asset line to choose how a value is
     * typed; the XML lookup itself uses the field from the asset line.
     */
    public static String BOOLEAN_VAL = "boolean";
    public static String STRING_VAL = "String";
    public static String INT_VAL = "int";
    public static String TRUE_VAL = "true";
    /**
     * Paths relative to getFilesDir(); with the name parts below, index 0 gives
     * ".../Profile/Profile/TestUser/Context/User_0.atc".
     */
    public static String USER_WORDS_FILE_PATH = "/Profile/Profile/TestUser/Context";
    public static String USER_ATRS_FILE_PATH = "/Profile/Profile/TestUser/Dictionaries";
    public static String USER_WORDS_FILENAME = "/User_";
    public static String USER_WORDS_FILEEXT = ".atc";
    public static String USER_WORDS_BKUP_FOLDERNAME = "UserWords";
    /**
     * Temporary file directly under getFilesDir() that serialize writes to; both word backups use
     * it in turn and delete it after copying.
     */
    public static final String USER_FILE_NAME = "/myuserwordsbkup";
    /**
     * Two dictionary files copied alongside the three .atc files by the profile copy methods.
     */
    public static String[] atrFileNames = {"/User.atr","/User.atu"};

    /**
     * Null until the handler returns an engine directly or serviceConnected delivers one; every
     * engine-using method checks it after calling reInitilizeCore.
     */
    private KPTCoreEngine mCoreEngine =  null;
    private KPTCoreServiceHandler mCoreServiceHandler =  null ;
    /**
     * One-shot latch: after the first serviceConnected it stays at zero, so later waits in
     * reInitilizeCore return at once.
     */
    private final CountDownLatch mEngineConnected = new CountDownLatch(1);
    /**
     * Creates the database handler once per service instance so createThemeBackUp can use it;
     * restoreThemesSharePrefs replaces it with a fresh one.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        mKptDB = new KPTAdaptxtDBHandler(getApplicationContext());
    }

    /**
     * Returning null means the service can only be started, not bound.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Tears down the engine and handler only when reInitilizeCore obtained them; nulling both
     * afterwards keeps a second teardown from running.
     */
    @Override
    public void onDestroy() {
        if(mCoreServiceHandler != null){
            if(mCoreEngine != null)mCoreEngine.destroyCore();
            mCoreServiceHandler.destroyCoreService();
            mCoreServiceHandler.unregisterCallback(this);
            mCoreEngine = null;
            mCoreServiceHandler = null;
        }
    }

    /**
     * Both recognised actions run in a new task, so several starts can overlap; an unrecognised
     * action starts nothing, and the service is not stopped here.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With no intent there is nothing to do; START_REDELIVER_INTENT asks the system to
        // redeliver the last intent if the process is killed.
        if (intent == null) {
            return START_REDELIVER_INTENT;
        }

        actionString = intent.getAction();
        if (actionString.equalsIgnoreCase("backup_data")) {
            // Backup starts only when external storage is mounted and more than 300 MB are free;
            // otherwise no task runs for this start id.
            if(isSdSpaceAvailable(getApplicationContext())){
                mBackgroundTask = new MyAsynchTask();
                mBackgroundTask.setIntent(intent);
                mBackgroundTask.myStartId = startId;
                mBackgroundTask.execute();
            }
        }else if(actionString.equalsIgnoreCase("restore_data")){
            // Restore starts without the space check.
            mBackgroundTask = new MyAsynchTask();
            mBackgroundTask.setIntent(intent);
            mBackgroundTask.myStartId = startId;
            mBackgroundTask.execute();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Carries one start intent and its start id onto a worker thread; onPostExecute runs on the
     * main thread after the work finishes.
     */
    private class MyAsynchTask extends AsyncTask<Void, Void, Void> {
        private String myActionString;
        private Intent myIntent;
        /**
         * Assigned directly by onStartCommand before execute, so it is set before doInBackground
         * reads it.
         */
        private int myStartId;

        /**
         * Dispatches on the task's own intent action, so a later start command that overwrites the
         * service's actionString does not redirect this task.
         */
        @Override
        protected Void doInBackground(Void... params) {
            if (myIntent != null) {
                myActionString = myIntent.getAction();
                if ((myActionString != null) &&
                        (myActionString.equalsIgnoreCase("backup_data"))) {
                    doBackup(myIntent);
                } else if ((myActionString != null)
                        && (myActionString.equalsIgnoreCase("restore_data"))) {
                    doRestore(myIntent);
                }
            }
            return null;
        }

        void setIntent(Intent myIntent) {
            this.myIntent = myIntent;
        }

        /**
         * stopSelf with this task's start id stops the service only if no newer start command has
         * arrived, so an overlapping later task keeps the service alive.
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            stopSelf(myStartId);
        }
    }

    /**
     * Multiplies available blocks by block size as longs before dividing by 1 MiB, so large
     * volumes do not overflow int; e.g. 100,000 blocks of 4096 bytes give 409,600,000 bytes, which
     * floors to 390 MB.
     */
    public static long getAvailableSDcardSpace() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        long SIZE_MB = 1024L * 1024L;
        long availableSpace = (long) stat.getAvailableBlocks() * (long) stat.getBlockSize();
        availableSpace = availableSpace / SIZE_MB;
        return availableSpace;
    }

    /**
     * True only when the volume is mounted and strictly more than 300 MB are free: 390 MB passes,
     * 300 MB does not.
     */
    public static boolean isSdSpaceAvailable(Context context) {
        boolean result = false;
        Boolean isSDPresent = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        long availableMB = getAvailableSDcardSpace();
        try {
            if (isSDPresent == true
                    && availableMB > 300) {
                result = true;
            }
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * Copies the backed-up versionInfo.xml back into the shared_prefs folder, the reverse
     * direction of backupAddonVersion.
     */
    private void restoreBackUpAddonVersion() {
        File directory = new File(getFilesDir() +
                File.separator + ".adaptxt_back_up");
        directory.mkdirs();
        // getFilesDir().getParent() is the app's data directory, whose shared_prefs subfolder
        // holds the preference XML files.
        File shared_folder = new File(getFilesDir().getParent() + "/shared_prefs");
        String SrcSharedPref = shared_folder.getAbsolutePath() + "/" + "versionInfo" + ".xml";
        String TargetSharedPref = directory + "/" + "versionInfo" + ".xml";
        File SrcSharedPref_file = new File(SrcSharedPref);
        File TargetSharedPrefFile = new File(TargetSharedPref);
        copyFile(TargetSharedPrefFile, SrcSharedPref_file);
    }

    /**
     * Sets maintanence_mode with commit, which writes synchronously, before any restore step and
     * clears it the same way afterwards; the steps run theme and settings preferences first, then
     * user dictionary words, then ATR pairs.
     */
    private void doRestore(Intent intent) {
        Log.e("KPT", "Do Restore-----STARTED---------->>>>");
        SharedPreferences mSharedPreference = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor sharedPrefEditor = mSharedPreference.edit();
        sharedPrefEditor.putBoolean("maintanence_mode", true);
        sharedPrefEditor.commit();
        restoreThemesSharePrefs();
        restoreUserDictionaryWords();
        restoreATRWords();
        sharedPrefEditor = mSharedPreference.edit();
        sharedPrefEditor.putBoolean("maintanence_mode", false);
        sharedPrefEditor.commit();
        Log.e("KPT", "Do Restore--------------->>>>FINISHED");
    }

    /**
     * Chooses what to back up from the "backup_data_type" extra: profile saves ATR pairs, database
     * saves themes, sharedprefs saves settings plus the three shortcut files, and timed saves ATR
     * pairs, user words and settings; any other value only creates the backup folder.
     */
    private void doBackup(Intent intent) {
        String typeOfDatatoBkup = intent.getStringExtra("backup_data_type");
        File directory = new File(getFilesDir() +
                File.separator + ".adaptxt_back_up");
        if (!directory.exists()) {
            directory.mkdirs();
        }
        if (typeOfDatatoBkup.equals("backup_data_profile")) {
            backUpATRWords();
        } else if (typeOfDatatoBkup.equals("backup_data_database")) {
            createThemeBackUp();
        } else if (typeOfDatatoBkup.equals("backup_data_sharedprefs")) {
            createSettingsBackUp();
            createCustomGestureBackUp();
        }else if(typeOfDatatoBkup.equals("timed_backup_data")){
            backUpATRWords();
            backUpUserDictionaryWords();
            createSettingsBackUp();
        }
    }


    /**
     * Opens the database and lets the handler write its theme data out as XML; the handler decides
     * where the file goes.
     */
    void createThemeBackUp() {
        mKptDB.open();
        mKptDB.initXMLfromDB(getApplicationContext());

    }

    /**
     * Copies the default preferences file, whose name is the package name plus "_preferences",
     * into the backup folder as prefs.xml, which both advanced-settings restore methods later
     * parse.
     */
    void createSettingsBackUp() {
        File directory = new File(getFilesDir() +
                File.separator + ".adaptxt_back_up");
        directory.mkdirs();
        File shared_folder = new File(getFilesDir().getParent() + "/shared_prefs");
        String SrcSharedPref = shared_folder.getAbsolutePath() + "/" + "com.priroto.adaptxt.lipi_preferences" + ".xml";
        String TargetSharedPref = directory + "/" + "prefs" + ".xml";
        File SrcSharedPref_file = new File(SrcSharedPref);
        File TargetSharedPrefFile = new File(TargetSharedPref);
        copyFile(SrcSharedPref_file, TargetSharedPrefFile);
    }

    /**
     * Backs up the app short cuts
     */
    private void createAppShortcutBackup() {
        // Each shortcut helper builds the backup folder and the shared_prefs path the same way and
        // copies one file; a missing source file makes copyFile log and return without creating
        // the target.
        File directory = new File(getFilesDir() + File.separator + ".adaptxt_back_up");
        directory.mkdirs();
        File shared_folder = new File(getFilesDir().getParent() + "/shared_prefs");
        String SrcSharedPref = shared_folder.getAbsolutePath() + "/applications_shortcuts_pref.xml";
        String TargetSharedPref = directory + "/applications_shortcuts_pref.xml";
        File SrcSharedPref_file = new File(SrcSharedPref);
        File TargetSharedPrefFile = new File(TargetSharedPref);
        copyFile(SrcSharedPref_file, TargetSharedPrefFile);
    }

    /**
     * Backs up the clipboard short cuts
     */
    private void createClipboardShortcutBackup() {
        File directory = new File(getFilesDir() + File.separator + ".adaptxt_back_up");
        directory.mkdirs();
        File shared_folder = new File(getFilesDir().getParent() + "/shared_prefs");
        String SrcSharedPref = shared_folder.getAbsolutePath() + "/clipboard_shortcuts_pref.xml";
        String TargetSharedPref = directory + "/clipboard_shortcuts_pref.xml";
        File SrcSharedPref_file = new File(SrcSharedPref);
        File TargetSharedPrefFile = new File(TargetSharedPref);
        copyFile(SrcSharedPref_file, TargetSharedPrefFile);
    }

    /**
     * Backs up the web short cuts
     */
    private void createWebShortcutBackup() {
        // Same copy as the other shortcut helpers, for the websites shortcut preferences;
        // restoreWebShortcuts copies it back.
        File directory = new File(getFilesDir() + File.separator + ".adaptxt_back_up");
        directory.mkdirs();
        File shared_folder = new File(getFilesDir().getParent() + "/shared_prefs");
        String SrcSharedPref = shared_folder.getAbsolutePath() + "/websites_shortcuts_pref.xml";
        String TargetSharedPref = directory + "/websites_shortcuts_pref.xml";
        File SrcSharedPref_file = new File(SrcSharedPref);
        File TargetSharedPrefFile = new File(TargetSharedPref);
        copyFile(SrcSharedPref_file, TargetSharedPrefFile);
    }

    /**
     * Creates back up for the Custom gesture
     */
    void createCustomGestureBackUp() {
        createAppShortcutBackup();
        createClipboardShortcutBackup();
        createWebShortcutBackup();
    }

    /**
     * Copies versionInfo.xml from shared_prefs into the backup folder; restoreBackUpAddonVersion
     * reverses it.
     */
    private void backupAddonVersion() {
        File directory = new File(getFilesDir() + File.separator + ".adaptxt_back_up");
        directory.mkdirs();
        File shared_folder = new File(getFilesDir().getParent() + "/shared_prefs");
        String SrcSharedPref = shared_folder.getAbsolutePath() + "/" + "versionInfo" + ".xml";
        String TargetSharedPref = directory + "/" + "versionInfo" + ".xml";
        File SrcSharedPref_file = new File(SrcSharedPref);
        File TargetSharedPrefFile = new File(TargetSharedPref);
        copyFile(SrcSharedPref_file, TargetSharedPrefFile);
    }

    /**
     * Copies User_0.atc to User_2.atc and the two dictionary files into profile_store inside the
     * backup folder, skipping each one that does not exist; copyFiles reverses this layout.
     */
    private void createMyDictATRBackup() {

        File directory = new File(getFilesDir() + File.separator + ".adaptxt_back_up");
        bkupDirectoryName = directory.getAbsolutePath() + "/profile_store";
        File destination = new File(directory.getAbsolutePath() + "/profile_store");
        if (!destination.exists()) {
            destination.mkdirs();
        }
        //Dict Files
        for (int i = 0; i < 3; i++) {
            File source_folder = new File(getFilesDir() + USER_WORDS_FILE_PATH);
            String sourceFileName = source_folder.getAbsolutePath() + USER_WORDS_FILENAME + i + USER_WORDS_FILEEXT;
            String targetFileName = destination + USER_WORDS_FILENAME + i + USER_WORDS_FILEEXT;
            File SrcSharedPref_file = new File(sourceFileName);
            File TargetSharedPrefFile = new File(targetFileName);

            if (SrcSharedPref_file.exists()) {
                copyFile(SrcSharedPref_file, TargetSharedPrefFile);
            }

        }
        //ATR FILES
        for (int i = 0; i < atrFileNames.length; i++) {
            File source_folder = new File(getFilesDir() + USER_ATRS_FILE_PATH);
            String sourceFileName = source_folder.getAbsolutePath() + atrFileNames[i];
            String targetFileName = destination + atrFileNames[i];
            File SrcSharedPref_file = new File(sourceFileName);
            File TargetSharedPrefFile = new File(targetFileName);

            if (SrcSharedPref_file.exists()) {
                copyFile(SrcSharedPref_file, TargetSharedPrefFile);
            }

        }

    }


    /**
     * Gets the handler singleton on first use and initializes the engine if it is returned at
     * once; otherwise it registers this service as listener and waits up to ten seconds. The
     * result of await is not checked, so after a timeout mCoreEngine stays null and each caller
     * falls back to its own null check.
     */
    public void reInitilizeCore(){

        if (mCoreServiceHandler == null) {
            mCoreServiceHandler = KPTCoreServiceHandler.getCoreServiceInstance(getApplicationContext());
            mCoreEngine = mCoreServiceHandler.getCoreInterface();
            if(mCoreEngine != null)mCoreEngine.initializeCore(this) ;
        }
        if (mCoreEngine == null) {
            mCoreServiceHandler.registerCallback(this);
            // The task goes on with the engine, so it waits here (off the main thread) until the
            // binding hands it over.
            try {
                mEngineConnected.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // Restores the interrupt flag so code further up the worker thread can still see
                // the interruption.
                Thread.currentThread().interrupt();
            }
            if(mCoreEngine != null)mCoreEngine.initializeCore(this) ;
        }

    }

    /**
     * Does nothing and reports true when "is_restore_profile" is already set; otherwise copies the
     * profile_store files back and makes sure the engine exists.
     */
    protected boolean restoreProfileData() {
        boolean result = true;
        SharedPreferences mSharedPreference = PreferenceManager.getDefaultSharedPreferences(this);
        boolean isProfileRestored = mSharedPreference.getBoolean("is_restore_profile", false);
        if (!isProfileRestored) {
            File directory = new File(getFilesDir() + File.separator + ".adaptxt_back_up");
            File source = new File(directory.getAbsolutePath() + "/profile_store");
            File destination = new File(getFilesDir() + USER_WORDS_FILE_PATH);
            // Because && binds before ||, this reads as (source missing) or (destination missing),
            // so either absent folder makes the result false without copying.
            if (source != null && destination != null && !source.exists() || !destination.exists()) {
                result = false;
            } else {
                copyFiles(source, destination);
                if (mCoreEngine == null) {
                    reInitilizeCore();
                }
            }
        }
        return result;
    }

    /**
     * Copies only when both folders exist; .atc files go into targetLocation, but the two
     * dictionary files always go to the fixed Dictionaries path under getFilesDir().
     */
    protected void copyFiles(File sourceLocation, File targetLocation) {
        if (sourceLocation.exists() && targetLocation.exists()) {
            //Dict Files
            for (int i = 0; i < 3; i++) {
                String sourceFileName = sourceLocation.getAbsolutePath() + USER_WORDS_FILENAME + i + USER_WORDS_FILEEXT;
                String targetFileName = targetLocation + USER_WORDS_FILENAME + i + USER_WORDS_FILEEXT;
                File source_file = new File(sourceFileName);
                File targetFile = new File(targetFileName);
                if (source_file.exists()) {
                    copyFile(source_file, targetFile);
                }

            }
            //ATR FILES
            File destination = new File(getFilesDir() + USER_ATRS_FILE_PATH);
            for (int i = 0; i < atrFileNames.length; i++) {
                String sourceFileName = sourceLocation.getAbsolutePath() + atrFileNames[i];
                String targetFileName = destination + atrFileNames[i];
                File source_file = new File(sourceFileName);
                File targetFile = new File(targetFileName);
                if (source_file.exists()) {
                    copyFile(source_file, targetFile);
                }

            }
        }

    }

    /**
     * Deletes depth-first, children before the folder, because File.delete does not remove a
     * directory that still has entries.
     */
    protected void deleteRecursive(File fileOrDirectory) {

        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                deleteRecursive(child);
            }
        }

        fileOrDirectory.delete();

    }

    /**
     * Reverse backup
     */
    private void restoreAppShortcuts() {
        File directory = new File(getFilesDir() + File.separator + ".adaptxt_back_up");
        directory.mkdirs();
        File shared_folder = new File(getFilesDir().getParent() + "/shared_prefs");
        String SrcSharedPref = shared_folder.getAbsolutePath() + "/applications_shortcuts_pref.xml";
        String TargetSharedPref = directory + "/applications_shortcuts_pref.xml";
        File SrcSharedPref_file = new File(SrcSharedPref);
        File TargetSharedPrefFile = new File(TargetSharedPref);
        if (TargetSharedPrefFile.exists()) {
            copyFile(TargetSharedPrefFile, SrcSharedPref_file);
        }
    }

    /**
     * Reverse backup
     */
    private void restoreClipboardShortcuts() {
        // Same reverse copy as restoreAppShortcuts, for the clipboard shortcut preferences.
        File directory = new File(getFilesDir() + File.separator + ".adaptxt_back_up");
        directory.mkdirs();
        File shared_folder = new File(getFilesDir().getParent() + "/shared_prefs");
        String SrcSharedPref = shared_folder.getAbsolutePath() + "/clipboard_shortcuts_pref.xml";
        String TargetSharedPref = directory + "/clipboard_shortcuts_pref.xml";
        File SrcSharedPref_file = new File(SrcSharedPref);
        File TargetSharedPrefFile = new File(TargetSharedPref);
        if (TargetSharedPrefFile.exists()) {
            copyFile(TargetSharedPrefFile, SrcSharedPref_file);
        }
    }

    /**
     * Reverse backup
     */
    private void restoreWebShortcuts() {
        // Same reverse copy for the websites shortcut preferences.
        File directory = new File(getFilesDir() + File.separator + ".adaptxt_back_up");
        directory.mkdirs();
        File shared_folder = new File(getFilesDir().getParent() + "/shared_prefs");
        String SrcSharedPref = shared_folder.getAbsolutePath() + "/websites_shortcuts_pref.xml";
        String TargetSharedPref = directory + "/websites_shortcuts_pref.xml";
        File SrcSharedPref_file = new File(SrcSharedPref);
        File TargetSharedPrefFile = new File(TargetSharedPref);
        if (TargetSharedPrefFile.exists()) {
            copyFile(TargetSharedPrefFile, SrcSharedPref_file);
        }
    }

    /**
     * For each "type,name" asset line, finds elements with that tag in the backed-up prefs.xml and
     * writes the first one whose name attribute matches, ignoring case, into the default
     * preferences, committing each key on its own. For example, a line "boolean,k" matching an
     * element with name "k" and value "TRUE" stores k = true; any other value stores false.
     */
    private void restoreAdvanceSettingSharedPref(boolean isRestoreThemeModePRef) {

        SharedPreferences mSharedPreference = PreferenceManager.getDefaultSharedPreferences(this);
        File directory = new File(getFilesDir() + File.separator + ".adaptxt_back_up");
        directory.mkdirs();
        String TargetSharedPref = directory + "/" + "prefs" + ".xml";
        File TargetSharedPrefFile = new File(TargetSharedPref);
        if (TargetSharedPrefFile.exists()) {
            InputStream inputStream = null;
            try {
                // The asset list limits which keys are restored; keys in prefs.xml but absent from
                // the list are ignored.
                inputStream = getApplicationContext().getAssets().open(ADVANCED_SHAREDPREF_FILENAME);
                Document srcSharedPrefDoc = createDocument(TargetSharedPrefFile);
                BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));

                String line;
                while ((line = br.readLine()) != null) {
                    String[] parts = line.split(",");
                    NodeList srcPrefTag = srcSharedPrefDoc.getElementsByTagName(parts[0]);

                    for (int i = 0; i < srcPrefTag.getLength(); i++) {
                        NamedNodeMap attr = srcPrefTag.item(i).getAttributes();
                        // Any exception inside the loop, such as a line with no comma or a
                        // non-numeric int value, ends the whole pass through the catch; keys
                        // committed before it stay written.
                        if (attr.getNamedItem(NAME).getTextContent().equalsIgnoreCase(parts[1])) {
                            Node nameValue = attr.getNamedItem(VALUE);

                            SharedPreferences.Editor sharedEditor = mSharedPreference.edit();
                            // A type outside boolean, int and String still matches and commits an
                            // empty edit, then breaks like the other cases.
                            if (parts[0].equalsIgnoreCase(BOOLEAN_VAL)) {
                                if (nameValue.getTextContent().equalsIgnoreCase(TRUE_VAL)) {
                                    sharedEditor.putBoolean(parts[1], true);
                                } else {
                                    sharedEditor.putBoolean(parts[1], false);
                                }
                            } else if (parts[0].equalsIgnoreCase(INT_VAL)) {
                                int int_value = Integer.parseInt(nameValue.getTextContent());
                                sharedEditor.putInt(parts[1], int_value);
                            } else if (parts[0].equalsIgnoreCase(STRING_VAL)) {
                                // When the theme database restore reported true, the current
                                // theme_mode (default "0") is written back unchanged instead of
                                // the backed-up text.
                                if (parts[1].equalsIgnoreCase("theme_mode")) {
                                    String defTheme = mSharedPreference.getString("theme_mode", "0");
                                    if (isRestoreThemeModePRef) {
                                        sharedEditor.putString(parts[1], defTheme);
                                    } else {
                                        sharedEditor.putString(parts[1], srcPrefTag.item(i).getTextContent());
                                    }
                                } else {
                                    sharedEditor.putString(parts[1], srcPrefTag.item(i).getTextContent());
                                }
                            }
                            sharedEditor.commit();
                            break;
                        }
                    }
                }
                br.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                    }
                }
            }

        }
    }

    /**
     * Walks the same asset list and prefs.xml but writes only the theme_mode string entry; any
     * other matched entry just breaks to the next line.
     */
    private void restoreAdvanceSettingThemeModeSharedPref() {

        SharedPreferences mSharedPreference = PreferenceManager.getDefaultSharedPreferences(this);
        File directory = new File(getFilesDir() + File.separator + ".adaptxt_back_up");
        directory.mkdirs();
        String TargetSharedPref = directory + "/" + "prefs" + ".xml";
        File TargetSharedPrefFile = new File(TargetSharedPref);
        if (TargetSharedPrefFile.exists()) {
            InputStream inputStream = null;
            try {
                inputStream = getApplicationContext().getAssets().open(ADVANCED_SHAREDPREF_FILENAME);
                Document srcSharedPrefDoc = createDocument(TargetSharedPrefFile);
                BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));

                String line;
                while ((line = br.readLine()) != null) {
                    String[] parts = line.split(",");
                    NodeList srcPrefTag = srcSharedPrefDoc.getElementsByTagName(parts[0]);
                    for (int i = 0; i < srcPrefTag.getLength(); i++) {
                        NamedNodeMap attr = srcPrefTag.item(i).getAttributes();
                        if (attr.getNamedItem(NAME).getTextContent().equalsIgnoreCase(parts[1])) {
                            Node nameValue = attr.getNamedItem(VALUE);
                            if (parts[0].equalsIgnoreCase(STRING_VAL)) {
                                if (parts[1].equalsIgnoreCase("theme_mode")) {
                                    SharedPreferences.Editor sharedEditor = mSharedPreference.edit();
                                    sharedEditor.putString(parts[1], srcPrefTag.item(i).getTextContent());
                                    sharedEditor.commit();
                                }
                            }

                            break;
                        }
                    }
                }
                br.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                    }
                }
            }

        }
    }

    /**
     * Restores theme_mode from the backup first, then restores themes into a fresh database
     * handler, whose boolean result decides whether restoreAdvanceSettingSharedPref later keeps
     * the current theme_mode; any exception from the database step counts as false.
     */
    private void restoreThemesSharePrefs() {
        restoreAdvanceSettingThemeModeSharedPref();
        boolean isRestoreThemeModePRef = false;
        try {
            mKptDB = new KPTAdaptxtDBHandler(getApplicationContext());
            mKptDB.open();
            isRestoreThemeModePRef = mKptDB.restoreThemesIntoDB(getApplicationContext());
            mKptDB.close();
        } catch (Exception ex) {
            isRestoreThemeModePRef = false;
        }
        // The shortcut files are copied back before the gesture preferences are initialized and
        // defaults loaded, so the reload reads the restored files.
        restoreAppShortcuts();
        restoreClipboardShortcuts();
        restoreWebShortcuts();
        KPTCustomGesturePreferences customGesturePreference =
                KPTCustomGesturePreferences.getCustomGesturePreferences();
        customGesturePreference.initializePreferences(getApplicationContext());
        customGesturePreference.loadDefaultPreferences();
        // Advanced settings are applied last, after the theme_mode and gesture steps above.
        restoreAdvanceSettingSharedPref(isRestoreThemeModePRef);
    }

    /**
     * Copies bytes through a 4096-byte buffer until read returns -1, truncating any existing
     * target. The source is opened before the target, so a missing source throws before the target
     * is created; all errors are logged here and never reach the caller.
     */
    protected void copyFile(File sourceLocation, File targetLocation) {
        try {
            int bytesRead;
            FileInputStream fin = null;
            FileOutputStream fout = null;
            byte[] buffer = new byte[4096]; // To hold file contents
            try {
                fin = new FileInputStream(sourceLocation);
                fout = new FileOutputStream(targetLocation);
                while ((bytesRead = fin.read(buffer)) >= 0) {
                    fout.write(buffer, 0, bytesRead);
                }
            } catch (IOException e) {
                // Wraps the failure with both paths for the log while keeping the original cause
                // and stack trace.
                IOException wrapper = new IOException("copyFiles: Unable to copy file: " +
                        sourceLocation.getAbsolutePath() + "to" +
                        targetLocation.getAbsolutePath() + ".");
                wrapper.initCause(e);
                wrapper.setStackTrace(e.getStackTrace());
                throw wrapper;
            } finally {
                if (fin != null) {
                    fin.close();
                }
                if (fout != null) {
                    fout.close();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e("KPT", "Main Exceptions in CopyFile" + ex.getMessage());
        }

    }

    /**
     * Requests that DOCTYPE declarations be rejected; parsers that do not support the feature
     * throw from setFeature, and the catch lets parsing continue with default settings.
     */
    private static Document createDocument(File filepath) throws ParserConfigurationException,
            SAXException, IOException {
        DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
        try {
            docFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
            // parser does not support this feature
        }
        DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
        Document doc = docBuilder.parse(filepath);
        return doc;
    }

    /**
     * Stores the engine before counting down; the latch makes this write visible to the thread
     * returning from await in reInitilizeCore.
     */
    @Override
    public void serviceConnected(KPTCoreEngine coreEngine) {
        mCoreEngine = coreEngine;
        mEngineConnected.countDown();
    }

    /**
     * Pairs shortcuts and expansions by index, e.g. "brb" and "be right back" become "brb" +
     * ATR_DELIMITER + "be right back". An empty list writes nothing and leaves any earlier
     * Atrwords backup in place.
     */
    private void backUpATRWords(){
        if (mCoreEngine == null) {
            reInitilizeCore();
        }
        if (mCoreEngine != null) {
            ArrayList<String> atrShortcuts = mCoreEngine.getATRShortcuts();
            ArrayList<String> atrExpansions = mCoreEngine.getATRExpansions();

            String[] userWords = new String[atrShortcuts.size()];
            for (int i = 0; i < atrShortcuts.size(); i++) {
                userWords[i] = atrShortcuts.get(i) + ATR_DELIMITER + atrExpansions.get(i);
            }
            if ((userWords != null) && (userWords.length > 0)) {
                serialize(userWords);
                File myFile = new File(getFilesDir().getAbsolutePath() + USER_FILE_NAME);
                File backupFile = new File(getFilesDir().getAbsolutePath() + File.separator
                        + ".adaptxt_back_up" + File.separator + ATR_BACKUP_FILENAME);
                try {
                    // A failed copy is only logged; the temporary file is deleted either way.
                    copyRecursive(myFile, backupFile);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                myFile.delete();
            }
        } else {
            Log.e("backUpATRWords", "backUpATRWords  ::Core Engine NULL");
        }

    }

    /**
     * Splits each stored entry at ATR_DELIMITER and adds the shortcut and expansion back to the
     * engine; a missing or rejected Atrwords file makes deSerialize return null and nothing is
     * added.
     */
    private void restoreATRWords(){
        if (mCoreEngine == null) {
            reInitilizeCore();
        }
        if(mCoreEngine !=null){
            String[] newATRWords = deSerialize(ATR_BACKUP_FILENAME);
            if(newATRWords !=null){
                for(int i=0;i < newATRWords.length ; i++){
                    String [] myAtr = newATRWords[i].split(ATR_DELIMITER);
                    if(myAtr !=null){
                        mCoreEngine.addATRShortcutAndExpansion(myAtr[0], myAtr[1]);
                    }
                }
            }
        }
    }

    /**
     * Serializes the engine's user dictionary into the temporary file, asks the engine to save its
     * user context, then copies the file to Userwords in the backup folder and removes the
     * temporary copy.
     */
    private void backUpUserDictionaryWords(){
        if (mCoreEngine == null) {
            reInitilizeCore();
        }
        if (mCoreEngine != null) {
            String[] userWords = mCoreEngine.getUserDictionary();
            if ((userWords != null) && (userWords.length > 0)) {
                serialize(userWords);
                mCoreEngine.saveUserContext();
                File myFile = new File(getFilesDir().getAbsolutePath() + USER_FILE_NAME);
                File backupFile = new File(getFilesDir().getAbsolutePath() + File.separator
                        + ".adaptxt_back_up" + File.separator + USD_BACKUP_FILENAME);
                try {
                    copyRecursive(myFile, backupFile);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                myFile.delete();
            }
        }
    }

    /**
     * Writes the whole array as a single serialized object; closing the ObjectOutput flushes and
     * closes the buffered and file streams beneath it.
     */
    private void serialize(String[] userWords) {
        OutputStream file;
        try {
            file = new FileOutputStream(getFilesDir().getAbsolutePath() + USER_FILE_NAME);
            OutputStream buffer = new BufferedOutputStream(file);
            ObjectOutput output = new ObjectOutputStream(buffer);
            try {
                output.writeObject(userWords);
            } finally {
                output.close();
            }
        } catch (IOException e) {
            // No file is left, so a failed write is not copied over the last backup.
            new File(getFilesDir().getAbsolutePath() + USER_FILE_NAME).delete();
        }
    }

    /**
     * Copies a file or, for a folder, each entry recursively, creating destination folders as
     * needed; here it is only given single files, and its errors reach the caller as IOException.
     */
    private void copyRecursive(File src, File dest) throws IOException {

        if (!src.exists()) {
            throw new IOException("copyFiles: Can not find source: " +
                    src.getAbsolutePath() + ".");
        } else if (!src.canRead()) { //check to ensure we have rights to the source...
            throw new IOException("copyFiles: No right to source: " +
                    src.getAbsolutePath() + ".");
        } else if (src.isDirectory()) { //is this a directory copy?
            if (!dest.exists()) { //does destination already exist?
                if (!dest.mkdirs()) {//did we create it successfully?
                    throw new IOException("copyFiles: Could not create direcotry: " +
                            dest.getAbsolutePath() + ".");
                }
            }
            // Each child is copied into a same-named entry under dest, so the folder tree is
            // reproduced one level per recursive call.
            String list[] = src.list();
            for (int i = 0; i < list.length; i++) {
                File dest1 = new File(dest, list[i]);
                File src1 = new File(src, list[i]);
                copyRecursive(src1, dest1);
            }
        } else { //this copy to file;
            int bytesRead;
            FileInputStream fin = null;
            FileOutputStream fout = null;
            byte[] buffer = new byte[4096]; // To hold file contents
            try {
                fin = new FileInputStream(src);
                fout = new FileOutputStream(dest);
                while ((bytesRead = fin.read(buffer)) >= 0) {
                    fout.write(buffer, 0, bytesRead);
                }
            } catch (IOException e) {
                IOException wrapper = new IOException("copyFiles: Unable to copy file: " +
                        src.getAbsolutePath() + "to" +
                        dest.getAbsolutePath() + ".");
                wrapper.initCause(e);
                wrapper.setStackTrace(e.getStackTrace());
                throw wrapper;
            } finally {
                if (fin != null) {
                    fin.close();
                }
                if (fout != null) {
                    fout.close();
                }
            }
        }
    }


    /**
     * Reads one serialized object from the named file in the backup folder, returning null when
     * the file is missing or reading fails.
     */
    private String[] deSerialize(String fName) {
        InputStream file = null;
        String[] userWords = null;
        try {
            File userFile = new File(getFilesDir().getAbsolutePath() + File.separator
                    + ".adaptxt_back_up" + File.separator+fName);
            if(userFile.exists()){
                file = new FileInputStream(userFile);
                InputStream buffer = new BufferedInputStream(file);
                ObjectInput input = new ObjectInputStream(buffer) {
                    @Override
                    protected Class<?> resolveClass(ObjectStreamClass desc)
                            throws IOException, ClassNotFoundException {
                        // resolveClass accepts only the String[] class descriptor, so a stream
                        // naming any other class fails with InvalidClassException, which the catch
                        // below turns into a null result.
                        if (!String[].class.getName().equals(desc.getName())) {
                            throw new InvalidClassException(desc.getName(), "Unexpected class");
                        }
                        return super.resolveClass(desc);
                    }
                };
                try {
                    userWords = (String[]) input.readObject();
                } finally {
                    input.close();
                }
            }
        } catch (ClassNotFoundException | IOException e) {
        } finally {
            if (file != null) {
                try {
                    file.close();
                } catch (IOException e) {
                }
            }
        }
        return userWords;
    }

    /**
     * Sets the engine's user dictionary word limit to 1500 before learning, then feeds all
     * restored words as one newline-terminated buffer, e.g. {"foo","bar"} becomes "foo\nbar\n",
     * and saves the user context so the words persist.
     */
    private void restoreUserDictionaryWords(){

        if (mCoreEngine == null) {
            reInitilizeCore();
        }
        if (mCoreEngine != null) {
            mCoreEngine.setUserDictionaryWordLimit(1500);
            String[] newUserWords = deSerialize(USD_BACKUP_FILENAME);

            if(newUserWords !=null){
                String userWordsString = "";
                for(int i=0;i < newUserWords.length ; i++){
                    // An empty restored array leaves the buffer as "", which is still passed to
                    // learnBuffer.
                    userWordsString = userWordsString+newUserWords[i]+"\n";

                }
                if(userWordsString !=null){
                    mCoreEngine.learnBuffer(userWordsString);
                    mCoreEngine.saveUserContext();
                }
            }

        }
    }

}

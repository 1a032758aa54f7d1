/*
 * Stores per-account settings in one table of a SQLite file that ships zipped in the app assets.
 * The constructor extracts the bundled database when the file is absent. It replaces a version 2
 * file with a fresh copy, carries the old rows over, then stamps the copy as version 3. Each
 * public method is synchronized on the instance. Each one reopens the shared mDataBase connection
 * if it is closed, runs one query or statement, and closes the connection again on both the normal
 * path and its catch blocks. Caught failures show up only as -1, false or null results from
 * readers; writers return nothing.
 */
package com.priroto.adaptxt.lipi.database;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import com.priroto.adaptxt.lipi.util.AccountType;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/**
 * The superclass constructor runs first, so creating this object also makes it the instance that
 * KPTDataBaseCore.Instance() returns.
 */
public class KPTDataBaseImplemetation extends KPTDataBaseCore
{
    /**
     * SQLITE Database
     */
    private SQLiteDatabase mDataBase;

    /**
     * Database file name
     */
    private static String DATABASE_NAME = "kptdatabase.db";

    /**
     * Field SETTING_TABLE_NAME:
     */
    private static String SETTING_TABLE_NAME = "kpt_user_setting";

    /**
     * Zipped database asset name
     */
    private static String DATABASE_ZIP_NAME = "kptdatabase.zip";

    /**
     * Absolute path of the database file
     */
    private String dataBasePath;

    /**
     * TAG
     */
    private static String TAG = KPTDataBaseImplemetation.class.getName();

    /**
     * Context
     */
    private Context mContext;

    /**
     * This is static, so once any instance has had to extract the bundled database it stays true
     * for the rest of the process.
     */
    private static boolean offLineDB = false;

    /**
     * Copies the bundled database if it is missing and migrates a version 2 database.
     * 
     * @param context
     */
    public KPTDataBaseImplemetation(Context context)
    {
        this.mContext = context;

        // databaseList names the files in the app's database folder. The array is sorted because
        // Arrays.binarySearch needs sorted input, and a negative search result means the database
        // file is absent.
        String[] dbList = mContext.databaseList();
        if (dbList != null)
            Arrays.sort(dbList);

        // The parent of the files folder is the app's data root. The extracted file goes into its
        // databases subfolder, and dataBasePath below is built the same way.
        String rootPath = context.getFilesDir().getParent();
        if (Arrays.binarySearch(dbList, DATABASE_NAME) < 0)
        {
            offLineDB = true;
            copyOffLineDb(rootPath, context.getAssets());
        }

        dataBasePath = rootPath + "/databases/" + DATABASE_NAME;

        try
        {
            // If extraction failed and no file exists, opening throws SQLiteException, which the
            // catch below only prints.
            mDataBase = SQLiteDatabase.openDatabase(dataBasePath, null, SQLiteDatabase.OPEN_READWRITE);

            switch (mDataBase.getVersion())
            {
            // A version 2 file is replaced with a fresh copy from the assets, its rows are written
            // into the copy, and the copy is stamped as version 3 by setVersion. Any other version
            // is left untouched.
            case 2:

                // The stored rows are kept for the copy. The call reopens the database if needed
                // and leaves it closed before the file is deleted.
                ArrayList<AccountsDisplayData> savedSettings = getCompleteDetails();

                File file = new File(dataBasePath);
                if (file.exists())
                    file.delete();

                copyOffLineDb(rootPath, context.getAssets());

                // The old, already closed connection is dropped and a new one is opened on the
                // freshly extracted file, so updateAll and setVersion write into the new copy.
                mDataBase = null;
                mDataBase = SQLiteDatabase.openDatabase(dataBasePath, null, SQLiteDatabase.OPEN_READWRITE);

                // updateAll first empties the fresh copy's table, so the bundled rows are replaced
                // by the saved ones rather than joined by them. savedSettings is null when reading
                // the old rows failed, for example on an empty table, and then the fresh copy
                // keeps its bundled rows.
                if (savedSettings != null)
                    updateAll(savedSettings);

                setVersion();

                break;
            default:

                break;

            }

            // On the version 2 path setVersion has already closed the connection. For any other
            // version this closes the one opened above.
            mDataBase.close();
        }
        catch (SQLiteException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Copies the zipped database from the assets and extracts it into the databases folder.
     * 
     * @param rootPath
     * @param assets
     */
    private void copyOffLineDb(String rootPath, AssetManager assets)
    {
        try
        {
            File databasesDir = new File(rootPath + "/databases");/*rootPath provides the database parent folder*/

            // mkdir creates only the last folder level, so rootPath itself must already exist.
            if (!databasesDir.exists())
            {
                File dbDir = new File(rootPath, "databases");
                dbDir.mkdir();
            }

            String zipPath;
            // The zip is first copied out of the assets into a real file because ZipFile reads
            // from a file, not from a stream.
            zipPath = rootPath + "/" + DATABASE_ZIP_NAME;

            InputStream isd = assets.open(DATABASE_ZIP_NAME);
            OutputStream os = new FileOutputStream(zipPath);

            byte[] b = new byte[1024];
            int length;

            // read returns -1 at the end of the asset, which ends the loop. Each pass writes only
            // the bytes actually read, so a 2500-byte asset is copied as 1024, 1024 and 452.
            while ((length = isd.read(b)) > 0)
            {
                os.write(b, 0, length);
            }

            isd.close();
            os.close();

            File atxZipFile = new File(zipPath);
            if (atxZipFile.exists())
            {
                unzip(databasesDir.getPath(), atxZipFile);
            }

            // The temporary zip is removed after extraction, so only the extracted entries remain
            // on disk.
            atxZipFile.delete();
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Reading a ZIP FIle
     * 
     * @param destinationDir
     *            destination folder path
     * @param atxZipFile
     *            zip file to extract
     */
    private static void unzip(String destinationDir, File atxZipFile)
    {

        // Each entry name is resolved relative to the destination folder.
        ZipFile zipFile;
        try
        {
            zipFile = new ZipFile(atxZipFile);
            Enumeration<? extends ZipEntry> entries = zipFile.entries();

            while (entries.hasMoreElements())
            {
                ZipEntry entry = entries.nextElement();
                String entryName = entry.getName();

                // Entry names may contain folders: an entry named a/b.db becomes
                // destinationDir/a/b.db. Its parent folders are created first so the file can be
                // written.
                File entryDestination = new File(destinationDir, entryName);
                entryDestination.getParentFile().mkdirs();

                // A directory entry only needs its folder. A file entry is copied out byte for
                // byte.
                if (!entry.isDirectory())
                    generateFile(entryDestination, entry, zipFile);
                else
                    entryDestination.mkdirs();
            }
            zipFile.close();
        }
        catch (ZipException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Generate a file and writes the content to it.
     * 
     * @param destination
     * @param entry
     * @param owner
     */
    private static void generateFile(File destination, ZipEntry entry, ZipFile owner)
    {
        InputStream in;
        FileOutputStream fos;
        OutputStream out;
        try
        {

            in = owner.getInputStream(entry);
            in = new BufferedInputStream(in, 1024);

            // FileOutputStream creates the destination or truncates it, so a file already at that
            // path is overwritten by the entry.
            fos = new FileOutputStream(destination);

            out = new BufferedOutputStream(fos, 1024);

            byte[] buf = new byte[1024];

            int len;

            // Output is buffered in 1024-byte blocks. Closing out below flushes the last partial
            // block, so the file is complete only after close.
            while ((len = in.read(buf)) > 0)
            {
                out.write(buf, 0, len);
            }

            in.close();
            out.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * On the version 2 path this must follow updateAll, which leaves the connection closed. It
     * writes 3 into SQLite's user_version, the value the constructor's switch reads, so the
     * migration runs only once.
     */
    private void setVersion()
    {
        // The connection is reused if it is open; otherwise openDateBaseConnection opens a new one
        // and stores it in mDataBase. Every method below starts the same way and relies on
        // mDataBase having been set by the constructor.
        mDataBase = mDataBase.isOpen() ? mDataBase : openDateBaseConnection();
        mDataBase.setVersion(3);
        mDataBase.close();
    }

    /**
     * This is an inner class, so creating one needs an enclosing KPTDataBaseImplemetation
     * instance. accountFirstTimeFetch is filled by getValuesOfAccountType and getCompleteDetails.
     */
    public class AccountsDisplayData
    {

        /**
         * accountName is derived from accountLearnID: 1 to 5 map to lower-cased AccountType names,
         * and other ids map to the text "null". accountSubName holds the user_id column, and
         * autoUpdateEnable is true only when auto_update is 1.
         */
        public String accountName;
        public int accountLearnID;
        public String accountSubName;
        public boolean autoUpdateEnable;
        public int autoUpdateCycleValue;
        public String accountlastupdateTime;
        public int accountFirstTimeFetch;
    }

    /**
     * Always inserts a new row and makes no check for an existing row with the same learn id. The
     * setters below only update rows, so this is the one method that creates them.
     * autoUpdateStatus is stored as 1 or 0, and firstTime is stored as given.
     */
    @Override
    public synchronized void setAllValues(int learnID, String userIdName, Boolean autoUpdateStatus, int autoUpdateDuration, int firstTime, String accountlastupdateTime)
    {

        mDataBase = mDataBase.isOpen() ? mDataBase : openDateBaseConnection();

        try
        {
            SQLiteStatement setStatusStatement = mDataBase.compileStatement("INSERT INTO " + SETTING_TABLE_NAME
                    + " ( learn_id, user_id, auto_update, auto_update_duration, first_time, last_update_time ) VALUES ( ?, ?, ?, ?, ? ,?)");
            setStatusStatement.bindLong(1, learnID);
            setStatusStatement.bindString(2, userIdName);
            setStatusStatement.bindLong(3, autoUpdateStatus ? 1 : 0);
            setStatusStatement.bindLong(4, autoUpdateDuration);
            setStatusStatement.bindLong(5, firstTime);
            setStatusStatement.bindString(6, accountlastupdateTime);
            setStatusStatement.execute();
            mDataBase.close();
        }
        catch (SQLiteException e)
        {
            mDataBase.close();
        }
    }

    @Override
    public synchronized void setAutoUpdateStatus(int learnID, Boolean autoUpdateStatus)
    {
        mDataBase = mDataBase.isOpen() ? mDataBase : openDateBaseConnection();
        SQLiteStatement updateStatement = null;
        try
        {
            // An UPDATE that matches no row changes nothing and raises no error, so a learn id
            // without a row is ignored here and in the other setters.
            updateStatement = mDataBase.compileStatement("UPDATE " + SETTING_TABLE_NAME + " SET auto_update = ? WHERE learn_id = ?");
            updateStatement.bindLong(1, autoUpdateStatus ? 1 : 0);
            updateStatement.bindLong(2, learnID);
            updateStatement.execute();
            mDataBase.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            mDataBase.close();
        }
    }

    @Override
    public synchronized void setAutoUpdateDuration(int learnID, int autoUpdateDuration)
    {
        mDataBase = mDataBase.isOpen() ? mDataBase : openDateBaseConnection();
        SQLiteStatement updateStatement = null;
        try
        {
            updateStatement = mDataBase.compileStatement("UPDATE " + SETTING_TABLE_NAME + " SET auto_update_duration = ? WHERE learn_id = ?");
            updateStatement.bindLong(1, autoUpdateDuration);
            updateStatement.bindLong(2, learnID);
            updateStatement.execute();
            mDataBase.close();
        }
        catch (SQLiteException e)
        {
            e.printStackTrace();
            mDataBase.close();
        }
    }

    @Override
    public synchronized int getAutoUpdateDuration(int learnID)
    {
        mDataBase = mDataBase.isOpen() ? mDataBase : openDateBaseConnection();
        // -1 is returned when no row matches. moveToFirst fails on the empty cursor, getInt then
        // throws CursorIndexOutOfBoundsException, and the catch leaves this initial value.
        int autoUpdateDuration = -1;
        Cursor cursor = null;
        try
        {
            cursor = mDataBase.rawQuery("SELECT  auto_update_duration " + "FROM " + SETTING_TABLE_NAME + " WHERE learn_id = " + learnID, null);
            if (cursor != null)
            {
                cursor.moveToFirst();
                do
                {
                    // If several rows share the learn id, each pass overwrites the result, so the
                    // last row wins: rows holding 15 and then 30 return 30.
                    int auto = cursor.getInt(cursor.getColumnIndex("auto_update_duration"));

                    autoUpdateDuration = auto;
                }
                while (cursor.moveToNext());
                cursor.close();
            }
            mDataBase.close();
            
        }
        catch (CursorIndexOutOfBoundsException e)
        {
            if (cursor != null)
                cursor.close();
            e.printStackTrace();
            mDataBase.close();
            
        }
        return autoUpdateDuration;
    }

    @Override
    public synchronized boolean getAutoUpdateStatus(int learnID)
    {
        mDataBase = mDataBase.isOpen() ? mDataBase : openDateBaseConnection();
        // Only a stored 1 yields true. 0, 2 or any other number yields false, and a missing row
        // also gives false through the catch, which takes every exception.
        boolean status = false;
        Cursor cursor = null;
        try
        {
            cursor = mDataBase.rawQuery("SELECT  auto_update " + "FROM " + SETTING_TABLE_NAME + " WHERE learn_id = " + learnID, null);

            if (cursor != null)
            {
                cursor.moveToFirst();
                do
                {
                    int auto = cursor.getInt(cursor.getColumnIndex("auto_update"));

                    if (auto == 1)
                        status = true;
                    else
                        status = false;

                }
                while (cursor.moveToNext());

                cursor.close();
            }
           
            mDataBase.close();
            
        }
        catch (Exception e)
        {
            if (cursor != null)
                cursor.close();
            e.printStackTrace();
            mDataBase.close();
            
        }

        return status;
    }

    @Override
    public synchronized String getUserID(int learnID)
    {
        mDataBase = mDataBase.isOpen() ? mDataBase : openDateBaseConnection();
        // This stays null when no row matches, through the same empty-cursor exception as in
        // getAutoUpdateDuration.
        String userName = null;
        Cursor cursor = null;
        try
        {
            cursor = mDataBase.rawQuery("SELECT  user_id " + "FROM " + SETTING_TABLE_NAME + " WHERE learn_id = " + learnID, null);
            if (cursor != null)
            {
                cursor.moveToFirst();
                do
                {
                    String user = cursor.getString(cursor.getColumnIndex("user_id"));
                    userName = user;
                }
                while (cursor.moveToNext());

                cursor.close();
            }
            
            mDataBase.close();
            
        }
        catch (CursorIndexOutOfBoundsException e)
        {
            if (cursor != null)
                cursor.close();
            e.printStackTrace();
            mDataBase.close();
            
        }

        return userName;
    }

    @Override
    public synchronized boolean getFirstTimeCheck(int learnID)
    {
        mDataBase = mDataBase.isOpen() ? mDataBase : openDateBaseConnection();
        // The result is true only when the last matching row stores 1. The catch takes every
        // exception without printing, so a missing row and a failed query both give false.
        boolean status = false;
        Cursor cursor = null;
        try
        {
            cursor = mDataBase.rawQuery("SELECT  first_time " + "FROM " + SETTING_TABLE_NAME + " WHERE learn_id = " + learnID, null);

            if (cursor != null)
            {
                cursor.moveToFirst();
                do
                {
                    int done = cursor.getInt(cursor.getColumnIndex("first_time"));
                    if (done == 1)
                        status = true;
                    else
                        status = false;

                }
                while (cursor.moveToNext());
                cursor.close();
            }
            mDataBase.close();
            
        }
        catch (Exception e)
        {
            if (cursor != null)
                cursor.close();
            mDataBase.close();
            
        }

        return status;
    }

    @Override
    public synchronized void deleteLearnType(int learnID)
    {
        // After a delete, the readers for that learn id return their no-row results: -1, false or
        // null.
        mDataBase = mDataBase.isOpen() ? mDataBase : openDateBaseConnection();
        SQLiteStatement deleteStatement = null;
        try
        {
            mDataBase.rawQuery("DELETE FROM " + SETTING_TABLE_NAME + " WHERE learn_id = " + learnID, null).close();
            deleteStatement = mDataBase.compileStatement("DELETE FROM " + SETTING_TABLE_NAME + " WHERE learn_id = ?");
            deleteStatement.bindLong(1, learnID);
            deleteStatement.execute();
            mDataBase.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            mDataBase.close();
        }
    }

    /**
     * The new connection is stored in mDataBase as well as returned. In most methods the call sits
     * before the try block, so a SQLiteException from opening reaches the caller.
     */
    private SQLiteDatabase openDateBaseConnection()
    {
        mDataBase = SQLiteDatabase.openDatabase(dataBasePath, null, SQLiteDatabase.OPEN_READWRITE);

        return mDataBase;
    }

    @Override
    public synchronized boolean updateFetchTime(int learningID)
    {
        // status is never changed below, so the result is false whether or not the update runs.
        boolean status = false;
        mDataBase = mDataBase.isOpen() ? mDataBase : openDateBaseConnection();
        SQLiteStatement updateStatement;
        try
        {
            Date date = new Date();
            // Device-local time with a literal 'T' between date and time, always 19 characters.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            String s = dateFormat.format(date);

            if (s != null)
            {
                // format does not return null, so this branch always runs. It only changes an
                // existing row for this learn id, and getLastFetchTime later returns the text
                // unchanged.
                updateStatement = mDataBase.compileStatement("UPDATE " + SETTING_TABLE_NAME + " SET last_update_time = ? WHERE learn_id = ?");
                updateStatement.bindString(1, s);
                updateStatement.bindLong(2, learningID);
                updateStatement.execute();

                mDataBase.close();
                
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            mDataBase.close();
           
        }
        return status;
    }

    @Override
    public synchronized String getLastFetchTime(int learnID)
    {
        String answer = null;
        SQLiteStatement myGetValueStatement;
        mDataBase = mDataBase.isOpen() ? mDataBase : openDateBaseConnection();
        try
        {
            // simpleQueryForString reads the first column of the first row. With no matching row
            // it throws SQLiteDoneException, a subclass of SQLException, so the catch leaves
            // answer null.
            myGetValueStatement = mDataBase.compileStatement("SELECT last_update_time FROM " + SETTING_TABLE_NAME + " WHERE learn_id = ? ");

            myGetValueStatement.bindLong(1, learnID);
            answer = myGetValueStatement.simpleQueryForString();
            
            mDataBase.close();
            
        }
        catch (SQLException e)
        {
            e.printStackTrace();
            mDataBase.close();
           
        }

        return answer;
    }

    @Override
    public synchronized boolean setFirstTimeCheck(int learnID, Boolean firstTime)
    {
        mDataBase = mDataBase.isOpen() ? mDataBase : openDateBaseConnection();
        SQLiteStatement updateStatement;
        boolean status = false;
        try
        {
            updateStatement = mDataBase.compileStatement("UPDATE " + SETTING_TABLE_NAME + " SET first_time = ? WHERE learn_id = ?");
            updateStatement.bindLong(1, firstTime ? 1 : 0);
            updateStatement.bindLong(2, learnID);
            updateStatement.execute();
            // This is set once execute returns, even when no row matched. True therefore means the
            // statement ran, not that a row changed.
            status = true;
            mDataBase.close();
           
        }
        catch (SQLException e)
        {
            e.printStackTrace();
            mDataBase.close();
           
        }
        return status;
    }

    @Override
    public synchronized ArrayList<AccountsDisplayData> getCompleteDetails()
    {
        ArrayList<AccountsDisplayData> arrayList = new ArrayList<AccountsDisplayData>();
        mDataBase = mDataBase.isOpen() ? mDataBase : openDateBaseConnection();
        Cursor cursor = null;
        try
        {
            // Reads at most 10 rows in the order SQLite returns them and builds a new object per
            // row. On an empty table the first getInt throws CursorIndexOutOfBoundsException, so
            // the method returns null rather than an empty list.
            cursor = mDataBase.rawQuery("SELECT  * FROM " + SETTING_TABLE_NAME + " LIMIT 10 ", null);
            if (cursor != null)
            {
                cursor.moveToFirst();
                do
                {
                    AccountsDisplayData disp = new AccountsDisplayData();

                    disp.accountLearnID = cursor.getInt(cursor.getColumnIndex("learn_id"));

                    // Ids 1 to 5 map to enum constant names in lower case, so learn id 3 gives
                    // "efacebook". Any other id gives the four-letter text "null", not a null
                    // reference.
                    switch (disp.accountLearnID)
                    {
                    case 1:
                        disp.accountName = AccountType.eSENT_SMS.name().toLowerCase();
                        break;
                    case 2:
                        disp.accountName = AccountType.ePHONE.name().toLowerCase();
                        break;
                    case 3:
                        disp.accountName = AccountType.eFACEBOOK.name().toLowerCase();
                        break;
                    case 4:
                        disp.accountName = AccountType.eTWITTER.name().toLowerCase();
                        break;
                    case 5:
                        disp.accountName = AccountType.eGMAIL.name().toLowerCase();
                        break;
                    default:
                        disp.accountName = "null";
                        break;
                    }

                    disp.accountSubName = cursor.getString(cursor.getColumnIndex("user_id"));

                    int auto = cursor.getInt(cursor.getColumnIndex("auto_update"));
                    disp.autoUpdateEnable = auto == 1;

                    disp.autoUpdateCycleValue = cursor.getInt(cursor.getColumnIndex("auto_update_duration"));
                    disp.accountFirstTimeFetch = cursor.getInt(cursor.getColumnIndex("first_time"));
                    disp.accountlastupdateTime = cursor.getString(cursor.getColumnIndex("last_update_time"));

                    arrayList.add(disp);
                }
                while (cursor.moveToNext());
                cursor.close();
            }
            mDataBase.close();
           
        }
        catch (CursorIndexOutOfBoundsException ex)
        {
            arrayList = null;
            mDataBase.close();
           
        }
        catch (SQLException e)
        {
            arrayList = null;
            mDataBase.close();
            
        }

        return arrayList;
    }

    @Override
    public synchronized AccountsDisplayData getValuesOfAccountType(int learnID)
    {
        AccountsDisplayData disp = new AccountsDisplayData();
        mDataBase = mDataBase.isOpen() ? mDataBase : openDateBaseConnection();
        Cursor cursor = null; 
        try
        {
            // A single object is filled. When several rows match, each pass overwrites the same
            // disp, so the last row's values are returned. No matching row returns null through
            // the catch.
            cursor = mDataBase.rawQuery("SELECT  * FROM " + SETTING_TABLE_NAME + " WHERE learn_id = " + learnID, null);
            if (cursor != null)
            {
                cursor.moveToFirst();
                do
                {
                    disp.accountLearnID = cursor.getInt(cursor.getColumnIndex("learn_id"));
                    
                    switch(disp.accountLearnID)
                    {
                        case 1:
                            disp.accountName = AccountType.eSENT_SMS.name().toLowerCase();
                            break;
                        case 2:
                            disp.accountName = AccountType.ePHONE.name().toLowerCase();
                            break;
                        case 3:
                            disp.accountName = AccountType.eFACEBOOK.name().toLowerCase();
                            break;
                        case 4:
                            disp.accountName = AccountType.eTWITTER.name().toLowerCase();
                            break;
                        case 5:
                            disp.accountName = AccountType.eGMAIL.name().toLowerCase();
                            break;
                        default:
                            disp.accountName = "null";
                            break;
                    }
                    
                    disp.accountSubName = cursor.getString(cursor.getColumnIndex("user_id"));
                    int auto = cursor.getInt(cursor.getColumnIndex("auto_update"));
                    disp.autoUpdateEnable = auto == 1;

                    disp.autoUpdateCycleValue = cursor.getInt(cursor.getColumnIndex("auto_update_duration"));
                    disp.accountFirstTimeFetch = cursor.getInt(cursor.getColumnIndex("first_time"));
                    disp.accountlastupdateTime = cursor.getString(cursor.getColumnIndex("last_update_time"));
                }
                while (cursor.moveToNext());
                cursor.close();
            }
            mDataBase.close();
        }
        catch (CursorIndexOutOfBoundsException ex)
        {
            if (cursor != null)
                cursor.close();
            disp = null;
            mDataBase.close();
           
        }
        catch (SQLException e)
        {
            if (cursor != null)
                cursor.close();
            disp = null;
            mDataBase.close();
          
        }
        return disp;
    }

    @Override
    public synchronized boolean getAtleastOneAccountsFirstLaunch()
    {
        mDataBase = mDataBase.isOpen() ? mDataBase : openDateBaseConnection();
        boolean status = false;
        Cursor cursor = null;
        try
        {
            // Checks at most the first 6 rows and returns true as soon as one stores first_time 0.
            // Stored values 1, 1, 0 give true at the third row. An empty table gives false through
            // the catch.
            cursor = mDataBase.rawQuery("SELECT  first_time " + "FROM " + SETTING_TABLE_NAME + " LIMIT 6 ", null);
            if (cursor != null)
            {
                cursor.moveToFirst();
                do
                {
                    int first = cursor.getInt(cursor.getColumnIndex("first_time"));
                    if (first == 0)
                    {
                        status = true;
                        // The cursor is closed and nulled before break, so the check after the
                        // loop does not close it a second time.
                        cursor.close();
                        cursor = null;
                        break;
                    }
                    status = false;
                }
                while (cursor.moveToNext());

                if (cursor != null)
                {
                    cursor.close();
                    cursor = null;
                }
            }
            
            mDataBase.close();
            
        }
        catch (CursorIndexOutOfBoundsException ie)
        {
            mDataBase.close();
            
        }
        catch (SQLException e)
        {
            mDataBase.close();
            
        }
        return status;
    }

    @Override
    public synchronized boolean getAtleastOneSocialAccountsFirstLaunch()
    {
        mDataBase = mDataBase.isOpen() ? mDataBase : openDateBaseConnection();
        boolean status = false;
        Cursor cursor = null;
        try
        {
            // This works like getAtleastOneAccountsFirstLaunch, except that rows whose user_id
            // equals "SMS" or "Phone", ignoring case, do not count.
            cursor = mDataBase.rawQuery("SELECT  user_id, first_time " + "FROM " + SETTING_TABLE_NAME + " LIMIT 6 ", null);
            if (cursor != null)
            {
                cursor.moveToFirst();
                do
                {
                    int first = cursor.getInt(cursor.getColumnIndex("first_time"));
                    if (first == 0)
                    {
                        String userId = cursor.getString(cursor.getColumnIndex("user_id"));
                        if ("SMS".equalsIgnoreCase(userId) || "Phone".equalsIgnoreCase(userId))
                            continue;
                        status = true;
                        break;
                    }
                    status = false;
                }
                while (cursor.moveToNext());

                cursor.close();
            }
            
            mDataBase.close();
            
        }
        catch (CursorIndexOutOfBoundsException ie)
        {
            mDataBase.close();
            
        }
        catch (SQLException e)
        {
            mDataBase.close();
            
        }
        return status;
    }

    @Override
    public synchronized void setUserId(int learnID, String socialAccountLoggedUserName)
    {
        // bindString rejects null with IllegalArgumentException. The broad catch takes it, so a
        // null name leaves the row unchanged.
        mDataBase = mDataBase.isOpen() ? mDataBase : openDateBaseConnection();
        SQLiteStatement updateStatement = null;
        try
        {
            updateStatement = mDataBase.compileStatement("UPDATE " + SETTING_TABLE_NAME + " SET user_id = ? WHERE learn_id = ?");
            updateStatement.bindString(1, socialAccountLoggedUserName);
            updateStatement.bindLong(2, learnID);
            updateStatement.execute();
            mDataBase.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            mDataBase.close();
        }
    }

    /**
     * Replaces the whole table. The delete with a null where clause removes every row in its own
     * open/close, then each entry is inserted through setAllValues, which opens and closes the
     * connection again per row. No transaction wraps the inserts, so a failure part way leaves
     * only the rows inserted so far. The result is false in every case.
     */
    @Override
    public synchronized boolean updateAll(ArrayList<AccountsDisplayData> arrayList)
    {
        try
        {
            mDataBase = mDataBase.isOpen() ? mDataBase : openDateBaseConnection();
            mDataBase.delete(SETTING_TABLE_NAME, null, null);
            mDataBase.close();
        }
        catch (SQLiteException e)
        {
            mDataBase.close();
           
        }

        for (int i = 0; i < arrayList.size(); i++)
        {
            AccountsDisplayData disp = arrayList.get(i);
            int learnID = disp.accountLearnID;
            String userId = disp.accountSubName;
            boolean autoUpdateEnable = disp.autoUpdateEnable;
            int autoUpdateCycleValue = disp.autoUpdateCycleValue;
            int firstTime = disp.accountFirstTimeFetch;
            String accountlastupdateTime = disp.accountlastupdateTime;
            setAllValues(learnID, userId, autoUpdateEnable, autoUpdateCycleValue, firstTime, accountlastupdateTime);
        }

        return false;
    }

    /**
     * Returns true when the database file already exists in the app's database folder, using the
     * same sorted binary search as the constructor.
     */
    private boolean isUpdate()
    {
        String[] dbList = mContext.databaseList();
        if (dbList != null)
            Arrays.sort(dbList);
        return (Arrays.binarySearch(dbList, DATABASE_NAME) >= 0);
    }

   
}

/*
 * Manages a single SQLite themes table through ThemesOpenHelper. db() opens the database lazily,
 * so callers may skip open(); close() drops the handle so the next call reopens it. getThemeValues
 * and saveCustomTheme map rows to and from KPTThemeItem, and add-on rows are keyed by package
 * name. initXMLfromDB and restoreThemesIntoDB round-trip every column in COLUMNS through an XML
 * file as string attributes.
 */
package com.priroto.adaptxt.lipi.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The themes database: one table of themes, created with the default theme (id 0, the default of
 * the "theme_mode" setting). A backup writes the table to themes.xml in the backup folder and a
 * restore reads it back.
 */
public class KPTAdaptxtDBHandler {

	private static final String DATABASE_NAME = "kptthemes.db";
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE_THEMES = "themes";
	private static final String THEME_ID = "theme_id";
	private static final String BASE_ID = "base_id";
	private static final String NAME = "name";
	private static final String PACKAGE = "package";
	private static final String COLORS = "colors";
	private static final String BG_PATHS = "bg_paths";
	private static final String BG_PREF = "bg_pref";
	private static final String TRANSPARENCY = "transparency";
	private static final String CUSTOM_THEME = "Custom";
	/**
	 * Sets the attribute order of the backup and the attributes that a restore reads back.
	 */
	private static final String[] COLUMNS = { THEME_ID, BASE_ID, NAME, PACKAGE, COLORS, BG_PATHS, BG_PREF,
			TRANSPARENCY };
	private static final String BACKUP_FOLDER = ".adaptxt_back_up";
	private static final String BACKUP_FILE = "themes.xml";

	private final ThemesOpenHelper mHelper;
	/**
	 * Null until open() or the first db() call, and again after close().
	 */
	private SQLiteDatabase mDataBase;

	public KPTAdaptxtDBHandler(Context context) {
		mHelper = new ThemesOpenHelper(context);
	}

	public void open() {
		mDataBase = mHelper.getWritableDatabase();
	}

	public void close() {
		mHelper.close();
		mDataBase = null;
	}

	private SQLiteDatabase db() {
		if (mDataBase == null) {
			open();
		}
		return mDataBase;
	}

	/**
	 * Returns the theme with the given id, or null when there is none.
	 */
	public KPTThemeItem getThemeValues(int themeId) {
		// The getters below read by index, so they depend on this column order.
		Cursor cursor = db().query(TABLE_THEMES, new String[] { BASE_ID, COLORS, BG_PATHS, BG_PREF, TRANSPARENCY },
				THEME_ID + "=?", new String[] { String.valueOf(themeId) }, null, null, null);
		try {
			// A null bg_pref or transparency reads as -1, the value KPTThemeItem uses for none.
			return cursor.moveToFirst() ? new KPTThemeItem(cursor.getInt(0), cursor.getString(1), cursor.getString(2),
					cursor.isNull(3) ? -1 : cursor.getInt(3), cursor.isNull(4) ? -1 : cursor.getInt(4)) : null;
		} finally {
			cursor.close();
		}
	}

	/**
	 * Keeps the user's custom theme: its one row is written anew. Returns its theme id.
	 */
	public int saveCustomTheme(KPTThemeItem theme) {
		ContentValues values = new ContentValues();
		values.put(BASE_ID, theme.getBaseId());
		values.put(NAME, CUSTOM_THEME);
		values.put(COLORS, theme.getColors());
		values.put(BG_PATHS, theme.getBGPaths());
		values.put(BG_PREF, theme.getBGPref());
		values.put(TRANSPARENCY, theme.getTransparency());
		// The custom row is the one named "Custom" with no package. Add-on rows always set a
		// package, so they never match.
		Cursor cursor = db().query(TABLE_THEMES, new String[] { THEME_ID }, NAME + "=? AND " + PACKAGE + " IS NULL",
				new String[] { CUSTOM_THEME }, null, null, null);
		try {
			if (cursor.moveToFirst()) {
				// An existing row is updated in place and keeps its theme id.
				db().update(TABLE_THEMES, values, THEME_ID + "=?", new String[] { cursor.getString(0) });
				return cursor.getInt(0);
			}
		} finally {
			cursor.close();
		}
		// insert returns the new row id, or -1 when the insert fails.
		return (int) db().insert(TABLE_THEMES, null, values);
	}

	/**
	 * Adds the theme that an installed theme add-on package brings, once.
	 */
	public void addThemeAddon(String packageName) {
		// Deleting first means a repeated install leaves a single row for the package.
		removeThemeAddon(packageName);
		ContentValues values = new ContentValues();
		values.put(BASE_ID, -1);
		values.put(NAME, packageName);
		values.put(PACKAGE, packageName);
		db().insert(TABLE_THEMES, null, values);
	}

	public void removeThemeAddon(String packageName) {
		db().delete(TABLE_THEMES, PACKAGE + "=?", new String[] { packageName });
	}

	private static File backupFile(Context context) {
		// The file sits in the app's private files directory under the backup folder.
		return new File(context.getFilesDir() + File.separator + BACKUP_FOLDER, BACKUP_FILE);
	}

	/**
	 * Writes every theme row to the backup folder.
	 */
	public void initXMLfromDB(Context context) {
		File file = backupFile(context);
		file.getParentFile().mkdirs();
		// Rows are written in theme id order.
		Cursor cursor = db().query(TABLE_THEMES, COLUMNS, null, null, null, null, THEME_ID);
		try {
			OutputStream out = new FileOutputStream(file);
			try {
				XmlSerializer serializer = Xml.newSerializer();
				serializer.setOutput(out, "UTF-8");
				serializer.startDocument("UTF-8", true);
				serializer.startTag(null, TABLE_THEMES);
				while (cursor.moveToNext()) {
					serializer.startTag(null, "theme");
					for (int i = 0; i < cursor.getColumnCount(); i++) {
						// Null columns are left out as attributes, and a restore leaves them null.
						if (!cursor.isNull(i)) {
							// Every value is written as text; SQLite's INTEGER column affinity
							// stores numeric text back as integers on restore.
							serializer.attribute(null, cursor.getColumnName(i), cursor.getString(i));
						}
					}
					serializer.endTag(null, "theme");
				}
				serializer.endTag(null, TABLE_THEMES);
				serializer.endDocument();
			} finally {
				out.close();
			}
		} catch (Exception e) {
			// Errors are only logged, and the file may then be incomplete.
			e.printStackTrace();
		} finally {
			cursor.close();
		}
	}

	/**
	 * Replaces the table with the themes of the backup. Returns false when there is no backup or
	 * it cannot be read; the table is then left as it was.
	 */
	public boolean restoreThemesIntoDB(Context context) {
		File file = backupFile(context);
		if (!file.exists()) {
			return false;
		}
		SQLiteDatabase db = db();
		// The delete and all the inserts commit together only when the whole file parses; any
		// exception rolls them back.
		db.beginTransaction();
		try {
			InputStream in = new FileInputStream(file);
			try {
				XmlPullParser parser = Xml.newPullParser();
				parser.setInput(in, "UTF-8");
				db.delete(TABLE_THEMES, null, null);
				for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
					// Only "theme" elements become rows, and the root element is skipped.
					if (event == XmlPullParser.START_TAG && "theme".equals(parser.getName())) {
						ContentValues values = new ContentValues();
						for (String column : COLUMNS) {
							if (parser.getAttributeValue(null, column) != null) {
								values.put(column, parser.getAttributeValue(null, column));
							}
						}
						// Each row keeps the theme_id it was saved with, so ids survive the round
						// trip.
						db.insert(TABLE_THEMES, null, values);
					}
				}
			} finally {
				in.close();
			}
			db.setTransactionSuccessful();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			db.endTransaction();
		}
	}

	private static class ThemesOpenHelper extends SQLiteOpenHelper {

		ThemesOpenHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE_THEMES + " (" + THEME_ID + " INTEGER PRIMARY KEY, "
					+ BASE_ID + " INTEGER NOT NULL, " + NAME + " TEXT, " + PACKAGE + " TEXT, " + COLORS + " TEXT, "
					+ BG_PATHS + " TEXT, " + BG_PREF + " INTEGER, " + TRANSPARENCY + " INTEGER)");
			ContentValues values = new ContentValues();
			// The default theme row is seeded with id 0 and base -1, because base_id is NOT NULL.
			values.put(THEME_ID, 0);
			values.put(BASE_ID, -1);
			values.put(NAME, "Default");
			db.insert(TABLE_THEMES, null, values);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}

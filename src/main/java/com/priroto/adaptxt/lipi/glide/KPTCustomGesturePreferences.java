package com.priroto.adaptxt.lipi.glide;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The gesture shortcut settings: one preference file each for application, clipboard and website
 * shortcuts, keyed by the gesture's letter. The backup copies these files.
 */
public class KPTCustomGesturePreferences {

	public static final String APPLICATIONS_SHORTCUTS = "applications_shortcuts_pref";
	public static final String CLIPBOARD_SHORTCUTS = "clipboard_shortcuts_pref";
	public static final String WEBSITES_SHORTCUTS = "websites_shortcuts_pref";

	/** Letters drawn on the keyboard and the clipboard action each one runs by default. */
	private static final String[][] DEFAULT_CLIPBOARD_SHORTCUTS = {
		{ "c", "copy" }, { "x", "cut" }, { "v", "paste" }, { "a", "select_all" }
	};

	private static KPTCustomGesturePreferences sInstance;

	private SharedPreferences mClipboardPrefs;

	public static synchronized KPTCustomGesturePreferences getCustomGesturePreferences() {
		if (sInstance == null) {
			sInstance = new KPTCustomGesturePreferences();
		}
		return sInstance;
	}

	/**
	 * Opens the three files, reading them again if they changed on disk (a restore copies them).
	 */
	@SuppressWarnings("deprecation")
	public void initializePreferences(Context context) {
		context.getSharedPreferences(APPLICATIONS_SHORTCUTS, Context.MODE_MULTI_PROCESS);
		context.getSharedPreferences(WEBSITES_SHORTCUTS, Context.MODE_MULTI_PROCESS);
		mClipboardPrefs = context.getSharedPreferences(CLIPBOARD_SHORTCUTS, Context.MODE_MULTI_PROCESS);
	}

	/**
	 * Gives each default shortcut whose letter is not set yet; the user's own ones stay.
	 */
	public void loadDefaultPreferences() {
		SharedPreferences.Editor editor = mClipboardPrefs.edit();
		boolean changed = false;
		for (String[] shortcut : DEFAULT_CLIPBOARD_SHORTCUTS) {
			if (!mClipboardPrefs.contains(shortcut[0])) {
				editor.putString(shortcut[0], shortcut[1]);
				changed = true;
			}
		}
		if (changed) {
			editor.commit();
		}
	}
}

/*
 * Stores the chosen Gmail account name and its OAuth token in a private preference file. The
 * setters are package-private and commit synchronously; storing null removes the key, so the
 * getters then return null.
 */
package com.priroto.adaptxt.lipi.gmail;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The Gmail account chosen for learning and its OAuth token, kept in preferences.
 */
public class AuthPreferences {

	private static final String PREFS = "kpt_gmail_auth";

	private final SharedPreferences mPrefs;

	public AuthPreferences(Context context) {
		mPrefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public String getUser() {
		return mPrefs.getString("user", null);
	}

	public String getToken() {
		return mPrefs.getString("token", null);
	}

	void setUser(String user) {
		mPrefs.edit().putString("user", user).commit();
	}

	void setToken(String token) {
		mPrefs.edit().putString("token", token).commit();
	}
}

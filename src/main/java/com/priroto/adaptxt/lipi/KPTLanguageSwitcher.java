package com.priroto.adaptxt.lipi;

import android.content.Context;
import android.icu.util.ULocale;
import android.preference.PreferenceManager;

import com.priroto.adaptxt.core.coreapi.KPTParamDictionary;
import com.priroto.adaptxt.lipi.core.coreservice.KPTCoreEngine;
import com.priroto.adaptxt.lipi.core.coreservice.KPTCoreServiceHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The keyboard's input languages: those of the dictionaries installed in the engine, or the
 * system's language while there are none. The chosen one is kept in the preferences.
 */
public class KPTLanguageSwitcher {

	private static final String PREF_INPUT_LANGUAGE = "input_language";

	private final Context mContext;
	private KPTCoreServiceHandler mCoreServiceHandler;
	private final List<String> mLocales = new ArrayList<String>();
	private final List<String> mDisplayNames = new ArrayList<String>();
	private Locale mSystemLocale = Locale.getDefault();
	private int mCurrent;

	public KPTLanguageSwitcher(Context context) {
		mContext = context;
	}

	public void setCoreServicehandler(KPTCoreServiceHandler coreServiceHandler) {
		mCoreServiceHandler = coreServiceHandler;
	}

	public void loadLocales(Context context) {
		mLocales.clear();
		mDisplayNames.clear();
		KPTCoreEngine engine = mCoreServiceHandler == null ? null : mCoreServiceHandler.getCoreInterface();
		KPTParamDictionary[] dictionaries = engine == null ? null : engine.getInstalledDictionaries();
		for (int i = 0; dictionaries != null && i < dictionaries.length; i++) {
			// The dictionary list keeps the language code in the language's script slot.
			mLocales.add(dictionaries[i].getDictLanguage().getScript());
			mDisplayNames.add(dictionaries[i].getDictDisplayName());
		}
		reset();
	}

	/**
	 * Back to the language chosen last.
	 */
	public void reset() {
		mCurrent = Math.max(0, mLocales.indexOf(PreferenceManager.getDefaultSharedPreferences(mContext)
				.getString(PREF_INPUT_LANGUAGE, null)));
	}

	public void setSystemLocale(Locale locale) {
		mSystemLocale = locale;
	}

	public int getLocaleCount() {
		return mLocales.size();
	}

	public void next() {
		choose(mCurrent + 1);
	}

	public void prev() {
		choose(mCurrent - 1);
	}

	private void choose(int index) {
		if (!mLocales.isEmpty()) {
			mCurrent = (index + mLocales.size()) % mLocales.size();
			PreferenceManager.getDefaultSharedPreferences(mContext).edit()
					.putString(PREF_INPUT_LANGUAGE, mLocales.get(mCurrent)).commit();
		}
	}

	/**
	 * The installed language as a locale name, e.g. ko_KR; null while none is installed.
	 */
	public String getInputLanguage() {
		return mLocales.isEmpty() ? null : mLocales.get(mCurrent).replace('-', '_');
	}

	/**
	 * The language code, e.g. ko-KR.
	 */
	public String getInputLanguageLocale() {
		return mLocales.isEmpty() ? mSystemLocale.toLanguageTag() : mLocales.get(mCurrent);
	}

	public String getCurrentLanguageDisplayName() {
		return mLocales.isEmpty() ? mSystemLocale.getDisplayName() : mDisplayNames.get(mCurrent);
	}

	/**
	 * The language's script as an ISO 15924 code: Latn, Kore, Thai, ...
	 */
	public String getScript() {
		return ULocale.addLikelySubtags(ULocale.forLanguageTag(getInputLanguageLocale())).getScript();
	}

	public boolean isLatinScript() {
		return "Latn".equals(getScript());
	}
}

package com.priroto.adaptxt.lipi.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;

import com.priroto.adaptxt.lipi.R;
import com.priroto.adaptxt.lipi.database.KPTAdaptxtDBHandler;
import com.priroto.adaptxt.lipi.database.KPTThemeItem;

/**
 * The look of the keyboard, its candidate bar and its panels: the drawables and colours they draw
 * with and the fonts of their labels. The current theme is a row of the themes database.
 */
public class KPTAdaptxtTheme {

	public int mCandidateSuggDivider = R.drawable.keyboard_suggest_strip_divider;
	public int mCandidateSuggBG = R.drawable.keyboard_suggest_strip;
	public int mCandidateFontColor = R.color.candidate_normal;
	public int mKeyboardBG = R.drawable.background;
	public int mKeyColor = R.color.custom_keyshape_color_dk;
	public int mKeyPressedColor = R.color.custom_keyshape_color_fk_val;
	public int mKeyTextColor = R.color.primary_key_color;
	/**
	 * The colours a custom theme sets; -1 where it sets none.
	 */
	public int[] mCustomThemeColors = { -1, -1, -1, -1, -1, -1 };
	public boolean isCustomizationInProgress;

	private final Context mContext;
	private final KPTAdaptxtDBHandler mKptDB;
	private int mThemeType;

	/**
	 * baseThemeId is the theme whose resources this one draws with; the app's own are the only
	 * ones.
	 */
	public KPTAdaptxtTheme(Context context, int baseThemeId, KPTAdaptxtDBHandler kptDB) {
		mContext = context;
		mKptDB = kptDB;
		mThemeType = baseThemeId;
	}

	/**
	 * A theme built on another one (its base id is not -1) is a custom theme, type -1; a base
	 * theme's type is its id.
	 */
	public void loadCurrentThemeValues(int themeId) {
		KPTThemeItem item = mKptDB.getThemeValues(themeId);
		mThemeType = item == null || item.getBaseId() == -1 ? themeId : -1;
	}

	public int getCurrentThemeType() {
		return mThemeType;
	}

	public Resources getResources() {
		return mContext.getResources();
	}

	public Typeface getCustomFontTypeface() {
		return Typeface.DEFAULT;
	}

	public Typeface getUserSelectedFontTypeface() {
		return Typeface.DEFAULT;
	}
}

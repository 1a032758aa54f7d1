package com.priroto.adaptxt.lipi.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.preference.PreferenceManager;

import com.priroto.adaptxt.lipi.KPTAdaptxtActivityKBCustomization;
import com.priroto.adaptxt.lipi.R;
import com.priroto.adaptxt.lipi.database.KPTAdaptxtDBHandler;
import com.priroto.adaptxt.lipi.database.KPTThemeItem;
import com.priroto.adaptxt.lipi.util.Utility;

import java.util.Arrays;

/**
 * The look of the keyboard, its candidate bar and its panels: the drawables and colours they draw
 * with and the fonts of their labels. The current theme is a row of the themes database; a custom
 * theme also has its own colours, background pictures and key transparency.
 */
public class KPTAdaptxtTheme {

	/** The preference that holds the font file chosen for the keys and suggestions. */
	public static final String PREF_FONT = "kb_cust_font_style";
	public static final String DEFAULT_FONT = "default.ttf";
	/** The preferences of the letters' size (sp) and the key rows' height (pixels); -1 for none. */
	public static final String PREF_FONT_SIZE = "kb_cust_font_size";
	public static final String PREF_KEY_HEIGHT = "kb_cust_key_height";

	public int mCandidateSuggDivider = R.drawable.keyboard_suggest_strip_divider;
	public int mCandidateSuggBG = R.drawable.keyboard_suggest_strip;
	public int mCandidateFontColor = R.color.candidate_normal;
	public int mSecondaryTextColor = R.color.secondary_key_color;
	public int mKeyboardBG = R.drawable.background;
	public int mKeyColor = R.color.custom_keyshape_color_dk;
	public int mKeyPressedColor = R.color.custom_keyshape_color_fk_val;
	public int mKeyTextColor = R.color.primary_key_color;
	/**
	 * A custom theme's colours: keyboard, glide trace, key, pressed key, text, candidate bar; -1
	 * where it keeps its base theme's.
	 */
	public int[] mCustomThemeColors = { -1, -1, -1, -1, -1, -1 };
	public boolean isCustomizationInProgress;

	private final Context mContext;
	private final KPTAdaptxtDBHandler mKptDB;
	private final int mBaseThemeId;
	private int mThemeType;
	private String mCustomBGPath = "null;null";
	private int mCustomBGPref = -1;
	private int mCustomTransparency = -1;
	private String mUserFont;

	/**
	 * baseThemeId is the theme whose resources this one draws with; the app's own are the only
	 * ones.
	 */
	public KPTAdaptxtTheme(Context context, int baseThemeId, KPTAdaptxtDBHandler kptDB) {
		mContext = context;
		mKptDB = kptDB;
		mBaseThemeId = baseThemeId;
		mThemeType = baseThemeId;
	}

	/**
	 * A theme built on another one (its base id is not -1) is a custom theme, type -1; a base
	 * theme's type is its id.
	 */
	public void loadCurrentThemeValues(int themeId) {
		KPTThemeItem item = mKptDB.getThemeValues(themeId);
		mThemeType = item == null || item.getBaseId() == -1 ? themeId : -1;
		if (mThemeType == -1) {
			String[] colors = item.getColors() == null ? new String[0] : item.getColors().split(";");
			for (int i = 0; i < mCustomThemeColors.length; i++) {
				mCustomThemeColors[i] = i < colors.length ? Integer.parseInt(colors[i]) : -1;
			}
			mCustomBGPath = item.getBGPaths() == null ? "null;null" : item.getBGPaths();
			mCustomBGPref = item.getBGPref();
			mCustomTransparency = item.getTransparency();
		}
		mUserFont = PreferenceManager.getDefaultSharedPreferences(mContext).getString(PREF_FONT, DEFAULT_FONT);
	}

	/**
	 * Keeps the values above as the user's custom theme and makes it the current theme; with none
	 * set, the base theme becomes the current one again.
	 */
	public void saveCustomTheme() {
		boolean custom = mCustomTransparency != -1 || !"null;null".equals(mCustomBGPath);
		for (int color : mCustomThemeColors) {
			custom |= color != -1;
		}
		int themeId = mBaseThemeId;
		if (custom) {
			StringBuilder colors = new StringBuilder();
			for (int color : mCustomThemeColors) {
				colors.append(colors.length() == 0 ? "" : ";").append(color);
			}
			themeId = mKptDB.saveCustomTheme(new KPTThemeItem(mBaseThemeId, colors.toString(), mCustomBGPath,
					mCustomBGPref, mCustomTransparency));
		}
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
		editor.putString("theme_mode", String.valueOf(themeId)).putString(PREF_FONT, mUserFont).commit();
		mThemeType = custom ? -1 : themeId;
	}

	/**
	 * Back to the base theme's look.
	 */
	public void resetCustomValues() {
		Arrays.fill(mCustomThemeColors, -1);
		mCustomBGPath = "null;null";
		mCustomBGPref = -1;
		mCustomTransparency = -1;
		mUserFont = DEFAULT_FONT;
	}

	public int getCurrentThemeType() {
		return mThemeType;
	}

	/**
	 * 0 when the keyboard shows its background pictures.
	 */
	public int getmCustomBGPreffs() {
		return mCustomBGPref;
	}

	public void setCustomBGPreffs(int bgPref) {
		mCustomBGPref = bgPref;
	}

	/**
	 * The background pictures as "landscape;portrait"; "null" where there is none.
	 */
	public String getCurrentCustomBGPath() {
		return mCustomBGPath;
	}

	public void setCurrentCustomBGPath(String path) {
		mCustomBGPath = path;
	}

	/**
	 * orientation is KPTAdaptxtActivityKBCustomization.ORIENTATION_LS or ORIENTATION_PR.
	 */
	public void setCustomBGPaths(String orientation, String path) {
		String[] paths = mCustomBGPath.split(";");
		paths[KPTAdaptxtActivityKBCustomization.ORIENTATION_LS.equals(orientation) ? 0 : 1] = String.valueOf(path);
		mCustomBGPath = paths[0] + ";" + paths[1];
	}

	/**
	 * The keys' alpha, 0 to 255; -1 when the theme sets none.
	 */
	public int getCurrentCustomTransparency() {
		return mCustomTransparency;
	}

	public void setCustomTransparency(int transparency) {
		mCustomTransparency = transparency;
	}

	public Resources getResources() {
		return mContext.getResources();
	}

	public Typeface getCustomFontTypeface() {
		return Typeface.DEFAULT;
	}

	public void setUserSelectedFont(String font) {
		mUserFont = font;
	}

	/**
	 * The font chosen for the keys and suggestions, from the fonts/ assets.
	 */
	public Typeface getUserSelectedFontTypeface() {
		return mUserFont == null || DEFAULT_FONT.equals(mUserFont) ? Typeface.DEFAULT
				: Utility.getTypeface("fonts/" + mUserFont, mContext);
	}
}

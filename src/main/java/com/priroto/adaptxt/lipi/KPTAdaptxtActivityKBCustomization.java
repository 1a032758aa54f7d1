/*
 * Lets the user customize a keyboard on a live preview: onCreate builds a theme from the database,
 * then the input view, the candidate strip, the customization panel and the glide overlay, in that
 * order, because each later step reads views or heights the earlier ones set up. The panel then
 * calls the public methods to change heights, colors, fonts, key shape, transparency, key swaps
 * and picture backgrounds. The core engine comes from the service handler, either at once or later
 * through serviceConnected. Key swaps are written to the engine keymap and also serialized as key
 * info to a per-language file. Picture backgrounds reach this activity through preferences and are
 * merged into a landscape;portrait path string on the theme.
 */
package com.priroto.adaptxt.lipi;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import com.priroto.adaptxt.core.coreapi.KPTKeymapKey;
import com.priroto.adaptxt.core.coreapi.KPTParamKeyMapLayout;
import com.priroto.adaptxt.core.coreapi.KPTParamKeymapId;
import com.priroto.adaptxt.lipi.core.coreservice.KPTCoreEngine;
import com.priroto.adaptxt.lipi.core.coreservice.KPTCoreServiceHandler;
import com.priroto.adaptxt.lipi.core.coreservice.KPTCoreServiceListener;
import com.priroto.adaptxt.lipi.core.coreservice.KPTSuggestion;
import com.priroto.adaptxt.lipi.customisation.KPTActivityGlideView;
import com.priroto.adaptxt.lipi.customisation.KPTAdaptxtActivityCandidateView;
import com.priroto.adaptxt.lipi.customisation.KPTAdaptxtActivityCandidateViewContainer;
import com.priroto.adaptxt.lipi.customisation.KPTKeyboardCustomizationDialog;
import com.priroto.adaptxt.lipi.database.KPTAdaptxtDBHandler;
import com.priroto.adaptxt.lipi.database.KPTThemeItem;
import com.priroto.adaptxt.lipi.keyboard.Key;
import com.priroto.adaptxt.lipi.view.KPTAdaptxtTheme;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * All keyboard action callbacks below are empty, so touching the preview produces no text. The
 * input view only shows the customized layout.
 */
public class KPTAdaptxtActivityKBCustomization extends Activity implements
		KPTAdaptxtActivityInputView.OnKeyboardActionListener,
		KPTCoreServiceListener {

	/**
	 * Copied from the theme in onCreate and set to 0 in onResume once a picture is picked.
	 * changeKeyboardAndFontColors passes it to changeKeyboardBG through getBgpreference.
	 */
	private int customBgpreference;
	/**
	 * Appended to the current language display name under the app files directory, so each
	 * language has its own swap file, named like "<display name>.ser".
	 */
	public static final String SER_FILE_NAME = ".ser";
	public static final String ORIENTATION_LS = "landscape";
	public static final String ORIENTATION_PR = "portrait";

	/**
	 * Set by removePictureBG so that setPictureBackground writes the cleared (null) path instead
	 * of keeping the stored one.
	 */
	private boolean removePictureLand;
	private boolean removePicturePort;

	private boolean isSwapKeys;
	public boolean isPictureCustomized;
	/**
	 * Stays -1 until onCreate reads the theme, and createInputView falls back to theme_mode while
	 * it is -1.
	 */
	private int mCurrentThemeBaseID = -1;
	private String selectedImagePath;
	private String orientation;
	private KPTLanguageSwitcher mLanguageSwitcher;
	private KPTKeyboardSwitcher mKeyboardSwitcher;

	private KPTAdaptxtDBHandler mKptDB;
	private SharedPreferences sPref;

	/**
	 * Keyed by language id. Each list holds the first key code of every key by key index. The
	 * default list is stored once, on the first swap for that language, and resetKeyMap restores
	 * from it.
	 */
	private HashMap<Integer, List<Character>> mDefaultKeyMaps = new HashMap<Integer, List<Character>>();
	/**
	 * Replaced on every swap with the first codes as they stand after that swap, for the same
	 * language id.
	 */
	private HashMap<Integer, List<Character>> mCurrentKeyMaps = new HashMap<Integer, List<Character>>();

	/**
	 * Reused across calls: saveToMap clears it and refills it before serializing.
	 */
	private List<KeysInfo> serList = new ArrayList<KeysInfo>();

	private Resources mResources;
	private LinearLayout mCustomizationLinearLayout;
	/**
	 * Static and replaced each time createInputView runs, so every view that received the older
	 * instance keeps that one.
	 */
	public static KPTAdaptxtTheme mTheme;
	private KPTAdaptxtActivityInputView mInputView;
	public KPTAdaptxtActivityCandidateViewContainer mCandidateViewContainer;
	private KPTAdaptxtActivityCandidateView mCandidateView;
	private KPTKeyboardCustomizationDialog mKeyboardCustomization;
	private LinearLayout mHeaderLinear;
	/**
	 * -1 until changeKeyboardHeight runs, and updateHeaderViewHeight leaves the header height
	 * alone while it is -1.
	 */
	private int mKeyHeight = -1;
	public KPTActivityGlideView mActivityGlideView;
	private LinearLayout mSuggestuicontainer;

	/**
	 * Null means no picture was chosen for that orientation in this session, or it was removed.
	 */
	private String selectedLandImgPath;
	private String selectedPortImgPath;

	int mDefaultSuggestionContainerHeight;
	/**
	 * Screen height minus keyboard height minus 25dp. The candidate strip height is subtracted
	 * separately when the strip is shown.
	 */
	private int mCustomizationDialogHeight;

	private KPTCoreServiceHandler mCoreServiceHandler;
	private KPTCoreEngine mCoreEngine;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The window feature must be requested before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.customization_activity_layout);

		mResources = getResources();
		Configuration conf = mResources.getConfiguration();

		sPref = PreferenceManager.getDefaultSharedPreferences(this);

		// If the engine is not available yet, the callback is registered and serviceConnected
		// supplies and starts it later. Until then, code that checks mCoreEngine skips engine work.
		if (mCoreServiceHandler == null) {
			mCoreServiceHandler = KPTCoreServiceHandler
					.getCoreServiceInstance(getApplicationContext());
			mCoreEngine = mCoreServiceHandler.getCoreInterface();

			if (mCoreEngine != null) {
				mCoreEngine.initializeCore(this);
			}
		}

		if (mCoreEngine == null) {
			mCoreServiceHandler.registerCallback(this);
		}

		// Load DB
		mKptDB = new KPTAdaptxtDBHandler(this);
		mKptDB.open();
		// Integer.parseInt throws NumberFormatException if the stored theme_mode is not numeric.
		// The default "0" is used when the key is absent.
		int themeMode = Integer.parseInt(PreferenceManager
				.getDefaultSharedPreferences(this).getString("theme_mode", "0"));
		// load current theme values
		KPTThemeItem kptItem = mKptDB.getThemeValues(themeMode);
		// createInputView reads this base id to pick which theme to load, so it must be set before
		// that call.
		mCurrentThemeBaseID = kptItem.getBaseId();
		mLanguageSwitcher = new KPTLanguageSwitcher(this);
		mLanguageSwitcher.setCoreServicehandler(mCoreServiceHandler);
		mLanguageSwitcher.loadLocales(this);
		mKeyboardSwitcher = new KPTKeyboardSwitcher(this, null);
		mKeyboardSwitcher.setLanguageSwitcher(mLanguageSwitcher);
		mLanguageSwitcher.setSystemLocale(conf.locale);
		String inputLanguage = mLanguageSwitcher.getInputLanguage();
		if (inputLanguage == null) {
			inputLanguage = conf.locale.toString();
		}

		// Order matters: createCustomizationView reads the candidate container created just before
		// it, and createGlideView needs mInputView.
		createInputView();
		createCandidateView();
		createCustomizationView();
		createGlideView();

		// Read only after createInputView, because that call creates mTheme.
		customBgpreference = mTheme.getmCustomBGPreffs();

		// For theme type -1 the stored custom background path is split into the two local paths,
		// and those are shown as the starting thumbnails.
		if (mTheme.getCurrentThemeType() == -1) {
			updatepictureBGLocalVariables();
			mKeyboardCustomization.updateTempThumbnailsDefault(selectedLandImgPath, selectedPortImgPath);
		}

	}

	public void updatepictureBGLocalVariables() {
		// The stored string must hold two parts separated by ';'. String.split drops trailing
		// empty strings, so a value such as "x;" gives one element and paths[1] throws
		// ArrayIndexOutOfBoundsException.
		String paths[] = mTheme.getCurrentCustomBGPath().split(";");
		selectedLandImgPath = paths[0];
		selectedPortImgPath = paths[1];
	}

	public KPTAdaptxtActivityInputView createInputView() {
		int themeMode = Integer.parseInt(PreferenceManager
				.getDefaultSharedPreferences(this).getString("theme_mode", "0"));
		// With a base id of 3 the theme for id 3 is loaded. With -1 the theme_mode value is used,
		// while the current values always come from theme_mode.
		int loadTheme = mCurrentThemeBaseID == -1 ? themeMode
				: mCurrentThemeBaseID;
		mTheme = new KPTAdaptxtTheme(this, loadTheme, mKptDB);
		mTheme.loadCurrentThemeValues(themeMode);
		mKeyboardSwitcher.setTheme(mTheme);
		mCustomizationLinearLayout = (LinearLayout) findViewById(R.id.customization_parent);
		mInputView = (KPTAdaptxtActivityInputView) findViewById(R.id.rcubekeyboardView);
		mInputView.setTheme(mTheme);
		// The Latin font style is applied only to Latin-script languages other than Vietnamese.
		// The null check covers calls made before the language switcher exists.
		if (mLanguageSwitcher != null && isLatin()
				&& !"vi-VN".equalsIgnoreCase(getCurrentLanguageLocale()))
			mInputView.updateFontStyle();
		mInputView.updateCustomFonts();
		// Passes -1 when no font size was ever saved.
		mInputView.updateFontSize(sPref.getInt(KPTAdaptxtTheme.PREF_FONT_SIZE, -1));
		mInputView.setBaseId(mCurrentThemeBaseID);
		int transparency = mTheme.getCurrentCustomTransparency();
		// -1 means no custom transparency is stored, so keys are drawn fully opaque (alpha 255 on
		// a 0-255 scale).
		if (transparency == -1) {
			transparency = 255;
		}
		mInputView.setKeyTransparency(transparency);
		mInputView.setActivity(this);
		mInputView.updateCustomKeyShape();
		// The switcher needs the input view before makeKeyboards builds the layouts for it.
		mKeyboardSwitcher.setRCubeInputView(mInputView);
		mKeyboardSwitcher.makeKeyboards();
		mInputView.setLanguageSwitcher(mLanguageSwitcher);
		mInputView.setKeyboardSwitcher(mKeyboardSwitcher);
		mInputView.setOnKeyboardActionListener(this);

		// Resets the language switcher and rebuilds the keyboards in text mode, so the preview
		// starts from the reset language.
		toggleLanguage(true, false);

		return mInputView;
	}

	private void createCandidateView() {

		// Collects at most three engine suggestions as "w1;w2;w3;". For example, suggestions [the,
		// to] give count = 2 and the string "the;to;".
		StringBuffer stringBuffer = new StringBuffer();

		if (mCoreEngine != null) {

			mCoreEngine.setBlackListed(false);

			try {
				List<KPTSuggestion> suggestions = mCoreEngine
						.getSuggestions();
				if (suggestions != null) {
					int count = 3;
					if (suggestions.size() < 3) {
						count = suggestions.size();
					}
					for (int i = 0; i < count; i++) {
						stringBuffer.append(suggestions.get(i)
								.getsuggestionString());
						stringBuffer.append(";");
					}
				}

			} catch (Exception e) {
				if (stringBuffer == null
						|| (stringBuffer != null && stringBuffer.length() < 1)) {
					stringBuffer.append("The");
					stringBuffer.append(";");
					stringBuffer.append("I");
					stringBuffer.append(";");
					stringBuffer.append("a");
				}
			}

		}

		// Covers the case with no engine yet and the case with no suggestions: the strip then
		// shows "The;I;a".
		if (stringBuffer == null
				|| (stringBuffer != null && stringBuffer.length() < 1)) {
			stringBuffer.append("The");
			stringBuffer.append(";");
			stringBuffer.append("I");
			stringBuffer.append(";");
			stringBuffer.append("a");
		}

		// A new container is inflated on every call. removeAllViews below makes sure only the
		// newest one is shown when serviceConnected calls this again.
		mCandidateViewContainer = (KPTAdaptxtActivityCandidateViewContainer) View
				.inflate(this, R.layout.candidates_activity, null);
		mCandidateViewContainer.setTheme(mTheme);
		mCandidateViewContainer.initViews();
		mCandidateViewContainer.updateCandidateBar();
		mCandidateView = (KPTAdaptxtActivityCandidateView) mCandidateViewContainer
				.findViewById(R.id.candidates);
		mCandidateView.setSuggString(stringBuffer.toString());
		mCandidateView.setTheme(mTheme);
		mCandidateView.updateFontStyle();
		// get last saved candidate bar height from shared preferences
		int suggestionBarHeight = sPref.getInt(
				"kb_cust_suggestion_height", -1);
		// Fetched again on every call, but it is the same layout view each time.
		mSuggestuicontainer = (LinearLayout) findViewById(R.id.suggestion_container1);
		mSuggestuicontainer.removeAllViews();
		mSuggestuicontainer.addView(mCandidateViewContainer);

		// Must run after addView. The container is inflated with no parent, so it has layout
		// params only once it is added, and changeSuggestionBarHeight reads them.
		if (suggestionBarHeight != -1) {
			changeSuggestionBarHeight(suggestionBarHeight);
		}
	}

	private void createCustomizationView() {
		mKeyboardCustomization = new KPTKeyboardCustomizationDialog(this,
				mTheme, mCustomizationLinearLayout, this, mInputView);
		mHeaderLinear = (LinearLayout) findViewById(R.id.header);
		mKeyboardCustomization.createDialogView(mHeaderLinear);

		// find the remaining height of the screen to place the dialog view
		int inputViewHeight = mInputView.getKeyboardHeight();

		// Full display height in pixels, including areas the activity may not own.
		int screenHeight = mResources.getDisplayMetrics().heightPixels;

		// In onCreate the strip has not been laid out yet, so getHeight returns 0 and the saved
		// height or the dimension resource is used.
		int candidateHeight = mSuggestuicontainer.getHeight();
		if (candidateHeight == 0) {
			// get candidate height from shared preference
			candidateHeight = sPref.getInt(
					"kb_cust_suggestion_height", -1);
			if (candidateHeight == -1)
				candidateHeight = (int) mResources
						.getDimension(R.dimen.candidate_strip_height);
		}

		// Example: screen height 1920, keyboard 800, density 3 gives 25 * 3 = 75, so 1920 - 800 -
		// 75 = 1045. With a 120px strip the panel gets 925.
		mCustomizationDialogHeight = (screenHeight - inputViewHeight
				- (int) (25 * mResources.getDisplayMetrics().density));

		ViewGroup.LayoutParams params = mCustomizationLinearLayout
				.getLayoutParams();
		// The strip is visible at start, so its height is taken from the panel, as
		// setCandidateVisible(true) also does.
		params.height = mCustomizationDialogHeight - candidateHeight;
		mCustomizationLinearLayout.setLayoutParams(params);

	}

	private void createGlideView() {
		mActivityGlideView = (KPTActivityGlideView) findViewById(R.id.activityglideview);
		mActivityGlideView.setKeyboard(mInputView);
		mActivityGlideView.setTheme(mTheme);
		mActivityGlideView.updateTracePathColor();
	}

	public void enableGlideView(boolean enable) {
		if (mActivityGlideView != null) {
			mActivityGlideView.setVisibility(enable ? View.VISIBLE
					: View.GONE);
		}
	}

	public void updateCustomizationDialogHeight() {
		// find the remaining height of the screen to place the dialog view
		int inputViewHeight = mInputView.getKeyboardHeight();

		int screenHeight = mResources.getDisplayMetrics().heightPixels;

		int candidateHeight = mSuggestuicontainer.getHeight();
		// The panel below always gets the full dialog height, the same value
		// setCandidateVisible(false) uses.
		if (candidateHeight == 0
				&& sPref.getInt(
						"kb_cust_suggestion_height",
						-1) == -1) {
				candidateHeight = (int) mResources
						.getDimension(R.dimen.candidate_strip_height);
		}

		// Must be recomputed after the keyboard height changes, because the saved value feeds
		// setCandidateVisible.
		mCustomizationDialogHeight = (screenHeight - inputViewHeight
				- (int) (25 * mResources.getDisplayMetrics().density));

		ViewGroup.LayoutParams params = mCustomizationLinearLayout
				.getLayoutParams();
		params.height = mCustomizationDialogHeight;
		mCustomizationLinearLayout.setLayoutParams(params);
	}

	public void setKeyTransparency(int keyTransparencyValue) {
		mInputView.setKeyTransparency(keyTransparencyValue);
		// Redraws the keys so the new alpha shows at once.
		mInputView.invalidateAllKeys();
	}

	private void toggleLanguage(boolean reset, boolean next) {
		// reset takes precedence. With reset false, next chooses between the next and the previous
		// language.
		if (reset) {
			mLanguageSwitcher.reset();
		} else if (next) {
			mLanguageSwitcher.next();
		} else {
			mLanguageSwitcher.prev();
		}

		mKeyboardSwitcher.makeKeyboards();

		mKeyboardSwitcher
				.setKeyboardMode(KPTKeyboardSwitcher.MODE_TEXT, 0, false);
		reloadKeyboards();
	}

	public boolean isLatin() {
		return mLanguageSwitcher.isLatinScript();
	}

	/**
	 * Recreates the switcher only if it is missing, then rebuilds its keyboards for the current
	 * language.
	 */
	private void reloadKeyboards() {
		if (mKeyboardSwitcher == null) {
			mKeyboardSwitcher = new KPTKeyboardSwitcher(this);
		}
		mKeyboardSwitcher.setLanguageSwitcher(mLanguageSwitcher);
		mKeyboardSwitcher.makeKeyboards();
	}

	public void changeKeyboardHeight(int keyheight) {

		// Sets the view height to the new value and then tells the view the key height, so both
		// the layout size and the key geometry follow the new value.
		ViewGroup.LayoutParams param = mInputView.getLayoutParams();
		param.height = keyheight;
		mInputView.setLayoutParams(param);

		mKeyHeight = keyheight;
		updateHeaderViewHeight();

		mInputView.updateKeyHeight(keyheight);
		mInputView.invalidateAllKeys();
	}

	public void updateHeaderViewHeight() {
		ViewGroup.LayoutParams headerViewParams = mHeaderLinear
				.getLayoutParams();
		// Header height follows the key height only after a custom height was set. setLayoutParams
		// still runs so a layout pass is requested.
		if (headerViewParams != null && mKeyHeight != -1) {
			headerViewParams.height = mKeyHeight;
		}
		mHeaderLinear.setLayoutParams(headerViewParams);
	}

	public void setCandidateVisible(boolean visibility) {
		// Builds the strip first if it was never created.
		if (mSuggestuicontainer == null) {
			createCandidateView();
		}
		mSuggestuicontainer.setVisibility(visibility ? View.VISIBLE
				: View.GONE);
		ViewGroup.LayoutParams params = mCustomizationLinearLayout
				.getLayoutParams();
		if (visibility) {
			// The same fallback as at creation: measured height, then the saved height, then the
			// default dimension.
			int candidateHeight = mSuggestuicontainer.getHeight();
			if (candidateHeight == 0) {
				// get candidate height from shared preference
				candidateHeight = sPref
						.getInt("kb_cust_suggestion_height",
								-1);
				if (candidateHeight == -1)
					candidateHeight = (int) mResources
							.getDimension(R.dimen.candidate_strip_height);
			}
			params.height = mCustomizationDialogHeight - candidateHeight;
		} else {
			// With the strip hidden the panel takes its whole computed height.
			params.height = mCustomizationDialogHeight;
		}
		mCustomizationLinearLayout.setLayoutParams(params);
	}

	public int getInstalledAddonsCount() {
		return mLanguageSwitcher.getLocaleCount();
	}

	@Override
	public void onPress(int primaryCode) {

	}

	@Override
	public void onRelease(int primaryCode) {

	}

	@Override
	public void onKey(int primaryCode, int[] keyCodes, boolean keyRepeat) {

	}

	@Override
	public void onText(CharSequence text) {

	}

	@Override
	public void swipeLeft() {

	}

	@Override
	public void swipeRight() {

	}

	@Override
	public void swipeDown() {

	}

	@Override
	public void swipeUp() {

	}

	@Override
	public void launchSettings(Class settingsActivityClass) {

	}

	@Override
	public void onHardKey(int primaryCode, int[] extraCodes) {

	}

	public boolean isThaiLang() {
		if (mLanguageSwitcher != null) {
			// A null script yields false. The script is then read a second time for the
			// comparison.
			String script = mLanguageSwitcher.getScript();
			if (script != null)
				return "Thai".equalsIgnoreCase(mLanguageSwitcher.getScript());
		}
		return false;
	}

	public void changeKeyShape(int keyShape) {
		mInputView.updateCustomKeyShape(keyShape);

	}

	public void changeFontStyle() {
		mInputView.updateFontStyle();
		mCandidateView.updateFontStyle();
	}

	public void changeKeyboardAndFontColors() {
		// Re-enables the seek bar, redraws keys and background with the current background
		// preference, then refreshes the candidate bar so all three match the new colors.
		mKeyboardCustomization.enableSeekbar();
		mInputView.invalidateAllKeys();
		mInputView.changeKeyboardBG(getBgpreference());
		mCandidateViewContainer.updateCandidateBar();
		mCandidateView.invalidate();
	}

	public void changeGlideTraceColor(int traceColor) {
		// Does nothing before createGlideView has run.
		if (mActivityGlideView != null) {
			mActivityGlideView.changeTracePathColor(traceColor);
		}
	}

	public void changeSuggestionBarHeight(int suggestionBarHeight) {
		// Both the outer container and the inflated candidate container get the same height, so
		// the candidate bar fills the strip.
		ViewGroup.LayoutParams params = mSuggestuicontainer
				.getLayoutParams();
		params.height = suggestionBarHeight;
		mSuggestuicontainer.setLayoutParams(params);

		ViewGroup.LayoutParams params2 = mCandidateViewContainer
				.getLayoutParams();
		params2.height = suggestionBarHeight;
		mCandidateViewContainer.setLayoutParams(params2);
		mCandidateView.invalidate();
	}

	public void changeFontSize(int fontSize) {
		mInputView.updateFontSize(fontSize);
	}

	public void setSwapOptionsSelected(boolean checked) {
		// Turns key swapping on the preview on or off according to the checkbox state.
		mInputView.startSwapFunction(checked);
	}

	public int getBgpreference() {
		return customBgpreference;
	}

	public void setBgpreference(int bgpreference) {
		this.customBgpreference = bgpreference;
	}

	public void changeKeyboardPictureBG() {
		// Clears both picked paths in memory only. The theme is not changed until
		// setPictureBackground runs.
		selectedPortImgPath = null;
		selectedLandImgPath = null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Only the first back press is handled, not auto-repeats. The event is consumed in both
		// branches, so the platform does not also close the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0
        ) {
			// With changes pending the panel's exit path runs instead of finishing directly.
			if (mKeyboardCustomization.anyCustomizationDone()) {
				mKeyboardCustomization.exitCustomizationDialog();
			} else {
				finish();
			}
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	public void removePictureBG(String orientation) {

		// The orientation argument must not be null, since equals is called on it. Any value other
		// than the two constants does nothing.
		if (orientation.equals(ORIENTATION_LS)) {
			mInputView.changeKeyboardBGTemporary(null);
			mKeyboardCustomization.updateTempThumbnails(orientation, null);
			selectedLandImgPath = null;
			String bgPath = mTheme.getCurrentCustomBGPath();
			if (bgPath != null) {
				String[] temp = bgPath.split(";");
				StringBuffer stb = new StringBuffer();
				stb.append(selectedLandImgPath);
				stb.append(";");
				stb.append(temp[1]);
			}
			// Makes setPictureBackground replace the landscape part with null instead of keeping
			// the stored path.
			removePictureLand = true;
		} else if (orientation.equals(ORIENTATION_PR)) {
			mInputView.changeKeyboardBGTemporary(null);
			mKeyboardCustomization.updateTempThumbnails(orientation, null);
			selectedPortImgPath = null;
			String bgPath = mTheme.getCurrentCustomBGPath();
			if (bgPath != null) {
				String[] temp = bgPath.split(";");
				StringBuffer stb = new StringBuffer();
				stb.append(temp[0]);
				stb.append(";");
				stb.append(selectedPortImgPath);
			}
			// The same as above for the portrait part.
			removePicturePort = true;
		}

	}

	public void setPictureBackground() {

		// get previous values
		String bgPath = mTheme.getCurrentCustomBGPath();
		// The stored value must hold two ';' parts for temp[1] to exist.
		if (bgPath != null && !bgPath.equals("")) {
			String[] temp = bgPath.split(";");
			// keep the previous path unless a new one was picked or it was removed
			if (selectedLandImgPath != null || removePictureLand) {
				temp[0] = selectedLandImgPath;
			}
			if (selectedPortImgPath != null || removePicturePort) {
				temp[1] = selectedPortImgPath;
			}

			// StringBuffer appends a null String as the text "null". Example: stored "a;b" with
			// the portrait picture removed and no new landscape picture gives "a;null".
			StringBuffer stb = new StringBuffer();
			stb.append(temp[0]);
			stb.append(";");
			stb.append(temp[1]);
			String path = stb.toString();
			mTheme.setCurrentCustomBGPath(path);
			mTheme.setCustomBGPaths(ORIENTATION_LS, temp[0]);
			mTheme.setCustomBGPaths(ORIENTATION_PR, temp[1]);
		} else {
			// With nothing stored yet, each orientation is set directly from the values picked in
			// this session, which may be null.
			mTheme.setCustomBGPaths(ORIENTATION_LS, selectedLandImgPath);
			mTheme.setCustomBGPaths(ORIENTATION_PR, selectedPortImgPath);
		}
	}

	public String getPicturePath() {
		// Filled by onResume from preferences, and null when no picture was handed over.
		return selectedImagePath;
	}

	public void setPicturePath(String selectedImgPath) {
		this.selectedImagePath = selectedImgPath;
	}

	public String getOrientation() {
		// The orientation that onResume last read from preferences, or null.
		return orientation;
	}

	public void onSwapKeys() {

		if (mCoreEngine != null) {

			KPTParamKeymapId[] keymaps = mCoreEngine.getActiveKeymap();
			// Stops when the engine has no active keymap.
			if (keymaps.length <= 0)
				return;

			// SwapOnKeyMap
			saveToMap();
			HashMap<Character, Character> swapKeysMap = mInputView
					.getSwapKeysMap();

			// The active keymap is fetched again here. Its first entry is the one that is edited.
			KPTParamKeymapId activeKeyMapId = mCoreEngine.getActiveKeymap()[0];

			if (mCoreEngine != null && activeKeyMapId != null
					&& swapKeysMap != null) {

				mCoreEngine.openKeymap(activeKeyMapId);
				KPTParamKeyMapLayout currentKeyMapLayout = mCoreEngine
						.getLayoutForKeymap(activeKeyMapId);

				KPTKeymapKey[] currentKeys = currentKeyMapLayout.getKeys();

				if (currentKeys != null) {

					HashMap<Character, SwappedChar> map = new HashMap<Character, SwappedChar>();

					final int length = currentKeys.length;

					int langId = activeKeyMapId.getLanguageId();

					// Every swap captures the keys as they stand. The default character order of a
					// language is kept only once, on the first swap for that language id.
					// resetKeyMap later restores from it by key index.
					List<Character> defaultCharList = new ArrayList<Character>(
							length);

					// Snapshots every key before any key changes. Keys are stored by their first
					// code, so a later key with the same first code replaces the earlier entry,
					// and every key needs at least one code.
					for (int i = 0; i < length; i++) {

						SwappedChar sc = new SwappedChar();

						sc.attributes = currentKeys[i].getKeyAttributes();
						sc.codes = currentKeys[i].getKeyCodes();
						sc.itemCount = currentKeys[i].getItemCount();

						// This map is complete before the swap loop starts, so both halves of a
						// pair such as q↔w look up entries recorded from the layout before any
						// change.
						map.put(currentKeys[i].getKeyCodes()[0], sc);
						defaultCharList.add(currentKeys[i].getKeyCodes()[0]);
					}
					if (!mDefaultKeyMaps.containsKey(langId)) {
						mDefaultKeyMaps.put(langId, defaultCharList);
					}

					// An empty layout is left unchanged and is not written back to the engine.
					if (length > 0) {

						ArrayList<Character> charList = new ArrayList<Character>(
								length);
						mCurrentKeyMaps.remove(langId);
						for (int i = 0; i < length; i++) {
							Character character = currentKeys[i].getKeyCodes()[0];

							// A key whose first code has a swap partner takes the partner's codes,
							// attributes and item count. Keys without a partner keep theirs.
							if (swapKeysMap.containsKey(character)) {
								Character value = swapKeysMap.get(character);

								SwappedChar sc = map.get(value);
								if (sc != null)
									currentKeys[i].setCodeAttribMap(sc.codes,
											sc.attributes, sc.itemCount);
							}

							// Records the first code after the swap, so mCurrentKeyMaps shows the
							// layout now applied.
							charList.add(currentKeys[i].getKeyCodes()[0]);
						}

						mCurrentKeyMaps.put(langId, charList);

						// The layout is set, saved, then reopened and reactivated so the engine
						// uses the swapped keymap.
						mCoreEngine.setLayoutForKeyMap(currentKeyMapLayout);

						mCoreEngine.saveLayoutForKeyMap(currentKeyMapLayout);

						mCoreEngine.openKeymap(activeKeyMapId);
						mCoreEngine.setActiveKeymap(activeKeyMapId);
					}
				}
			}
		}
	}

	public void resetSwapMap() {
		mInputView.resetSwapKeyMap();
	}

	public void saveToMap() {
		// Each swapped key's geometry, labels, codes and popup data go into a KeysInfo entry, so a
		// later read can rebuild the keys.
		Key[] keys = mInputView.finalSwappedKeys();
		serList.clear();
		for (int i = 0; i < keys.length; i++) {
			KeysInfo kinfo = new KeysInfo(keys[i].x, keys[i].y,
					keys[i].width, keys[i].height, keys[i].rowNumber,
					keys[i].keyIndexInRow, keys[i].actualKeyPosition,
					keys[i].label, keys[i].label2, keys[i].codes,
					keys[i].popupCharacters, keys[i].popupResId,
					keys[i].edgeFlags, keys[i].gap);
			serList.add(kinfo);
		}

		// One file per language display name. Each save overwrites the previous file for that
		// language.
		serializeMap(serList, mLanguageSwitcher.getCurrentLanguageDisplayName());

	}

	private void serializeMap(List<KeysInfo> keysInfoList, String filename) {
		try {
			// Serializing
			String serPath = getFilesDir() + "/" + filename + SER_FILE_NAME;
			FileOutputStream fos = new FileOutputStream(serPath);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(keysInfoList);
			oos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public String getCurrentLanguageLocale() {
		return mLanguageSwitcher.getInputLanguageLocale();
	}

	public List<KeysInfo> deseralizeMap() {
		// Builds the same path that serializeMap writes for the current language.
		String serializedPath = getFilesDir().getPath()
				+ "/"
				+ mLanguageSwitcher.getCurrentLanguageDisplayName()
				+ SER_FILE_NAME;
		File f = new File(serializedPath);
		// Returns null when nothing was saved for this language, and also when reading or
		// deserializing fails.
		if (!f.exists())
			return null;
		try (FileInputStream fis = new FileInputStream(serializedPath)) {

			ObjectInputStream ois = new ObjectInputStream(fis);

			// Unchecked cast. An object of another type in the file fails only when an element is
			// used as KeysInfo.
			List<KeysInfo> deSerList = (List<KeysInfo>) ois.readObject();

			ois.close();
			return deSerList;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		return null;
	}

	public void resetSwapKeys(boolean isLanguageReset) {

		// The file is deleted and the engine keymap restored only when a saved swap file exists
		// for the current language.
		if (isLanguageReset) {
			String currentLang = mLanguageSwitcher
					.getCurrentLanguageDisplayName();
			String serializedPath = getFilesDir() + "/" + currentLang
					+ SER_FILE_NAME;
			File f = new File(serializedPath);
			if (f.exists()) {
				f.delete();
				resetKeyMap();
			}
		}
		// Keyboards are always rebuilt from the reset language, and a customized key height (not
		// -1) is applied again afterwards.
		toggleLanguage(true, false);

		if (mKeyboardCustomization.getCustomizedKeyHeight() != -1) {
			changeKeyboardHeight(mKeyboardCustomization
					.getCustomizedKeyHeight());
		}
	}

	public void resetKeyMap() {

		KPTParamKeymapId activeKeyMapId = mCoreEngine != null ? mCoreEngine
				.getActiveKeymap()[0] : null;

		if (mCoreEngine != null && activeKeyMapId != null) {
			mCoreEngine.openKeymap(activeKeyMapId);
			KPTParamKeyMapLayout currentKeyMapLayout = mCoreEngine
					.getLayoutForKeymap(activeKeyMapId);

			KPTKeymapKey[] currentKeys = currentKeyMapLayout.getKeys();

			List<Character> charList = mDefaultKeyMaps.get(activeKeyMapId
					.getLanguageId());
			// Restores only the first key code of each key by index, from the list kept at the
			// first swap. If no swap was made for this language in this activity instance, the
			// layout is saved back unchanged.
			if (charList != null) {
				for (int i = 0; i < currentKeys.length; i++) {
					currentKeys[i].getKeyCodes()[0] = charList.get(i);
				}
			}

			mCoreEngine.setLayoutForKeyMap(currentKeyMapLayout);
			mCoreEngine.saveLayoutForKeyMap(currentKeyMapLayout);

			mCoreEngine.openKeymap(activeKeyMapId);
			mCoreEngine.setActiveKeymap(activeKeyMapId);
		}

	}

	/**
	 * Holds one key's codes, attributes and item count from before a swap. onSwapKeys copies these
	 * onto the partner key.
	 */
	static class SwappedChar {
		char[] codes;
		int[] attributes;
		int itemCount;
	}

	@Override
	public void serviceConnected(KPTCoreEngine engine) {
		// Runs when the engine becomes available after onCreate. The candidate strip is rebuilt so
		// it shows engine suggestions instead of the fixed words.
		mCoreEngine = engine;
		mCoreEngine.initializeCore(this);
		createCandidateView();
	}

	public String getLandImagePath() {
		return selectedLandImgPath;
	}

	public String getPortImagePath() {
		return selectedPortImgPath;

	}

	/**
	 * A picture picked for a thumbnail (request code 0 landscape, 1 portrait) is copied into the app
	 * files and handed over to onResume through the preferences it reads.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick leaves the preferences untouched, so onResume changes nothing.
		if (resultCode != RESULT_OK) {
			return;
		}
		// A timestamp in the name gives each copied picture its own file inside the app files
		// directory.
		String path = getFilesDir() + "/picture" + System.currentTimeMillis();
		try {
			InputStream in = getContentResolver().openInputStream(data.getData());
			FileOutputStream fos = new FileOutputStream(path);
			byte[] buffer = new byte[1024];
			int read;
			// Copies in 1 KB chunks until read returns -1 at end of stream.
			while ((read = in.read(buffer)) > 0) {
				fos.write(buffer, 0, read);
			}
			in.close();
			fos.close();
			// Request code 0 maps to landscape and any other code to portrait. commit writes
			// synchronously, and the platform calls onActivityResult before onResume, so onResume
			// sees the values.
			sPref.edit().putString("croppicturepath", path)
					.putString("orientation", requestCode == 0 ? ORIENTATION_LS : ORIENTATION_PR).commit();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A picked picture is handed over through preferences. The key is removed once read, so each
	 * picture is applied only once. When a path is present, orientation must also be set, or
	 * equals throws.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// get image path
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		// Read on every resume. A value exists only after a fresh pick, because the path key is
		// removed below.
		selectedImagePath = sp.getString(
				"croppicturepath", null);
		orientation = sp.getString("orientation",
				null);
		if (null != selectedImagePath) {
			if (orientation.equals(ORIENTATION_LS)) {
				selectedLandImgPath = selectedImagePath;
			} else if (orientation.equals(ORIENTATION_PR)) {
				selectedPortImgPath = selectedImagePath;
			}

			// A picked picture sets the background preference to 0 and marks the picture
			// customization as done.
			customBgpreference = 0;
			mKeyboardCustomization.enableSeekbar();
			setPictureCustomizationDone(true);
			// Only the path key is removed. The orientation key stays and is overwritten by the
			// next pick.
			sp.edit().remove("croppicturepath")
					.commit();
			// The preview shows the newly picked image whichever orientation it was picked for.
			mInputView.changeKeyboardBGTemporary(selectedImagePath);
			mKeyboardCustomization.updateTempThumbnailsDefault(
					selectedLandImgPath, selectedPortImgPath);
			mKeyboardCustomization.enableDisableOptions(true);
		} else {
			mKeyboardCustomization.enableDisableOptions(false);
		}
	}

	public void finishActivity() {
		if (null == sPref) {
			sPref = PreferenceManager.getDefaultSharedPreferences(this);
		}
		// Stores a flag that the customization screen was closed before finishing. commit makes
		// the write synchronous.
		sPref.edit()
				.putBoolean(
						"customization_activity_closed",
						true).commit();
		finish();
	}

	public void setPictureCustomizationDone(boolean isPictureCustomized) {
		this.isPictureCustomized = isPictureCustomized;
	}

	public boolean getPictureCustomizationState() {
		return isPictureCustomized;
	}

	public void undoLastSwap() {
		mInputView.undoLastStep();
	}

	public void enableUndo() {
		mKeyboardCustomization.enableUndoOption(true);
	}

	public void enableDisableSaveOptions() {
		// Only enables the save options. Nothing here disables them when swaps are undone.
		if (getSwapKeyChanged()) {
			mKeyboardCustomization.enableDisableOptions(true);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// The engine is fetched again from the handler and destroyed before the service itself is
		// shut down.
		if (mCoreServiceHandler != null) {
			mCoreEngine = mCoreServiceHandler.getCoreInterface();
			if (mCoreEngine != null) {
				mCoreEngine.destroyCore();
			}
			mCoreServiceHandler.destroyCoreService();
		}

		// Exceptions from closing the database are ignored so teardown goes on.
		try {
			mKptDB.close();
		} catch (Exception e) {
		}

		mCoreEngine = null;
		mCoreServiceHandler = null;
	}

	public void setSwapKeysChanged(boolean isSwapChanged) {
		this.isSwapKeys = isSwapChanged;

	}
	
	public boolean getSwapKeyChanged() {
		return isSwapKeys;

	}

	public void enableSwapApply() {
		mKeyboardCustomization.enableApplySwapView(true);
	}

	public boolean isSwapResetSelected() {
		// Returns false before the customization panel exists.
		return mKeyboardCustomization != null ? mKeyboardCustomization
				.isSwapResetSelected() : false;
	}
}

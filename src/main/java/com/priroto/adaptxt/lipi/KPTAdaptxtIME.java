/*
 * An Android input method service: keys from the keyboard view arrive at onKey, which commits text
 * to the field and feeds the prediction engine, and the candidate bar is refilled from the engine
 * after each change. The engine may connect after the service starts, so serviceConnected finishes
 * the setup that onCreate could not. Korean jamo are composed in a local buffer that is shown as
 * the field's composing text; finishComposing commits that buffer and resets both composers, and
 * the commands and other input paths call it first. The clipboard panel calls the public copy,
 * cut, paste, delete and cursor methods, and most of them resync the engine from the text before
 * the cursor afterwards.
 */
package com.priroto.adaptxt.lipi;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;
import android.widget.LinearLayout;

import com.priroto.adaptxt.core.coreapi.KPTParamInputInsertion;
import com.priroto.adaptxt.lipi.core.coreservice.KPTCoreEngine;
import com.priroto.adaptxt.lipi.core.coreservice.KPTCoreServiceHandler;
import com.priroto.adaptxt.lipi.core.coreservice.KPTCoreServiceListener;
import com.priroto.adaptxt.lipi.core.coreservice.KPTSuggestion;
import com.priroto.adaptxt.lipi.customisation.KPTAdaptxtActivityCandidateView;
import com.priroto.adaptxt.lipi.customisation.KPTAdaptxtActivityCandidateViewContainer;
import com.priroto.adaptxt.lipi.database.KPTAdaptxtDBHandler;
import com.priroto.adaptxt.lipi.database.KPTThemeItem;
import com.priroto.adaptxt.lipi.korean.jamo.KoJamoContainer;
import com.priroto.adaptxt.lipi.korean.jamo.KoPhoneSyllableCompute;
import com.priroto.adaptxt.lipi.korean.jamo.KoSyllableCompute;
import com.priroto.adaptxt.lipi.view.KPTAdaptxtTheme;
import com.priroto.adaptxt.lipi.view.KPTClipboard;

import java.util.ArrayList;
import java.util.List;

/**
 * The keyboard. Typed characters go into the field and through the engine's input manager; the
 * candidate bar shows the engine's suggestions for the current word and a tap puts one in its
 * place. Korean jamo are composed into syllables; a key opens the clipboard panel over the keys
 * and another starts voice input.
 */
public class KPTAdaptxtIME extends InputMethodService implements
		KPTAdaptxtActivityInputView.OnKeyboardActionListener, KPTCoreServiceListener {

	// Key codes of the keyboard XML beyond the platform's.
	public static final int KEYCODE_LANGUAGE = -101;
	public static final int KEYCODE_VOICE = -102;
	public static final int KEYCODE_CLIPBOARD = -103;

	/**
	 * Set to true in onCreate and to false in onDestroy, so it reads true while the service is
	 * alive.
	 */
	private static final String PREF_IME_RUNNING = "kpt_ime_running";
	/**
	 * When this preference is true, updateSuggestions leaves the candidate bar empty.
	 */
	private static final String PREF_TRIAL_EXPIRED = "adaptxt_trail_license_expired";
	/**
	 * At most three suggestions are shown, and the bar's touch handler splits its width into that
	 * many cells.
	 */
	private static final int MAX_SUGGESTIONS = 3;
	/**
	 * The number of characters before the cursor that syncEngine gives the engine;
	 * clipboardDelete's word delete also looks back no further than this.
	 */
	private static final int CONTEXT_LENGTH = 64;
	/**
	 * In milliseconds, the time within which a repeated tap on the same phone-keypad key cycles to
	 * the key's next letter instead of typing again.
	 */
	private static final int MULTITAP_TIMEOUT = 1000;
	/**
	 * The dot key of the phone keypad; isKoreanJamo accepts it although it lies outside the jamo
	 * range it checks.
	 */
	private static final int CHUNJIIN_DOT = '\u318D';
	// Shift gives the 2-set keyboard's tense consonants and the vowels ㅒ and ㅖ.
	private static final String KOREAN_UNSHIFTED = "ㅂㅈㄷㄱㅅㅐㅔ";
	/**
	 * Paired by index with KOREAN_UNSHIFTED (indexOf on one string, charAt on the other), so both
	 * strings must keep the same length and order.
	 */
	private static final String KOREAN_SHIFTED = "ㅃㅉㄸㄲㅆㅒㅖ";
	// On the phone keypad a dot after ㅣ, ㅏ, ㅡ or ㅜ turns it into ㅏ, ㅑ, ㅜ or ㅠ.
	private static final String DOT_BEFORE = "ㅣㅏㅡㅜ";
	/**
	 * Paired by index with DOT_BEFORE in the same way.
	 */
	private static final String DOT_AFTER = "ㅏㅑㅜㅠ";

	/**
	 * Static, so it is shared by every instance; setKeyboardForField sets it from the current
	 * language's script.
	 */
	public static boolean mIsThaiLanguage;
	/**
	 * Null until onCreateInputView runs; the key handlers read its keyboard's shift state.
	 */
	public KPTAdaptxtActivityInputView mInputView;
	public boolean isComputeInsetsDoneOnce;

	private SharedPreferences mPrefs;
	private KPTCoreServiceHandler mCoreServiceHandler;
	private KPTCoreEngine mCoreEngine;
	private KPTAdaptxtDBHandler mKptDB;
	private KPTAdaptxtTheme mTheme;
	private KPTLanguageSwitcher mLanguageSwitcher;
	private KPTKeyboardSwitcher mKeyboardSwitcher;
	private KPTAdaptxtActivityCandidateViewContainer mCandidateViewContainer;
	private KPTAdaptxtActivityCandidateView mCandidateView;
	private KPTClipboard mClipboard;
	private KPTWrapSpeechRecognizer mSpeechRecognizer;
	/**
	 * The suggestions in bar order; a tap's cell index selects from this list, so
	 * updateSuggestions rebuilds it together with the bar's string.
	 */
	private final List<KPTSuggestion> mSuggestions = new ArrayList<KPTSuggestion>();
	/**
	 * Set per field in onStartInput; it hides the bar, drops the voice key and is passed on to the
	 * clipboard panel.
	 */
	private boolean mIsPassword;
	private boolean mIsHideCV;
	/**
	 * The fixed end of the selection in clipboard selection mode; moveCursor moves only the other
	 * end.
	 */
	private int mSelectionAnchor;

	// Korean: the syllables being composed, shown as the field's composing text.
	private KoSyllableCompute mKoCompute;
	/**
	 * Created on first use, like mKoCompute.
	 */
	private KoPhoneSyllableCompute mKoPhoneCompute;
	/**
	 * Korean text being composed; while it is non-empty no suggestions are shown and
	 * onUpdateSelection does not resync the engine. Its last mDots characters are pending dots,
	 * not real text.
	 */
	private final StringBuilder mComposing = new StringBuilder();
	private int mLastTapCode;
	private long mLastTapTime;
	private int mTapIndex;
	private int mDots;
	/**
	 * The last vowel typed with ㅣ, ㅡ or the dot, which a following dot may change; 0 when there is
	 * none.
	 */
	private int mLastVowel;

	@Override
	public void onCreate() {
		super.onCreate();
		mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		// commit writes the flag at once rather than in the background.
		mPrefs.edit().putBoolean(PREF_IME_RUNNING, true).commit();
		mKptDB = new KPTAdaptxtDBHandler(this);
		// The database is closed again in onDestroy; loadTheme below reads from it, so it must be
		// opened first.
		mKptDB.open();
		loadTheme();
		mCoreServiceHandler = KPTCoreServiceHandler.getCoreServiceInstance(this);
		mLanguageSwitcher = new KPTLanguageSwitcher(this);
		mLanguageSwitcher.setCoreServicehandler(mCoreServiceHandler);
		mLanguageSwitcher.setSystemLocale(getResources().getConfiguration().locale);
		// The engine may already be bound; otherwise this service registers as a listener and
		// serviceConnected runs once the engine connects.
		if (mCoreServiceHandler.getCoreInterface() != null) {
			serviceConnected(mCoreServiceHandler.getCoreInterface());
		} else {
			mCoreServiceHandler.registerCallback(this);
		}
	}

	private void loadTheme() {
		// The mode is stored as a string; a value that is not a number makes parseInt throw.
		int themeMode = Integer.parseInt(mPrefs.getString("theme_mode", "0"));
		KPTThemeItem themeItem = mKptDB.getThemeValues(themeMode);
		// A stored theme with a base id is built on that base, e.g. mode 7 with base 3 gives a
		// base-3 theme that then loads mode 7's own values; without an item, or with base -1, the
		// mode itself is the base.
		mTheme = new KPTAdaptxtTheme(this, themeItem == null || themeItem.getBaseId() == -1 ? themeMode
				: themeItem.getBaseId(), mKptDB);
		mTheme.loadCurrentThemeValues(themeMode);
	}

	/**
	 * The views take the theme and the customisation of the keys.
	 */
	private void applyTheme() {
		// Needs all four views from onCreateInputView; the theme is set first because each update
		// call below reads it.
		mInputView.setTheme(mTheme);
		mInputView.updateFontStyle();
		mInputView.updateCustomFonts();
		mInputView.updateFontSize(mPrefs.getInt(KPTAdaptxtTheme.PREF_FONT_SIZE, -1));
		int transparency = mTheme.getCurrentCustomTransparency();
		// -1 means no custom transparency, so the keys are drawn fully opaque.
		mInputView.setKeyTransparency(transparency == -1 ? 255 : transparency);
		mInputView.changeKeyboardBG(mTheme.getmCustomBGPreffs());
		mCandidateViewContainer.setTheme(mTheme);
		mCandidateViewContainer.initViews();
		mCandidateViewContainer.updateCandidateBar();
		mCandidateView.setTheme(mTheme);
		mCandidateView.updateFontStyle();
		mClipboard.setTheme(mTheme);
	}

	@Override
	public void serviceConnected(KPTCoreEngine coreEngine) {
		mCoreEngine = coreEngine;
		// The engine is initialised before the locales are loaded through it.
		mCoreEngine.initializeCore(this);
		mLanguageSwitcher.loadLocales(this);
		// Before the input view exists there is no keyboard to set; onStartInputView does that
		// later.
		if (mInputView != null) {
			setKeyboardForField();
		}
	}

	@Override
	public void onDestroy() {
		mPrefs.edit().putBoolean(PREF_IME_RUNNING, false).commit();
		mCoreServiceHandler.unregisterCallback(this);
		if (mSpeechRecognizer != null) {
			mSpeechRecognizer.destroy();
		}
		mKptDB.close();
		super.onDestroy();
	}

	@Override
	public View onCreateInputView() {
		View root = getLayoutInflater().inflate(R.layout.input, null);
		mInputView = (KPTAdaptxtActivityInputView) root.findViewById(R.id.keyboardView);
		mInputView.setLanguageSwitcher(mLanguageSwitcher);
		mInputView.setOnKeyboardActionListener(this);
		mKeyboardSwitcher = new KPTKeyboardSwitcher(this, mInputView);
		mKeyboardSwitcher.setLanguageSwitcher(mLanguageSwitcher);
		mCandidateViewContainer = (KPTAdaptxtActivityCandidateViewContainer) root.findViewById(R.id.suggestion_container);
		mCandidateView = (KPTAdaptxtActivityCandidateView) root.findViewById(R.id.candidates);
		// An empty string means no suggestions.
		mCandidateView.setSuggString("");
		mCandidateView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// The bar draws the suggestions in cells of equal width.
				if (event.getAction() == MotionEvent.ACTION_UP && !mSuggestions.isEmpty()) {
					// E.g. a 900-pixel bar with 3 suggestions: a tap at x 650 gives 650 × 3 / 900
					// = 2, the third cell; min keeps a tap at the very right edge from giving
					// index 3.
					pickSuggestion(Math.min(mSuggestions.size() - 1,
							(int) (event.getX() * mSuggestions.size() / view.getWidth())));
				}
				return true;
			}
		});
		mClipboard = new KPTClipboard(this);
		mClipboard.setView((LinearLayout) root.findViewById(R.id.clipboard_id));
		mClipboard.setKPTAdaptxtIME(this);
		mClipboard.setCandidateViewContainer(mCandidateViewContainer);
		// Called last, because it needs every view found above.
		applyTheme();
		return root;
	}

	@Override
	public void onStartInput(EditorInfo attribute, boolean restarting) {
		super.onStartInput(attribute, restarting);
		int variation = attribute.inputType & InputType.TYPE_MASK_VARIATION;
		int inputClass = attribute.inputType & InputType.TYPE_MASK_CLASS;
		// Text fields with any of the three password variations, and number fields with the
		// password variation, count as passwords.
		mIsPassword = inputClass == InputType.TYPE_CLASS_TEXT
				&& (variation == InputType.TYPE_TEXT_VARIATION_PASSWORD
						|| variation == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
						|| variation == InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD)
				|| inputClass == InputType.TYPE_CLASS_NUMBER && variation == InputType.TYPE_NUMBER_VARIATION_PASSWORD;
		// The bar is also hidden when the field asks for no suggestions.
		mIsHideCV = mIsPassword || (attribute.inputType & InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS) != 0;
		// Composing text from the previous field is dropped, not committed, and both composers are
		// reset before the engine is reset to the new field's text.
		mComposing.setLength(0);
		dissolveKorean();
		syncEngine();
	}

	@Override
	public void onStartInputView(EditorInfo attribute, boolean restarting) {
		super.onStartInputView(attribute, restarting);
		// The customisation screen may have changed the theme.
		loadTheme();
		applyTheme();
		if (mCoreEngine != null) {
			// Another screen may have closed the engine that this service shares.
			mCoreEngine.initializeCore(this);
			syncEngine();
		}
		mLanguageSwitcher.loadLocales(this);
		// Runs after the locales are reloaded, so the script and speech checks see the current
		// language.
		setKeyboardForField();
		mClipboard.hideClipboard();
		setSuggestionStripShown(!mIsHideCV);
		updateSuggestions();
	}

	private void setKeyboardForField() {
		EditorInfo attribute = getCurrentInputEditorInfo();
		// Without editor info the field is treated as text; number, phone and date-time fields get
		// the symbols keyboard.
		int inputClass = attribute == null ? InputType.TYPE_CLASS_TEXT : attribute.inputType & InputType.TYPE_MASK_CLASS;
		boolean symbols = inputClass == InputType.TYPE_CLASS_NUMBER || inputClass == InputType.TYPE_CLASS_PHONE
				|| inputClass == InputType.TYPE_CLASS_DATETIME;
		mIsThaiLanguage = "Thai".equals(mLanguageSwitcher.getScript());
		// The voice key is offered only outside password fields and only when speech recognition
		// is available.
		mKeyboardSwitcher.setKeyboardMode(symbols ? KPTKeyboardSwitcher.MODE_SYMBOLS : KPTKeyboardSwitcher.MODE_TEXT,
				attribute == null ? 0 : attribute.imeOptions,
				!mIsPassword && KPTWrapSpeechRecognizer.isRecognitionAvailable(this));
	}

	// Keys

	@Override
	public void onKey(int primaryCode, int[] keyCodes, boolean keyRepeat) {
		// Shift is one-shot: it only flips the state, and the next character or jamo uses it and
		// clears it. Each command key first commits any Korean being composed.
		switch (primaryCode) {
		case Keyboard.KEYCODE_DELETE:
			handleBackspace();
			break;
		case Keyboard.KEYCODE_SHIFT:
			mInputView.getKeyboard().setShifted(!mInputView.getKeyboard().isShifted());
			mInputView.invalidateAllKeys();
			break;
		case Keyboard.KEYCODE_MODE_CHANGE:
			finishComposing();
			mKeyboardSwitcher.toggleSymbols();
			break;
		case KEYCODE_LANGUAGE:
			finishComposing();
			mLanguageSwitcher.next();
			setKeyboardForField();
			break;
		case KEYCODE_VOICE:
			finishComposing();
			startVoiceInput();
			break;
		case KEYCODE_CLIPBOARD:
			finishComposing();
			mClipboard.showClipboard(!mIsPassword);
			break;
		default:
			if (isKoreanJamo(primaryCode)) {
				handleKorean(primaryCode, keyCodes);
				// With Korean still composing this clears the bar.
				updateSuggestions();
			} else {
				handleCharacter(primaryCode);
			}
		}
	}

	@Override
	public void onHardKey(int primaryCode, int[] extraCodes) {
		// The extra codes become the key codes that the phone keypad cycles through.
		onKey(primaryCode, extraCodes, false);
	}

	@Override
	public void onText(CharSequence text) {
		InputConnection ic = getCurrentInputConnection();
		// Pending Korean is committed before the key's text, and the engine is then resynced from
		// the field rather than fed each character.
		finishComposing();
		if (ic != null) {
			ic.commitText(text, 1);
			syncEngine();
			updateSuggestions();
		}
	}

	@Override
	public void onPress(int primaryCode) {
	}

	@Override
	public void onRelease(int primaryCode) {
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
		// The flag is needed because a service, not an activity, starts the screen.
		startActivity(new Intent(this, settingsActivityClass).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	private void handleCharacter(int primaryCode) {
		InputConnection ic = getCurrentInputConnection();
		// Runs even without a connection, so the composer state is reset either way.
		finishComposing();
		if (ic == null) {
			return;
		}
		EditorInfo attribute = getCurrentInputEditorInfo();
		int action = attribute.imeOptions & EditorInfo.IME_MASK_ACTION;
		// Enter runs the field's action instead of typing a newline when the field has one above
		// NONE and does not forbid it; e.g. a search action makes Enter submit the search.
		if (primaryCode == '\n' && (attribute.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) == 0
				&& action > EditorInfo.IME_ACTION_NONE) {
			ic.performEditorAction(action);
			return;
		}
		char c = (char) primaryCode;
		// An upper-case letter is typed, then shift is cleared and the keys are redrawn in lower
		// case.
		if (mInputView.getKeyboard().isShifted()) {
			c = Character.toUpperCase(c);
			mInputView.getKeyboard().setShifted(false);
			mInputView.invalidateAllKeys();
		}
		ic.commitText(String.valueOf(c), 1);
		// Keys type whether or not the engine takes them.
		if (mCoreEngine != null) {
			// The engine gets the same character, keeping it in step without re-reading the field.
			mCoreEngine.insertChar(c);
		}
		updateSuggestions();
	}

	private void handleBackspace() {
		InputConnection ic = getCurrentInputConnection();
		if (ic == null) {
			return;
		}
		// Deleting while composing removes Korean first; only with nothing composing does the
		// field itself change.
		if (mComposing.length() > 0) {
			deleteKorean(ic);
		} else if (isAnySelectedText()) {
			// Committing "" replaces the selection; because the engine cannot tell how much went,
			// it is reset from the field.
			ic.commitText("", 1);
			syncEngine();
		} else {
			// One character goes, and removeChars(1) takes the same character off the engine.
			ic.deleteSurroundingText(1, 0);
			if (mCoreEngine != null) {
				mCoreEngine.removeChars(1);
			}
		}
		updateSuggestions();
	}

	// Suggestions

	/**
	 * The engine's input manager starts anew on the text before the cursor.
	 */
	private void syncEngine() {
		InputConnection ic = getCurrentInputConnection();
		if (mCoreEngine != null && ic != null) {
			// E.g. "see the wor|ld" resets the engine with "see the wor"; longer text gives only
			// its last 64 characters, and a null answer gives "".
			CharSequence before = ic.getTextBeforeCursor(CONTEXT_LENGTH, 0);
			mCoreEngine.resetInput(before == null ? "" : before.toString());
		}
	}

	@Override
	public void onUpdateSelection(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd,
			int candidatesStart, int candidatesEnd) {
		super.onUpdateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd, candidatesStart, candidatesEnd);
		// While composing, each jamo moves the composing text and the engine has not seen it, so
		// resyncs wait for finishComposing.
		if (mComposing.length() == 0) {
			syncEngine();
			updateSuggestions();
		}
	}

	/**
	 * Shows the engine's first suggestions for the current word; none in fields that hide the bar,
	 * while composing Korean, or once the trial has expired.
	 */
	private void updateSuggestions() {
		mSuggestions.clear();
		// No suggestions before the engine connects, in fields that hide the bar, while composing
		// Korean, or after the trial-expired flag is set.
		if (mCoreEngine != null && !mIsHideCV && mComposing.length() == 0
				&& !mPrefs.getBoolean(PREF_TRIAL_EXPIRED, false)) {
			List<KPTSuggestion> suggestions = mCoreEngine.getSuggestions();
			if (suggestions != null) {
				mSuggestions.addAll(suggestions.subList(0, Math.min(MAX_SUGGESTIONS, suggestions.size())));
			}
		}
		StringBuilder suggString = new StringBuilder();
		for (KPTSuggestion suggestion : mSuggestions) {
			// Each suggestion is followed by ';', e.g. "the;then;there;".
			suggString.append(suggestion.getsuggestionString()).append(';');
		}
		if (mCandidateView != null) {
			mCandidateView.setSuggString(suggString.toString());
			mCandidateView.invalidate();
		}
	}

	private void pickSuggestion(int index) {
		InputConnection ic = getCurrentInputConnection();
		// The engine's reply tells how many characters before the cursor to remove and what to
		// write in their place.
		KPTParamInputInsertion reply = mCoreEngine == null || ic == null ? null
				: mCoreEngine.insertSuggestion(mSuggestions.get(index), true);
		if (reply != null) {
			// One batch edit, so the field sees the removal and the insertion as one change; e.g.
			// remove 3 and write "world" turns "wor" into "world".
			ic.beginBatchEdit();
			ic.deleteSurroundingText(reply.getReplyRemoveBeforeCursor(), 0);
			ic.commitText(reply.getReplyString(), 1);
			ic.endBatchEdit();
		}
		updateSuggestions();
	}

	public void setSuggestionStripShown(boolean shown) {
		if (mCandidateViewContainer != null) {
			mCandidateViewContainer.setVisibility(shown ? View.VISIBLE : View.GONE);
		}
	}

	public boolean getIsHideCV() {
		return mIsHideCV;
	}

	/**
	 * An edit of the clipboard panel ends the word being typed: the composing text is kept and the
	 * bar's suggestions go.
	 */
	public void updateQuickAccessSuggestions() {
		// The composing text is committed; the suggestions are cleared without asking the engine
		// for new ones.
		finishComposing();
		mSuggestions.clear();
		if (mCandidateView != null) {
			mCandidateView.setSuggString("");
			mCandidateView.invalidate();
		}
	}

	/**
	 * The space key shows the current language.
	 */
	public void updateSpaceKeyHighlight() {
		if (mInputView != null) {
			mInputView.labelSpaceKey();
		}
	}

	// Korean

	private boolean isKoreanJamo(int code) {
		// 0x3131 to 0x3163 is Unicode's Hangul compatibility jamo block; outside the Korean script
		// these codes go to handleCharacter as plain characters.
		return (code >= 0x3131 && code <= 0x3163 || code == CHUNJIIN_DOT)
				&& "Kore".equals(mLanguageSwitcher.getScript());
	}

	private void handleKorean(int code, int[] keyCodes) {
		// The 2-set keyboard gives each key one jamo; the phone keypad below combines taps,
		// repeats and dots.
		if (!mKeyboardSwitcher.isPhoneKeypad()) {
			if (mInputView.getKeyboard().isShifted()) {
				int tense = KOREAN_UNSHIFTED.indexOf(code);
				// E.g. shift and ㄱ (index 3) gives ㄲ; a jamo with no tense form stays as it is,
				// but shift is cleared all the same.
				code = tense < 0 ? code : KOREAN_SHIFTED.charAt(tense);
				mInputView.getKeyboard().setShifted(false);
				mInputView.invalidateAllKeys();
			}
			if (mKoCompute == null) {
				mKoCompute = new KoSyllableCompute();
			}
			showKorean(mKoCompute.computeKoreanSyllable(code), mKoCompute.getCurrentKoreanChar(),
					mKoCompute.getPreviousKoreanChar());
			return;
		}
		if (mKoPhoneCompute == null) {
			mKoPhoneCompute = new KoPhoneSyllableCompute();
			mKoPhoneCompute.setPhonekeyboardType(false, true, false);
		}
		long now = SystemClock.uptimeMillis();
		// A repeat needs the same key again within 1000 ms while something is still composing;
		// taps at 0 and 600 ms repeat, a third at 1700 ms does not.
		boolean again = code == mLastTapCode && now - mLastTapTime < MULTITAP_TIMEOUT && mComposing.length() > 0;
		mLastTapCode = code;
		mLastTapTime = now;
		int dots = mDots;
		// Pending dots leave the composing text before any key is handled; dots keeps how many
		// there were.
		mComposing.setLength(mComposing.length() - mDots);
		mDots = 0;
		int jamo;
		if (code == CHUNJIIN_DOT) {
			int vowel = DOT_BEFORE.indexOf(mLastVowel);
			// E.g. ㅏ then a dot: ㅏ is at index 1 of DOT_BEFORE, so it is taken back and ㅑ goes in
			// its place.
			if (dots == 0 && vowel >= 0) {
				// The dot changes the vowel just typed.
				takeBackJamo();
				jamo = DOT_AFTER.charAt(vowel);
			} else {
				// Dots wait, shown, for the stroke they go with: ·ㅣ is ㅓ, ··ㅣ ㅕ, ·ㅡ ㅗ, ··ㅡ ㅛ.
				mDots = Math.min(dots + 1, 2);
				mLastVowel = 0;
				for (int i = 0; i < mDots; i++) {
					mComposing.append((char) CHUNJIIN_DOT);
				}
				getCurrentInputConnection().setComposingText(mComposing, 1);
				return;
			}
		} else if (code == 'ㅣ' || code == 'ㅡ') {
			// E.g. two pending dots and ㅣ give "ㅓㅕ".charAt(1), ㅕ; with no dots the stroke is typed
			// as it is.
			jamo = dots == 0 ? code : (code == 'ㅣ' ? "ㅓㅕ" : "ㅗㅛ").charAt(dots - 1);
		} else {
			// A consonant key typed again within the timeout gives the next letter of its cycle.
			mTapIndex = again ? (mTapIndex + 1) % keyCodes.length : 0;
			if (again) {
				takeBackJamo();
			}
			jamo = keyCodes[mTapIndex];
		}
		// Only the vowel keys set this, so a consonant clears it and a later dot starts waiting
		// instead of changing a vowel.
		mLastVowel = code == 'ㅣ' || code == 'ㅡ' || code == CHUNJIIN_DOT ? jamo : 0;
		showKorean(mKoPhoneCompute.computeKoreanSyllable(jamo), mKoPhoneCompute.getCurrentKoreanChar(),
				mKoPhoneCompute.getPreviousKoreanChar());
	}

	/**
	 * Takes the last jamo off the phone composer; when it was the syllable's only one, it leaves
	 * the composing text too.
	 */
	private void takeBackJamo() {
		// Unless the composer answers 2, the last composing character is removed here too.
		if (mKoPhoneCompute.deleteReplacePhoneKoreanSyllable() != 2) {
			mComposing.setLength(mComposing.length() - 1);
		}
	}

	/**
	 * Shows a composer's answer. 2 replaces the last composing character, 3 the last two; 4 and 5
	 * keep the previous syllable and add the new character; 1 commits the composing text and
	 * starts anew (when the new character is a syllable, a vowel took the last tail, and the
	 * previous character is the finished one).
	 */
	private void showKorean(int result, char current, char previous) {
		InputConnection ic = getCurrentInputConnection();
		int length = mComposing.length();
		// E.g. result 2 with "가" composing removes it, and the composer's current character then
		// takes its place.
		if (result == 2 || result == 3) {
			mComposing.setLength(Math.max(0, length - (result == 2 ? 1 : 2)));
		} else if (result == 4 || result == 5) {
			if (length > 0) {
				mComposing.setCharAt(length - 1, previous);
			}
		} else {
			// E.g. "각" then ㅏ: previous is 가, which replaces 각 and is committed, and the new 가
			// starts the composing text.
			if (current >= 0xAC00 && current <= 0xD7A3 && length > 0) {
				mComposing.setCharAt(length - 1, previous);
			}
			ic.commitText(mComposing, 1);
			mComposing.setLength(0);
		}
		mComposing.append(current);
		ic.setComposingText(mComposing, 1);
	}

	private void deleteKorean(InputConnection ic) {
		// All pending dots go at once; otherwise the last composed character goes, and the
		// composer's answer decides what replaces it.
		mComposing.setLength(mComposing.length() - Math.max(mDots, 1));
		boolean wasDots = mDots > 0;
		mDots = 0;
		mLastVowel = 0;
		mLastTapCode = 0;
		if (!wasDots) {
			boolean phone = mKeyboardSwitcher.isPhoneKeypad();
			int result = phone ? mKoPhoneCompute.deletePhoneKoreanSyllable() : mKoCompute.deleteKoreanSyllable();
			// E.g. "각" with one backspace gives 가 from the composer, which is shown again.
			if (result == 2) {
				mComposing.append(phone ? mKoPhoneCompute.getCurrentKoreanChar() : mKoCompute.getCurrentKoreanChar());
			} else if (mComposing.length() > 0) {
				// Nothing is left to compose: what was shown before stays.
				finishComposing();
				return;
			}
		}
		// An empty buffer clears the composing text from the field.
		ic.setComposingText(mComposing, 1);
	}

	private void finishComposing() {
		InputConnection ic = getCurrentInputConnection();
		if (mComposing.length() > 0 && ic != null) {
			// Pending dots are dropped and never reach the field.
			mComposing.setLength(mComposing.length() - mDots);
			ic.commitText(mComposing, 1);
			mComposing.setLength(0);
			// The engine did not see the Korean, so it is reset from the field after the commit.
			syncEngine();
		}
		// The tap, dot and vowel state is reset even when nothing was composing.
		mDots = 0;
		mLastVowel = 0;
		mLastTapCode = 0;
		dissolveKorean();
	}

	private void dissolveKorean() {
		// Both composers share one jamo stack, which outlives a service that was composing.
		KoJamoContainer.getInstance().clear();
		if (mKoCompute != null) {
			mKoCompute.dissolveJamo();
		}
		if (mKoPhoneCompute != null) {
			mKoPhoneCompute.dissolveJamo();
		}
	}

	// Clipboard panel

	private ClipboardManager clipboardManager() {
		return (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
	}

	public boolean isClipBoardHasText() {
		ClipData clip = clipboardManager().getPrimaryClip();
		// Only the first clip item counts; an item that coerces to empty text counts as no text.
		return clip != null && clip.getItemCount() > 0 && !TextUtils.isEmpty(clip.getItemAt(0).coerceToText(this));
	}

	public boolean isAnySelectedText() {
		InputConnection ic = getCurrentInputConnection();
		return ic != null && !TextUtils.isEmpty(ic.getSelectedText(0));
	}

	public boolean isPasswordField() {
		return mIsPassword;
	}

	public void clipboardCopy() {
		InputConnection ic = getCurrentInputConnection();
		CharSequence selected = ic == null ? null : ic.getSelectedText(0);
		if (!TextUtils.isEmpty(selected)) {
			clipboardManager().setPrimaryClip(ClipData.newPlainText(null, selected));
		}
	}

	public void clipboardCut() {
		if (isAnySelectedText()) {
			clipboardCopy();
			// After the copy, committing "" removes the selection.
			getCurrentInputConnection().commitText("", 1);
			syncEngine();
		}
	}

	public void clipboardPaste() {
		InputConnection ic = getCurrentInputConnection();
		if (ic != null && isClipBoardHasText()) {
			// The first item is pasted, coerced to text.
			ic.commitText(clipboardManager().getPrimaryClip().getItemAt(0).coerceToText(this), 1);
			syncEngine();
		}
	}

	/**
	 * Deletes the selection, else the character before the cursor, or the word before it when
	 * word is true.
	 */
	public void clipboardDelete(boolean word) {
		InputConnection ic = getCurrentInputConnection();
		if (ic == null) {
			return;
		}
		if (isAnySelectedText()) {
			ic.commitText("", 1);
		} else {
			CharSequence before = ic.getTextBeforeCursor(CONTEXT_LENGTH, 0);
			int length = before == null ? 0 : before.length();
			// E.g. "see the cat  " (13 characters): wordBoundary skips the two spaces to 11 and
			// "cat" to 8, so 13 - 8 = 5 characters go.
			ic.deleteSurroundingText(word ? length - wordBoundary(before, length, -1) : 1, 0);
		}
		syncEngine();
	}

	public void handleDeleteOnLongPress(boolean isLongPress) {
		// A long press deletes a word, a short one a character.
		clipboardDelete(isLongPress);
	}

	public void clipboardSelectAll() {
		ExtractedText text = extractedText();
		if (text != null) {
			// With the anchor at 0, arrows in selection mode then move the selection's end.
			mSelectionAnchor = 0;
			getCurrentInputConnection().setSelection(0, text.text.length());
		}
	}

	/**
	 * Selection mode starts at the cursor: the arrows then move the selection's other end.
	 */
	public void clipboardSelectOperation() {
		ExtractedText text = extractedText();
		if (text != null) {
			mSelectionAnchor = text.selectionStart;
		}
	}

	public void clipboardLeft(boolean word) {
		moveCursor(-1, word);
	}

	public void clipboardRight(boolean word) {
		moveCursor(1, word);
	}

	public void clipboardUp() {
		// Up and down go as key events, since the code has no line offsets to compute; the engine
		// is resynced afterwards.
		sendDownUpKeyEvents(KeyEvent.KEYCODE_DPAD_UP);
		syncEngine();
	}

	public void clipboardDown() {
		sendDownUpKeyEvents(KeyEvent.KEYCODE_DPAD_DOWN);
		syncEngine();
	}

	private ExtractedText extractedText() {
		InputConnection ic = getCurrentInputConnection();
		return ic == null ? null : ic.getExtractedText(new ExtractedTextRequest(), 0);
	}

	/**
	 * Moves the cursor, or in selection mode the selection's moving end, by a character or a word.
	 */
	private void moveCursor(int direction, boolean word) {
		ExtractedText text = extractedText();
		if (text == null) {
			return;
		}
		boolean selecting = mClipboard != null && mClipboard.mSelectionON;
		// The end that is not at the anchor moves: with anchor 5 and selection 5 to 9, a right
		// arrow moves 9 to 10; with 2 to 5, it moves 2.
		int from = selecting && text.selectionStart == mSelectionAnchor ? text.selectionEnd : text.selectionStart;
		int to = word ? wordBoundary(text.text, from, direction) : from + direction;
		// E.g. moving left from 0 gives -1, clamped back to 0.
		to = Math.max(0, Math.min(text.text.length(), to));
		// In selection mode the anchor stays as one end; otherwise both ends meet at the new
		// cursor.
		getCurrentInputConnection().setSelection(selecting ? mSelectionAnchor : to, to);
		syncEngine();
	}

	/**
	 * The start (direction -1) or end (1) of the word next to position, past the spaces between.
	 */
	private static int wordBoundary(CharSequence text, int position, int direction) {
		// E.g. "ab  cd" from position 2 to the right: the spaces are skipped to 4, then "cd" to 6.
		// Null text counts as empty.
		int i = position;
		int length = text == null ? 0 : text.length();
		while (direction < 0 ? i > 0 && Character.isWhitespace(text.charAt(i - 1))
				: i < length && Character.isWhitespace(text.charAt(i))) {
			i += direction;
		}
		while (direction < 0 ? i > 0 && !Character.isWhitespace(text.charAt(i - 1))
				: i < length && !Character.isWhitespace(text.charAt(i))) {
			i += direction;
		}
		return i;
	}

	// Voice input

	private void startVoiceInput() {
		// The recognizer and its listener are made once and reused.
		if (mSpeechRecognizer == null) {
			mSpeechRecognizer = new KPTWrapSpeechRecognizer(this);
			mSpeechRecognizer.setRecognitionListener(new KPTWrapRecognitionListener() {
				@Override
				public void onResults(Bundle results) {
					// Only results are handled; the first recognised text is committed, and the
					// other callbacks do nothing.
					ArrayList<String> texts = results.getStringArrayList(KPTWrapSpeechRecognizer.RESULTS_RECOGNITION);
					InputConnection ic = getCurrentInputConnection();
					if (texts != null && !texts.isEmpty() && ic != null) {
						ic.commitText(texts.get(0), 1);
						syncEngine();
						updateSuggestions();
					}
				}

				@Override
				public void onReadyForSpeech(Bundle params) {
				}

				@Override
				public void onBeginningOfSpeech() {
				}

				@Override
				public void onRmsChanged(float rmsdB) {
				}

				@Override
				public void onBufferReceived(byte[] buffer) {
				}

				@Override
				public void onEndOfSpeech() {
				}

				@Override
				public void onError(int error) {
				}

				@Override
				public void onPartialResults(Bundle partialResults) {
				}

				@Override
				public void onEvent(int eventType, Bundle params) {
				}
			});
		}
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		// Free-form speech in the language currently chosen on the keyboard.
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, mLanguageSwitcher.getInputLanguageLocale());
		mSpeechRecognizer.startListening(intent);
	}
}

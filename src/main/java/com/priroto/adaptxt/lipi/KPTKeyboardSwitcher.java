package com.priroto.adaptxt.lipi;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.inputmethod.EditorInfo;

import com.priroto.adaptxt.lipi.keyboard.KPTKeyboard;
import com.priroto.adaptxt.lipi.view.KPTAdaptxtTheme;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.List;

/**
 * Makes the keyboard for the mode and the current language and shows it in the input view:
 * letters (QWERTY; for Korean its 2-set jamo or the phone keypad, as the preferences choose) or
 * symbols. The last row has the voice key only where voice input can be used. The keys take the
 * key height and, for letters, the key swaps that the customisation screen saved.
 */
public class KPTKeyboardSwitcher {

	public static final int MODE_TEXT = 1;
	public static final int MODE_SYMBOLS = 2;

	private static final String PREF_KOREAN_KEYBOARD = "korean_keyboard_type";
	private static final String QWERTY = "qwertyuiopasdfghjklzxcvbnm";
	// The 2-set (Dubeolsik) jamo of the QWERTY letters above.
	private static final String DUBEOLSIK = "ㅂㅈㄷㄱㅅㅛㅕㅑㅐㅔㅁㄴㅇㄹㅎㅗㅓㅏㅣㅋㅌㅊㅍㅠㅜㅡ";
	// The enter key's label for the field's actions Go, Search, Send, Next and Done.
	private static final int[] ENTER_LABELS = { R.string.icontext_enter_go, R.string.icontext_enter_search,
			R.string.icontext_enter_send, R.string.icontext_enter_next, R.string.icontext_enter_done };

	private final Context mContext;
	private KPTAdaptxtActivityInputView mInputView;
	private KPTAdaptxtTheme mTheme;
	private KPTLanguageSwitcher mLanguageSwitcher;
	private int mMode = MODE_TEXT;
	private int mImeOptions;
	private boolean mEnableVoice;

	/**
	 * inputView may be null until it is made; setRCubeInputView hands it over then.
	 */
	public KPTKeyboardSwitcher(Context context, KPTAdaptxtActivityInputView inputView) {
		mContext = context;
		mInputView = inputView;
	}

	public KPTKeyboardSwitcher(Context context) {
		this(context, null);
	}

	/**
	 * The theme the keyboards are shown in.
	 */
	public void setTheme(KPTAdaptxtTheme theme) {
		mTheme = theme;
	}

	public void setLanguageSwitcher(KPTLanguageSwitcher languageSwitcher) {
		mLanguageSwitcher = languageSwitcher;
	}

	public void setRCubeInputView(KPTAdaptxtActivityInputView inputView) {
		mInputView = inputView;
	}

	/**
	 * mode is MODE_TEXT or MODE_SYMBOLS; imeOptions are the field's, which name the enter key's
	 * action.
	 */
	public void setKeyboardMode(int mode, int imeOptions, boolean enableVoice) {
		mMode = mode;
		mImeOptions = imeOptions;
		mEnableVoice = enableVoice;
		makeKeyboards();
	}

	public void toggleSymbols() {
		setKeyboardMode(mMode == MODE_SYMBOLS ? MODE_TEXT : MODE_SYMBOLS, mImeOptions, mEnableVoice);
	}

	public boolean isPhoneKeypad() {
		return mMode == MODE_TEXT && "Kore".equals(mLanguageSwitcher.getScript()) && "chunjiin".equals(
				PreferenceManager.getDefaultSharedPreferences(mContext).getString(PREF_KOREAN_KEYBOARD, "qwerty"));
	}

	/**
	 * Makes the keyboard for the current mode and language and shows it.
	 */
	public void makeKeyboards() {
		boolean phone = isPhoneKeypad();
		boolean korean = "Kore".equals(mLanguageSwitcher.getScript());
		int layout = mMode == MODE_SYMBOLS ? R.xml.kbd_symbols_fk : phone ? R.xml.kbd_phone_chunjiin : R.xml.kbd_qwerty_fk;
		int lastRow = !mEnableVoice ? R.id.phone_last_row_no_voice
				: phone ? R.id.phone_chunjin_last_row_with_voice : R.id.phone_last_row_with_voice;
		KPTKeyboard keyboard = new KPTKeyboard(mContext, layout, lastRow);
		int action = mImeOptions & EditorInfo.IME_MASK_ACTION;
		for (Keyboard.Key key : keyboard.getKeys()) {
			int letter = QWERTY.indexOf(key.codes[0]);
			if (korean && letter >= 0) {
				key.codes = new int[] { DUBEOLSIK.charAt(letter) };
				key.label = DUBEOLSIK.substring(letter, letter + 1);
			} else if (key.codes[0] == '\n' && (mImeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) == 0
					&& action >= EditorInfo.IME_ACTION_GO && action <= EditorInfo.IME_ACTION_DONE) {
				key.label = mContext.getString(ENTER_LABELS[action - EditorInfo.IME_ACTION_GO]);
			}
		}
		int keyHeight = PreferenceManager.getDefaultSharedPreferences(mContext).getInt(KPTAdaptxtTheme.PREF_KEY_HEIGHT, -1);
		if (keyHeight != -1) {
			keyboard.setKeyHeight(keyHeight);
		}
		if (layout == R.xml.kbd_qwerty_fk) {
			applySwappedKeys(keyboard);
		}
		if (mInputView != null) {
			if (mTheme != null) {
				mInputView.setTheme(mTheme);
			}
			mInputView.setKeyboard(keyboard);
		}
	}

	/**
	 * The keys as the customisation screen left them for this language, in its file
	 * "<language>.ser"; a file of another layout is passed over.
	 */
	@SuppressWarnings("unchecked")
	private void applySwappedKeys(KPTKeyboard keyboard) {
		File file = new File(mContext.getFilesDir(), mLanguageSwitcher.getCurrentLanguageDisplayName()
				+ KPTAdaptxtActivityKBCustomization.SER_FILE_NAME);
		if (!file.exists()) {
			return;
		}
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
			List<KeysInfo> keysInfo = (List<KeysInfo>) in.readObject();
			List<Keyboard.Key> keys = keyboard.getKeys();
			if (keysInfo.size() != keys.size()) {
				return;
			}
			for (KeysInfo info : keysInfo) {
				Keyboard.Key key = keys.get(info.actualListPosition);
				key.codes = info.codes;
				key.label = info.label;
				key.popupCharacters = info.popupCharacters;
			}
		} catch (IOException | ClassNotFoundException e) {
			Log.e("KPTKeyboardSwitcher", "the swapped keys of " + file + " are not readable", e);
		}
	}
}

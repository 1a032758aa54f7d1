package com.priroto.adaptxt.lipi;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.priroto.adaptxt.lipi.keyboard.KPTKeyboard;
import com.priroto.adaptxt.lipi.keyboard.Key;
import com.priroto.adaptxt.lipi.view.KPTAdaptxtTheme;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The keyboard view: draws the keys of a keyboard in the theme's colours, font and background and
 * reports the key that is touched to its listener. In swap mode (the customisation screen) two
 * keys tapped one after the other change places instead.
 */
public class KPTAdaptxtActivityInputView extends View {

	/**
	 * What the view reports: a key pressed and released, its codes (the first is the key's own),
	 * or the text of a key that has one.
	 */
	public interface OnKeyboardActionListener {
		void onPress(int primaryCode);

		void onRelease(int primaryCode);

		void onKey(int primaryCode, int[] keyCodes, boolean keyRepeat);

		void onText(CharSequence text);

		void swipeLeft();

		void swipeRight();

		void swipeDown();

		void swipeUp();

		void launchSettings(Class settingsActivityClass);

		void onHardKey(int primaryCode, int[] extraCodes);
	}

	private static final int KEY_GAP = 2;

	private KPTKeyboard mKeyboard;
	private OnKeyboardActionListener mKeyboardActionListener;
	private KPTAdaptxtTheme mTheme;
	private KPTLanguageSwitcher mLanguageSwitcher;
	private KPTAdaptxtActivityKBCustomization mActivity;
	private Keyboard.Key mPressedKey;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Typeface mTypeface = Typeface.DEFAULT;
	private Typeface mFunctionalTypeface = Typeface.DEFAULT;
	private int mKeyAlpha = 255;
	private int mKeyShape;
	private int mFontSize = -1;
	private int mBGPref = -1;
	private Bitmap mPictureBG;
	private Bitmap mTemporaryBG;
	private boolean mSwapMode;
	private Keyboard.Key mSwapFirst;
	// The keys' own characters when the swaps began, and the swaps since, for undo.
	private char[] mSwapBase;
	private final List<Keyboard.Key[]> mSwaps = new ArrayList<Keyboard.Key[]>();

	public KPTAdaptxtActivityInputView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setTheme(KPTAdaptxtTheme theme) {
		mTheme = theme;
		invalidate();
	}

	/**
	 * The keys are drawn from the theme's resources; the app has one base theme, so the id asks for
	 * nothing more.
	 */
	public void setBaseId(int baseId) {
	}

	public void setActivity(KPTAdaptxtActivityKBCustomization activity) {
		mActivity = activity;
	}

	/**
	 * The keyboards come through setKeyboard; the view asks nothing more of the switcher.
	 */
	public void setKeyboardSwitcher(KPTKeyboardSwitcher keyboardSwitcher) {
	}

	/**
	 * The space key shows the current language of this switcher.
	 */
	public void setLanguageSwitcher(KPTLanguageSwitcher languageSwitcher) {
		mLanguageSwitcher = languageSwitcher;
		labelSpaceKey();
	}

	public void setOnKeyboardActionListener(OnKeyboardActionListener listener) {
		mKeyboardActionListener = listener;
	}

	public void setKeyboard(KPTKeyboard keyboard) {
		mKeyboard = keyboard;
		mPressedKey = null;
		mSwapFirst = null;
		mSwapBase = null;
		mSwaps.clear();
		labelSpaceKey();
		requestLayout();
		invalidate();
	}

	public KPTKeyboard getKeyboard() {
		return mKeyboard;
	}

	public void labelSpaceKey() {
		if (mKeyboard != null && mLanguageSwitcher != null) {
			for (Keyboard.Key key : mKeyboard.getKeys()) {
				if (key.codes[0] == ' ') {
					key.label = mLanguageSwitcher.getCurrentLanguageDisplayName();
				}
			}
			invalidate();
		}
	}

	public int getKeyboardHeight() {
		return mKeyboard == null ? 0 : mKeyboard.getHeight();
	}

	public void invalidateAllKeys() {
		invalidate();
	}

	/**
	 * keyHeight is the height of a row of keys, in pixels.
	 */
	public void updateKeyHeight(int keyHeight) {
		mKeyboard.setKeyHeight(keyHeight);
		requestLayout();
		invalidate();
	}

	/**
	 * alpha: 255 draws the keys opaque, 0 leaves only their labels.
	 */
	public void setKeyTransparency(int alpha) {
		mKeyAlpha = alpha;
		invalidate();
	}

	/**
	 * The keys' shape: 0 rounded, any other square.
	 */
	public void updateCustomKeyShape(int keyShape) {
		mKeyShape = keyShape;
		invalidate();
	}

	public void updateCustomKeyShape() {
		updateCustomKeyShape(0);
	}

	public void updateFontStyle() {
		mTypeface = mTheme.getUserSelectedFontTypeface();
		invalidate();
	}

	/**
	 * Labels of more than one character (the function keys) take the theme's own font.
	 */
	public void updateCustomFonts() {
		mFunctionalTypeface = mTheme.getCustomFontTypeface();
		invalidate();
	}

	/**
	 * fontSize is the letters' size in sp; -1 gives the default.
	 */
	public void updateFontSize(int fontSize) {
		mFontSize = fontSize;
		invalidate();
	}

	/**
	 * bgPref 0 shows the theme's background picture for the orientation, if it has one.
	 */
	public void changeKeyboardBG(int bgPref) {
		mBGPref = bgPref;
		String[] paths = mTheme.getCurrentCustomBGPath().split(";");
		boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		mPictureBG = bgPref == 0 ? BitmapFactory.decodeFile(paths[landscape ? 0 : 1]) : null;
		invalidate();
	}

	/**
	 * Shows the picture at path as the background until it is called with null.
	 */
	public void changeKeyboardBGTemporary(String path) {
		mTemporaryBG = path == null ? null : BitmapFactory.decodeFile(path);
		invalidate();
	}

	public void startSwapFunction(boolean swap) {
		mSwapMode = swap;
		mSwapFirst = null;
		if (swap && mSwapBase == null) {
			resetSwapKeyMap();
		}
		invalidate();
	}

	/**
	 * From now on the keys as they stand are the unswapped ones.
	 */
	public void resetSwapKeyMap() {
		List<Keyboard.Key> keys = mKeyboard.getKeys();
		mSwapBase = new char[keys.size()];
		for (int i = 0; i < mSwapBase.length; i++) {
			mSwapBase[i] = (char) keys.get(i).codes[0];
		}
		mSwaps.clear();
	}

	/**
	 * For each key that another one's character has taken: its own character to the one it shows.
	 */
	public HashMap<Character, Character> getSwapKeysMap() {
		HashMap<Character, Character> map = new HashMap<Character, Character>();
		List<Keyboard.Key> keys = mKeyboard.getKeys();
		for (int i = 0; mSwapBase != null && i < mSwapBase.length; i++) {
			if (mSwapBase[i] != keys.get(i).codes[0]) {
				map.put(mSwapBase[i], (char) keys.get(i).codes[0]);
			}
		}
		return map;
	}

	public Key[] finalSwappedKeys() {
		return mKeyboard.getKeys().toArray(new Key[0]);
	}

	public void undoLastStep() {
		if (!mSwaps.isEmpty()) {
			Keyboard.Key[] swap = mSwaps.remove(mSwaps.size() - 1);
			swapKeys(swap[0], swap[1]);
			invalidate();
		}
	}

	private static void swapKeys(Keyboard.Key first, Keyboard.Key second) {
		int[] codes = first.codes;
		CharSequence label = first.label;
		CharSequence popupCharacters = first.popupCharacters;
		first.codes = second.codes;
		first.label = second.label;
		first.popupCharacters = second.popupCharacters;
		second.codes = codes;
		second.label = label;
		second.popupCharacters = popupCharacters;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = mKeyboard == null ? 0 : mKeyboard.getMinWidth();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), getKeyboardHeight());
	}

	/**
	 * A custom theme's colour of the slot, or the base theme's colour resource.
	 */
	private int color(int slot, int colorId) {
		boolean custom = mTheme.isCustomizationInProgress || mTheme.getCurrentThemeType() == -1;
		return custom && mTheme.mCustomThemeColors[slot] != -1 ? mTheme.mCustomThemeColors[slot]
				: mTheme.getResources().getColor(colorId);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mKeyboard == null || mTheme == null) {
			return;
		}
		Resources res = mTheme.getResources();
		Bitmap picture = mTemporaryBG != null ? mTemporaryBG : mPictureBG;
		if (picture != null) {
			canvas.drawBitmap(picture, null, new Rect(0, 0, getWidth(), getHeight()), null);
		} else if ((mTheme.isCustomizationInProgress || mTheme.getCurrentThemeType() == -1)
				&& mTheme.mCustomThemeColors[0] != -1) {
			canvas.drawColor(mTheme.mCustomThemeColors[0]);
		} else {
			Drawable background = res.getDrawable(mTheme.mKeyboardBG);
			background.setBounds(0, 0, getWidth(), getHeight());
			background.draw(canvas);
		}
		float textSize = mFontSize > 0 ? mFontSize * res.getDisplayMetrics().scaledDensity
				: res.getDimension(R.dimen.primary_text_size);
		float corner = mKeyShape == 0 ? 2 * KEY_GAP : 0;
		for (Keyboard.Key key : mKeyboard.getKeys()) {
			boolean pressed = key == mPressedKey || key == mSwapFirst;
			mPaint.setColor(pressed ? color(3, mTheme.mKeyPressedColor) : color(2, mTheme.mKeyColor));
			mPaint.setAlpha(pressed ? 255 : mKeyAlpha);
			canvas.drawRoundRect(key.x + KEY_GAP, key.y + KEY_GAP, key.x + key.width - KEY_GAP,
					key.y + key.height - KEY_GAP, corner, corner, mPaint);
			if (key.label != null) {
				String label = key.label.toString();
				// Words are drawn smaller than single characters; letters show the shift state.
				if (label.length() == 1 && mKeyboard.isShifted()) {
					label = label.toUpperCase();
				}
				mPaint.setTypeface(label.length() > 1 ? mFunctionalTypeface : mTypeface);
				mPaint.setTextSize(label.length() > 1 ? res.getDimension(R.dimen.primary_text_size) * 0.6f : textSize);
				mPaint.setColor(color(4, mTheme.mKeyTextColor));
				canvas.drawText(label, key.x + key.width / 2f,
						key.y + (key.height - mPaint.ascent() - mPaint.descent()) / 2f, mPaint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mKeyboard == null || mKeyboardActionListener == null) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mPressedKey = null;
			for (Keyboard.Key key : mKeyboard.getKeys()) {
				if (key.isInside((int) event.getX(), (int) event.getY())) {
					mPressedKey = key;
					mKeyboardActionListener.onPress(key.codes[0]);
					break;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			Keyboard.Key key = mPressedKey;
			mPressedKey = null;
			if (key != null && mSwapMode) {
				swapTapped(key);
			} else if (key != null) {
				if (key.text != null) {
					mKeyboardActionListener.onText(key.text);
				} else {
					mKeyboardActionListener.onKey(key.codes[0], key.codes, false);
				}
				mKeyboardActionListener.onRelease(key.codes[0]);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			mPressedKey = null;
			break;
		}
		invalidate();
		return true;
	}

	/**
	 * Character keys only: the first tap marks a key, the second swaps the two.
	 */
	private void swapTapped(Keyboard.Key key) {
		if (key.label == null || key.label.length() != 1 || key.codes[0] <= ' ') {
			return;
		}
		if (mSwapFirst == null || mSwapFirst == key) {
			mSwapFirst = mSwapFirst == key ? null : key;
			return;
		}
		swapKeys(mSwapFirst, key);
		mSwaps.add(new Keyboard.Key[] { mSwapFirst, key });
		mSwapFirst = null;
		if (mActivity != null) {
			mActivity.setSwapKeysChanged(true);
			mActivity.enableUndo();
			mActivity.enableSwapApply();
			mActivity.enableDisableSaveOptions();
		}
	}
}

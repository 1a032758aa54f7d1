package com.priroto.adaptxt.lipi;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.priroto.adaptxt.lipi.keyboard.KPTKeyboard;
import com.priroto.adaptxt.lipi.view.KPTAdaptxtTheme;

/**
 * The keyboard view: draws the keys of a keyboard in the theme's colours and reports the key
 * that is touched to its listener.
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
	private Keyboard.Key mPressedKey;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public KPTAdaptxtActivityInputView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setTheme(KPTAdaptxtTheme theme) {
		mTheme = theme;
		invalidate();
	}

	public void setOnKeyboardActionListener(OnKeyboardActionListener listener) {
		mKeyboardActionListener = listener;
	}

	public void setKeyboard(KPTKeyboard keyboard) {
		mKeyboard = keyboard;
		mPressedKey = null;
		requestLayout();
		invalidate();
	}

	public KPTKeyboard getKeyboard() {
		return mKeyboard;
	}

	public int getKeyboardHeight() {
		return mKeyboard == null ? 0 : mKeyboard.getHeight();
	}

	public void invalidateAllKeys() {
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = mKeyboard == null ? 0 : mKeyboard.getMinWidth();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), getKeyboardHeight());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mKeyboard == null || mTheme == null) {
			return;
		}
		Resources res = mTheme.getResources();
		Drawable background = res.getDrawable(mTheme.mKeyboardBG);
		background.setBounds(0, 0, getWidth(), getHeight());
		background.draw(canvas);
		float textSize = res.getDimension(R.dimen.primary_text_size);
		mPaint.setTypeface(mTheme.getUserSelectedFontTypeface());
		for (Keyboard.Key key : mKeyboard.getKeys()) {
			mPaint.setColor(res.getColor(key == mPressedKey ? mTheme.mKeyPressedColor : mTheme.mKeyColor));
			canvas.drawRoundRect(key.x + KEY_GAP, key.y + KEY_GAP, key.x + key.width - KEY_GAP,
					key.y + key.height - KEY_GAP, 2 * KEY_GAP, 2 * KEY_GAP, mPaint);
			if (key.label != null) {
				String label = key.label.toString();
				// Words are drawn smaller than single characters; letters show the shift state.
				if (label.length() == 1 && mKeyboard.isShifted()) {
					label = label.toUpperCase();
				}
				mPaint.setTextSize(label.length() > 1 ? textSize * 0.6f : textSize);
				mPaint.setColor(res.getColor(mTheme.mKeyTextColor));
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
			if (key != null) {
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
}

package com.priroto.adaptxt.lipi.keyboard;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.inputmethodservice.Keyboard;

/**
 * A keyboard layout read from one of the keyboard XML files; its keys are {@link Key}s. Rows whose
 * keyboardMode is another mode id are left out. The keys' height may be changed after.
 */
public class KPTKeyboard extends Keyboard {

	// Set while the platform's constructor reads the keys, so they have no initializers.
	private Row mLastRow;
	private int mRowNumber;
	private int mIndexInRow;
	private int mKeyCount;

	public KPTKeyboard(Context context, int xmlLayoutResId, int modeId) {
		super(context, xmlLayoutResId, modeId);
	}

	@Override
	protected Keyboard.Key createKeyFromXml(Resources res, Row parent, int x, int y, XmlResourceParser parser) {
		// Inside a Keyboard, "Key" names the platform's key class.
		com.priroto.adaptxt.lipi.keyboard.Key key = new com.priroto.adaptxt.lipi.keyboard.Key(res, parent, x, y, parser);
		if (parent != mLastRow) {
			mRowNumber += mLastRow == null ? 0 : 1;
			mIndexInRow = 0;
			mLastRow = parent;
		}
		key.rowNumber = mRowNumber;
		key.keyIndexInRow = mIndexInRow++;
		key.actualKeyPosition = mKeyCount++;
		return key;
	}

	/**
	 * Gives every row of keys the height keyHeight (pixels).
	 */
	public void setKeyHeight(int keyHeight) {
		for (Keyboard.Key key : getKeys()) {
			key.y = ((com.priroto.adaptxt.lipi.keyboard.Key) key).rowNumber * (keyHeight + getVerticalGap());
			key.height = keyHeight;
		}
	}

	/**
	 * The height down to the bottom of the lowest key.
	 */
	@Override
	public int getHeight() {
		int height = 0;
		for (Keyboard.Key key : getKeys()) {
			height = Math.max(height, key.y + key.height);
		}
		return height;
	}
}

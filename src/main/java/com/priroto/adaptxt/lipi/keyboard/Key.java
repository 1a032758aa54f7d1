package com.priroto.adaptxt.lipi.keyboard;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.inputmethodservice.Keyboard;

/**
 * One key of a keyboard layout: the platform's key, read from the keyboard XML, with its place in
 * the layout (its row, its index in that row, its position among all keys) and a second label.
 */
public class Key extends Keyboard.Key {

	public int rowNumber;
	public int keyIndexInRow;
	public int actualKeyPosition;
	public CharSequence label2;

	public Key(Resources res, Keyboard.Row parent, int x, int y, XmlResourceParser parser) {
		super(res, parent, x, y, parser);
	}
}

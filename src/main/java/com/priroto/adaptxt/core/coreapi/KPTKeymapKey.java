package com.priroto.adaptxt.core.coreapi;

/**
 * One key: the characters it types and an attribute for each.
 */
public class KPTKeymapKey {
	private char[] mKeyCodes;
	private int[] mKeyAttributes;
	private int mItemCount;

	/**
	 * The live array: a change to it changes the key.
	 */
	public char[] getKeyCodes() {
		return mKeyCodes;
	}

	public int[] getKeyAttributes() {
		return mKeyAttributes;
	}

	public int getItemCount() {
		return mItemCount;
	}

	/**
	 * Keeps the given arrays themselves, not copies.
	 */
	public void setCodeAttribMap(char[] codes, int[] attributes, int itemCount) {
		mKeyCodes = codes;
		mKeyAttributes = attributes;
		mItemCount = itemCount;
	}
}

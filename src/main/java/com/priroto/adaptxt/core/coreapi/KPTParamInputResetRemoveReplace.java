/*
 * Describes one remove, reset or replace step for the input manager: counts around the cursor, a
 * reset with its options and text, a replacement range and text, and counts around the compose
 * window cursor. Only the count before the cursor and the reset pair have setters; the other
 * fields are only read through getters.
 */
package com.priroto.adaptxt.core.coreapi;

/**
 * What to remove, reset or replace in the input manager's buffer or compose window.
 */
public class KPTParamInputResetRemoveReplace extends KPTParamBase {
	private int mNumBeforeCursor;
	private int mNumAfterCursor;
	private int mOptionsReset;
	private String mTextReset;
	private int mFirstCharIndex;
	private int mLastCharIndex;
	private String mReplacementText;
	private int mReplacementLength;
	private int mNumBeforeComposeWindowCursor;
	private int mNumAfterComposeWindowCursor;

	public KPTParamInputResetRemoveReplace(int usageCount) {
		super(usageCount);
	}

	public void setNumBeforeCursor(int count) {
		mNumBeforeCursor = count;
	}

	/**
	 * Writes options and text as a pair; calling it again replaces both, and a null text is stored
	 * as null.
	 */
	public void setReset(int options, String text) {
		mOptionsReset = options;
		mTextReset = text;
	}

	public int getNumBeforeCursor() {
		return mNumBeforeCursor;
	}

	public int getNumAfterCursor() {
		return mNumAfterCursor;
	}

	public int getOptionsReset() {
		return mOptionsReset;
	}

	public String getTextReset() {
		return mTextReset;
	}

	public int getFirstCharIndex() {
		return mFirstCharIndex;
	}

	public int getLastCharIndex() {
		return mLastCharIndex;
	}

	public String getReplacementText() {
		return mReplacementText;
	}

	public int getReplacementLength() {
		return mReplacementLength;
	}

	public int getNumBeforeComposeWindowCursor() {
		return mNumBeforeComposeWindowCursor;
	}

	public int getNumAfterComposeWindowCursor() {
		return mNumAfterComposeWindowCursor;
	}
}

package com.priroto.adaptxt.core.coreapi;

/**
 * One typed character with its id and attributes, as the input manager inserts it.
 */
public class KPTInpMgrInsertChar {
	private int mInsertChar;
	private int mId;
	private int mAttributes;

	public int getInsertChar() {
		return mInsertChar;
	}

	public int getId() {
		return mId;
	}

	public int getAttributes() {
		return mAttributes;
	}
}

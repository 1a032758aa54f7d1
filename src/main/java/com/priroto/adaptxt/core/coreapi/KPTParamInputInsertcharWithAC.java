/*
 * Carries characters to insert with auto-correction in one direction and the engine's correction
 * reply in the other. getInsertChars and getInsertCharsCount give the request;
 * setInsertSuggestionReply stores the reply's range, removal counts, text and attributes in one
 * call.
 */
package com.priroto.adaptxt.core.coreapi;

/**
 * Characters to insert with auto-correction, and the first correction the engine offers.
 */
public class KPTParamInputInsertcharWithAC extends KPTParamBase {
	private KPTInpMgrInsertChar[] mInsertChars;
	private int mInsertCharsCount;

	private int mStartIndex;
	private int mEndIndex;
	private int mRemoveBeforeCursor;
	private int mRemoveAfterCursor;
	private int mAutoLearn;
	private String mReplyString;
	private int mReplyLength;
	private int mReplyAttributes;
	private int mCount;

	public KPTParamInputInsertcharWithAC(int usageCount) {
		super(usageCount);
	}

	public KPTInpMgrInsertChar[] getInsertChars() {
		return mInsertChars;
	}

	public int getInsertCharsCount() {
		return mInsertCharsCount;
	}

	/**
	 * Also writes mCount, so a later setCount replaces the count stored here; the text is kept as
	 * given.
	 */
	public void setInsertSuggestionReply(int start, int end, int removeBefore, int removeAfter, int autoLearn,
			String text, int length, int attributes, int count) {
		mStartIndex = start;
		mEndIndex = end;
		mRemoveBeforeCursor = removeBefore;
		mRemoveAfterCursor = removeAfter;
		mAutoLearn = autoLearn;
		mReplyString = text;
		mReplyLength = length;
		mReplyAttributes = attributes;
		mCount = count;
	}

	public void setCount(int count) {
		mCount = count;
	}
}

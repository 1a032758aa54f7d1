/*
 * Bundles one insertion request for the input manager and the engine's reply to it. The request is
 * a character (setInsertChar) or a chosen suggestion (setSuggestion), read back through the
 * getters. The reply is written by setInsertCharreplyStatus and one of the two reply setters, and
 * read by getReplyRemoveBeforeCursor and getReplyString. Request and reply live in separate
 * fields, so writing a reply leaves the request intact.
 */
package com.priroto.adaptxt.core.coreapi;

/**
 * A character, string or suggestion to insert through the input manager, and the engine's reply
 * to the insertion.
 */
public class KPTParamInputInsertion extends KPTParamBase {
	private char mInsertChar;
	private int mAttributesInsertChar;
	private int mIdInsertChar;
	private String mInsertString;
	private int mLength;
	private int[] mIdsInsertString;
	private int mAttributes;
	private int mToRemoveBeforeCursorInsertString;
	private int mToRemoveAfterCursorInsertString;
	private int mSuggestionSet;
	private int mSuggestionId;
	private boolean mAppendSpace;
	private int mSuggAttributes;
	private int mSyncSuggestionSet;
	private int mSyncSuggestionId;
	private int mSuggType;
	private String mCWText;

	// The reply: its status, the replaced range and the text that goes in.
	private int mReplyStatus;
	/**
	 * Start and end of the replaced range as the engine reports them; only the reply setters write
	 * these.
	 */
	private int mStartIndex;
	private int mEndIndex;
	private int mRemoveBeforeCursor;
	private int mRemoveAfterCursor;
	private int mAutoLearn;
	private String mReplyString;
	private int mReplyLength;
	private int mReplyAttributes;

	public KPTParamInputInsertion(int usageCount) {
		super(usageCount);
	}

	public char getInsertChar() {
		return mInsertChar;
	}

	public int getAttributesInsertChar() {
		return mAttributesInsertChar;
	}

	public int getIdInsertChar() {
		return mIdInsertChar;
	}

	public String getInsertString() {
		return mInsertString;
	}

	public int getLength() {
		return mLength;
	}

	public int[] getIdsInsertString() {
		return mIdsInsertString;
	}

	public int getAttributes() {
		return mAttributes;
	}

	public int getToRemoveBeforeCursorInsertString() {
		return mToRemoveBeforeCursorInsertString;
	}

	public int getToRemoveAfterCursorInsertString() {
		return mToRemoveAfterCursorInsertString;
	}

	public int getSuggestionSet() {
		return mSuggestionSet;
	}

	public int getSuggestionId() {
		return mSuggestionId;
	}

	public boolean isAppendSpace() {
		return mAppendSpace;
	}

	public int getSuggAttributes() {
		return mSuggAttributes;
	}

	public int getSyncSuggestionSet() {
		return mSyncSuggestionSet;
	}

	public int getSyncSuggestionId() {
		return mSyncSuggestionId;
	}

	public int getSuggType() {
		return mSuggType;
	}

	public String getCWText() {
		return mCWText;
	}

	public void setInsertChar(char insertChar) {
		mInsertChar = insertChar;
	}

	/**
	 * Picks a suggestion by its set and id; it does not clear mInsertChar, so a character set
	 * earlier stays in the object next to the suggestion.
	 */
	public void setSuggestion(int suggestionSet, int suggestionId, boolean appendSpace) {
		mSuggestionSet = suggestionSet;
		mSuggestionId = suggestionId;
		mAppendSpace = appendSpace;
	}

	/**
	 * Unlike getToRemoveBeforeCursorInsertString, which returns the request's count, this returns
	 * the count from the engine's reply.
	 */
	public int getReplyRemoveBeforeCursor() {
		return mRemoveBeforeCursor;
	}

	public String getReplyString() {
		return mReplyString;
	}

	public void setInsertCharreplyStatus(int status) {
		mReplyStatus = status;
	}

	/**
	 * A character reply carries its append-space flag where a suggestion reply has attributes.
	 */
	public void setInsertCharacterReply(int start, int end, int removeBefore, int removeAfter, int autoLearn,
			String text, int length, int appendSpace) {
		// The append-space flag lands in mReplyAttributes, so after a character reply the
		// attributes field holds that flag rather than attribute bits.
		setInsertSuggestionReply(start, end, removeBefore, removeAfter, autoLearn, text, length, appendSpace);
	}

	/**
	 * Overwrites every reply field except mReplyStatus, which only setInsertCharreplyStatus
	 * writes.
	 */
	public void setInsertSuggestionReply(int start, int end, int removeBefore, int removeAfter, int autoLearn,
			String text, int length, int attributes) {
		mStartIndex = start;
		mEndIndex = end;
		mRemoveBeforeCursor = removeBefore;
		mRemoveAfterCursor = removeAfter;
		mAutoLearn = autoLearn;
		mReplyString = text;
		mReplyLength = length;
		mReplyAttributes = attributes;
	}
}

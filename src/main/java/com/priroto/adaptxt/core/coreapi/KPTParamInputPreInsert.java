package com.priroto.adaptxt.core.coreapi;

/**
 * Characters about to be inserted, and the suggestions the engine offers before they are.
 */
public class KPTParamInputPreInsert extends KPTParamBase {
	private KPTInpMgrInsertChar[] mInsertChars;
	private int mInsertCharsCount;
	private int mRemoveFlag;
	private KPTSuggEntry[] mSuggEntries;
	private int mSuggCount;

	public KPTParamInputPreInsert(int usageCount) {
		super(usageCount);
	}

	public KPTInpMgrInsertChar[] getInsertChars() {
		return mInsertChars;
	}

	public int getInsertCharsCount() {
		return mInsertCharsCount;
	}

	public void setPreInsertCharReply(int removeFlag, KPTSuggEntry[] entries, int count) {
		mRemoveFlag = removeFlag;
		mSuggEntries = entries;
		mSuggCount = count;
	}
}

/*
 * Carries a suggestion request in (glide request, tag, page id, set and id, read through getters)
 * and the reply out (entries, count, set and end-of-page flag, written by setters). Entries and
 * count are set separately, so getCount returns what was stored, not the entries array's length.
 */
package com.priroto.adaptxt.core.coreapi;

/**
 * A suggestion request (tag, page, optional glide path) and the suggestions it brought back.
 */
public class KPTParamSuggestion extends KPTParamBase {
	private KPTGlideSuggRequest mGlideSuggRequest;
	private int mSuggestionRequestTag;
	private int mPageRequestID;
	private int mSuggestionSet;
	private int mSuggestionID;
	private KPTSuggEntry[] mSuggestionEntries;
	private int mCount;
	/**
	 * End-of-page flag, stored as the byte setIsEOP is given.
	 */
	private byte mIsEOP;

	public KPTParamSuggestion(int usageCount) {
		super(usageCount);
	}

	public KPTGlideSuggRequest getGlideSuggRequest() {
		return mGlideSuggRequest;
	}

	public int getSuggestionRequestTag() {
		return mSuggestionRequestTag;
	}

	public int getPageRequestID() {
		return mPageRequestID;
	}

	public int getSuggestionSet() {
		return mSuggestionSet;
	}

	public int getSuggestionID() {
		return mSuggestionID;
	}

	public KPTSuggEntry[] getSuggestionEntries() {
		return mSuggestionEntries;
	}

	public int getCount() {
		return mCount;
	}

	public void setSuggestionSet(int set) {
		mSuggestionSet = set;
	}

	public void setSuggestionEntries(KPTSuggEntry[] entries) {
		mSuggestionEntries = entries;
	}

	public void setCount(int count) {
		mCount = count;
	}

	public void setIsEOP(byte eop) {
		mIsEOP = eop;
	}
}

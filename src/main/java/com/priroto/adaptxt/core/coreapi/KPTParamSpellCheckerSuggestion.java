/*
 * Takes the corrections and their count through separate setters; the array is kept as given, and
 * the count is not taken from its length.
 */
package com.priroto.adaptxt.core.coreapi;

/**
 * Spelling corrections the engine found.
 */
public class KPTParamSpellCheckerSuggestion extends KPTParamBase {
	private KPTSuggEntry[] mSuggestionEntries;
	private int mCount;

	public KPTParamSpellCheckerSuggestion(int usageCount) {
		super(usageCount);
	}

	public void setSuggestionEntries(KPTSuggEntry[] entries) {
		mSuggestionEntries = entries;
	}

	public void setCount(int count) {
		mCount = count;
	}
}

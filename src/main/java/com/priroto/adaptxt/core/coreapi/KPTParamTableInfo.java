/*
 * Carries lookup table items and the index of the column holding suggestion text, read through
 * getters, and receives the resulting suggestions and their count through two separate setters, so
 * the count is whatever its setter was given.
 */
package com.priroto.adaptxt.core.coreapi;

/**
 * A lookup table for the engine, and the suggestions it gave from it.
 */
public class KPTParamTableInfo extends KPTParamBase {
	private int mItemCount;
	private KPTTableLookupItem[] mItems;
	private int mSuggestionTextColumn;
	private KPTSuggEntry[] mSuggestions;
	private int mSuggestionCount;

	public KPTParamTableInfo(int usageCount) {
		super(usageCount);
	}

	public int getItemCount() {
		return mItemCount;
	}

	public KPTTableLookupItem[] getItems() {
		return mItems;
	}

	public int getSuggestionTextColumn() {
		return mSuggestionTextColumn;
	}

	public void setSuggestions(KPTSuggEntry[] suggestions) {
		mSuggestions = suggestions;
	}

	public void setSuggestionCount(int count) {
		mSuggestionCount = count;
	}
}

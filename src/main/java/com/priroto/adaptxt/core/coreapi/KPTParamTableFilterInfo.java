/*
 * Lists lookup table columns to filter on; the count is held apart from the array and is not
 * derived from its length.
 */
package com.priroto.adaptxt.core.coreapi;

/**
 * The lookup table columns to filter on.
 */
public class KPTParamTableFilterInfo extends KPTParamBase {
	private int mColumnCount;
	private int[] mColumns;

	public KPTParamTableFilterInfo(int usageCount) {
		super(usageCount);
	}

	public int getColumnCount() {
		return mColumnCount;
	}

	public int[] getColumns() {
		return mColumns;
	}
}

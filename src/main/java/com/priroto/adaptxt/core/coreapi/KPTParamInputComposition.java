package com.priroto.adaptxt.core.coreapi;

/**
 * Attributes of the current word, from an offset, for the input manager.
 */
public class KPTParamInputComposition extends KPTParamBase {
	private int[] mAttributesCurrentWord;
	private int mOffsetCurrentWord;
	private int mCountCurrentWord;

	public KPTParamInputComposition(int usageCount) {
		super(usageCount);
	}

	public int[] getAttributesCurrentWord() {
		return mAttributesCurrentWord;
	}

	public int getOffsetCurrentWord() {
		return mOffsetCurrentWord;
	}

	public int getCountCurrentWord() {
		return mCountCurrentWord;
	}
}

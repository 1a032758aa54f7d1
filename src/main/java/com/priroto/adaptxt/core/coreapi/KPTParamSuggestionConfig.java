package com.priroto.adaptxt.core.coreapi;

/**
 * Languages and dictionary components to suggest from.
 */
public class KPTParamSuggestionConfig extends KPTParamBase {
	private int[] mLanguageId;
	private int mNumLanguages;
	private int[] mComponentId;
	private int mNumComponents;

	/**
	 * Selects the given dictionary components; the array is kept, not copied.
	 */
	public KPTParamSuggestionConfig(int usageCount, int[] componentIds) {
		super(usageCount);
		mComponentId = componentIds;
		mNumComponents = componentIds.length;
	}

	public int[] getLanguageId() {
		return mLanguageId;
	}

	public int getNumLanguages() {
		return mNumLanguages;
	}

	public int[] getComponentId() {
		return mComponentId;
	}

	public int getNumComponents() {
		return mNumComponents;
	}
}

package com.priroto.adaptxt.core.coreapi;

/**
 * Passed whole to a native, which fills or reads it; no Java code reads a field of it yet.
 */
public class KPTParamInputConfig extends KPTParamBase {

	public KPTParamInputConfig(int usageCount) {
		super(usageCount);
	}
}

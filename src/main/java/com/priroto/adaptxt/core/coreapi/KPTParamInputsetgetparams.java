package com.priroto.adaptxt.core.coreapi;

/**
 * Passed whole to a native, which fills or reads it; no Java code reads a field of it yet.
 */
public class KPTParamInputsetgetparams extends KPTParamBase {

	public KPTParamInputsetgetparams(int usageCount) {
		super(usageCount);
	}
}

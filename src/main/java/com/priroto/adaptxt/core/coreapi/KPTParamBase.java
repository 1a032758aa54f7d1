package com.priroto.adaptxt.core.coreapi;

/**
 * Base of every parameter handed to a dispatcher; dispatchers test the concrete type with
 * instanceof. The usage count is what the creator passes: a command's bit number, or 1.
 */
public class KPTParamBase {
	private int mUsageCount;

	public KPTParamBase(int usageCount) {
		mUsageCount = usageCount;
	}
}

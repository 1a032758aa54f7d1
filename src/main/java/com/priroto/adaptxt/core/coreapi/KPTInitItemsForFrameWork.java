package com.priroto.adaptxt.core.coreapi;

/**
 * The framework's start value and whether to force it.
 */
public class KPTInitItemsForFrameWork {
	private String mInitValue;
	private boolean mForce;

	public void setInitParams(String initValue, boolean force) {
		mInitValue = initValue;
		mForce = force;
	}
}

package com.priroto.adaptxt.core.coreapi;

/**
 * A cursor movement for the input manager.
 */
public class KPTParamInputCursor extends KPTParamBase {
	private int mMovementType;
	private int mOffset;

	public KPTParamInputCursor(int usageCount) {
		super(usageCount);
	}

	public int getMovementType() {
		return mMovementType;
	}

	public int getOffset() {
		return mOffset;
	}
}

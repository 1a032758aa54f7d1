/*
 * Holds the engine's users as an array of KPTParamUserInfo; setAvailUsers keeps the given array,
 * not a copy.
 */
package com.priroto.adaptxt.core.coreapi;

/**
 * The users the engine knows.
 */
public class KPTParamUserOperations extends KPTParamBase {
	private KPTParamUserInfo[] mAvailUsers;

	public KPTParamUserOperations(int usageCount) {
		super(usageCount);
	}

	public KPTParamUserInfo[] getAvailUsers() {
		return mAvailUsers;
	}

	public void setAvailUsers(KPTParamUserInfo[] users) {
		mAvailUsers = users;
	}
}

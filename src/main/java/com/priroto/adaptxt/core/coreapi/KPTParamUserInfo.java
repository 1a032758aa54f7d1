/*
 * Describes one engine user; setters fill the field mask, login flag, name length and name, and
 * the getters read the name and licence data.
 */
package com.priroto.adaptxt.core.coreapi;

/**
 * One engine user: name, login state and licence data.
 */
public class KPTParamUserInfo extends KPTParamBase {
	private int mFieldMask;
	/**
	 * A Boolean, so it can hold null as well as true or false; setLoggedIn stores whatever it is
	 * given.
	 */
	private Boolean mLoggedIn;
	private int mNameLength;
	private String mUserName;
	private int mUserLicenseData;
	private int mLenUserData;

	public KPTParamUserInfo(int usageCount) {
		super(usageCount);
	}

	public String getUserName() {
		return mUserName;
	}

	public int getUserLicenseData() {
		return mUserLicenseData;
	}

	public int getLenUserData() {
		return mLenUserData;
	}

	public void setFieldMask(int fieldMask) {
		mFieldMask = fieldMask;
	}

	public void setLoggedIn(Boolean loggedIn) {
		mLoggedIn = loggedIn;
	}

	public void setNameLength(int nameLength) {
		mNameLength = nameLength;
	}

	public void setUserName(String userName) {
		mUserName = userName;
	}
}

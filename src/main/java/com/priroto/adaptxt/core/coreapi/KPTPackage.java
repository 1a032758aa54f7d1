/*
 * A plain holder for one package's id, name, installed flag and component list, filled in by the
 * package dispatcher as it parses native data.
 */
package com.priroto.adaptxt.core.coreapi;

/**
 * Struct to hold Package information
 */
public class KPTPackage {
	
	/**
	 * Stored apart from the array length; nothing here ties the two together, though the
	 * dispatcher sets both from the same count.
	 */
	private int mNumComponents;
	private int mPackageId;
	private String mPackageName;
	/**
	 * Boxed, so it is null until setIsInstalled is called, and isInstalled then returns that null.
	 */
	private Boolean mIsInstalled;
	private KPTPackageComponentInfo[] mComponents;
	
	public KPTPackageComponentInfo[] getComponents() {
		return mComponents;
	}

	public int getNumComponents() {
		return mNumComponents;
	}

	public int getPackageId() {
		return mPackageId;
	}

	public String getPackageName() {
		return mPackageName;
	}

	public Boolean isInstalled() {
		return mIsInstalled;
	}
	
	public void setComponents(KPTPackageComponentInfo[] mComponents) {
		this.mComponents = mComponents;
	}

	public void setIsInstalled(Boolean mIsInstalled) {
		this.mIsInstalled = mIsInstalled;
	}

	public void setNumComponents(int mNumComponents) {
		this.mNumComponents = mNumComponents;
	}

	public void setPackageId(int mPackageId) {
		this.mPackageId = mPackageId;
	}

	public void setPackageName(String mPackageName) {
		this.mPackageName = mPackageName;
	}	

}

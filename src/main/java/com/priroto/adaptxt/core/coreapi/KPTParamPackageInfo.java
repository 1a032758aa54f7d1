package com.priroto.adaptxt.core.coreapi;

/**
 * A package command's argument: the package file or folder, or the id to uninstall; the
 * dispatcher writes the listed packages back into it.
 */
public class KPTParamPackageInfo extends KPTParamBase {
	private String mPackageDirPath;
	private int mPkgIdToUninstall;
	private KPTPackage[] mAvailPackages;
	private int mNumAvailPackages;
	private KPTPackage[] mInstalledPackages;
	private int mNumInstalledPackages;

	public KPTParamPackageInfo(int usageCount, String packagePath) {
		super(usageCount);
		mPackageDirPath = packagePath;
	}

	public String getPackageDirPath() {
		return mPackageDirPath;
	}

	public int getPkgIdToUninstall() {
		return mPkgIdToUninstall;
	}

	public void setAvailPackages(KPTPackage[] packages) {
		mAvailPackages = packages;
	}

	public void setNumAvailPackages(int count) {
		mNumAvailPackages = count;
	}

	public void setInstalledPackages(KPTPackage[] packages) {
		mInstalledPackages = packages;
	}

	public void setNumInstalledPackages(int count) {
		mNumInstalledPackages = count;
	}
}

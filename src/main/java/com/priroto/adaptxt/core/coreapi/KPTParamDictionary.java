package com.priroto.adaptxt.core.coreapi;

import java.io.File;
import java.util.Locale;

/**
 * One dictionary: its id, display name, file, language and state.
 */
public class KPTParamDictionary extends KPTParamBase {
	private int mFieldMask;
	private int mComponentId;
	private String mDictDisplayName;
	private String mDictFilePath;
	private KPTLanguage mLanguage;
	private int mDictPriority;
	private int mAvailability;
	private KPTLicenseState mLicenseState;
	private Boolean mActive;
	private int mStatePriority;
	private Boolean mLoaded;
	private int mPackageState;

	/**
	 * A dictionary's licence state, as the engine reports it.
	 */
	public static class KPTLicenseState {
		private int mState;

		KPTLicenseState(int state) {
			mState = state;
		}

		public int getLicenseStateInt() {
			return mState;
		}
	}

	public KPTParamDictionary(int usageCount) {
		super(usageCount);
	}

	public void setDictState(int availability, int licenseState, Boolean active, int priority, Boolean loaded,
			int packageState) {
		mAvailability = availability;
		mLicenseState = new KPTLicenseState(licenseState);
		mActive = active;
		mStatePriority = priority;
		mLoaded = loaded;
		mPackageState = packageState;
	}

	public void setDictInfo(int id, String displayName, String filePath, KPTLanguage language, int priority) {
		mComponentId = id;
		mDictDisplayName = displayName;
		mDictFilePath = filePath;
		mLanguage = language;
		mDictPriority = priority;
	}

	public int getFieldMaskState() {
		return mFieldMask;
	}

	public int getComponentId() {
		return mComponentId;
	}

	public boolean isDictActive() {
		return mActive;
	}

	public int getDictPriority() {
		return mDictPriority;
	}

	public boolean isDictLoaded() {
		return mLoaded;
	}

	public KPTLicenseState getLicenseState() {
		return mLicenseState;
	}

	public KPTLanguage getDictLanguage() {
		return mLanguage;
	}

	public String getDictDisplayName() {
		return mDictDisplayName;
	}

	/**
	 * The add-on file name that the dictionary was installed from: the installed file's name up to
	 * its first '_' (or its extension), lower-cased. FRENCH_Android_KPT_smartphone.atp gives
	 * "french", the name the add-on list gives that add-on.
	 */
	public String getDictFileName() {
		if (mDictFilePath == null) {
			return null;
		}
		String name = new File(mDictFilePath).getName();
		int end = name.indexOf('_');
		if (end < 0) {
			end = name.lastIndexOf('.');
		}
		return (end < 0 ? name : name.substring(0, end)).toLowerCase(Locale.ROOT);
	}
}

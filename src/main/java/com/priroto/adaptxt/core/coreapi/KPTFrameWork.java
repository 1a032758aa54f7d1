package com.priroto.adaptxt.core.coreapi;

/**
 * This Class is created to hold Initialize params values for the Framework and to hold  the frameword version
 */
public  class KPTFrameWork 
{
	private int numberOfInitParam;
	private int mTimeOutInMilliSeconds;
	private KPTInitItemsForFrameWork mFrameWorkInitParams;
	private int mVersionMajor;
	private int mVersionMinor;
	private int mVersionPatch;
	private int mVersionBuild;

	/**
	 * Version fields start at zero and change only through setVersion.
	 */
	public KPTFrameWork ()
	{
		mVersionMajor = 0;
		mVersionMinor = 0;
		mVersionPatch = 0;
		mVersionBuild = 0;
	}

	/**
	 * Version fields stay zero here too, as int defaults. initParam must be non-null, since
	 * setInitParams is called on it at once.
	 */
	public KPTFrameWork (KPTInitItemsForFrameWork initParam, String initValue,boolean bForce)
	{
		this.mFrameWorkInitParams = initParam;
		mFrameWorkInitParams.setInitParams( initValue, bForce );
	}
	
	
	/**
	 * @return  Major version number
	 */
	public int getVersionMajor()
	{
		return mVersionMajor;
	}
	
	/**
	 * @return  Minor version number
	 */
	public int getVersionMinor()
	{
		return mVersionMinor;
	}
	
	/**
	 * It is for getting the intialize parameter structure 
	 * 
	 * @return Parameter structure which has values to be initialized
	 */
	public KPTInitItemsForFrameWork getinititems()
	{
		// Returns the object given to the constructor, which is null after the no-argument
		// constructor.
		return mFrameWorkInitParams;
	}

	/**
	 * Numeric Data specifying the number of KPTInitItems contained within a KPTInitItemsForFrameWork instance.
	 * 	
	 * @param numberOfInitParam
	 */
	public void setNumberOfInitParam(int numberOfInitParam)
	{
		this.numberOfInitParam = numberOfInitParam;
	}
	
	/**
	 * @param time timeout in milliseconds
	 */
	public void setTimeOutInMilliSeconds(int time) 
	{
		mTimeOutInMilliSeconds = time;
	}
	
	/**
	 * To set the version information 
	 * 
	 * @param major
	 * @param minor
	 * @param patch
	 * @param build
	 */
	public void setVersion(int major, int minor, int patch, int build)
	{
		mVersionMajor = major;
		mVersionMinor = minor;
		mVersionPatch = patch;
		mVersionBuild = build;
	}
}

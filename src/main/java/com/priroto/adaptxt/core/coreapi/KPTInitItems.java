package com.priroto.adaptxt.core.coreapi;

/**
 * A Class for Initializing Various Items
 * 
 * This class must be extended for specialized items.
 *
 */
public abstract class KPTInitItems 
{
	/**
	 * Private, so subclasses hold only what they passed to the constructor.
	 */
	private int mVersion; 
	private int mCommand;
	
	
	/**
	 * @param pVersion Version number of the API
	 * @param pCmd
	 */
	public KPTInitItems( final int pVersion, final int pCmd )
	{
		this.mVersion = pVersion;
		this.mCommand = pCmd;
	}
}

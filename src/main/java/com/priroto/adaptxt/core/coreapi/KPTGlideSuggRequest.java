/*
 * Holds one glide suggestion request: x and y coordinate arrays, a suggestion-type option and a
 * session state. The values can be set together through the four-argument constructor or
 * setRequestValues, or one at a time. The getters are package-private, so only code in this
 * package reads a request back. The constants are named values for the two int fields; nothing
 * here checks that a stored value is one of them.
 */
package com.priroto.adaptxt.core.coreapi;

public class KPTGlideSuggRequest 
{
	private float[] x_values = null;
	private float[] y_values = null;  
	private int suggTypeOptions = 0;
	private int glideSessionState = 0;

	public static final int KPT_GLIDE_SESSION_STATE_PAUSE = 0 ;
	public static final int KPT_GLIDE_SESSION_STATE_START = 1 ;
	public static final int KPT_GLIDE_SESSION_STATE_END = 2;  
	public static final int KPT_GLIDE_SESSION_STATE_STARTANDEND = 3 ;

	public static final int KPT_GLIDE_SUGGS_CONFIG_FULLWORD = 0;
	public static final int KPT_GLIDE_SUGGS_CONFIG_COMPLETIONS = 1;
	public static final int KPT_GLIDE_SUGGS_CONFIG_STEMS = 2;

	/**
	 * Leaves both arrays null and both ints 0, which equal KPT_GLIDE_SESSION_STATE_PAUSE and
	 * KPT_GLIDE_SUGGS_CONFIG_FULLWORD.
	 */
	public KPTGlideSuggRequest()
	{

	}

	public KPTGlideSuggRequest(float[] xCoords, float[] yCoords, int suggestionTypeOptions, int pGlideSessionState)
	{
		// The caller's arrays are stored by reference, so later changes to them show through this
		// request.
		this.x_values = xCoords;
		this.y_values = yCoords;

		this.suggTypeOptions = suggestionTypeOptions;
		this.glideSessionState = pGlideSessionState;
	}

	 int getGlideSessionState() 
	{
		return glideSessionState;
	}

	 int getSuggTypeOptions() 
	{
		return suggTypeOptions;
	}

	 float[] getXCoordinateValues() 
	{
		return x_values;
	}

	 float[]  getYCoordinateValues() {
		return y_values;
	}

	public void setGlideSessionState(int pGlideSessionState) 
	{
		this.glideSessionState = pGlideSessionState;
	}

	public void setRequestValues(float[] x_values, float[] y_values,
			  int suggTypeOptions,  int glideSessionState) 
	{
		this.x_values = x_values;
		this.y_values = y_values;
		this.suggTypeOptions = suggTypeOptions;
		this.glideSessionState = glideSessionState;
	}

	public void setSuggTypeOptions(int suggTypeOptions) 
	{
		this.suggTypeOptions = suggTypeOptions;
	}

	public void setXCoordinateValues(float[] pXCoordinates) 
	{
		this.x_values = pXCoordinates;
	}

	public void setYCoordinateValues(float[] pyCoordinates) 
	{
		this.y_values = pyCoordinates;
	}

}

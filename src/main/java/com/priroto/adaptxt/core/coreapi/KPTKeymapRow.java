package com.priroto.adaptxt.core.coreapi;

/**
 * Class encompassing the default characteristics of a Keyboard row
 * 
 */
public class KPTKeymapRow {
	int verticalGap;	
	int edgeFlags;

	/**
	 * Both values are stored as given, with no range check.
	 */
	public KPTKeymapRow(int verticalGap, int edgeFlags) {
		this.verticalGap = verticalGap;
		this.edgeFlags = edgeFlags;
	}
}// End of class KPTKeymapRow

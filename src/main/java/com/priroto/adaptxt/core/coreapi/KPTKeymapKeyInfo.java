package com.priroto.adaptxt.core.coreapi;

/**
 * This class encompasses the Key information for a Keyboard
 * 
 */
public class KPTKeymapKeyInfo {

	int x;
	int y;
	int width;
	int height;
	int gap;
	int labelCount;

	char[] labels;
	int edgeFlags;
	int rowNo;
	int keyIndexInRow;

	/**
	 * labels must not be null, since its length is read to size the copy. The copy means later
	 * changes to the caller's array do not reach this key.
	 */
	public KPTKeymapKeyInfo(int x, int y, int width, int height, int gap, char[] labels, int edgeFlags,int rowNo,
			int keyIndexInRow) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.gap = gap;

		// labelCount always equals the length of the copied labels. For example, {'a','b','c'}
		// gives 3, and an empty array gives 0.
		labelCount = labels.length;

		// Create a deep copy of the label array.
		this.labels = new char[labels.length];
		for (int i = 0; i < labels.length; i++)
			this.labels[i] = labels[i];

		this.edgeFlags = edgeFlags;
		this.rowNo = rowNo;
		this.keyIndexInRow = keyIndexInRow;
				
	}

	/**
	 * Overwrites every field exactly as the constructor does, so one instance can be reused for
	 * another key. The earlier label array is replaced, not altered.
	 */
	public void setKey(int x, int y, int width, int height, int gap, char[] labels, int edgeFlags, int rowNo, int keyIndexInRow) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.gap = gap;

		labelCount = labels.length;

		// Create a deep copy of the label array.
		this.labels = new char[labels.length];
		for (int i = 0; i < labels.length; i++)
			this.labels[i] = labels[i];
		
		this.edgeFlags = edgeFlags;
		this.rowNo = rowNo;
		this.keyIndexInRow = keyIndexInRow;
	}
}// End of class KPTKeymapKeyInfo

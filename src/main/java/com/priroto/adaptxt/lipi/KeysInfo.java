/*
 * A plain serializable record of one keyboard key: its position, size, gap, labels, key codes,
 * popup characters or resource, and edge flags, plus its row, index within the row and position in
 * a flat list. All fields are public and mutable, and the constructor only copies its arguments
 * into them.
 */
package com.priroto.adaptxt.lipi;

import java.io.Serializable;

/**
 * Keeps the info of a single key in an object.
 * 
 */
class KeysInfo implements Serializable
{

    /**
     * An explicit serialVersionUID keeps deserialization from depending on a value computed from
     * the class structure.
     */
    static final long serialVersionUID = 0L;

    // Attributes from Key
    public int x;
    public int y;
    public int width;
    public int height;
    public int gap;
    public CharSequence label;
    public CharSequence label2;
    public int[] codes;
    public CharSequence popupCharacters;
    public int popupResId;
    public int edgeFlag;

    // Row Details & sequence details
    public int rowNumber;
    public int indexInRow;
    public int actualListPosition;

    /**
     * The argument order (geometry, row data, labels, codes, popup data, edge flag, and gap last)
     * differs from the field order, so callers must follow this signature.
     */
    public KeysInfo(int x, int y, int width, int height, int rowNumber, int indexInRow, int actualListPosition, CharSequence label,
            CharSequence label2, int[] codes, CharSequence popupCharacters, int popupResId, int edgeFlag, int gap)
    {

        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.rowNumber = rowNumber;
        this.indexInRow = indexInRow;
        this.actualListPosition = actualListPosition;
        this.label = label;
        this.label2 = label2;
        this.codes = codes;
        this.popupCharacters = popupCharacters;
        this.popupResId = popupResId;
        this.edgeFlag = edgeFlag;
        this.gap = gap;

    }
}

/*
 * Pairs a keymap id with its keys; the constructor keeps the given array, so a change to an
 * element of getKeys changes this layout too.
 */
package com.priroto.adaptxt.core.coreapi;

/**
 * The keys of one keymap, in layout order.
 */
public class KPTParamKeyMapLayout extends KPTParamBase {
	private KPTParamKeymapId mKeymapId;
	private KPTKeymapKey[] mKeys;

	public KPTParamKeyMapLayout(int usageCount, KPTParamKeymapId keymapId, KPTKeymapKey[] keys) {
		super(usageCount);
		mKeymapId = keymapId;
		mKeys = keys;
	}

	public KPTParamKeymapId getKeymapId() {
		return mKeymapId;
	}

	public KPTKeymapKey[] getKeys() {
		return mKeys;
	}
}

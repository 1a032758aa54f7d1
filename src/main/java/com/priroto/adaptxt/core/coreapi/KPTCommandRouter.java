package com.priroto.adaptxt.core.coreapi;

import com.priroto.adaptxt.core.coreapi.KPTCommands.KPTCmd;
import com.priroto.adaptxt.core.coreapi.KPTTypes.KPTStatusCode;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The one way into the engine from outside this package. dispatch hands a command to the
 * dispatcher of its group (the high byte of its bit number, see KPTCommands). The natives that have
 * no dispatcher (personal dictionary, ATR, keymaps) are called by the methods below; their buffer
 * replies follow the dispatchers' rule: little-endian, the status first, a handle to free last.
 */
public class KPTCommandRouter extends KPTDispatcherNative {

	private final KPTDispatcher[] mDispatchers;

	public KPTCommandRouter() {
		// KPTGetStatusCode throws until the map exists.
		KPTTypes.KPTTypesMap();
		mDispatchers = new KPTDispatcher[] { null, new KPTInputManagerDispatcher(),
				new KPTSuggestionEngineDispatcher(), new KPTDictionaryDispatcher(), new KPTPackageDispatcher(),
				new KPTUserDispatcher(), new KPTLearningDispatcher(), new KPTLearnFromFileDispatcher(),
				new KPTTableLookupDispatcher(), new KPTLicensingDispatcher(), new KPTSMSDispatcher(),
				new KPTOutputDispatcher() };
	}

	/**
	 * May return null: some dispatchers answer null for a wrong parameter or an unknown status.
	 */
	public KPTStatusCode dispatch(KPTCmd cmd, KPTParamBase in, KPTParamBase out) {
		return mDispatchers[cmd.getBitNumber() >> 8].dispatch(cmd, in, out);
	}

	public KPTStatusCode addPersonalWords(String[] words) {
		return status(KPTRunCmdPersonalAddWordsNative(words, words.length));
	}

	public KPTStatusCode setPersonalWordLimit(int limit) {
		return status(KPTRunCmdPersonalSetConfigNative(limit));
	}

	/**
	 * Reply: status, count, then each word as a char count and UTF-16 chars, then the handle.
	 * Returns null on failure.
	 */
	public String[] getPersonalWords() {
		String[][] list = readStringList(KPTRunCmdPersonalViewPageNative(0, Integer.MAX_VALUE, 0), 1);
		return list == null ? null : list[0];
	}

	public KPTStatusCode addAtr(String shortcut, String expansion) {
		return status(KPTRunCmdAtrAddWordNative(shortcut, expansion));
	}

	/**
	 * Reply as for getPersonalWords, with a shortcut and its expansion per entry. Returns the
	 * shortcuts and the expansions as two arrays of one length, or null on failure.
	 */
	public String[][] getAtrList() {
		return readStringList(KPTRunCmdAtrGetAtrListNative(null), 2);
	}

	/**
	 * Reply: status, count, one language id per active keymap, handle. Returns null on failure.
	 */
	public KPTParamKeymapId[] getActiveKeymaps() {
		ByteBuffer reply = open(KPTRunCmdKeyMapGetActiveNative());
		if (reply == null) {
			return null;
		}
		KPTParamKeymapId[] ids = new KPTParamKeymapId[reply.getInt()];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = new KPTParamKeymapId(1, reply.getInt());
		}
		return free(reply) ? ids : null;
	}

	public KPTStatusCode openKeymap(KPTParamKeymapId id) {
		return status(KPTRunCmdKeyMapOpenNative(id, null, null));
	}

	/**
	 * The first argument carries the keymap's language id. Reply: status, key count, then per key
	 * its code count, the UTF-16 codes and one int attribute per code, then the handle. Returns
	 * null on failure.
	 */
	public KPTParamKeyMapLayout getLayout(KPTParamKeymapId id) {
		ByteBuffer reply = open(KPTRunCmdKeyMapGetLayoutNative(id.getLanguageId(), null, null, null, null, 0));
		if (reply == null) {
			return null;
		}
		KPTKeymapKey[] keys = new KPTKeymapKey[reply.getInt()];
		for (int i = 0; i < keys.length; i++) {
			int count = reply.getInt();
			char[] codes = new char[count];
			int[] attributes = new int[count];
			for (int j = 0; j < count; j++) {
				codes[j] = reply.getChar();
			}
			for (int j = 0; j < count; j++) {
				attributes[j] = reply.getInt();
			}
			keys[i] = new KPTKeymapKey();
			keys[i].setCodeAttribMap(codes, attributes, count);
		}
		return free(reply) ? new KPTParamKeyMapLayout(1, id, keys) : null;
	}

	/**
	 * The native reads the keys themselves.
	 */
	public KPTStatusCode setLayout(KPTParamKeyMapLayout layout) {
		KPTKeymapKey[] keys = layout.getKeys();
		return status(KPTRunCmdKeyMapSetLayoutNative(null, layout.getKeymapId(), keys.length, keys));
	}

	public KPTStatusCode saveLayout(KPTParamKeyMapLayout layout) {
		return status(KPTRunCmdKeyMapSaveNative(null, layout.getKeymapId()));
	}

	/**
	 * Makes the keymap the active one of its language; the id goes in the language slot.
	 */
	public KPTStatusCode setActiveKeymap(KPTParamKeymapId id) {
		return status(KPTRunCmdKeyMapSetActiveNative(1, new int[1], null, null, new Object[] { id }, null,
				new int[1]));
	}

	private static KPTStatusCode status(int result) {
		return KPTTypes.KPTGetStatusCode(KPTTypes.getSC(result));
	}

	/**
	 * Returns the reply placed after its status, or null if the status is a failure.
	 */
	private static ByteBuffer open(Object reply) {
		ByteBuffer buffer = ((ByteBuffer) reply).order(ByteOrder.LITTLE_ENDIAN);
		return KPTTypes.KPTIsResultSuccess(buffer.getInt()) ? buffer : null;
	}

	private boolean free(ByteBuffer reply) {
		return KPTTypes.KPTIsResultSuccess(KPTRunCmdMemoryFreeNative(reply.getInt()));
	}

	private String[][] readStringList(Object replyObject, int perEntry) {
		ByteBuffer reply = open(replyObject);
		if (reply == null) {
			return null;
		}
		String[][] list = new String[perEntry][reply.getInt()];
		for (int i = 0; i < list[0].length; i++) {
			for (int j = 0; j < perEntry; j++) {
				char[] chars = new char[reply.getInt()];
				for (int k = 0; k < chars.length; k++) {
					chars[k] = reply.getChar();
				}
				list[j][i] = new String(chars);
			}
		}
		return free(reply) ? list : null;
	}
}

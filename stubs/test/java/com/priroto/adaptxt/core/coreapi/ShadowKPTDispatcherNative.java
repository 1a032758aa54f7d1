package com.priroto.adaptxt.core.coreapi;

import static com.priroto.adaptxt.core.coreapi.KPTTypes.KPTStatusCode.*;
import static java.nio.charset.StandardCharsets.UTF_8;

import com.priroto.adaptxt.core.coreapi.KPTTypes.KPTStatusCode;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native prediction engine: KPTDispatcherNative's natives, for which no library
 * can be had. A Robolectric shadow, listed under shadows= in robolectric.properties; it runs only in
 * tests and starts. It answers in the layouts the dispatchers and KPTCommandRouter decode.
 *
 * Licence: the License* natives grant nothing. Until a test calls markLicensed() they, and every
 * other native but MemoryFree, answer ACCESSDENIED; after it they confirm the licence. The licence
 * file's folder (it need not exist) is the engine's folder: one sub-folder per user.
 *
 * User files, UTF-8, one entry a line, fields split by a tab; SAVE writes them, LOAD reads them:
 *   USER/Context/User_0.atc       learned word, count
 *   USER/Context/User_1.atc       user-dictionary word (added, or learned and in no dictionary)
 *   USER/Dictionaries/User.atr    shortcut, expansion
 *   USER/Keymaps/LANGUAGEID.kmp   (keymap Save) one key a line: its codes, its attributes as 1,0,...
 *
 * Package file (PACKAGE_INSTALL reads it), UTF-8, fields split by a tab: a header line with the
 * language id, display name and language code, then one word and its frequency a line:
 *   12	Français (FR)	fr-FR
 *   bonjour	120
 * The package's dictionary takes the language id as its id; installing another package of that
 * language replaces it.
 *
 * Input manager: the text before the cursor, kept by InsertChar, Remove and Reset; suggestions
 * start with its last word. setCurrentWord sets that text. Natives that no program path reaches answer NOTIMPLEMENTED. All state is one static Model;
 * reset() drops it.
 */
@Implements(KPTDispatcherNative.class)
public class ShadowKPTDispatcherNative {

	private static final int MAX_SUGGESTIONS = 10;
	private static final String QWERTY = "qwertyuiopasdfghjklzxcvbnm";

	private static class Dict {
		int mId;
		String mName;
		String mCode;
		String mPath;
		Map<String, Integer> mWords = new HashMap<String, Integer>();
	}

	private static class Model {
		boolean mLicensed;
		File mRoot;
		String mUser;
		File mHome;
		Map<String, Integer> mLearned = new HashMap<String, Integer>();
		Set<String> mPersonal = new LinkedHashSet<String>();
		int mPersonalLimit = Integer.MAX_VALUE;
		Map<String, String> mAtr = new LinkedHashMap<String, String>();
		Map<Integer, List<String>> mKeymaps = new HashMap<Integer, List<String>>();
		List<Integer> mActiveKeymaps = new ArrayList<Integer>(Arrays.asList(0));
		Integer mOpenKeymap;
		Map<Integer, Dict> mDicts = new TreeMap<Integer, Dict>();
		Set<Integer> mSelected = new HashSet<Integer>();
		Set<Integer> mHandles = new HashSet<Integer>();
		int mNextHandle = 1;
		StringBuilder mInput = new StringBuilder();
		int mShownSet;
		List<String> mShown = new ArrayList<String>();
	}

	private static Model sModel = new Model();

	/** The one way to license the stand-in; only tests call it. */
	public static void markLicensed() {
		sModel.mLicensed = true;
	}

	/** Forgets everything; the stand-in is unlicensed again. */
	public static void reset() {
		sModel = new Model();
	}

	/** The text before the cursor, whose last word suggestions must start with. */
	public static void setCurrentWord(String word) {
		sModel.mInput = new StringBuilder(word);
	}

	private static String currentWord() {
		Matcher word = Pattern.compile("[\\p{L}\\p{M}']*$").matcher(sModel.mInput);
		word.find();
		return word.group();
	}

	private static int sc(KPTStatusCode code) {
		return code.getBitNumber();
	}

	/** 0 if the call may go on, else the status to answer. */
	private static int check(boolean needsUser) {
		if (!sModel.mLicensed) {
			return sc(KPT_SC_ACCESSDENIED);
		}
		return needsUser && sModel.mHome == null ? sc(KPT_SC_INVALIDOPERATION) : 0;
	}

	private static int na() {
		int st = check(false);
		return st != 0 ? st : sc(KPT_SC_NOTIMPLEMENTED);
	}

	private static ByteBuffer naReply() {
		return failed(na());
	}

	/** A reply that holds only its status. */
	private static ByteBuffer failed(int status) {
		return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(0, status);
	}

	/** A little-endian buffer reply: status first, a handle to free last. */
	private static class Reply {
		private ByteBuffer mBuf = ByteBuffer.allocate(1024).order(ByteOrder.LITTLE_ENDIAN);

		Reply() {
			i(sc(KPT_SC_SUCCESS));
		}

		private ByteBuffer room(int n) {
			if (mBuf.remaining() < n) {
				ByteBuffer bigger = ByteBuffer.allocate(2 * mBuf.capacity() + n).order(ByteOrder.LITTLE_ENDIAN);
				mBuf.flip();
				mBuf = bigger.put(mBuf);
			}
			return mBuf;
		}

		Reply i(int v) {
			room(4).putInt(v);
			return this;
		}

		Reply b(boolean v) {
			room(1).put((byte) (v ? 1 : 0));
			return this;
		}

		Reply bytes(byte[] v) {
			room(v.length).put(v);
			return this;
		}

		/** Byte count and bytes. */
		Reply s8(String v) {
			byte[] bytes = v.getBytes(UTF_8);
			return i(bytes.length).bytes(bytes);
		}

		/** UTF-16 chars, no count. */
		Reply chars(String v) {
			for (char c : v.toCharArray()) {
				room(2).putChar(c);
			}
			return this;
		}

		/** Char count and UTF-16 chars. */
		Reply u16(String v) {
			return i(v.length()).chars(v);
		}

		ByteBuffer end() {
			int handle = sModel.mNextHandle++;
			sModel.mHandles.add(handle);
			i(handle);
			return ByteBuffer.wrap(Arrays.copyOf(mBuf.array(), mBuf.position()));
		}
	}

	@Implementation
	protected int KPTRunCmdMemoryFreeNative(int handle) {
		return sModel.mHandles.remove(handle) ? sc(KPT_SC_SUCCESS) : sc(KPT_SC_INVALIDHANDLE);
	}

	// Licence

	@Implementation
	protected int KPTRunCmdLicenseWithFileNative(String fileName) {
		int st = check(false);
		if (st == 0) {
			sModel.mRoot = new File(fileName).getParentFile();
		}
		return st;
	}

	@Implementation
	protected int KPTRunCmdLicenseWithKeyNative(Object licData) {
		return check(false);
	}

	@Implementation
	protected int KPTRunCmdLicenseFrameworkNative(byte[] licData) {
		return check(false);
	}

	// Users

	private static File userDir(String name) {
		return new File(sModel.mRoot, name);
	}

	private static boolean userExists(String name) {
		return new File(userDir(name), "Context").isDirectory();
	}

	@Implementation
	protected int KPTRunCmdUserCreateNative(String name) {
		int st = check(false);
		if (st != 0 || sModel.mRoot == null) {
			return st != 0 ? st : sc(KPT_SC_NOTOPEN);
		}
		if (name == null || name.isEmpty() || name.contains(File.separator)) {
			return sc(KPT_SC_INVALIDARGUMENT);
		}
		if (userExists(name)) {
			return sc(KPT_SC_ALREADYEXISTS);
		}
		boolean made = new File(userDir(name), "Context").mkdirs() & new File(userDir(name), "Dictionaries").mkdirs();
		return made ? sc(KPT_SC_SUCCESS) : sc(KPT_SC_WRITEFAILED);
	}

	/** Reply: status, count, per user {field mask, name length, logged-in byte, name bytes}, handle. */
	@Implementation
	protected Object KPTRunCmdUserGetAvailableNative() {
		int st = check(false);
		if (st != 0 || sModel.mRoot == null) {
			return failed(st != 0 ? st : sc(KPT_SC_NOTOPEN));
		}
		List<String> users = new ArrayList<String>();
		String[] names = sModel.mRoot.list();
		for (String name : names == null ? new String[0] : names) {
			if (userExists(name)) {
				users.add(name);
			}
		}
		Reply reply = new Reply().i(users.size());
		for (String name : users) {
			byte[] bytes = name.getBytes(UTF_8);
			reply.i(0).i(bytes.length).b(name.equals(sModel.mUser)).bytes(bytes);
		}
		return reply.end();
	}

	@Implementation
	protected int KPTRunCmdUserLoginNative(String name, int licData, int flag) {
		int st = check(false);
		if (st != 0) {
			return st;
		}
		if (sModel.mUser != null) {
			return sc(KPT_SC_INVALIDOPERATION);
		}
		if (sModel.mRoot == null || name == null || !userExists(name)) {
			return sc(KPT_SC_NOTFOUND);
		}
		sModel.mUser = name;
		return sc(KPT_SC_SUCCESS);
	}

	@Implementation
	protected int KPTRunCmdUserLogoutNative() {
		int st = check(false);
		if (st != 0 || sModel.mUser == null) {
			return st != 0 ? st : sc(KPT_SC_INVALIDOPERATION);
		}
		sModel.mUser = null;
		return sc(KPT_SC_SUCCESS);
	}

	private static List<String[]> readLines(File file) throws IOException {
		List<String[]> lines = new ArrayList<String[]>();
		if (file.exists()) {
			for (String line : Files.readAllLines(file.toPath(), UTF_8)) {
				lines.add(line.split("\t"));
			}
		}
		return lines;
	}

	@Implementation
	protected int KPTRunCmdUserLoadNative() {
		int st = check(false);
		if (st != 0) {
			return st;
		}
		if (sModel.mUser == null || sModel.mHome != null) {
			return sc(KPT_SC_INVALIDOPERATION);
		}
		File home = userDir(sModel.mUser);
		try {
			for (String[] line : readLines(new File(home, "Context/User_0.atc"))) {
				sModel.mLearned.put(line[0], Integer.parseInt(line[1]));
			}
			for (String[] line : readLines(new File(home, "Context/User_1.atc"))) {
				sModel.mPersonal.add(line[0]);
			}
			for (String[] line : readLines(new File(home, "Dictionaries/User.atr"))) {
				sModel.mAtr.put(line[0], line[1]);
			}
			File[] keymaps = new File(home, "Keymaps").listFiles();
			for (File file : keymaps == null ? new File[0] : keymaps) {
				sModel.mKeymaps.put(Integer.parseInt(file.getName().replace(".kmp", "")),
						Files.readAllLines(file.toPath(), UTF_8));
			}
		} catch (IOException | RuntimeException e) {
			unload();
			return sc(KPT_SC_READFAILED);
		}
		sModel.mHome = home;
		return sc(KPT_SC_SUCCESS);
	}

	private static void write(File file, List<String> lines) throws IOException {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), lines, UTF_8);
	}

	@Implementation
	protected int KPTRunCmdUserSaveNative() {
		int st = check(true);
		if (st != 0) {
			return st;
		}
		List<String> learned = new ArrayList<String>();
		for (Map.Entry<String, Integer> word : sModel.mLearned.entrySet()) {
			learned.add(word.getKey() + "\t" + word.getValue());
		}
		List<String> atr = new ArrayList<String>();
		for (Map.Entry<String, String> pair : sModel.mAtr.entrySet()) {
			atr.add(pair.getKey() + "\t" + pair.getValue());
		}
		try {
			write(new File(sModel.mHome, "Context/User_0.atc"), learned);
			write(new File(sModel.mHome, "Context/User_1.atc"), new ArrayList<String>(sModel.mPersonal));
			write(new File(sModel.mHome, "Dictionaries/User.atr"), atr);
		} catch (IOException e) {
			return sc(KPT_SC_WRITEFAILED);
		}
		return sc(KPT_SC_SUCCESS);
	}

	private static void unload() {
		sModel.mHome = null;
		sModel.mLearned.clear();
		sModel.mPersonal.clear();
		sModel.mAtr.clear();
		sModel.mKeymaps.clear();
		sModel.mOpenKeymap = null;
	}

	@Implementation
	protected int KPTRunCmdUserUnLoadNative() {
		int st = check(true);
		if (st == 0) {
			unload();
		}
		return st;
	}

	// Learning and suggestions

	private static int learn(String text, int count) {
		int st = check(true);
		if (st != 0) {
			return st;
		}
		if (text == null || count < 0) {
			return sc(KPT_SC_INVALIDARGUMENT);
		}
		for (String word : text.substring(0, Math.min(count, text.length())).split("[^\\p{L}\\p{M}']+")) {
			word = word.replaceAll("^'+|'+$", "");
			if (!word.isEmpty()) {
				sModel.mLearned.merge(word, 1, Integer::sum);
				if (!inDictionaries(word) && sModel.mPersonal.size() < sModel.mPersonalLimit) {
					sModel.mPersonal.add(word);
				}
			}
		}
		return sc(KPT_SC_SUCCESS);
	}

	/** A learned word that no installed dictionary holds is a user word. */
	private static boolean inDictionaries(String word) {
		for (Dict dict : sModel.mDicts.values()) {
			if (dict.mWords.containsKey(word)) {
				return true;
			}
		}
		return false;
	}

	@Implementation
	protected int KPTRunCmdLearnBufferNative(String data, int count, int wldFlag, int level, int synch, int timeout) {
		return learn(data, count);
	}

	@Implementation
	protected int KPTRunCmdLearnBufferWithPruneNative(String data, int count, String digitBuff, int depth,
			int wldFlag, int level, int synch) {
		return learn(data, count);
	}

	/**
	 * The known words that start with the current word (any case), ranked by learned count plus
	 * the frequency in the selected dictionaries. Reply: status, set handle, count, end-of-page
	 * byte, per word {id, type, char length, personal byte, byte size, UTF-16 chars}, handle.
	 */
	@Implementation
	protected Object KPTRunCmdSuggestionsGetSuggestionsNative(int startPosition, float[] xPos, float[] yPos,
			int glideType, int rtnSuggType, int prevSubWdMatchCnt, int latencyInPerct) {
		int st = check(true);
		if (st != 0) {
			return failed(st);
		}
		Map<String, Integer> scores = new HashMap<String, Integer>(sModel.mLearned);
		for (String word : sModel.mPersonal) {
			scores.merge(word, 0, Integer::sum);
		}
		for (int id : sModel.mSelected) {
			sModel.mDicts.get(id).mWords.forEach((word, frequency) -> scores.merge(word, frequency, Integer::sum));
		}
		String prefix = currentWord();
		List<String> words = new ArrayList<String>();
		for (String word : scores.keySet()) {
			if (word.regionMatches(true, 0, prefix, 0, prefix.length())) {
				words.add(word);
			}
		}
		words.sort((a, b) -> scores.get(a).equals(scores.get(b)) ? a.compareTo(b) : scores.get(b) - scores.get(a));
		words = words.subList(0, Math.min(MAX_SUGGESTIONS, words.size()));
		sModel.mShown = words;
		Reply reply = new Reply().i(++sModel.mShownSet).i(words.size()).b(true);
		for (int i = 0; i < words.size(); i++) {
			String word = words.get(i);
			reply.i(i).i(KPTSuggEntry.KPT_SUGGS_TYPE_WORD).i(word.length()).b(sModel.mPersonal.contains(word))
					.i(2 * word.length()).chars(word);
		}
		return reply.end();
	}

	/** A null list selects none. */
	@Implementation
	protected int KPTRunCmdSuggestionsSelectDictionariesNative(int[] ids, int count) {
		int st = check(false);
		if (st != 0) {
			return st;
		}
		Set<Integer> selected = new HashSet<Integer>();
		for (int i = 0; ids != null && i < count; i++) {
			if (!sModel.mDicts.containsKey(ids[i])) {
				return sc(KPT_SC_NOTFOUND);
			}
			selected.add(ids[i]);
		}
		sModel.mSelected = selected;
		return sc(KPT_SC_SUCCESS);
	}

	// Input manager

	/** Reply: status, reply status 0 (nothing to replace), handle. */
	@Implementation
	protected Object KPTRunCmdInputMgrInsertCharNative(char c, int attributes, int id) {
		int st = check(true);
		if (st != 0) {
			return failed(st);
		}
		sModel.mInput.append(c);
		return new Reply().i(0).end();
	}

	@Implementation
	protected int KPTRunCmdInputMgrRemoveNative(int before, int after) {
		int st = check(true);
		if (st != 0 || before < 0 || after < 0) {
			return st != 0 ? st : sc(KPT_SC_INVALIDARGUMENT);
		}
		sModel.mInput.setLength(Math.max(0, sModel.mInput.length() - before));
		return sc(KPT_SC_SUCCESS);
	}

	/** The text becomes the text before the cursor. */
	@Implementation
	protected int KPTRunCmdInputMgrResetStrNative(int options, String text) {
		int st = check(true);
		if (st == 0) {
			sModel.mInput = new StringBuilder(text == null ? "" : text);
		}
		return st;
	}

	/**
	 * Puts a word of the last suggestion set in place of the current word. Reply: status, 0, start,
	 * end, remove before, remove after, autolearn, text (char count and chars), attributes, handle.
	 */
	@Implementation
	protected Object KPTRunCmdInputMgrInsertSuggestionNative(int set, int id, boolean appendSpace, int attributes) {
		int st = check(true);
		if (st != 0 || set != sModel.mShownSet || id < 0 || id >= sModel.mShown.size()) {
			return failed(st != 0 ? st : sc(KPT_SC_INVALIDARGUMENT));
		}
		String word = currentWord();
		String text = sModel.mShown.get(id) + (appendSpace ? " " : "");
		int end = sModel.mInput.length();
		sModel.mInput.replace(end - word.length(), end, text);
		return new Reply().i(0).i(end - word.length()).i(end).i(word.length()).i(0).i(0).u16(text).i(attributes).end();
	}

	// Packages and dictionaries

	@Implementation
	protected int KPTRunCmdPackageInstallNative(Object info) {
		int st = check(false);
		if (st != 0) {
			return st;
		}
		if (!(info instanceof KPTParamPackageInfo) || ((KPTParamPackageInfo) info).getPackageDirPath() == null) {
			return sc(KPT_SC_INVALIDARGUMENT);
		}
		File file = new File(((KPTParamPackageInfo) info).getPackageDirPath());
		if (!file.isFile()) {
			return sc(KPT_SC_NOTFOUND);
		}
		Dict dict = new Dict();
		try {
			List<String[]> lines = readLines(file);
			String[] header = lines.get(0);
			dict.mId = Integer.parseInt(header[0].trim());
			dict.mName = header[1];
			dict.mCode = header[2];
			for (String[] line : lines.subList(1, lines.size())) {
				if (!line[0].isEmpty()) {
					dict.mWords.put(line[0], Integer.parseInt(line[1].trim()));
				}
			}
		} catch (IOException e) {
			return sc(KPT_SC_READFAILED);
		} catch (RuntimeException e) {
			return sc(KPT_SC_BADSCHEMA);
		}
		dict.mPath = file.getAbsolutePath();
		sModel.mDicts.put(dict.mId, dict);
		return sc(KPT_SC_SUCCESS);
	}

	/**
	 * Reply: status, count, per package {id, name, component count, per component {id, type,
	 * version, language, script, extra-dictionary byte}}, handle.
	 */
	@Implementation
	protected Object KPTRunCmdPackageGetInstalledNative() {
		int st = check(false);
		if (st != 0) {
			return failed(st);
		}
		Reply reply = new Reply().i(sModel.mDicts.size());
		for (Dict dict : sModel.mDicts.values()) {
			reply.i(dict.mId).s8(dict.mName).i(1).i(dict.mId).i(KPTPackageComponentInfo.COMPONENT_TYPE_DICTIONARY)
					.i(1).s8(dict.mName).s8(dict.mCode).b(false);
		}
		return reply.end();
	}

	/**
	 * Reply: status, count, per dictionary {id, name, path (UTF-16), language id, language name,
	 * language code, priority, availability, licence state, active byte, priority, loaded byte,
	 * package state}, handle. A KPTLanguage argument keeps only its language.
	 */
	@Implementation
	protected Object KPTRunCmdDictionaryGetListNative(Object language) {
		int st = check(false);
		if (st != 0) {
			return failed(st);
		}
		List<Dict> dicts = new ArrayList<Dict>();
		for (Dict dict : sModel.mDicts.values()) {
			if (!(language instanceof KPTLanguage) || ((KPTLanguage) language).getId() == dict.mId) {
				dicts.add(dict);
			}
		}
		Reply reply = new Reply().i(dicts.size());
		for (int i = 0; i < dicts.size(); i++) {
			Dict dict = dicts.get(i);
			boolean active = sModel.mSelected.contains(dict.mId);
			reply.i(dict.mId).s8(dict.mName).u16(dict.mPath).i(dict.mId).s8(dict.mName).s8(dict.mCode).i(i).i(1)
					.i(0).b(active).i(i).b(active).i(0);
		}
		return reply.end();
	}

	// Personal dictionary and ATR

	/** Words past the limit are left out, and the answer is then BUFFERFULL. */
	@Implementation
	protected int KPTRunCmdPersonalAddWordsNative(String[] words, int count) {
		int st = check(true);
		if (st != 0) {
			return st;
		}
		boolean full = false;
		for (int i = 0; i < count; i++) {
			if (sModel.mPersonal.contains(words[i]) || words[i].isEmpty() || words[i].contains("\t")) {
				continue;
			}
			full |= sModel.mPersonal.size() >= sModel.mPersonalLimit;
			if (!full) {
				sModel.mPersonal.add(words[i]);
			}
		}
		return full ? sc(KPT_SC_BUFFERFULL) : sc(KPT_SC_SUCCESS);
	}

	/** The limit on the personal dictionary's word count. */
	@Implementation
	protected int KPTRunCmdPersonalSetConfigNative(int limit) {
		int st = check(false);
		if (st == 0) {
			sModel.mPersonalLimit = limit;
		}
		return st;
	}

	/** Reply: status, count, per word {char count, UTF-16 chars}, handle. */
	@Implementation
	protected Object KPTRunCmdPersonalViewPageNative(int start, int count, int viewId) {
		int st = check(true);
		if (st != 0) {
			return failed(st);
		}
		List<String> words = new ArrayList<String>(sModel.mPersonal);
		words = words.subList(Math.min(start, words.size()), (int) Math.min((long) start + count, words.size()));
		Reply reply = new Reply().i(words.size());
		for (String word : words) {
			reply.u16(word);
		}
		return reply.end();
	}

	@Implementation
	protected int KPTRunCmdAtrAddWordNative(String shortcut, String expansion) {
		int st = check(true);
		if (st != 0) {
			return st;
		}
		if (shortcut == null || expansion == null || shortcut.isEmpty() || (shortcut + expansion).matches("(?s).*[\t\r\n].*")) {
			return sc(KPT_SC_INVALIDARGUMENT);
		}
		sModel.mAtr.put(shortcut, expansion);
		return sc(KPT_SC_SUCCESS);
	}

	/** Reply: status, count, per pair {shortcut, expansion} each as char count and chars, handle. */
	@Implementation
	protected Object KPTRunCmdAtrGetAtrListNative(Object resultData) {
		int st = check(true);
		if (st != 0) {
			return failed(st);
		}
		Reply reply = new Reply().i(sModel.mAtr.size());
		sModel.mAtr.forEach((shortcut, expansion) -> reply.u16(shortcut).u16(expansion));
		return reply.end();
	}

	// Keymaps: one per language, a QWERTY layout until one is set; language 0 is active at first.

	private static List<String> keymap(int language) {
		List<String> keys = sModel.mKeymaps.get(language);
		if (keys == null) {
			keys = new ArrayList<String>();
			for (char c : QWERTY.toCharArray()) {
				keys.add(c + "\t0");
			}
		}
		return keys;
	}

	/** Reply: status, count, language id per active keymap, handle. */
	@Implementation
	protected Object KPTRunCmdKeyMapGetActiveNative() {
		int st = check(true);
		if (st != 0) {
			return failed(st);
		}
		Reply reply = new Reply().i(sModel.mActiveKeymaps.size());
		for (int language : sModel.mActiveKeymaps) {
			reply.i(language);
		}
		return reply.end();
	}

	@Implementation
	protected int KPTRunCmdKeyMapOpenNative(Object id, Object activeLayout, Object proposedLayout) {
		int st = check(true);
		if (st != 0) {
			return st;
		}
		if (!(id instanceof KPTParamKeymapId)) {
			return sc(KPT_SC_INVALIDARGUMENT);
		}
		sModel.mOpenKeymap = ((KPTParamKeymapId) id).getLanguageId();
		return sc(KPT_SC_SUCCESS);
	}

	/** 0 if the user is loaded and the keymap is the open one, else the status to answer. */
	private static int checkOpen(Object id) {
		int st = check(true);
		if (st != 0 || !(id instanceof KPTParamKeymapId)) {
			return st != 0 ? st : sc(KPT_SC_INVALIDARGUMENT);
		}
		return Integer.valueOf(((KPTParamKeymapId) id).getLanguageId()).equals(sModel.mOpenKeymap) ? 0
				: sc(KPT_SC_NOTOPEN);
	}

	/**
	 * The first argument is the language id. Reply: status, key count, per key {code count, UTF-16
	 * codes, an int attribute per code}, handle.
	 */
	@Implementation
	protected Object KPTRunCmdKeyMapGetLayoutNative(int language, String layoutName, String modifierName,
			String locale, String defaultLayoutName, int itemsIncluded) {
		int st = checkOpen(new KPTParamKeymapId(1, language));
		if (st != 0) {
			return failed(st);
		}
		List<String> keys = keymap(language);
		Reply reply = new Reply().i(keys.size());
		for (String key : keys) {
			String[] fields = key.split("\t");
			reply.u16(fields[0]);
			for (String attribute : fields[1].split(",")) {
				reply.i(Integer.parseInt(attribute));
			}
		}
		return reply.end();
	}

	/** Takes the keys (KPTKeymapKey) as the open keymap's layout. */
	@Implementation
	protected int KPTRunCmdKeyMapSetLayoutNative(Object out, Object id, int keyCount, Object[] keys) {
		int st = checkOpen(id);
		if (st != 0 || keys == null || keyCount > keys.length) {
			return st != 0 ? st : sc(KPT_SC_INVALIDARGUMENT);
		}
		List<String> layout = new ArrayList<String>();
		for (int i = 0; i < keyCount; i++) {
			KPTKeymapKey key = (KPTKeymapKey) keys[i];
			StringBuilder line = new StringBuilder(new String(key.getKeyCodes(), 0, key.getItemCount())).append('\t');
			for (int j = 0; j < key.getItemCount(); j++) {
				line.append(j == 0 ? "" : ",").append(key.getKeyAttributes()[j]);
			}
			layout.add(line.toString());
		}
		sModel.mKeymaps.put(((KPTParamKeymapId) id).getLanguageId(), layout);
		return sc(KPT_SC_SUCCESS);
	}

	/** Writes the open keymap's layout to the user's Keymaps folder. */
	@Implementation
	protected int KPTRunCmdKeyMapSaveNative(Object out, Object id) {
		int st = checkOpen(id);
		if (st != 0) {
			return st;
		}
		int language = ((KPTParamKeymapId) id).getLanguageId();
		try {
			write(new File(sModel.mHome, "Keymaps/" + language + ".kmp"), keymap(language));
		} catch (IOException e) {
			return sc(KPT_SC_WRITEFAILED);
		}
		return sc(KPT_SC_SUCCESS);
	}

	/** Makes each keymap given in the language slot (KPTParamKeymapId) active for its language. */
	@Implementation
	protected int KPTRunCmdKeyMapSetActiveNative(int count, int[] modifiers, Object[] layoutNames, Object[] keyLayouts,
			Object[] languages, Object[] layouts, int[] flags) {
		int st = check(true);
		if (st != 0) {
			return st;
		}
		for (int i = 0; i < count; i++) {
			if (!(languages[i] instanceof KPTParamKeymapId)) {
				return sc(KPT_SC_INVALIDARGUMENT);
			}
			int language = ((KPTParamKeymapId) languages[i]).getLanguageId();
			if (!sModel.mActiveKeymaps.contains(language)) {
				sModel.mActiveKeymaps.add(language);
			}
		}
		return sc(KPT_SC_SUCCESS);
	}

	// Natives that no program path reaches
	@Implementation protected Object KPTRunCmdInputMgrPreInsertCharNative(char[] a0, int[] a1, int[] a2, int a3) { return naReply(); }
	@Implementation protected int KPTRunCmdInputMgrInsertStringNative(String a0, int a1, int[] a2, int a3, int a4, int a5) { return na(); }
	@Implementation protected int KPTRunCmdInputMgrReplaceNative(int a0, int a1, String a2, int a3) { return na(); }
	@Implementation protected int KPTRunCmdInputMgrGetConfigNative(Object a0) { return na(); }
	@Implementation protected int KPTRunCmdInputMgrSetConfigNative(Object a0, Object a1) { return na(); }
	@Implementation protected int KPTRunCmdInputMgrSetComposeWindowConfigNative(int a0) { return na(); }
	@Implementation protected int KPTRunCmdInputMgrGetComposeWindowConfigNative(Object a0) { return na(); }
	@Implementation protected int KPTRunCmdInputMgrGetCurrentWordNative(Object a0) { return na(); }
	@Implementation protected int KPTRunCmdInputMgrFreezeWordNative(char a0, int a1, int a2) { return na(); }
	@Implementation protected int KPTRunCmdInputMgrUpdateCurrentWordNative(int[] a0, int a1, int a2) { return na(); }
	@Implementation protected int KPTRunCmdInputMgrReplaceAccentsNative(Object a0) { return na(); }
	@Implementation protected int KPTRunCmdInputMgrGetParamNative(Object a0) { return na(); }
	@Implementation protected int KPTRunCmdInputMgrSetParamNative(Object a0) { return na(); }
	@Implementation protected int KPTRunCmdInputMgrGetCursorNative(Object a0) { return na(); }
	@Implementation protected int KPTRunCmdInputMgrMoveCursorNative(int a0, int a1) { return na(); }
	@Implementation protected int KPTRunCmdInputMgrGetBufferTextNative(Object a0) { return na(); }
	@Implementation protected int KPTRunCmdInputMgrGetBufferTextBfrCursorNative(Object a0) { return na(); }
	@Implementation protected int KPTRunCmdInputMgrCoreSyncNative(String a0, int a1, boolean a2) { return na(); }
	@Implementation protected int KPTRunCmdInputMgrSyncToSuggestionNative(int a0, int a1) { return na(); }
	@Implementation protected int KPTRunCmdInputMgrComposeWindowMoveCursorNative(int a0, int a1) { return na(); }
	@Implementation protected int KPTRunCmdInputMgrGetComposeWindowStatusNative(Object a0) { return na(); }
	@Implementation protected int KPTRunCmdInputMgrSetComposeWindowStatusNative(int a0) { return na(); }
	@Implementation protected int KPTRunCmdInputMgrComposeWindowRemoveNative(int a0, int a1) { return na(); }
	@Implementation protected Object KPTRunCmdInputMgrSetCWTextNative(int a0, String a1) { return naReply(); }
	@Implementation protected int KPTRunCmdInputMgrGetIPInfoNative(Object a0, Object a1) { return na(); }
	@Implementation protected Object KPTRunCmdInputMgrRevertPinyinECCandidateNative() { return naReply(); }
	@Implementation protected int KPTRunCmdInputMgrComposeWindowGetCursorNative(Object a0) { return na(); }
	@Implementation protected int KPTRunCmdConfigurationGetLockingStateNative(Object a0) { return na(); }
	@Implementation protected int KPTRunCmdConfigurationSetLockingStateNative(boolean a0, boolean a1, Object a2) { return na(); }
	@Implementation protected Object KPTRunCmdInputInsertCharWithACNative(char[] a0, int[] a1, int[] a2, int a3) { return naReply(); }
	@Implementation protected int KPTRunCmdTableLookUpSetFilterNative(int[] a0, int a1) { return na(); }
	@Implementation protected int KPTRunCmdTableLookUpSetTableNative(int a0, int[] a1, int[] a2, String[] a3, int[] a4) { return na(); }
	@Implementation protected Object KPTRunCmdTableLookUpGetSuggestionsNative(int a0) { return naReply(); }
	@Implementation protected int KPTRunCmdTableLookUpClearNative() { return na(); }
	@Implementation protected Object KPTRunCmdComponentsGetLoadedNative() { return naReply(); }
	@Implementation protected Object KPTRunCmdComponentsGetAvailableNative() { return naReply(); }
	@Implementation protected int KPTRunCmdComponentsLoadNative(int a0) { return na(); }
	@Implementation protected int KPTRunCmdComponentsUnLoadNative(int a0) { return na(); }
	@Implementation protected int KPTRunCmdDictionarySetStatesNative(int a0, int[] a1, int[] a2, boolean[] a3, int[] a4, boolean[] a5, int[] a6) { return na(); }
	@Implementation protected int KPTRunCmdDictionaryGetSupportedModesNative(Object a0) { return na(); }
	@Implementation protected int KPTRunCmdDictionaryGetIdForWordNative(Object a0) { return na(); }
	@Implementation protected Object KPTRunCmdDictionaryGetLangListNative(Object a0) { return naReply(); }
	@Implementation protected int KPTRunCmdDictionaryGetStateNative(Object a0) { return na(); }
	@Implementation protected int KPTRunCmdPackageUnInstallNative(int a0) { return na(); }
	@Implementation protected Object KPTRunCmdPackageGetAvailableNative(String a0) { return naReply(); }
	@Implementation protected int KPTRunCmdSuggestionsSetConfigNative(Object a0, Object a1) { return na(); }
	@Implementation protected int KPTRunCmdSuggestionsGetConfigNative(Object a0) { return na(); }
	@Implementation protected int KPTRunCmdSuggestionsSelectLanguagesNative(int[] a0, int a1) { return na(); }
	@Implementation protected int KPTRunCmdSuggestionsSetConfigAppContextNative(Object a0) { return na(); }
	@Implementation protected Object KPTRunCmdSuggestionsGetSpellCorrectionSuggestionsNative(Object a0) { return naReply(); }
	@Implementation protected Object KPTRunCmdSuggestionsGetPhraseSuggestionsNative(int a0, int a1) { return naReply(); }
	@Implementation protected int KPTRunCmdSuggestionsGetRevertedSuggestionNative(Object a0) { return na(); }
	@Implementation protected Object KPTRunCmdSMSGetAvailableNative() { return naReply(); }
	@Implementation protected int KPTRunCmdSMSConvertContentsNative(Object a0) { return na(); }
	@Implementation protected int KPTRunCmdSMSConvertBufferNative(Object a0) { return na(); }
	@Implementation protected int KPTRunCmdLearnContentsNative(int a0, int a1, int a2, int a3) { return na(); }
	@Implementation protected int KPTRunCmdLearnFileRunNative(String a0, int a1, int a2, boolean a3, int a4) { return na(); }
	@Implementation protected int KPTRunCmdLearnSetOptionsNative(int a0, Object a1) { return na(); }
	@Implementation protected int KPTRunCmdLearnGetOptionsNative(Object a0) { return na(); }
	@Implementation protected int KPTRunCmdUnLearnLocFileNative(String a0, int a1, int a2, int a3) { return na(); }
	@Implementation protected int KPTRunCmdUnLearnBufferNative(String a0, int a1, int a2) { return na(); }
	@Implementation protected int KPTRunCmdSetAppContextAppNameNative(Object a0) { return na(); }
	@Implementation protected int KPTRunCmdPersonalRemoveWordsNative(String[] a0, int[] a1, int a2, int a3, int a4) { return na(); }
	@Implementation protected int KPTRunCmdPersonalRemoveAllNative() { return na(); }
	@Implementation protected int KPTRunCmdPersonalImportFromFileNative(String a0, int a1) { return na(); }
	@Implementation protected int KPTRunCmdPersonalExportToFileNative(String a0, int a1) { return na(); }
	@Implementation protected int KPTRunCmdPersonalOpenViewNative(Object a0) { return na(); }
	@Implementation protected int KPTRunCmdPersonalGetIdForWordNative(Object a0) { return na(); }
	@Implementation protected int KPTRunCmdPersonalGetWordForIdNative(Object a0) { return na(); }
	@Implementation protected int KPTRunCmdPersonalGetEntryCountNative(Object a0) { return na(); }
	@Implementation protected int KPTRunCmdPersonalCloseViewNative(Object a0) { return na(); }
	@Implementation protected int KPTRunCmdPersonalGetConfigNative(Object a0) { return na(); }
	@Implementation protected int KPTRunCmdUserGetCurrentNative(Object a0) { return na(); }
	@Implementation protected int KPTRunCmdUserDestroyNative(String a0) { return na(); }
	@Implementation protected int KPTRunCmdUserDestroyAllNative() { return na(); }
	@Implementation protected Object KPTRunCmdKeyMapGetOpenNative() { return naReply(); }
	@Implementation protected int KPTRunCmdKeyMapCloseNative(Object a0, String a1, String a2) { return na(); }
	@Implementation protected Object KPTRunCmdKeyMapGetAvailableNative() { return naReply(); }
	@Implementation protected Object KPTRunCmdKeyMapQueryNative(Object a0, Object a1, boolean a2, int a3, int a4) { return naReply(); }
	@Implementation protected int KPTRunCmdKeyMapDeleteNative(Object a0, String a1, String a2) { return na(); }
	@Implementation protected int KPTRunCmdKeyMapSetLayoutDetailsNative(int a0, int a1, float a2, int a3, int a4, Object[] a5, Object[] a6) { return na(); }
	@Implementation protected int KPTRunCmdAtrRemoveWordNative(String a0) { return na(); }
	@Implementation protected int KPTRunCmdAtrGetAtrWordNative(String a0, Object a1) { return na(); }
	@Implementation protected int KPTRunCmdInputMgrResetNative() { return na(); }
	@Implementation int KPTRunCmdAtrRemoveAllWordsNative() { return na(); }
}

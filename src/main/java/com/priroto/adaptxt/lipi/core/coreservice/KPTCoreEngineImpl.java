/*
 * A single shared engine object that turns each KPTCoreEngine call into a command sent through one
 * KPTCommandRouter and reads back its status. initializeCore has to succeed before the user-level
 * calls: it puts the Profile files in place, checks the licence, makes sure the TestUser user
 * exists, logs in, loads it and selects every installed dictionary. getSuggestions and
 * insertSuggestion share state: the set number from the last suggestion list goes out with each
 * chosen suggestion. destroyCore saves the user before logging out and unloading, while
 * forceDestroyCore skips the save.
 */
package com.priroto.adaptxt.lipi.core.coreservice;

import static com.priroto.adaptxt.core.coreapi.KPTCommands.KPTCmd.*;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.priroto.adaptxt.core.coreapi.KPTCommandRouter;
import com.priroto.adaptxt.core.coreapi.KPTCommands.KPTCmd;
import com.priroto.adaptxt.core.coreapi.KPTParamAppContextInfo;
import com.priroto.adaptxt.core.coreapi.KPTParamBase;
import com.priroto.adaptxt.core.coreapi.KPTParamDictOperations;
import com.priroto.adaptxt.core.coreapi.KPTParamDictionary;
import com.priroto.adaptxt.core.coreapi.KPTParamInputInsertion;
import com.priroto.adaptxt.core.coreapi.KPTParamInputResetRemoveReplace;
import com.priroto.adaptxt.core.coreapi.KPTParamKeyMapLayout;
import com.priroto.adaptxt.core.coreapi.KPTParamKeymapId;
import com.priroto.adaptxt.core.coreapi.KPTParamLearning;
import com.priroto.adaptxt.core.coreapi.KPTParamLicense;
import com.priroto.adaptxt.core.coreapi.KPTParamPackageInfo;
import com.priroto.adaptxt.core.coreapi.KPTParamSuggestion;
import com.priroto.adaptxt.core.coreapi.KPTParamSuggestionConfig;
import com.priroto.adaptxt.core.coreapi.KPTParamUserInfo;
import com.priroto.adaptxt.core.coreapi.KPTParamUserOperations;
import com.priroto.adaptxt.core.coreapi.KPTSuggEntry;
import com.priroto.adaptxt.core.coreapi.KPTTypes.KPTStatusCode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * KPTCoreEngine on top of KPTCommandRouter. Every step counts as done only on KPT_SC_SUCCESS; any
 * other status, null included, is a failure.
 */
public class KPTCoreEngineImpl implements KPTCoreEngine {

    // The user whose files the backup service copies (Profile/Profile/TestUser/...).
    static final String USER_NAME = "TestUser";
    // The engine's files live in the licence file's folder.
    static final String LICENSE_FILE = "/Profile/Profile/License.lic";

    /**
     * Created on the first call to getCoreEngineImpl and handed out from then on.
     */
    static KPTCoreEngineImpl sCoreEngine;

    /**
     * The one router that every command goes through, so the logged-in user and the input text it
     * works on are shared by all callers of this object.
     */
    private final KPTCommandRouter mRouter = new KPTCommandRouter();
    /**
     * True only after login, load and dictionary selection have all succeeded; forceDestroyCore
     * clears it, and while it is true initializeCore returns at once.
     */
    private boolean mInitialized;
    /**
     * This flag and mBlackListed are read only by getSuggestions, which returns null while either
     * is set.
     */
    private boolean mMaintenanceMode;
    private boolean mBlackListed;
    /**
     * The set number of the last successful getSuggestions; insertSuggestion sends it with the
     * suggestion's id, so a suggestion is always looked up in the most recent list.
     */
    private int mSuggestionSet;

    /**
     * Synchronized so that two threads calling for the first time cannot each create an instance.
     */
    public static synchronized KPTCoreEngineImpl getCoreEngineImpl() {
        if (sCoreEngine == null) {
            sCoreEngine = new KPTCoreEngineImpl();
        }
        return sCoreEngine;
    }

    /**
     * The out argument is null for commands that return nothing beyond their status.
     */
    private boolean run(KPTCmd cmd, KPTParamBase in, KPTParamBase out) {
        return mRouter.dispatch(cmd, in, out) == KPTStatusCode.KPT_SC_SUCCESS;
    }

    /**
     * Builds a fresh user parameter carrying the bit number of the given command, because each
     * command gets its own parameter.
     */
    private static KPTParamUserInfo user(KPTCmd cmd) {
        KPTParamUserInfo user = new KPTParamUserInfo(cmd.getBitNumber());
        user.setUserName(USER_NAME);
        return user;
    }

    @Override
    public synchronized boolean initializeCore(Context context) {
        if (mInitialized) {
            return true;
        }
        String filesDir = context.getFilesDir().getAbsolutePath();
        // On a first run the folder is absent, so the asset copy has to happen before the licence
        // check, which reads its file from inside this folder.
        if (!new File(filesDir, "Profile").exists()) {
            prepareCoreFilesForRetry(filesDir, context.getAssets());
        }
        // For example, a files dir of /data/x/files gives
        // /data/x/files/Profile/Profile/License.lic.
        if (!run(KPTCMD_LICENSE_WITHFILE, new KPTParamLicense(KPTCMD_LICENSE_WITHFILE.getBitNumber(),
                filesDir + LICENSE_FILE), null)) {
            return false;
        }
        KPTParamUserOperations users = new KPTParamUserOperations(KPTCMD_USER_GETAVAILABLE.getBitNumber());
        if (!run(KPTCMD_USER_GETAVAILABLE, users, null)) {
            return false;
        }
        boolean exists = false;
        // ORs over every listed user, so repeated names or the user's position in the list make no
        // difference.
        for (KPTParamUserInfo user : users.getAvailUsers()) {
            exists |= USER_NAME.equals(user.getUserName());
        }
        // A create is sent only when TestUser is not yet listed, and a failed create ends the
        // start here.
        if (!exists && !run(KPTCMD_USER_CREATE, user(KPTCMD_USER_CREATE), null)) {
            return false;
        }
        // The && chain stops at the first failure, for example skipping load after a failed login,
        // and leaves mInitialized false, so the next call repeats the whole sequence from the
        // licence check.
        mInitialized = run(KPTCMD_USER_LOGIN, user(KPTCMD_USER_LOGIN), null) && run(KPTCMD_USER_LOAD, null, null)
                && selectInstalledDictionaries();
        return mInitialized;
    }

    /**
     * Selects all installed dictionaries at once: dictionaries with component ids 3 and 7 send {3,
     * 7}. A null list from the engine counts as failure, and nothing is selected then.
     */
    private boolean selectInstalledDictionaries() {
        KPTParamDictionary[] dictionaries = getInstalledDictionaries();
        if (dictionaries == null) {
            return false;
        }
        int[] ids = new int[dictionaries.length];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = dictionaries[i].getComponentId();
        }
        return run(KPTCMD_SUGGS_SELECTDICTIONARIES,
                new KPTParamSuggestionConfig(KPTCMD_SUGGS_SELECTDICTIONARIES.getBitNumber(), ids), null);
    }

    @Override
    public synchronized void destroyCore() {
        // The save runs while the user is still logged in, before forceDestroyCore logs out.
        if (mInitialized) {
            saveUserContext();
            forceDestroyCore();
        }
    }

    @Override
    public synchronized void forceDestroyCore() {
        // The statuses of both commands are ignored, and the flag is cleared whatever they return.
        run(KPTCMD_USER_LOGOUT, null, null);
        run(KPTCMD_USER_UNLOAD, null, null);
        mInitialized = false;
    }

    @Override
    public void prepareCoreFilesForRetry(String filesDir, AssetManager assets) {
        File profile = new File(filesDir, "Profile");
        try {
            // The copy happens only if the asset root lists a "Profile" entry; otherwise nothing
            // is copied.
            if (Arrays.asList(assets.list("")).contains("Profile")) {
                copyAssets(assets, "Profile", profile);
            }
        } catch (IOException e) {
            Log.e("KPTCoreEngineImpl", "copying the core files failed", e);
        }
        // Runs even when there was no asset or the copy failed, so the folder exists afterwards
        // and the next initializeCore does not try the copy again.
        profile.mkdirs();
    }

    /**
     * Walks the asset tree recursively: an entry with no children is copied as a file, and its
     * parent folders are made first. For example, Profile/Profile/License.lic lands at
     * target/Profile/License.lic.
     */
    private static void copyAssets(AssetManager assets, String path, File target) throws IOException {
        String[] names = assets.list(path);
        if (names == null || names.length == 0) {
            target.getParentFile().mkdirs();
            try (InputStream in = assets.open(path); OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                // read returns -1 at the end of the stream, which ends the loop.
                for (int n; (n = in.read(buffer)) > 0;) {
                    out.write(buffer, 0, n);
                }
            }
            return;
        }
        for (String name : names) {
            copyAssets(assets, path + "/" + name, new File(target, name));
        }
    }

    @Override
    public ArrayList<String> getATRShortcuts() {
        return atrColumn(0);
    }

    @Override
    public ArrayList<String> getATRExpansions() {
        return atrColumn(1);
    }

    private ArrayList<String> atrColumn(int column) {
        String[][] list = mRouter.getAtrList();
        // Row 0 of the router's table holds the shortcuts and row 1 the expansions. The row is
        // copied into a new list, and a null table gives an empty list.
        return list == null ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(list[column]));
    }

    @Override
    public boolean addATRShortcutAndExpansion(String shortcut, String expansion) {
        return mRouter.addAtr(shortcut, expansion) == KPTStatusCode.KPT_SC_SUCCESS;
    }

    @Override
    public String[] getUserDictionary() {
        return mRouter.getPersonalWords();
    }

    @Override
    public boolean addUserDictionaryWords(String words) {
        List<String> list = new ArrayList<String>();
        // Trims each line and drops blank ones, so " cat\n\n dog " sends ["cat", "dog"] and an
        // empty string sends an empty array.
        for (String word : words.split("\n")) {
            if (word.trim().length() > 0) {
                list.add(word.trim());
            }
        }
        return mRouter.addPersonalWords(list.toArray(new String[0])) == KPTStatusCode.KPT_SC_SUCCESS;
    }

    @Override
    public void setUserDictionaryWordLimit(int limit) {
        mRouter.setPersonalWordLimit(limit);
    }

    @Override
    public void saveUserContext() {
        // The status is ignored, so a failed save goes unreported.
        run(KPTCMD_USER_SAVE, null, null);
    }

    @Override
    public boolean learnBuffer(String text) {
        // The whole text is learned, with its full length as the count.
        return run(KPTCMD_LEARN_BUFFER, new KPTParamLearning(KPTCMD_LEARN_BUFFER.getBitNumber(), text, text.length()),
                null);
    }

    @Override
    public boolean learnBufferWithPrunning(String text, int length, int appType) {
        int bit = KPTCMD_LEARN_BUFFER_WITHPRUNING.getBitNumber();
        // Only the first length characters are learned, and the app type travels in the out
        // parameter.
        return run(KPTCMD_LEARN_BUFFER_WITHPRUNING, new KPTParamLearning(bit, text, length),
                new KPTParamAppContextInfo(bit, appType));
    }

    @Override
    public void setCoreMaintenanceMode(boolean on) {
        mMaintenanceMode = on;
    }

    @Override
    public void setBlackListed(boolean on) {
        mBlackListed = on;
    }

    @Override
    public List<KPTSuggestion> getSuggestions() {
        // Checked before anything is sent, so no command reaches the router while either flag is
        // set.
        if (mMaintenanceMode || mBlackListed) {
            return null;
        }
        KPTParamSuggestion request = new KPTParamSuggestion(KPTCMD_SUGGS_GETSUGGESTIONS.getBitNumber());
        if (!run(KPTCMD_SUGGS_GETSUGGESTIONS, request, null)) {
            return null;
        }
        // Kept for insertSuggestion; a failed request above leaves the previous set number in
        // place.
        mSuggestionSet = request.getSuggestionSet();
        List<KPTSuggestion> suggestions = new ArrayList<KPTSuggestion>();
        // Each engine entry is copied field by field into a KPTSuggestion; an empty reply gives an
        // empty list rather than null.
        for (KPTSuggEntry entry : request.getSuggestionEntries()) {
            KPTSuggestion suggestion = new KPTSuggestion();
            suggestion.setsuggestionId(entry.getSuggestionId());
            suggestion.setsuggestionType(entry.getSuggestionType());
            suggestion.setsuggestionString(entry.getSuggestionString());
            suggestion.setsuggestionLength(entry.getSuggestionLength());
            suggestion.setsuggestionIsUserDicWord(entry.getIsPersonalDictWord());
            suggestions.add(suggestion);
        }
        return suggestions;
    }

    @Override
    public boolean insertChar(char c) {
        KPTParamInputInsertion insertion = new KPTParamInputInsertion(KPTCMD_INPUTMGR_INSERTCHAR.getBitNumber());
        insertion.setInsertChar(c);
        return run(KPTCMD_INPUTMGR_INSERTCHAR, insertion, null);
    }

    @Override
    public boolean removeChars(int count) {
        KPTParamInputResetRemoveReplace remove = new KPTParamInputResetRemoveReplace(KPTCMD_INPUTMGR_REMOVE.getBitNumber());
        remove.setNumBeforeCursor(count);
        return run(KPTCMD_INPUTMGR_REMOVE, remove, null);
    }

    @Override
    public boolean resetInput(String textBeforeCursor) {
        KPTParamInputResetRemoveReplace reset = new KPTParamInputResetRemoveReplace(KPTCMD_INPUTMGR_RESET.getBitNumber());
        reset.setReset(0, textBeforeCursor);
        return run(KPTCMD_INPUTMGR_RESET, reset, null);
    }

    @Override
    public KPTParamInputInsertion insertSuggestion(KPTSuggestion suggestion, boolean appendSpace) {
        KPTParamInputInsertion insertion = new KPTParamInputInsertion(KPTCMD_INPUTMGR_INSERTSUGG.getBitNumber());
        insertion.setSuggestion(mSuggestionSet, suggestion.getsuggestionId(), appendSpace);
        // Returns the same parameter object that was sent, now holding the router's reply.
        return run(KPTCMD_INPUTMGR_INSERTSUGG, insertion, null) ? insertion : null;
    }

    /**
     * Empty if the engine cannot list them.
     */
    @Override
    public KPTParamKeymapId[] getActiveKeymap() {
        KPTParamKeymapId[] ids = mRouter.getActiveKeymaps();
        return ids == null ? new KPTParamKeymapId[0] : ids;
    }

    @Override
    public boolean openKeymap(KPTParamKeymapId id) {
        return mRouter.openKeymap(id) == KPTStatusCode.KPT_SC_SUCCESS;
    }

    @Override
    public boolean setActiveKeymap(KPTParamKeymapId id) {
        return mRouter.setActiveKeymap(id) == KPTStatusCode.KPT_SC_SUCCESS;
    }

    @Override
    public KPTParamKeyMapLayout getLayoutForKeymap(KPTParamKeymapId id) {
        return mRouter.getLayout(id);
    }

    @Override
    public boolean setLayoutForKeyMap(KPTParamKeyMapLayout layout) {
        return mRouter.setLayout(layout) == KPTStatusCode.KPT_SC_SUCCESS;
    }

    @Override
    public boolean saveLayoutForKeyMap(KPTParamKeyMapLayout layout) {
        return mRouter.saveLayout(layout) == KPTStatusCode.KPT_SC_SUCCESS;
    }

    @Override
    public KPTParamDictionary[] getInstalledDictionaries() {
        KPTParamDictOperations list = new KPTParamDictOperations(KPTCMD_DICT_GETLIST.getBitNumber());
        // The list comes back in the out parameter, read only after a successful status.
        return run(KPTCMD_DICT_GETLIST, null, list) ? list.getDictList() : null;
    }

    @Override
    public synchronized boolean installAddOnPackage(String packageFilePath) {
        return run(KPTCMD_PACKAGE_INSTALL, new KPTParamPackageInfo(KPTCMD_PACKAGE_INSTALL.getBitNumber(),
                packageFilePath), null) && selectInstalledDictionaries();
    }
}

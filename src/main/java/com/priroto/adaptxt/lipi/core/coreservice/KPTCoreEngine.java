package com.priroto.adaptxt.lipi.core.coreservice;

import android.content.Context;
import android.content.res.AssetManager;

import com.priroto.adaptxt.core.coreapi.KPTParamDictionary;
import com.priroto.adaptxt.core.coreapi.KPTParamInputInsertion;
import com.priroto.adaptxt.core.coreapi.KPTParamKeyMapLayout;
import com.priroto.adaptxt.core.coreapi.KPTParamKeymapId;

import java.util.ArrayList;
import java.util.List;

/**
 * The prediction engine as the app's screens and services use it. KPTCoreServiceHandler hands it
 * out once the core service is bound.
 */
public interface KPTCoreEngine {

    /**
     * Checks the licence, then creates (first time), logs in and loads the user and selects the
     * installed dictionaries. False on any failure; true at once if already initialized.
     */
    boolean initializeCore(Context context);

    /**
     * Saves the user's data, logs out and unloads.
     */
    void destroyCore();

    /**
     * Logs out and unloads without saving, whatever state a failed start left.
     */
    void forceDestroyCore();

    /**
     * Rebuilds filesDir/Profile from the "Profile" asset folder.
     */
    void prepareCoreFilesForRetry(String filesDir, AssetManager assets);

    ArrayList<String> getATRShortcuts();

    /**
     * Same order and size as getATRShortcuts.
     */
    ArrayList<String> getATRExpansions();

    boolean addATRShortcutAndExpansion(String shortcut, String expansion);

    /**
     * Null if the engine cannot list them.
     */
    String[] getUserDictionary();

    /**
     * Words separated by "\n".
     */
    boolean addUserDictionaryWords(String words);

    void setUserDictionaryWordLimit(int limit);

    /**
     * Writes the user's words, user-dictionary words and ATR pairs under
     * filesDir/Profile/Profile/TestUser.
     */
    void saveUserContext();

    boolean learnBuffer(String text);

    /**
     * Learns the first length characters; appType is 1 phone, 2 mail, 4 social or 5 SMS.
     */
    boolean learnBufferWithPrunning(String text, int length, int appType);

    /**
     * While on, and while the field is blacklisted, getSuggestions gives null.
     */
    void setCoreMaintenanceMode(boolean on);

    void setBlackListed(boolean on);

    /**
     * Words that start with the current word, best first; with none typed, the best words overall.
     * Null on failure.
     */
    List<KPTSuggestion> getSuggestions();

    /**
     * Hands a typed character to the input manager, which keeps the text before the cursor.
     */
    boolean insertChar(char c);

    /**
     * Removes count characters before the cursor from the input manager's text.
     */
    boolean removeChars(int count);

    /**
     * Starts the input manager anew on the field's text before the cursor ("" in a new field).
     */
    boolean resetInput(String textBeforeCursor);

    /**
     * Puts a suggestion of the last getSuggestions in place of the current word. The reply tells
     * how many characters before the cursor to remove and the text to insert; null on failure.
     */
    KPTParamInputInsertion insertSuggestion(KPTSuggestion suggestion, boolean appendSpace);

    KPTParamKeymapId[] getActiveKeymap();

    boolean openKeymap(KPTParamKeymapId id);

    boolean setActiveKeymap(KPTParamKeymapId id);

    /**
     * Null on failure.
     */
    KPTParamKeyMapLayout getLayoutForKeymap(KPTParamKeymapId id);

    boolean setLayoutForKeyMap(KPTParamKeyMapLayout layout);

    boolean saveLayoutForKeyMap(KPTParamKeyMapLayout layout);

    /**
     * Null if the engine cannot list them.
     */
    KPTParamDictionary[] getInstalledDictionaries();

    /**
     * Installs a package file, then selects the installed dictionaries.
     */
    boolean installAddOnPackage(String packageFilePath);
}

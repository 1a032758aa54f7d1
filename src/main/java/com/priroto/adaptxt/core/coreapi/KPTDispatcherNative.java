/*
 * Declares the JNI entry points into the native core, grouped by area: input manager,
 * configuration, table lookup, components, dictionaries, packages, suggestions, SMS, learning,
 * personal dictionary, memory, users, key maps, ATR words and licensing. Because they are native,
 * calling one before the library that provides it is loaded throws UnsatisfiedLinkError.
 * Subclasses such as KPTDictionaryDispatcher call these methods; the dictionary calls that return
 * int give a result code that goes through KPTTypes.getSC and KPTGetStatusCode. Methods declared
 * to return Object give the caller a value it must cast to the type the native side builds, as the
 * list calls are cast to ByteBuffer.
 */
package com.priroto.adaptxt.core.coreapi;

/**
 * This class contains the native method declarations
 */

public class KPTDispatcherNative {

	/**
	 * Takes separate char and int arrays together with a count; it has the same parameter list as
	 * KPTRunCmdInputInsertCharWithACNative, but it is a separate native entry point.
	 */
	protected native Object KPTRunCmdInputMgrPreInsertCharNative(
			char []pWord,
			int []pDist, 
			int []pInfo, 
			int pCount );



	protected native  Object KPTRunCmdInputMgrInsertCharNative(
			char pChar,
			int pInputMode,
			int pHover );



	protected native  Object KPTRunCmdInputMgrInsertSuggestionNative(
			int pType, 
			int pSugCount, 
			boolean pRevert, 
			int pHover );


	protected native  int KPTRunCmdInputMgrResetStrNative(
			int pCaseMode,
			String pNewWord );


	/**
	 * The Java String reaches the native side as a JNI string together with an explicit count, so
	 * the two can be given separately.
	 */
	protected native  int KPTRunCmdInputMgrInsertStringNative(
			String pString,
			int pCount,
			int []pInfo,
			int pStartPos,
			int pInputMode,
			int pHover );


	protected native  int KPTRunCmdInputMgrReplaceNative(
			int pOrigin,
			int pCount,
			String pText,
			int pCaseMode );


	protected native int KPTRunCmdInputMgrRemoveNative(
			int pCount, 
			int pCursor );



	protected native int KPTRunCmdInputMgrGetConfigNative(	 Object pParamOut );


	protected native  int KPTRunCmdInputMgrSetConfigNative(	Object pParamIn,
			Object pConfigId );



	protected native  int KPTRunCmdInputMgrSetComposeWindowConfigNative( int value );


	protected native  int KPTRunCmdInputMgrGetComposeWindowConfigNative( Object pConfigData );


	protected native  int KPTRunCmdInputMgrGetCurrentWordNative( Object pCWData );


	protected native  int KPTRunCmdInputMgrFreezeWordNative(char pChar,int pB,int pC);


	protected native  int KPTRunCmdInputMgrUpdateCurrentWordNative( int []pValues, int pAtCursor, int pSetNew );


	protected native  int KPTRunCmdInputMgrReplaceAccentsNative(Object pType);



	protected native  int KPTRunCmdInputMgrGetParamNative( Object pParamType);

	protected native  int KPTRunCmdInputMgrSetParamNative( Object pParamType);


	protected native  int KPTRunCmdInputMgrGetCursorNative(Object pParamOUt);



	protected native  int KPTRunCmdInputMgrMoveCursorNative( int pOrigin,int pOffset);



	protected native  int KPTRunCmdInputMgrGetBufferTextNative( Object pTextDetails);



	protected native  int KPTRunCmdInputMgrGetBufferTextBfrCursorNative( Object pTextDetails);




	protected native  int KPTRunCmdInputMgrCoreSyncNative(String pNewBuffer,
			int pCursor,
			boolean pReset );


	protected native  int KPTRunCmdInputMgrSyncToSuggestionNative(int pSuggCount, int pFlag);

	protected native  int KPTRunCmdInputMgrComposeWindowMoveCursorNative(int pOrigin, int pOffset );


	protected native  int KPTRunCmdInputMgrGetComposeWindowStatusNative( Object pParamData  );


	protected native int KPTRunCmdInputMgrSetComposeWindowStatusNative( int pCursor  );

	protected native  int KPTRunCmdInputMgrComposeWindowRemoveNative(int pCWOrigin,int pCWOffset);


	protected native  Object KPTRunCmdInputMgrSetCWTextNative( int type, String text );


	protected native  int KPTRunCmdInputMgrGetIPInfoNative( Object pIPInfoIn,
			Object pIPInfoOut);






	protected native  Object KPTRunCmdInputMgrRevertPinyinECCandidateNative();


	protected native  int KPTRunCmdInputMgrComposeWindowGetCursorNative(Object value);





	protected native  int KPTRunCmdConfigurationGetLockingStateNative( Object pParamOut );



	protected native  int KPTRunCmdConfigurationSetLockingStateNative( boolean pLock,
			boolean pGlobal,
			Object pParamOut );



	/**
	 * Shares its signature with KPTRunCmdInputMgrPreInsertCharNative, but it is a separate native
	 * symbol and its Object result must be cast by the caller.
	 */
	protected native  Object KPTRunCmdInputInsertCharWithACNative(char []pWord,
			int []pDist, 
			int []pInfo, 
			int pCount );


	protected native  int KPTRunCmdTableLookUpSetFilterNative(int []pFilter, 
			int pFilterCount 
			);


	/**
	 * Takes one type code and four arrays; the signature itself does not pass a count.
	 */
	protected native  int KPTRunCmdTableLookUpSetTableNative(
			int pType,



			int []pVersions,
			int []pLanguage_ids,
			String []pTableNames,
			int []pTableSizes
	);

	protected native  Object KPTRunCmdTableLookUpGetSuggestionsNative(int pCount );


	protected native  int KPTRunCmdTableLookUpClearNative();


	protected native  Object KPTRunCmdComponentsGetLoadedNative();



	protected native  Object KPTRunCmdComponentsGetAvailableNative();


	protected native  int KPTRunCmdComponentsLoadNative( int pComponentId );


	protected native  int KPTRunCmdComponentsUnLoadNative( int pComponentId );


	/**
	 * KPTDictionaryDispatcher passes arrays that are each pParamCount long, where index i of every
	 * array describes the dictionary whose component id is pDictionariesIds[i].
	 */
	protected native  int KPTRunCmdDictionarySetStatesNative( int pParamCount, 
			int pFieldMasks[],
			int pDictionariesIds[], 

			boolean pDictionariesActiveFlags[], 
			int pDictionariesPriorities[], 
			boolean pDictionariesLoadStates[], 
			int []pDictionariesLicenseStates
	);





	/**
	 * The dispatcher passes its input object here only after confirming that it is a
	 * KPTParamDictionary; the int return is turned into a status code.
	 */
	protected native  int KPTRunCmdDictionaryGetSupportedModesNative(  Object pConfigData);

	/**
	 * Called only with a KPTParamSubjectDictionaryWordIdOperations, which is checked by the
	 * dispatcher before the call.
	 */
	protected native  int KPTRunCmdDictionaryGetIdForWordNative(  Object pConfigData);




	/**
	 * Returns a buffer that the dispatcher casts to ByteBuffer and reads little-endian: a result
	 * code, a count, language records, and a handle that must afterwards go to
	 * KPTRunCmdMemoryFreeNative.
	 */
	protected native  Object KPTRunCmdDictionaryGetLangListNative( Object pLanguage);


	/**
	 * Receives the dispatcher's input only if it is a KPTLanguage and null otherwise; the returned
	 * ByteBuffer uses the same framing as the language list, with longer dictionary records.
	 */
	protected native  Object KPTRunCmdDictionaryGetListNative( Object pLanguageId);



	/**
	 * Like the supported-modes call, this receives the KPTParamDictionary input object directly
	 * and returns a result code.
	 */
	protected native  int KPTRunCmdDictionaryGetStateNative(  Object pConfigData);


	protected native  int KPTRunCmdPackageInstallNative( Object pParamOut );


	protected native  int KPTRunCmdPackageUnInstallNative( int pPackageOrId );


	protected native  Object KPTRunCmdPackageGetInstalledNative();


	protected native  Object KPTRunCmdPackageGetAvailableNative(String pFilePath );






	protected native  int KPTRunCmdSuggestionsSetConfigNative(Object pConfigData, Object pCWData  );


	protected native  int KPTRunCmdSuggestionsGetConfigNative( Object pConfigData );


	protected native  int KPTRunCmdSuggestionsSelectLanguagesNative(int []pLanguageId,int count);


	protected native  int KPTRunCmdSuggestionsSelectDictionariesNative(int []pDictionariesIds,
			int pDictionariesCount);

	protected native  int KPTRunCmdSuggestionsSetConfigAppContextNative( Object pConfigData);


	protected native  Object KPTRunCmdSuggestionsGetSpellCorrectionSuggestionsNative( Object paramSuggestionsSpellCorrectionOperations );


	protected native  Object KPTRunCmdSuggestionsGetPhraseSuggestionsNative( int i, int j );


	protected native  int KPTRunCmdSuggestionsGetRevertedSuggestionNative(Object pParamOut); 





	/**
	 * The x and y positions are float arrays passed alongside int options; the Object result is
	 * for the caller to cast.
	 */
	protected native  Object KPTRunCmdSuggestionsGetSuggestionsNative( int pStartPosition ,float xPos[],float yPos[],int glidetype,int rtnSuggType,int prevSubWdMatchCnt, int nLatencyInPerct);




	protected native  Object KPTRunCmdSMSGetAvailableNative();


	protected native  int KPTRunCmdSMSConvertContentsNative(Object pConfigData );


	protected native  int KPTRunCmdSMSConvertBufferNative(Object pConfigData );


	/**
	 * Only pTimeout has no inline description; the other arguments carry their own notes.
	 */
	protected native  int KPTRunCmdLearnBufferNative(
			String 		pData,			// string containing the text
			int 		pCount,			// number of characters in the text
			int 		pWldFlag,		// if this is a wild card word to be learnt 
			int 		pLevel,			// requested node level for the learning nodes
			int 		pSynch,			// synchronous(blocking) call
			int 	pTimeout
	);

	protected native  int KPTRunCmdLearnBufferWithPruneNative( String pData,		// string containing the text
			int pCount,			// number of characters in the text
			String pDigitBuff,
			int pDepth,
			int pWldFlag,		// if this is a wild card word to be learnt 
			int pLevel,			// requested node level for the learning nodes
			int pSynch			// synchronous(blocking) call
	);

	protected native  int KPTRunCmdLearnContentsNative(int pWldFlag, int pLevel, int pSynch, int pTimeout);


	protected native  int KPTRunCmdLearnFileRunNative(
			String pFilePath,
			int pWildcard,
			int pLevel, 
			boolean pFlushMappings, 
			int pMinFilterWordCount);

	protected native  int KPTRunCmdLearnSetOptionsNative( int pMaxThread, Object pResultBuf );


	protected native  int KPTRunCmdLearnGetOptionsNative( Object pResultBuf );


	protected native  int KPTRunCmdUnLearnLocFileNative(String pPath_to_locfile,int pCurrentFileIndex,int pNextFileIndex,int pSetCheckPoint);


	protected native  int KPTRunCmdUnLearnBufferNative(String pInStringToRemove, int pCount, int pEndOrBuffer);


	protected native  int KPTRunCmdSetAppContextAppNameNative( Object pConfigData  );

	protected native  Object KPTRunCmdPersonalViewPageNative( int start, int offset,int pViewId);


	/**
	 * Takes a String array and an int array with a start id and a count, so a caller can name
	 * words either by text or by id.
	 */
	protected native  int KPTRunCmdPersonalRemoveWordsNative(String []pParam, int []pIds,int pParamAction,int pStartId, int pCount);

	protected native  int KPTRunCmdPersonalRemoveAllNative();

	protected native  int KPTRunCmdPersonalImportFromFileNative( String pFileNam, int pFormat  );

	protected native  int KPTRunCmdPersonalExportToFileNative( String pFileName, int pFormat );

	protected native  int KPTRunCmdPersonalAddWordsNative( String [] pParam, int pCount  );

	protected native  int KPTRunCmdPersonalOpenViewNative( Object pParamOut  );


	protected native  int KPTRunCmdPersonalGetIdForWordNative(  Object pConfigData);

	protected native  int KPTRunCmdPersonalGetWordForIdNative(  Object pConfigData);

	protected native  int KPTRunCmdPersonalGetEntryCountNative(  Object pConfigData);



	protected native  int KPTRunCmdPersonalCloseViewNative(  Object pConfigData);



	protected native  int KPTRunCmdPersonalGetConfigNative( Object paramPersonalConfigOperations );

	protected native  int KPTRunCmdPersonalSetConfigNative(int pConfigData );



	/**
	 * KPTDictionaryDispatcher passes the handle read from the end of each list buffer, after it
	 * has finished reading that buffer, and returns this call's status as the command's final
	 * status.
	 */
	protected native  int KPTRunCmdMemoryFreeNative(int pResultCode );


	protected native  int KPTRunCmdUserLoadNative();


	protected native  int KPTRunCmdUserUnLoadNative();


	protected native  int KPTRunCmdUserLoginNative(	String pUserData,
			int pUpdateFlag,
			int flag );


	protected native  int KPTRunCmdUserLogoutNative();


	protected native  int KPTRunCmdUserGetCurrentNative( Object pParamOut);


	protected native  Object KPTRunCmdUserGetAvailableNative();


	protected native  int KPTRunCmdUserCreateNative(String pParam);


	protected native  int KPTRunCmdUserDestroyNative(String pUser);

	protected native  int KPTRunCmdUserDestroyAllNative();

	protected native  int KPTRunCmdUserSaveNative();



	protected native  Object KPTRunCmdKeyMapGetOpenNative();


	protected native  Object KPTRunCmdKeyMapGetActiveNative();



	protected native  int KPTRunCmdKeyMapCloseNative(	Object pParamOut,
			String pOpenKeyMapLayoutName,
			String pModifierName );



	protected native  Object KPTRunCmdKeyMapGetAvailableNative();


	protected native  Object KPTRunCmdKeyMapQueryNative( Object pQueryData,
			Object pKeyMapDetails ,
			boolean withlayout,

			int start, 

			int db_included
	);



	protected native  int KPTRunCmdKeyMapDeleteNative(	Object pParamOut,
			String pOpenKeyMapLayoutName,
			String pModifierName );



	protected native  int KPTRunCmdKeyMapSaveNative( Object  pParamOut, 
			Object pOpenKeyMapLayoutName );


	protected native  Object KPTRunCmdKeyMapGetLayoutNative( int pDeviceId,
			String pOpenKeyMapLayoutName,
			String pModifierName,
			String pLocale,
			String pDefaultLayoutName,
			int pItemsIncludedBitMap
	);


	protected native  int KPTRunCmdKeyMapOpenNative(
			Object  pParamOut, 
			Object pActiveKeyMapLayout,
			Object pProposedLayoutKeyMap);



	protected native  int KPTRunCmdKeyMapSetLayoutNative( Object pParamOut,
			Object pOpenKeyMapLayoutName,
			int pKeyCount, Object pLayoutDetails[]);



	protected native  int KPTRunCmdKeyMapSetLayoutDetailsNative( int pKeyIndex, 
			int pKeyId,
			float pWidth,
			int pHeight,
			int pWidth1, 
			Object[] pValue,
			Object[] pLabelText 
	);



	protected native  int KPTRunCmdKeyMapSetActiveNative( int pKeyMapCount, 
			int pModifiers[],
			Object[] pKeyMapLayoutName,
			Object[] pKeyLayout,
			Object[] pLanguage,
			Object[] pLayout,
			int pFlags [] 
	);








	protected native  int KPTRunCmdAtrRemoveWordNative( String pWord );



	protected native  int KPTRunCmdAtrAddWordNative(
			String pWord, 
			String pRedirectWord );



	protected native  int KPTRunCmdAtrGetAtrWordNative( String pWord,		//	Word to be searched for.
			Object pResultData);//Filled with OutParam 

	protected native  Object KPTRunCmdAtrGetAtrListNative( Object pResultData);// filled with output



	/**
	 * The modifier order "native protected" means the same as "protected native" used elsewhere in
	 * this class.
	 */
	native protected  int KPTRunCmdLicenseWithKeyNative( Object pLicData);


	native protected  int KPTRunCmdLicenseWithFileNative( String pFileName);


	/**
	 * This licensing call is the only one here that takes its data as a raw byte array.
	 */
	native protected  int KPTRunCmdLicenseFrameworkNative( byte [] pLicData);




	native protected  int KPTRunCmdInputMgrResetNative();





	/**
	 * This one has no protected modifier, so it is visible only to classes in this package, not to
	 * subclasses elsewhere.
	 */
	native int KPTRunCmdAtrRemoveAllWordsNative();

}

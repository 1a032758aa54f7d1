/*
 * Turns dictionary commands into calls on the native library and turns its replies into status
 * codes and Java objects. The single-parameter dispatch checks each input's runtime type before
 * any native call. For the two list commands it decodes a little-endian ByteBuffer returned by
 * native code into KPTLanguage or KPTParamDictionary arrays, hands the array to the output object,
 * and then frees the native result through the handle stored at the end of the buffer. The array
 * dispatch packs KPTParamDictionary settings into parallel primitive arrays for a single native
 * set-states call.
 */
package com.priroto.adaptxt.core.coreapi;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class KPTDictionaryDispatcher extends KPTDispatcher {

	/**
	 * Any command not matched below leaves operationResult at KPT_SC_ERROR, so unknown commands
	 * fail rather than being ignored silently.
	 */
	@Override
	KPTTypes.KPTStatusCode dispatch(KPTCommands.KPTCmd pCmdId,KPTParamBase pParamIn,KPTParamBase pParamOut) {

		KPTTypes.KPTStatusCode operationResult = KPTTypes.KPTStatusCode.KPT_SC_ERROR;

		switch (pCmdId) {

			case KPTCMD_DICT_GETSUPPORTEDMODES:
			{
				// If the input is not a KPTParamDictionary, the native method is never called and
				// the result is KPT_SC_ERROR; otherwise the native int result code is mapped
				// through getSC and then KPTGetStatusCode.
				operationResult = ((pParamIn instanceof KPTParamDictionary) ?
						KPTTypes.KPTGetStatusCode(KPTTypes.getSC(KPTRunCmdDictionaryGetSupportedModesNative(pParamIn))) : 
							KPTTypes.KPTStatusCode.KPT_SC_ERROR);
			}
			break;



			case KPTCMD_DICTIONARY_GETIDFORWORD:
			{
				// This path requires a KPTParamSubjectDictionaryWordIdOperations instead of a
				// KPTParamDictionary; any other input type yields KPT_SC_ERROR without a native
				// call.
				operationResult = (pParamIn instanceof KPTParamSubjectDictionaryWordIdOperations ? 
						KPTTypes.KPTGetStatusCode( KPTTypes.getSC(KPTRunCmdDictionaryGetIdForWordNative
								( pParamIn ) ) ) : KPTTypes.KPTStatusCode.KPT_SC_ERROR);
			}
			break;





			case KPTCMD_DICT_GETLANGLIST:
			{
				// An input of any other type, or null, is passed to the native side as null rather
				// than rejected.
				final KPTLanguage language = pParamIn instanceof KPTLanguage ? (KPTLanguage) pParamIn : null;

				// If the output is not a KPTParamDictOperations, no native call is made and the
				// status stays KPT_SC_ERROR.
				if(pParamOut instanceof KPTParamDictOperations) {
					ByteBuffer pResultData = (ByteBuffer)KPTRunCmdDictionaryGetLangListNative(language);
					// ByteBuffer defaults to big-endian, and every later getInt depends on this
					// setting; without it a count of 3 would read as 50331648.
					pResultData.order(ByteOrder.LITTLE_ENDIAN);
					// The buffer begins with the native result code; the language count, the
					// records and the handle follow it in that order.
					int result = pResultData.getInt();

					if(!KPTTypes.KPTIsResultSuccess(result))
					{	
						operationResult = KPTTypes.KPTGetStatusCode(KPTTypes.getSC(result));	
						// This break leaves the switch with the failing status, so the count, the
						// records and the trailing handle are not read.
						break;
					}

					// This success status is provisional, because the status from the memory-free
					// call replaces it at the end.
					operationResult = KPTTypes.KPTGetStatusCode(KPTTypes.getSC(result));

					// Each record is an id int, a name length int with that many bytes, and a code
					// length int with its bytes; for example, id 7 with name "English" and code
					// "en" takes 4+4+7+4+2 = 21 bytes.
					int iLen = pResultData.getInt();

					final KPTLanguage[] pList = new KPTLanguage[iLen];


					for(int i=0;i<iLen;i++) {

						final int iId = pResultData.getInt();
						final int iValLen = pResultData.getInt();
						final byte[] name = new byte[iValLen];
						pResultData.get(name, 0, iValLen);

						// new String(byte[]) decodes with the platform default charset, so the
						// names depend on that charset.
						final String sLangName = new String(name);


						final int iValLenLang = pResultData.getInt();
						final byte[] lang = new byte[iValLenLang];
						pResultData.get(lang, 0, iValLenLang);

						final String sLangCode = new String(lang);

						pList[i] = new KPTLanguage(1,sLangName,sLangCode);
						pList[i].setId(iId);


					}

					// The handle can only be read after every record has been consumed, because
					// its position is fixed by the lengths of everything before it.
					final int iHandle = pResultData.getInt();
					((KPTParamDictOperations) pParamOut).setLangList(pList);

					// The returned status reflects the free call, not the list read, so a
					// successful read followed by a failed free reports the free's failure.
					operationResult = KPTTypes.KPTGetStatusCode(KPTTypes.getSC(KPTRunCmdMemoryFreeNative(iHandle)));


				}

				break;
			}

			case KPTCMD_DICT_GETLIST:
			{
				final KPTLanguage languageObj = pParamIn instanceof KPTLanguage ? (KPTLanguage) pParamIn : null;

				if(pParamOut instanceof KPTParamDictOperations) {
					// Same buffer framing as the language list (result code, count, records,
					// handle), but each dictionary record carries more fields.
					ByteBuffer pResultData = (ByteBuffer)KPTRunCmdDictionaryGetListNative(languageObj);
					pResultData.order(ByteOrder.LITTLE_ENDIAN);
					int result = pResultData.getInt();

					if(!KPTTypes.KPTIsResultSuccess(result))
					{	
						operationResult = KPTTypes.KPTGetStatusCode(KPTTypes.getSC(result));	
						break;
					}

					operationResult = KPTTypes.KPTGetStatusCode(KPTTypes.getSC(result));



					final int iLen = pResultData.getInt();

					final KPTParamDictionary[] pList = new KPTParamDictionary[iLen];


					for(int i=0;i<iLen;i++) {

						// Every entry is built with the bit number of KPTCMD_DICT_GETLIST and is
						// then filled by setDictState and setDictInfo below.
						pList[i] = new KPTParamDictionary(KPTCommands.KPTCmd.KPTCMD_DICT_GETLIST.getBitNumber());



						final int iId = pResultData.getInt();
						final int iValLen = pResultData.getInt();
						final byte[] name = new byte[iValLen];
						pResultData.get(name, 0, iValLen);

						final String sDictName = new String(name);

						final int iValLen1 = pResultData.getInt();
						// asCharBuffer views the remaining bytes as chars in the buffer's
						// little-endian order, but it does not move this buffer's position, which
						// is why the position is advanced by hand next; if fewer than iValLen1
						// chars remain, substring throws.
						final String sDictPath =  pResultData.asCharBuffer().toString().substring(0,iValLen1);

						// the path is stored as UTF-16 chars, two bytes each
						pResultData.position(pResultData.position() + iValLen1*2);


						final int iLangId = pResultData.getInt();
						final int iValLenLang = pResultData.getInt();
						final byte[] lang = new byte[iValLenLang];
						pResultData.get(lang, 0, iValLenLang);

						// Despite its name, sLangName holds the language name bytes that follow
						// the language id.
						final String sLangName = new String(lang);

						final int iValLenLangCode = pResultData.getInt();
						final byte[] langCode = new byte[iValLenLangCode];
						pResultData.get(langCode, 0, iValLenLangCode);

						final String sLangCode = new String(langCode);

						final KPTLanguage lang2 = new KPTLanguage(1, sLangName, sLangCode);
						lang2.setId(iLangId);


						// This priority goes to setDictInfo, while the second priority read below
						// goes to setDictState; the wire format carries both.
						final int iPriority = pResultData.getInt();

						// getDictState
						final int iAvai = pResultData.getInt();
						final int iLicSteInt = pResultData.getInt();
						// byte is signed, so a flag byte of 0x80 or higher reads as negative and
						// becomes false; only 1 to 127 give true.
						final byte b = pResultData.get();
						final Boolean bActive = b > 0 ? true : false;
						final int iPriority2 = pResultData.getInt();

						final byte b2 = pResultData.get();
						final Boolean bLoaded = b2 > 0 ? true : false;
						final int iPackState = pResultData.getInt();
						pList[i].setDictState(iAvai, iLicSteInt, bActive, iPriority2, bLoaded, iPackState);
						pList[i].setDictInfo(iId, sDictName, sDictPath, lang2, iPriority);

					}

					// As in the language list, the handle follows the last record and the free
					// call's status becomes the result.
					final int iHandle = pResultData.getInt();
					((KPTParamDictOperations) pParamOut).setDictList(pList);

					operationResult = KPTTypes.KPTGetStatusCode(KPTTypes.getSC(KPTRunCmdMemoryFreeNative(iHandle)));

				}

			}
			break;

			case KPTCMD_DICT_GETSTATE:
			{
				// Same pattern as GETSUPPORTEDMODES: a KPTParamDictionary input is required, and
				// otherwise the result is KPT_SC_ERROR with no native call.
				operationResult = ((pParamIn instanceof KPTParamDictionary) ?
						KPTTypes.KPTGetStatusCode(KPTTypes.getSC(KPTRunCmdDictionaryGetStateNative(pParamIn))) : 
							KPTTypes.KPTStatusCode.KPT_SC_ERROR);
			}
			break;


			default:
				break;
		}

		return operationResult;
	}


	/**
	 * Only KPTCMD_DICT_SETSTATES is handled; every other command returns KPT_SC_ERROR.
	 */
	@Override
	KPTTypes.KPTStatusCode dispatch(KPTCommands.KPTCmd pCmdId,KPTParamBase []pParamIn,KPTParamBase[] pParamOut) {


		KPTTypes.KPTStatusCode operationResult = KPTTypes.KPTStatusCode.KPT_SC_ERROR;

		switch (pCmdId) {

			case KPTCMD_DICT_SETSTATES:
			{
				// This checks the array's runtime type, so a KPTParamBase[] that merely holds
				// dictionaries fails the test, as does null; the pParamOut array is not used.
				if(pParamIn instanceof KPTParamDictionary[])
				{

					// Index i in each array describes the same dictionary, and size is passed so
					// the native side knows how many entries every array holds.
					int size = pParamIn.length;
					int fieldMask[] = new int[size];
					int compId[] = new int[size];
					boolean active[] = new boolean[size];
					int priority[] = new int[size];
					boolean bLoad[] = new boolean[size];
					int licStati[] = new int[size];

					for( int i = 0; i < size; i++ )
					{
						fieldMask[i] = ((KPTParamDictionary)pParamIn[i]).getFieldMaskState();
						compId[i] = ((KPTParamDictionary)pParamIn[i]).getComponentId();
						active[i] = ((KPTParamDictionary)pParamIn[i]).isDictActive();
						priority[i] = ((KPTParamDictionary)pParamIn[i]).getDictPriority();
						bLoad[i] = ((KPTParamDictionary)pParamIn[i]).isDictLoaded();
						// getLicenseState() must not return null here, or the loop throws before
						// the native call.
						licStati[i] = ((KPTParamDictionary)pParamIn[i]).getLicenseState().getLicenseStateInt();
					}

					operationResult =  KPTTypes.KPTGetStatusCode(KPTTypes.getSC(
							KPTRunCmdDictionarySetStatesNative
							(size,fieldMask,compId,active,priority,bLoad,licStati)));
				}
			}
			break;


			default:
				break;
		}


		return operationResult;
	}
}

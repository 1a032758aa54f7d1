/*
 * Maps suggestion engine commands to native calls and returns their status as a KPTStatusCode. For
 * get suggestions, phrase suggestions and spell corrections, native code returns a little-endian
 * ByteBuffer that starts with a status int. On success the method decodes a count and a run of
 * entries into KPTSuggEntry objects and stores them on the input parameter. It then reads a
 * trailing memory handle and passes it to KPTRunCmdMemoryFreeNative, whose status becomes the
 * result. The other commands pass the input to native code, and set-config also passes out. A
 * wrong parameter type, or an unlisted command, yields KPT_SC_ERROR. Phrase suggestions read the
 * suggestion set handle that get suggestions stores on the same parameter object.
 */
package com.priroto.adaptxt.core.coreapi;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.CharBuffer;

public class KPTSuggestionEngineDispatcher extends KPTDispatcher
{
    @Override
    KPTTypes.KPTStatusCode dispatch(KPTCommands.KPTCmd command, KPTParamBase in, KPTParamBase out) {

        KPTTypes.KPTStatusCode result = KPTTypes.KPTStatusCode.KPT_SC_ERROR;


        switch (command)
        {
            case KPTCMD_SUGGS_GETSUGGESTIONS: {
                if (!(in instanceof KPTParamSuggestion)) {
                    return result;
                }
                // With no glide request, empty arrays and zero counts are passed, so native code
                // never receives null coordinate arrays on this path.
                float[] xCoordinates = new float[0];
                float[] yCoordinates = new float[0];
                int suggTypeOptions = 0;
                int glideSessionState = 0;
                int numCoordinates = 0;
                if (((KPTParamSuggestion) in).getGlideSuggRequest() != null) {
                    xCoordinates = ((KPTParamSuggestion) in).getGlideSuggRequest().getXCoordinateValues();
                    yCoordinates = ((KPTParamSuggestion) in).getGlideSuggRequest().getYCoordinateValues();
                    // Both arrays must be present and of equal length; for example, 5 x values and
                    // 4 y values return KPT_SC_INVALIDARGUMENT before any native call.
                    if (xCoordinates == null || yCoordinates == null) {
                        return KPTTypes.KPTStatusCode.KPT_SC_INVALIDARGUMENT;
                    }

                    numCoordinates = xCoordinates.length;
                    if (numCoordinates != yCoordinates.length) {
                        return KPTTypes.KPTStatusCode.KPT_SC_INVALIDARGUMENT;
                    }

                    suggTypeOptions = ((KPTParamSuggestion) in).getGlideSuggRequest().getSuggTypeOptions();
                    glideSessionState = ((KPTParamSuggestion) in).getGlideSuggRequest().getGlideSessionState();
                }
                ByteBuffer returnedValues = (ByteBuffer) KPTRunCmdSuggestionsGetSuggestionsNative(((KPTParamSuggestion) in).getSuggestionRequestTag(),
                        xCoordinates, yCoordinates, numCoordinates, suggTypeOptions, glideSessionState, ((KPTParamSuggestion) in).getPageRequestID());
                // The byte order must be set before the first read, and the char views created
                // below inherit it, so text is decoded as UTF-16LE.
                returnedValues.order(ByteOrder.LITTLE_ENDIAN);
                int status = returnedValues.getInt(); //getStatusCode
                KPTTypes.KPTStatusCode res = KPTTypes.KPTStatusCode.KPT_SC_ERROR;
                // On failure only the status is consumed, so no entries are stored and no handle
                // is freed.
                if (!KPTTypes.KPTIsResultSuccess(status)) {
                    res = KPTTypes.KPTGetStatusCode(KPTTypes.getSC(status));
                    result = res;
                    break;
                }

                //Status is success
                res = KPTTypes.KPTGetStatusCode(KPTTypes.getSC(status));
                // The set handle is saved on the parameter, where the phrase suggestion command
                // later reads it through getSuggestionSet.
                int suggestionsSet = returnedValues.getInt();    //suggestion set handle

                ((KPTParamSuggestion) in).setSuggestionSet(suggestionsSet);

                int count = returnedValues.getInt();    //count

                // This one-byte end-of-page flag sits between the count and the first entry, so
                // dropping this read would misalign every field after it.
                byte eop = returnedValues.get();        //is eop

                KPTSuggEntry[] suggEntries = new KPTSuggEntry[count];
                for (int i = 0; i < count; i++) {
                    suggEntries[i] = new KPTSuggEntry();
                    int suggestionID = returnedValues.getInt(); //sugg id
                    suggEntries[i].setSuggestionId(suggestionID);

                    int suggestionType = returnedValues.getInt();   //sugg type
                    suggEntries[i].setSuggestionType(suggestionType);

                    int suggestionLength = returnedValues.getInt(); //sugg length in #characters.
                    suggEntries[i].setSuggestionLength(suggestionLength);

                    // Only this layout has the personal dictionary byte; the phrase and spell
                    // layouts go straight from length to byte size.
                    byte isPersonalDict = returnedValues.get();     //is a personal dict word or not. 0- no, else yes
                    suggEntries[i].setIsPersonalDictWord(isPersonalDict);

                    // The byte size is discarded, and the position is advanced by the character
                    // length instead.
                    returnedValues.getInt();      // skip the sugg size in bytes

                    // The view starts at the current position but does not move it, so the
                    // position is advanced by length times 2 afterwards; a 5-character suggestion
                    // moves it 10 bytes.
                    CharBuffer buffer = returnedValues.asCharBuffer();
                    // The strict comparison sets the string only when characters remain beyond it;
                    // for example, a length of 4 with 6 characters left sets it, but exactly 4
                    // left keeps it null.
                    if (buffer.length() > suggestionLength) {
                        CharSequence chars = buffer.subSequence(0, suggestionLength);
                        String suggestionString = chars.toString();
                        suggEntries[i].setSuggestionString(suggestionString);
                    }

                    ((Buffer) returnedValues).position(returnedValues.position() + suggestionLength * 2 /*2 bytes for Unicode characters*/);
                }

                // This handle follows the last entry and is read only after every entry has been
                // consumed.
                int memHandle = returnedValues.getInt();  //freeAllocatedMemHandle.

                ((KPTParamSuggestion) in).setSuggestionEntries(suggEntries);
                ((KPTParamSuggestion) in).setCount(count);
                ((KPTParamSuggestion) in).setIsEOP(eop);
                //All buffers copied to Java.  Free Native Memory.
                res = KPTTypes.KPTGetStatusCode(KPTTypes.getSC(status));
                // The returned result is the status of the free call, not of the fetch.
                int freeStatus = KPTRunCmdMemoryFreeNative(memHandle);
                res = KPTTypes.KPTGetStatusCode(KPTTypes.getSC(freeStatus));
                result = res;
                break;
            }

            case KPTCMD_SUGGS_GETREVERTTEDSUGGESTION:
            {
                if( !(in instanceof KPTParamSuggestion) )
                {
                    return result;
                }
                int status = KPTRunCmdSuggestionsGetRevertedSuggestionNative(in);
                result = KPTTypes.KPTGetStatusCode(KPTTypes.getSC(status));
                break;
            }

            case KPTCMD_SUGGS_GETPHRASESUGGESTION:
            {
                if( !(in instanceof KPTParamSuggestion) )
                {
                    return result;
                }

                // The handle saved by the get suggestions command is sent back along with the
                // selected suggestion id.
                ByteBuffer returnedValues = (ByteBuffer) KPTRunCmdSuggestionsGetPhraseSuggestionsNative( ((KPTParamSuggestion)in).getSuggestionSet(),
                        ((KPTParamSuggestion)in).getSuggestionID() );
                returnedValues.order(ByteOrder.LITTLE_ENDIAN);
                int status =  returnedValues.getInt();    //getStatusCode
                KPTTypes.KPTStatusCode res = KPTTypes.KPTStatusCode.KPT_SC_ERROR;
                if( !KPTTypes.KPTIsResultSuccess(status) )
                {
                    res = KPTTypes.KPTGetStatusCode(KPTTypes.getSC(status));
                    result = res;
                    break;
                }

                //Status is success
                res = KPTTypes.KPTGetStatusCode(KPTTypes.getSC(status));
                // In this layout the count follows the status directly, with no set handle and no
                // end-of-page byte.
                int count = returnedValues.getInt();    //count

                KPTSuggEntry[] suggEntries = new KPTSuggEntry[count];
                for(int i=0;i<count;i++)
                {
                    suggEntries[i] = new KPTSuggEntry();
                    int suggestionID = returnedValues.getInt();
                    suggEntries[i].setSuggestionId(suggestionID);

                    int suggestionType = returnedValues.getInt();
                    suggEntries[i].setSuggestionType(suggestionType);

                    int suggestionLength = returnedValues.getInt();
                    suggEntries[i].setSuggestionLength(suggestionLength);

                    returnedValues.getInt();      // skip the sugg size in bytes
                    CharBuffer buffer = returnedValues.asCharBuffer();
                    // toString copies every remaining character, including later entries and the
                    // trailing handle; substring keeps the first suggestionLength, and a length
                    // beyond what remains throws StringIndexOutOfBoundsException.
                    String suggestionString = buffer.toString();
                    suggestionString = suggestionString.substring(0, suggestionLength);
                    ((Buffer) returnedValues).position(returnedValues.position() + suggestionLength*2 /*2 bytes for Unicode characters*/);

                    suggEntries[i].setSuggestionString(suggestionString);
                }
                int memHandle = returnedValues.getInt();  //freeAllocatedMemHandle.

                ((KPTParamSuggestion)in).setSuggestionEntries(suggEntries);
                ((KPTParamSuggestion)in).setCount(count);

                //All buffers copied to Java.  Free Native Memory.
                res = KPTTypes.KPTGetStatusCode(KPTTypes.getSC(status));
                // As with get suggestions, the status of the free call becomes the result.
                int freeStatus = KPTRunCmdMemoryFreeNative(memHandle);
                res = KPTTypes.KPTGetStatusCode(KPTTypes.getSC(freeStatus));
                result = res;
                break;
            }

            case KPTCMD_SUGGS_GETSPELLCORRECTIONS:
            {
                if( !(in instanceof KPTParamSpellCheckerSuggestion) )
                {
                    return result;
                }

                // The whole parameter is handed to native code, which reads the word to check from
                // it.
                ByteBuffer returnedValues = (ByteBuffer) KPTRunCmdSuggestionsGetSpellCorrectionSuggestionsNative(in);
                returnedValues.order(ByteOrder.LITTLE_ENDIAN);
                int status =  returnedValues.getInt(); //getStatusCode
                KPTTypes.KPTStatusCode res = KPTTypes.KPTStatusCode.KPT_SC_ERROR;
                if( !KPTTypes.KPTIsResultSuccess(status) )
                {
                    res = KPTTypes.KPTGetStatusCode(KPTTypes.getSC(status));
                    result = res;
                    break;
                }

                //Status is success
                res = KPTTypes.KPTGetStatusCode(KPTTypes.getSC(status));

                // One int between the status and the count is read and discarded to keep the
                // position aligned.
                returnedValues.getInt(); //skipped value

                int count = returnedValues.getInt(); //count

                KPTSuggEntry[] suggEntries = new KPTSuggEntry[count];
                for(int i=0;i<count;i++)
                {
                    suggEntries[i] = new KPTSuggEntry();
                    int suggestionID = returnedValues.getInt(); //sugg id
                    suggEntries[i].setSuggestionId(suggestionID);

                    int suggestionType = returnedValues.getInt();   //sugg type
                    suggEntries[i].setSuggestionType(suggestionType);

                    int suggestionLength = returnedValues.getInt(); //sugg length in #characters.
                    suggEntries[i].setSuggestionLength(suggestionLength);

                    returnedValues.getInt();      // skip the sugg size in bytes
                    CharBuffer buffer = returnedValues.asCharBuffer();
                    String suggestionString = buffer.toString();
                    suggestionString = suggestionString.substring(0, suggestionLength);
                    ((Buffer) returnedValues).position(returnedValues.position() + suggestionLength*2 /*2 bytes for Unicode characters*/);

                    suggEntries[i].setSuggestionString(suggestionString);
                }
                int memHandle = returnedValues.getInt();  //freeAllocatedMemHandle.

                ((KPTParamSpellCheckerSuggestion)in).setSuggestionEntries(suggEntries);
                ((KPTParamSpellCheckerSuggestion)in).setCount(count);

                //All buffers copied to Java.  Free Native Memory.
                res = KPTTypes.KPTGetStatusCode(KPTTypes.getSC(status));
                int freeStatus = KPTRunCmdMemoryFreeNative(memHandle);
                res = KPTTypes.KPTGetStatusCode(KPTTypes.getSC(freeStatus));
                result = res;
                break;
            }

            case KPTCMD_SUGGS_GETCONFIG:
            {
                if( !(in instanceof KPTParamSuggestionConfig) ) {
                    return result;
                }
                int status = KPTRunCmdSuggestionsGetConfigNative(in);
                result = KPTTypes.KPTGetStatusCode(KPTTypes.getSC(status));
                break;
            }

            case KPTCMD_SUGGS_SETCONFIG:
            {
                if( !(in instanceof KPTParamSuggestionConfig) ) {
                    return result;
                }
                // This is the only case that passes out to native code.
                int status = KPTRunCmdSuggestionsSetConfigNative(in, out);
                result = KPTTypes.KPTGetStatusCode(KPTTypes.getSC(status));
                break;
            }

            case KPTCMD_SUGGS_SELECTLANGUAGES:
            {
                if( !(in instanceof KPTParamSuggestionConfig) ) {
                    return result;
                }
                // The language id value and the count are passed as separate arguments.
                int status = KPTRunCmdSuggestionsSelectLanguagesNative( ((KPTParamSuggestionConfig)in).getLanguageId(),((KPTParamSuggestionConfig)in).getNumLanguages());
                result = KPTTypes.KPTGetStatusCode(KPTTypes.getSC(status));
                break;
            }

            case KPTCMD_SUGGS_SELECTDICTIONARIES:
            {
                // Unlike the other cases, a parameter of the wrong type is not rejected here;
                // native code instead receives a null array and a count of 0.
                int numComponents=0;
                int[] componentID;
                if(in instanceof KPTParamSuggestionConfig )
                {
                    componentID = ((KPTParamSuggestionConfig)in).getComponentId();
                    numComponents = ((KPTParamSuggestionConfig)in).getNumComponents();
                }
                else
                {
                    componentID = null;
                }

                int status = KPTRunCmdSuggestionsSelectDictionariesNative(componentID, numComponents);
                result = KPTTypes.KPTGetStatusCode(KPTTypes.getSC(status));
                break;
            }

            case KPTCMD_SETAPPCTXTSTATE:
            {
                if(!(in instanceof KPTParamSuggestionConfig))
                {
                    return result;
                }
                // The whole config parameter is passed to native code for the app context state.
                int status = KPTRunCmdSuggestionsSetConfigAppContextNative(in);
                result = KPTTypes.KPTGetStatusCode(KPTTypes.getSC(status));
                break;
            }

            case KPTCMD_SUGGS__SETAPPCONTEXT_NAME:
            {
                if(!(in instanceof KPTParamAppContextInfo))
                {
                    return result;
                }
                // This case requires a KPTParamAppContextInfo rather than the suggestion config
                // type.
                int status = KPTRunCmdSetAppContextAppNameNative(in);
                result = KPTTypes.KPTGetStatusCode(KPTTypes.getSC(status));
                break;
            }

            // An unlisted command returns KPT_SC_ERROR.
            default: break;
        }
        return result;
    }
}

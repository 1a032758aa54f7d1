/*
 * Routes InputManager commands to native calls and turns each native result code into a
 * KPTTypes.KPTStatusCode. The single dispatch method switches on the command and checks that the
 * parameter object has the class that command expects. It then reads arguments from that object's
 * getters and calls the matching native function. Most commands return a plain integer code. Six
 * commands instead return a ByteBuffer that starts with a result code, carries a reply record of
 * little-endian ints and UTF-16 text, and ends with a memory handle. That handle is passed to
 * KPTRunCmdMemoryFreeNative, and the result of that free call becomes the returned status.
 */
package com.priroto.adaptxt.core.coreapi;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 
 *  KPTInputManagerDispatcher deals with commands concerning the InputManager component of the adaptxt Core API.
 */

public class KPTInputManagerDispatcher extends KPTDispatcher {
    /**
     * Constructor
     */
    public KPTInputManagerDispatcher() {}


    /**
     * Call dispatch with cmd , param and otherParam.
     * @param cmd Command ID
     * @param param parameters
     * @param otherParam additional parameters
     * @return InputManager Status Code, returned by adaptxt core.
     */
    @Override
    KPTTypes.KPTStatusCode dispatch(KPTCommands.KPTCmd cmd, KPTParamBase param, KPTParamBase otherParam) {
        // Every path through the switch assigns retval before its break, so this starting value
        // acts only as a definite default.
        KPTTypes.KPTStatusCode retval = KPTTypes.KPTStatusCode.KPT_SC_ERROR;

        // Nearly every case checks param with instanceof before casting it, so a wrong or null
        // param gives KPT_SC_ERROR and not a ClassCastException. RESET and FREEZEWORD handle param
        // differently. A null cmd makes the enum switch throw NullPointerException.
        switch (cmd) {
            case KPTCMD_INPUTMGR_INSERTCHAR: {
                if (!(param instanceof KPTParamInputInsertion)) {
                    retval = KPTTypes.KPTStatusCode.KPT_SC_ERROR;
                    break;
                }

                int offset;
                int ResultCode;
                String SuggestionStr;
                int startIndex;

                // The native call returns an Object, which is cast to ByteBuffer. Its only inputs
                // are the char, its attributes and its id.
                ByteBuffer InsertCharbuffer = (ByteBuffer) KPTRunCmdInputMgrInsertCharNative(((KPTParamInputInsertion) param).getInsertChar(),
                        ((KPTParamInputInsertion) param).getAttributesInsertChar(),
                        ((KPTParamInputInsertion) param).getIdInsertChar());
                // ByteBuffer reads big-endian by default, but the reply is little-endian, so
                // without this call every getInt below would come back byte-swapped. The
                // asCharBuffer views made later take over this order too.
                InsertCharbuffer.order(ByteOrder.LITTLE_ENDIAN);

                // The first int is the native result code. The layout after it is the reply
                // status, then the memory handle. When the status is 4, a record sits before the
                // handle: a skipped int, start, end, remove-before, remove-after, autolearn, text
                // length, that many UTF-16 chars, and append-space.
                ResultCode = InsertCharbuffer.getInt();
                // On failure the status is built from this code and the case leaves at once. On
                // this path the trailing handle is never read and KPTRunCmdMemoryFreeNative is not
                // called.
                if (!KPTTypes.KPTIsResultSuccess(ResultCode)) {
                    retval = KPTTypes.KPTGetStatusCode(KPTTypes.getSC(ResultCode));
                    break;
                }
                //the reply status tells whether an insert character reply follows
                int AutoComplete = InsertCharbuffer.getInt();
                ((KPTParamInputInsertion) param).setInsertCharreplyStatus(AutoComplete);

                // Only the value 4 carries a record. Any other status skips
                // setInsertCharacterReply, stores just the status, and reads the handle next.
                if (AutoComplete == 4) {
                    //skip the first field
                    InsertCharbuffer.getInt();

                    // The fields are read in the fixed order of the native record. Reordering any
                    // of these reads would shift every field after it.
                    startIndex = InsertCharbuffer.getInt();
                    int endIndex = InsertCharbuffer.getInt();
                    int currRemoveBeforeCursor = InsertCharbuffer.getInt();
                    int currRemoveAfterCursor = InsertCharbuffer.getInt();
                    int autolearn = InsertCharbuffer.getInt();
                    int currSuggestionLength = InsertCharbuffer.getInt();//Suggestion Length

                    // asCharBuffer gives a view from the current position to the limit, so
                    // toString also holds every later byte read as chars. substring keeps only the
                    // first currSuggestionLength chars. A length larger than the chars left makes
                    // substring throw StringIndexOutOfBoundsException.
                    SuggestionStr = InsertCharbuffer.asCharBuffer().toString().substring(0, currSuggestionLength);

                    offset = InsertCharbuffer.position();
                    // The char view has its own position, so reading it left this buffer's
                    // position unchanged. The position is therefore moved by hand, two bytes per
                    // UTF-16 char. Example: text starting at byte 36 with length 5 moves the
                    // position to 46, where append-space begins.
                    InsertCharbuffer.position(offset + (currSuggestionLength * 2));

                    int currEnableAppendSpace = InsertCharbuffer.getInt();

                    ((KPTParamInputInsertion) param).setInsertCharacterReply(startIndex,
                            endIndex,
                            currRemoveBeforeCursor,
                            currRemoveAfterCursor,
                            autolearn, SuggestionStr,
                            currSuggestionLength,
                            currEnableAppendSpace);
                }
                // The last int is the handle of the native reply memory. The free call's result,
                // not the insert result, becomes the returned status.
                ResultCode =
                        KPTRunCmdMemoryFreeNative(InsertCharbuffer.getInt());
                retval = KPTTypes.KPTGetStatusCode(KPTTypes.getSC(ResultCode));
            }
            break;
            // Uses the same buffer protocol as INSERTCHAR, but for a batch of characters. Here the
            // suggestion count decides whether a record follows, and no skipped int comes before
            // the start index.
            case KPTCMD_INPUTMGR_INSERTCHAR_WITHAC: {
                if (!(param instanceof KPTParamInputInsertcharWithAC)) {
                    retval = KPTTypes.KPTStatusCode.KPT_SC_ERROR;
                    break;
                }

                // The characters, ids and attributes are split into three parallel arrays of
                // length cnt, where index i describes one character. If cnt exceeds the array from
                // getInsertChars, the loop throws ArrayIndexOutOfBoundsException. A negative cnt
                // makes the allocation throw NegativeArraySizeException.
                KPTInpMgrInsertChar[] insertChar = ((KPTParamInputInsertcharWithAC) param).getInsertChars();
                int cnt = ((KPTParamInputInsertcharWithAC) param).getInsertCharsCount();
                char[] chrArr = new char[cnt];
                int[] idArr = new int[cnt];
                int[] atrArr = new int[cnt];

                for (int i = 0; i < cnt; i++) {
                    chrArr[i] = (char) insertChar[i].getInsertChar();
                    idArr[i] = insertChar[i].getId();
                    atrArr[i] = insertChar[i].getAttributes();
                }

                int offset;
                int ResultCode;
                String SuggestionStr;
                int startIndex;

                ByteBuffer InsertCharbuffer = (ByteBuffer) KPTRunCmdInputInsertCharWithACNative(chrArr, idArr, atrArr, cnt);
                InsertCharbuffer.order(ByteOrder.LITTLE_ENDIAN);

                // The layout is result, then suggestion count. Only when the count is positive
                // does a record follow: start, end, remove-before, remove-after, autolearn,
                // length, UTF-16 text and attributes. The memory handle comes last in both cases.
                ResultCode = InsertCharbuffer.getInt();
                if (!KPTTypes.KPTIsResultSuccess(ResultCode)) {
                    retval = KPTTypes.KPTGetStatusCode(KPTTypes.getSC(ResultCode));
                    break;
                }

                int suggestionCount = InsertCharbuffer.getInt();

                // A count of zero or below means no record follows. Only the count is stored
                // through setCount, and the next int read is the handle.
                if (0 < suggestionCount) {
                    startIndex = InsertCharbuffer.getInt();
                    int endIndex = InsertCharbuffer.getInt();
                    int currRemoveBeforeCursor = InsertCharbuffer.getInt();
                    int currRemoveAfterCursor = InsertCharbuffer.getInt();
                    int autolearn = InsertCharbuffer.getInt();
                    int currSuggestionLength = InsertCharbuffer.getInt();//Suggestion Length
                    SuggestionStr = InsertCharbuffer.asCharBuffer().toString().substring(0, currSuggestionLength);

                    offset = InsertCharbuffer.position();
                    // Skips the text bytes, two per char, because the char view did not move this
                    // buffer's position.
                    InsertCharbuffer.position(offset + (currSuggestionLength * 2));

                    // One record is read here. suggestionCount itself is stored with it through
                    // setInsertSuggestionReply.
                    int suggestAttribs = InsertCharbuffer.getInt();
                    ((KPTParamInputInsertcharWithAC) param).
                            setInsertSuggestionReply(startIndex, endIndex,
                                    currRemoveBeforeCursor,
                                    currRemoveAfterCursor,
                                    autolearn, SuggestionStr,
                                    currSuggestionLength, suggestAttribs,
                                    suggestionCount);
                } else {
                    ((KPTParamInputInsertcharWithAC) param).setCount(suggestionCount);
                }

                // As in INSERTCHAR, the status of freeing the handle is what dispatch returns.
                ResultCode = KPTRunCmdMemoryFreeNative(InsertCharbuffer.getInt());
                retval = KPTTypes.KPTGetStatusCode(KPTTypes.getSC(ResultCode));
            }
                        break;
            // Sends a batch of characters like INSERTCHAR_WITHAC, but reads back a list of
            // suggestion entries and not a single record.
            case KPTCMD_INPUTMGR_PREINSERTCHAR: {
                if (!(param instanceof KPTParamInputPreInsert)) {
                    retval = KPTTypes.KPTStatusCode.KPT_SC_ERROR;
                    break;
                }

                // Builds the same three parallel arrays as INSERTCHAR_WITHAC, with the same limits
                // on cnt.
                KPTInpMgrInsertChar[] insertChar = ((KPTParamInputPreInsert) param).getInsertChars();
                int cnt = ((KPTParamInputPreInsert) param).getInsertCharsCount();
                char[] chrArr = new char[cnt];
                int[] idArr = new int[cnt];
                int[] atrArr = new int[cnt];

                for (int i = 0; i < cnt; i++) {
                    chrArr[i] = (char) insertChar[i].getInsertChar();
                    idArr[i] = insertChar[i].getId();
                    atrArr[i] = insertChar[i].getAttributes();
                }

                int offset;
                int ResultCode, bufferhandle;
                String SuggestionStr;

                ByteBuffer InsertCharbuffer = (ByteBuffer)
                        KPTRunCmdInputMgrPreInsertCharNative(chrArr, idArr, atrArr, cnt);
                InsertCharbuffer.order(ByteOrder.LITTLE_ENDIAN);

                // The layout is result, remove flag and entry count. Each entry then holds id,
                // type, length, an ignored attributes int and that many UTF-16 chars. The memory
                // handle comes last.
                ResultCode = InsertCharbuffer.getInt();
                if (!KPTTypes.KPTIsResultSuccess(ResultCode)) {
                    retval = KPTTypes.KPTGetStatusCode(KPTTypes.getSC(ResultCode));
                    break;
                }
                int currentRemoveFlag = InsertCharbuffer.getInt();
                int currSuggestionCount = InsertCharbuffer.getInt();

                // The count sizes the array directly. Zero gives an empty array and the handle
                // follows at once, while a negative count throws NegativeArraySizeException.
                KPTSuggEntry[] suggEntry = new KPTSuggEntry[currSuggestionCount];

                // Each entry is read in full, text included, before the next one starts. A wrong
                // length in one entry therefore misplaces every later entry and the handle.
                for (int i = 0; i < currSuggestionCount; i++) {
                    suggEntry[i] = new KPTSuggEntry();

                    int currSuggestionID = InsertCharbuffer.getInt();
                    suggEntry[i].setSuggestionId(currSuggestionID);

                    int currSuggestionType = InsertCharbuffer.getInt();
                    suggEntry[i].setSuggestionType(currSuggestionType);

                    int currSuggestionLength = InsertCharbuffer.getInt();
                    suggEntry[i].setSuggestionLength(currSuggestionLength);
                    //suggestion attributes, not used
                    InsertCharbuffer.getInt();
                    // Uses the same view-and-substring read as INSERTCHAR. The text begins right
                    // after the ignored attributes int.
                    SuggestionStr = InsertCharbuffer.asCharBuffer().toString().substring(0, currSuggestionLength);

                    offset = InsertCharbuffer.position();
                    // This skip makes the next read land on the next entry's id field, or on the
                    // handle after the last entry.
                    InsertCharbuffer.position(offset + (currSuggestionLength * 2));
                    suggEntry[i].setSuggestionString(SuggestionStr);
                }

                // The reply goes into otherParam, not param, and otherParam is cast to
                // KPTParamInputPreInsert without a check. A caller must pass that type there:
                // another type throws ClassCastException and null throws NullPointerException, in
                // both cases before the handle is freed.
                bufferhandle = InsertCharbuffer.getInt();
                ((KPTParamInputPreInsert) otherParam).
                        setPreInsertCharReply(currentRemoveFlag, suggEntry, currSuggestionCount);

                // Freeing happens only after the reply is stored, and its result is the returned
                // status.
                ResultCode = KPTRunCmdMemoryFreeNative(bufferhandle);
                retval = KPTTypes.KPTGetStatusCode(KPTTypes.getSC(ResultCode));
                break;
            }

            // From here on, most commands return a plain code with no buffer to parse. Each reads
            // its arguments from param, calls one native function and maps the result.
            case KPTCMD_INPUTMGR_INSERTSTRING: {
                if (!(param instanceof KPTParamInputInsertion)) {
                    retval = KPTTypes.KPTStatusCode.KPT_SC_ERROR;
                    break;
                }

                // Passes the string, its length, per-char ids and attributes, and the counts to
                // remove before and after the cursor, all taken from the KPTParamInputInsertion
                // getters.
                retval = KPTTypes.KPTGetStatusCode(((KPTTypes.getSC(KPTRunCmdInputMgrInsertStringNative(
                        ((KPTParamInputInsertion) param).getInsertString(),
                        ((KPTParamInputInsertion) param).getLength(),
                        ((KPTParamInputInsertion) param).getIdsInsertString(),
                        ((KPTParamInputInsertion) param).getAttributes(),
                        ((KPTParamInputInsertion) param).getToRemoveBeforeCursorInsertString(),
                        ((KPTParamInputInsertion) param).getToRemoveAfterCursorInsertString())))));
            }
            break;

            case KPTCMD_INPUTMGR_REMOVE: {
                if (!(param instanceof KPTParamInputResetRemoveReplace)) {
                    retval = KPTTypes.KPTStatusCode.KPT_SC_ERROR;
                    break;
                }
                // The before and after counts come from KPTParamInputResetRemoveReplace, the same
                // class that RESET and REPLACECONTENTS accept.
                retval = KPTTypes.KPTGetStatusCode(KPTTypes.getSC(KPTRunCmdInputMgrRemoveNative(((KPTParamInputResetRemoveReplace) param).getNumBeforeCursor(), ((KPTParamInputResetRemoveReplace) param).getNumAfterCursor())));
            }
            break;

            case KPTCMD_INPUTMGR_RESET: {
                // A null param is allowed only in this case and selects the reset without
                // arguments. A non-null param must be a KPTParamInputResetRemoveReplace and
                // selects the reset that takes options and text.
                if (param == null) {
                    retval = KPTTypes.KPTGetStatusCode(KPTTypes.getSC(KPTRunCmdInputMgrResetNative()));
                    break;
                }

                if (!(param instanceof KPTParamInputResetRemoveReplace)) {
                    retval = KPTTypes.KPTStatusCode.KPT_SC_ERROR;
                    break;
                }

                retval = KPTTypes.KPTGetStatusCode(KPTTypes.getSC(KPTRunCmdInputMgrResetStrNative(((KPTParamInputResetRemoveReplace) param).getOptionsReset(), ((KPTParamInputResetRemoveReplace) param).getTextReset())));
            }
            break;

            case KPTCMD_INPUTMGR_REPLACECONTENTS: {
                if (!(param instanceof KPTParamInputResetRemoveReplace)) {
                    retval = KPTTypes.KPTStatusCode.KPT_SC_ERROR;
                    break;
                }

                // Passes the first and last char index of the range, the replacement text and its
                // length. Java does no range check before the call.
                retval = KPTTypes.KPTGetStatusCode(KPTTypes.getSC(KPTRunCmdInputMgrReplaceNative(((KPTParamInputResetRemoveReplace) param).getFirstCharIndex(), ((KPTParamInputResetRemoveReplace) param).getLastCharIndex(), ((KPTParamInputResetRemoveReplace) param).getReplacementText(), ((KPTParamInputResetRemoveReplace) param).getReplacementLength())));
            }
            break;

            case KPTCMD_INPUTMGR_GETCURRWORD: {
                if (!(param instanceof KPTParamInputComposition)) {
                    retval = KPTTypes.KPTStatusCode.KPT_SC_ERROR;
                    break;
                }

                // The whole param object goes to native code, and Java reads nothing back from it
                // here. Every case below that passes param itself follows this same pattern.
                retval = KPTTypes.KPTGetStatusCode(KPTTypes.getSC(KPTRunCmdInputMgrGetCurrentWordNative(param)));
            }
            break;

            case KPTCMD_INPUTMGR_UPDATECURRWORD: {
                if (!(param instanceof KPTParamInputComposition)) {
                    retval = KPTTypes.KPTStatusCode.KPT_SC_ERROR;
                    break;
                }

                // Attributes, offset and count of the current word come from the same
                // KPTParamInputComposition class that GETCURRWORD passes whole.
                retval = KPTTypes.KPTGetStatusCode(KPTTypes.getSC(KPTRunCmdInputMgrUpdateCurrentWordNative(((KPTParamInputComposition) param).getAttributesCurrentWord(), ((KPTParamInputComposition) param).getOffsetCurrentWord(), ((KPTParamInputComposition) param).getCountCurrentWord())));
            }
            break;

            case KPTCMD_INPUTMGR_GETCURSOR: {
                if (!(param instanceof KPTParamInputCursor)) {
                    retval = KPTTypes.KPTStatusCode.KPT_SC_ERROR;
                    break;
                }

                retval = KPTTypes.KPTGetStatusCode(KPTTypes.getSC(KPTRunCmdInputMgrGetCursorNative(param)));
            }
            break;

            case KPTCMD_INPUTMGR_MOVECURSOR: {
                if (!(param instanceof KPTParamInputCursor)) {
                    retval = KPTTypes.KPTStatusCode.KPT_SC_ERROR;
                    break;
                }

                // Movement type and offset are passed as plain values. COMPOSEWINDOW_MOVECURSOR
                // reads the same two getters.
                retval = KPTTypes.KPTGetStatusCode(KPTTypes.getSC(KPTRunCmdInputMgrMoveCursorNative(((KPTParamInputCursor) param).getMovementType(), ((KPTParamInputCursor) param).getOffset())));
            }
            break;

            case KPTCMD_INPUTMGR_GETCONFIG: {
                if (!(param instanceof KPTParamInputConfig)) {
                    retval = KPTTypes.KPTStatusCode.KPT_SC_ERROR;
                    break;
                }

                retval = KPTTypes.KPTGetStatusCode(KPTTypes.getSC(KPTRunCmdInputMgrGetConfigNative(param)));
            }
            break;

            case KPTCMD_INPUTMGR_SETCONFIG: {
                if (!(param instanceof KPTParamInputConfig)) {
                    retval = KPTTypes.KPTStatusCode.KPT_SC_ERROR;
                    break;
                }

                // Both objects must be KPTParamInputConfig. If either is not, null included, no
                // native call is made.
                if (!(otherParam instanceof KPTParamInputConfig)) {
                    retval = KPTTypes.KPTStatusCode.KPT_SC_ERROR;
                    break;
                }

                retval = KPTTypes.KPTGetStatusCode(KPTTypes.getSC(KPTRunCmdInputMgrSetConfigNative(param, otherParam)));
            }
            break;

            case KPTCMD_INPUTMGR_INSERTSUGG: {
                if (!(param instanceof KPTParamInputInsertion)) {
                    retval = KPTTypes.KPTStatusCode.KPT_SC_ERROR;
                    break;
                }

                int ResultCode;
                String SuggestionStr;
                int startIndex;

                // The inputs are the suggestion set, suggestion id, append-space flag and
                // suggestion attributes. The reply comes back in a buffer.
                ByteBuffer InsertSuggestionbuffer = (ByteBuffer)
                        KPTRunCmdInputMgrInsertSuggestionNative(((KPTParamInputInsertion) param).getSuggestionSet(),
                                ((KPTParamInputInsertion) param).getSuggestionId(),
                                ((KPTParamInputInsertion) param).isAppendSpace(),
                                ((KPTParamInputInsertion) param).getSuggAttributes());

                InsertSuggestionbuffer.order(ByteOrder.LITTLE_ENDIAN);

                // The layout is result, a skipped int, start, end, remove-before, remove-after,
                // autolearn, length, UTF-16 text, attributes and memory handle. Unlike INSERTCHAR,
                // there is no status gate, so the record is always read on success.
                ResultCode = InsertSuggestionbuffer.getInt();
                if (!KPTTypes.KPTIsResultSuccess(ResultCode)) {
                    retval = KPTTypes.KPTGetStatusCode(KPTTypes.getSC(ResultCode));
                    break;
                }

                //skip the first field
                InsertSuggestionbuffer.getInt();
                startIndex = InsertSuggestionbuffer.getInt();
                int endIndex = InsertSuggestionbuffer.getInt();

                int currRemoveBeforeCursor = InsertSuggestionbuffer.getInt();
                int currRemoveAfterCursor = InsertSuggestionbuffer.getInt();
                int autolearn = InsertSuggestionbuffer.getInt();

                int currSuggestionLength = InsertSuggestionbuffer.getInt();//Suggestion Length
                // Same view-and-substring read as INSERTCHAR, so a length larger than the chars
                // left throws here too.
                SuggestionStr = InsertSuggestionbuffer.asCharBuffer().toString().substring(0, currSuggestionLength);

                int offset = InsertSuggestionbuffer.position();
                InsertSuggestionbuffer.position(offset + (currSuggestionLength * 2));

                int suggAttribs = InsertSuggestionbuffer.getInt();

                // The handle is the int right after the attributes. It must be read before the
                // free call.
                int bufferhandle = InsertSuggestionbuffer.getInt();

                ((KPTParamInputInsertion) param).setInsertSuggestionReply(startIndex, endIndex, currRemoveBeforeCursor, currRemoveAfterCursor, autolearn, SuggestionStr, currSuggestionLength, suggAttribs);

                // The free status replaces the insert status as the returned value.
                ResultCode =
                        KPTRunCmdMemoryFreeNative(bufferhandle);

                retval = KPTTypes.KPTGetStatusCode(KPTTypes.getSC(ResultCode));
                break;
            }


            case KPTCMD_INPUTMGR_SYNCTOSUGG: {
                if (!(param instanceof KPTParamInputInsertion)) {
                    retval = KPTTypes.KPTStatusCode.KPT_SC_ERROR;
                    break;
                }

                // The set and id come from the sync getters of KPTParamInputInsertion, not from
                // the getters INSERTSUGG uses.
                int ResultCode = KPTRunCmdInputMgrSyncToSuggestionNative(((KPTParamInputInsertion) param).getSyncSuggestionSet(), ((KPTParamInputInsertion) param).getSyncSuggestionId());

                retval = KPTTypes.KPTGetStatusCode(KPTTypes.getSC(ResultCode));
            }
            break;


            case KPTCMD_INPUTMGR_GETIPINFO: {
                if (!(param instanceof KPTParamInputCursor)) {
                    retval = KPTTypes.KPTStatusCode.KPT_SC_ERROR;
                    break;
                }

                // otherParam is optional. A null reaches the native call as null.
                if (null != otherParam && !(otherParam instanceof KPTParamInputComposition)) {
                    retval = KPTTypes.KPTStatusCode.KPT_SC_ERROR;
                    break;
                }

                // Both objects are passed whole, with otherParam possibly null.
                retval = KPTTypes.KPTGetStatusCode(KPTTypes.getSC(KPTRunCmdInputMgrGetIPInfoNative(param, otherParam)));
            }
            break;

            case KPTCMD_INPUTMGR_GETBUFFERTEXT: {
                if (!(param instanceof KPTParamInputBuffer)) {
                    retval = KPTTypes.KPTStatusCode.KPT_SC_ERROR;
                    break;
                }

                // Receives a KPTParamInputBuffer whole, the same type REPLACEACCENTS and
                // GETTEXT_BEFORE_CURSOR take.
                retval = KPTTypes.KPTGetStatusCode(KPTTypes.getSC(KPTRunCmdInputMgrGetBufferTextNative(param)));
            }
            break;

            case KPTCMD_INPUTMGR_CORESYNC: {
                if (!(param instanceof KPTParamInputCoreSync)) {
                    retval = KPTTypes.KPTStatusCode.KPT_SC_ERROR;
                    break;
                }

                // Platform text, cursor position and the language-change value come from
                // KPTParamInputCoreSync and are passed unchanged.
                retval = KPTTypes.KPTGetStatusCode(KPTTypes.getSC(KPTRunCmdInputMgrCoreSyncNative(((KPTParamInputCoreSync) param).getPlatformText(), ((KPTParamInputCoreSync) param).getCursorPos(), ((KPTParamInputCoreSync) param).getLanguageChange())));
            }
            break;

            case KPTCMD_INPUTMGR_SETPARAM: {
                if (!(param instanceof KPTParamInputsetgetparams)) {
                    retval = KPTTypes.KPTStatusCode.KPT_SC_ERROR;
                    break;
                }

                // SETPARAM and GETPARAM look the same on the Java side. Both pass a
                // KPTParamInputsetgetparams whole and differ only in which native function they
                // call.
                retval = KPTTypes.KPTGetStatusCode(KPTTypes.getSC(KPTRunCmdInputMgrSetParamNative(param)));
            }
            break;

            case KPTCMD_INPUTMGR_GETPARAM: {
                if (!(param instanceof KPTParamInputsetgetparams)) {
                    retval = KPTTypes.KPTStatusCode.KPT_SC_ERROR;
                    break;
                }

                retval = KPTTypes.KPTGetStatusCode(KPTTypes.getSC(KPTRunCmdInputMgrGetParamNative(param)));
            }
            break;

            case KPTCMD_INPUTMGR_REPLACEACCENTS: {
                if (!(param instanceof KPTParamInputBuffer)) {
                    retval = KPTTypes.KPTStatusCode.KPT_SC_ERROR;
                    break;
                }

                // Takes the same KPTParamInputBuffer type as GETBUFFERTEXT and passes it whole.
                retval = KPTTypes.KPTGetStatusCode(KPTTypes.getSC(KPTRunCmdInputMgrReplaceAccentsNative(param)));
            }
            break;

            case KPTCMD_INPUTMGR_COMPOSEWINDOW_GETCURSOR: {
                if (!(param instanceof KPTParamInputCursor)) {
                    retval = KPTTypes.KPTStatusCode.KPT_SC_ERROR;
                    break;
                }

                // The compose-window commands mirror the main cursor, status, config and remove
                // commands, each through its own native function.
                retval = KPTTypes.KPTGetStatusCode(KPTTypes.getSC(KPTRunCmdInputMgrComposeWindowGetCursorNative(param)));
            }
            break;

            case KPTCMD_INPUTMGR_GET_COMPOSEWINDOW_STATUS: {
                if (!(param instanceof KPTParamComposeWindow)) {
                    retval = KPTTypes.KPTStatusCode.KPT_SC_ERROR;
                    break;
                }

                retval = KPTTypes.KPTGetStatusCode(KPTTypes.getSC(KPTRunCmdInputMgrGetComposeWindowStatusNative(param)));
            }
            break;

            case KPTCMD_INPUTMGR_SET_COMPOSEWINDOW_STATUS: {
                if (!(param instanceof KPTParamComposeWindow)) {
                    retval = KPTTypes.KPTStatusCode.KPT_SC_ERROR;
                    break;
                }

                // Only the status value is passed, not the object.
                retval = KPTTypes.KPTGetStatusCode(KPTTypes.getSC(KPTRunCmdInputMgrSetComposeWindowStatusNative(((KPTParamComposeWindow) param).getComposeWindowStatus())));
            }
            break;

            case KPTCMD_INPUTMGR_SETCOMPOSEWINDOW_CONFIG: {
                if (!(param instanceof KPTParamComposeWindow)) {
                    retval = KPTTypes.KPTStatusCode.KPT_SC_ERROR;
                    break;
                }

                // Only the language value is passed, while GETCOMPOSEWINDOW_CONFIG passes the
                // whole object.
                retval = KPTTypes.KPTGetStatusCode(KPTTypes.getSC(KPTRunCmdInputMgrSetComposeWindowConfigNative(((KPTParamComposeWindow) param).getComposeWindowLanguage())));
            }
            break;

            case KPTCMD_INPUTMGR_GETCOMPOSEWINDOW_CONFIG: {
                if (!(param instanceof KPTParamComposeWindow)) {
                    retval = KPTTypes.KPTStatusCode.KPT_SC_ERROR;
                    break;
                }

                retval = KPTTypes.KPTGetStatusCode(KPTTypes.getSC(KPTRunCmdInputMgrGetComposeWindowConfigNative(param)));
            }
            break;

            case KPTCMD_INPUTMGR_COMPOSEWINDOW_MOVECURSOR: {
                if (!(param instanceof KPTParamInputCursor)) {
                    retval = KPTTypes.KPTStatusCode.KPT_SC_ERROR;
                    break;
                }

                retval = KPTTypes.KPTGetStatusCode(KPTTypes.getSC(KPTRunCmdInputMgrComposeWindowMoveCursorNative(((KPTParamInputCursor) param).getMovementType(), ((KPTParamInputCursor) param).getOffset())));
            }
            break;

            case KPTCMD_INPUTMGR_COMPOSEWINDOW_REMOVE: {
                if (!(param instanceof KPTParamInputResetRemoveReplace)) {
                    retval = KPTTypes.KPTStatusCode.KPT_SC_ERROR;
                    break;
                }

                // Uses the compose-window counts of KPTParamInputResetRemoveReplace, not the
                // main-cursor counts that REMOVE reads.
                retval = KPTTypes.KPTGetStatusCode(KPTTypes.getSC(KPTRunCmdInputMgrComposeWindowRemoveNative(((KPTParamInputResetRemoveReplace) param).getNumBeforeComposeWindowCursor(), ((KPTParamInputResetRemoveReplace) param).getNumAfterComposeWindowCursor())));
            }
            break;
            case KPTCMD_INPUTMGR_SET_COMPOSEWINDOW_TEXT: {
                if (!(param instanceof KPTParamInputInsertion)) {
                    retval = KPTTypes.KPTStatusCode.KPT_SC_ERROR;
                    break;
                }

                int ResultCode;
                String SuggestionStr;
                int startIndex;

                // Sends the suggestion type and the compose-window text. The reply buffer has the
                // same layout as INSERTSUGG's and is parsed step for step the same way.
                ByteBuffer InsertCwbuffer = (ByteBuffer)
                        KPTRunCmdInputMgrSetCWTextNative(((KPTParamInputInsertion) param).getSuggType(), ((KPTParamInputInsertion) param).getCWText());

                InsertCwbuffer.order(ByteOrder.LITTLE_ENDIAN);

                ResultCode = InsertCwbuffer.getInt();
                if (!KPTTypes.KPTIsResultSuccess(ResultCode)) {
                    retval = KPTTypes.KPTGetStatusCode(KPTTypes.getSC(ResultCode));
                    break;
                }

                //skip the first field
                InsertCwbuffer.getInt();
                startIndex = InsertCwbuffer.getInt();
                int endIndex = InsertCwbuffer.getInt();

                int currRemoveBeforeCursor = InsertCwbuffer.getInt();
                int currRemoveAfterCursor = InsertCwbuffer.getInt();
                int autolearn = InsertCwbuffer.getInt();

                int currSuggestionLength = InsertCwbuffer.getInt();//Suggestion Length
                SuggestionStr = InsertCwbuffer.asCharBuffer().toString().substring(0, currSuggestionLength);

                int offset = InsertCwbuffer.position();
                InsertCwbuffer.position(offset + (currSuggestionLength * 2));

                int suggAttribs = InsertCwbuffer.getInt();

                // The reply is stored through the same setter INSERTSUGG uses, so both commands
                // leave param in the same shape.
                int bufferhandle = InsertCwbuffer.getInt();

                ((KPTParamInputInsertion) param).setInsertSuggestionReply(startIndex, endIndex, currRemoveBeforeCursor, currRemoveAfterCursor, autolearn, SuggestionStr, currSuggestionLength, suggAttribs);

                ResultCode =
                        KPTRunCmdMemoryFreeNative(bufferhandle);

                retval =
                        KPTTypes.KPTGetStatusCode(KPTTypes.getSC(ResultCode));
            }
            break;
            case KPTCMD_INPUTMGR_REVERT_PINYIN_EC_AMBIG_CANDIDATE: {
                if (!(param instanceof KPTParamInputInsertion)) {
                    retval = KPTTypes.KPTStatusCode.KPT_SC_ERROR;
                    break;
                }

                int ResultCode;
                String SuggestionStr;
                int startIndex;

                // The native call takes no arguments. param is checked only because it receives
                // the reply, parsed as in SET_COMPOSEWINDOW_TEXT.
                ByteBuffer InsertCwbuffer = (ByteBuffer)
                        KPTRunCmdInputMgrRevertPinyinECCandidateNative();

                InsertCwbuffer.order(ByteOrder.LITTLE_ENDIAN);

                ResultCode = InsertCwbuffer.getInt();
                if (!KPTTypes.KPTIsResultSuccess(ResultCode)) {
                    retval = KPTTypes.KPTGetStatusCode(KPTTypes.getSC(ResultCode));
                    break;
                }

                //skip the first field
                InsertCwbuffer.getInt();
                startIndex = InsertCwbuffer.getInt();
                int endIndex = InsertCwbuffer.getInt();

                int currRemoveBeforeCursor = InsertCwbuffer.getInt();
                int currRemoveAfterCursor = InsertCwbuffer.getInt();
                int autolearn = InsertCwbuffer.getInt();

                int currSuggestionLength = InsertCwbuffer.getInt();//Suggestion Length
                SuggestionStr = InsertCwbuffer.asCharBuffer().toString().substring(0, currSuggestionLength);

                int offset = InsertCwbuffer.position();
                InsertCwbuffer.position(offset + (currSuggestionLength * 2));

                int suggAttribs = InsertCwbuffer.getInt();

                int bufferhandle = InsertCwbuffer.getInt();

                ((KPTParamInputInsertion) param).setInsertSuggestionReply(startIndex, endIndex, currRemoveBeforeCursor, currRemoveAfterCursor, autolearn, SuggestionStr, currSuggestionLength, suggAttribs);

                // As in the other buffer cases, the free result is the returned status.
                ResultCode =
                        KPTRunCmdMemoryFreeNative(bufferhandle);

                retval =
                        KPTTypes.KPTGetStatusCode(KPTTypes.getSC(ResultCode));
            }
                        break;

                        case KPTCMD_INPUTMGR_FREEZEWORD: {


                            // No instanceof check guards this case, so param must be a
                            // KPTParamInputInsertion. Any other type makes the cast throw
                            // ClassCastException, and null throws NullPointerException at the
                            // first getter. It reads the same char, attributes and id as
                            // INSERTCHAR but gets back a plain code.
                            int statusCode = KPTRunCmdInputMgrFreezeWordNative(((KPTParamInputInsertion) param).getInsertChar(), ((KPTParamInputInsertion) param).getAttributesInsertChar(), ((KPTParamInputInsertion) param).getIdInsertChar());


                            retval = KPTTypes.KPTGetStatusCode(KPTTypes.getSC(statusCode));
                        }
                        break;
                        case KPTCMD_INPUTMGR_GETTEXT_BEFORE_CURSOR: {
                            if (!(param instanceof KPTParamInputBuffer)) {
                                retval = KPTTypes.KPTStatusCode.KPT_SC_ERROR;
                                break;
                            }

                            // Same whole-object pattern as GETBUFFERTEXT, with the same
                            // KPTParamInputBuffer type.
                            retval = KPTTypes.KPTGetStatusCode(KPTTypes.getSC(KPTRunCmdInputMgrGetBufferTextBfrCursorNative(param)));
                        }
                        break;

                        default: {
                            // Commands without a case here give KPT_SC_ERROR without any native
                            // call.
                            retval = KPTTypes.KPTStatusCode.KPT_SC_ERROR;
                        }
                        break;
        }

        // The result is the mapped native code, the free-call status for buffer commands, or
        // KPT_SC_ERROR from a failed check or an unknown command.
        return retval;
    }

}

/*
 * Handles table lookup commands: loading a table of items into the native engine, clearing it,
 * setting a column filter, and fetching suggestions from it. Set table flattens the items into
 * parallel arrays for a single native call. Get suggestions decodes a little-endian buffer whose
 * entries carry a context and a column, stores the results on the input parameter, then frees the
 * native memory through the trailing handle and returns that status. A wrong parameter type, or an
 * unlisted command, returns KPT_SC_ERROR.
 */
package com.priroto.adaptxt.core.coreapi;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.CharBuffer;

public class KPTTableLookupDispatcher extends KPTDispatcher {
    @Override
    KPTTypes.KPTStatusCode dispatch(KPTCommands.KPTCmd command, KPTParamBase in, KPTParamBase out) {

        KPTTypes.KPTStatusCode result = KPTTypes.KPTStatusCode.KPT_SC_ERROR;


        switch (command)
        {
            case KPTCMD_TABLELOOKUP_SETTABLE:
            {
                if( !(in instanceof KPTParamTableInfo) )
                {
                    return result;
                }

                // The loop runs to itemCount rather than items.length, so items must hold at least
                // itemCount entries or an ArrayIndexOutOfBoundsException is thrown.
                int itemCount = ((KPTParamTableInfo)in).getItemCount();
                KPTTableLookupItem[] items = ((KPTParamTableInfo)in).getItems();

                // The arrays are parallel: contexts[2], columns[2], texts[2] and lengths[2] all
                // come from items[2].
                int[] contexts = new int[itemCount];
                int[] columns = new int[itemCount];
                String[] texts = new String[itemCount];
                int[] lengths = new int[itemCount];

                for(int i=0; i<itemCount; i++){

                    contexts[i] = items[i].getContext();
                    columns[i] = items[i].getColumn();
                    lengths[i] = items[i].getLength();
                    texts[i] = items[i].getText();
                }

                int status = KPTRunCmdTableLookUpSetTableNative(itemCount, contexts, columns, texts, lengths);
                result = KPTTypes.KPTGetStatusCode(KPTTypes.getSC(status));
                break;
            }

            case KPTCMD_TABLELOOKUP_CLEARTABLE:
            {
                // Clearing ignores in entirely and needs no parameter type.
                int status = KPTRunCmdTableLookUpClearNative();
                result = KPTTypes.KPTGetStatusCode(KPTTypes.getSC(status));
                break;
            }

            case KPTCMD_TABLELOOKUP_SETFILTER:
            {
                if( !(in instanceof KPTParamTableFilterInfo) )
                {
                    return result;
                }

                int columnCount = ((KPTParamTableFilterInfo)in).getColumnCount();
                // The column array and its count are passed separately, so the count decides how
                // much native code reads.
                int status = KPTRunCmdTableLookUpSetFilterNative(((KPTParamTableFilterInfo)in).getColumns(), columnCount);
                result = KPTTypes.KPTGetStatusCode(KPTTypes.getSC(status));
                break;
            }

            case KPTCMD_TABLELOOKUP_GETSUGGESTIONS:
            {
                if( !(in instanceof KPTParamTableInfo) )
                {
                    return result;
                }

                ByteBuffer returnedValues = (ByteBuffer) KPTRunCmdTableLookUpGetSuggestionsNative(((KPTParamTableInfo)in).getSuggestionTextColumn());
                returnedValues.order(ByteOrder.LITTLE_ENDIAN);
                int status =  returnedValues.getInt();    //getStatusCode
                // The result is set before the success check, so a failing status is returned
                // already mapped.
                result = KPTTypes.KPTGetStatusCode(KPTTypes.getSC(status));
                if( !KPTTypes.KPTIsResultSuccess(status) )
                {
                    break;
                }

                // One int between the status and the count is skipped.
                returnedValues.getInt();    //skipped value
                int count = returnedValues.getInt();    //count
                KPTSuggEntry suggEntries[] = new KPTSuggEntry[count];

                for(int i=0;i<count;i++)
                {
                    suggEntries[i] = new KPTSuggEntry();
                    int suggestionID = returnedValues.getInt();
                    suggEntries[i].setSuggestionId(suggestionID);

                    int suggestionType = returnedValues.getInt();
                    suggEntries[i].setSuggestionType(suggestionType);

                    int suggLength = returnedValues.getInt();
                    suggEntries[i].setSuggestionLength(suggLength);

                    // Context and column follow the length directly, and unlike the suggestion
                    // engine layout there is no byte-size field to skip.
                    int suggContext = returnedValues.getInt();
                    suggEntries[i].setTableLookupContext(suggContext);

                    int suggColumn = returnedValues.getInt();
                    suggEntries[i].setTableLookupColumn(suggColumn);


                    // The text is cut to suggLength characters, and the position is then advanced
                    // by twice that, so a 3-character suggestion moves it 6 bytes.
                    CharBuffer buffer = returnedValues.asCharBuffer();
                    String suggestionString = buffer.toString();
                    suggestionString = suggestionString.substring(0, suggLength);
                    ((Buffer) returnedValues).position(returnedValues.position() + suggLength*2 /*2 bytes for Unicode characters*/);
                    suggEntries[i].setSuggestionString(suggestionString);

                }

                int memHandle = returnedValues.getInt();  //freeAllocatedMemHandle.
                ((KPTParamTableInfo)in).setSuggestions(suggEntries);
                ((KPTParamTableInfo)in).setSuggestionCount(count);

                // getSC is applied to the return value of the free call, so the final result
                // reflects freeing the memory rather than the fetch.
                status = KPTTypes.getSC(KPTRunCmdMemoryFreeNative(memHandle));
                result = KPTTypes.KPTGetStatusCode( status );

                break;
            }

            default: break;
        }

        return result;
    }
}

/*
 * Routes SMS conversion commands to native calls and turns each native status int into a status
 * code. For the query of available conversions, native code returns a little-endian buffer laid
 * out as a status, a count, and then for each pair a source id, a length-prefixed name and code, a
 * target id, and a length-prefixed name and code. A memory handle follows the last pair and is
 * passed back to the native free call. Decoded results are stored on the input parameter, not on
 * out. The two convert commands pass the input straight to native code and map the int it returns.
 */
package com.priroto.adaptxt.core.coreapi;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class KPTSMSDispatcher extends KPTDispatcher {

    @Override
    KPTTypes.KPTStatusCode dispatch(KPTCommands.KPTCmd command, KPTParamBase in, KPTParamBase out) {
        KPTTypes.KPTStatusCode result = KPTTypes.KPTStatusCode.KPT_SC_ERROR;

        // Any input that is not a KPTParamSMS gets KPT_SC_ERROR for every command, before any
        // native call is made.
        if( !(in instanceof KPTParamSMS) )
        {
            return result;
        }

        switch (command)
        {

            case KPTCMD_SMS_GETAVAILABLE:
            {
                ByteBuffer smsContainer = (ByteBuffer) KPTRunCmdSMSGetAvailableNative();
                // The native layout is little-endian, so the order must be set before the first
                // getInt; otherwise every int would be read byte-swapped, and a count of 1 would
                // come out as 16777216.
                smsContainer.order(ByteOrder.LITTLE_ENDIAN);
                int status =  smsContainer.getInt();    //getStatusCode
                KPTTypes.KPTStatusCode res = KPTTypes.KPTStatusCode.KPT_SC_ERROR;
                // On failure only the status is consumed, so no conversions are stored and no
                // handle is read or freed.
                if( !KPTTypes.KPTIsResultSuccess(status) )
                {
                    res = KPTTypes.KPTGetStatusCode(KPTTypes.getSC(status));
                    result = res;
                    break;
                }

                //Status is success
                res = KPTTypes.KPTGetStatusCode(KPTTypes.getSC(status));
                // A count of zero gives an empty array, skips the loop, and leaves the memory
                // handle as the very next int.
                int numConversions = smsContainer.getInt();    //numSMSConversions

                KPTSMSConversion[]  smsConversions = new KPTSMSConversion[numConversions];
                for(int i=0;i<numConversions;i++)
                {
                    smsConversions[i] = new KPTSMSConversion();
                    int sourceLangId = smsContainer.getInt();
                    smsConversions[i].setSourceLangId(sourceLangId);                    //source langId of the pair.

                    // Each string is a 4-byte byte count followed by that many bytes, so a count
                    // of 7 consumes 11 bytes in total and leaves the position on the next field;
                    // the fields must be read in exactly this order.
                    int lesizeInBytesSourceLangName = smsContainer.getInt();            //lesizeInBytes sourceLangName
                    byte[] slangName = new byte[lesizeInBytesSourceLangName];
                    smsContainer.get(slangName, 0, lesizeInBytesSourceLangName);
                    // new String(byte[]) decodes using the platform default charset.
                    String sourceLangName = new String(slangName);

                    int lesizeInBytesSourceLangCode = smsContainer.getInt();            //lesizeInBytes sourceLangCode
                    byte[] slangCode = new byte[lesizeInBytesSourceLangCode];
                    smsContainer.get(slangCode, 0, lesizeInBytesSourceLangCode);
                    String sourceLangCode = new String(slangCode);

                    // The language object carries the fixed id 1, and the real id of the pair is
                    // kept separately through setSourceLangId.
                    KPTLanguage sLang = new KPTLanguage(1 /* dummy languageID*/, sourceLangName, sourceLangCode);
                    smsConversions[i].setSourceLang(sLang);

                    int targetLangId = smsContainer.getInt();
                    smsConversions[i].setTargetLangId(targetLangId);                    //target langId of the pair

                    int lesizeInBytesTargetLangName = smsContainer.getInt();            //lesizeInBytes targetLangName
                    byte[] tlangName = new byte[lesizeInBytesTargetLangName];
                    smsContainer.get(tlangName, 0, lesizeInBytesTargetLangName);
                    String targetLangName = new String(tlangName);

                    int lesizeInBytesTargetLangCode = smsContainer.getInt();            //lesizeInBytes targetLangCode
                    byte[] tlangCode = new byte[lesizeInBytesTargetLangCode];
                    smsContainer.get(tlangCode, 0, lesizeInBytesTargetLangCode);
                    String targetLangCode = new String(tlangCode);

                    KPTLanguage tLang = new KPTLanguage(1 /* dummy languageID*/, targetLangName, targetLangCode);
                    smsConversions[i].setTargetLang(tLang);
                }

                // The handle can only be located after every pair has been read, because its
                // position depends on all the string lengths before it.
                int memHandle = smsContainer.getInt();  //smsConversions Memory Handle

                ((KPTParamSMS)in).setSMSConversions(smsConversions);
                ((KPTParamSMS)in).setNumConversions(numConversions);

                //Free SMS conversions memory..
                res = KPTTypes.KPTGetStatusCode(KPTTypes.getSC(status));
                // The final result is the status of the free call, which replaces the status of
                // the fetch computed above.
                int freeStatus = KPTRunCmdMemoryFreeNative(memHandle);
                res = KPTTypes.KPTGetStatusCode(KPTTypes.getSC(freeStatus));
                result = res;
                break;
            }

            case KPTCMD_SMS_CONVERTBUFFER:
            {
                int status = KPTRunCmdSMSConvertBufferNative(in);
                result = KPTTypes.KPTGetStatusCode(KPTTypes.getSC(status));
                break;
            }

            case KPTCMD_SMS_CONVERTCONTENTS:
            {
                int status = KPTRunCmdSMSConvertContentsNative(in);
                result = KPTTypes.KPTGetStatusCode(KPTTypes.getSC(status));
                break;
            }

            // An unlisted command falls through and returns KPT_SC_ERROR.
            default: break;
        }

        return result;

    }

}

/*
 * Routes the learn-file and unlearn-location-file commands to native calls, unpacking the file
 * path, parser id, options and location id from a KPTParamLearnFromFile, and turns each native int
 * result into a status code through getSC and KPTGetStatusCode; the out parameter is never used.
 */
package com.priroto.adaptxt.core.coreapi;

public class KPTLearnFromFileDispatcher extends KPTDispatcher {
	@Override
	KPTTypes.KPTStatusCode dispatch(KPTCommands.KPTCmd command, KPTParamBase in, KPTParamBase out) {

            KPTTypes.KPTStatusCode statusCode;

            switch (command) {

                case KPTCMD_LEARNFILE_RUN:
                    // A parameter of the wrong type yields an error status without calling native
                    // code.
                    if (!(in instanceof KPTParamLearnFromFile)) {
                        statusCode = KPTTypes.KPTStatusCode.KPT_SC_ERROR;
                        break;
                    }
                    statusCode = KPTTypes.KPTGetStatusCode(KPTTypes.getSC(KPTRunCmdLearnFileRunNative(((KPTParamLearnFromFile)in).getFilePath(), ((KPTParamLearnFromFile)in).getParserId(), ((KPTParamLearnFromFile)in).getOptions(), ((KPTParamLearnFromFile)in).getIsLocationFile(), ((KPTParamLearnFromFile)in).getLocationId())));
                    break;
                case KPTCMD_UNLEARN_LOCFILE:
                    if (!(in instanceof KPTParamLearnFromFile)) {
                        statusCode = KPTTypes.KPTStatusCode.KPT_SC_ERROR;
                        break;
                    }
                    // Unlike the learn case, the location-file flag is not passed here.
                    statusCode = KPTTypes.KPTGetStatusCode(KPTTypes.getSC(KPTRunCmdUnLearnLocFileNative(((KPTParamLearnFromFile)in).getFilePath(), ((KPTParamLearnFromFile)in).getParserId(), ((KPTParamLearnFromFile)in).getOptions(), ((KPTParamLearnFromFile)in).getLocationId())));
                    break;
                // Any other command is reported as an error.
                default:
                    statusCode = KPTTypes.KPTStatusCode.KPT_SC_ERROR;
                    break;
            }		
		return statusCode;
	}
}

/*
 * Maps learning commands to native calls, taking buffers, language, options and stage data from a
 * KPTParamLearning and converting each native int result to a status code through getSC and
 * KPTGetStatusCode.
 */
package com.priroto.adaptxt.core.coreapi;

public class KPTLearningDispatcher extends KPTDispatcher {
	
	@Override
	KPTTypes.KPTStatusCode dispatch(KPTCommands.KPTCmd command, KPTParamBase in, KPTParamBase out) {
		
		// Stays null for any command without a case below, because the switch has no default
		// branch, so callers can receive null.
		KPTTypes.KPTStatusCode statusCode = null;
		
		switch(command)
		{
		case KPTCMD_LEARN_GETOPTIONS:
			if( !(in instanceof KPTParamLearning) ) {
				statusCode = KPTTypes.KPTStatusCode.KPT_SC_ERROR;
				break;
			}
			// Native code receives the whole input object here rather than separate fields.
			int nativeCallResult = KPTRunCmdLearnGetOptionsNative(in);
			statusCode = KPTTypes.KPTGetStatusCode(KPTTypes.getSC(nativeCallResult));
			break;
			
		case KPTCMD_LEARN_SETOPTIONS:
			if( !(in instanceof KPTParamLearning) ) {
				statusCode = KPTTypes.KPTStatusCode.KPT_SC_ERROR;
				break;
			}
			
			// Setting options needs both parameters to be KPTParamLearning: the options come from
			// in, and out is passed on to native code.
			if( !(out instanceof KPTParamLearning) ) {
				statusCode = KPTTypes.KPTStatusCode.KPT_SC_ERROR;
				break;
			}
			
			int nativeCallResult1 = KPTRunCmdLearnSetOptionsNative(((KPTParamLearning)in).getOptionsLearning(), out);
			statusCode = KPTTypes.KPTGetStatusCode(KPTTypes.getSC(nativeCallResult1));
			break;
			
		case KPTCMD_LEARN_CONTENTS:
            if(!(in instanceof KPTParamLearning)) {                
            	statusCode = KPTTypes.KPTStatusCode.KPT_SC_ERROR;
                break;
            }
            
            // The two trailing arguments are zero here, as in both buffer cases below.
            statusCode = KPTTypes.KPTGetStatusCode(KPTTypes.getSC(KPTRunCmdLearnContentsNative(((KPTParamLearning)in).getStageInputBuffer(),
            		((KPTParamLearning)in).getRangeInputBuffer(),
            		0, 0)));

			break;
			
		case KPTCMD_LEARN_BUFFER:
			
			if(!(in instanceof KPTParamLearning))
			{
				statusCode = KPTTypes.KPTStatusCode.KPT_SC_ERROR;
				break;
			}
			
			String buffer = ((KPTParamLearning)in).getBuffer();
			int bufferSize = ((KPTParamLearning)in).getBufferSize();
			int language = ((KPTParamLearning)in).getLanguage();
			
			statusCode = KPTTypes.KPTGetStatusCode(KPTTypes.getSC(KPTRunCmdLearnBufferNative(buffer, bufferSize,
					((KPTParamLearning)in).getStageExternalBuffer(), language,
					0, 0)));
			break;
			
		case KPTCMD_LEARN_BUFFER_WITHPRUNING:
			if(!(in instanceof KPTParamLearning))
			{
				statusCode = KPTTypes.KPTStatusCode.KPT_SC_ERROR;
				break;
			}
			
			String buff = ((KPTParamLearning)in).getBuffer();
			int buffsize = ((KPTParamLearning)in).getBufferSize();
			int lang = ((KPTParamLearning)in).getLanguage();
			
			// Besides in, this case reads the app type from out, so out must be a
			// KPTParamAppContextInfo for the cast to succeed; the file path takes the place that
			// the stage buffer has in the plain buffer case.
			statusCode = KPTTypes.KPTGetStatusCode(KPTTypes.getSC(KPTRunCmdLearnBufferWithPruneNative(buff, buffsize, ((KPTParamLearning)in).getFilePath(), lang,
					0, 0, ((KPTParamAppContextInfo)out).getmAppType())));
			break;
			
		case KPTCMD_UNLEARN_BUFFER:
			
			if(!(in instanceof KPTParamLearning))
			{
				statusCode = KPTTypes.KPTStatusCode.KPT_SC_ERROR;
				break;
			}
			
			// Unlearning passes only the buffer, its size and the language.
			statusCode = KPTTypes.KPTGetStatusCode(KPTTypes.getSC(KPTRunCmdUnLearnBufferNative(((KPTParamLearning)in).getBuffer(), ((KPTParamLearning)in).getBufferSize(),
					((KPTParamLearning)in).getLanguage())));
			
			break;
			

            }// End of switch case
		
		return statusCode;		
	}	
}

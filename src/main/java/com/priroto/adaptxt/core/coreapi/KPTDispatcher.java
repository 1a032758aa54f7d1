/*
 * Base dispatcher whose three dispatch overloads all return KPT_SC_ERROR, so any command shape a
 * subclass does not override fails with that status; KPTDictionaryDispatcher overrides the single
 * and array-to-array forms.
 */
package com.priroto.adaptxt.core.coreapi;

/**
 * The class was created to hold common method declaration
 *
 */


public  class KPTDispatcher extends KPTDispatcherNative {

	KPTTypes.KPTStatusCode dispatch(KPTCommands.KPTCmd pCmdId,KPTParamBase pParamIn,KPTParamBase pParamOut) {
		return KPTTypes.KPTStatusCode.KPT_SC_ERROR;		
	}

	/**
	 * KPTDictionaryDispatcher does not override this overload, so a single-input, array-output
	 * call on it always returns KPT_SC_ERROR.
	 */
	KPTTypes.KPTStatusCode dispatch(KPTCommands.KPTCmd pCmdId,KPTParamBase pParamIn,KPTParamBase[] pParamOut) {
		return KPTTypes.KPTStatusCode.KPT_SC_ERROR;		
	}

	KPTTypes.KPTStatusCode dispatch(KPTCommands.KPTCmd pCmdId,KPTParamBase[] pParamIn,KPTParamBase[] pParamOut) {
		return KPTTypes.KPTStatusCode.KPT_SC_ERROR;		
	}
	
}

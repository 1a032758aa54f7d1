/*
 * Resolves each command entirely inside the switch: neither parameter is read and no native
 * function is called, so the outcome never depends on the input.
 */
package com.priroto.adaptxt.core.coreapi;

/**
 * This class encompasses the command executions that can be fired for Output
 * section. None of the Output commands is supported; each one returns an error.
 */
public class KPTOutputDispatcher extends KPTDispatcher {
    /**
     * The status code is the only result, because out is left untouched.
     */
    @Override
    KPTTypes.KPTStatusCode dispatch(KPTCommands.KPTCmd command, KPTParamBase in, KPTParamBase out) {

        // Every branch, including default, assigns this before the return.
        KPTTypes.KPTStatusCode statusCode;

        // The named cases and the default all give the same value, so a command from another group
        // also gets an error rather than null, unlike in the learning and licensing dispatchers.
        switch (command) {
        case KPTCMD_OUTPUT_GETOPTIONS:
            statusCode = KPTTypes.KPTStatusCode.KPT_SC_ERROR;
                break;

        case KPTCMD_OUTPUT_SETOPTIONS:
            statusCode = KPTTypes.KPTStatusCode.KPT_SC_ERROR;
                break;
                
        case KPTCMD_OUTPUT_MODIFYINDENT:
            statusCode = KPTTypes.KPTStatusCode.KPT_SC_ERROR;
                break;
                
        case KPTCMD_OUTPUT:
            statusCode = KPTTypes.KPTStatusCode.KPT_SC_ERROR;
            break;
            
        case KPTCMD_OUTPUT_GETCATEGORIES:
            statusCode = KPTTypes.KPTStatusCode.KPT_SC_ERROR;
            break;
            
        case KPTCMD_OUTPUT_SETCATEGORIES:
            statusCode = KPTTypes.KPTStatusCode.KPT_SC_ERROR;
            break;

        case KPTCMD_OUTPUT_GETLOGGINGSTATE:
            statusCode = KPTTypes.KPTStatusCode.KPT_SC_ERROR;
            break;
          
        case KPTCMD_OUTPUT_SETLOGGINGSTATE:
            statusCode = KPTTypes.KPTStatusCode.KPT_SC_ERROR;
            break;
                
        case KPTCMD_OUTPUT_ENABLEOUTPUT:
            statusCode = KPTTypes.KPTStatusCode.KPT_SC_ERROR;
            break;
            
        case KPTCMD_OUTPUT_DISABLEOUTPUT:
            statusCode = KPTTypes.KPTStatusCode.KPT_SC_ERROR;
            break;
            
        case KPTCMD_OUTPUT_WRITE:
            statusCode = KPTTypes.KPTStatusCode.KPT_SC_ERROR;
            break;
            
        case KPTCMD_OUTPUT_ADDCUSTOMOUTPUT:
            statusCode = KPTTypes.KPTStatusCode.KPT_SC_ERROR;
             break;
            
        case KPTCMD_OUTPUT_REMOVECUSTOMOUTPUT:
            statusCode = KPTTypes.KPTStatusCode.KPT_SC_ERROR;
             break;

        // Commands outside the output group land here.
        default:
            statusCode = KPTTypes.KPTStatusCode.KPT_SC_ERROR;
            break;
        }

        return statusCode;
    }
}

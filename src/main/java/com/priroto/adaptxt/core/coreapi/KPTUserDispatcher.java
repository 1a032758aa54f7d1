/*
 * Routes each user-management command to its matching KPTRunCmd call and turns the packed result
 * into a KPTStatusCode through getSC and KPTGetStatusCode, so only the low 16 status bits reach
 * the caller. Commands that need a user name or a user list first check that pIn has the right
 * parameter type. The available-users query decodes a little-endian buffer into KPTParamUserInfo
 * objects and stores them on pIn. It then issues a memory-free command on the address the buffer
 * ends with, and that command's status becomes the result.
 */
package com.priroto.adaptxt.core.coreapi;

import static com.priroto.adaptxt.core.coreapi.KPTTypes.KPTGetStatusCode;
import static com.priroto.adaptxt.core.coreapi.KPTTypes.KPTIsResultSuccess;
import static com.priroto.adaptxt.core.coreapi.KPTTypes.getSC;

import com.priroto.adaptxt.core.coreapi.KPTCommands.KPTCmd;
import com.priroto.adaptxt.core.coreapi.KPTTypes.KPTStatusCode;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class KPTUserDispatcher extends KPTDispatcher
{
    @Override
    KPTStatusCode dispatch(KPTCmd cmd, KPTParamBase pIn, KPTParamBase pOut)
    {
        KPTStatusCode eResult;
        switch (cmd)
        {
            case KPTCMD_USER_CREATE:
                // A wrong or null pIn fails instanceof, and -1 has every bit set, so getSC reduces
                // it to 65535 before the lookup.
                if (!(pIn instanceof KPTParamUserInfo))
                    eResult = KPTGetStatusCode(getSC(-1));
                else
                    eResult = KPTGetStatusCode(getSC(KPTRunCmdUserCreateNative(((KPTParamUserInfo) pIn).getUserName())));
                break;
            case KPTCMD_USER_LOAD:
                eResult = KPTGetStatusCode(getSC(KPTRunCmdUserLoadNative()));
                break;
            case KPTCMD_USER_GETCURRENT:
                if (!(pIn instanceof KPTParamUserInfo))
                    eResult = KPTGetStatusCode(getSC(-1));
                else
                    eResult = KPTGetStatusCode(getSC(KPTRunCmdUserGetCurrentNative(pIn)));
                break;
            case KPTCMD_USER_GETAVAILABLE:
            {
                // The list is written back into pIn, so it must be a KPTParamUserOperations, and
                // on a mismatch the command is not run at all.
                if (!(pIn instanceof KPTParamUserOperations))
                {
                    eResult = KPTGetStatusCode(getSC(-1));
                    break;
                }
                // The cast expects a ByteBuffer, and any other returned object throws
                // ClassCastException.
                ByteBuffer returnDataBuff = (ByteBuffer) KPTRunCmdUserGetAvailableNative();
                // This must come before the first read, because a ByteBuffer defaults to
                // big-endian and every getInt below would otherwise misread the layout.
                returnDataBuff.order(ByteOrder.LITTLE_ENDIAN);

                // Reads are relative and move the position forward, so their order must match the
                // buffer layout: result, count, then for each user the mask, length, login flag
                // and name bytes, and last the array address.
                int resultVal = returnDataBuff.getInt();
                // On failure nothing more is read, pIn keeps its old list and no free is issued.
                if (!KPTIsResultSuccess(resultVal))
                {
                    eResult = KPTGetStatusCode(getSC(resultVal));
                    break;
                }

                // This status is provisional and is replaced at the end by the status of the free
                // call.
                eResult = KPTGetStatusCode(getSC(resultVal));
                //construct user info here
                //first get the user number indicating number of users registered
                int maxUsers = returnDataBuff.getInt();

                // A negative count throws NegativeArraySizeException, and zero gives an empty
                // array and goes straight to reading the address.
                KPTParamUserInfo gUsers[] = new KPTParamUserInfo[maxUsers];
                for (int index = 0; index < maxUsers; index++)
                {
                    gUsers[index] = new KPTParamUserInfo(KPTCmd.KPTCMD_USER.getBitNumber());
                    int fieldMask = returnDataBuff.getInt();
                    gUsers[index].setFieldMask(fieldMask);
                    int len = returnDataBuff.getInt();
                    // The byte is signed, so only 1 to 127 count as logged in, while 0 and raw
                    // values from 128 up read as zero or negative and give false.
                    byte loggedIn = returnDataBuff.get();
                    Boolean isLoggedIn = false;
                    if (loggedIn > 0)
                    {
                        isLoggedIn = true;
                    }
                    gUsers[index].setLoggedIn(isLoggedIn);
                    //getUserName
                    byte nameBuf[] = new byte[len];
                    // A buffer shorter than the declared lengths throws BufferUnderflowException
                    // here or on any other read.
                    for (int i = 0; i < len; i++)
                    {
                        nameBuf[i] = returnDataBuff.get();
                    }
                    // The name is decoded with the platform default charset, and the stored length
                    // is the raw byte count, which differs from the character count for multibyte
                    // text.
                    String nameStr = new String(nameBuf);
                    gUsers[index].setNameLength(len);
                    gUsers[index].setUserName(nameStr);
                }
                //construct user info end here
                //get ptr to buffer address
                int userArrayPtr = returnDataBuff.getInt();
                ((KPTParamUserOperations) pIn).setAvailUsers(gUsers);
                // The address was read as a 4-byte int, and the status returned for the whole
                // query is that of this free, not that of the listing.
                eResult = KPTGetStatusCode(getSC(KPTRunCmdMemoryFreeNative(userArrayPtr)));
            }
            break;
            case KPTCMD_USER_DESTROYALL:
                eResult = KPTGetStatusCode(getSC( KPTRunCmdUserDestroyAllNative()));
                break;
            case KPTCMD_USER_DESTROY:
                if (!(pIn instanceof KPTParamUserInfo))
                    eResult = KPTGetStatusCode(getSC(-1));
                else
                    eResult = KPTGetStatusCode(getSC(KPTRunCmdUserDestroyNative(((KPTParamUserInfo)pIn).getUserName())));
                break;
            case KPTCMD_USER_LOGIN:
                // The license data and its stated length are passed along with the user name.
                if (!(pIn instanceof KPTParamUserInfo))
                    eResult = KPTGetStatusCode(getSC(-1));
                else
                    eResult = KPTGetStatusCode(getSC(KPTRunCmdUserLoginNative(((KPTParamUserInfo)pIn).getUserName(), ((KPTParamUserInfo)pIn).getUserLicenseData(),((KPTParamUserInfo)pIn).getLenUserData())));
                break;
            case KPTCMD_USER_LOGOUT:
                eResult = KPTGetStatusCode(getSC(KPTRunCmdUserLogoutNative()));
                break;
            case KPTCMD_USER_SAVE:
                eResult = KPTGetStatusCode(getSC(KPTRunCmdUserSaveNative()));
                break;
            case KPTCMD_USER_UNLOAD:
                eResult = KPTGetStatusCode(getSC(KPTRunCmdUserUnLoadNative()));
                break;
            default:
                // Any command outside this group reports a generic error instead of throwing.
                eResult = KPTStatusCode.KPT_SC_ERROR;
                break;
        }
        return eResult;
    }
}

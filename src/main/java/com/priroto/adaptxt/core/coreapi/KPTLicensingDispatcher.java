/*
 * Sends licensing requests to native code: the framework license uses the user key bytes, the file
 * license uses the file path, and the key license hands over the whole parameter object.
 */
package com.priroto.adaptxt.core.coreapi;

/**
 *	LicensingDispatcher dispatches licensing commands to the native layer.
 */
public class KPTLicensingDispatcher extends KPTDispatcher {
	@Override
	KPTTypes.KPTStatusCode dispatch(KPTCommands.KPTCmd command, KPTParamBase in, KPTParamBase out) {
		
		byte[] keyData;
		String filePath;
		KPTTypes.KPTStatusCode statusCode = null;
		int nativeLibStatus;

		// A parameter that is not a license parameter goes through getSC(-1), the same conversion
		// that native result codes take.
		if (!(in instanceof KPTParamLicense)) {
			statusCode = KPTTypes.KPTGetStatusCode(KPTTypes
					.getSC(-1));
			return statusCode;
		}

		keyData = ((KPTParamLicense)in).getUserInfo();
		filePath = ((KPTParamLicense)in).getFilePath();
		
		// Commands without a case leave statusCode null.
		switch (command) {
		case KPTCMD_LICENSE_FRAMEWORK:
			nativeLibStatus = KPTRunCmdLicenseFrameworkNative(keyData);
			statusCode = KPTTypes.KPTGetStatusCode(KPTTypes
					.getSC(nativeLibStatus));
			break;
		
		case KPTCMD_LICENSE_WITHFILE:
			nativeLibStatus = KPTRunCmdLicenseWithFileNative(filePath);
			statusCode = KPTTypes.KPTGetStatusCode(KPTTypes
					.getSC(nativeLibStatus));
			break;
		
		case KPTCMD_LICENSE_WITHKEY:
			nativeLibStatus = KPTRunCmdLicenseWithKeyNative((KPTParamLicense) in);
			statusCode = KPTTypes.KPTGetStatusCode(KPTTypes
					.getSC(nativeLibStatus));
			break;
		}

		return statusCode;
	}
}

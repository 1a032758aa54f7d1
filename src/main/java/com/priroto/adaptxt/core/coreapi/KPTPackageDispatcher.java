/*
 * Runs package commands: listing available or installed packages, installing and uninstalling. The
 * two listing commands get a little-endian byte buffer from native code, parse it field by field
 * into KPTPackage and KPTPackageComponentInfo objects, store the array and its count back into the
 * in parameter, then pass an int read from the buffer's end to the native memory-free call. Reads
 * must follow the buffer layout exactly, because each field's position depends on every length and
 * flag read before it.
 */
package com.priroto.adaptxt.core.coreapi;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class KPTPackageDispatcher extends KPTDispatcher {
	@Override
	KPTTypes.KPTStatusCode dispatch(KPTCommands.KPTCmd command, KPTParamBase in, KPTParamBase out) {

		KPTTypes.KPTStatusCode statusCode;
		
		// Every command, install and uninstall included, needs a KPTParamPackageInfo; otherwise an
		// error is returned before any native call.
		if( !(in instanceof KPTParamPackageInfo) ) {
			statusCode = KPTTypes.KPTStatusCode.KPT_SC_ERROR;
			return statusCode;
		}

		switch (command) {
		case KPTCMD_PACKAGE_GETAVAILABLE:
		{
			ByteBuffer buf = (ByteBuffer) KPTRunCmdPackageGetAvailableNative(((KPTParamPackageInfo)in).getPackageDirPath());
			// The byte order must be set before the first read; in big-endian order the bytes 01
			// 00 00 00 would read as 16777216 instead of 1.
			buf.order(ByteOrder.LITTLE_ENDIAN);
			
			// The first int is the native result code; on failure the status comes from it, and
			// nothing else is read, including the trailing int for the memory-free call.
			int rc = buf.getInt();
			
			if(!KPTTypes.KPTIsResultSuccess(rc))
			{
				statusCode = KPTTypes.KPTGetStatusCode(KPTTypes.getSC(rc));
				break;
			}
			
			// Package count; each package then holds a length-prefixed name and a component count,
			// with no package id in this listing.
			int numPackages = buf.getInt();
			KPTPackage[] kptps = new KPTPackage[numPackages];
			
			for(int i = 0; i < numPackages; i++)
			{
				kptps[i] = new KPTPackage();

				int size = buf.getInt();
				byte[] strbytes = new byte[size];
				buf.get(strbytes, 0, size);
				// Strings are decoded with the platform default charset, as are the other
				// byte-array strings below.
				String pkgName = new String(strbytes);
				kptps[i].setPackageName(pkgName);
				
				int numComp = buf.getInt();
				kptps[i].setNumComponents(numComp);
				
				KPTPackageComponentInfo[] infos = new KPTPackageComponentInfo[numComp];
				
				for(int j = 0; j < numComp; j++)
				{
					// Each component starts with id, type and version ints, then length-prefixed
					// language and script strings.
					int id = buf.getInt();
					int type = buf.getInt();
					int version = buf.getInt();
					
					size = buf.getInt();
					strbytes = new byte[size];
					buf.get(strbytes, 0, size);
					String langName = new String(strbytes);
					
					size = buf.getInt();
					strbytes = new byte[size];
					buf.get(strbytes, 0, size);
					String langScript = new String(strbytes);
					
					KPTLanguage lang = new KPTLanguage(1, langName, langScript);
					
					infos[j] = new KPTPackageComponentInfo(id, type, version, lang);

					// Only dictionary components carry one more byte, a flag saying whether an
					// extra dictionary record follows.
					if ((type == KPTPackageComponentInfo.COMPONENT_TYPE_DICTIONARY))
					{
						// Only the byte value 1 counts as true here, while the later doubleword
						// and compatibility flags accept any positive byte.
						Boolean extraDict = ((buf.get() == 1) ? true : false);
						
						//Extra Dictionary information
						
						if(extraDict)
						{					
							size = buf.getInt();
							// Dictionary record order: id, length-prefixed name, code, language
							// id, language, script, version, then the state fields.
							int dictId = buf.getInt();
							
							//dictName
							int dictNamelength = buf.getInt();
							byte[] dictNamebytes = new byte[dictNamelength];
							buf.get(dictNamebytes, 0, dictNamelength);
							String dictName = new String(dictNamebytes);
							
							//dictCode (UTF-16 characters)
							int dictCodelength = buf.getInt();
							// The code length counts UTF-16 units, not bytes: the char view starts
							// at the current position in little-endian order, but reading it does
							// not move buf, so the next line advances by two bytes per unit, for
							// example 6 bytes for a 3-unit code.
							String dictCode = buf.asCharBuffer().toString().substring(0, dictCodelength);
							((Buffer) buf).position(buf.position() + (dictCodelength*2));
							
                            //*********Language Info**************
							
							int dictlangId = buf.getInt();
							
		                   //Language Information
							int dictLanglength = buf.getInt();
							byte[] dictlangbytes = new byte[dictLanglength];
							buf.get(dictlangbytes, 0, dictLanglength);
							String dictLanguage = new String(dictlangbytes);

							//Script information
							int dictScriptlength = buf.getInt();
							byte[] dictScriptbytes = new byte[dictScriptlength];
							buf.get(dictScriptbytes, 0, dictScriptlength);
							String dictScript = new String(dictScriptbytes);
							
							// The language id is set afterwards because this constructor takes no
							// id; the usage count of 1 matches the one used for the component
							// language above.
							KPTLanguage dictLang = new KPTLanguage(1, dictLanguage, dictScript);
							dictLang.setId(dictlangId);

							//*******Language Info Ends**********
							
							int dictVersion = buf.getInt();
							
							//Dictionary State
			                    int varState = buf.getInt();
			                    // These state fields mix ints with single-byte booleans, so each
			                    // get must match the native width, or every later read shifts.
			                    int endianness = buf.getInt();
			                    Boolean doubleword = ((buf.get() > 0)? true : false);
			                    int sz = buf.getInt();
			                    Boolean bCompatible = ((buf.get() > 0)? true : false);
			                    int offset = buf.getInt();
			                    
			                    // Built with usage count 1, then filled from the state and info
			                    // fields read above.
			                    KPTParamDictionary extraDict1 = new KPTParamDictionary(1);
			                    
			                    extraDict1.setDictState(varState, endianness, doubleword, sz, bCompatible, offset);
			                    extraDict1.setDictInfo(dictId, dictName, dictCode, dictLang, dictVersion);
			                    
			                    infos[j].setExtraDictionary(extraDict1);
			                
						}//If ends of if extraDict
						
					}//End of If dictionary type
					
				}//for end of components
				
				// The component array is attached even when numComp is zero, which gives an empty
				// array rather than null.
				kptps[i].setComponents(infos);
				
			}
			
			// After all packages comes an int that is handed to the native memory-free call below.
			int mem = buf.getInt();
			
			((KPTParamPackageInfo)in).setAvailPackages(kptps);
			((KPTParamPackageInfo)in).setNumAvailPackages(numPackages);
			
			// This status from rc is replaced on the next line, so the returned status is the
			// result of the memory-free call.
			statusCode = KPTTypes.KPTGetStatusCode(KPTTypes.getSC(rc));
			
			statusCode = KPTTypes.KPTGetStatusCode(KPTTypes.getSC(KPTRunCmdMemoryFreeNative(mem)));			
			
		}
			break;
			
		case KPTCMD_PACKAGE_GETINSTALLED:
		{
			// Parsed the same way as the available listing, except that each package record starts
			// with its package id.
			ByteBuffer buf = (ByteBuffer) KPTRunCmdPackageGetInstalledNative();			
			buf.order(ByteOrder.LITTLE_ENDIAN);

			int rc = buf.getInt();
			
			if(!KPTTypes.KPTIsResultSuccess(rc))
			{
				statusCode = KPTTypes.KPTGetStatusCode(KPTTypes.getSC(rc));
				break;
			}
			
			int numPackages = buf.getInt();
			KPTPackage[] kptps = new KPTPackage[numPackages];			
			
			
			for(int i = 0; i < numPackages; i++)
			{
				kptps[i] = new KPTPackage();
				
				// Only installed packages carry an id; available ones keep the default of 0.
				int pid = buf.getInt();
				kptps[i].setPackageId(pid);

				int size = buf.getInt();
				byte[] strbytes = new byte[size];
				buf.get(strbytes, 0, size);
				String pkgName = new String(strbytes);
				kptps[i].setPackageName(pkgName);
				
				int numComp = buf.getInt();
				kptps[i].setNumComponents(numComp);
				
				KPTPackageComponentInfo[] infos = new KPTPackageComponentInfo[numComp];
				
				for(int j = 0; j < numComp; j++)
				{
					int id = buf.getInt();
					int type = buf.getInt();
					int version = buf.getInt();
					
					size = buf.getInt();
					strbytes = new byte[size];
					buf.get(strbytes, 0, size);
					String langName = new String(strbytes);
					
					size = buf.getInt();
					strbytes = new byte[size];
					buf.get(strbytes, 0, size);
					String langScript = new String(strbytes);
					
					KPTLanguage lang = new KPTLanguage(1, langName, langScript);
					
					infos[j] = new KPTPackageComponentInfo(id, type, version, lang);
					
					// The extra dictionary record has the same layout as in the available case.
					if ((type == KPTPackageComponentInfo.COMPONENT_TYPE_DICTIONARY))
					{
						Boolean extraDict = ((buf.get() == 1) ? true : false);

						// Extra Dictionary information

						if (extraDict)
						{
							size = buf.getInt();
							int dictId = buf.getInt();

							// dictName
							int dictNamelength = buf.getInt();
							byte[] dictNamebytes = new byte[dictNamelength];
							buf.get(dictNamebytes, 0, dictNamelength);
							String dictName = new String(dictNamebytes);

							// dictCode (UTF-16 characters)
							int dictCodelength = buf.getInt();
							String dictCode = buf.asCharBuffer().toString()
									.substring(0, dictCodelength);
							((Buffer) buf).position(buf.position() + (dictCodelength * 2));

							// *********Language Info**************

							int dictlangId = buf.getInt();

							// Language Information
							int dictLanglength = buf.getInt();
							byte[] dictlangbytes = new byte[dictLanglength];
							buf.get(dictlangbytes, 0, dictLanglength);
							String dictLanguage = new String(dictlangbytes);

							// Script information
							int dictScriptlength = buf.getInt();
							byte[] dictScriptbytes = new byte[dictScriptlength];
							buf.get(dictScriptbytes, 0, dictScriptlength);
							String dictScript = new String(dictScriptbytes);

							KPTLanguage dictLang = new KPTLanguage(1,
									dictLanguage, dictScript);
							dictLang.setId(dictlangId);

							// *******Language Info Ends**********

							int dictVersion = buf.getInt();

							// Dictionary State
			                int varState = buf.getInt();
			                int endianness = buf.getInt();
			                Boolean doubleword = ((buf.get() > 0)? true : false);
			                int sz = buf.getInt();
			                Boolean bCompatible = ((buf.get() > 0)? true : false);
			                int offset = buf.getInt();			                    
			                
			                KPTParamDictionary extraDict1 = new KPTParamDictionary(1);
		                    extraDict1.setDictState(varState, endianness, doubleword, sz, bCompatible, offset);
		                    extraDict1.setDictInfo(dictId, dictName, dictCode, dictLang, dictVersion);
		                    
		                    infos[j].setExtraDictionary(extraDict1);
							
						}// If ends of if extraDict

					}
					
				}// for end of components
				
				kptps[i].setComponents(infos);
			}			
			
			int mem = buf.getInt();			
			((KPTParamPackageInfo) in).setInstalledPackages(kptps);
			((KPTParamPackageInfo) in).setNumInstalledPackages(numPackages);
			
			// Replaced by the result of the memory-free call, as in the available case.
			statusCode = KPTTypes.KPTGetStatusCode(KPTTypes.getSC(rc));
			
			statusCode = KPTTypes.KPTGetStatusCode(KPTTypes.getSC(KPTRunCmdMemoryFreeNative(mem)));			
		}
			break;
			
		case KPTCMD_PACKAGE_INSTALL:
		{
			// Install passes the whole parameter object to native code and converts its int result
			// directly; no buffer is parsed.
			int rc = KPTRunCmdPackageInstallNative(in);
			
			statusCode = KPTTypes.KPTGetStatusCode(KPTTypes.getSC(rc));  	
		}
			break;
			
		case KPTCMD_PACKAGE_UNINSTALL:
		{
			// Uninstall needs only the package id taken from the parameter.
			int rc = KPTRunCmdPackageUnInstallNative(((KPTParamPackageInfo) in).getPkgIdToUninstall());
			
			statusCode = KPTTypes.KPTGetStatusCode(KPTTypes.getSC(rc));
			
		}
			break;
			
		// Other commands give an error.
		default:
			statusCode = KPTTypes.KPTStatusCode.KPT_SC_ERROR;
		}
		
		return statusCode;
	}	
}

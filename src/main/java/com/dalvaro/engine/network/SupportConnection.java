/*
 * A Connection that downloads an APK to a given path and supplies an HTTP Basic Authorization
 * header as its default header.
 */
package com.dalvaro.engine.network;

import android.util.Base64;

import com.dalvaro.engine.EngineContext;
import com.dalvaro.engine.dialog.DialogContainer;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

public class SupportConnection extends Connection 
{
	protected final EngineContext context;


	public SupportConnection( EngineContext pContext) 
	{
		super(pContext);
		context = pContext;
	}

	/**
	 * Passes an empty parameter map and forwards the dialog and listener to the inherited binary
	 * download.
	 */
	public void downloadApk(String pUrl, String pDestinationPath,String pFile, DialogContainer pDialogContainer,IDownloadStatus pListener ) throws NetworkException 
	{
		super.requestBinaryAndSave(pUrl, new HashMap<String, String>(), pDestinationPath, pFile, pDialogContainer, pListener, true);
	}
	@Override
	public void addDefaultHeader() 
	{
		String email = "USERNAME_PLACEHOLDER";
		String password = "PASSWORD_PLACEHOLDER";
		// Basic auth joins user and password with a colon and Base64-encodes the UTF-8 bytes;
		// NO_WRAP keeps line breaks out of the value, which a header line can't contain.
		String source = email + ":" + password;
		String code = "";
		try 
		{
			code = Base64.encodeToString(source.getBytes("UTF-8"),Base64.NO_WRAP);
		} 
		catch (UnsupportedEncodingException e) 
		{
			e.printStackTrace();
		}
		addHeader("Authorization", "Basic " + code);
	}
}

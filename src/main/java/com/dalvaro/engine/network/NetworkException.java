/*
 * Carries a string error code, a message, optional format parameters and optional debug text for a
 * failed request; the codes are the decimal strings below, and isEquals compares a code with an
 * int such as an HTTP status.
 */
package com.dalvaro.engine.network;

import android.text.TextUtils;

/**
 * 
 * Exception for network protocol errors (timeout / dns error, host not found)
 *
 */

public class NetworkException extends Exception 
{
	public final static String CODE_TIMEOUT = "1";
	public final static String CODE_HOST_UNREACHABLE = "2";
	public final static String CODE_FILE_NOT_FOUND = "3";
	public final static String CODE_MALFORMED_URL = "4";
	public final static String CODE_PARSE_JSON = "5";
	public final static String CODE_FORBIDDEN = CODE_PARSE_JSON;
	
	private final String mErrorCode;
	private final String mErrorMessage;
	private final Object[] mStringParams;
	private String mDebuggableInfo;

	public NetworkException(String pErrorCode, String pErrorMessage, Object... pParams) 
	{
		super(pErrorMessage);
		mErrorCode = pErrorCode;
		mErrorMessage = pErrorMessage;
		mStringParams = pParams;
	}

	/**
	 * Also keeps raw text, such as a body that failed to parse, for debugging; the other
	 * constructor leaves it null.
	 */
	public NetworkException(String pErrorCode, String pErrorMessage, String pDebuggableInfo, Object... pParams) 
	{
		super(pErrorMessage);
		mErrorCode = pErrorCode;
		mErrorMessage = pErrorMessage;
		mStringParams = pParams;
		mDebuggableInfo = pDebuggableInfo;
	}

	public String getErrorCode() 
	{
		return mErrorCode;
	}

	public String getErrorMessage() 
	{
		return mErrorMessage;
	}

	public Object[] getStringParams() 
	{
		return mStringParams;
	}
	
	public String getDebuggableInfo() 
	{
		return mDebuggableInfo;
	}

	/**
	 * Compares against the decimal form of the int, so 404 matches only the code "404"; a null
	 * code never matches.
	 */
	public boolean isEquals(int pStatusCode) 
	{
		return TextUtils.equals(mErrorCode, String.valueOf(pStatusCode));
	}
}

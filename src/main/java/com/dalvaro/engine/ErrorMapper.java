/*
 * Maps network error codes to string resource ids, preloading five codes in the constructor;
 * subclasses can add or replace mappings through addError.
 */
package com.dalvaro.engine;

import android.app.Application;

import com.dalvaro.engine.network.NetworkException;

import java.util.HashMap;
import java.util.Map;

public class ErrorMapper {

	private final Map<String, Integer> mErrorMap = new HashMap<>();

	public ErrorMapper() {
		addError(NetworkException.CODE_TIMEOUT, R.string.timeout);
		addError(NetworkException.CODE_HOST_UNREACHABLE, R.string.host_unreachable);
		addError(NetworkException.CODE_FILE_NOT_FOUND, R.string.file_not_found);
		addError(NetworkException.CODE_MALFORMED_URL, R.string.malformed_url);
		addError(NetworkException.CODE_PARSE_JSON, R.string.json_parse);
	}

	/**
	 * A later call with the same code replaces the earlier resource id.
	 */
	protected void addError(String pErrorCode, int pStringId) {
		mErrorMap.put(pErrorCode, pStringId);
	}

	/**
	 * For a mapped code, the resource is formatted with the exception's string params, so
	 * CODE_TIMEOUT yields R.string.timeout with those params filled in; an unmapped code falls
	 * back to the exception's own message.
	 */
	public String getErrorMessage(Application pContext,
			NetworkException pException) {
		return mErrorMap.containsKey(pException.getErrorCode()) ? pContext.getString(
				mErrorMap.get(pException.getErrorCode()), pException.getStringParams()) : pException.getErrorMessage();
	}
}

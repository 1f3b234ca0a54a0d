package com.dalvaro.engine;

import android.app.Application;

import com.dalvaro.engine.network.NetworkException;

import java.util.HashMap;
import java.util.Map;

public class ErrorMapper {

	private final Map<String, Integer> mErrorMap = new HashMap<>();

	public ErrorMapper() {
		// Codes are compared as strings, so a NetworkException code must match these exactly.
		addError("1", R.string.timeout);
		addError("2", R.string.host_unreachable);
		addError("3", R.string.file_not_found);
		addError("4", R.string.malformed_url);
		addError("5", R.string.json_parse);
	}

	protected void addError(String pErrorCode, int pStrindId) {
		mErrorMap.put(pErrorCode, pStrindId);
	}

	public String getErrorMessage(Application pContext,
			NetworkException pException) {
		// Known codes use the localized string formatted with the exception's params. Unknown
		// codes fall back to the exception's own message.
		return mErrorMap.containsKey(pException.getErrorCode()) ? pContext.getString(
				mErrorMap.get(pException.getErrorCode()), pException.getStringParams()) : pException.getErrorMessage();
	}
}

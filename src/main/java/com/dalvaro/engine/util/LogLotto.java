/*
 * Writes messages to the Android debug log under one fixed tag, only when the verbosity given at
 * construction exactly matches the debug or beta name.
 */
package com.dalvaro.engine.util;

import android.util.Log;

public class LogLotto {
    private String mVerbosity;
    
    private static final String LOG_TAG = "LottoLogger";
    
    public LogLotto(String verbosity) {
        mVerbosity = verbosity;
    }
    
    public void log(String message) {
        if( this.mVerbosity.contentEquals(BuildType.DEBUG) || this.mVerbosity.contentEquals(BuildType.BETA)) {
            Log.d(LOG_TAG, message);
        }
    }
}

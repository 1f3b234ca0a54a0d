/*
 * Base class for the tools that forward an event. It stores the context and the tool's name, and
 * log puts the name in brackets before each message, for example "[Adjust] No event found".
 */
package com.lorsator.container;

import android.content.Context;

import com.dalvaro.engine.util.LogLotto;

public abstract class LorsatorExternalTools {

    protected final static String ADJUST_TOOL = "Adjust";
    protected final static String INTERCOM_TOOL = "Intercom";
    protected String toolName;
    protected Context ctx;
    protected LogLotto mLog;



    public LorsatorExternalTools(Context ctx, String tool) {
        this.toolName = tool;
        this.ctx = ctx;
        mLog = new LogLotto(BuildConfig.BUILD_TYPE);
    }

    protected void log(String log) {
        mLog.log("[" + this.toolName + "] " + log);
    }

    /**
     * Each subclass decides what to send for the event and whether it accepts null parameters.
     */
    public abstract void consume(LorsatorEvents event, LorsatorEventsParameters ltlEventParameters);
}

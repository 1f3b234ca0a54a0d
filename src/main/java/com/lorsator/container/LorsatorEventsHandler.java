/*
 * Turns a URL into an event and its parameters with LorsatorUrlParser, then hands both to exactly
 * one tool. An update_info event goes to Intercom, and every other event goes to Adjust. When the
 * parser finds no event, nothing is sent.
 */
package com.lorsator.container;

import android.content.Context;

import com.dalvaro.engine.util.LogLotto;

import java.util.ArrayList;
import java.util.List;

public class LorsatorEventsHandler {

    /**
     * Rebuilt at the start of each consume call and set to null at its end, so it holds tools only
     * during a call.
     */
    private List<LorsatorExternalTools> ltlExternalTools;
    private LogLotto mLog;
    private Context ctx;

    public LorsatorEventsHandler(Context ctx) {
        ltlExternalTools = new ArrayList<>();
        this.ctx = ctx;
        mLog = new LogLotto(BuildConfig.BUILD_TYPE);
    }

    public void consume(String url) {
        //Parsing and preparation of events
        LorsatorUrlParser ltlUrlParser = new LorsatorUrlParser(url);
        LorsatorEvents ltlEvent = ltlUrlParser.parseEvent();
        LorsatorEventsParameters ltlEventParameters = ltlUrlParser.parseParameters();

        //Sending event
        ltlExternalTools = new ArrayList<>();
        if (ltlEvent != null) {
            if(ltlEvent.isUpdateInfo()){
                ltlExternalTools.add(new LorsatorIntercomTool(ctx));
            }else{
                ltlExternalTools.add(new LorsatorAdjustTracking(ctx));
            }

            // The list holds exactly one tool, chosen just above.
            for (LorsatorExternalTools tool : ltlExternalTools) {
                tool.consume(ltlEvent, ltlEventParameters);
            }
        }
        ltlExternalTools = null;
    }
}

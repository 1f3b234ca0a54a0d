/*
 * Sends events to Adjust. consume maps four event kinds to Adjust event tokens stored in string
 * resources. sendAdjustEvent then tracks that token with each parameter attached as a callback
 * parameter.
 */
package com.lorsator.container;

import android.content.Context;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;

import java.util.Map;

public class LorsatorAdjustTracking extends LorsatorExternalTools {

    public LorsatorAdjustTracking(Context ctx) {
        super(ctx, ADJUST_TOOL);
    }

    @Override
    public void consume(LorsatorEvents event, LorsatorEventsParameters parameters) {
        // Any event other than the four below keeps this empty value, which sendAdjustEvent only
        // logs as "No event found".
        String adjustEventId = "";
        // An event holds a single name, so at most one of these checks can match.
        if (event.isFirstTimeDeposit()) {
            adjustEventId = ctx.getString(R.string.adjust_first_time_deposit);
        } else if (event.isLogin()) {
            adjustEventId = ctx.getString(R.string.adjust_login);
        } else if (event.isRegistration()) {
            adjustEventId = ctx.getString(R.string.adjust_registration);
        } else if (event.isPurchaseScratchcard()) {
            adjustEventId = ctx.getString(R.string.adjust_purchase_scratchcard);
        }
        sendAdjustEvent(adjustEventId, parameters);
    }

    private void sendAdjustEvent(String adjustId, LorsatorEventsParameters parameters) {
        if (!adjustId.isEmpty()) {
            AdjustEvent event = new AdjustEvent(adjustId);
            // With null parameters, the event is tracked without callback parameters.
            if (parameters != null) {
                for (Map.Entry<String, String> entry : parameters.getParameterList().entrySet()) {
                    event.addCallbackParameter(entry.getKey(), entry.getValue());
                }
            }
            Adjust.trackEvent(event);
            super.log("Event id (" + adjustId + ") sent");
        } else {
            super.log("No event found");
        }
    }
}

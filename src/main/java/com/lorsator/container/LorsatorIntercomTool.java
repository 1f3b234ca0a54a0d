/*
 * Sends update-info parameters to Intercom. If a playerid is present, it registers that id as an
 * identified user and then removes it from the parameters. The remaining entries, such as name,
 * are sent as user attributes through updateUser.
 */
package com.lorsator.container;

import android.content.Context;

import io.intercom.android.sdk.Intercom;
import io.intercom.android.sdk.identity.Registration;

import java.util.Map;

public class LorsatorIntercomTool extends LorsatorExternalTools {
    public LorsatorIntercomTool(Context ctx) {
        super(ctx, INTERCOM_TOOL);
    }

    @Override
    public void consume(LorsatorEvents event, LorsatorEventsParameters ltlEventParameters) {
        // ltlEventParameters must not be null here, because it is read without a check.
        super.log("Consuming event: " + ltlEventParameters.toString());

        String playerId = ltlEventParameters.get(LorsatorEventsParameters.PLAYERID);
        if(playerId!=null){
            Registration registration = Registration.create().withUserId(playerId);
            Intercom.client().registerIdentifiedUser(registration);
            // This changes the caller's parameter object, so playerid is not sent as a user
            // attribute.
            ltlEventParameters.remove(LorsatorEventsParameters.PLAYERID);
        }

        /*
        Intercom update user
         */
        Map<String, String> userMap = ltlEventParameters.getParameterList();
        Intercom.client().updateUser(userMap);
    }
}

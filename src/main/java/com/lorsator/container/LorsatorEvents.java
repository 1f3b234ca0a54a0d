/*
 * Wraps one event name, which is lower-cased when the object is built, and offers one exact-match
 * test for each known name. The constants are lower case, so the input's case does not matter. For
 * example, "EVENT_LOGIN" is stored as "event_login", and isLogin then returns true. A name with
 * extra characters, such as "event_login2", matches no test.
 */
package com.lorsator.container;

public class LorsatorEvents {

    public final static String EVENT_LOGIN = "event_login";
    public final static String EVENT_AUTO_LOGIN = "event_auto_login";
    public final static String EVENT_FIRST_TIME_DEPOSIT = "event_first-time-deposit";
    public final static String EVENT_REGISTRATION = "event_registration";
    public final static String EVENT_PURCHASE_LOTTERY_TICKET = "event_purchase_lottery-ticket";
    public final static String EVENT_PURCHASE_SCRATCHCARD = "event_purchase_scratchcard";
    public final static String EVENT_INVITE_FRIENDS = "event_invite_friends";
    /**
     * LorsatorEventsHandler routes only this event to Intercom. Every other event goes to Adjust.
     */
    public final static String EVENT_UPDATE_INFO = "update_info";

    public final static String PARAMETER_LOTTERY_TYPE = "type";
    public final static String LOTTERY_POWERBALL = "powerball";
    public final static String LOTTERY_EUROMILLIONS = "euromillions";
    public final static String LOTTERY_MEGAMILLIONS = "megamillions";
    public final static String LOTTERY_EUROJACKPOT = "eurojackpot";

    /**
     * Always lower case after construction. A null name makes the constructor throw
     * NullPointerException.
     */
    private String event;

    public boolean isLogin() {
        return event.contentEquals(EVENT_LOGIN);
    }

    public boolean isAutoLogin() {
        return event.contentEquals(EVENT_AUTO_LOGIN);
    }

    public boolean isFirstTimeDeposit() {
        return event.contentEquals(EVENT_FIRST_TIME_DEPOSIT);
    }

    public boolean isRegistration() {
        return event.contentEquals(EVENT_REGISTRATION);
    }

    public boolean isPurchaseLotteryTicket() {
        return event.contentEquals(EVENT_PURCHASE_LOTTERY_TICKET);
    }

    public boolean isPurchaseScratchcard() {
        return event.contentEquals(EVENT_PURCHASE_SCRATCHCARD);
    }

    public boolean isInviteFriends() {
        return event.contentEquals(EVENT_INVITE_FRIENDS);
    }

    public boolean isUpdateInfo() {
        return event.contentEquals(EVENT_UPDATE_INFO);
    }

    public LorsatorEvents(String event) {
        this.event = event.toLowerCase();
    }

    public String getEvent() {
        return event;
    }
}

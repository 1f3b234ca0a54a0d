/*
 * Stand-in for the Intercom SDK's user registration (the served SDK cannot run here).
 */
package io.intercom.android.sdk.identity;

public class Registration {

    private String mUserId;

    public static Registration create() {
        return new Registration();
    }

    public Registration withUserId(String pUserId) {
        mUserId = pUserId;
        return this;
    }

    public String getUserId() {
        return mUserId;
    }
}

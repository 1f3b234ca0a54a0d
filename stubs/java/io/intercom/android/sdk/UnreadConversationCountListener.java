/*
 * Stand-in for the Intercom SDK's listener type (the served SDK cannot run here).
 */
package io.intercom.android.sdk;

public interface UnreadConversationCountListener {
    void onCountUpdate(int pUnreadCount);
}

/*
 * Stand-in for the Intercom SDK: the served SDK cannot run here (a runtime dependency is not
 * served) and no version of it has updateUser(Map). It talks to no server: it keeps the
 * registered user, its attributes, the unread-count listeners and the launcher visibility, so
 * that a run can read them.
 */
package io.intercom.android.sdk;

import android.app.Application;

import io.intercom.android.sdk.identity.Registration;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class Intercom {

    public enum Visibility {
        VISIBLE, GONE
    }

    private static Intercom sClient;

    private Registration mRegistration;
    private final Map<String, Object> mAttributes = new HashMap<>();
    private final Set<UnreadConversationCountListener> mListeners = new LinkedHashSet<>();
    private Visibility mLauncherVisibility = Visibility.GONE;

    public static synchronized void initialize(Application pApplication, String pApiKey, String pAppId) {
        sClient = new Intercom();
    }

    public static synchronized Intercom client() {
        if (sClient == null) {
            throw new IllegalStateException("Intercom.initialize must be called first");
        }
        return sClient;
    }

    public void registerUnidentifiedUser() {
        mRegistration = null;
    }

    public void registerIdentifiedUser(Registration pRegistration) {
        mRegistration = pRegistration;
    }

    public void updateUser(Map<String, ?> pAttributes) {
        mAttributes.putAll(pAttributes);
    }

    public void addUnreadConversationCountListener(UnreadConversationCountListener pListener) {
        mListeners.add(pListener);
    }

    public void removeUnreadConversationCountListener(UnreadConversationCountListener pListener) {
        mListeners.remove(pListener);
    }

    public void setLauncherVisibility(Visibility pVisibility) {
        mLauncherVisibility = pVisibility;
    }

    public Registration getRegistration() {
        return mRegistration;
    }

    public Map<String, Object> getAttributes() {
        return mAttributes;
    }

    public Set<UnreadConversationCountListener> getUnreadConversationCountListeners() {
        return mListeners;
    }

    public Visibility getLauncherVisibility() {
        return mLauncherVisibility;
    }
}

/*
 * Supplies the container's server addresses, flags and ids, choosing the source from a build type
 * that is fixed at construction. Release builds read the addresses from string resources. Other
 * build types read them from SettingAppPreferences. The same fixed type answers the isXBuildType
 * checks and sets up the logger that every getter here writes to.
 */
package com.lorsator.container;

import android.app.Application;

import com.dalvaro.engine.SupportAppConfig;
import com.dalvaro.engine.util.BuildType;
import com.dalvaro.engine.util.LogLotto;

import java.net.MalformedURLException;
import java.net.URL;

public class ContainerSupportConfig extends SupportAppConfig {

    private final LogLotto mLog;
    private final String mBuildType;
    private SettingAppPreferences settings;


    public ContainerSupportConfig(Application pContext) {
        super(pContext);

        // The build type is always RELEASE here, so the settings-based branches below run only if
        // this value changes.
        mBuildType = BuildType.RELEASE;
        mLog = new LogLotto(mBuildType);

        settings = new SettingAppPreferences(pContext);

        mLog.log("[Lorsator-container-core] Build type: " + mBuildType);
    }

    @Override
    public String getServerUrl() {
        // The choice goes in order. If the support app is installed and its override flag is set,
        // the stored server URL is used, falling back to the resource. Otherwise a release build
        // uses the resource, and any other build uses the settings. prefs, context and the KEY_
        // names come from SupportAppConfig.
        return (isSupportAppInstalled() && prefs.getBoolean(KEY_OVERWRITE_SERVER_URL, false)) ?
                (prefs.getString(KEY_SERVER_URL, context.getString(R.string.server_url))) :
                ((mBuildType.equalsIgnoreCase(BuildType.RELEASE)) ?
                        (context.getString(R.string.server_url)) :
                        (settings.getServerUrl()));
    }

    public String getListServerUrl() {
            return (mBuildType.equalsIgnoreCase(BuildType.RELEASE)) ?
                    (context.getString(R.string.list_server_url)) :
                    (settings.getWhiteListUrl());
    }

    /**
     * Works as a one-shot flag. A true value read from the settings is cleared at once, so the
     * next call returns false until the settings set it again. Release builds always get false.
     */
    public Boolean refreshWebUrl() {
        if(mBuildType.equalsIgnoreCase(BuildType.RELEASE)){
            return false;
        }else {
            boolean refresh = settings.refreshWeb();
            if(refresh){
                settings.setRefreshWeb(false);
            }
            return refresh;
        }
    }

    /**
     * Returns "lorsator" for release builds, for any host containing "lorsator", and when the
     * settings URL is malformed. Otherwise it returns the full host.
     */
    public String getDomainHostNotShownBackButton(){
        if(mBuildType.equalsIgnoreCase(BuildType.RELEASE)){
            return "lorsator";
        }else {
            try {
                // For example, a settings URL whose host contains "lorsator" returns "lorsator",
                // while any other host such as test.example.com is returned in full.
                URL myUrl = new URL(settings.getServerUrl());
                return (myUrl.getHost().contains("lorsator") ? "lorsator" : myUrl.getHost());
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
        return "lorsator";
    }

    public String getFacebookApId() {
        String fbAppId = context.getString(R.string.facebook_app_id);
        mLog.log("[Lorsator-container-core] getFacebookApId: " + fbAppId);
        return fbAppId;
    }

    public String getAdjustAppToken() {
        String adjustAppToken = context.getString(R.string.adjust_app_token);
        mLog.log("[Lorsator-container-core] getAdjustAppToken: " + adjustAppToken);
        return adjustAppToken;
    }

    /**
     * These three checks compare case-sensitively, while the URL methods above ignore case.
     */
    @Override
    public boolean isDebugBuildType() {
        return mBuildType.contentEquals(BuildType.DEBUG);
    }

    @Override
    public boolean isBetaBuildType() {
        return mBuildType.contentEquals(BuildType.BETA);
    }

    @Override
    public boolean isReleaseBuildType() {
        return mBuildType.contentEquals(BuildType.RELEASE);
    }

    @Override
    public LogLotto getLogger() {
        return mLog;
    }
}

/*
 * Reads developer overrides for this app from a support package's shared preferences, stored under
 * this app's package name. When that package is absent or signed with a different key, defaults
 * are used. init opens the preferences; every preference getter calls it again directly or through
 * isSupportAppInstalled, so a support app installed later is picked up on the next query. The
 * build type is fixed to release and given to the logger.
 */
package com.dalvaro.engine;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.dalvaro.engine.util.BuildType;
import com.dalvaro.engine.util.LogLotto;

public class SupportAppConfig {

    public static final String CRASHLYTICS_TEST = "testCrashlytics";

    public static final String KEY_APP_ID = "appId";

    /**
     * isSupportAppInstalled counts the support app as enabled only when the boolean under this key
     * is true; it defaults to false.
     */
    public static final String KEY_SUPPORT_APP_ENABLED = "disableSupporApp";

    public static final String KEY_OVERWRITE_SERVER_URL = "overwriteServerUrl";
    public static final String KEY_SERVER_URL = "serverUrl";
    public static final String KEY_LOCAL_MODE = "localMode";

    public static final String KEY_DEVELOPER_MODE = "developerMode";
    public static final String KEY_FORCE_TABLET = "forceTablet";

    public static final String KEY_AUTOLOGIN = "autLogin";
    public static final String KEY_AUTOLOGIN_EMAIL = "autLoginEmail";
    public static final String KEY_AUTOLOGIN_PASSWORD = "autLoginPassword";

    public final String SUPPORT_APP_PACKAGE = "com.dalvaro.supportapp";

    protected final Application context;

    /**
     * Null until a matching support package is found. init only ever assigns it, so it never goes
     * back to null.
     */
    protected SharedPreferences prefs;

    private final String mBuildType;
    private final LogLotto mLog;

    public SupportAppConfig(Application pContext) {
        context = pContext;

        // init runs before the build type and logger are assigned, so an overriding init cannot
        // use them.
        init();

        mBuildType = BuildType.RELEASE;
        mLog = new LogLotto(mBuildType);

        mLog.log("[dalvaro-engine] Build type: " + mBuildType);
    }

    protected void init() {
        PackageManager packageManager = context.getPackageManager();

        try {
            packageManager.getPackageInfo(SUPPORT_APP_PACKAGE, 0);
            // Only a support app signed with this app's key may override its settings.
            if (packageManager.checkSignatures(context.getPackageName(), SUPPORT_APP_PACKAGE) != PackageManager.SIGNATURE_MATCH) {
                return;
            }
            // Without CONTEXT_INCLUDE_CODE, only the support package's data and resources are
            // reachable, not its classes.
            Context supportContext = context.createPackageContext(SUPPORT_APP_PACKAGE, Context.CONTEXT_RESTRICTED);

            // The file is named after this app's package, so one support app can keep separate
            // settings for each app.
            prefs = supportContext.getSharedPreferences(context.getPackageName(), Context.MODE_MULTI_PROCESS);
        } catch (PackageManager.NameNotFoundException e) {
            // support app not installed
        }
    }

    public boolean isSupportAppInstalled() {
        init();
        // Requires both readable preferences and the enabled flag; on a fresh install without the
        // support app this returns false.
        return prefs != null && prefs.getBoolean(KEY_SUPPORT_APP_ENABLED, false);
    }

    public boolean isDeveloperMode() {
        init();
        return isSupportAppInstalled() && prefs.getBoolean(KEY_DEVELOPER_MODE, false);
    }

    public boolean isForceTablet() {
        init();
        return isSupportAppInstalled() && prefs.getBoolean(KEY_FORCE_TABLET, false);
    }

    public boolean isAutologinEnabled() {
        init();
        return isSupportAppInstalled() && prefs.getBoolean(KEY_AUTOLOGIN, false);
    }

    public String getAutologinEmail() {
        // Returns an empty string when autologin is off or no value is stored.
        return isAutologinEnabled() ? prefs.getString(KEY_AUTOLOGIN_EMAIL, "") : "";
    }

    public String getAutologinPassword() {
        return isAutologinEnabled() ? prefs.getString(KEY_AUTOLOGIN_PASSWORD, "") : "";
    }

    public String getServerUrl() {
        // The URL override applies only when the overwrite flag is set. A missing stored URL also
        // falls back to the server_url resource.
        return isSupportAppInstalled() && prefs.getBoolean(KEY_OVERWRITE_SERVER_URL, false) ? prefs.getString(KEY_SERVER_URL, context.getString(R.string.server_url)) : context.getString(R.string.server_url);
    }

    public boolean isLocalMode() {
        return isSupportAppInstalled() && prefs.getBoolean(KEY_LOCAL_MODE, false);
    }

    public boolean isDebugBuildType() {
        return mBuildType.contentEquals(BuildType.DEBUG);
    }

    public boolean isBetaBuildType() {
        return mBuildType.contentEquals(BuildType.BETA);
    }

    public boolean isReleaseBuildType() {
        return mBuildType.contentEquals(BuildType.RELEASE);
    }

    public LogLotto getLogger() {
        return mLog;
    }
}

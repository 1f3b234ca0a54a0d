/*
 * Stores the server settings in a SharedPreferences file whose name includes the app's
 * versionName. The file holds the server URL, the white-list URL, a refresh flag and a
 * configuration number. The URL getters fall back to resource URLs chosen by build type when
 * nothing is stored. Each setter opens a new editor and commits at once. Because the file name
 * changes with the version, values saved under one version are not read after an upgrade.
 */
package com.lorsator.container;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.dalvaro.engine.util.BuildType;

public class SettingAppPreferences {

    private static final String KEY_SERVERURL       = "keyServerUrl";
    private static final String KEY_WHITELISTURL    = "keyWhiteListUrl";
    private static final String KEY_REFRESHWEB      = "keyRefreshWeb";
    private static final String KEY_CONFIGURATION   = "keyConfiguration";

    /**
     * This becomes "Settings_" plus the versionName. It stays "Settings" if the package lookup
     * fails.
     */
    private String PREFERENCE_NAME = "Settings";
    /**
     * This field is replaced on every setter call, so no edits carry over from one setter to the
     * next.
     */
    private SharedPreferences.Editor editor;
    private Context ctx;

    public SettingAppPreferences(Context context) {
        ctx = context;
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            PREFERENCE_NAME += "_" + pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {

        }
    }

    public String getServerUrl() {
        // A stored empty string counts as absent, so saving "" brings back the default.
        String url = ctx.getSharedPreferences(this.PREFERENCE_NAME, Context.MODE_PRIVATE).getString(KEY_SERVERURL,"");

        if (url.isEmpty()) {
            // BETA builds default to the testing URL; every other build type defaults to
            // production.
            if (BuildConfig.BUILD_TYPE.equalsIgnoreCase(BuildType.BETA)) {
                url = ctx.getString(R.string.testing_server_url);
            } else {
                url = ctx.getString(R.string.server_url);
            }
        }
        return url;
    }

    public void setServerUrl(String url){
        editor = ctx.getSharedPreferences(this.PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
        this.editor.putString(KEY_SERVERURL, url);
        // commit writes to disk before returning. Its boolean success result is ignored here and
        // in the other setters.
        this.editor.commit(); // commit changes
    }

    public String getWhiteListUrl() {
        String url = ctx.getSharedPreferences(this.PREFERENCE_NAME, Context.MODE_PRIVATE).getString(KEY_WHITELISTURL,"");

        if (url.isEmpty()) {
            if (BuildConfig.BUILD_TYPE.equalsIgnoreCase(BuildType.BETA)) {
                url = ctx.getString(R.string.testing_list_server_url);
            } else {
                url = ctx.getString(R.string.list_server_url);
            }
        }
        return url;
    }

    public void setWhiteListUrl(String url) {
        editor = ctx.getSharedPreferences(this.PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
        this.editor.putString(KEY_WHITELISTURL, url);
        this.editor.commit(); // commit changes
    }

    public void setRefreshWeb(Boolean refresh)  {
        editor = ctx.getSharedPreferences(this.PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
        this.editor.putBoolean(KEY_REFRESHWEB, refresh);
        this.editor.commit(); // commit changes
    }

    public Boolean refreshWeb() {
        // Defaults to false when the flag has never been set.
        return ctx.getSharedPreferences(this.PREFERENCE_NAME, Context.MODE_PRIVATE).getBoolean(KEY_REFRESHWEB, false);
    }

    public void setConfiguration(int conf) {
        editor = ctx.getSharedPreferences(this.PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
        this.editor.putInt(KEY_CONFIGURATION, conf);
        this.editor.commit(); // commit changes
    }

    public int getConfiguration() {
        // With nothing stored, debug builds get 1 (production) and every other build type gets 2
        // (testing).
        boolean isDebug = BuildConfig.BUILD_TYPE.equalsIgnoreCase(BuildType.DEBUG) ? true : false;

        // 1 = production, 2 = testing
        return  ctx.getSharedPreferences(this.PREFERENCE_NAME, Context.MODE_PRIVATE).
                getInt(KEY_CONFIGURATION, (isDebug ? 1 : 2));
    }
}

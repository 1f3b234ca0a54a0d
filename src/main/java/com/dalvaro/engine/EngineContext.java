/*
 * Application base class that builds its shared services in onCreate: default shared preferences,
 * a timer executer, and a support config from the subclass factory. It then offers typed
 * preference reads and writes, one dialog manager and one error mapper for the whole app, a
 * latch-based wait, and queries on the app's own package such as the signing check, the version
 * name and a download path. The preference helpers, getTimeExecuter, isSupportAppInstalled and
 * isTablet all rely on fields set in onCreate, so they fail if called before it runs.
 */
package com.dalvaro.engine;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.dalvaro.engine.dialog.DialogManager;
import com.dalvaro.engine.timer.TimerTickExecuter;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.CountDownLatch;

import javax.security.auth.x500.X500Principal;

public abstract class EngineContext extends Application {

    /**
     * Subject name that isDebuggable compares with the subject of each certificate that signed the
     * app.
     */
    private static final X500Principal DEBUG_DN = new X500Principal(
            "CN=Android Debug,O=Android,C=US");

    /**
     * A copy-on-write set lets awaitSignals remove latches while it iterates and lets other
     * threads register at the same time; a latch added twice is stored once.
     */
    private final CopyOnWriteArraySet<CountDownLatch> mSignals = new CopyOnWriteArraySet<>();
    private final DialogManager mDialogManager = new DialogManager();
    private final ErrorMapper mErrorMapper = new ErrorMapper();
    private TimerTickExecuter mTimeExecuter;
    protected SharedPreferences preferences;

    private SupportAppConfig mSupportConfig;

    public static void log(String pLog) {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        mTimeExecuter = new TimerTickExecuter();
        // Runs last, after preferences and the timer exist; getSupportConfig returns null until
        // this call returns.
        mSupportConfig = createSupportAppConfig();
    }

    public boolean getBooleanPreference(String pKey, boolean pDefault) {
        return preferences.getBoolean(pKey, pDefault);
    }

    public int getIntPreference(String pKey, int pDefault) {
        return preferences.getInt(pKey, pDefault);
    }

    /**
     * The int default is widened to long, so this behaves like the long overload.
     */
    public long getLongPreference(String pKey, int pDefault) {
        return preferences.getLong(pKey, pDefault);
    }

    public boolean getBooleanPreference(String pKey) {
        return getBooleanPreference(pKey, false);
    }

    public void setBooleanPreference(String pKey, boolean pValue) {
        // apply writes to disk asynchronously, but a read right after it already sees the new
        // value.
        preferences.edit().putBoolean(pKey, pValue).apply();
    }

    public void setIntPreference(String pKey, int pValue) {
        preferences.edit().putInt(pKey, pValue).apply();
    }

    public long getLongPreference(String pKey, long pDefault) {
        return preferences.getLong(pKey, pDefault);
    }

    public void setLongPreference(String pKey, long pValue) {
        preferences.edit().putLong(pKey, pValue).apply();
    }

    public String getStringPreference(String pKey) {
        // A missing key yields the empty string rather than null.
        return preferences.getString(pKey, "");
    }

    public void setStringPreference(String pKey, String pValue) {
        preferences.edit().putString(pKey, pValue).apply();
    }

    public void removePreference(String pKey) {
        preferences.edit().remove(pKey).apply();
    }

    public TimerTickExecuter getTimeExecuter() {
        return mTimeExecuter;
    }

    public boolean isSupportAppInstalled() {
        return mSupportConfig.isSupportAppInstalled();
    }

    public DialogManager getDialogManager() {
        return mDialogManager;
    }

    public ErrorMapper getErrorMapper() {
        return mErrorMapper;
    }

    public String getAndroidID() {
        return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }

    public void registerSignal(CountDownLatch pSignal) {
        mSignals.add(pSignal);
    }

    /**
     * Blocks the calling thread on each registered latch in turn and removes a latch once it
     * opens; if a wait is interrupted, that latch stays registered and the loop moves on to the
     * next one.
     */
    public void awaitSignals() {
        for (CountDownLatch c : mSignals) {
            try {
                c.await();
                mSignals.remove(c);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isTablet() {
        // True when the resource flag is set or the support config's isForceTablet is set.
        return getResources().getBoolean(R.bool.has_two_panes) || mSupportConfig.isForceTablet();
    }

    public SupportAppConfig getSupportConfig() {
        return mSupportConfig;
    }

    public boolean isDebuggable() {
        boolean debuggable = false;

        try {
            // GET_SIGNATURES fills pinfo.signatures with the certificates that signed the package.
            PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = pinfo.signatures;
            CertificateFactory cf = CertificateFactory.getInstance("X.509");

            // The break stops at the first certificate whose subject matches DEBUG_DN, so a later
            // certificate cannot reset the result to false.
            for (Signature signature : signatures) {
                ByteArrayInputStream stream = new ByteArrayInputStream(signature.toByteArray());
                X509Certificate cert = (X509Certificate) cf.generateCertificate(stream);
                debuggable = cert.getSubjectX500Principal().equals(DEBUG_DN);

                if (debuggable) {
                    break;
                }
            }
        } catch (PackageManager.NameNotFoundException | CertificateException e) {
            //debuggable variable will remain false
        }

        return debuggable;
    }

    public String getDownloadDirectory() {
        // For a package "a.b" this gives the external storage root followed by
        // "/Android/data/a.b/download/", with a trailing slash.
        return Environment.getExternalStorageDirectory() + "/Android/data/" + getPackageName() + "/download/";
    }

    public String getAppVersionName() {
        // Stays null if the package lookup fails.
        String versionName = null;
        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionName;
    }

    public String getSupportAppId() {
        return getPackageName();
    }

    /**
     * Called once from onCreate; while it runs, isTablet, isSupportAppInstalled and
     * getSupportConfig cannot use a config yet.
     */
    public abstract SupportAppConfig createSupportAppConfig();
}

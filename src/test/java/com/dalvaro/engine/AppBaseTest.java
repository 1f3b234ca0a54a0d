/*
 * Robolectric tests of the application object as EngineContext: preferences, signal latches,
 * device and package facts, debuggable detection from the signing certificate, and
 * SupportAppConfig's defaults together with LogLotto's filtering. setUp empties the package
 * signatures before each test, so isDebuggable starts out false, and only deviceAndPackageFacts
 * installs the certificate in DEBUG_CERTIFICATE.
 */
package com.dalvaro.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.Signature;
import android.provider.Settings;
import android.util.Base64;

import com.dalvaro.engine.util.LogLotto;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.CountDownLatch;

/**
 * E2: the engine's Application base, as the app's ContainerContext gives it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppBaseTest {

    /** A self-signed certificate whose subject is the Android debug DN. */
    private static final String DEBUG_CERTIFICATE = "MIIBxDCCAWugAwIBAgIUdOYwCPo0V9GOaaVxyIirJrDiZBkwCgYIKoZIzj0EAwIwNzELMAkGA1UEBhMCVVMxEDAOBgNVBAoMB0FuZHJvaWQxFjAUBgNVBAMMDUFuZHJvaWQgRGVidWcwIBcNMjYxMjE3MTgyODUxWhgPMjEyNjExMjMxODI4NTFaMDcxCzAJBgNVBAYTAlVTMRAwDgYDVQQKDAdBbmRyb2lkMRYwFAYDVQQDDA1BbmRyb2lkIERlYnVnMFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAEs5JHaBEHW/qu0DCG9Su8JaqEpPEJZf9g1JiN8N1SM2Vstr/6j5BJ/iQbRguTTXZ2Af+Cg8KUYpSboL78U2qpJqNTMFEwHQYDVR0OBBYEFL/T1xC+5b+7CMAUwjoVBwj36hRtMB8GA1UdIwQYMBaAFL/T1xC+5b+7CMAUwjoVBwj36hRtMA8GA1UdEwEB/wQFMAMBAf8wCgYIKoZIzj0EAwIDRwAwRAIgYrmu1zRhQ/gQRz/ed/fx4+YZ0CHpQymI0iB23ZRIxIACIA3HsfUszxYJo8e7LpbFUwWc4EPY7Qn29sYmnqjeAODq";

    private EngineContext mContext;

    @Before
    public void setUp() {
        TestSupport.signWithReleaseKey();
        // The cast holds only while the test application class is an EngineContext.
        mContext = (EngineContext) RuntimeEnvironment.getApplication();
    }

    @Test
    public void preferencesKeepWhatIsSetUntilRemoved() {
        assertFalse(mContext.getBooleanPreference("b"));
        mContext.setBooleanPreference("b", true);
        mContext.setIntPreference("i", 7);
        // 1L << 40 is 1099511627776, beyond int range, so reading it back intact shows the value
        // is kept as a long.
        mContext.setLongPreference("l", 1L << 40);
        mContext.setStringPreference("s", "text");
        assertTrue(mContext.getBooleanPreference("b", false));
        assertEquals(7, mContext.getIntPreference("i", 0));
        assertEquals(1L << 40, mContext.getLongPreference("l", 0L));
        // A key never set returns the given default, here 5.
        assertEquals(5L, mContext.getLongPreference("missing", 5));
        assertEquals("text", mContext.getStringPreference("s"));
        mContext.removePreference("s");
        // A removed string key reads back as "", not null.
        assertEquals("", mContext.getStringPreference("s"));
        // getPreferences exposes the same store that the typed setters write to.
        assertTrue(mContext.getPreferences().getBoolean("b", false));
    }

    @Test
    public void awaitSignalsWaitsForEveryRegisteredSignal() throws Exception {
        final CountDownLatch first = new CountDownLatch(1);
        final CountDownLatch second = new CountDownLatch(1);
        mContext.registerSignal(first);
        mContext.registerSignal(second);
        // Counts both latches down only after 200 ms, so awaitSignals must block until every
        // registered latch has reached zero.
        new Thread(() -> {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            first.countDown();
            second.countDown();
        }).start();
        mContext.awaitSignals();
        assertEquals(0, first.getCount() + second.getCount());
    }

    @Test
    public void deviceAndPackageFacts() {
        Settings.Secure.putString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        assertEquals("a1b2c3", mContext.getAndroidID());
        assertEquals("1.0", mContext.getAppVersionName());
        // The download directory lies under the package's external data folder and ends with a
        // slash.
        assertTrue(mContext.getDownloadDirectory().endsWith("/Android/data/com.lorsator.container/download/"));

        // With the empty signature array from setUp nothing is debuggable; after the debug
        // certificate becomes the only signature, isDebuggable reports true.
        assertFalse(mContext.isDebuggable());
        shadowOf(mContext.getPackageManager()).getInternalMutablePackageInfo(mContext.getPackageName()).signatures =
                new Signature[]{new Signature(Base64.decode(DEBUG_CERTIFICATE, Base64.DEFAULT))};
        assertTrue(mContext.isDebuggable());
    }

    @Test
    public void withoutTheSupportAppNothingIsOverriddenAndOnlyDebugOrBetaLogs() {
        SupportAppConfig config = new SupportAppConfig(mContext);
        assertFalse(config.isSupportAppInstalled());
        assertFalse(config.isDeveloperMode());
        assertFalse(config.isForceTablet());
        assertFalse(config.isLocalMode());
        assertEquals("", config.getAutologinEmail());
        // With no support app installed, the server URL comes from the server_url resource.
        assertEquals(mContext.getString(R.string.server_url), config.getServerUrl());
        assertTrue(config.isReleaseBuildType());
        assertFalse(mContext.isTablet());

        new LogLotto("debug").log("one");
        new LogLotto("beta").log("two");
        new LogLotto("release").log("three");
        // Of the three loggers only two write under the "LottoLogger" tag, and the second message
        // is "two", so the release logger's output is dropped.
        assertEquals(2, ShadowLog.getLogsForTag("LottoLogger").size());
        assertEquals("two", ShadowLog.getLogsForTag("LottoLogger").get(1).msg);
    }
}

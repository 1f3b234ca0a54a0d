package com.dalvaro.engine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.Signature;

import org.robolectric.RuntimeEnvironment;

/**
 * What an installed app has and Robolectric's package does not.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /**
     * An installed package is signed; Robolectric's own package has no signatures, which
     * EngineContext.isDebuggable reads. A release signature is no debug certificate.
     */
    public static void signWithReleaseKey() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[0];
    }
}

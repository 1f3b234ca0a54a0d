/*
 * Sets up the application on create: it first builds the support config and then starts Intercom
 * and Adjust from resource values. Intercom starts only when a boolean resource allows it, and it
 * begins with an anonymous user. Adjust gets its environment and log level from the build type.
 * Its callbacks log results and pass attribution to the one LorsatorAdjustListener given through
 * setLorsatorAdjustListener. Lifecycle callbacks tell Adjust whenever any activity resumes or
 * pauses.
 */
package com.lorsator.container;

import android.app.Activity;
import android.app.Application;
import android.net.Uri;
import android.os.Bundle;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEventFailure;
import com.adjust.sdk.AdjustEventSuccess;
import com.adjust.sdk.AdjustSessionFailure;
import com.adjust.sdk.AdjustSessionSuccess;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnAttributionChangedListener;
import com.adjust.sdk.OnDeeplinkResponseListener;
import com.adjust.sdk.OnEventTrackingFailedListener;
import com.adjust.sdk.OnEventTrackingSucceededListener;
import com.adjust.sdk.OnSessionTrackingFailedListener;
import com.adjust.sdk.OnSessionTrackingSucceededListener;
import com.dalvaro.engine.EngineContext;
import com.dalvaro.engine.SupportAppConfig;

import io.intercom.android.sdk.Intercom;

import org.json.JSONException;
import org.json.JSONObject;

public class ContainerContext extends EngineContext {
    /**
     * Created in onCreate. The overrides below and both SDK setups read it, so they depend on
     * onCreate having run.
     */
    private ContainerSupportConfig mSupportConfig;
    /**
     * Stays null until configureIntercomSdk reads the resource.
     */
    private Boolean intercomEnable;
    /**
     * Holds at most one receiver, and a new call to the setter replaces it. Both attribution
     * callbacks read this field when they fire, not when they are registered.
     */
    private LorsatorAdjustListener mLorsatorAdjustListener;

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come before the two configure calls, because both use this config's logger, and
        // Adjust also uses its app token and build type.
        mSupportConfig = new ContainerSupportConfig(this);

        configureIntercomSdk();
        configureAdjustSdk();
    }

    @Override
    public boolean isSupportAppInstalled() {
        return mSupportConfig.isSupportAppInstalled();
    }

    @Override
    public SupportAppConfig createSupportAppConfig() {
        return new SupportAppConfig(this);
    }

    @Override
    public ContainerSupportConfig getSupportConfig() {
        return mSupportConfig;
    }

    private void configureIntercomSdk() {
        /*
        Intercom SDK main entry point
         */
        intercomEnable = getApplicationContext().getResources().getBoolean(R.bool.intercom_isEnable);
        if (isIntercomEnable()) {
            mSupportConfig.getLogger().log("[INTERCOM] Initializing ...");
            Intercom.initialize(this, getApplicationContext().getResources().getString(R.string.intercom_api_key), getApplicationContext().getResources().getString(R.string.intercom_app_id));
            // Starts with an anonymous user. LorsatorIntercomTool later registers an identified
            // user once a "playerid" parameter arrives.
            Intercom.client().registerUnidentifiedUser();
        } else {
            mSupportConfig.getLogger().log("[INTERCOM] Not required for this application");
        }
    }

    /**
     * Returns the boxed value read from R.bool.intercom_isEnable, or null if it is called before
     * onCreate.
     */
    public Boolean isIntercomEnable() {
        return intercomEnable;
    }

    public void setLorsatorAdjustListener(LorsatorAdjustListener pListener){
        mLorsatorAdjustListener = pListener;
    }

    private void configureAdjustSdk() {
        // Every configuration starts without a listener. Attribution received before
        // setLorsatorAdjustListener is called is only logged.
        mLorsatorAdjustListener = null;
        // The token is read from a string resource, which also writes it to the log.
        final String appToken = mSupportConfig.getAdjustAppToken();
        // The environment is the literal "sandbox" for every build except release, which uses the
        // SDK's production constant.
        String environment = "sandbox";
        if (mSupportConfig.isReleaseBuildType()) {
            environment = AdjustConfig.ENVIRONMENT_PRODUCTION;
        }

        final AdjustConfig adjustConfig = new AdjustConfig(this, appToken, environment);
        // Release builds log at INFO, and all other builds log at the more verbose DEBUG.
        if (mSupportConfig.isReleaseBuildType()) {
            adjustConfig.setLogLevel(LogLevel.INFO);
        } else {
            adjustConfig.setLogLevel(LogLevel.DEBUG);
        }

        adjustConfig.setOnDeeplinkResponseListener(new OnDeeplinkResponseListener() {
            @Override
            public boolean launchReceivedDeeplink(Uri deeplink) {
                mSupportConfig.getLogger().log("[Adjust] launchReceivedDeeplink: " + deeplink.toString());
                return deeplink.getScheme().contains(LorsatorConstants.DEEPLINK_SCHEME);
            }
        });

        adjustConfig.setOnAttributionChangedListener(new OnAttributionChangedListener() {
            @Override
            public void onAttributionChanged(AdjustAttribution attribution) {
                mSupportConfig.getLogger().log("[Adjust] onAttributionChanged: " + attribution.toString());
                // Without a listener, the attribution is only logged.
                if (mLorsatorAdjustListener != null && attribution != null){
                    mLorsatorAdjustListener.onAttributionChanged(attribution);
                }
            }
        });

        adjustConfig.setOnEventTrackingSucceededListener(new OnEventTrackingSucceededListener() {
            @Override
            public void onFinishedEventTrackingSucceeded(AdjustEventSuccess eventSuccessResponseData) {
                mSupportConfig.getLogger().log("[Adjust] onFinishedEventTrackingSucceeded: " + eventSuccessResponseData.toString());
            }
        });

        adjustConfig.setOnEventTrackingFailedListener(new OnEventTrackingFailedListener() {
            @Override
            public void onFinishedEventTrackingFailed(AdjustEventFailure eventFailureResponseData) {
                mSupportConfig.getLogger().log("[Adjust] onFinishedEventTrackingFailed: " + eventFailureResponseData.toString());
            }
        });

        adjustConfig.setOnSessionTrackingSucceededListener(new OnSessionTrackingSucceededListener() {
            @Override
            public void onFinishedSessionTrackingSucceeded(AdjustSessionSuccess sessionSuccessResponseData) {
                mSupportConfig.getLogger().log("[Adjust] onFinishedSessionTrackingSucceeded: " + sessionSuccessResponseData.toString());

                // A successful session response can carry attribution in its JSON. That
                // attribution is rebuilt with the response's adid and passed on the same way
                // onAttributionChanged does.
                JSONObject jsonResponse = sessionSuccessResponseData.jsonResponse;
                try {
                    // getJSONObject throws JSONException when the response has no "attribution"
                    // object. The catch below prints the exception, so the listener is not called
                    // in that case.
                    JSONObject attributionJSON = jsonResponse.getJSONObject("attribution");
                    if (attributionJSON != null && mLorsatorAdjustListener != null) {
                        mLorsatorAdjustListener.onAttributionChanged(AdjustAttribution.fromJson(attributionJSON, sessionSuccessResponseData.adid));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        adjustConfig.setOnSessionTrackingFailedListener(new OnSessionTrackingFailedListener() {
            @Override
            public void onFinishedSessionTrackingFailed(AdjustSessionFailure sessionFailureResponseData) {
                mSupportConfig.getLogger().log("[Adjust] onFinishedSessionTrackingFailed: " + sessionFailureResponseData.toString());
            }
        });

        // Lets the SDK keep sending tracking data while the app is in the background.
        adjustConfig.setSendInBackground(true);

        // Every listener must be set on the config before this call, since Adjust starts with the
        // config as it is at that point.
        Adjust.onCreate(adjustConfig);
        registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());
    }

    /**
     * Gets the attribution from either the attribution callback or a successful session response.
     */
    public interface LorsatorAdjustListener {
        void onAttributionChanged(AdjustAttribution pAttribution);
    }

    /**
     * Only resume and pause forward to Adjust, so Adjust can tell when the app is in the
     * foreground. The other lifecycle methods do nothing.
     */
    private static final class AdjustLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityResumed(Activity activity) {
            Adjust.onResume();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Adjust.onPause();
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }
    }
}

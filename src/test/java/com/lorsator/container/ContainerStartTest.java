/*
 * Launches ContainerActivity with a launcher intent and checks what the main WebView and the ad
 * banner load and which SDKs start. launch must keep its order: grant INTERNET through a bare
 * context, sign, then store an Android ID through RuntimeEnvironment.getApplication, which creates
 * the lazy application. setUp and tearDown tear down the process-wide Adjust instance, and
 * tearDown also clears any request handler, so one test's answers cannot reach the next.
 * AsyncTasks run inline on the calling thread.
 */
package com.lorsator.container;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContextWrapper;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;

import com.adjust.sdk.ActivityPackage;
import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustFactory;
import com.adjust.sdk.IPackageHandler;
import com.adjust.sdk.IRequestHandler;
import com.adjust.sdk.ResponseData;
import com.dalvaro.engine.TestSupport;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * A1, A2, A13: the app started as a launcher starts it, under the manifest's ContainerContext.
 * The application is created lazily, after a previous test's Adjust instance (the SDK keeps one
 * per process) is torn down, so each test's ContainerContext configures Adjust itself.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ContainerStartTest {

    private static final String ANDROID_ID = "5c3f0e1a2b4d6e8f";
    private static final String START = "http://localhost:18080/production?pid=lottolandroid";

    @Before
    public void setUp() {
        // Done here and again in tearDown, so that even a failed test leaves no instance behind.
        Adjust.getDefaultInstance().teardown(false);
        // The update check and the back-button settings run at once (no server here: no answer).
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        Adjust.getDefaultInstance().teardown(false);
        // Clears the handler that answers in place of the server, set by the attribution test.
        AdjustFactory.setRequestHandler(null);
    }

    private static ActivityController<ContainerActivity> launch() {
        // An installed app holds the normal permissions its manifest asks for; Robolectric grants
        // none, and Adjust does not start without INTERNET. Granted before the application
        // exists, through a bare context on the default device.
        shadowOf(new ContextWrapper(null) {
            @Override
            public int getDeviceId() {
                return 0;
            }
        }).grantPermissions(Manifest.permission.INTERNET);
        TestSupport.signWithReleaseKey();
        // A device has an Android ID; Robolectric's has none.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
        // MAIN and LAUNCHER with an explicit class name, so the activity gets the intent a
        // launcher sends.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), ContainerActivity.class.getName());
        return Robolectric.buildActivity(ContainerActivity.class, launcher).setup();
    }

    private static WebView webView(ContainerActivity pActivity) {
        return (WebView) pActivity.findViewById(R.id.webView);
    }

    @Test
    public void firstRunLoadsTheStartUrlAfterFiveSecondsWithTheBannerAndNoToolbar() {
        ContainerActivity activity = launch().get();
        WebView webView = webView(activity);

        // Nothing loads at once, because the activity waits for Adjust parameters.
        assertNull(shadowOf(webView).getLastLoadedUrl());
        // Advancing the main looper by exactly the maximum wait makes the load happen without any
        // Adjust answer, so no tracker parameters appear.
        ShadowLooper.idleMainLooper(ContainerActivity.MAX_DELAY_MILLIS_WAITING_ADJUST_PARAMETERS, TimeUnit.MILLISECONDS);

        // A first run adds new=true before the advertising id, which is the Android ID stored in
        // launch.
        assertEquals(START + "&new=true&advertisingId=" + ANDROID_ID, shadowOf(webView).getLastLoadedUrl());
        // The page is loaded with no extra headers.
        assertEquals(Collections.emptyMap(), shadowOf(webView).getLastAdditionalHttpHeaders());
        assertEquals("https://www.company.example/api/affiliates/ads/5e966e26",
                shadowOf((WebView) activity.findViewById(R.id.webViewAdBanner)).getLastLoadedUrl());
        assertEquals(View.GONE, activity.getToolbar().getVisibility());
        // The support action bar is hidden as well as the toolbar view.
        assertFalse(activity.getSupportActionBar().isShowing());
    }

    @Test
    public void firstRunLoadsWithTheAttributionAdjustAnswersLaterRunsLoadAtOnce() throws Exception {
        // Answers Adjust's packages in place of its server: a session with an attribution.
        AdjustFactory.setRequestHandler(new IRequestHandler() {
            private IPackageHandler mPackageHandler;

            @Override
            public void init(IPackageHandler pPackageHandler) {
                mPackageHandler = pPackageHandler;
            }

            @Override
            public void sendPackage(ActivityPackage pPackage, int pQueueSize) {
                ResponseData response = ResponseData.buildResponseData(pPackage);
                try {
                    response.jsonResponse = new JSONObject("{\"attribution\":{\"tracker_token\":\"t0k3n\",\"tracker_name\":\"Spring\"}}");
                } catch (JSONException e) {
                    // The JSON literal is fixed, so this only satisfies the checked exception.
                    throw new IllegalStateException(e);
                }
                response.success = true;
                mPackageHandler.sendNextPackage(response);
            }

            @Override
            public void teardown() {
            }
        });
        ActivityController<ContainerActivity> first = launch();
        WebView webView = webView(first.get());
        // Polls up to 200 times with 10 ms of real sleep, since Adjust answers on its own threads,
        // and idles the main looper each round so the posted load runs.
        for (int i = 0; i < 200 && shadowOf(webView).getLastLoadedUrl() == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        // The tracker name and token come before new=true and the advertising id.
        assertEquals(START + "&adjustTrackerName=Spring&adjustTrackerToken=t0k3n&new=true&advertisingId=" + ANDROID_ID,
                shadowOf(webView).getLastLoadedUrl());

        // Destroying the first activity and launching again counts as a later run, which loads at
        // once with neither the new flag nor attribution.
        first.pause().stop().destroy();
        assertEquals(START + "&advertisingId=" + ANDROID_ID, shadowOf(webView(launch().get())).getLastLoadedUrl());
    }

    @Test
    public void eachResumeActivatesFacebookAndStartAndStopReachAnalytics() {
        ActivityController<ContainerActivity> controller = launch();
        ContainerActivity activity = controller.get();
        // The start in setup registered the activity with EasyTracker.
        assertTrue(EasyTracker.getInstance(activity).getStartedActivities().contains(activity));

        // setup's resume plus this one make two resumes, hence two log lines.
        controller.pause().resume();
        // Facebook's activateApp writes this line each time it is given the application context.
        assertEquals(2, ShadowLog.getLogsForTag("com.facebook.AppEventsLogger").stream()
                .filter(pLog -> pLog.msg.startsWith("To set source application the context of activateApp")).count());

        controller.pause().stop();
        // stop removes the activity from the started set.
        assertFalse(EasyTracker.getInstance(activity).getStartedActivities().contains(activity));
    }
}

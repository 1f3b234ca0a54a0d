/*
 * Robolectric tests of ContainerActivity launched from the launcher on a later start. They cover
 * the update dialog fed by a JSON file, the back button and back key against the whitelist and
 * action overrides, UrlList parsing, the load-failure dialog kept in LoadFailedFragment, HTTP
 * auth, key handling, the JavaScript bridge's finishedLoading call and held-back push deep links.
 * Tests that need network data start a CompanyServer on files from stubs/web or a temporary
 * folder, and tearDown stops it. setUp runs AsyncTask work inline, so after each launch its
 * results wait on the main looper until a test idles it.
 */
package com.lorsator.container;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.dalvaro.engine.TestSupport;
import com.lorsator.server.CompanyServer;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * A3, A4, A7, A10: ContainerActivity on a later start (the start URL loads at once), reading the
 * company server's stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class WebContainerTest {

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    private CompanyServer mServer;

    @Before
    public void setUp() {
        // The network tasks run at once, so their results wait on the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        TestSupport.signWithReleaseKey();
        // Every launch in a test reads these same preferences, so no launch takes the first-run
        // path.
        RuntimeEnvironment.getApplication().getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE)
                .edit().putBoolean("firstrun", false).commit();
    }

    @After
    public void tearDown() {
        // Only tests that started a server have one to stop.
        if (mServer != null) {
            mServer.stop();
        }
    }

    private static ActivityController<ContainerActivity> launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), ContainerActivity.class.getName());
        // Starts the activity as a home screen would, running create, start and resume.
        return Robolectric.buildActivity(ContainerActivity.class, launcher).setup();
    }

    private static WebView webView(ContainerActivity pActivity) {
        return (WebView) pActivity.findViewById(R.id.webView);
    }

    /** The WebView shows pUrl and tells its client the page started. */
    private static void open(WebView pWebView, String pUrl) {
        // The shadow WebView's loadUrl only records the URL, so the client is told about the page
        // start by hand; the activity decides the back button's visibility on that call.
        pWebView.loadUrl(pUrl);
        shadowOf(pWebView).getWebViewClient().onPageStarted(pWebView, pUrl, null);
    }

    private static void click(Dialog pDialog, int pButton) {
        // The update dialog uses its own layout, so buttons are found by id. The idle lets the
        // click's posted work run.
        pDialog.findViewById(pButton).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void update(File pJson, int pVersionCode, boolean pForce) throws Exception {
        // Writes the JSON the update check reads: version code, text for the dialog, whether the
        // update is forced, and the link the OK button opens.
        Files.write(pJson.toPath(), new JSONObject().put("versionCode", pVersionCode).put("description", "Draws in the app")
                .put("forceUpdate", pForce).put("appLink", "market://details?id=com.lorsator.container").toString().getBytes());
    }

    @Test
    public void newerUpdateShowsTheDialogOkOpensTheAppLinkCancelClosesItOrTheApp() throws Exception {
        // Only the folder is created here; the file is written by update(), so the first launch
        // runs with no update file.
        File json = new File(mFolder.newFolder("updates"), "com.lorsator.container.v1.json");
        mServer = new CompanyServer(mFolder.getRoot());
        launch();
        update(json, 1, false);
        // Neither the launch without a file nor this one with versionCode 1 shows any dialog;
        // versionCode 2 below does.
        launch();
        assertNull(ShadowDialog.getLatestDialog());

        update(json, 2, false);
        ContainerActivity activity = launch().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Update available", shadowOf(dialog).getTitle());
        assertEquals("Draws in the app", ((TextView) dialog.findViewById(R.id.dialog_content)).getText().toString());
        assertEquals("OK", ((Button) dialog.findViewById(R.id.positive_button)).getText().toString());
        assertEquals("CANCEL", ((Button) dialog.findViewById(R.id.negative_button)).getText().toString());
        // OK opens the app link with ACTION_VIEW and closes the dialog.
        click(dialog, R.id.positive_button);
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals(Uri.parse("market://details?id=com.lorsator.container"), market.getData());
        assertFalse(dialog.isShowing());

        activity = launch().get();
        dialog = ShadowDialog.getLatestDialog();
        // Cancelling an update that is not forced only closes the dialog, and the app keeps
        // running.
        click(dialog, R.id.negative_button);
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        update(json, 2, true);
        activity = launch().get();
        click(ShadowDialog.getLatestDialog(), R.id.negative_button);
        // When the update is forced, cancelling closes the app.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backButtonShowsOutsideTheDomainAndWhitelistAndBackLoadsTheOverrideOrGoesBack() throws Exception {
        mServer = new CompanyServer(new File("stubs/web"));
        ContainerActivity activity = launch().get();
        WebView webView = webView(activity);
        Button back = (Button) activity.findViewById(R.id.backButton);
        // Lets the back paths reach goBack.
        shadowOf(webView).setCanGoBack(true);
        KeyEvent backKey = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

        // A page off the app's host shows the back button. For this page the override list served
        // from stubs/web gives a page to load, so the back key loads that instead of going back.
        open(webView, "https://pay.example.com/checkout/card");
        assertEquals(View.VISIBLE, back.getVisibility());
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, backKey));
        assertEquals("http://localhost:18080/production/cart", shadowOf(webView).getLastLoadedUrl());

        open(webView, "https://pay.example.com/receipt");
        // This page has no override, so the button goes back once.
        back.performClick();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());

        open(webView, "http://localhost:18080/testing/checkout");
        // A page on the app's own server hides the button.
        assertEquals(View.GONE, back.getVisibility());
        open(webView, "https://pay.example.com/receipt");
        open(webView, "https://www.lorsator.example/checkout");
        // This host is covered by the whitelist, so the button stays hidden.
        assertEquals(View.GONE, back.getVisibility());
        // The back key still goes back while the button is hidden. With no override for this page,
        // nothing new is loaded.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, backKey);
        assertEquals(2, shadowOf(webView).getGoBackInvocations());
        assertEquals("https://www.lorsator.example/checkout", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void urlListLeavesAMissingOrEmptyWhitelistAndAMissingOverrideNull() throws Exception {
        UrlList missing = new UrlList(new JSONObject("{}"));
        assertNull(missing.getWhitelist());
        // Missing keys leave both fields null.
        assertNull(missing.getActionOverride());
        UrlList empty = new UrlList(new JSONObject("{\"whitelist\": [], \"action-override\": {\"/a\": \"/b\"}}"));
        // An empty whitelist array also gives null, not an empty list, while the override map is
        // kept.
        assertNull(empty.getWhitelist());
        assertEquals(Collections.singletonMap("/a", "/b"), empty.getActionOverride());
    }

    /** The page pUrl fails to load; returns the dialog that offers to reload. */
    private static AlertDialog loadFails(ContainerActivity pActivity, WebView pWebView, String pUrl) {
        pWebView.loadUrl(pUrl);
        // Reports a connection error for the page as the WebView would, then idles so the failure
        // fragment shows its dialog; the fragment is looked up by its tag.
        shadowOf(pWebView).getWebViewClient().onReceivedError(pWebView, WebViewClient.ERROR_CONNECT, "refused", pUrl);
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ((LoadFailedFragment) pActivity.getSupportFragmentManager()
                .findFragmentByTag("LoadFailedDialogFragment")).getDialog();
        assertEquals(pActivity.getString(R.string.load_failed_content), shadowOf(dialog).getMessage());
        return dialog;
    }

    @Test
    public void loadFailureReloadsTheCurrentPageWithTheHeadersOrClosesTheApp() throws Exception {
        mServer = new CompanyServer(new File("stubs/web"));
        ActivityController<ContainerActivity> controller = launch();
        ContainerActivity activity = controller.get();
        WebView webView = webView(activity);
        String page = "http://localhost:18080/production/results";

        AlertDialog dialog = loadFails(activity, webView, page);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        // Reload loads the same page again with an empty header map and keeps the app running.
        assertEquals(page, shadowOf(webView).getLastLoadedUrl());
        assertEquals(Collections.emptyMap(), shadowOf(webView).getLastAdditionalHttpHeaders());
        assertFalse(activity.isFinishing());

        // the dialog that the system rebuilds after a rotation still reloads
        loadFails(activity, webView, page);
        // recreate() rebuilds the activity and restores the fragment's dialog. The restored
        // dialog's reload then loads the new WebView's current URL.
        activity = controller.recreate().get();
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ((LoadFailedFragment) activity.getSupportFragmentManager().findFragmentByTag("LoadFailedDialogFragment"))
                .getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(webView(activity).getUrl(), shadowOf(webView(activity)).getLastLoadedUrl());

        // The negative button on a failure dialog closes the app.
        loadFails(activity, webView(activity), page).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void httpAuthAnswersTheAppsOwnServerOnly() {
        WebView webView = webView(launch().get());
        List<String> answers = new ArrayList<>();
        for (String host : new String[] {"localhost", "pay.example.com"}) {
            shadowOf(webView).getWebViewClient().onReceivedHttpAuthRequest(webView, new HttpAuthHandler() {
                @Override
                public void proceed(String pUser, String pPassword) {
                    answers.add(host + " " + pUser);
                }

                @Override
                public void cancel() {
                    answers.add(host + " cancelled");
                }
            }, host, "realm");
        }
        // Only the app's own host gets credentials, with the user shown; the other host's request
        // is cancelled.
        assertEquals("[localhost HTTP_AUTH_USER, pay.example.com cancelled]", answers.toString());
    }

    @Test
    public void searchAndMenuKeysOpenThePageMenuVolumeKeysPassAndThePageReportsLoading() throws Exception {
        mServer = new CompanyServer(new File("stubs/web"));
        ActivityController<ContainerActivity> controller = launch();
        ContainerActivity activity = controller.get();
        WebView webView = webView(activity);
        String start = shadowOf(webView).getLastLoadedUrl();

        for (int key : new int[] {KeyEvent.KEYCODE_SEARCH, KeyEvent.KEYCODE_MENU}) {
            // Resetting to a blank page first shows that each key loads the menu script anew.
            webView.loadUrl("about:blank");
            // Search and menu are consumed and load a script that clicks the page's menu button.
            assertTrue(activity.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key)));
            assertEquals("javascript: $('.menu-button').trigger('click');", shadowOf(webView).getLastLoadedUrl());
        }
        for (int key : new int[] {KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_VOLUME_DOWN}) {
            // Volume keys are not consumed, so the system still handles them.
            assertFalse(activity.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key)));
        }
        // Not loaded yet: a resume loads the start URL again; once the page said so, it does not.
        controller.pause().resume();
        assertEquals(start, shadowOf(webView).getLastLoadedUrl());
        Object bridge = shadowOf(webView).getJavascriptInterface("llMobileNativeContainer");
        // The page would call this through the JavaScript bridge. getMethod only finds a public
        // method, and setAccessible lets the call through even when the bridge's class is not
        // public.
        Method finishedLoading = bridge.getClass().getMethod("finishedLoading");
        finishedLoading.setAccessible(true);
        finishedLoading.invoke(bridge);
        webView.loadUrl("about:blank");
        controller.pause().resume();
        // After finishedLoading a resume no longer reloads the start URL, so the blank page stays
        // the last load.
        assertEquals("about:blank", shadowOf(webView).getLastLoadedUrl());

        // A push deep link that arrives while a page loads runs when the page finished.
        activity = launch().get();
        // The fresh activity's page has not reported finishing, so the push script below is held
        // back.
        webView = webView(activity);
        activity.handlePushJSON("{\"title\": \"Draw tonight\", \"userdata\": {\"deeplink\": \"results\"}}");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The OK click loads nothing while the start page is still loading.
        assertEquals(start, shadowOf(webView).getLastLoadedUrl());
        shadowOf(webView).getWebViewClient().onPageFinished(webView, start);
        assertEquals("javascript:llMobile.handleDeepLinkPush('lorsator://results');", shadowOf(webView).getLastLoadedUrl());
    }
}

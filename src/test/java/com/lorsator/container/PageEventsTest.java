package com.lorsator.container;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.adjust.sdk.ActivityKind;
import com.adjust.sdk.ActivityPackage;
import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustFactory;
import com.adjust.sdk.IActivityHandler;
import com.adjust.sdk.IPackageHandler;
import com.adjust.sdk.ISdkClickHandler;
import com.adjust.sdk.ResponseData;
import com.adjust.sdk.SessionParameters;
import com.dalvaro.engine.TestSupport;

import io.intercom.android.sdk.Intercom;
import io.intercom.android.sdk.UnreadConversationCountListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * What the page starts in the app (links, tracking events, push deep links, ltl:// intents), the
 * Intercom unread count and the install referrer.
 */
@RunWith(RobolectricTestRunner.class)
public class PageEventsTest {

    /**
     * Prefix of the tracking links that the page sends through shouldOverrideUrlLoading;
     * urlParserAndEventNames shows that isValid also accepts the scheme in other letter case.
     */
    private static final String TRACK = "lottolandtracking://";

    /** The packages the Adjust SDK hands on to be sent. */
    private final List<ActivityPackage> mSent = new CopyOnWriteArrayList<>();
    private Application mApp;

    /** Stands in for the SDK's package and click handlers, so nothing leaves the test. */
    private final class SentPackages implements IPackageHandler, ISdkClickHandler {
        public void init(IActivityHandler pHandler, Context pContext, boolean pSend) { }
        public void init(IActivityHandler pHandler, boolean pSend) { }
        /**
         * Events and clicks go into the same list, so sent() tells them apart only by their
         * activity kind.
         */
        public void addPackage(ActivityPackage pPackage) { mSent.add(pPackage); }
        public void sendSdkClick(ActivityPackage pPackage) { mSent.add(pPackage); }
        /**
         * The sending and lifecycle calls do nothing, so a package never goes further than mSent.
         */
        public void sendFirstPackage() { }
        public void sendNextPackage(ResponseData pData) { }
        public void closeFirstPackage(ResponseData pData, ActivityPackage pPackage) { }
        public void pauseSending() { }
        public void resumeSending() { }
        public void updatePackages(SessionParameters pParameters) { }
        public void teardown(boolean pDeleteState) { }
        public void teardown() { }
    }

    @Before
    public void setUp() {
        TestSupport.signWithReleaseKey();
        // Each test reads the same Robolectric application that startAdjustHere restarts and that
        // the referrer broadcast is sent from.
        mApp = RuntimeEnvironment.getApplication();
    }

    /** Leaves the SDK as other tests find it: not started. */
    @After
    public void tearDown() {
        // The handlers set by startAdjustHere point at this test's mSent; clearing them in the
        // factory keeps a later SDK start from recording into a finished test's list.
        Adjust.getDefaultInstance().teardown(false);
        AdjustFactory.setPackageHandler(null);
        AdjustFactory.setSdkClickHandler(null);
    }

    /**
     * The SDK keeps one instance per process, started by the first test's application: stop it
     * and start the application again, its SDK now handing packages to mSent. Android grants the
     * manifest's INTERNET permission at install, Robolectric only when asked (the SDK checks it).
     */
    private void startAdjustHere() {
        Adjust.getDefaultInstance().teardown(false);
        shadowOf(mApp).grantPermissions(Manifest.permission.INTERNET);
        SentPackages sent = new SentPackages();
        // Both handlers must be in the factory before onCreate runs, because that is when the
        // restarted SDK picks up its handlers.
        AdjustFactory.setPackageHandler(sent);
        AdjustFactory.setSdkClickHandler(sent);
        // Runs the application's start again; the teardown above is what lets a second start build
        // a new SDK instance instead of reusing the first.
        mApp.onCreate();
    }

    /** Waits until the SDK has handed on pCount packages of the kind; returns those it has. */
    private List<ActivityPackage> sent(ActivityKind pKind, int pCount) throws InterruptedException {
        List<ActivityPackage> found = new ArrayList<>();
        // Polls at most 500 times, 20 ms apart, which is about 10 s. On timeout it returns fewer
        // than pCount packages, so the caller's size assert fails instead of hanging.
        for (int i = 0; i < 500 && found.size() < pCount; i++) {
            Thread.sleep(20);
            // The list is rebuilt on each pass because the SDK may still be adding packages;
            // iterating mSent in its own order keeps the packages in the order the SDK handed them
            // on.
            found.clear();
            for (ActivityPackage p : mSent) {
                if (p.getActivityKind() == pKind) {
                    found.add(p);
                }
            }
        }
        return found;
    }

    private static WebView webView(ContainerActivity pActivity) {
        return (WebView) pActivity.findViewById(R.id.webView);
    }

    private static WebViewClient client(ContainerActivity pActivity) {
        // The client the activity installed on its WebView, read through the shadow, so tests can
        // call its callbacks by hand.
        return shadowOf(webView(pActivity)).getWebViewClient();
    }

    private static String lastLoaded(ContainerActivity pActivity) {
        // The shadow only records loadUrl calls, so this is the last URL or script handed to the
        // WebView, not a page that actually ran.
        return shadowOf(webView(pActivity)).getLastLoadedUrl();
    }

    @Test
    public void phoneAndMailLinksOpenTheirAppsAndAreNotLoaded() {
        // setup() runs create, start and resume, so the WebView and its client exist.
        ContainerActivity activity = Robolectric.buildActivity(ContainerActivity.class).setup().get();
        WebView webView = webView(activity);

        for (String link : new String[] {"tel:+4930123", "mailto:help@company.example"}) {
            // True means the WebView does not load the link; the activity instead starts an
            // ACTION_VIEW intent carrying the same URI.
            assertTrue(client(activity).shouldOverrideUrlLoading(webView, link));
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, started.getAction());
            assertEquals(Uri.parse(link), started.getData());
        }
        // An ordinary http link returns false, so the WebView loads it itself. The null below also
        // shows that the loop above started exactly one intent per link.
        assertFalse(client(activity).shouldOverrideUrlLoading(webView, "http://localhost:18080/production/help"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void trackingLinksGoToAdjustOrIntercomAndAreNotLoaded() throws Exception {
        // Must come before the activity is built so the events it sends reach mSent.
        startAdjustHere();
        ContainerActivity activity = Robolectric.buildActivity(ContainerActivity.class).setup().get();
        WebViewClient client = client(activity);
        WebView webView = webView(activity);

        assertTrue(client.shouldOverrideUrlLoading(webView, TRACK + "event_login?userId=7&currency=EUR"));
        // Neither of these two reaches Adjust (the SDK keeps the order of its calls).
        assertTrue(client.shouldOverrideUrlLoading(webView, TRACK + "event_invite_friends?x=1"));
        assertTrue(client.shouldOverrideUrlLoading(webView, TRACK + "update_info?playerid=42&name=Ann"));
        // Upper-case name: it still counts, because the second event token checked below belongs
        // to registration.
        client.shouldOverrideUrlLoading(webView, TRACK + "EVENT_REGISTRATION");
        client.shouldOverrideUrlLoading(webView, TRACK + "event_first-time-deposit?amount=10");
        client.shouldOverrideUrlLoading(webView, TRACK + "event_purchase_scratchcard?game=gold");

        // update_info goes to Intercom: playerid becomes the registration's user id and is not
        // copied into the attributes, which leaves name as the only attribute.
        assertEquals("42", Intercom.client().getRegistration().getUserId());
        Map<String, Object> attributes = Intercom.client().getAttributes();
        assertEquals(1, attributes.size());
        assertEquals("Ann", attributes.get("name"));

        // Four events reach Adjust (login, registration, first-time deposit, scratchcard
        // purchase), in the order the links were handled; the invite and update_info links add
        // none.
        List<ActivityPackage> events = sent(ActivityKind.EVENT, 4);
        String[] tokens = {"lgn001", "reg002", "ftd003", "psc004"};
        assertEquals(tokens.length, events.size());
        for (int i = 0; i < tokens.length; i++) {
            assertEquals(tokens[i], events.get(i).getParameters().get("event_token"));
            assertEquals("abcdefgh1234", events.get(i).getParameters().get("app_token"));
        }
        // Query parameters become callback parameters with lower-cased keys: userId=7&currency=EUR
        // gives exactly userid=7 and currency=EUR.
        JSONObject callback = new JSONObject(events.get(0).getParameters().get("callback_params"));
        assertEquals(2, callback.length());
        assertEquals("7", callback.getString("userid"));
        assertEquals("EUR", callback.getString("currency"));
        // Registration had no query, so its package has no callback_params entry at all rather
        // than an empty one.
        assertNull(events.get(1).getParameters().get("callback_params"));
        assertEquals("10", new JSONObject(events.get(2).getParameters().get("callback_params")).getString("amount"));
    }

    @Test
    public void pushMessageHandsItsDeepLinkToThePageOnceLoaded() {
        ContainerActivity activity = Robolectric.buildActivity(ContainerActivity.class).setup().get();
        // A push message that is not valid JSON shows no dialog and does not throw.
        activity.handlePushJSON("{\"title\": \"broken");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        activity.handlePushJSON("{\"title\":\"New draw\",\"userdata\":{\"deeplink\":\"results/it's\"}}");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("New draw", shadowOf(dialog).getMessage());
        assertEquals("CANCEL", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the work posted by the OK click run before the WebView is checked.
        ShadowLooper.idleMainLooper();
        String call = "javascript:llMobile.handleDeepLinkPush('lorsator://results/it\\'s');";
        // The page has not reported finishing yet, so the script is held back instead of loaded.
        assertNotEquals(call, lastLoaded(activity));

        // Reporting the page finished hands the held script to the WebView.
        client(activity).onPageFinished(webView(activity), "http://localhost:18080/production");
        assertEquals(call, lastLoaded(activity));
        // a queued script runs once: the next page's finish hands nothing on again
        String results = "http://localhost:18080/production/results";
        webView(activity).loadUrl(results);
        client(activity).onPageFinished(webView(activity), results);
        assertEquals(results, lastLoaded(activity));

        // The page has already finished, so this push's script is loaded as soon as OK is clicked,
        // without another onPageFinished.
        activity.handlePushJSON("{\"title\":\"Won\",\"userdata\":{\"deeplink\":\"tickets\"}}");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("javascript:llMobile.handleDeepLinkPush('lorsator://tickets');", lastLoaded(activity));
    }

    @Test
    public void deepLinkIntentsLoadTheirPage() {
        // Marks the app as started before, so the view intent's page loads at once.
        mApp.getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).edit().putBoolean("firstrun", false).commit();
        String server = mApp.getString(R.string.server_url);

        ActivityController<ContainerActivity> controller = Robolectric.buildActivity(ContainerActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("ltl://results/powerball?draw=1"))).setup();
        ContainerActivity activity = controller.get();
        assertTrue(lastLoaded(activity), lastLoaded(activity).startsWith(server + "/results/powerball?draw=1&pid="));

        // The first page is reported finished before the second intent arrives at the running
        // activity.
        client(activity).onPageFinished(webView(activity), lastLoaded(activity));
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("ltl://tickets/new")));
        // This link has no query, and the expected URL is exactly the server URL plus its path,
        // with no pid.
        assertEquals(server + "/tickets/new", lastLoaded(activity));
    }

    @Test
    public void unreadMessagesShowTheIntercomLauncherWhileResumed() {
        ActivityController<ContainerActivity> controller = Robolectric.buildActivity(ContainerActivity.class).setup();
        // Resuming the activity registered exactly one unread-count listener with the Intercom
        // client.
        Set<UnreadConversationCountListener> listeners = Intercom.client().getUnreadConversationCountListeners();
        assertEquals(1, listeners.size());
        UnreadConversationCountListener listener = listeners.iterator().next();

        // The listener's effect runs through the main looper, so each count is followed by an idle
        // before the launcher visibility is read. A count of 2 shows the launcher and 0 hides it.
        listener.onCountUpdate(2);
        ShadowLooper.idleMainLooper();
        assertEquals(Intercom.Visibility.VISIBLE, Intercom.client().getLauncherVisibility());
        listener.onCountUpdate(0);
        ShadowLooper.idleMainLooper();
        assertEquals(Intercom.Visibility.GONE, Intercom.client().getLauncherVisibility());

        controller.pause();
        // Pausing removes the listener again, so it only acts while the activity is resumed.
        assertTrue(listeners.isEmpty());
    }

    @Test
    public void installReferrerReachesAdjust() throws Exception {
        startAdjustHere();
        // Setting the package sends the broadcast only to this app's receivers. The referrer extra
        // is URL-encoded, as the store delivers it.
        mApp.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(mApp.getPackageName())
                .putExtra("referrer", "utm_source%3Dnews%26adjust_reftag%3Dabc123"));
        ShadowLooper.idleMainLooper();

        List<ActivityPackage> clicks = sent(ActivityKind.CLICK, 1);
        assertEquals(1, clicks.size());
        Map<String, String> parameters = clicks.get(0).getParameters();
        // The SDK's click package carries the decoded referrer, and the adjust_reftag value is
        // reported with source reftag.
        assertEquals("utm_source=news&adjust_reftag=abc123", parameters.get("referrer"));
        assertEquals("reftag", parameters.get("source"));
        assertEquals("abc123", parameters.get("reftag"));
    }

    @Test
    public void urlParserAndEventNames() {
        assertTrue(LorsatorUrlParser.isValid("LottolandTracking://event_login"));
        assertFalse(LorsatorUrlParser.isValid("http://localhost:18080/production"));

        LorsatorUrlParser noQuery = new LorsatorUrlParser(TRACK + "event_login");
        assertTrue(noQuery.parseEvent().isLogin());
        // A link without a query gives an empty parameter map, not null.
        assertTrue(noQuery.parseParameters().getParameterList().isEmpty());

        // Keys are lower-cased (Name becomes name) and the empty pieces from && and the trailing &
        // are dropped, which leaves 2 entries.
        Map<String, String> pieces = new LorsatorUrlParser(TRACK + "update_info?Name=Ann&&playerid=42&").parseParameters().getParameterList();
        assertEquals(2, pieces.size());
        assertEquals("Ann", pieces.get("name"));
        assertEquals("42", pieces.get("playerid"));
        pieces = new LorsatorUrlParser(TRACK + "update_info?optin&name=").parseParameters().getParameterList();
        // A key without '=' and a key with an empty value both map to "": if either were null, the
        // joined string would contain "null".
        assertEquals("", pieces.get("optin") + pieces.get("name"));

        // A link whose path is empty before the query gives an empty event name, not null.
        assertEquals("", new LorsatorUrlParser(TRACK + "?a=1").parseEvent().getEvent());
        // Without the "//" the parser returns no event at all.
        assertNull(new LorsatorUrlParser("lottolandtracking:").parseEvent());

        // Event names match regardless of case, but only as whole names: the hyphen and underscore
        // forms differ, a suffix breaks the match, and an empty name matches nothing.
        assertTrue(new LorsatorEvents("Update_Info").isUpdateInfo());
        assertTrue(new LorsatorEvents("event_first-time-deposit").isFirstTimeDeposit());
        assertFalse(new LorsatorEvents("event_first_time_deposit").isFirstTimeDeposit());
        assertFalse(new LorsatorEvents("event_login_x").isLogin());
        assertFalse(new LorsatorEvents("").isRegistration());
    }
}

/*
 * Hosts a web application in a full-screen WebView and links it to native features. onCreate reads
 * the server settings, detects a first launch, configures the main and ad-banner WebViews and the
 * back button, and may replace the start URL with a view deep link. onResume then runs
 * webContentLoader, which builds the start URL with query parameters. It runs at once, or on a
 * first launch after Adjust attribution arrives or a 5 second timeout. onStart fetches an update
 * notice and the back-button configuration in background tasks, while the webappLoaded flag, set
 * by WebView callbacks, gates reloads and queued JavaScript from push messages.
 */
package com.lorsator.container;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.adjust.sdk.AdjustAttribution;
import com.dalvaro.engine.MyActionBarActivity;
import com.dalvaro.engine.dialog.AbstractDialog;
import com.dalvaro.engine.network.IActivity;
import com.dalvaro.engine.network.JSonConnection;
import com.dalvaro.engine.network.NetworkException;
import com.dalvaro.engine.network.NetworkTask;
import com.dalvaro.engine.util.LogLotto;
import com.facebook.AppEventsLogger;
import com.google.analytics.tracking.android.EasyTracker;

import io.intercom.android.sdk.Intercom;
import io.intercom.android.sdk.UnreadConversationCountListener;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both WebViews enable JavaScript, so the lint warning for that setting is suppressed for the
 * whole class.
 */
@SuppressLint("SetJavaScriptEnabled")
public class ContainerActivity extends MyActionBarActivity implements IActivity {

    /**
     * Longest time a first launch waits for attribution before loading the web app without tracker
     * parameters; used by the delayed runnable posted in onResume.
     */
    public static final int MAX_DELAY_MILLIS_WAITING_ADJUST_PARAMETERS = 5000; // 5 sec
    private static int WEB_CONTENT_LOAD_CHECK_INTERVAL = 200;
    private static int SPLASH_HIDE_DELAY = 1000;

    private final int AD_BANNER_WIDTH = 640;
    private final String AD_BANNER_URL = "https://www.company.example/api/affiliates/ads/5e966e26";
    private final String AD_BANNER_TARGET = "https://www.company.example/9e_jpalert";
    /**
     * Appended as a bare parameter by webContentLoader only when isFirstRun is set.
     */
    private final String FIRST_LOAD_URL_PARAMETER = "new=true";
    /**
     * These static values outlive any one instance of this activity for the life of the process;
     * firstRun replaces mc and shoppingCartWithTickets with the first-run values when those are
     * non-empty.
     */
    private static String pid = "lottolandroid";
    private static String mc = "";
    private static String mcForFirstRun = "";

    private static String shoppingCartWithTickets = null;
    private static String ticketsForFirstRun = "";
    /**
     * Filled by the attribution callback in onResume and appended to the start URL only when
     * non-empty.
     */
    private String adjustTrackerName = null;
    private String adjustTrackerToken = null;
    /**
     * Set by onPageFinished or by the page through the JavaScript bridge, and cleared before each
     * reload. While false, deep-link scripts are queued and onResume starts a load.
     */
    private boolean webappLoaded = false;
    private boolean errorOccuredDuringLoad = false;
    private boolean isFirstRun = false;
    private JSonConnection mConnection;
    private LogLotto mLog;
    /**
     * Static, so only the first attribution callback in the process starts a load, even if the
     * activity is recreated.
     */
    private static boolean firstLoad = true;

    /**
     * Scripts waiting for the page to finish; onPageFinished runs them in insertion order and then
     * empties the list.
     */
    private List<String> javascriptInjections = new LinkedList<String>();

    /**
     * Tells the timeout runnable in onResume that the attribution callback already started a load,
     * so the page is not loaded twice.
     */
    private boolean webappLoadedWithAdjustParameters = false;

    private ContainerSupportConfig mContainerSupportConfig;

    private String serverUrl;
    private String whiteListUrl;
    private String domainHostNotShownBackButton;

    /**
     * Null until the background download in onStart parses the back-button configuration; each
     * reader treats null as no whitelist and no overrides.
     */
    private UrlList urlList;

    private Button backButton;

    private Button adButton;
    private WebView webView;
    private WebView webViewAdBanner;

    // Additional headers to use for WebView calls
    private static Map<String, String> additionalHeaders = new HashMap<String, String>();

    /**
     * Raw configuration from the last successful fetch; urlList is built from it.
     */
    private JSONObject backButtonJsonResponse = null;

    /**
     * Receives the URLs that LorsatorUrlParser accepts inside the main WebView client; created in
     * onCreate before that client is installed.
     */
    private LorsatorEventsHandler ltlEventHandler = null;

    // Runnable to load the web application
    private Runnable webContentLoader = new Runnable() {
        public void run() {
            String url = serverUrl;
            String querySeparator = "?";
            try {
                URL myUrl = new URL(url);
                if (myUrl.getQuery() != null) {
                    querySeparator = "&";
                }
            } catch (MalformedURLException e) {
                // An unparsable serverUrl keeps the ? separator, and the load is still attempted.
                e.printStackTrace();
            }

            url += querySeparator + "pid=" + pid;

            if (mc != null && !mc.isEmpty()) {
                url += "&mc=" + mc;
            }

            if (adjustTrackerName != null && !adjustTrackerName.isEmpty()) {
                url += "&adjustTrackerName=" + adjustTrackerName;
            }

            if (adjustTrackerToken != null && !adjustTrackerToken.isEmpty()) {
                url += "&adjustTrackerToken=" + adjustTrackerToken;
            }

            if (shoppingCartWithTickets != null && !shoppingCartWithTickets.isEmpty()) {
                url += "&tickets=" + shoppingCartWithTickets;
            }

            if (isFirstRun) {
                url += "&" + FIRST_LOAD_URL_PARAMETER;
            }

            // The advertising id parameter is added on every load, even when no optional parameter
            // is present.
            url += "&advertisingId=" + getContext().getAndroidID();

            // Only the main page gets additionalHeaders; the banner below is loaded without them.
            webView.loadUrl(url, additionalHeaders);

            // AD-Banner
            webViewAdBanner.loadUrl(AD_BANNER_URL);
        }
    };

    /*
     * METHOD USED TO HANDLE ANY INCOMING PUSH WHEN APPLICATION IS IN FOREGROUND.
     */
    public void handlePushJSON(String pushJSON) {
        // Reads the optional userdata.deeplink and title fields. A missing field stays an empty
        // string, so a push without a title still shows a dialog with an empty message.
        mLog.log("Received push message: " + pushJSON);

        String pushMessageDeeplink = "";
        String pushMessageText = "";

        try {
            JSONObject jsonObject = new JSONObject(pushJSON);

            if (jsonObject.has("userdata")) {
                JSONObject userDataJSON = jsonObject.getJSONObject("userdata");
                if (userDataJSON.has("deeplink")) {
                    pushMessageDeeplink = userDataJSON.getString("deeplink");
                }
            }

            if (jsonObject.has("title")) {
                pushMessageText = jsonObject.getString("title");
            }

            // Copied into a final local so the anonymous click listener can capture it.
            final String finalPushMessageDeepLink = pushMessageDeeplink;

            new AlertDialog.Builder(this)
                    .setMessage(pushMessageText).setCancelable(true)
                    .setNegativeButton(getString(R.string.cancel).toUpperCase(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface pDialogInterface, int which) {
                            pDialogInterface.dismiss();
                        }
                    })
                    .setPositiveButton(getString(R.string.ok).toUpperCase(), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // OK acts only when a deep link was present; otherwise it just closes
                            // the dialog, like cancel.
                            if (!finalPushMessageDeepLink.isEmpty()) {
                                handleDeeplinkUrl(finalPushMessageDeepLink);
                            }
                        }
                    }).show();
        } catch (JSONException e) {
            // Malformed JSON is only logged, and no dialog appears.
            mLog.log("Error handling push message with JSON: " + e.toString());
        }
    }

    // Load the web content again with no delay, it can be triggered from Java or Native
    public void retryLoadAsync() {
        // The flags are cleared first so that onPageFinished or a new error sets them again. It
        // reloads whatever URL the WebView currently shows, which may be a page the user navigated
        // to after the start URL.
        webappLoaded = false;
        errorOccuredDuringLoad = false;
        webView.loadUrl(webView.getUrl(), additionalHeaders);
    }

    @SuppressLint("UseValueOf")
    private int getAdBannerScale(){
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        int width = display.getWidth();
        return (int) (width * 100.0 / AD_BANNER_WIDTH + 1.0);
    }

    /**
     * Looks up the four views in the layout set by setContentView. An exception is only logged,
     * and any view not yet assigned stays null.
     */
    protected void retrieveUIHandles() {
        try {
            this.webView = (WebView) findViewById(R.id.webView);
            this.webViewAdBanner = (WebView) findViewById(R.id.webViewAdBanner);
            this.adButton = (Button) findViewById(R.id.adButton);
            this.backButton = (Button) findViewById(R.id.backButton);
        } catch (Exception e) {
            mLog.log("Error while retrieving UI handles: " + e.getMessage());
        }
    }

    private boolean showCustomizeBackButton(String url) {
        boolean showButton = false;
        try {
            URL myUrl = new URL(url);
            if (!myUrl.getHost().contains(domainHostNotShownBackButton)) {
                if (urlList == null) {
                    showButton = true;
                } else {
                    if (urlList.getWhitelist() != null) {
                        for (String urltemp: urlList.getWhitelist()) {
                            if (url.contains(urltemp)) {
                                // showButton is still false at this point, so a whitelist match
                                // hides the button.
                                return showButton;
                            }
                        }
                        return true;
                    } else {
                        showButton = true;
                    }
                }
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return showButton;
    }

    /**
     * Installs the client that routes special links, toggles the back button and tracks load
     * state, then sets the user agent, storage, cookies, the JavaScript bridge and the long-press
     * shortcut. onCreate calls it once, after firstRun and before any load.
     */
    protected void configureMainWebView() {
        // Kept for the error dialog, where this would refer to the anonymous client instead of the
        // activity.
        final ContainerActivity activity = this;
        webView
                .setWebViewClient(new WebViewClient() {

                    @Override
                    public void onReceivedHttpAuthRequest(WebView view,
                                                          @NonNull HttpAuthHandler handler, String host, String realm) {
                        // The comparison is exact string equality against the current serverUrl
                        // host, so any other host, including a subdomain of it, is cancelled.
                        mLog.log("HTTP Auth requested");
                        // The credentials go to this app's own server only.
                        if (host.equals(Uri.parse(serverUrl).getHost())) {
                            handler.proceed("HTTP_AUTH_USER", "HTTP_AUTH_PASSWORD");
                        } else {
                            handler.cancel();
                        }
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        mLog.log("[shouldOverrideUrlLoading]: " + url);

                        // Returning true stops the WebView from navigating to tel:, mailto: and
                        // tracking URLs, which are handled elsewhere instead.
                        return handleSpecialUrls(url);
                    }

                    @Override
                    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                        // Ignore SSL certificate errors for only debug and beta mode
                        if (!mContainerSupportConfig.isReleaseBuildType()) {
                            handler.proceed();
                        }
                    }

                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        mLog.log("[onPageStarted]: " + url);

                        // Special URLs are checked here as well because loads started with loadUrl
                        // do not pass through shouldOverrideUrlLoading. Stopping the load leaves
                        // the current page in place.
                        if (handleSpecialUrls(url)) {
                            view.stopLoading();
                        }

                        if (showCustomizeBackButton(url)) {
                            // The animation runs only when visibility actually changes, so
                            // repeated page starts on matching URLs do not replay it.
                            if (!backButton.isShown()) {
                                mLog.log("SHOWING Customized Back Button: " + url);
                                backButton.setVisibility(View.VISIBLE);
                                Animation myAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.abc_slide_in_bottom);
                                backButton.startAnimation(myAnim);
                            }
                        } else {
                            if (backButton.isShown()) {
                                mLog.log("HIDDEN Customized Back Button: " + url);
                                backButton.setVisibility(View.GONE);
                                Animation myAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.abc_slide_out_bottom);
                                backButton.startAnimation(myAnim);
                            }
                        }
                    }

                    // Returns true when the URL was handled outside the WebView: tel: and mailto:
                    // open an external viewer, and URLs accepted by LorsatorUrlParser go to
                    // ltlEventHandler. The checks run in that order, so a tel: URL never reaches
                    // the parser.
                    private boolean handleSpecialUrls(String url) {
                        if (url.startsWith("tel:")) {
                            mLog.log("Phone link recognized.");
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);
                        } else if (url.startsWith("mailto:")) {
                            mLog.log("Mail link recognized.");
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);
                        } else if (LorsatorUrlParser.isValid(url)) {
                            mLog.log("URL: " + url + " - tracking event captured from website");
                            ltlEventHandler.consume(url);
                        } else {
                            return false;
                        }
                        return true;
                    }

                    // Marks the page loaded and runs the queued scripts. Clearing the list
                    // afterwards keeps them from running again on the next page. It fires for
                    // every finished page, not only the start URL.
                    public void onPageFinished(WebView view, String url) {
                        mLog.log("Finished loading web content.");
                        webappLoaded = true;
                        for (String injection : javascriptInjections) {
                            webView.loadUrl("javascript:" + injection);
                        }
                        javascriptInjections.clear();
                    }

                    public void onReceivedError(WebView view, int errorCode,
                                                String description, String failingUrl) {
                        // retryLoadAsync clears this flag again before it reloads.
                        errorOccuredDuringLoad = true;

                        // Each error creates and shows a new dialog fragment and passes it this
                        // activity, so the dialog can act on it.
                        LoadFailedFragment loadFailedFragment = new LoadFailedFragment();
                        loadFailedFragment.setContainerActivity(activity);
                        loadFailedFragment.show(getSupportFragmentManager(), "LoadFailedDialogFragment");
                    }
                });

        webView.getSettings().setJavaScriptEnabled(true);
        // Append app version and locale to the user agent
        WebSettings settings = webView.getSettings();
        // Falls back to unknown when the package lookup fails, so the user agent always carries a
        // version token.
        String versionName = "unknown";
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) { }
        // The server can read the app version and the locale resource from the two tokens appended
        // after the stock agent string.
        settings.setUserAgentString(settings.getUserAgentString() + " Lorsator/" + versionName+ " LL_Locale/" + getString(R.string.ll_locale));
        // Enable HTML5 local storage
        settings.setDatabaseEnabled(true);
        String databasePath = "/data/data/" + this.getApplicationContext().getPackageName() + "/databases";
        settings.setDatabasePath(databasePath);
        settings.setDomStorageEnabled(true);

        mLog.log("User-Agent: " + settings.getUserAgentString());

        // Ensure the cookie store is empty
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // removeSessionCookies exists only from Lollipop on, so older releases use the
            // deprecated call. Persistent cookies are not removed by either branch.
            CookieManager.getInstance().removeSessionCookies(null);
        } else {
            CookieManager.getInstance().removeSessionCookie();
        }

        // JavaScript Communication: Only finished loading is reported
        class JsObject {
            /**
             * Page JavaScript calls this as llMobileNativeContainer.finishedLoading(). It sets the
             * flag without flushing javascriptInjections, so a deep link that arrives afterwards
             * runs at once, while scripts queued earlier wait for onPageFinished.
             */
            @JavascriptInterface
            public void finishedLoading() {
                webappLoaded = true;
            }
        }

        JsObject proxy = new JsObject();
        this.webView.addJavascriptInterface(proxy, "llMobileNativeContainer");

        // LongPress to the WebView for going to Mobile Settings
        webView.setLongClickable(true);
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false lets the WebView continue its default long-press handling after
                // the settings shortcut.
                onLongPressAction();
                return false;
            }
        });
    }

    /**
     * Steps back in WebView history. On the first page nothing happens, so the back key never
     * finishes the activity.
     */
    private void defaultBackButtonAction() {
        // Goback Action for WebView
        if (webView.canGoBack()) {
            webView.goBack();
        }
    }

    private void backButtonActions() {
        if (backButton.isShown()) {
            mLog.log("[backButtonActions] - URL: " + webView.getUrl());
            // Back to or expected classic back behavior?
            if (urlList != null && urlList.getActionOverride() != null) {
                HashMap<String, Object> actionOverride = urlList.getActionOverride();
                String currentPage = webView.getUrl();
                String overridePage = "";

                // Search if any Action Override is expected for the limit of that pattern
                Set<String> set = actionOverride.keySet();
                for (String site : set) {
                    if (currentPage.contains(site)) {
                        overridePage = (String) actionOverride.get(site);
                        break;
                    }
                }
                // No matching key, or an empty override value, falls back to history navigation.
                if (overridePage.isEmpty()) {
                    mLog.log("[backButtonActions] No override action found - Action: Default back option (goBack in web)");
                    defaultBackButtonAction();
                } else {
                    mLog.log("[backButtonActions] Override action found to: " + serverUrl + overridePage);
                    // Loaded without additionalHeaders, unlike the start URL in webContentLoader.
                    webView.loadUrl(serverUrl + overridePage);
                }
            } else {
                mLog.log("[backButtonActions] No override action configured in CMS - Action: Default back option (goBack in web)");
                defaultBackButtonAction();
            }
        } else {
            defaultBackButtonAction();
        }
    }

    private void configureCustomizeBackButton() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backButtonActions();
            }
        });
    }

    /**
     * Sizes the banner and its overlay button and turns the banner into a fixed, non-interactive
     * view. The height is 140 pixels scaled by getAdBannerScale: with scale 169 it is 169*140/100
     * = 236. The same LayoutParams object goes to adButton, so both views share one size and one
     * set of layout rules. Taps reach the button, which opens AD_BANNER_TARGET in an external
     * viewer.
     */
    protected void configureAdBannerWebView() {

        // Configure dimensions for panel and button
        int scale = getAdBannerScale();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) webViewAdBanner.getLayoutParams();
        params.height = (scale * 140) / 100;
        webViewAdBanner.setLayoutParams(params);
        adButton.setLayoutParams(params);

        // Configure Banner
        webViewAdBanner.getSettings().setJavaScriptEnabled(true);
        webViewAdBanner.getSettings().setLoadWithOverviewMode(true);
        webViewAdBanner.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webViewAdBanner.getSettings().setUseWideViewPort(false);
        webViewAdBanner.setInitialScale(scale);
        webViewAdBanner.setFocusable(false);
        webViewAdBanner.setFocusableInTouchMode(false);
        // A plain client keeps any banner navigation inside the banner view instead of handing it
        // to a browser.
        webViewAdBanner.setWebViewClient(new WebViewClient());
        webViewAdBanner.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webViewAdBanner.setScrollbarFadingEnabled(false);
        webViewAdBanner.setVerticalScrollBarEnabled(false);
        webViewAdBanner.setHorizontalScrollBarEnabled(false);
        adButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Start activity to display ad web site target
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AD_BANNER_TARGET));
                startActivity(intent);
            }
        });
    }

    /**
     * Deep links are handled only when Intercom is enabled in the context; a null intent is
     * ignored.
     */
    private void checkIntent(Intent intent, boolean pIsAppRunning) {
        if (intent != null) {

            if (getContext().isIntercomEnable()) {
                // Check and run Lorsator Deep Linking
                lorsatorDeepLinking(intent, pIsAppRunning);
            }

            // Reset switches after checking them
            resetIntentValues();
        }
    }

    private void lorsatorDeepLinking(Intent intent, boolean pIsAppRunning) {
        String action = intent.getAction();
        if (action != null && action.equalsIgnoreCase(Intent.ACTION_VIEW)) {
            mLog.log("[DeepLinking] Detected");
            Uri data = intent.getData();

            if (data != null && data.isHierarchical()) {
                mLog.log("[DeepLinking] Data: " + data);
                if (data.getScheme().equalsIgnoreCase(LorsatorConstants.DEEPLINK_SCHEME)) {
                    // Build Deep Link Url with: server url + host + path in that order
                    String deepLinkUrl = mContainerSupportConfig.getServerUrl() + "/" + data.toString().substring(data.getScheme().length() + "://".length());
                    mLog.log("[DeepLinking] URL: " + deepLinkUrl);
                    if (pIsAppRunning) {
                        // Immediate action since application is already running
                        webView.loadUrl(deepLinkUrl);
                    } else { //Delayed action since application is being initialized
                        serverUrl = deepLinkUrl;
                    }
                }
            }
        }
    }

    private void resetIntentValues() {
        // Get existing Intent from Lorsator Mobile application
        Intent mainAppIntent = getIntent();
        // Put intent again
        setIntent(mainAppIntent);
    }

    /**
     * Detects the first launch after install or data clearing with the private preference
     * firstrun, which defaults to true, and writes false at once with commit. On that launch it
     * swaps in the first-run mc and ticket values when they are non-empty and sets isFirstRun.
     * That flag makes onResume wait for attribution and makes webContentLoader add the new=true
     * parameter.
     */
    protected void firstRun() {
        // if this is the first time starting the application
        final boolean firstrun =
                getSharedPreferences("PREFERENCE", MODE_PRIVATE).
                        getBoolean("firstrun", true);
        mLog.log(firstrun ? "Application is running for first time" : "Application was already running");

        // check privately stored boolean to determine first time running
        if (firstrun) {
            // store boolean for future calls
            getSharedPreferences("PREFERENCE", MODE_PRIVATE)
                    .edit().putBoolean("firstrun", false).commit();

            // Override any previous default value with the first-run values
            if (!mcForFirstRun.isEmpty()) {
                mc = mcForFirstRun;
            }

            if (!ticketsForFirstRun.isEmpty()) {
                shoppingCartWithTickets = ticketsForFirstRun;
            }

            isFirstRun = true;
        }
    }

    @Override
    public void setContentView(int pLayout) {
        super.setContentView(R.layout.activity_fullscreen);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContainerSupportConfig = getContext().getSupportConfig();
        mLog = mContainerSupportConfig.getLogger();
        mLog.log("onCreate...");

        retrieveUIHandles();
        mConnection = new JSonConnection(getApplicationContext());

        serverUrl = mContainerSupportConfig.getServerUrl();
        whiteListUrl = mContainerSupportConfig.getListServerUrl();
        domainHostNotShownBackButton = mContainerSupportConfig.getDomainHostNotShownBackButton();

        // Initially make Ad-Banner invisible (as it might load without ads)
        webViewAdBanner.setVisibility(View.INVISIBLE);
        adButton.setVisibility(View.INVISIBLE);
        // Align WebView to bottom of parent layout
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) webView.getLayoutParams();
        // With the banner invisible, the main WebView is stretched to the bottom of the parent
        // with no margins.
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.setMargins(0, 0, 0, 0);
        webView.setLayoutParams(params);

        ltlEventHandler = new LorsatorEventsHandler(this);
        firstRun();
        configureMainWebView();
        configureAdBannerWebView();
        configureCustomizeBackButton();

        // Check any intent input parameter to do any deep linking if contains
        checkIntent(getIntent(), false);

        if (!mContainerSupportConfig.isReleaseBuildType()) {
            Toast.makeText(this, (mContainerSupportConfig.isDebugBuildType() ? "Debug Mode Activated: " + mContainerSupportConfig.getServerUrl() : "Beta Mode Activated: " + mContainerSupportConfig.getServerUrl()), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * When the config asks for a refresh, rereads the server settings and clears the load flags,
     * so the next onResume loads the new URL. It then starts two background tasks: an update check
     * and the back-button configuration download.
     */
    @Override
    public void onStart() {
        super.onStart();
        mLog.log("onStart...");

        if (mContainerSupportConfig.refreshWebUrl()) {
            serverUrl = mContainerSupportConfig.getServerUrl();
            whiteListUrl = mContainerSupportConfig.getListServerUrl();
            domainHostNotShownBackButton = mContainerSupportConfig.getDomainHostNotShownBackButton();

            webappLoaded = false;
            errorOccuredDuringLoad = false;
            Toast.makeText(this, "Refreshing web: " + serverUrl, Toast.LENGTH_SHORT).show();
        }

        mLog.log("ServerUrl: " + serverUrl);
        mLog.log("whiteListUrl: " + whiteListUrl);
        mLog.log("domainHostNotShownBackButton: " + domainHostNotShownBackButton);

        // Google Analytics
        EasyTracker.getInstance(this).activityStart(this);

        // doNetwork fetches the update description and onPostExecute acts on it. A network failure
        // leaves update null, so nothing is shown.
        NetworkTask.runNetworkTask(this, null, new NetworkTask() {
            Update update = null;

            @Override
            public void doNetwork() throws NetworkException {
                try {
                    mLog.log("Checking for updates ...");
                    // The update URL resource is formatted with the package name plus .v1.json,
                    // and the response is mapped to Update.
                    update = mConnection.getJson(ContainerActivity.this.getString(R.string.update_url, ContainerActivity.this.getPackageName()+".v1.json"), new HashMap<String, String>(), Update.class);
                } catch (NetworkException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPostExecute() {
                if (update != null) {
                    try {
                        // Compare the published version with the installed one
                        PackageInfo pinfo = ContainerActivity.this.getPackageManager().getPackageInfo(ContainerActivity.this.getPackageName(), 0);
                        // Only a strictly higher published versionCode shows the dialog; an equal
                        // code counts as up to date.
                        if (update.getVersionCode() > pinfo.versionCode) {
                            DialogInterface.OnClickListener linkListener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface pDialogInterface, int i) {
                                    pDialogInterface.dismiss();
                                    try {
                                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(update.getAppLink()));
                                        ContainerActivity.this.startActivity(browserIntent);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Toast.makeText(ContainerActivity.this.getActionBarActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            };
                            // For a forced update, cancel finishes the activity; otherwise cancel
                            // only closes the dialog. In both cases OK opens update.getAppLink().
                            if (update.isForceUpdate()) {
                                AbstractDialog.showDialog(ContainerActivity.this, ContainerActivity.this.getString(R.string.update_available), update.getDescription(), ContainerActivity.this.getContext().getString(R.string.ok), ContainerActivity.this.getContext().getString(R.string.cancel), linkListener, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface pDialogInterface, int i) {
                                        pDialogInterface.dismiss();
                                        ContainerActivity.this.finish();
                                    }
                                }, false);
                            } else {
                                AbstractDialog.showDialog(ContainerActivity.this, ContainerActivity.this.getString(R.string.update_available), update.getDescription(), ContainerActivity.this.getContext().getString(R.string.ok), ContainerActivity.this.getContext().getString(R.string.cancel), linkListener, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface pDialogInterface, int i) {
                                        pDialogInterface.dismiss();
                                    }
                                }, false);
                            }
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, null);

        // Start URL Backbutton White List downloading & settings
        NetworkTask.runNetworkTask(this, null, new NetworkTask() {

            // Downloads the configuration and assigns urlList from inside the task, so urlList
            // stays null until the download finishes. A network or JSON error leaves whatever
            // urlList was there before.
            @Override
            public void doNetwork() throws NetworkException {
                try {
                    mLog.log("URL Mobile Back Button Settings Server: " + whiteListUrl);
                    try {
                        // Call to Get JSON with back button configuration
                        backButtonJsonResponse = mConnection.getJson(whiteListUrl, new HashMap<String, String>());
                        mLog.log("[Mobile Back Button Settings] JSON: " + backButtonJsonResponse.toString());
                        urlList = new UrlList(backButtonJsonResponse);
                        if (urlList.getWhitelist() != null) {
                            mLog.log("[Mobile Back Button Settings] Whitelist: " + urlList.getWhitelist().toString());
                        } else {
                            mLog.log("[Mobile Back Button Settings] Whitelist: NULL");
                        }
                        if (urlList.getActionOverride() != null) {
                            mLog.log("[Mobile Back Button Settings] Action Override: " + urlList.getActionOverride().toString());
                        } else {
                            mLog.log("[Mobile Back Button Settings] Action Override: NULL");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        mLog.log("Back Button JSON Response (JSONException): " + e.getMessage());
                    }
                } catch (NetworkException e) {
                    e.printStackTrace();
                    mLog.log("Mobile Back Button Settings NetworkException: " + e.getErrorCode());
                }
            }
        }, null);
    }

    /**
     * Toolbar visibility follows developer mode. On a first launch, loading waits for attribution:
     * the listener loads once, and a runnable posted for
     * MAX_DELAY_MILLIS_WAITING_ADJUST_PARAMETERS ms loads only if nothing else has. On other
     * launches it loads at once unless webappLoaded is set, so returning to the app does not
     * reload the page. The Intercom listener is added here and removed in onPause.
     */
    @Override
    public void onResume() {
        super.onResume();
        mLog.log("onResume...");
        if (mContainerSupportConfig.isDeveloperMode()) {
            getToolbar().setVisibility(View.VISIBLE);
            getSupportActionBar().show();
            setActionBarOverlay(false);
        } else {
            getToolbar().setVisibility(View.GONE);
            getSupportActionBar().hide();
        }

        // Facebook Activation Event
        AppEventsLogger.activateApp(getApplicationContext(), mContainerSupportConfig.getFacebookApId());

        if (isFirstRun) {
            mLog.log("[onResume] Setting Lorsator Adjust Listener...");
            getContext().setLorsatorAdjustListener(new ContainerContext.LorsatorAdjustListener() {
                @Override
                public void onAttributionChanged(AdjustAttribution pAttribution) {
                    adjustTrackerName = pAttribution.trackerName;
                    adjustTrackerToken = pAttribution.trackerToken;
                    // firstLoad is static and flipped before loading, so later attribution updates
                    // only refresh the tracker fields for any later run of webContentLoader.
                    if (firstLoad) {
                        firstLoad = false;
                        if (!webappLoaded) {
                            mLog.log("URL is going to be loaded once Adjust parameters received");
                            // Set before posting so the timeout runnable skips its own load.
                            webappLoadedWithAdjustParameters = true;
                            // The following line is going to trigger Runnable: webContentLoader
                            runOnUiThread(webContentLoader);
                        } else {
                            mLog.log("URL is not going to be loaded because site is already loaded");
                        }
                    }
                }
            });

            // Waiting for default max time before to try to load the url if not loaded yet
            mLog.log("[onResume] Waiting " + MAX_DELAY_MILLIS_WAITING_ADJUST_PARAMETERS + " ms of delay up to try to load url");
            // The Handler binds to the UI thread's looper because onResume runs on that thread.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Example: attribution arrives after 2 s and sets
                    // webappLoadedWithAdjustParameters, so this check skips at 5 s. With no
                    // attribution, the page loads at 5 s without tracker parameters.
                    if (!webappLoaded && !webappLoadedWithAdjustParameters) {
                        mLog.log("[onResume] URL is going to be loaded after delay (" + MAX_DELAY_MILLIS_WAITING_ADJUST_PARAMETERS +" ms)");
                        // The following line is going to trigger Runnable: webContentLoader
                        runOnUiThread(webContentLoader);
                    } else {
                        mLog.log("[onResume] URL already loaded or being loading with adjust parameters");
                    }
                }
            }, MAX_DELAY_MILLIS_WAITING_ADJUST_PARAMETERS);
        } else {
            if (!webappLoaded) {
                mLog.log("[onResume] URL is going to be loaded w/o any delay");
                // The following line is going to trigger Runnable: webContentLoader
                runOnUiThread(webContentLoader);
            }
        }
        addIntercomUnreadConversationListener();
    }

    // Catch button pressing events and intercept search and back button.
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back, search and menu are consumed and routed to the handlers below. Volume keys return
        // false, so the system still changes the volume. Every other key goes to the superclass.
        boolean consumed;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                mLog.log("Back button pressed.");
                // Back goes through onBackPressed, so it shares the override logic of the
                // on-screen button.
                onBackPressed();
                consumed = true;
                break;

            case KeyEvent.KEYCODE_SEARCH:
                mLog.log("Search button pressed.");
                onSearchPressed();
                consumed = true;
                break;

            case KeyEvent.KEYCODE_MENU:
                mLog.log("Menu button pressed.");
                onMenuPressed();
                consumed = true;
                break;

            case KeyEvent.KEYCODE_VOLUME_DOWN:
                mLog.log("Volume down button pressed.");
                onVolumeDownPressed();
                consumed = false;
                break;

            case KeyEvent.KEYCODE_VOLUME_UP:
                mLog.log("Volume up button pressed.");
                onVolumeUpPressed();
                consumed = false;
                break;

            default:
                consumed = super.onKeyDown(keyCode, event);
                break;
        }
        return consumed;
    }

    // A method called whenever the application becomes inactive.
    @Override
    public void onPause() {
        super.onPause();
        // This removal matches the add in onResume, so the listener is registered at most once per
        // resume.
        removeIntercomUnreadConversationListener();
        onHomePressed();
    }

    public void onMenuPressed() {
        openAppMenu();
    }

    public void onHomePressed() {
    }

    public void onSearchPressed() {
        openAppMenu();
    }

    public void onVolumeUpPressed() {
        // Do nothing, it makes the volume increase (as long as it's not at the max)
    }

    public void onVolumeDownPressed() {
        // Do nothing, it makes the volume decrease (as long as it's not at the min)
    }

    @Override
    public void onBackPressed() {
        backButtonActions();
    }

    public void openAppMenu() {
        // Triggers a click on the page's .menu-button element; it has an effect only if the loaded
        // page defines that element and the $ function.
        webView.loadUrl("javascript: $('.menu-button').trigger('click');");
    }

    private void handleDeeplinkUrl(String deeplinkUrl) {
        mLog.log("Handling deep link url: " + deeplinkUrl);
        // Escape the value so it stays inside the JavaScript string literal
        String escapedDeeplinkUrl = deeplinkUrl.replace("\\", "\\\\").replace("'", "\\'");
        String javaScript = "llMobile.handleDeepLinkPush('lorsator://" + escapedDeeplinkUrl + "');";
        if (webappLoaded) {
            webView.loadUrl("javascript:" + javaScript);
        } else {
            javascriptInjections.add(javaScript);
        }
    }

    /**
     * For an intent delivered to the running activity, the deep link loads immediately. Afterwards
     * getIntent returns an empty intent, so any later reader of getIntent no longer sees the
     * handled link.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Save any incoming intent object
        setIntent(intent);
        // Check intent to do any action from Intercom (Deep Linking)
        checkIntent(intent, true);
        setIntent(new Intent());
    }

    @Override
    public void onStop() {
        super.onStop();
        // Google Analytics
        EasyTracker.getInstance(this).activityStop(this);
    }

    /**
     * Network errors reported through IActivity are dropped; the tasks in onStart catch their own
     * failures.
     */
    @Override
    public void throwException(NetworkException pException) {
        // DO NOTHING
    }

    @Override
    public MyActionBarActivity getActionBarActivity() {
        return this;
    }

    @Override
    public ContainerContext getContext() {
        // The cast assumes the application object is a ContainerContext and throws otherwise.
        return (ContainerContext) this.getApplicationContext();
    }

    /**
     * Shows the Intercom launcher only while there are unread conversations; a count of 0 hides
     * it. The visibility change is posted through a Handler instead of being applied inside the
     * callback.
     */
    private final UnreadConversationCountListener unreadConversationCountListener = new UnreadConversationCountListener() {
        @Override
        public void onCountUpdate(final int unreadCount) {
            final Intercom.Visibility launcherVisibility;
            if (unreadCount > 0) {
                launcherVisibility = Intercom.Visibility.VISIBLE;
            } else {
                launcherVisibility = Intercom.Visibility.GONE;
            }

            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    Intercom.client().setLauncherVisibility(launcherVisibility);
                }
            });
        }
    };

    private void addIntercomUnreadConversationListener() {
        if (getContext().isIntercomEnable()) {
            mLog.log("[INTERCOM] Adding Unread Conversation Count Listener...");
            Intercom.client().addUnreadConversationCountListener(unreadConversationCountListener);
        }
    }

    private void removeIntercomUnreadConversationListener() {
        if (getContext().isIntercomEnable()) {
            mLog.log("[INTERCOM] Removing Unread Conversation Count Listener...");
            Intercom.client().removeUnreadConversationCountListener(unreadConversationCountListener);
        }
    }

    /**
     * Detects long presses in the activity's own touch events. The WebView has its own long-click
     * listener, and both call onLongPressAction.
     */
    final GestureDetector gestureDetector = new GestureDetector(
            new GestureDetector.SimpleOnGestureListener() {
                @Override
                public void onLongPress(MotionEvent e) {
                    onLongPressAction();
                }
            });

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns only what the detector reports; touches are not passed on to the superclass.
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * Opens SettingAppActivity only in debug and beta builds; in release builds a long press does
     * nothing here.
     */
    private void onLongPressAction() {
        // for only debug and beta mode
        if (!mContainerSupportConfig.isReleaseBuildType()) {
            mLog.log("Long Clicked");
            Intent i = new Intent(getContext(), SettingAppActivity.class);
            startActivity(i);
        }
    }
}

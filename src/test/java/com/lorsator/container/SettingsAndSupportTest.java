/*
 * Robolectric tests of three things: the settings screen that picks the server environment, the
 * SettingAppPreferences it writes, and the support app that can switch on developer options.
 * installSupportApp registers a fake support package in the shadow PackageManager with chosen
 * signatures and a launcher activity. It then writes that package's preferences for this app
 * through createPackageContext, where SupportAppConfig and ContainerSupportConfig read them. The
 * last two tests then build ContainerActivity to see the toolbar and its support-app menu item
 * follow that configuration. Each test starts from fresh Robolectric preferences.
 */
package com.lorsator.container;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvaro.engine.SupportAppConfig;
import com.dalvaro.engine.TestSupport;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The settings screen, the support app's overrides and developer mode.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsAndSupportTest {

    /**
     * The fake support package's name; its config activity is registered under the same prefix and
     * is expected as the target when the menu item is used.
     */
    private static final String SUPPORT_APP = "com.dalvaro.supportapp";

    private Application mApp;

    @Before
    public void setUp() {
        TestSupport.signWithReleaseKey();
        mApp = RuntimeEnvironment.getApplication();
    }

    private SettingAppActivity openSettings() {
        // setup() runs the lifecycle up to resume, so the checkboxes already reflect the stored
        // configuration.
        return Robolectric.buildActivity(SettingAppActivity.class).setup().get();
    }

    private static CheckBox box(SettingAppActivity pActivity, int pId) {
        return (CheckBox) pActivity.findViewById(pId);
    }

    private void refresh(SettingAppActivity pActivity, String pUrl) {
        ((EditText) pActivity.findViewById(R.id.ed_url)).setText(pUrl);
        pActivity.findViewById(R.id.bt_refresh).performClick();
        // Lets the toast or finish posted by the click run before the caller checks for it.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void settingsScreenStoresACheckedCustomUrl() {
        SettingAppActivity activity = openSettings();
        EditText url = (EditText) activity.findViewById(R.id.ed_url);
        // The build number shown here is also the suffix of the preferences file checked in
        // settingPreferencesFallBackToTheBuildsUrlsInAFilePerVersion.
        assertEquals("1.0", ((TextView) activity.findViewById(R.id.tv_buildnumber)).getText().toString());
        assertEquals("Production (http://localhost:18080/production)", box(activity, R.id.cb_production).getText().toString());
        assertEquals("Testing Env (http://localhost:18080/testing)", box(activity, R.id.cb_testenv).getText().toString());
        // With nothing stored, testing is checked; configuration 2 is that default, as the
        // fallback test shows.
        assertTrue(box(activity, R.id.cb_testenv).isChecked());
        // The URL field is only editable while the custom box is checked.
        assertFalse(url.isEnabled());

        box(activity, R.id.cb_custom).performClick();
        assertTrue(url.isEnabled());
        // Checking one box unchecks the others, like a radio group.
        assertFalse(box(activity, R.id.cb_testenv).isChecked());

        refresh(activity, "");
        assertEquals("URL is empty. Please, indicate one", ShadowToast.getTextOfLatestToast());
        // Neither an empty nor a malformed URL is stored; each leaves a toast and the screen stays
        // open.
        refresh(activity, "no url");
        assertEquals("URL is malformed. Please, fix it", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // A well-formed URL closes the screen and stores configuration 3 together with the URL.
        refresh(activity, "http://10.0.2.2:8080");
        assertTrue(activity.isFinishing());
        SettingAppPreferences settings = new SettingAppPreferences(mApp);
        assertEquals(3, settings.getConfiguration());
        assertEquals("http://10.0.2.2:8080", settings.getServerUrl());
        // The whitelist URL is derived from the custom server URL by appending the back-button
        // settings path.
        assertEquals("http://10.0.2.2:8080/mobilefeatures/mobile-back-button-settings", settings.getWhiteListUrl());
        assertTrue(settings.refreshWeb());
    }

    @Test
    public void settingsScreenShowsTheStoredCustomUrlAndSwitchesToProduction() {
        SettingAppPreferences settings = new SettingAppPreferences(mApp);
        // A custom configuration stored before the screen opens is shown with its URL, and the
        // field is editable.
        settings.setConfiguration(3);
        settings.setServerUrl("http://10.0.2.2:8080");
        SettingAppActivity activity = openSettings();
        EditText url = (EditText) activity.findViewById(R.id.ed_url);
        assertTrue(box(activity, R.id.cb_custom).isChecked());
        assertTrue(url.isEnabled());
        assertEquals("http://10.0.2.2:8080", url.getText().toString());

        box(activity, R.id.cb_production).performClick();
        assertFalse(box(activity, R.id.cb_custom).isChecked());
        assertFalse(url.isEnabled());
        // With production checked the empty field is not checked, so refresh closes the screen,
        // storing configuration 1 and the build's own URLs.
        refresh(activity, "");
        assertTrue(activity.isFinishing());
        assertEquals(1, settings.getConfiguration());
        assertEquals(mApp.getString(R.string.server_url), settings.getServerUrl());
        assertEquals(mApp.getString(R.string.list_server_url), settings.getWhiteListUrl());
    }

    @Test
    public void settingPreferencesFallBackToTheBuildsUrlsInAFilePerVersion() {
        SettingAppPreferences settings = new SettingAppPreferences(mApp);
        // A fresh store reports configuration 2.
        assertEquals(2, settings.getConfiguration());
        // Empty strings are stored here, and the getters below fall back to the build's resource
        // URLs for them.
        settings.setServerUrl("");
        settings.setWhiteListUrl("");
        assertEquals(mApp.getString(R.string.server_url), settings.getServerUrl());
        assertEquals(mApp.getString(R.string.list_server_url), settings.getWhiteListUrl());

        settings.setServerUrl("http://10.0.2.2:8080");
        assertEquals("http://10.0.2.2:8080",
                mApp.getSharedPreferences("Settings_1.0", Context.MODE_PRIVATE).getString("keyServerUrl", null));
    }

    /** Installs the support app signed with this app's key, with its settings for this app. */
    private void installSupportApp() throws Exception {
        // Uses this app's own signatures, which is the case that turns the support app on.
        installSupportApp(mApp.getPackageManager().getPackageInfo(mApp.getPackageName(), PackageManager.GET_SIGNATURES).signatures);
    }

    private void installSupportApp(Signature[] pSignatures) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = SUPPORT_APP;
        info.signatures = pSignatures;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = SUPPORT_APP;
        // Gives the package a data directory beside this app's, for the context created below to
        // keep its preferences in.
        info.applicationInfo.dataDir = new File(mApp.getDataDir().getParentFile(), SUPPORT_APP).getPath();
        shadowOf(mApp.getPackageManager()).installPackage(info);
        ComponentName config = new ComponentName(SUPPORT_APP, SUPPORT_APP + ".SupportConfigActivity");
        // A MAIN/LAUNCHER filter makes the config activity the package's launcher entry, which the
        // menu action below is expected to start.
        shadowOf(mApp.getPackageManager()).addActivityIfNotPresent(config);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(mApp.getPackageManager()).addIntentFilterForActivity(config, launcher);

        // The preferences file is named after this app's package inside the support app's context;
        // that is where the config classes look.
        SharedPreferences prefs = mApp.createPackageContext(SUPPORT_APP, 0)
                .getSharedPreferences(mApp.getPackageName(), Context.MODE_PRIVATE);
        // Turns every switch on and sets a server override, so the two tests below can tell the
        // signature check apart from the stored values.
        prefs.edit().putBoolean(SupportAppConfig.KEY_SUPPORT_APP_ENABLED, true)
                .putBoolean(SupportAppConfig.KEY_DEVELOPER_MODE, true)
                .putBoolean(SupportAppConfig.KEY_FORCE_TABLET, true)
                .putBoolean(SupportAppConfig.KEY_AUTOLOGIN, true)
                .putString(SupportAppConfig.KEY_AUTOLOGIN_EMAIL, "dev@company.example")
                .putString(SupportAppConfig.KEY_AUTOLOGIN_PASSWORD, "secret")
                .putBoolean(SupportAppConfig.KEY_LOCAL_MODE, true)
                .putBoolean(SupportAppConfig.KEY_OVERWRITE_SERVER_URL, true)
                .putString(SupportAppConfig.KEY_SERVER_URL, "http://localhost:18080/testing")
                .commit();
    }

    @Test
    public void supportAppTurnsOnDeveloperModeAndOverridesTheServer() throws Exception {
        installSupportApp();
        SupportAppConfig config = new SupportAppConfig(mApp);
        assertTrue(config.isSupportAppInstalled());
        assertTrue(config.isDeveloperMode());
        assertTrue(config.isForceTablet());
        assertTrue(config.isAutologinEnabled());
        assertEquals("dev@company.example", config.getAutologinEmail());
        assertEquals("secret", config.getAutologinPassword());
        assertTrue(config.isLocalMode());
        assertEquals("http://localhost:18080/testing", config.getServerUrl());
        // ContainerSupportConfig reports the same overridden server as SupportAppConfig.
        assertEquals("http://localhost:18080/testing", new ContainerSupportConfig(mApp).getServerUrl());

        ContainerActivity activity = Robolectric.buildActivity(ContainerActivity.class).setup().get();
        // Lets work posted during start-up run before the toolbar is checked.
        ShadowLooper.idleMainLooper();
        assertTrue(activity.getToolbar().isShown());
        RelativeLayout.LayoutParams content = (RelativeLayout.LayoutParams) activity.findViewById(R.id.content_wrapper).getLayoutParams();
        // The content area is laid out below the toolbar.
        assertEquals(R.id.toolbar, content.getRules()[RelativeLayout.BELOW]);
        assertTrue(activity.getToolbar().getMenu().findItem(R.id.action_supportapp).isVisible());

        // The support-app menu action starts the support app's config activity and passes this
        // app's package name under KEY_APP_ID.
        activity.getToolbar().getMenu().performIdentifierAction(R.id.action_supportapp, 0);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SUPPORT_APP + ".SupportConfigActivity", started.getComponent().getClassName());
        assertEquals(mApp.getPackageName(), started.getStringExtra(SupportAppConfig.KEY_APP_ID));
    }

    @Test
    public void withoutASupportAppSignedLikeThisAppEverythingIsOff() throws Exception {
        // The preferences are written exactly as in the test above; only the signature differs,
        // and that alone switches every option off.
        installSupportApp(new Signature[]{new Signature("0badc0de")});
        SupportAppConfig config = new SupportAppConfig(mApp);
        assertFalse(config.isSupportAppInstalled());
        assertFalse(config.isDeveloperMode());
        assertFalse(config.isForceTablet());
        assertFalse(config.isAutologinEnabled());
        assertFalse(config.isLocalMode());
        // Even with the stored override present, the server URL falls back to the build's
        // resource.
        assertEquals(mApp.getString(R.string.server_url), config.getServerUrl());
        assertEquals(mApp.getString(R.string.server_url), new ContainerSupportConfig(mApp).getServerUrl());

        ContainerActivity activity = Robolectric.buildActivity(ContainerActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertFalse(activity.getToolbar().getMenu().findItem(R.id.action_supportapp).isVisible());
    }
}

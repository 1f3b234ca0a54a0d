/*
 * Settings screen for choosing which server the app talks to: production, testing, or a custom URL
 * typed by the user. onCreate looks up the views, shows the stored choice, then wires the three
 * check boxes so that checking one unchecks the other two. btRefreshClick checks the custom URL,
 * has configUrls write server URL, white-list URL, configuration number and a refresh flag through
 * SettingAppPreferences, then closes the screen.
 */
package com.lorsator.container;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.net.MalformedURLException;
import java.net.URL;

public class SettingAppActivity extends ActionBarActivity {

    /**
     * These numbers are what gets stored as the configuration. They match the 1 (production) and 2
     * (testing) defaults that SettingAppPreferences.getConfiguration returns.
     */
    private static final int CONF_PRODUCTION = 1;
    private static final int CONF_TESTING = 2;
    private static final int CONF_CUSTOM = 3;

    private CheckBox cbProduction;
    private CheckBox cbTesting;
    private CheckBox cbCustom;
    private EditText ed_url;
    private TextView tv_buildNumber;
    private Button btRefresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_app);

        retrieveUI();
        // initUI runs before the listeners are attached, so restoring the checked state fires no
        // listener. That is why initUI enables ed_url itself for the custom case.
        initUI();

        cbProduction.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Only checking a box clears the others; unchecking one checks nothing, so all
                // three can end up unchecked.
                if (isChecked) {
                    cbTesting.setChecked(!isChecked);
                    cbCustom.setChecked(!isChecked);
                }
            }
        });

        cbTesting.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    cbProduction.setChecked(!isChecked);
                    cbCustom.setChecked(!isChecked);
                }
            }
        });

        cbCustom.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // This runs on both check and uncheck, so when another box clears this one, the
                // URL field is disabled too.
                ed_url.setEnabled(isChecked);
                if (isChecked) {
                    cbProduction.setChecked(!isChecked);
                    cbTesting.setChecked(!isChecked);
                }
            }
        });
    }

    private void initUI() {
        try {
            // If the package lookup fails, the catch is empty and the build number stays blank.
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            tv_buildNumber.setText(pi.versionName);
        } catch (PackageManager.NameNotFoundException e) {
        }

        cbProduction.setText("Production (" + getString(R.string.server_url) +")");
        cbTesting   .setText("Testing Env ("+ getString(R.string.testing_server_url) + ")");

        // A stored value other than 1, 2 or 3 leaves every box unchecked.
        int configuration = new SettingAppPreferences(this).getConfiguration();

        if (configuration == CONF_PRODUCTION) {
            cbProduction.setChecked(true);
        } else if (configuration == CONF_TESTING) {
            cbTesting.setChecked(true);
        } else if (configuration == CONF_CUSTOM){
            cbCustom.setChecked(true);
            ed_url.setEnabled(true);
            // getServerUrl falls back to a built-in URL when nothing is stored, so the field may
            // show that default.
            ed_url.setText(new SettingAppPreferences(this).getServerUrl());
        }
    }

    private void retrieveUI() {
        cbProduction    = (CheckBox) findViewById(R.id.cb_production);
        cbTesting       = (CheckBox) findViewById(R.id.cb_testenv);
        cbCustom        = (CheckBox) findViewById(R.id.cb_custom);
        ed_url          = (EditText) findViewById(R.id.ed_url);
        tv_buildNumber  = (TextView) findViewById(R.id.tv_buildnumber);
        btRefresh       = (Button)   findViewById(R.id.bt_refresh);
    }

    /**
     * The View parameter is the form of a layout click handler. Only a custom choice is checked:
     * it must be non-empty and accepted by java.net.URL, so "host.com" with no protocol is
     * rejected as malformed. On failure a toast shows and the screen stays open.
     */
    public void btRefreshClick(View v) {
        boolean goBack = true;
        String message = "";
        if (cbCustom.isChecked()) {
            String urlString = ed_url.getText().toString();
            if (urlString.isEmpty()) {
                goBack = false;
                message = "URL is empty. Please, indicate one";
            }
            else { // Try To create the URL
                try {
                    new URL(urlString);
                }
                catch (MalformedURLException e) {
                    goBack = false;
                    message = "URL is malformed. Please, fix it";
                }
            }
        }

        if (goBack) {
            configUrls();
            // The settings are written before closing so that the next screen reads the new
            // values.
            super.onBackPressed();
        } else
            Toast.makeText(this,message,Toast.LENGTH_SHORT).show();
    }

    private void configUrls() {
        String serverUrl        = "";
        String whiteListUrl     = "";
        // If no box is checked, this production default is saved with empty URLs. The getters then
        // turn the empty URLs back into build-type defaults.
        int configuration       = CONF_PRODUCTION;

        if (cbProduction.isChecked()) {
            serverUrl    = getString(R.string.server_url);
            whiteListUrl = getString(R.string.list_server_url);
        } else if (cbTesting.isChecked()) {
            serverUrl    = getString(R.string.testing_server_url);
            whiteListUrl = getString(R.string.testing_list_server_url);
            configuration = CONF_TESTING;
        } else if (cbCustom.isChecked()) {
            serverUrl    = ed_url.getText().toString();
            whiteListUrl = serverUrl + "/mobilefeatures/mobile-back-button-settings";
            configuration = CONF_CUSTOM;
        }

        SettingAppPreferences settings = new SettingAppPreferences(this);
            settings.setConfiguration(configuration);
            settings.setServerUrl(serverUrl);
            settings.setWhiteListUrl(whiteListUrl);
            // The flag is raised on every save, even when the choice did not change.
            settings.setRefreshWeb(true);
    }
}

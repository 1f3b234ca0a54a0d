/*
 * An abstract fragment that inflates a layout holding a WebView and finds that view once the
 * layout exists. init then attaches a client, applies the settings and loads the URL given in the
 * arguments. Subclasses can replace the client through createWebViewClient or extend
 * configureWebViewSettings. The fragment needs no login, draws its own action bar with a back
 * button, and update refreshes that bar's background and title.
 */
package com.dalvaro.engine.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalvaro.engine.EngineContext;
import com.dalvaro.engine.R;

import java.util.HashMap;
import java.util.Map;

public abstract class WebViewFragment extends MyFragment {

  public static final String KEY_URL = "url";

  protected WebView webView;

  @Override
  protected ViewGroup createView(LayoutInflater inflater, ViewGroup container) {
    return (ViewGroup) inflater.inflate(R.layout.webview_fragment, container, false);
  }

  @Override
  public void onViewCreated(ViewGroup rootView) {
    super.onViewCreated(rootView);
    // Must be assigned before init runs, because init and configureWebViewSettings both use
    // webView.
    webView = (WebView) rootView.findViewById(R.id.webview);
    init();
  }

  public void init() {
    webView.setWebViewClient(createWebViewClient());
    configureWebViewSettings();
    // Assumes the fragment was created with arguments; if KEY_URL is absent, nothing is loaded.
    Bundle b = getArguments();
    if (b.containsKey(KEY_URL)) {
      String url = b.getString(KEY_URL);

      // Sent as an extra HTTP header on this load only, asking the page for English content.
      Map<String, String> params = new HashMap<>();
      params.put("Accept-Language", "en");
      webView.loadUrl(url, params);
    }
  }

  public WebViewClient createWebViewClient() {
    return new WebViewClient();
  }

  /**
   * Returns the settings so an override can call super and adjust them further.
   */
  public WebSettings configureWebViewSettings() {
    WebSettings s = webView.getSettings();
    s.setJavaScriptEnabled(true);
    s.setDatabaseEnabled(true);
    s.setDomStorageEnabled(true);
    return s;
  }

  @Override
  public EngineContext getContext() {
    // The cast assumes the fragment's context is an EngineContext.
    return (EngineContext) this.context;
  }

  @Override
  public boolean requiresLogin() {
    return false;
  }

  @Override
  public boolean overridesActionBar() {
    return true;
  }

  @Override
  public void update() {
    // Background drawable, text color and starting transparency all come from the fragment, so
    // subclasses restyle the bar by overriding those providers.
    getActionBarActivity().setActionBarBackground(createActionBarDrawable(), getActionBarTextColor(),
        getActionBarInitialTransparency());
    getActionBarActivity().updateActionBarTitle(this);
  }

  @Override
  public boolean hasBackButtonInActionBar() {
    return true;
  }
}

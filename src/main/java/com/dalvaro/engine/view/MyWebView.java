/*
 * A section row wrapping an inflated WebView that stays hidden after reset until content is
 * requested. showContent renders an HTML string resource, and openUrl loads a page; both make the
 * web view visible first.
 */
package com.dalvaro.engine.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;

import com.dalvaro.engine.R;

public class MyWebView extends AbstractSectionItemView {
	private final WebView mWebView;

	public MyWebView(final Context pContext) {
		super(pContext);

		// A zero minimum height lets the row shrink while the web view is gone.
		setMinimumHeight(0);

		final LayoutInflater inflater = LayoutInflater.from(pContext);
		final View v = inflater.inflate(R.layout.webview, this);

		mWebView = (WebView) v.findViewById(R.id.webview);
	}

	@Override
	public void reset() {
		mWebView.setVisibility(View.GONE);
	}

	public void showContent(final int pResourceId) {
		mWebView.setVisibility(View.VISIBLE);
		final String data = getResources().getString(pResourceId);
		mWebView.loadData(data, "text/html", "UTF-8");
	}

	public void openUrl(final String pUrl) {
		mWebView.setVisibility(View.VISIBLE);
		mWebView.loadUrl(pUrl);
	}
}

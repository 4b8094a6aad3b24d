/*
 * Shows a web page inside the app under a title bar. onCreate reads the URL and title from the
 * launching intent's EXTRA_URL and EXTRA_URL_TITLE extras, builds the layout in initWebView, then
 * loads the URL. initWebView must run first because loadUrl uses the webView field it sets.
 */
package org.garvivo.android.characterbattery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import base.BaseActivity;

import org.garvivo.android.characterbattery.R;

public class WebActivity extends BaseActivity {

	public static final String EXTRA_URL_TITLE = "extra_url_title";
	public static final String EXTRA_URL = "extra_url";
	
	private WebView webView;

	public WebActivity() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		// With a null intent nothing is built, webView stays null and onDestroy skips its cleanup.
		if (intent != null) {
			String url = intent.getStringExtra(EXTRA_URL);
			String title = intent.getStringExtra(EXTRA_URL_TITLE);

			initWebView(title);
			loadUrl(url);
		}
	}

	@Override
	protected void onDestroy() {
		if (webView != null) {
			webView.stopLoading();
			webView.clearCache(true);
			webView.destroy();
		}
		super.onDestroy();
	}

	private void loadUrl(String url) {
		webView.loadUrl(url);
	}

	private void initWebView(String title) {
		setContentView(R.layout.activity_web);

		webView = findViewById(R.id.WebContent);

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return false;
			}
		});

		TextView textTitle = findViewById(R.id.TextTitle);
		textTitle.setText(title);

		findViewById(R.id.ImageBack).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				WebActivity.this.onClickFeedback();
				WebActivity.this.finish();
			}
		});
	}

}

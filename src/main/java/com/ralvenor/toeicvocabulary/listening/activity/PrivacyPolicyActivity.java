/*
 * Shows the privacy policy page whose address is held in a string resource, in a WebView with a
 * progress bar. onCreate finds both views and calls loadPage. loadPage configures the WebView,
 * shows the bar, and hides it again from the client's onPageFinished callback.
 */
package com.ralvenor.toeicvocabulary.listening.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import english.mimosa.toeicvocabulary.R;

public class PrivacyPolicyActivity extends AppCompatActivity {

    WebView webView;
    ProgressBar progressBar;

    @SuppressLint("SetJavaScriptEnabled")
    private void loadPage(String url) {
        // The null checks here and in onPageFinished let the page load even when the layout has no
        // progress bar.
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        webView.removeAllViews();
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false makes the WebView load tapped links itself rather than hand them
                // to another app.
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                super.onPageFinished(view, url);
            }
        });
        webView.loadUrl(url);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        webView = (WebView) findViewById(R.id.webView);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        loadPage(getString(R.string.app_privacy_policy));
    }
}

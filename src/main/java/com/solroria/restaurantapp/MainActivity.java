/*
 * Hosts one full-screen WebView that shows either a bundled splash page or the restaurant site,
 * chosen by a launch extra. When the splash finishes loading, an injected script waits 1.5 seconds
 * and then navigates to the URL returned by the JavaScript bridge, unless the config constant or
 * an extra skips that timeout. Only pages on the start URL's host load inside the WebView, and
 * other links go to an external app. The Back key steps through WebView history before leaving the
 * activity.
 */
package com.solroria.restaurantapp;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class MainActivity extends AppCompatActivity {

    public static final String EXTRA_SKIP_SPLASH = "SKIP_SPLASH";
    public static final String EXTRA_SKIP_SPLASH_TIMEOUT = "SKIP_SPLASH_TIMEOUT";
    private static final String SPLASH_SCREEN_URL = "file:///android_asset/splash/index.html";

    private WebView webView; // WebView zmienna instancyjna aktywności

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote inspection of page content follows the build's debug flag, and the API exists
            // only from KitKat on.
            WebView.setWebContentsDebuggingEnabled(BuildConfig.DEBUG);
        }

        // This must come before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setSupportActionBar(null);
        webView = new WebView(this);
        setContentView(webView);

        // For the current start URL this is "sample-restaurant.example", the only host kept inside
        // the app.
        final String allowedHost = Uri.parse(Config.INITIAL_URL).getHost();

        // Either source is enough, and a missing extra counts as false.
        final boolean skipSplashTimeout = Config.SKIP_SPLASH_TIMEOUT || getIntent().getBooleanExtra(EXTRA_SKIP_SPLASH_TIMEOUT, false);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                Uri uri = Uri.parse(url);
                // Links outside the restaurant's host are opened in an external app
                if (uri.getHost() == null || !uri.getHost().equals(allowedHost)) {
                    // A URL with no host, such as a mailto: link, also lands here.
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    return true;
                } else {
                    // Returning false lets the WebView load the same-host page itself.
                    return false;
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // This runs after every page load, but only the splash URL triggers the redirect.
                if (url.equals(SPLASH_SCREEN_URL) && !skipSplashTimeout) {
                    // The 1500 ms delay keeps the splash visible, and the target comes from the
                    // bridge registered below.
                    String redirectScript = "setTimeout(function() { location.href = SolroriaMobileApp.initialURL(); }, 1500);";
                    webView.evaluateJavascript(redirectScript, null);
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                // Fall back to the default alert handling
                return false;
            }
        });
        // Scripts are needed for the splash redirect and the bridge, and DOM storage lets the site
        // use localStorage.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);

        // Page scripts see this object as the global SolroriaMobileApp, which the redirect script
        // calls.
        webView.addJavascriptInterface(new MobileAppInterface(), "SolroriaMobileApp");

        // With the extra, the site loads directly; otherwise the splash loads first and redirects
        // itself.
        if (shouldSkipSplash()) {
            webView.loadUrl(Config.INITIAL_URL);
        } else {
            webView.loadUrl(SPLASH_SCREEN_URL);
        }
    }

    private boolean shouldSkipSplash() {
        return getIntent().getBooleanExtra(EXTRA_SKIP_SPLASH, false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed only while history exists; on the first page it falls to the default
        // handling, which leaves the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Only annotated methods are callable from page JavaScript, and WebView runs them on a
     * background thread, not the UI thread.
     */
    private class MobileAppInterface {
        @JavascriptInterface
        public boolean isMobileApp() {
            // Pages call this to detect that they run inside the app.
            Log.d("MainActivity", "Page checks whether it's mobile app");
            return true;
        }

        @JavascriptInterface
        public String initialURL() {
            return Config.INITIAL_URL;
        }

        @JavascriptInterface
        public String splashSubtitle() {
            return "";
        }

        @JavascriptInterface
        public String splashTitle() {
            return "";
        }
    }
}

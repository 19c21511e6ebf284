/*
 * Robolectric tests that start MainActivity with different intent extras, take the WebView from
 * its content frame, and check its settings, loaded URL, client callbacks, back-key handling and
 * JavaScript bridge. Each test launches its own activity through launch, then drives the client or
 * bridge taken from the WebView's shadow. Results are read back from state the shadow records:
 * last loaded URL, last evaluated script, go-back count and next started activity. Bridge methods
 * are reached by reflection, so their annotation is checked as well as their return values.
 */
package com.solroria.restaurantapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import java.lang.reflect.Method;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static final String SPLASH_URL = "file:///android_asset/splash/index.html";

    /** Launches MainActivity and returns its content view, the WebView. */
    private static WebView launch(Intent intent) {
        Activity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // The WebView must be the first child of the framework content frame; any other view there
        // makes this cast throw ClassCastException.
        return (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void launchShowsTheSplashPageInAFullWindowWebView() {
        WebView webView = launch(new Intent());
        assertEquals("com.solroria.restaurantapp", webView.getContext().getPackageName());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(webView.getSettings().getDomStorageEnabled());
        assertEquals(SPLASH_URL, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void finishedSplashPageRedirectsAfterItsTimeoutUnlessSkipped() {
        WebView webView = launch(new Intent());
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // A finished page other than the splash URL must schedule no script, so only the splash
        // page starts the redirect timer checked next.
        client.onPageFinished(webView, Config.INITIAL_URL);
        assertNull(shadowOf(webView).getLastEvaluatedJavascript());
        client.onPageFinished(webView, SPLASH_URL);
        assertEquals("setTimeout(function() { location.href = SolroriaMobileApp.initialURL(); }, 1500);",
                shadowOf(webView).getLastEvaluatedJavascript());

        // A second launch with the skip-timeout extra shows the same callback then leaves the
        // splash page in place.
        WebView staying = launch(new Intent().putExtra(MainActivity.EXTRA_SKIP_SPLASH_TIMEOUT, true));
        shadowOf(staying).getWebViewClient().onPageFinished(staying, SPLASH_URL);
        assertNull(shadowOf(staying).getLastEvaluatedJavascript());
    }

    @Test
    public void skipSplashLoadsTheInitialUrl() {
        WebView webView = launch(new Intent().putExtra(MainActivity.EXTRA_SKIP_SPLASH, true));
        assertEquals(Config.INITIAL_URL, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void onlyLinksOnTheInitialHostStayInTheWebView() {
        WebView webView = launch(new Intent());
        Activity activity = (Activity) webView.getContext();
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Returning false means the WebView loads the link itself, so no outside activity is
        // started.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://sample-restaurant.example/menu"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The www subdomain counts as a different host, and a non-http scheme also leaves the app;
        // each is handed to an ACTION_VIEW intent carrying the exact URL.
        for (String url : new String[] {"https://other.example/", "https://www.sample-restaurant.example/", "mailto:a@b.example"}) {
            assertTrue(client.shouldOverrideUrlLoading(webView, url));
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, started.getAction());
            assertEquals(Uri.parse(url), started.getData());
        }
    }

    @Test
    public void backStepsThroughThePageHistoryBeforeLeaving() {
        WebView webView = launch(new Intent());
        Activity activity = (Activity) webView.getContext();
        ShadowWebView shadow = shadowOf(webView);
        // With two entries in the history, the first press must step back once and keep the
        // activity open, and the second, with the go-back count still 1, must finish it.
        shadow.pushEntryToHistory(SPLASH_URL);
        shadow.pushEntryToHistory(Config.INITIAL_URL);
        pressBack(activity);
        assertEquals(1, shadow.getGoBackInvocations());
        assertFalse(activity.isFinishing());
        pressBack(activity);
        assertEquals(1, shadow.getGoBackInvocations());
        assertTrue(activity.isFinishing());
    }

    private static void pressBack(Activity activity) {
        // Sends a full press, down then up, through the activity's own key dispatch.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void splashPageReadsTheBridgesAnswers() throws Exception {
        WebView webView = launch(new Intent());
        // The bundled splash asset is read so the test can confirm the page calls each text method
        // of the bridge.
        String page = new String(webView.getContext().getAssets().open("splash/index.html").readAllBytes());
        Object bridge = shadowOf(webView).getJavascriptInterface("SolroriaMobileApp");
        assertEquals(true, call(bridge, "isMobileApp"));
        assertEquals(Config.INITIAL_URL, call(bridge, "initialURL"));
        for (String text : new String[] {"splashTitle", "splashSubtitle"}) {
            // Both text methods answer with an empty string in this build.
            assertEquals("", call(bridge, text));
            assertTrue(page.contains("SolroriaMobileApp." + text + "()"));
        }
    }

    /**
     * getMethod finds only public methods with no arguments, so a missing or non-public bridge
     * method throws NoSuchMethodException; the annotation check matters because WebView exposes
     * only annotated methods to page scripts.
     */
    private static Object call(Object bridge, String name) throws Exception {
        Method method = bridge.getClass().getMethod(name);
        assertTrue(method.isAnnotationPresent(JavascriptInterface.class));
        // Makes invoke work even when the bridge object's own class is not public.
        method.setAccessible(true);
        return method.invoke(bridge);
    }
}

/*
 * Checks WebContentActivity, which shows one URL in a WebView. Each test opens it with EXTRA_URL
 * and EXTRA_BACK_ACTION and reads what the ShadowWebView recorded: loaded URLs, clients, the
 * JavaScript interface, go-back and reload counts. The tests cover how links are handled (http
 * links load in the view, mailto and .APK links go out as ACTION_VIEW), the back button, the
 * bridge's image-viewer call, and that the bridge belongs only to the opened page and reloads on
 * the main thread.
 */
package com.bellatro.client.android.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import java.lang.reflect.Method;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebContentActivityTest {
    private static final String PAGE = "http://news.example/special/1.html";

    /**
     * With backAction true, the title bar's left button steps back in the web history when it can.
     */
    private static WebContentActivity open(boolean backAction) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebContentActivity.class)
                .putExtra(WebContentActivity.EXTRA_URL, PAGE)
                .putExtra(WebContentActivity.EXTRA_BACK_ACTION, backAction);
        return Robolectric.buildActivity(WebContentActivity.class, intent).setup().get();
    }

    @Test
    public void loadsItsUrlShowsThePageTitleAndHandsOtherLinksToTheSystem() {
        WebContentActivity activity = open(false);
        ShadowWebView web = shadowOf(activity.webView);
        assertEquals(PAGE, web.getLastLoadedUrl());
        web.getWebChromeClient().onReceivedTitle(activity.webView, "专题");
        assertEquals("专题", activity.getTitleBar().titleLabel.getText().toString());

        // true means the client handled the link, here by loading it in the same view.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(activity.webView, "http://news.example/special/2.html"));
        assertEquals("http://news.example/special/2.html", web.getLastLoadedUrl());
        // Each of these links must become an ACTION_VIEW intent carrying the link as data. The
        // check after the loop shows that neither was loaded in the view.
        for (String link : Arrays.asList("mailto:editor@news.example", "http://news.example/app/reader.APK")) {
            web.getWebViewClient().shouldOverrideUrlLoading(activity.webView, link);
            Intent view = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(link, view.getDataString());
        }
        assertEquals("http://news.example/special/2.html", web.getLastLoadedUrl());
    }

    @Test
    public void backGoesThroughTheWebHistoryOnlyWhenAsked() {
        WebContentActivity activity = open(true);
        // The shadow reports history to go back to, so only the flag decides what the tap does.
        shadowOf(activity.webView).setCanGoBack(true);
        activity.getTitleBar().navLeftButton.performClick();
        assertEquals(1, shadowOf(activity.webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());

        WebContentActivity plain = open(false);
        shadowOf(plain.webView).setCanGoBack(true);
        // Without the flag the same tap finishes the screen, even though history exists.
        plain.getTitleBar().navLeftButton.performClick();
        assertTrue(plain.isFinishing());
    }

    @Test
    public void thePageCanOpenItsImagesInTheImageViewer() throws Exception {
        WebContentActivity activity = open(false);
        Object bridge = shadowOf(activity.webView).getJavascriptInterface(WebContentActivity.JS_INTERFACE_NAME);
        // Looked up by name through reflection, the way the page calls it.
        Method view = bridge.getClass().getMethod("requestViewRMTImages", String.class, String[].class);
        // The web view lets the page call only methods marked for JavaScript.
        assertNotNull(view.getAnnotation(JavascriptInterface.class));
        // The array includes an empty entry. The viewer must receive the list without it, with the
        // tapped URL passed separately.
        view.invoke(bridge, "http://images.example/pic/content/2.png",
                new String[] {"http://images.example/pic/content/1.png", "", "http://images.example/pic/content/2.png"});
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(LookImageActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals("http://images.example/pic/content/2.png", viewer.getStringExtra(LookImageActivity.EXTRA_IMAGE_URL));
        assertEquals(Arrays.asList("http://images.example/pic/content/1.png", "http://images.example/pic/content/2.png"),
                viewer.getStringArrayListExtra(LookImageActivity.EXTRA_IMAGE_URL_ARRAY));
    }

    @Test
    public void theBridgeServesOnlyTheOpenedPageAndRefreshesOnTheUiThread() throws Exception {
        WebContentActivity activity = open(false);
        ShadowWebView web = shadowOf(activity.webView);
        // File access must be off for this view.
        assertFalse(activity.webView.getSettings().getAllowFileAccess());
        WebContentActivity.JavaScriptInterface bridge = (WebContentActivity.JavaScriptInterface) web.getJavascriptInterface(WebContentActivity.JS_INTERFACE_NAME);
        // Bridge methods are called on a thread other than the main one. refresh must only post
        // the reload, so nothing reloads until the main looper is idled.
        Thread bridgeThread = new Thread(bridge::refresh);
        bridgeThread.start();
        bridgeThread.join();
        assertEquals(0, web.getReloadInvocations());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, web.getReloadInvocations());

        // Navigating to another host must remove the bridge so that page cannot reach it.
        web.getWebViewClient().shouldOverrideUrlLoading(activity.webView, "https://elsewhere.example/page.html");
        assertNull(web.getJavascriptInterface(WebContentActivity.JS_INTERFACE_NAME));
    }
}

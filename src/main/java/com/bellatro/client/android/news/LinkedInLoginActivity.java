/*
 * Runs a LinkedIn OAuth login inside the WebView inherited from WebContentActivity. The
 * WebViewClient checks each navigation. On the callback URL, doGetToken stores the oauth_verifier
 * query value, and a background task then trades it for an access token and builds the API client
 * in mLinkedIn. The screen then closes with RESULT_OK on the UI thread. Any other URL loads in the
 * same view.
 */
package com.bellatro.client.android.news;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.bellatro.util.Logger;

import java.net.URL;

public class LinkedInLoginActivity extends WebContentActivity {

    /**
     * Written by doGetToken before the background exchange reads it; it keeps its previous value
     * if the callback has no oauth_verifier.
     */
    private String oauth_verifier;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView.setWebViewClient(new PageWebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("http://203.0.113.10:8080/linkedinCallback.jsp")) {
                    // This runs synchronously before the task is queued, so oauth_verifier is set
                    // before the exchange reads it.
                    doGetToken(url);
                    // The token exchange goes over the network, so it runs off the UI thread; the
                    // screen closes on the UI thread once it is done.
                    getNewsAppService().runOnBackstageThread(new Runnable() {
                        @Override
                        public void run() {
                            mLinkedIn.accessToken = mLinkedIn.oAuthService.getOAuthAccessToken(mLinkedIn.liToken, oauth_verifier);
                            mLinkedIn.client = mLinkedIn.factory.createLinkedInApiClient(mLinkedIn.accessToken);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    setResult(RESULT_OK);
                                    // Closing goes through the back button's own handler, so it
                                    // behaves like a back tap.
                                    BACK_CLICK_LISTENER.onClick(mNavLeftControl);
                                }
                            });
                        }
                    });
                } else {
                    // Other URLs load in this same WebView, without the bridge. The method returns
                    // true because the load is done here.
                    view.removeJavascriptInterface(JS_INTERFACE_NAME);
                    view.loadUrl(url);
                }
                return true;
            }
        });
        mLabelTitle.setText(R.string.share_to_linkein_title);
        mNavLeftGroup.setVisibility(View.VISIBLE);
        mNavLeftControl.setImageResource(R.drawable.sqt_nav_control_back);
        mNavLeftControl.setOnClickListener(BACK_CLICK_LISTENER);
        mNavRightGroup.setVisibility(View.INVISIBLE);
    }

    private void doGetToken(String url) {
        try {
            URL u = new URL(url);
            String query = u.getQuery();
            // Each "name=value" pair is split on "=". For example,
            // "oauth_token=a&oauth_verifier=b" gives "b". A pair without "=" or a null query
            // throws, which the catch below logs, and scanning stops there.
            for (String s : query.split("&")) {
                String pair[] = s.split("=");
                String name = pair[0];
                String value = pair[1];
                if ("oauth_verifier".equals(name)) {
                    oauth_verifier = value;
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }
}

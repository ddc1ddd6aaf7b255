// Stand-in for linkedin-j (com.google.code.linkedinapi.client.oauth): a request token of the sign-in.
package com.google.code.linkedinapi.client.oauth;

public class LinkedInRequestToken {
    final String token;
    final String verifier;
    private final String callbackUrl;

    LinkedInRequestToken(String token, String verifier, String callbackUrl) {
        this.token = token;
        this.verifier = verifier;
        this.callbackUrl = callbackUrl;
    }

    /**
     * No LinkedIn page exists to sign in on: the URL is the app's own callback with the token and the
     * verifier the user grants, as LinkedIn would redirect to once the user allows the app.
     */
    public String getAuthorizationUrl() {
        return callbackUrl + "?oauth_token=" + token + "&oauth_verifier=" + verifier;
    }
}

// Stand-in for linkedin-j (com.google.code.linkedinapi.client.oauth.LinkedInOAuthService): the OAuth
// 1.0a sign-in, with no network: a request token carries its verifier in its authorization URL, and
// only that verifier turns it into an access token.
package com.google.code.linkedinapi.client.oauth;

import java.util.UUID;

public class LinkedInOAuthService {

    LinkedInOAuthService() {
    }

    public LinkedInRequestToken getOAuthRequestToken(String callbackUrl) {
        return new LinkedInRequestToken(UUID.randomUUID().toString(), UUID.randomUUID().toString(), callbackUrl);
    }

    public LinkedInAccessToken getOAuthAccessToken(LinkedInRequestToken requestToken, String verifier) {
        if (!requestToken.verifier.equals(verifier)) {
            throw new IllegalArgumentException("wrong oauth_verifier for request token " + requestToken.token);
        }
        return new LinkedInAccessToken(UUID.randomUUID().toString());
    }
}

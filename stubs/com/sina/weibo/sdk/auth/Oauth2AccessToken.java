// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk.auth.Oauth2AccessToken): a token and when it runs out.
package com.sina.weibo.sdk.auth;

public class Oauth2AccessToken {
    private final String token;
    private final long expiresAt;

    /** expiresIn: seconds from now, as the sign-in gives it in "expires_in". */
    public Oauth2AccessToken(String token, String expiresIn) {
        this.token = token;
        this.expiresAt = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000L;
    }

    public String getToken() {
        return token;
    }

    public boolean isSessionValid() {
        return token != null && token.length() > 0 && System.currentTimeMillis() < expiresAt;
    }
}

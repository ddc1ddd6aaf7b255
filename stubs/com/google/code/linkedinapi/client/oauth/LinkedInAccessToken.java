// Stand-in for linkedin-j (com.google.code.linkedinapi.client.oauth): the access token a sign-in ends with.
package com.google.code.linkedinapi.client.oauth;

public class LinkedInAccessToken {
    public final String token;

    LinkedInAccessToken(String token) {
        this.token = token;
    }
}

// Stand-in for linkedin-j (com.google.code.linkedinapi.client.LinkedInApiClientFactory): makes API
// clients that act for a signed-in user.
package com.google.code.linkedinapi.client;

import com.google.code.linkedinapi.client.oauth.LinkedInAccessToken;

public class LinkedInApiClientFactory {

    private LinkedInApiClientFactory() {
    }

    public static LinkedInApiClientFactory newInstance(String consumerKey, String consumerSecret) {
        return new LinkedInApiClientFactory();
    }

    public LinkedInApiClient createLinkedInApiClient(LinkedInAccessToken accessToken) {
        return new LinkedInApiClient(accessToken);
    }
}

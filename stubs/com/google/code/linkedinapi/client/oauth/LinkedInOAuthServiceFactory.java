// Stand-in for linkedin-j (com.google.code.linkedinapi.client.oauth): makes the sign-in service.
package com.google.code.linkedinapi.client.oauth;

public class LinkedInOAuthServiceFactory {

    private static final LinkedInOAuthServiceFactory INSTANCE = new LinkedInOAuthServiceFactory();

    public static LinkedInOAuthServiceFactory getInstance() {
        return INSTANCE;
    }

    /**
     * Both keys are ignored here; linkedin-j signs its requests with them.
     */
    public LinkedInOAuthService createLinkedInOAuthService(String consumerKey, String consumerSecret) {
        return new LinkedInOAuthService();
    }
}

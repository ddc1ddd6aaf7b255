// Stand-in for linkedin-j (com.google.code.linkedinapi.client.LinkedInApiClient): nothing is posted;
// postShare keeps each share in shared.
package com.google.code.linkedinapi.client;

import com.google.code.linkedinapi.client.oauth.LinkedInAccessToken;
import com.google.code.linkedinapi.schema.VisibilityType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LinkedInApiClient {

    /** Every share posted, oldest first: {access token, comment, title, url, imageUrl, visibility}. */
    public static final List<String[]> shared = Collections.synchronizedList(new ArrayList<String[]>());

    private final LinkedInAccessToken accessToken;

    LinkedInApiClient(LinkedInAccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public void postShare(String commentText, String title, String url, String imageUrl, VisibilityType visibility) {
        shared.add(new String[] {accessToken.token, commentText, title, url, imageUrl, visibility.name()});
    }
}

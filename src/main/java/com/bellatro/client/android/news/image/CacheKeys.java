/*
 * Turns a request into a cache key by joining the URL, the HTTP method's string and each parameter
 * key and value with no separators, then taking the MD5 hex of the bytes. The last-modified and
 * ETag keys add a suffix to a data key, and two fixed strings are also exposed.
 */
package com.bellatro.client.android.news.image;

import com.bellatro.http.HttpMethod;
import com.bellatro.util.Md5Utils;

import java.util.Map;

public class CacheKeys {
    public static final String buildKey(String url, HttpMethod httpMethod, Map<String, String> params) {
        StringBuffer builder = new StringBuffer(url);
        if(httpMethod != null) {
            builder.append(httpMethod.toString());
        }
        if(params != null && params.size() > 0) {
            // Entries are added in the map's iteration order, so the same pairs visited in a
            // different order give a different hash.
            for(Map.Entry<String, String> entry : params.entrySet()) {
                builder.append(entry.getKey());
                builder.append(entry.getValue());
            }
        }
        String key = Md5Utils.md5Hex(builder.toString().getBytes());
        return key;
    }

    public static final String buildDefaultKey(String url) {
        return buildKey(url, HttpMethod.GET, null);
    }

    public static String lastModifiedKey(String key) {
        return key+"-last-modified";
    }

    public static String etagKey(String key){
        return key+"-etag";
    }

    public static String keyFor(String url) {
        return buildDefaultKey(url);
    }

    public static final String industryPath() {
        return "/industry/industry_and_website";
    }

    public static final String industryClickKey() {
        return "industry_click_num";
    }
}

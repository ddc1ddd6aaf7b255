/*
 * Stores one JSON object in the NewsApiClient cache under the industry path, and keeps
 * per-category click counts in a private SharedPreferences file. saveJson and loadJson convert
 * between JSONObject and UTF-8 bytes; failures are logged and never thrown. The count methods open
 * the preferences file named by CacheKeys.industryClickKey() through the Context they are given,
 * not the stored one.
 */
package com.bellatro.client.android.news.ui;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;

import org.json.JSONObject;

import com.bellatro.client.android.news.image.CacheKeys;
import com.bellatro.client.android.news.network.NewsApiClient;
import com.bellatro.util.JsonUtils;
import com.bellatro.util.Logger;

public class LocalDataStore {
    private Context context;

    public LocalDataStore(Context context) {
        this.context = context;
    }

    public NewsApiClient getStore() {
        // The client is looked up on every call rather than kept in a field.
        return NewsApiClient.getInstance(context);
    }

    public synchronized void saveJson(JSONObject json) {
        // Objects that JsonUtils does not report as non-empty are not written, so any earlier
        // cached copy stays.
        if (!JsonUtils.isNotEmptyObject(json))
            return;
        try {
            getStore().writeCache(CacheKeys.industryPath(), json.toString().getBytes("utf-8"));
        } catch (IOException ex) {
            Logger.logException(ex);
        }
    }

    public JSONObject loadJson() {
        byte[] data = getStore().readCacheRaw(CacheKeys.industryPath());
        // A missing or zero-length cache entry yields null, the same result as a parse failure
        // below.
        if (data == null || data.length <= 0)
            return null;

        try {
            String jsonText = new String(data, "utf-8");
            JSONObject jsonObject = new JSONObject(jsonText);
            return jsonObject;
        } catch (Exception ex) {
            Logger.logException(ex);
        }
        return null;
    }

    public synchronized void incrementCount(Context context, String catId) {
        SharedPreferences preferences = context.getSharedPreferences(CacheKeys.industryClickKey(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // This is a read-modify-write done under this instance's lock. A category at 2 becomes 3,
        // and an unseen id starts from 0 and becomes 1.
        editor.putInt(catId, preferences.getInt(catId, 0) + 1);
        editor.commit();
    }

    public synchronized int getCount(Context context, String catId) {
        SharedPreferences preferences = context.getSharedPreferences(CacheKeys.industryClickKey(), Context.MODE_PRIVATE);
        preferences.edit();
        // Categories that were never clicked report 0.
        return preferences.getInt(catId, 0);
    }

}

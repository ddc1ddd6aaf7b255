/*
 * Holds the industry list as static state shared across the app and orders it by how often each
 * industry code has been used. getIndustries builds the list on the first call that finds data and
 * returns that same list afterwards. It reads the JSON kept in memory after a remote load, or else
 * the JSON from LocalDataStore. loadIndustries starts at most one remote request at a time,
 * guarded by the loading flag that IndustryLoadCallback clears. Use counts are kept in
 * LocalDataStore and raised by saveIndustry.
 */
package com.bellatro.client.android.news.industry;

import android.content.Context;

import com.google.gson.Gson;
import com.bellatro.client.android.news.AbstractBaseActivity;
import com.bellatro.client.android.news.bean.IndustryAndWebsiteBean;
import com.bellatro.client.android.news.ui.LocalDataStore;
import com.bellatro.util.JsonUtils;
import com.bellatro.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class IndustryCache {
    /**
     * Set by IndustryLoadCallback on a successful response and read in preference to local
     * storage.
     */
    static JSONObject cachedJson;
    /**
     * True while a remote request is pending; it is cleared on success, error and finish.
     */
    static boolean loading = false;
    public static List<IndustryAndWebsiteBean.IndustryTreeBean> relatedIndustries = new ArrayList();
    public static List<IndustryAndWebsiteBean.IndustryTreeBean> otherIndustries = new ArrayList();
    /**
     * Related industries followed by the others; once it is non-empty it is never rebuilt, so
     * later count changes do not reorder it.
     */
    public static List<IndustryAndWebsiteBean.IndustryTreeBean> sortedIndustries = new ArrayList();

    public static void loadIndustries(AbstractBaseActivity activity) {
        if (!loading) {
            loading = true;
            activity.getApiClient().loadRmtIndustryList(new IndustryLoadCallback(activity));
        }
    }

    public static List<IndustryAndWebsiteBean.IndustryTreeBean> getIndustries(Context context) {
        if (sortedIndustries.isEmpty()) {
            JSONObject json;
            if (JsonUtils.isEmptyObject(cachedJson)) {
                json = new LocalDataStore(context).loadJson();
            } else {
                json = cachedJson;
            }
            if (JsonUtils.isNotEmptyObject(json)) {
                IndustryAndWebsiteBean bean = new Gson().fromJson(json.toString(), IndustryAndWebsiteBean.class);
                // A null or empty tree leaves all three lists empty, so the next call tries again.
                if (!(bean.getIndustryTree() == null || bean.getIndustryTree().isEmpty())) {
                    // Industries the user has used come first, ordered by use count
                    for (IndustryAndWebsiteBean.IndustryTreeBean industry : bean.getIndustryTree()) {
                        if (getSubscribeCount(context, industry.getCode()) > 0) {
                            relatedIndustries.add(industry);
                        } else {
                            otherIndustries.add(industry);
                        }
                    }
                    // Example: counts A=2, B=5 and C=0 give related [B, A] and the final list [B,
                    // A, C]; the others keep server order.
                    Collections.sort(relatedIndustries, new IndustryComparator(context));
                    sortedIndustries.addAll(relatedIndustries);
                    sortedIndustries.addAll(otherIndustries);
                }
            }
        }
        Logger.logMessage(sortedIndustries.toString());
        return sortedIndustries;
    }

    public static void saveIndustry(Context context, String code) {
        new LocalDataStore(context).incrementCount(context, code);
    }

    public static int getSubscribeCount(Context context, String code) {
        return new LocalDataStore(context).getCount(context, code);
    }
}

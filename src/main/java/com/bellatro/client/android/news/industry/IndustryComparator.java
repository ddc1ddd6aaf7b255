/*
 * Orders industries by their stored use count, highest first, and reads each count from
 * LocalDataStore through IndustryCache on every comparison.
 */
package com.bellatro.client.android.news.industry;

import android.content.Context;

import com.bellatro.client.android.news.bean.IndustryAndWebsiteBean;

import java.util.Comparator;

final class IndustryComparator implements Comparator {
    final Context context;

    IndustryComparator(Context context) {
        this.context = context;
    }

    @Override
    public int compare(Object o1, Object o2) {
        return compareIndustry((IndustryAndWebsiteBean.IndustryTreeBean) o1, (IndustryAndWebsiteBean.IndustryTreeBean) o2);
    }

    public int compareIndustry(IndustryAndWebsiteBean.IndustryTreeBean industryTree1, IndustryAndWebsiteBean.IndustryTreeBean industryTree2) {
        // Descending by use count
        int count1 = IndustryCache.getSubscribeCount(this.context, industryTree1.getCode());
        int count2 = IndustryCache.getSubscribeCount(this.context, industryTree2.getCode());
        // Example: counts 3 and 7 return 1, which puts the second industry first; equal counts
        // return 0, so Collections.sort keeps their input order.
        return count2 > count1 ? 1 : (count2 < count1 ? -1 : 0);
    }
}

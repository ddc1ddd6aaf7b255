/*
 * Creates the pager page fragments with their bean as a serialized argument and keeps each one in
 * a static list, so a pager can find it again instead of creating another. The find methods search
 * linearly and return the first fragment whose key equals the given one, or null. A fragment whose
 * key is null never matches. Nothing keeps two fragments with the same key out of one list, and
 * then the earlier one is returned.
 */
package com.bellatro.client.android.news.fragment;

import android.os.Bundle;

import com.bellatro.client.android.news.bean.IndustryAndWebsiteBean;
import com.bellatro.util.Logger;

import java.util.ArrayList;

/**
 * Static lists of created fragments, looked up by industry code or website id. A fragment leaves
 * its list when it is destroyed, so a pager made later (screen recreated or opened again) gets new
 * ones.
 */
public class PagerFragmentRegistry {

    /**
     * Fragments made by createHeadLineFragment, looked up by industry code.
     */
    private static ArrayList<IndustryNewsFragment> headLineFragments = new ArrayList<>();

    /**
     * Fragments made by createWebsiteFragment, looked up by industry code; the next list holds
     * those from createWebsiteBeanFragment, looked up by website id string.
     */
    private static ArrayList<IndustryGridFragment> websiteFragments = new ArrayList<>();
    private static ArrayList<WebsiteListFragment> websiteBeanFragments = new ArrayList<>();

    /**
     * Called when a fragment is destroyed; a fragment in no list is ignored.
     */
    public static void remove(BaseFragment fragment) {
        // Removes this instance from whichever list holds it; remove on a list without it returns
        // false and changes nothing.
        headLineFragments.remove(fragment);
        websiteFragments.remove(fragment);
        websiteBeanFragments.remove(fragment);
    }

    public static IndustryNewsFragment createHeadLineFragment(IndustryAndWebsiteBean.IndustryTreeBean industryTreeBean) {
        IndustryNewsFragment fragment = new IndustryNewsFragment();
        Bundle args = new Bundle();
        // Arguments are set before the fragment is added to any manager, as setArguments requires.
        args.putSerializable("argument_industry_tree_bean", industryTreeBean);
        fragment.setArguments(args);
        headLineFragments.add(fragment);
        Logger.logMessage("create HeadLinePagerListFragment, " + fragment.toString() + "---" + fragment.getIndustryCode());
        return fragment;
    }

    public static IndustryNewsFragment findHeadLineFragment(String industryCode) {
        for (IndustryNewsFragment fragment : headLineFragments) {
            // Null codes are skipped, so a null industryCode argument matches nothing and null is
            // returned.
            if (fragment.getIndustryCode() != null && fragment.getIndustryCode().equals(industryCode)) {
                Logger.logMessage("get HeadLinePagerListFragment," + fragment.toString() + "---" + fragment.getIndustryCode());
                return fragment;
            }
        }
        return null;
    }


    public static IndustryGridFragment createWebsiteFragment(IndustryAndWebsiteBean.IndustryTreeBean industryTreeBean) {
        IndustryGridFragment fragment = new IndustryGridFragment();
        Bundle args = new Bundle();
        args.putSerializable("argument_industry_tree_bean", industryTreeBean);
        fragment.setArguments(args);
        websiteFragments.add(fragment);
        Logger.logMessage("create WebsitePagerGridFragment," + fragment.toString() + "---" + fragment.getIndustryCode());
        return fragment;
    }

    public static IndustryGridFragment findWebsiteFragment(String industryCode) {
        for (IndustryGridFragment fragment : websiteFragments) {
            if (fragment.getIndustryCode() != null && fragment.getIndustryCode().equals(industryCode)) {
                Logger.logMessage("get WebsitePagerGridFragment," + fragment.toString() + "---" + fragment.getIndustryCode());
                return fragment;
            }
        }
        return null;
    }


    public static WebsiteListFragment createWebsiteBeanFragment(IndustryAndWebsiteBean.IndustryTreeBean.WebsitsBean websitsBean) {
        WebsiteListFragment fragment = new WebsiteListFragment();
        Bundle args = new Bundle();
        // Uses a different argument key from the two industry fragments.
        args.putSerializable("argument_wesite_bean", websitsBean);
        fragment.setArguments(args);
        websiteBeanFragments.add(fragment);
        Logger.logMessage("create WebsitePagerGridFragment," + fragment.toString() + "---" + fragment.getWebsiteIdString());
        return fragment;
    }

    public static WebsiteListFragment findWebsiteBeanFragment(String websiteIdString) {
        for (WebsiteListFragment fragment : websiteBeanFragments) {
            // Matches the same way as the other finds, by website id string.
            if (fragment.getWebsiteIdString() != null && fragment.getWebsiteIdString().equals(websiteIdString)) {
                Logger.logMessage("get WebsitePagerGridFragment," + fragment.toString() + "---" + fragment.getWebsiteIdString());
                return fragment;
            }
        }
        return null;
    }
}

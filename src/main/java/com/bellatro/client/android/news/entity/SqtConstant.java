/*
 * Holds shared constants: a build flag, the event names sent for statistics, the local database
 * and table names, and a list of site ids. The list is filled by a static initializer, so it
 * already holds its entries when any code first reads it.
 */
package com.bellatro.client.android.news.entity;

import java.util.ArrayList;

/**
 * 常量
 */
public final class SqtConstant {

    /**
     * A compile-time constant, so it is inlined into any class that reads it. After changing it,
     * those classes must be recompiled.
     */
    public static final boolean IS_INCLUDE_RMT_LIBRARY = false;

    /** 友盟统计常量 */
    public static final class UMENG_EVENT {

        /** 查看新闻内容次数 */
        public static final String VIEW_NEWS_CONTENT = "ViewNewsContent";

        /** 分享*/
        public static final String ShareNews = "ShareNews";

        /** 通过更多分享*/
        public static final String SHARE_VIEW_MORE = "ShareViaMore";

        /** sina*/
        public static final String SHARE_VIA_WEIBO = "ShareViaWeibo";

        /** 分享到QQ*/
        public static final String SHARE_VIA_QQ = "ShareViaQQ";

        /** 分享给邮箱*/
        public static final String SHARE_EMAIL = "ShareEmail";

        /** 分享给微信好友及朋友圈*/
        public static final String SHARE_VIA_WECHAT = "ShareViaWechat";

        public static final String SHARE_VIA_LINKEDIN = "ShareViaLinkedIn";

        /**
         * The value keeps the spelling "Fliter", and any code that matches on it must use it
         * exactly.
         */
        public static final String NewsIndustryFliter = "NewsIndustryFliter";

        /** 广告对应的RMT下载量*/
        public static final String AD_RMT_CLICK = "AdRMTClick";

        /** 交叉对比阅读 */
        public static final String CrossReading = "CrossReading";

        /**
         * 用户内容离线下载点击
         */
        public static final String OFFLINE_DOWNLOAD = "OfflineDownload";

    }

    /** 本地数据库常量 */
    public static final class DB_CONSTANTS {

        /** 数据库名称 */
        public static final String DB_NAME = "sqt_db";

        /** 收藏VO */
        public static final String TABLE_NAME = "CollectionBean";

        /** 点击新闻行业选择统计 VO*/
        public static final String INDUSTRY_CLICK_COUNT_NAME = "IndustryClickCountBean";

    }

    /**
     * 英文新闻网站ID列表
     */
    public static final ArrayList<Integer> mEnglishSiteIds = new ArrayList<Integer>();
    static {
        // These five ids are added in this order when the class is initialized. contains() checks
        // against them use Integer equality after autoboxing.
        SqtConstant.mEnglishSiteIds.add(111);
        SqtConstant.mEnglishSiteIds.add(262);
        SqtConstant.mEnglishSiteIds.add(236);
        SqtConstant.mEnglishSiteIds.add(88);
        SqtConstant.mEnglishSiteIds.add(87);
    }
}

package com.bellatro.client.android.news.constant;

import com.bellatro.client.android.news.network.NewsApiClient;

/**
 * 资讯相关常量
 */
public class NewsConstants {

    /**
     * 分享出去的资讯页面链接
     */
    public static String buildNewsUrl(String newsId, String industryId) {
        return NewsApiClient.BASE_URL + "/news/share?newsid=" + newsId + "&inid=" + industryId;
    }
}

/*
 * Builds the public news page link from a news id and an industry id.
 */
package com.bellatro.client.android.news.constant;

/**
 * 资讯相关常量
 */
public class NewsConstants {

    /**
     * 分享出去的资讯页面链接(与ShareWithCommentActivity分享的页面相同)
     */
    public static String buildNewsUrl(String newsId, String industryId) {
        // Values are appended without URL encoding; e.g. ("12", "3") ends in "?inid=3&newsid=12",
        // and a null id becomes the text "null".
        return "http://news.example/sqt/industry/showNews.do?inid=" + industryId + "&newsid=" + newsId;
    }
}

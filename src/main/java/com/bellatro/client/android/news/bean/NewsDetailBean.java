/*
 * Article detail filled by Gson, with getters only; numbers default to 0 and strings to null when
 * the JSON leaves them out.
 */
package com.bellatro.client.android.news.bean;

/**
 * 资讯详情，由Gson从接口的data填充
 */
public class NewsDetailBean {

    private int id;
    private String articleName;
    private String content;
    private String webSitName;
    private String webSitLogo;
    private String pic;
    private int hits;
    /**
     * A long number, while publishTime is kept as the server's string, so the two are handled
     * differently.
     */
    private long crawleTime;
    private String publishTime;
    /**
     * Field and key are "websitId" with a lower-case s, unlike "webSitName" above; Gson matches
     * the exact case.
     */
    private String websitId;
    private String inid;

    public int getId() {
        return id;
    }

    public String getArticleName() {
        return articleName;
    }

    public String getContent() {
        return content;
    }

    public String getWebSitName() {
        return webSitName;
    }

    public String getWebSitLogo() {
        return webSitLogo;
    }

    public String getPic() {
        return pic;
    }

    public int getHits() {
        return hits;
    }

    public long getCrawleTime() {
        return crawleTime;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public String getWebsitId() {
        return websitId;
    }

    public String getInid() {
        return inid;
    }
}

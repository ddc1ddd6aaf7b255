/*
 * Data holder for a banner, filled by Gson: its width and height plus the linked entries, each
 * with a picture, a link url and ids. Gson sets the private fields directly, so there are no
 * setters. Fields keep 0 or null when the JSON lacks them.
 */
package com.bellatro.client.android.news.bean;

import java.util.List;

/**
 * 行业banner图，由Gson从接口的data填充
 */
public class BannerBean {

    private int width;
    private int height;
    /**
     * Null rather than empty when the response has no links key.
     */
    private List<LinksBean> links;

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public List<LinksBean> getLinks() {
        return links;
    }

    public static class LinksBean {

        private int id;
        private String pic;
        private int type;
        private String url;
        private int newsId;
        private int inid;
        private String webSitId;

        public int getId() {
            return id;
        }

        public String getPic() {
            return pic;
        }

        public int getType() {
            return type;
        }

        public String getUrl() {
            return url;
        }

        public int getNewsId() {
            return newsId;
        }

        public int getInid() {
            return inid;
        }

        public String getWebSitId() {
            return webSitId;
        }
    }
}

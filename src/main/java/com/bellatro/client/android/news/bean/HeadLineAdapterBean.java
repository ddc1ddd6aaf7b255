/*
 * One page of article entries parsed by Gson. Each LinksBean is also an
 * AbstractBaseAdapter.AdapterBean, so the list adapter can hold it directly. Field names must
 * match the JSON keys exactly, including the spelling webSit, because Gson maps by field name and
 * no other names are declared. The setters let code build or change entries after parsing.
 */
package com.bellatro.client.android.news.bean;

import com.bellatro.client.android.news.adapter.AbstractBaseAdapter;

import java.util.List;

/**
 * 资讯列表(头条、行业、网站)的一页数据，由Gson从接口的data填充
 */
public class HeadLineAdapterBean {

    /**
     * Null rather than empty when the response has no links key, so callers need a null check.
     */
    private List<LinksBean> links;

    public List<LinksBean> getLinks() {
        return links;
    }

    public static class LinksBean extends AbstractBaseAdapter.AdapterBean {

        private int id;
        private String articleName;
        /**
         * An int, so a missing or null JSON value leaves 0.
         */
        private int hits;
        private String webSitName;
        private String webSitLogo;
        private String pic;
        private String webSitId;
        /**
         * Gson matches this field to the key "inId" with a capital I, while the other beans read
         * "inid"; it is also an int here but a String in IndustryAndWebsiteBean and
         * NewsDetailBean.
         */
        private int inId;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getArticleName() {
            return articleName;
        }

        public void setArticleName(String articleName) {
            this.articleName = articleName;
        }

        public int getHits() {
            return hits;
        }

        public void setHits(int hits) {
            this.hits = hits;
        }

        public String getWebSitName() {
            return webSitName;
        }

        public void setWebSitName(String webSitName) {
            this.webSitName = webSitName;
        }

        public String getWebSitLogo() {
            return webSitLogo;
        }

        public void setWebSitLogo(String webSitLogo) {
            this.webSitLogo = webSitLogo;
        }

        public String getPic() {
            return pic;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }

        public String getWebSitId() {
            return webSitId;
        }

        public void setWebSitId(String webSitId) {
            this.webSitId = webSitId;
        }

        public int getInId() {
            return inId;
        }

        public void setInId(int inId) {
            this.inId = inId;
        }
    }
}

/*
 * Industry tree filled by Gson: a list of industries, each with a code, name, inid and the
 * websites under it. Both nested types extend AbstractBaseAdapter.AdapterBean, so an adapter can
 * list industries and websites alike.
 */
package com.bellatro.client.android.news.bean;

import com.bellatro.client.android.news.adapter.AbstractBaseAdapter;

import java.util.List;

/**
 * 行业树及各行业的网站，由Gson从接口的data填充
 */
public class IndustryAndWebsiteBean {

    /**
     * Null when the response has no industryTree key.
     */
    private List<IndustryTreeBean> industryTree;

    public List<IndustryTreeBean> getIndustryTree() {
        return industryTree;
    }

    public static class IndustryTreeBean extends AbstractBaseAdapter.AdapterBean {

        private String code;
        private String name;
        /**
         * Kept as a String here, while WebsitsBean.industryId is an int.
         */
        private String inid;
        /**
         * Filled from the JSON key "websits", spelled exactly as the field.
         */
        private List<WebsitsBean> websits;

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getInid() {
            return inid;
        }

        public List<WebsitsBean> getWebsits() {
            return websits;
        }

        public static class WebsitsBean extends AbstractBaseAdapter.AdapterBean {

            private int id;
            private int industryId;
            private String name;
            private String logo;

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public int getIndustryId() {
                return industryId;
            }

            public String getName() {
                return name;
            }

            public String getLogo() {
                return logo;
            }
        }
    }
}

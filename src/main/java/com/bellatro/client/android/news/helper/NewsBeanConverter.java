/*
 * Converts between NewsCollect entities and the HeadLineAdapterBean.LinksBean and NewsDetailBean
 * objects. toEntity flattens a detail bean into text fields, and toLinksBean parses those fields
 * back into numbers for a LinksBean.
 */
package com.bellatro.client.android.news.helper;

import com.greendaogenerator.model.NewsCollect;
import com.bellatro.client.android.news.bean.HeadLineAdapterBean;
import com.bellatro.client.android.news.bean.NewsDetailBean;

import java.util.ArrayList;
import java.util.List;

public class NewsBeanConverter {

    /**
     * toEntity uses this so that none of the text fields it copies end up null.
     */
    public static String nullToEmpty(String str) {
        if (str == null) {
            return "";
        } else {
            return str;
        }
    }

    public static List<HeadLineAdapterBean.LinksBean> toLinksBeanList(List<NewsCollect> newsCollectList) {
        HeadLineAdapterBean.LinksBean linksBean;
        List<HeadLineAdapterBean.LinksBean> result = new ArrayList<>();
        // A null list yields null rather than an empty list. Otherwise the result holds one
        // LinksBean per entity in the same order, and a parse failure in any entity aborts the
        // whole conversion.
        if (newsCollectList != null) {
            for (NewsCollect news : newsCollectList) {
                linksBean = toLinksBean(news);
                result.add(linksBean);
            }
        } else {
            result = null;
        }
        return result;
    }

    /**
     * The id, browse count and industry id strings go through Integer.parseInt, so each must be a
     * decimal integer or a NumberFormatException is thrown. An empty industry id (toEntity stores ""
     * for a detail without one) reads as 0.
     */
    public static HeadLineAdapterBean.LinksBean toLinksBean(NewsCollect news) {
        HeadLineAdapterBean.LinksBean linksBean = new HeadLineAdapterBean.LinksBean();
        linksBean.setId(Integer.parseInt(news.getNewId()));
        linksBean.setArticleName(news.getTitle());
        linksBean.setHits(Integer.parseInt(news.getBrowseNum()));
        linksBean.setInId(news.getIndustryId().isEmpty() ? 0 : Integer.parseInt(news.getIndustryId()));
        linksBean.setWebSitId(news.getSiteId());
        linksBean.setWebSitName(news.getNewSrc());
        linksBean.setWebSitLogo(news.getNewSrcImagePath());
        linksBean.setPic(news.getImagePath());
        return linksBean;
    }

    public static NewsCollect toEntity(NewsDetailBean bean) {
        // Hits, id and site id are written with String.valueOf, and the other text fields go
        // through nullToEmpty; the first constructor argument is passed as null.
        return new NewsCollect(null, nullToEmpty(bean.getArticleName()), nullToEmpty(bean.getWebSitName()), String.valueOf(bean.getHits()), nullToEmpty(bean.getWebSitLogo()), nullToEmpty(bean.getPic()), String.valueOf(bean.getId()), String.valueOf(bean.getWebsitId()), nullToEmpty(bean.getInid()));
    }
}

/*
 * Plain data record for one saved article, extending the local-store base type so that
 * CollectionService can write it with toContentValues and query it back by its class.
 */
package com.bellatro.client.android.news.service;

import com.quadavik.db.LocalStoreObject;

/**
 * 极客圈：本地存储的 收藏 实体类
 *
 */
public class CollectionBean extends LocalStoreObject {

	/**主键*/
	public int mId;
	/**文章来源网站ID*/
	public int mSiteId;
	/**文章Id*/
	public int mContentId;
	/**文章标题*/
	public String mArticleName;
	/**文章地址*/
	public String mUrl;
	/**封面图片地址*/
	public String mPic;
	/**是否为置顶文章*/
	public int mIsTop;
	/**文章发布时间*/
	public String mPublishTime;
	/**文章内容摘要*/
	public String mContent;
	/**文章来源网站名称*/
	public String mSiteName;
	/**新闻id*/
	public int mNewsId;

    /**
     * Leaves every field at its default value, zero or null.
     */
    public CollectionBean(){}

    /**
     * Copies the eleven arguments straight into the matching fields with no checks; mContentId is
     * the value CollectionService uses to find, deduplicate and delete rows.
     */
    public CollectionBean(int id, int siteId,int contentId,
                          String articleName, String url, String pic,int isTop,String publishTime,
                          String content, String siteName,int newsId){
        this.mId = id;
        this.mSiteId = siteId;
        this.mContentId = contentId;
        this.mArticleName = articleName;
        this.mUrl = url;
        this.mPic = pic;
        this.mIsTop = isTop;
        this.mPublishTime = publishTime;
        this.mContent = content;
        this.mSiteName = siteName;
        this.mNewsId = newsId;
    }

}

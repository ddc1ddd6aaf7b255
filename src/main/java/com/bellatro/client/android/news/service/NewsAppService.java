package com.bellatro.client.android.news.service;

import android.content.Context;

import com.bellatro.client.android.service.AbstractExtraAppService;
import com.bellatro.client.android.service.DataCallback;

import org.json.JSONObject;

/**
 * 极客圈相关服务接口
 *
 */
public interface NewsAppService extends AbstractExtraAppService {

    /**
     * 获取网站信息
     * @param siteId 网站ID
     * @param dataCallback 回调
     */
    void doGetWebSitePlates(final int siteId, final DataCallback<JSONObject> dataCallback);

    /**
     * 获取网站新闻资讯
     * @param siteId 网站ID
     * @param plateId 板块ID
     * @param pageSize 分页的大小
     * @param pageIndex 分页索引号
     * @param dataCallback 回调
     */
    void doGetSiteNews(final int siteId , final int plateId , final int pageSize,
                                   final int pageIndex, final DataCallback<JSONObject> dataCallback);

    /**
     * 获取咨询信息
     * @param siteId 网站id
     * @param newsId 资讯id
     * @param pageSize 分页的大小
     * @param pageIndex 分页索引号
     * @param dataCallback 回调
     */
    void doGetNewsContent(final int siteId , final int newsId , final int pageSize,
                                      final int pageIndex, final DataCallback<JSONObject> dataCallback);


    /**
     * 点赞
     * @param siteId 网站Id
     * @param newsId 资讯id
     * @param dataCallback 回调
     */
    void doPraiseNew(final int siteId , final int newsId , final DataCallback<JSONObject> dataCallback);


    /**
     * 用户意见反馈
     * @param content 内容
     * @param dataCallback 回调
     */
    void doFeedback(final String content , final DataCallback<JSONObject> dataCallback);


    /**
     * 新闻内容 错误信息反馈
     * @param siteId  网站id
     * @param newsId  新闻id
     * @param category  反馈类型
     * @param remark  反馈描述
     * @param dataCallback 回调
     */
    void doReportNewsErrorInfo(final int siteId , final int newsId , final int category , final String remark, final DataCallback<JSONObject> dataCallback);

    /** 置顶文章 */
    void doGetTopAticles(final int site,final DataCallback<JSONObject> dataCallback);

    /** 行业分类 */
    void doGetIndustryTree(final DataCallback<JSONObject> dataCallback);

    /** 行业文章 */
    void doGetCommonAticles(final int site, final int category , final int pageIndex , final int pageSize , final DataCallback<JSONObject> dataCallback);

    /** 启动删除多余的缓存文件线程 */
    void startRemoveExcessCacheFileTask();

    void initIndustryIcons(Context context);

    JSONObject getIndustryJsonObject(int index);

    /**
     * 保存极客圈文章
     * @param siteId 网站id
     * @param contentId 内容id
     * @param dataCallback 回调
     */
    void doSaveArticle(final int siteId , final int contentId, final DataCallback<JSONObject> dataCallback);

    /**
     * 保存的极客圈内容浏览
     * @param siteId 网站id
     * @param newsId 新闻id
     * @param dataCallback 回调
     */
    void doGetCollectionContent(final int siteId , final int newsId , final DataCallback<JSONObject> dataCallback);

    /**
     * 存储 新闻状态
     * @param siteId 网站id
     * @param newsId 新闻id
     * @param lastNewsId 最后新闻id
     * @param type 类型
     * @param isPraise 是否被点赞
     */
    void storeNewsState(int siteId, int newsId, int lastNewsId, int type, int isPraise);

    /**
     * 获取 新闻状态
     * @param siteId 网站id
     * @param newsId 新闻id
     * @param statesId 状态id
     * @param type 类型
     */
    int getNewsStoreState(int siteId, int newsId, int statesId, int type);

}

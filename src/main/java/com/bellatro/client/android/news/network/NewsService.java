/*
 * Declares the news endpoints, and NewsApiClient implements them. Each load method reports an
 * ApiResponse to its callback, while pushTrackEvent takes none.
 */
package com.bellatro.client.android.news.network;

import com.bellatro.client.android.cache.ApiResponse;
import com.bellatro.client.android.cache.DataCallback;
import com.bellatro.client.android.cache.Dispatcher;

public interface NewsService extends Dispatcher {

    /**
     * 资讯服务-获取行业列表
     */
    void loadRmtIndustryList(DataCallback<ApiResponse> dataCallback);

    /**
     * 资讯服务-行业资讯概要信息
     * @param pn 分页类型
     * @param ps 每页条目数量
     * @param rmtInId 行业Id
     */
    void loadNewsByRmtIndustry(int pn, int ps, String rmtInId, DataCallback<ApiResponse> dataCallback);

    void loadNewsBySqtIndustry(int pn, int ps, String inid, String webSitId, DataCallback<ApiResponse> dataCallback);

    void loadNewsContent(int newsid, int inid, String webSitId, DataCallback<ApiResponse> dataCallback);

    void loadTopNews(String rmtInId, DataCallback<ApiResponse> dataCallback);

    /**
     * NewsApiClient leaves blank optional arguments out of the request.
     */
    void pushTrackEvent(String type, String name, String value, String rmtInId, String websiteId, String bannerId);

}

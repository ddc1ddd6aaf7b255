/*
 * A news list for one industry, whose tree is read from the fragment arguments. Each load shows
 * the loading state and, when the industry is known, requests a 20-item page of news; a refresh
 * also requests the banner. The responses come back through IndustryNewsCallback and
 * BannerCallback, which fill the adapter and the gallery header held in this fragment's
 * package-private fields.
 */
package com.bellatro.client.android.news.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.bellatro.client.android.cache.ApiResponse;
import com.bellatro.client.android.cache.GuardedCallback;
import com.bellatro.client.android.news.adapter.HeadLineAdapter;
import com.bellatro.client.android.news.bean.IndustryAndWebsiteBean;
import com.bellatro.client.android.news.widget.ImageGalleryViewPagerLayout;

public class IndustryNewsFragment extends PullToRefreshListFragment {

    public static final String ARG_INDUSTRY_TREE_BEAN = "argument_industry_tree_bean";

    /**
     * Null when no arguments were given; loadData then sends no request.
     */
    IndustryAndWebsiteBean.IndustryTreeBean industryTree;

    HeadLineAdapter adapter;

    /**
     * Whether the load in flight started from the first page. NewsLoadRunnable reads it to choose
     * between replacing and appending items.
     */
    boolean refreshing;

    ImageGalleryViewPagerLayout imageGallery;

    View galleryView;


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            industryTree = (IndustryAndWebsiteBean.IndustryTreeBean) bundle.getSerializable(ARG_INDUSTRY_TREE_BEAN);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Built here because it needs both getActivity and getListView, which are available by
        // now.
        adapter = new HeadLineAdapter(getActivity(), getListView());
        setAdapter(adapter);
        adapter.notifyDataSetChanged();
        getListView().setOnItemClickListener(itemClickListener);
    }

    public String getIndustryCode() {
        return industryTree != null ? industryTree.getCode() : null;
    }

    public IndustryAndWebsiteBean.IndustryTreeBean getIndustryTree() {
        return industryTree;
    }

    @Override
    public void loadData(boolean fromFirst) {
        // Stored before any request is sent, so the callbacks see the mode of this load.
        refreshing = fromFirst;
        showLoading(fromFirst);
        if (industryTree != null) {
            loadNews();
        }
    }

    private void loadNews() {
        // Only a refresh fetches the banner, and nextPage(true) restarts paging. For example, a
        // refresh requests page 1 and the next loadMore requests page 2.
        if (refreshing) {
            //加载行业相关的banner图
            getApiClient().loadTopNews(industryTree.getCode(), bannerCallback);
        }
        //加载行业相关的资讯列表内容
        getApiClient().loadNewsByRmtIndustry(nextPage(refreshing), 20, industryTree.getCode(), new IndustryNewsCallback(this));
    }

    private final AdapterView.OnItemClickListener itemClickListener = new NewsItemClickListener(this);

    @Override
    public void loadMore() {
        super.loadMore();

    }

    /**
     * 行业banner图片的回调
     */
    public final GuardedCallback<ApiResponse> bannerCallback = new BannerCallback(this);


}

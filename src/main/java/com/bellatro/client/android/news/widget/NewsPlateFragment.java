/*
 * Shows one pageable list of news items for an industry, site and plate, backed by the news
 * service and a file cache. A load starts through launchData, either as a refresh of page 1 or as
 * a load of the next page. Cached copies of the page appear at once, and the same
 * NewsListDataCallback later swaps them for the network result. Its methods post their view
 * changes through mHandler. The page counter, the adapter and the per-page preview map are shared
 * between launchData and the callback. mDataIsLoading allows only one request at a time until the
 * service calls onComplete.
 */
package com.bellatro.client.android.news.widget;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.TextView;
import android.widget.Toast;

import com.bellatro.android.http.HTTPException;
import com.bellatro.util.JsonUtils;
import com.bellatro.util.Logger;
import com.bellatro.client.android.config.BuildConfig;
import com.bellatro.client.android.news.R;
import com.bellatro.client.android.news.WebNewsActivity;
import com.bellatro.client.android.news.service.NewsAppService;
import com.bellatro.client.android.news.service.NewsAppServiceImpl;
import com.bellatro.client.android.news.widget.NewsAdapter.NewsAdapterBean;
import com.bellatro.client.android.service.DataCallback;
import com.bellatro.client.android.service.DataCallback.DataFlag;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public final class NewsPlateFragment extends Fragment {

    /**
     * Creates a fragment for one industry, site and plate. These three IDs key both the news
     * request and the cache file names. They travel as arguments, which a fragment the system
     * recreates gets back; onCreate reads them.
     */
    public static NewsPlateFragment newInstance(final int industryId,
            final int siteId, final int plateId) {
        final NewsPlateFragment newsPlateFragment = new NewsPlateFragment();
        final Bundle args = new Bundle();
        args.putInt("industryId", industryId);
        args.putInt("siteId", siteId);
        args.putInt("plateId", plateId);
        newsPlateFragment.setArguments(args);
        return newsPlateFragment;
    }

    /**
     * 工业id
     */
    private int industryId;

    /**
     * 站点id
     */
    private int siteId;

    /**
     * 栏目id
     */
    private int plateId;

    /**
     * 当前页号
     */
    private int page;

    /**
     * 数据是否正在加载中
     */
    private boolean mDataIsLoading;

    /**
     * 刷新头文本
     */
    private String mRrefreshUpdatedText;

    /**
     * 主要的列表布局视图
     */
    private PullToRefreshListView mListView;

    /**
     * 列表数据适配器
     */
    private NewsAdapter mAdapter;

    /**
     * 列表滚动到整个文页最底部时显示的布局
     */
    private View mFootView;

    /**
     * 内容为空时, 显示的布局
     */
    private View mEmptyView;

    /**
     * Created with the fragment, so it is bound to the looper of the thread that built it; every
     * callback posts its view updates through it instead of touching views directly.
     */
    private final Handler mHandler = new Handler();

    /**
     * 把在其他地方预加载的缓存数据保存起来, 防止在列表Adapter刷新时遗漏掉预加载的缓存, 该缓存会在成功加载数据后清除
     */
    protected final SparseArray<Collection<? extends NewsAdapterBean>> mSpareCacheAdapterDatas = new SparseArray<Collection<? extends NewsAdapterBean>>();

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs the Bundle set by newInstance; a fragment created any other way has no arguments
        // and fails here.
        industryId = getArguments().getInt("industryId");
        siteId = getArguments().getInt("siteId");
        plateId = getArguments().getInt("plateId");
        // page always names the next page to request: it is reset to 1 on refresh and raised by
        // one after each successful load.
        page = 1;
        mDataIsLoading = false;
        mRrefreshUpdatedText = getString(R.string.pull_to_refresh_update);
        mAdapter = new NewsAdapter(getActivity());
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
            final ViewGroup container, final Bundle savedInstanceState) {
        // A recreated view gets the footer again if the list it replaces had it.
        final boolean moreToLoad = mListView != null && mListView.getFooterViewsCount() > 0;
        final View rootView = inflater.inflate(
                R.layout.sqt_pull_to_refresh_listview, null);
        mEmptyView = rootView.findViewById(R.id.empty);
        mEmptyView.setVisibility(View.GONE);
        mListView = (PullToRefreshListView) rootView.findViewById(R.id.list);
        mListView.setAdapter(mAdapter);
        mListView.setOnRefreshListener(refreshListener);
        mListView.setOnItemClickListener(itemClickListener);
        // The adapter lives as long as the fragment, so a view recreated after items were loaded
        // keeps them and does not reload.
        if (mAdapter.isEmpty()) {
            launchData(true);
        }
        /* 封装底部视图 **/
        mFootView = inflater.inflate(R.layout.sqt_listview_footer, null);
        mFootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchData(false);
            }
        });
        if (moreToLoad) {
            mListView.addFooterView(mFootView, null, true);
            mListView.setOnScrollListener(scrollToBottomLoadMoreListener);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdapter != null) {
            // Re-reads every item's state on return from another screen, then invalidates the rows
            // so they redraw with it.
            final int size = mAdapter.getCount();
            for (int i = 0; i < size; i++) {
                mAdapter.getItem(i).reReadNewsState();
            }
            if(mListView!=null){
                mListView.invalidateViews();
            }
        }
    }

    /**
     * 刷新头布局监听
     */
    private PullToRefreshListView.OnRefreshListener refreshListener = new PullToRefreshListView.OnRefreshListener() {

        @Override
        public void onRefresh() {
            refresh();
        }
    };

    /**
     * 重新加载数据
     */
    public View.OnClickListener listViewRefreshOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            refresh();
        }
    };

    /**
     * 列表项单击监听
     */
    private OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(final AdapterView<?> parent, final View view,
                final int position, final long id) {
            final NewsAdapterBean bean = (NewsAdapterBean) parent
                    .getItemAtPosition(position);
            final Intent it = new Intent(getActivity(), WebNewsActivity.class);
            it.putExtra("extra_industyId", industryId);
            it.putExtra("extra_siteId", siteId);
            it.putExtra("extra_plateId", plateId);
            it.putExtra("extra_newsId", bean.mId);

            // 把新闻id传送过去
            int size = mAdapter.getCount();
            // Sends the id of every item in the adapter, in list order, so the opened screen can
            // move between the loaded news items.
            int[] arrs = new int[mAdapter.getCount()];
            System.out.print("plateId:"+plateId);
            for (int i = 0; i < size; i++) {
                arrs[i] = mAdapter.getItem(i).mId;
            }
            it.putExtra("extra_newsArrayIds", arrs);
            it.putExtra("extra_newsPositionAtArray", (int) parent.getItemIdAtPosition(position));

            // Uses the fragment's startActivityForResult so a result for request code 100 comes
            // back to this fragment rather than only to the activity.
            startActivityForResult(it, 100);
            // 设置切换动画，从右边进入，左边退出
            getActivity().overridePendingTransition(R.anim.in_from_right,
                    R.anim.out_to_left);
        }

    };

    /**
     * 滚动到底部自动载入更多列表项
     */
    private OnScrollListener scrollToBottomLoadMoreListener = new OnScrollListener() {

        // One past the last visible position, refreshed on every scroll so the idle check below
        // uses the final position.
        int lastItem;

        @Override
        public void onScroll(final AbsListView view,
                final int firstVisibleItem, final int visibleItemCount,
                final int totalItemCount) {
            lastItem = firstVisibleItem + visibleItemCount;
        }

        @Override
        public void onScrollStateChanged(final AbsListView view,
                final int scrollState) {
            // Loads the next page only once scrolling stops near the end: with 22 entries, showing
            // first 15 and 6 visible gives 21 >= 20, so a load starts.
            if (lastItem >= view.getCount() - 2
                    && scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
                launchData(false);
            }
        }
    };

    /**
     * 加载数据
     * 
     * @param isrefresh
     *            true则载入第一页数据, 并取代原有的Adapter数据, 否则加载下一页数据
     */
    @SuppressWarnings("unchecked")
    private void launchData(final boolean isrefresh) {
        // Set here and cleared only in onComplete, so clicks, scrolls and pulls that arrive during
        // a request are ignored.
        if (!mDataIsLoading) {
            mDataIsLoading = true;

            // One callback per request: its isrefresh flag decides whether the header or the
            // footer shows progress, and whether the adapter is cleared when the result arrives.
            final NewsListDataCallback c = new NewsListDataCallback(isrefresh);
            if (isrefresh) {
                page = 1;
                // The cached first page is shown only when the list is empty, so a pull-to-refresh
                // keeps the visible items until the network answer replaces them.
                if (mAdapter.isEmpty()) {
                    try {
                        final long lastupdated = c.getCacheFileLastModified(page);
                        // getCacheFileLastModified returns -1 when no cache file exists, and then
                        // the header keeps its previous text.
                        if (lastupdated > 0) {
                            mListView.setLastUpdated(mRrefreshUpdatedText
                                    + currentTimestamp(lastupdated));
                        }
                        final JSONObject cacheJson = c.getCache(page);
                        if (cacheJson != null) {
                            mAdapter.clear();
                            mAdapter.addAll(c.parseNewsArray(cacheJson));
                            mAdapter.notifyDataSetChanged();
                            mListView.invalidateViews();
                        }
                    } catch (JSONException e) {
                    }
                }
            } else {
                try {
                    final JSONObject cacheJson = c.getCache(page);
                    // parseNewsArray also stores the cached rc in this callback; onFinish
                    // overwrites it with the value from the network response.
                    final Collection<? extends NewsAdapterBean> datas = c.parseNewsArray(cacheJson);
                    // The cached next page is shown at once and remembered under its page number,
                    // so onFinish can take out exactly these items. A retry after a failed load
                    // first takes out the preview the failed one showed.
                    mAdapter.removeAll(mSpareCacheAdapterDatas.get(page));
                    mSpareCacheAdapterDatas.append(page, datas);
                    mAdapter.addAll(datas);
                    mAdapter.notifyDataSetChanged();
                    mListView.invalidateViews();
                } catch (JSONException e) {
                }
            }
            Log.i("RMT", "industryId:" + industryId + "--siteId:" + siteId + "--plateId:" + plateId);
            // page here is the page shown from cache above; onFinish and onError use this same
            // callback to report the outcome.
            getNewsAppService().doGetSiteNews(industryId, siteId, plateId, page, c);
        }
    }

    @SuppressLint("SimpleDateFormat")
    final static String currentTimestamp(final long millis) {
        // Builds a new formatter on each call, because a SimpleDateFormat must not be shared
        // across threads; the result is in the device's time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(
                millis));
    }

    final NewsAppService getNewsAppService() {
        return NewsAppServiceImpl.getServiceInstance(getActivity());
    }

    /**
     * 刷新操作
     */
    final void refresh() {
        // Also checked inside launchData; this check lets the pull header and the button do
        // nothing while a request runs.
        if (!mDataIsLoading) {
            launchData(true);
        }
    }

    /**
     * Receives the service's events for one request. It reads and writes the page cache files and
     * turns a response into adapter beans, either from cache in launchData or from the network in
     * onFinish.
     */
    private class NewsListDataCallback implements DataCallback<JSONObject> {

        private boolean isrefresh;

        /**
         * Taken from "rc" in the response's Result object, or -1 when it is absent; once the
         * adapter holds at least rc items, the footer and the auto-load listener are removed.
         */
        int rc;

        /**
         * Filled on the service's thread in onFinish, then read by the posted runnable, so parsing
         * happens before the UI work is posted.
         */
        private final List<NewsAdapterBean> newsCaches = new ArrayList<NewsAdapterBean>();

        public NewsListDataCallback(boolean isrefresh) {
            super();
            this.isrefresh = isrefresh;
        }

        Collection<? extends NewsAdapterBean> parseNewsArray(
                final JSONObject responseJson) throws JSONException {
            final JSONObject result = JsonUtils.optJSONObject(responseJson,
                    "Result", JsonUtils.emptyObject);
            final JSONArray array = JsonUtils.optJSONArray(result, "links",
                    JsonUtils.emptyArray);
             rc = JsonUtils.optInt(result, "rc", -1);
            return NewsAdapterBean.convert(getNewsAppService(), industryId,
                    siteId, plateId, array);

        }

        /**
         * 获取缓存文件名
         */
        private String getCacheFileName(int page) {
            // For industry 3, site 7, plate 12 and page 2, the name is "content/3-7-12-2", so each
            // plate and page has its own cache entry.
            return "content/" + industryId + "-" + siteId + "-" + plateId + "-"
                    + page;
        }

        long getCacheFileLastModified(final int page) {
            final String cacheFileName = getCacheFileName(page);
            final File cacheFile = getNewsAppService().getCacheFile(
                    cacheFileName);
            return cacheFile != null ? cacheFile.lastModified() : -1;
        }

        JSONObject getCache(final int page) {
            final String cacheFileName = getCacheFileName(page);
            final byte[] data = getNewsAppService().getCache(cacheFileName);
            // A missing, empty or unparseable cache gives null, which launchData treats as no
            // preview.
            if (data != null && data.length > 0) {
                try {
                    return new JSONObject(new String(data, "utf-8"));
                } catch (final Exception e) {
                }
            }
            return null;
        }

        /**
         * 将数据写入缓存
         */
        void saveCacheFlag(final int page, final DataFlag flag) {
            // Only pages 1 to 5 with non-empty data are cached; deeper pages always come from the
            // network.
            if (page <= 5 && flag.data != null
                    && flag.dataSize > 0) {

                // 将数据写入缓存
                final String cacheFileName = getCacheFileName(page);
                getNewsAppService().putCache(cacheFileName, flag.data);
                final File cacheFile = getNewsAppService().getCacheFile(cacheFileName);
                // Only page 1's timestamp is refreshed, because only page 1's modified time feeds
                // the "last updated" header text.
                if (cacheFile != null && page == 1) {
                    cacheFile.setLastModified(System.currentTimeMillis());
                }
            }
        }

        @Override
        public void onStart() {
            // Shows progress in the header for a refresh, or on the footer's bar and text for a
            // next-page load.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!isDetached()) {
                        if (isrefresh) {
                            mListView.prepareForRefresh();
                        } else {
                            mFootView.findViewById(R.id.loading_bar)
                                    .setVisibility(View.VISIBLE);
                            ((TextView) mFootView
                                    .findViewById(R.id.ask_for_more))
                                    .setText(R.string.text_loading);
                        }
                    }
                }
            });
        }

        @Override
        public void onCache(final JSONObject obj, final DataFlag flag)
                throws Exception {
        }

        @Override
        public void onFinish(JSONObject responseJson, final DataFlag flag)
                throws Exception {
            // page still holds the page just requested, so the response is cached under the same
            // name launchData read its preview from.
            saveCacheFlag(page, flag);
            // Raised before the runnable runs, which is why the runnable uses page-1 to find this
            // request's preview.
            page++;// 载入成功则下一页
            newsCaches.clear();
            newsCaches.addAll(parseNewsArray(responseJson));
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The view may be gone by the time the post runs; without this check the
                    // adapter and list updates would act on a detached fragment.
                    if (isDetached() || getActivity() == null)
                        return;

                    // 若是刷新操作, 则清空原来的数据适配
                    if (isrefresh) mAdapter.clear();
                    // 清除预加载起来的缓存
                    int key = page-1;
                    // Example: a next-page load of page 3 showed cached items stored under key 3;
                    // page is now 4, so key 3 removes exactly that preview before the fresh items
                    // are added.
                    mAdapter.removeAll(mSpareCacheAdapterDatas.get(key));
                    mSpareCacheAdapterDatas.remove(key);
                    // 添加新数据
                    mAdapter.addAll(newsCaches);
                    mAdapter.notifyDataSetChanged();
                    mListView.onRefreshComplete(mRrefreshUpdatedText
                            + currentTimestamp(System.currentTimeMillis()));

                    // 刷新时若还没有底部视图, 则添加底部视图和滚动到底部加载更多的监听
                    if(isrefresh){
                        // The first successful refresh adds the footer and the scroll listener;
                        // onCreateView restores them on a recreated view by checking the old list.
                        if (mListView.getFooterViewsCount() == 0) {
                            mListView.addFooterView(mFootView, null, true);
                            mListView
                            .setOnScrollListener(scrollToBottomLoadMoreListener);   
                        }
                    } else{
                        /*
                         * 加载完成后，将按钮恢复为正常状态
                         */
                        mFootView.findViewById(R.id.loading_bar)
                                .setVisibility(View.GONE);
                        ((TextView) mFootView.findViewById(R.id.ask_for_more))
                                .setText(R.string.text_click_load_more);
                    }
                    
                    
                    // When rc is -1, the count check is skipped and the footer stays, so loading
                    // can go on.
                    if (rc != -1
                            && mAdapter.getCount() >= rc) {
                        if (mListView.getFooterViewsCount() > 0) {
                            mListView.removeFooterView(mFootView);
                            mListView.setOnScrollListener(null);
                        }
                    }

                    // Runs after every successful load, so the empty view follows the current
                    // adapter contents, including an empty first page.
                    if (mAdapter.isEmpty()) {
                        mEmptyView.setVisibility(View.VISIBLE);
                    } else {
                        mEmptyView.setVisibility(View.GONE);
                    }
                }
            });
        }

        @Override
        public void onProgress(final int offset, final int length) {
        }

        @Override
        public void onError(final Exception e) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (isDetached() || getActivity() == null)
                        return;
                    // Only a refresh started the header's progress, so only a refresh has to stop
                    // it; page is unchanged, so the next attempt asks for the same page.
                    if (isrefresh) {
                        mListView.onRefreshComplete();
                    }
                    // Toasts the exception only in debug builds, and never for HTTPException;
                    // every exception is still logged below.
                    if (!(e instanceof HTTPException) && BuildConfig.DEBUG) {
                        Toast.makeText(getActivity(),
                                e.getClass() + " " + e.getMessage(),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            });
            Logger.logException(e);
        }

        @Override
        public void onComplete() {
            // The only place the loading flag is cleared, so whether the load succeeded or failed,
            // no new request starts until the service reports completion.
            mDataIsLoading = false;
        }
    }
}

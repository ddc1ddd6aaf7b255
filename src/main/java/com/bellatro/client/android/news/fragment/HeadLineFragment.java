/*
 * Shows the locally stored news collects as a single list with no pull-to-refresh and no footer.
 * Each loadData rebuilds the whole list from NewsCollectRepository, and onEventMainThread patches
 * it from TypedItem add, remove and update events. The adapter only exists after
 * onActivityCreated, so events that arrive earlier are dropped by the null check. Row taps go to
 * HeadLineItemClickListener, which opens the detail screen.
 */
package com.bellatro.client.android.news.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.greendaogenerator.model.NewsCollect;
import com.bellatro.client.android.news.R;
import com.bellatro.client.android.news.adapter.HeadLineAdapter;
import com.bellatro.client.android.news.bean.HeadLineAdapterBean;
import com.bellatro.client.android.news.db.NewsCollectRepository;
import com.bellatro.client.android.news.helper.NewsBeanConverter;
import com.bellatro.client.android.news.model.TypedItem;

import java.util.List;

/**
 * 类名: HeadLineFragment<br>
 * 包路径: com.bellatro.client.android.news.fragment<br>
 * 说明: 收藏的新闻 <br>
 */
public class HeadLineFragment extends PullToRefreshListFragment {

    private HeadLineAdapter adapter;

    private final AdapterView.OnItemClickListener itemClickListener = new HeadLineItemClickListener(this);

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter needs both the activity and the list view, so it is built here rather than
        // at construction time.
        adapter = new HeadLineAdapter(getActivity(), getListView());
        setAdapter(adapter);
        adapter.notifyDataSetChanged();
        getListView().setOnItemClickListener(itemClickListener);
    }

    @Override
    public void loadData(boolean isRefreshing) {
        // If the repository returns null, the method returns early and neither the adapter nor the
        // loading state is touched.
        List<NewsCollect> list = NewsCollectRepository.getAllCollects();
        if (list == null) {
            return;
        }
        List<HeadLineAdapterBean.LinksBean> beanList = NewsBeanConverter.toLinksBeanList(list);
        // Clearing first makes repeated loads replace the rows instead of appending duplicates.
        // finishLoading(true, true) is called because every collect arrives in one read, so there
        // is never a further page.
        adapter.clearItems();
        adapter.addItems(beanList);
        adapter.notifyDataSetChanged();
        finishLoading(true, true);
    }

    @Override
    protected View createEmptyView() {
        // The collect_empty layout is inflated with no parent and is shown when there are no
        // collects.
        return getActivity().getLayoutInflater().inflate(R.layout.collect_empty, null);
    }

    @Override
    protected boolean isPullToRefreshEnabled() {
        return false;
    }

    @Override
    protected boolean isFooterEnabled() {
        return false;
    }

    public void onEventMainThread(TypedItem bean) {
        if (bean == null || adapter == null) {
            return;
        }
        if (bean.getType() == TypedItem.TYPE_COLLECT_REMOVED && bean.getEntity() != null) {
            //取消收藏
            HeadLineAdapterBean.LinksBean item = null;
            for (HeadLineAdapterBean.LinksBean linksBean : (java.util.Collection<HeadLineAdapterBean.LinksBean>) adapter.getItemList()) {
                // The entity's news id is a string and is parsed to an int before comparing, so a
                // non-numeric id throws NumberFormatException. Only the first matching row is
                // removed.
                if (linksBean.getId() == Integer.parseInt(bean.getEntity().getNewId())) {
                    item = linksBean;
                    break;
                }
            }
            if (item != null) {
                adapter.removeItem(item);
                adapter.notifyDataSetChanged();
            }
        } else if (bean.getType() == TypedItem.TYPE_COLLECT_ADDED && bean.getEntity() != null) {
            // With an empty list, a full reload from the repository runs instead of a single
            // append, so finishLoading runs again; otherwise the new item goes to the end of the
            // list.
            if (adapter.isEmpty()) {
                loadData(true);
            } else {
                adapter.addItem(NewsBeanConverter.toLinksBean(bean.getEntity()));
                adapter.notifyDataSetChanged();
            }
        }
        else if(bean.getType() == TypedItem.TYPE_COLLECT_UPDATED){
            // An update reloads everything and, unlike the other two branches, does not look at
            // the entity.
            loadData(true);
        }
    }
}

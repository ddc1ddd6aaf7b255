/*
 * Holds a shared list of AdapterBean items behind a BaseAdapter, so subclasses only need to supply
 * getView and read rows with getItemAt. The constructor sets up the inflater and the API client.
 * When the context is an AbstractBaseActivity, it also takes the loading helper from that
 * activity. The add and remove methods change the list directly and never call
 * notifyDataSetChanged, so callers must call it after changing items or the attached list shows
 * stale rows.
 */
package com.bellatro.client.android.news.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bellatro.client.android.news.AbstractBaseActivity;
import com.bellatro.client.android.news.db.DbEntity;
import com.bellatro.client.android.news.network.NewsApiClient;
import com.bellatro.client.android.news.ui.LoadingHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class AbstractBaseAdapter extends BaseAdapter {

	public int position = 0;
	/**
	 * 数据项池
	 */
	protected final ArrayList<AdapterBean> items;
	/**
	 * Context
	 */
	protected Context context;
	/**
	 * 父层的ViewGroup
	 */
	protected final ViewGroup parent;
	protected final LayoutInflater inflater;
	/**
	 * Created with the no-argument constructor, so it posts to the Looper of the thread that
	 * builds the adapter.
	 */
	protected final Handler handler = new Handler();
	private final NewsApiClient apiClient;
	private LoadingHelper loadingHelper;

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            当前的Context对象
	 * @param parent
	 *            当前的ViewGroup父层对象
	 */
	public AbstractBaseAdapter(Context context, ViewGroup parent) {
		super();
		this.context = context;
		this.parent = parent;
		this.inflater = LayoutInflater.from(this.context);
		this.items = new ArrayList<AdapterBean>();

		apiClient = NewsApiClient.getInstance(this.context);
		// loadingHelper stays null unless the context is an AbstractBaseActivity, so callers of
		// getLoadingHelper must handle null.
		if (this.context instanceof AbstractBaseActivity) {
			loadingHelper = ((AbstractBaseActivity) this.context).getLoadingHelper();
		}
	}

	/**
	 * @return the context
	 */
	public final Context getContext() {
		return context;
	}

	/**
	 * 移除数据
	 * 
	 * @param collection
	 * @return
	 */
	public boolean removeItems(Collection<? extends AdapterBean> collection) {
		// Removes every element equal by equals to any element of the collection, duplicates
		// included, and returns true only if the list changed.
		return items.removeAll(collection);
	}

	/**
	 * 添加数据
	 * 
	 * @param location
	 * @param collection
	 * @return
	 */
	public boolean addItemsAt(int location, Collection<? extends AdapterBean> collection) {
		// location must lie between 0 and getCount() inclusive, otherwise ArrayList throws
		// IndexOutOfBoundsException.
		return items.addAll(location, collection);
	}

	/**
	 * 添加集合
	 * 
	 * @param collection
	 * @return
	 */
	public boolean addItems(Collection<? extends AdapterBean> collection) {
		return items.addAll(collection);
	}

	public void addItemAt(int location, AdapterBean object) {
		items.add(location, object);
	}

	public boolean addItem(AdapterBean object) {
		return items.add(object);
	}

	public boolean removeItem(AdapterBean object) {
		return items.remove(object);
	}

	public AdapterBean removeItemAt(int location) {
		return items.remove(location);
	}

	public List<AdapterBean> getItemRange(int start, int end) {
		// Returns a view backed by items, not a copy: with 5 items, getItemRange(1, 3) gives rows
		// 1 and 2, and adding or removing items afterwards makes that view fail on its next use.
		return items.subList(start, end);
	}

	/**
	 * @return the apiClient
	 */
	public final NewsApiClient getApiClient() {
		return apiClient;
	}

	public final LoadingHelper getLoadingHelper() {
		return loadingHelper;
	}

	public void clearItems() {
		items.clear();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return getItemAt(position);
	}

	public AdapterBean getItemAt(int position) {
		return items.get(position);
	}

	public Collection<? extends AdapterBean> getItemList() {
		// Returns the live list itself, so changes made through it bypass the adapter methods but
		// still show after notifyDataSetChanged.
		return items;
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so a row's id changes whenever items are inserted or removed
		// before it.
		return position;
	}

	/**
	 * @return the resources
	 */
	public final Resources getResources() {
		return context.getResources();
	}

	/**
	 * Common base type for every row object held in items; being Serializable lets item lists be
	 * written with Java serialization.
	 */
	public static abstract class AdapterBean extends DbEntity implements Serializable {
		private static final long serialVersionUID = 7320644674339749370L;
	};
}

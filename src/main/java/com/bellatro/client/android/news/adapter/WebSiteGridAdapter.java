package com.bellatro.client.android.news.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellatro.client.android.news.R;
import com.bellatro.client.android.news.adapterbean.WebSiteGridAdapterBean;
import com.bellatro.client.android.news.imageloader.SiteIconImageLoader;
import com.bellatro.client.android.news.service.IndustryClickCountBean;
import com.bellatro.client.android.news.service.IndustryClickService;
import com.bellatro.client.android.news.service.NewsAppServiceImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 网站列表Adapter
 */
public class WebSiteGridAdapter extends BaseAdapter {

	protected SiteIconImageLoader mSiteIconImageLoader;
	
	private final List<WebSiteGridAdapterBean> mSiteDatas = new ArrayList<WebSiteGridAdapterBean>();
	

	private Context mContext;
	private LayoutInflater mInflater;

	public WebSiteGridAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mSiteIconImageLoader = new SiteIconImageLoader(context,30,R.color.transparent);
	}

	public void clear() {
		mSiteDatas.clear();
	}

	public boolean addAll(Collection<? extends WebSiteGridAdapterBean> collection) {
		// This appends without notifying. Call notifyDataSetChanged to reorder and redraw.
		return mSiteDatas.addAll(collection);
	}

	public NewsAppServiceImpl getAppService() {
		return NewsAppServiceImpl.getServiceInstance(mContext);
	}
	  //服务加载
    public final IndustryClickService getNewsIndustryClickCountServicer() {
        return IndustryClickService.getServiceInstance(mContext);
    }
	
	@Override
	public int getCount() {
		return mSiteDatas.size();
	}

	@Override
	public WebSiteGridAdapterBean getItem(int position) {
		return mSiteDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change when notifyDataSetChanged reorders the sites.
		return position;
	}

	@Override
	public void notifyDataSetChanged() {
		// Before each refresh, sites with a click record move to the front in the order queryAll
		// returns. Example: sites [A, B, C] with clicks [C]: add at 0 gives [C, A, B, C], then
		// remove(3) drops the old C, giving [C, A, B]. The click records cover the sites of every
		// industry, so the insert position k counts only the sites of this grid already moved.
		List<IndustryClickCountBean> mIndustryClickCountList = getNewsIndustryClickCountServicer().queryAll(2);
        int k = 0;
        for (int i = 0; i < mIndustryClickCountList.size(); i++) {
            for (int j = 0; j < mSiteDatas.size(); j++){
                if (mIndustryClickCountList.get(i).mId == mSiteDatas.get(j).mId) {
                    // With k ≤ j, inserting at k moves the old copy to j + 1, which is why that
                    // index is removed. The size stays the same.
                    mSiteDatas.add(k++ , mSiteDatas.get(j));
                    mSiteDatas.remove(j + 1);
                }
            }
        }
		super.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled row keeps its holder in the view tag, so only new rows inflate the layout.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.sqt_item_grid_website, null);
			holder.mSiteText = (TextView) convertView.findViewById(R.id.text);
			holder.mSiteIcon = (ImageView) convertView.findViewById(R.id.image);
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.bindData(position);
		return convertView;
	}

	public void recycleResouces() {
		if (mSiteIconImageLoader != null) {
			mSiteIconImageLoader.clearCache();
		}
	}

	private class ViewHolder {
		TextView mSiteText;
		ImageView mSiteIcon;

		synchronized void bindData(int position) {
			WebSiteGridAdapterBean item = getItem(position);
			mSiteText.setText(item.mName);
			mSiteIconImageLoader.displaySiteIcon(mSiteIcon, R.color.transparent, item.mId, item.mLogoImageUrl,-1,-1);
		}
	}
}

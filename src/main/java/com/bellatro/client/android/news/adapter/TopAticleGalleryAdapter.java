/*
 * Supplies the views for the looping top-article gallery. addAll builds or reuses one view per
 * article index, keeps it in aticleViews and binds it to that article. getCount reports
 * Integer.MAX_VALUE whenever any article exists, and getItem, getItemId and getView reduce a
 * position to an index by taking the remainder with the article count, so each article's single
 * view is returned at many positions. Each image view keeps its loaded bitmap in a tag so
 * recycleResouces can free it.
 */
package com.bellatro.client.android.news.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellatro.client.android.imageloader.ImageLoader;
import com.bellatro.client.android.news.R;
import com.bellatro.client.android.news.adapterbean.TopAticleGalleryAdapterBean;
import com.bellatro.client.android.news.imageloader.TopAticleImageLoader;
import com.bellatro.client.android.news.service.NewsAppServiceImpl;

import java.util.ArrayList;
import java.util.Collection;

/**
 * 热点文章控件使用
 */
public class TopAticleGalleryAdapter extends BaseAdapter {

	protected TopAticleImageLoader mTopAticleImageLoader;
	
	private final ArrayList<TopAticleGalleryAdapterBean> aticleDatas = new ArrayList<TopAticleGalleryAdapterBean>();
	/**
	 * Keyed by article index and not emptied by clear, so a later addAll rebinds the views it
	 * inflated earlier instead of inflating new ones.
	 */
	private final SparseArray<View> aticleViews = new SparseArray<View>();
	
	private Context mContext;
	private int mScreenWidth;
	private int mScreenHeight;
	private LayoutInflater mInflater;

	public TopAticleGalleryAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		// 根据屏幕宽度动态调整图片大小
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		mScreenWidth = dm.widthPixels;
		mScreenHeight = dm.heightPixels;

		mTopAticleImageLoader = new TopAticleImageLoader(context, 6, R.drawable.sqt_loadingbackground);
	}

	/**
	 * 批量装载Adapter数据
	 */
	public void addAll(Collection<? extends TopAticleGalleryAdapterBean> collection) {
		aticleDatas.addAll(collection);
		// Walks every article, not just the new ones, so each call rebinds all indexes and
		// inflates views only for indexes it has not seen.
		for (int index = 0, size = aticleDatas.size(); index < size; index++) {
			View convertView = aticleViews.get(index);
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.sqt_item_top_aticle, null);
				holder.mImageView = (ImageView) convertView.findViewById(R.id.image);
				holder.mLabelText = (TextView) convertView.findViewById(R.id.title);
				holder.mDateText = (TextView) convertView.findViewById(R.id.date);
				convertView.setTag(holder);
			}
			else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The index is below the article count, so getItem's remainder returns the article at
			// that same index.
			holder.bindData(index);
			aticleViews.put(index, convertView);
		}
	}

	public void clear() {
		aticleDatas.clear();
	}

	public final NewsAppServiceImpl getAppService() {
		return NewsAppServiceImpl.getServiceInstance(mContext);
	}

	@Override
	public int getCount() {
		// 大数约定值使得Gallery可以循环滚动
		return aticleDatas.isEmpty() ? 0 : Integer.MAX_VALUE;
	}

	@Override
	public TopAticleGalleryAdapterBean getItem(int position) {
		// With 5 articles, position 1073741823 gives 1073741823 % 5 = 3. An empty list would throw
		// ArithmeticException, but getCount is then 0.
		int index = position % aticleDatas.size();
		return aticleDatas.get(index);
	}

	@Override
	public long getItemId(int position) {
		return position % aticleDatas.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int index = position % aticleDatas.size();
		// convertView is ignored; the view cached for the index is returned.
		return aticleViews.get(index);
	}

	public void recycleResouces() {
		if (mTopAticleImageLoader != null) {
		    mTopAticleImageLoader.clearCache();
		}
		int itemCount = aticleViews.size();
		for (int i = 0; i < itemCount; i++) {
			// addAll stores views under keys 0 to size-1 without gaps, so every index here has a
			// view.
			ViewHolder holder = (ViewHolder) aticleViews.get(i).getTag();
			if (holder != null && holder.mImageView != null) {
				Bitmap bmp = (Bitmap) holder.mImageView.getTag(R.id.tag_bitmap);
				if (bmp!=null) {
				   // The view is switched to a transparent image before the bitmap is recycled, so
				   // it no longer shows that bitmap.
				   holder.mImageView.setImageResource(R.color.transparent);
				   if (!bmp.isRecycled())
				      bmp.recycle();
				}
			}
		}
	}

	private class ViewHolder {
		TextView mLabelText;
		TextView mDateText;
		ImageView mImageView;

		void bindData(int position) {
			TopAticleGalleryAdapterBean item = getItem(position);
			mLabelText.setText(item.mArticleName); //标题
			mDateText.setText(item.mPublishTime); //发布时间			
			// The callback stores the bitmap it receives under tag_bitmap, which is where
			// recycleResouces looks for it.
			mImageView.setTag(R.id.tag_callback, new ImageLoader.ImageLoadCallback() {
				@Override
				public void call(Bitmap bitmap, ImageLoader.PhotoToLoad photoToLoad) {
					mImageView.setTag(R.id.tag_bitmap, bitmap);
				}
			});
			// The screen size read in the constructor is passed to the loader for sizing the
			// image.
			mTopAticleImageLoader.displayAticleImage(mImageView, R.drawable.sqt_loadingbackground, item.mContentId, item.mPic, mScreenWidth, mScreenHeight);
		}
	}
}

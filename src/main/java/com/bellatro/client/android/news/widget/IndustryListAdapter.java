/*
 * Backs a grid of industries in which each cell shows an industry name and a logo. convert builds
 * the bean list from a JSON array and puts a collection entry first, and notifyDataSetChanged
 * reorders the list by the stored click records before the grid is refreshed. getView reuses cells
 * through ViewHolder, whose bindData passes the industry id to a RemoteIndustryPictureImageParcel.
 * For COLLECTION_TAG the parcel shows a fixed logo. Otherwise it takes the logo from the shared
 * LruCache, or starts a DownloadTask that reads the disk cache and then fetches over HTTP with
 * If-Modified-Since. Downloads start only while the parcel's scroll state is idle, and a return to
 * idle schedules a retry through mTimer and mHander.
 */
package com.bellatro.client.android.news.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.util.LruCache;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellatro.android.http.HTTPException;
import com.bellatro.android.http.HttpMethod;
import com.bellatro.android.http.HttpThread;
import com.bellatro.util.JsonUtils;
import com.bellatro.util.Logger;
import com.bellatro.util.StringUtils;
import com.bellatro.client.android.news.R;
import com.bellatro.client.android.news.service.CollectionService;
import com.bellatro.client.android.news.service.IndustryClickCountBean;
import com.bellatro.client.android.news.service.IndustryClickService;
import com.bellatro.client.android.news.service.NewsAppServiceImpl;
import com.bellatro.client.android.service.DataCallback;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.RejectedExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class IndustryListAdapter extends BaseAdapter {
	/**
	 * Static, so each constructor overwrites it and the static convert reads it; an adapter must
	 * be built before convert is called.
	 */
	private static Context mContext;
	/**
	 * Number of saved collection items, counted in convert and shown in the collection entry's
	 * label.
	 */
	private static int collection_number;
	/**
	 * Id convert gives to the first entry; setIndustryId shows the fixed collection logo for it
	 * instead of downloading.
	 */
	public final static int COLLECTION_TAG = -1000;
	private LayoutInflater mInflater;
	protected final Timer mTimer = new Timer();
	protected final Handler mHander = new Handler();
	private List<IndustryAdapterBean> mIndustryDatas = new ArrayList<IndustryAdapterBean>();
	/**
	 * Keyed by industry id and shared by every cell; with the default size of one per entry it
	 * keeps at most 25 logos.
	 */
	private LruCache<Integer, BitmapDrawable> mIndustryLogoCaches = new LruCache<Integer, BitmapDrawable>(25);

	public IndustryListAdapter(Context ctx) {
		mContext = ctx;
		mInflater = LayoutInflater.from(mContext);
	}

	/**
	 * Does not refresh the grid; callers follow it with notifyDataSetChanged, which also applies
	 * the click ordering.
	 */
	public boolean addAll(Collection<? extends IndustryAdapterBean> c) {
		return mIndustryDatas.addAll(c);
	}

	public void clear() {
		mIndustryDatas.clear();
	}

	public NewsAppServiceImpl getAppService() {
		return NewsAppServiceImpl.getServiceInstance(mContext);
	}

	public final IndustryClickService getNewsIndustryClickCountServicer() {
		return IndustryClickService.getServiceInstance(mContext);
	}

	@Override
	public int getCount() {
		return mIndustryDatas.size();
	}

	@Override
	public IndustryAdapterBean getItem(int position) {
		return mIndustryDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public void notifyDataSetChanged() {
		// Moves each industry from the click-count list to just after the collection entry, in
		// list order. For example, [C, A, B, D] with click list [D] becomes [C, D, A, B, D] after
		// the add and [C, D, A, B] after the remove. Click records may name industries not in the
		// list, so the insert position k counts only the industries already moved.
		List<IndustryClickCountBean> mIndustryClickCountList = getNewsIndustryClickCountServicer().queryAll(1);
		// k and j both start at 1, so index 0, the collection entry built by convert, stays first
		// and is never moved.
		int k = 1;
		for (int i = 0; i < mIndustryClickCountList.size(); i++) {
			Log.i("RMT", mIndustryClickCountList.get(i).mId + "--id:count--" + mIndustryClickCountList.get(i).mCount);
			for (int j = 1; j < mIndustryDatas.size(); j++) {
				if (mIndustryClickCountList.get(i).mId == mIndustryDatas.get(j).mId) {
					mIndustryDatas.add(k++, mIndustryDatas.get(j));
					// Inserting at k (k <= j) shifts the matched item to j + 1, which is the copy
					// removed here.
					mIndustryDatas.remove(j + 1);
				}
			}
		}
		super.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Each new cell view gets its own parcel, so a recycled view keeps the parcel and the
			// last industry id bound to it.
			convertView = mInflater.inflate(R.layout.sqt_item_grid_industry, null);
			holder.mIndustryPictureImageParcel = new RemoteIndustryPictureImageParcel(
					(ImageView) convertView.findViewById(R.id.image));
			holder.mTextView = (TextView) convertView.findViewById(R.id.text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.bindData(position);
		return convertView;
	}

	/**
	 * Drops every cached logo and stops pending retries; the cancelled Timer throws
	 * IllegalStateException on any later schedule, so scheduleTask must not run after this.
	 */
	public void recycleResouces() {
		if (mIndustryLogoCaches != null) {
			mIndustryLogoCaches.evictAll();
		}
		mTimer.cancel();
	}

	/**
	 * Loads and shows one cell's logo, and is also an OnScrollListener so that downloads wait for
	 * the list to stop scrolling.
	 */
	class RemoteIndustryPictureImageParcel implements OnScrollListener {
		ImageView mImageView;
		String mImageUrl;
		DownloadTask mCurrentTask;

		int mIndustryId;

		/**
		 * True once a download has started for the current binding; false when executeTask put it
		 * off because the list was scrolling, which lets scheduleTask start it later.
		 */
		boolean mExecuted;
		int mScrollState = OnScrollListener.SCROLL_STATE_IDLE;

		public RemoteIndustryPictureImageParcel(ImageView iv) {
			mImageView = iv;
		}

		/**
		 * For industry 7 the cache files are "industry/7.png" and "industry/7-last-modified".
		 */
		public String getCacheFileName(int industryId) {
			return "industry/" + industryId + ".png";
		}

		public String getCacheFileLastModifiedName(int industryId) {
			return "industry/" + industryId + "-last-modified";
		}

		/**
		 * Both files go together; a kept last-modified value with no image would still be sent as
		 * If-Modified-Since on the next request.
		 */
		void deleteCurrentCache(int industryId) {
			getAppService().getCacheFile(getCacheFileName(industryId)).delete();

			getAppService().getCacheFile(getCacheFileLastModifiedName(industryId)).delete();
		}

		/**
		 * The logo is set as the background under a transparent foreground; it fades in only when
		 * the tag is unset, which happens once per loadDefaultImage.
		 */
		private void setCacheImage() {
			BitmapDrawable mDrawable = mIndustryLogoCaches.get(mIndustryId);
			if (mDrawable != null && mDrawable.getBitmap() != null && !mDrawable.getBitmap().isRecycled()) {
				mImageView.setImageResource(R.drawable.sqt_no_fill_transparent_bg);
				mImageView.setBackgroundDrawable(mDrawable);
				if (mImageView.getTag(R.id.tag_image_set) == null) {
					mImageView.startAnimation(AnimationUtils.loadAnimation(mContext, android.R.anim.fade_in));
					mImageView.setTag(R.id.tag_image_set, true);
				}
			}
		}

		/**
		 * Clearing the tag makes the next logo that setCacheImage shows fade in again.
		 */
		private void loadDefaultImage() {
			mImageView.setImageResource(R.drawable.sqt_loadingbackground);
			mImageView.setBackgroundResource(R.drawable.sqt_no_fill_transparent_bg);
			mImageView.setTag(R.id.tag_image_set, null);
		}

		/**
		 * Rebinding the same id does nothing, so the repeated getView calls made while scrolling
		 * do not restart the download.
		 */
		public void setIndustryId(int industryId) {
			if (mIndustryId != industryId) {
				mIndustryId = industryId;
				if (mIndustryId == COLLECTION_TAG) {
					mImageView.setImageResource(R.drawable.sqt_no_fill_transparent_bg);
					mImageView.setBackgroundResource(R.drawable.sqt_collection_logo);
					if (mImageView.getTag(R.id.tag_image_set) == null) {
						mImageView.startAnimation(AnimationUtils.loadAnimation(mContext, android.R.anim.fade_in));
						mImageView.setTag(R.id.tag_image_set, true);
					}
				} else {
					// The file name is the id times 1000; industry 12 gives 12000_logo.png.
					mImageUrl = "http://news-images.example/pic/industry/" + (mIndustryId * 1000) + "_logo.png";

					// The task stores its result under the id it was started for; cancelling
					// only spares the old industry's download.
					if (mCurrentTask != null) {
						mCurrentTask.cancel();
					}

					executeTask();
				}
			}
		}

		/**
		 * TimerTask runs on the timer thread, so executeTask is posted to mHander's thread after
		 * 10 ms; mExecuted limits this to one post per deferral.
		 */
		protected void scheduleTask() {
			mTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					if (!mExecuted) {
						mHander.post(new Runnable() {
							@Override
							public void run() {
								executeTask();
							}
						});
						mExecuted = true;
					}
				}
			}, 10);
		}

		final boolean isCached() {
			BitmapDrawable mDrawable = mIndustryLogoCaches.get(mIndustryId);
			boolean mIsCached = false;
			if (mDrawable != null) {
				if (mDrawable.getBitmap() != null && !mDrawable.getBitmap().isRecycled()) {
					mIsCached = true;
				} else {
					mIsCached = false;
				}
			}
			return mIsCached;
		}

		/**
		 * While the list scrolls only the placeholder is shown, and mExecuted stays false until
		 * the next idle state. When the AsyncTask executor rejects the task, the exception is
		 * dropped and the placeholder stays.
		 */
		protected void executeTask() {
			if (isCached()) {
				setCacheImage();
			} else {
				loadDefaultImage();
				try {
					if (mScrollState == OnScrollListener.SCROLL_STATE_IDLE) {
						mCurrentTask = new DownloadTask();
						mCurrentTask.execute();
						mExecuted = true;
					} else {
						mExecuted = false;
					}
				} catch (RejectedExecutionException e) {
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Stored for executeTask, which starts downloads only in the idle state.
			mScrollState = scrollState;

			switch (mScrollState) {
			case OnScrollListener.SCROLL_STATE_FLING:
			case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				break;

			case OnScrollListener.SCROLL_STATE_IDLE:
				scheduleTask();
				break;
			}
		}

		/**
		 * onPreExecute reads the disk cache on the calling thread, doInBackground fetches from the
		 * network, and onPostExecute shows whatever the memory cache then holds.
		 */
		class DownloadTask extends AsyncTask<String, Void, String> {
			/**
			 * volatile because cancel sets it on the UI thread while doInBackground and the HTTP
			 * callbacks read it on the worker thread.
			 */
			private volatile boolean mCancelTask = false;
			// The industry this task loads: setIndustryId may bind the row to another meanwhile.
			private final int mIndustryId = RemoteIndustryPictureImageParcel.this.mIndustryId;
			private final String mImageUrl = RemoteIndustryPictureImageParcel.this.mImageUrl;

			/**
			 * Returns true for any non-empty disk bytes, even if they failed to decode;
			 * setCacheImage checks the memory cache again anyway.
			 */
			private boolean loadCache() {
				byte[] imageCacheData = getAppService().getCache(getCacheFileName(mIndustryId));
				processData(imageCacheData);

				return imageCacheData != null && imageCacheData.length > 0;
			}

			/**
			 * Bytes that do not decode to a bitmap are treated as a bad cache, and both files are
			 * removed. A bitmap decoded after cancellation is recycled instead of cached.
			 */
			private void processData(byte[] cacheDataOrResponseNewData) {
				if (cacheDataOrResponseNewData != null && cacheDataOrResponseNewData.length > 0 && !mCancelTask) {
					try {
						Bitmap src = BitmapFactory.decodeByteArray(cacheDataOrResponseNewData, 0,
								cacheDataOrResponseNewData.length);
						if (src != null) {
							if (!mCancelTask) {
								mIndustryLogoCaches.put(mIndustryId, new BitmapDrawable(src));
							} else {
								src.recycle();
							}
						} else {
							deleteCurrentCache(mIndustryId);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			/**
			 * The request runs synchronously on the worker thread through run(). A 404 removes the
			 * cached files so that no stale logo is served from disk.
			 */
			private void loadNew() {
				HttpThread httpThread = getAppService().createHttpThread(mImageUrl, HttpMethod.GET, null,
						new DataCallback<byte[]>() {

							@Override
							public void onCache(byte[] obj, DataFlag flag) throws Exception {

							}

							@Override
							public void onError(Exception ex) {
								if (ex instanceof HTTPException) {
									int code = ((HTTPException) ex).getCode();
									if (!mCancelTask && code == HttpURLConnection.HTTP_NOT_FOUND) {
										deleteCurrentCache(mIndustryId);
									}
								}
							}

							@Override
							public void onFinish(byte[] responseData, DataFlag flag) throws Exception {
								// An empty response leaves both cache files as they were, so the
								// copy already decoded from disk keeps being shown.
								if (responseData != null && responseData.length > 0 && !mCancelTask) {
									processData(responseData);

									// update cache
									getAppService().putCache(getCacheFileName(mIndustryId), responseData);

									if (flag != null && flag.dataHeads != null && !mCancelTask) {
										String last_modified = flag.dataHeads.get("last-modified");
										// If-Modified-Since
										if (StringUtils.isNotBlank(last_modified)) {
											getAppService().putCache(getCacheFileLastModifiedName(mIndustryId),
													last_modified.getBytes("utf-8"));
										}
									}
								}
							}

							@Override
							public void onComplete() {

							}

							@Override
							public void onStart() {

							}

							@Override
							public void onProgress(int progress, int total) {
							}
						});

				String lastModified = null;
				byte[] cacheData = getAppService().getCache(getCacheFileLastModifiedName(mIndustryId));
				if (cacheData != null && cacheData.length > 0) {
					try {
						lastModified = new String(cacheData, "utf-8");
					} catch (UnsupportedEncodingException e) {
						Logger.logException(e);
					}
				}
				if (StringUtils.isNotBlank(lastModified)) {
					httpThread.setRequestProperty("If-Modified-Since", lastModified);
				}

				// Send request and get new data
				httpThread.run();
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// The disk copy reaches the memory cache and the cell before the network request
				// runs.
				if (loadCache()) {
					setCacheImage();
				}
			}

			@Override
			protected String doInBackground(String... params) {
				// The collection entry and ids of zero or below, including the -1 default from
				// JSON, never go to the network.
				if (mIndustryId > 0 && StringUtils.isNotBlank(mImageUrl) && !mCancelTask) {
					loadNew();
				}
				return null;
			}

			@Override
			public void onPostExecute(String url) {
				super.onPostExecute(url);

				// Clearing mCurrentTask keeps setIndustryId from cancelling a task that has
				// already finished.
				if (!mCancelTask) {
					setCacheImage();
				}

				mCurrentTask = null;
			}

			/**
			 * The flag is set first so that the checks in processData and onFinish see it even if
			 * the AsyncTask cancel throws; cancel(true) may interrupt the worker.
			 */
			public void cancel() {
				try {
					mCancelTask = true;
					this.cancel(true);
				} catch (Exception e) {
				}
			}
		}
	}

	private class ViewHolder {
		RemoteIndustryPictureImageParcel mIndustryPictureImageParcel;
		TextView mTextView;

		/**
		 * Shows the name right away; the logo follows through the parcel, which may finish
		 * asynchronously.
		 */
		synchronized void bindData(final int position) {
			IndustryAdapterBean industryData = getItem(position);
			mTextView.setText(industryData.mName);
			mIndustryPictureImageParcel.setIndustryId(industryData.mId);
		}
	}

	public static class IndustryAdapterBean {
		public int mId;
		public String mName;

		public IndustryAdapterBean(int id, String name) {
			mId = id;
			mName = name;
		}

		/**
		 * A null or empty array gives an empty list with no collection entry. Otherwise the
		 * collection entry comes first, labelled with the saved count, so 3 saved items give a
		 * label ending in "(3)".
		 */
		public static List<IndustryAdapterBean> convert(JSONArray jsonArray) throws JSONException {
			List<IndustryAdapterBean> datas = new ArrayList<IndustryAdapterBean>();
			if (JsonUtils.isNotEmptyArray(jsonArray)) {
				int length = jsonArray.length();
				// 增加我的收藏 number
				collection_number = CollectionService.getServiceInstance(mContext).queryAll().size();
				datas.add(new IndustryAdapterBean(COLLECTION_TAG, "我的收藏" + "(" + collection_number + ")"));
				for (int i = 0; i < length; i++) {
					datas.add(new IndustryAdapterBean(jsonArray.getJSONObject(i)));
				}
			}
			return datas;
		}

		/**
		 * A missing id becomes -1, which DownloadTask skips, and a missing name becomes "".
		 */
		public IndustryAdapterBean(JSONObject jsonObject) throws JSONException {
			mId = JsonUtils.optInt(jsonObject, "id", -1);
			mName = JsonUtils.optString(jsonObject, "name", "").trim();
		}
	}
}

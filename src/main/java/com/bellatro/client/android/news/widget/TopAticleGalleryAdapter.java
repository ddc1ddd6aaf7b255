/*
 * Serves an endless gallery of top news articles. Beans parsed from JSON are kept in a list, and
 * addAll builds and binds one view per article ahead of time, storing each under its data index,
 * so getView only returns the stored view for position modulo list size. Each view's picture is
 * handled by a RemotePictureImageParcel: it shows a bitmap from a ten-entry memory cache or a
 * screen-width placeholder, and starts a DownloadTask. That task decodes the disk copy, fetches
 * the picture over HTTP with If-Modified-Since, scales it to screen width and stores it in both
 * caches. Downloads are held back while scrolling, and a 100 ms timer retries them once scrolling
 * stops.
 */
package com.bellatro.client.android.news.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellatro.android.http.HTTPException;
import com.bellatro.android.http.HttpMethod;
import com.bellatro.android.http.HttpThread;
import com.bellatro.util.JsonUtils;
import com.bellatro.util.Logger;
import android.support.v4.util.LruCache;
import com.bellatro.util.StringUtils;
import com.bellatro.client.android.news.R;
import com.bellatro.client.android.news.service.NewsAppServiceImpl;
import com.bellatro.client.android.service.DataCallback;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.RejectedExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 头条新闻 适配器
 *
 */
public class TopAticleGalleryAdapter extends BaseAdapter {

	/**
	 * Publish times are parsed with the eight-digit pattern, or failing that the six-digit one,
	 * and reformatted with the weekday pattern.
	 */
	private static final SimpleDateFormat TIME_FORMAT_1 = new SimpleDateFormat("yyyyMMdd");
	private static final SimpleDateFormat TIME_FORMAT_1_2 = new SimpleDateFormat("yyMMdd");
	private static final SimpleDateFormat TIME_FORMAT_2 = new SimpleDateFormat("yyyy/MM/dd EEE");

	private final List<TopAticleGalleryAdapterBean> aticleDatas = new ArrayList<TopAticleGalleryAdapterBean>();
	/**
	 * Keyed by data index, not gallery position, so each article has exactly one view however far
	 * the gallery scrolls.
	 */
	private final SparseArray<View> aticleViews = new SparseArray<View>();

	/**
	 * sizeOf is not overridden, so the limit counts entries: at most ten scaled bitmaps, keyed by
	 * content id.
	 */
	private LruCache<Integer, Bitmap> mAticleImageBitmapCaches = new LruCache<Integer, Bitmap>(10);
	
	private int mScreenWidth;
	private Bitmap mDefaultBitmap;
	private Context mContext;
	private LayoutInflater mInflater;

	protected final Timer mTimer = new Timer();
	protected final Handler mHander = new Handler();

	public TopAticleGalleryAdapter(Context ctx) {
		mContext = ctx;
		mInflater = LayoutInflater.from(mContext);
		mScreenWidth = mContext.getResources().getDisplayMetrics().widthPixels;

		Bitmap src = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.sqt_loadingbackground);
		if (src != null) {
			// Keeps the aspect ratio at screen width: a 480x320 image on a 1080-pixel screen gives
			// scale 2.25 and a 1080x720 placeholder.
			float scale = mScreenWidth * 1.0f / src.getWidth();
			try {
				mDefaultBitmap = Bitmap.createScaledBitmap(src, mScreenWidth, (int) (src.getHeight() * scale), false);
			} catch (OutOfMemoryError e) {
				mDefaultBitmap = src;
			}
			// createScaledBitmap can return the source itself, so the source is recycled only when
			// a separate copy was made.
			if (mDefaultBitmap != src) {
				src.recycle();
			}
		}
	}

	/**
	 * Every index is rebound on each call; existing views are reused and only indices without a
	 * view get a newly inflated layout.
	 */
	public void addAll(Collection<? extends TopAticleGalleryAdapterBean> c) {
		aticleDatas.addAll(c);
		final int size = aticleDatas.size();
		for(int i = 0; i < size; i++) {
			View convertView = aticleViews.get(i);
			ViewHolder holder;
			if(convertView == null) {
				holder = new ViewHolder();

				convertView = mInflater.inflate(R.layout.sqt_item_top_aticle, null);
				holder.mImageParcel = new RemotePictureImageParcel((ImageView)convertView.findViewById(R.id.image));
				holder.mLabelText = (TextView) convertView.findViewById(R.id.title);
				holder.mDateText = (TextView) convertView.findViewById(R.id.date);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}

			holder.bindData(i);
			aticleViews.put(i, convertView);
		}
	}

	/**
	 * 清空数据
	 */
	public void clear() {
		// Stored views stay in aticleViews, so a later addAll reuses and rebinds them at the same
		// indices.
		aticleDatas.clear();
	}

	public final NewsAppServiceImpl getAppService() {
		return NewsAppServiceImpl.getServiceInstance(mContext);
	}

	// endless gallery: positions wrap around the data list
	@Override
	public int getCount() {
		// Returning 0 when empty keeps the gallery from calling the modulo methods, which would
		// divide by zero.
		return aticleDatas.isEmpty() ? 0 : Integer.MAX_VALUE;
	}

	@Override
	public TopAticleGalleryAdapterBean getItem(int position) {
		// With 3 articles, position 7 maps to index 7 % 3 = 1.
		int i = position % aticleDatas.size();
		return aticleDatas.get(i);
	}

	@Override
	public long getItemId(int position) {
		return position % aticleDatas.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored because every view was built in addAll.
		int i = position % aticleDatas.size();
		return aticleViews.get(i);
	}
	
	/**
	 * 回收资源
	 */
	public void recycleResouces() {
		if(mAticleImageBitmapCaches != null) {
			mAticleImageBitmapCaches.evictAll();
		}
		if(mDefaultBitmap != null && !mDefaultBitmap.isRecycled()) {
			mDefaultBitmap.recycle();
			mDefaultBitmap = null;
		}
		mTimer.cancel();
	}

	private class ViewHolder {
		RemotePictureImageParcel mImageParcel;
		TextView mLabelText;
		TextView mDateText;

		/**
		 * position here is a data index below the list size, so getItem's modulo leaves it
		 * unchanged.
		 */
		void bindData(int position) {
			TopAticleGalleryAdapterBean bean = getItem(position);

			mLabelText.setText(bean.mArticleName);
			mDateText.setText(bean.mPublishTime);

			mImageParcel.setImageUrl(bean.mContentId, bean.mPic);
		}

	}

	private class RemotePictureImageParcel implements AbsListView.OnScrollListener {

		/**
		 * Starts at 0, so a first bind with content id 0 is treated as the same article and only
		 * loads when nothing is cached and no task is running.
		 */
		int mContentId;
		String mImageUrl;
		ImageView mImageView;
		DownloadTask mCurrentTask;
		int mScrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
		/**
		 * False while a load was skipped during scrolling and is still owed; true once a task has
		 * been started or a retry posted.
		 */
		boolean mExecuted;

		public RemotePictureImageParcel(ImageView iv) {
			mImageView = iv;
		}

		public String getCacheFileName(int contentId) {
			return "content/" + contentId + ".png";
		}

		public String getCacheFileLastModifiedName(int contentId) {
			return "content/" + contentId + "-last-modified";
		}

		/**
		 * Both files are removed together so a later request does not send a Last-Modified date
		 * for an image that is gone.
		 */
		void deleteCurrentCache(int contentId) {
			getAppService().getCacheFile(getCacheFileName(contentId)).delete();
			getAppService().getCacheFile(getCacheFileLastModifiedName(contentId)).delete();
		}

		private void setCacheImage() {
			final Bitmap mBitmap = mAticleImageBitmapCaches.get(mContentId);
			if(mBitmap != null && !mBitmap.isRecycled()) {
				mImageView.setImageBitmap(mBitmap);
				// The fade runs only on the first bitmap shown after the placeholder, because
				// loadDefaultImage clears this tag.
				if(mImageView.getTag(R.id.tag_image_set) == null) {
					mImageView.startAnimation(AnimationUtils.loadAnimation(mContext, android.R.anim.fade_in));
					mImageView.setTag(R.id.tag_image_set, Boolean.TRUE);
				}
			}
		}

		private void loadDefaultImage() {
			if(mDefaultBitmap != null && !mDefaultBitmap.isRecycled()) {
				mImageView.setImageBitmap(mDefaultBitmap);
			} else {
				mImageView.setImageResource(R.color.transparent);
			}
			mImageView.setTag(R.id.tag_image_set, null);
		}

		public void setImageUrl(int contentId, String imageUrl) {
			// A new article cancels any running task before starting; for the same article a task
			// is started only when nothing is cached and none is running, so rebinding does not
			// duplicate downloads.
			if(mContentId != contentId) {
				mContentId = contentId;
				mImageUrl = imageUrl;

				if(mCurrentTask != null) {
					mCurrentTask.cancel();
				}

				executeTask();
			} else if(!isCached()) {
				if(mCurrentTask == null) {
					executeTask();
				}
			}
		}

		protected void scheduleTask() {
			// The timer runs on its own thread, so executeTask is posted to the Handler: it
			// touches views and starts an AsyncTask, which must happen on the main thread.
			mTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					if(!mExecuted) {
						mHander.post(new Runnable() {

							@Override
							public void run() {
								executeTask();
							}
						});
						// Set right away so repeated idle notifications before the post runs do
						// not queue another load.
						mExecuted = true;
					}
				}

			}, 100);
		}

		final boolean isCached() {
			Bitmap mBitmap = mAticleImageBitmapCaches.get(mContentId);
			return mBitmap != null && !mBitmap.isRecycled();
		}

		protected void executeTask() {
			if(isCached()) {
				setCacheImage();
			} else {
				loadDefaultImage();
				try {
					// While scrolling, only the placeholder is shown and the load is marked as
					// owed for scheduleTask.
					if(mScrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
						mCurrentTask = new DownloadTask();
						mCurrentTask.execute();
						mExecuted = true;
					} else {
						mExecuted = false;
					}
				} catch (RejectedExecutionException e) {
					// The task never runs, so a later bind of the same article may start another.
					mCurrentTask = null;
				}
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// A return to idle schedules the delayed retry of any owed load.
			mScrollState = scrollState;
			if(mScrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				scheduleTask();
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		}

		/**
		 * onPreExecute shows the disk copy on the main thread, doInBackground fetches from the
		 * network, and onPostExecute displays whatever reached the memory cache.
		 */
		class DownloadTask extends AsyncTask<String, Void, String> {
			/**
			 * Volatile because cancel sets it on the main thread while the background thread reads
			 * it.
			 */
			private volatile boolean mCancelTask = false;
			// The article this task loads: setImageUrl may bind the view to another meanwhile.
			private final int mContentId = RemotePictureImageParcel.this.mContentId;
			private final String mImageUrl = RemotePictureImageParcel.this.mImageUrl;

			public DownloadTask() {

			}

			private boolean loadCache() {
				byte[] imageCacheData = getAppService().getCache(getCacheFileName(mContentId));
				processData(imageCacheData);
				// True whenever the disk copy had bytes, even if they failed to decode.
				return imageCacheData != null && imageCacheData.length > 0;
			}

			/**
			 * 如果有缓存则处理缓存，处理服务器返回的最新数据
			 *
			 * @param cacheDataOrResponseNewData  缓存数据或服务器返回的最新数据
			 */
			private void processData(byte[] cacheDataOrResponseNewData) {
				if(cacheDataOrResponseNewData != null && cacheDataOrResponseNewData.length > 0 ) {
					if( !mCancelTask ) {
						try {
							// Decoded bitmaps are scaled to screen width, filtered, and cached
							// under this task's content id, never the view's current one.
							final Bitmap src = BitmapFactory.decodeByteArray(cacheDataOrResponseNewData, 0, cacheDataOrResponseNewData.length);

							if(src != null ) {
								if( !mCancelTask ) {
									final float scale = mScreenWidth * 1.0f / src.getWidth();
									Bitmap resizeBmp = null;
									try {
										resizeBmp = Bitmap.createScaledBitmap(src, mScreenWidth, (int) (src.getHeight() * scale), true);
									} catch (OutOfMemoryError e) {
										resizeBmp = src;
									}
									if (resizeBmp != src) {
										src.recycle();
									}
									mAticleImageBitmapCaches.put(mContentId, resizeBmp);
								} else {
									// A task cancelled during decoding drops its bitmap.
									src.recycle();
								}

							} else {
								// Bytes that do not decode are not an image, so both cache files
								// are removed.
								deleteCurrentCache(mContentId);
							}
						} catch (Exception e) {
						} catch (OutOfMemoryError e) {

						}
					}
				}
			}

			private void loadNew() {
				// The callback works on the response before run returns, since run is called
				// directly inside doInBackground.
				HttpThread httpThread = getAppService().createHttpThread(mImageUrl, HttpMethod.GET, null, new DataCallback<byte[]>() {
					@Override
					public void onStart() {	}

					@Override
					public void onCache(byte[] obj, DataFlag flag) throws Exception {}

					@Override
					public void onFinish(byte[] responseData, DataFlag flag) throws Exception {
						if(responseData != null && responseData.length > 0 ) {
							if(!mCancelTask ) {
								processData(responseData);

								//缓存
								getAppService().putCache(getCacheFileName(mContentId), responseData);

								if(flag != null && flag.dataHeads != null && !mCancelTask) {
									String last_modified = flag.dataHeads.get("last-modified");
									if(StringUtils.isNotBlank(last_modified)) {
										getAppService().putCache(getCacheFileLastModifiedName(mContentId), last_modified.getBytes("utf-8"));
									}

								}
							}
						}
					}

					@Override
					public void onProgress(int offset, int length) {}

					@Override
					public void onError(Exception e) {
						if( e instanceof HTTPException) {
							int code = ((HTTPException) e).getCode();
							// A 404 means the picture is gone, so the disk copies are dropped
							// rather than shown again.
							if(!mCancelTask && code == HttpURLConnection.HTTP_NOT_FOUND) {
								deleteCurrentCache(mContentId);
							}

						}
					}

					@Override
					public void onComplete() {}

				});
				String last_modified = null;
				byte[] data = getAppService().getCache(getCacheFileLastModifiedName(mContentId));
				if(data != null && data.length > 0) {
					try {
						last_modified = new String(data, "utf-8");
					} catch (UnsupportedEncodingException e) {
						Logger.logException(e);
					}
				}

				// Sends the stored Last-Modified value so the server may skip an unchanged image.
				if(StringUtils.isNotBlank(last_modified)) {
					httpThread.setRequestProperty("If-Modified-Since", last_modified);
				}

				httpThread.run();
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();

				// Reading and decoding the disk copy here, before the network call, puts the
				// cached picture on screen at once.
				if(loadCache()) {
					setCacheImage();
				}
			}

			@Override
			protected String doInBackground(String... args) {

				// Beans default contentid to -1 and pic to empty, so articles without either never
				// hit the network.
				if(mContentId > 0 && StringUtils.isNotBlank(mImageUrl) && !mCancelTask) {
					loadNew();
				}

				return null;
			}

			@Override
			public void onPostExecute(String url) {
				super.onPostExecute(url);

				if( !mCancelTask ) {
					setCacheImage();
				}
				// Cleared even when cancelled so setImageUrl may start a new task for this view.
				mCurrentTask = null;
			}

			public void cancel() {
				try {
					// The flag is set first because cancel(true) alone may not stop processData or
					// the callbacks, which check it.
					mCancelTask = true;
					this.cancel(true);
				} catch (Exception e) {

				}
			}
		}

	}

	public static class TopAticleGalleryAdapterBean {
		public int mId;
		public int mSiteId;
		public String mArticleName;
		public int mContentId;
		public String mPublishTime;
		public String mPic;

		/**
		 * Missing numeric fields become -1 and missing strings become empty.
		 */
		public TopAticleGalleryAdapterBean(JSONObject json) throws JSONException {
			mId = JsonUtils.optInt(json, "id", -1);
			mSiteId = JsonUtils.optInt(json, "webSitId", -1);
			mArticleName = JsonUtils.optString(json, "articleName", "").trim();
			mContentId = JsonUtils.optInt(json, "contentid", -1);
			mPublishTime = JsonUtils.optString(json, "publishTime", "").trim();

			// When neither pattern parses, the trimmed raw text is kept as the publish time.
			if(StringUtils.isNotBlank(mPublishTime)) {
				try {
					mPublishTime = TIME_FORMAT_2.format(TIME_FORMAT_1.parse(mPublishTime));
				} catch (ParseException e) {
					try {
						mPublishTime = TIME_FORMAT_2.format(TIME_FORMAT_1_2.parse(mPublishTime));
					} catch (ParseException e1) {
					}
				}
			}
			mPic = JsonUtils.optString(json, "pic", "");
			if(StringUtils.isNotBlank(mPic)) {
				if(!mPic.startsWith("http://")) {
					mPic = "http://images.example" + mPic;
				}
			}

		}

		public static List<TopAticleGalleryAdapterBean> convert(JSONArray aticleArray) throws JSONException {
			List<TopAticleGalleryAdapterBean> pageDatas = new ArrayList<TopAticleGalleryAdapterBean>();
			// An array rejected by JsonUtils.isNotEmptyArray yields an empty list; an element that
			// is not an object makes getJSONObject throw.
			if(JsonUtils.isNotEmptyArray(aticleArray)) {
				final int count = aticleArray.length();
				for(int i = 0; i < count; i++) {
					pageDatas.add(new TopAticleGalleryAdapterBean(aticleArray.getJSONObject(i)));
				}
			}
			return pageDatas;
		}
	}
}

/*
 * Loads images into ImageViews in the background, using an in-memory LRU cache, a disk cache and
 * conditional HTTP requests. displayImage records the url each view last asked for and serves a
 * memory hit at once; on a miss it shows the placeholder and submits a PhotosLoader to a pool of
 * five threads. The loader's GetBitmapDataCallback first decodes any disk copy, then fetches from
 * the network, a local file or a plain download, saving new bytes and their Last-Modified and ETag
 * headers. The loader caches the bitmap and posts a BitmapDisplayer to the UI thread, which shows
 * it only if the view still wants that url and then notifies any ImageLoadCallback stored in the
 * view's tag.
 */
package com.bellatro.client.android.imageloader;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import com.bellatro.android.http.HTTPException;
import com.bellatro.android.http.HttpMethod;
import com.bellatro.android.http.HttpThread;
import com.bellatro.util.FileUtils;
import com.bellatro.util.StringUtils;
import com.bellatro.client.android.news.R;
import com.bellatro.client.android.news.service.NewsAppServiceImpl;
import com.bellatro.client.android.service.DataCallback;
import com.bellatro.client.android.service.SimpleDataCallback;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/***
 * 图片多线程异步下载缓存
 */
public class ImageLoader {

	protected Context mContext;
	/**
	 * Created directly as LruCache, whose default sizeOf is 1, so cacheMaxSize counts bitmaps, not
	 * bytes.
	 */
	protected LruCache<String, Bitmap> mCache;
	protected ExecutorService mExecutorService;
	/**
	 * Latest url requested per view; weak keys let discarded views be collected, and the map is
	 * synchronized because worker threads read it.
	 */
	protected Map<ImageView, String> mImageViews;
	protected int defaultResouceId;
	
	public static interface ImageLoadCallback {
		public void call(Bitmap bitmap, PhotoToLoad photoToLoad);
	}
	
	public static class PhotoToLoad {

		public ImageView imageView;
		public int defaultResouceId;
		public String url;
		public int width;
		public int height;
		public boolean refresh = true;
		public PhotoToLoad() {
			
		}
		
		public PhotoToLoad(ImageView imageView, int defaultResouceId, String url,int width, int height, boolean refresh) {
			this.imageView = imageView;
			this.defaultResouceId = defaultResouceId;
			this.url = url;
			this.width = width;
			this.height = height;
			this.refresh = refresh;
		}
	}

	private final NewsAppServiceImpl mNewsAppServiceImpl;
	public ImageLoader(Context c, int cacheMaxSize) {
		mContext = c;
		mCache = new LruCache<String, Bitmap>(cacheMaxSize);
		mExecutorService = Executors.newFixedThreadPool(5);
		mImageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
		mNewsAppServiceImpl = NewsAppServiceImpl.getServiceInstance(mContext);
	}
	
	public ImageLoader(Context c, int cacheMaxSize, int defaultResouceId) {
		this(c, cacheMaxSize);
		setDefaultResouceId(defaultResouceId);
	}
	
	public void setDefaultResouceId(int defaultResouceId) {
		this.defaultResouceId = defaultResouceId;
	}
	
	/**
	 * The size is part of the key, so one url decoded at two sizes gives two entries, such as
	 * "a.png|-1|-1" and "a.png|100|100".
	 */
	protected String cacheKey(String url, int width, int height) {
		return url + "|" + width + "|" + height;
	}
	
	protected String cacheKey(PhotoToLoad photoToLoad) {
		return photoToLoad.url + "|" + photoToLoad.width + "|" + photoToLoad.height;
	}
	
	public void displayImage(ImageView imageView, String url) {
		displayImage(imageView, defaultResouceId, url, -1, -1);
	}
	
	public void displayImage(ImageView imageView, int defaultResouceId, String url) {
		displayImage(imageView, defaultResouceId, url, -1, -1);
	}
	
	public void displayImage(ImageView imageView, String url, int width, int height) {
		displayImage(imageView, defaultResouceId, url, width, height, true);
	}
	
	public void displayImage(ImageView imageView, int defaultResouceId, String url, int width, int height) {
		
		displayImage(imageView, defaultResouceId, url, width, height, true);
	}
	
	public void displayImage(ImageView imageView, String url, int width, int height, boolean refresh) {
		displayImage(imageView, defaultResouceId, url, width, height, refresh);
	}
	
	public void displayImage(ImageView imageView, int defaultResouceId, String url, int width, int height, boolean refresh) {
		
		// Recorded before any lookup so that every earlier pending load for this view sees a
		// different url and drops its result.
		mImageViews.put(imageView, url);
		
		Bitmap mBitmap = mCache.get(cacheKey(url, width, height));
		
		if (mBitmap != null && !mBitmap.isRecycled()) {
		    imageView.setImageBitmap(mBitmap);
		    
		    // On a memory hit the callback gets a null PhotoToLoad, so implementations must accept
		    // null.
		    Object obj = imageView.getTag(R.id.tag_callback);
		    if (obj != null && obj instanceof ImageLoadCallback) {
		    	((ImageLoadCallback)obj).call(mBitmap, null);
		    }
		    
		} else {
		    if (defaultResouceId != -1) {
		        imageView.setImageResource(defaultResouceId);
		    }
		    queuePhoto(new PhotoToLoad(imageView, defaultResouceId, url, width, height, refresh));
		}
	}
	
	public void removeMemoryCache(String url) {
		removeMemoryCache(url, -1, -1);
	}

	/**
	 * Width and height must match those given to displayImage; the one-argument form removes only
	 * the "-1|-1" entry.
	 */
	public void removeMemoryCache(String url, int width, int height) {
		String key = cacheKey(url, width, height);
		mCache.remove(key);
	}
	
	public final void queuePhoto(PhotoToLoad p) {
		mExecutorService.submit(new PhotosLoader(p));
	}

	/**
	 * Runs on the calling thread: the callback's constructor decodes the disk copy, then
	 * _doGetBitmapData may replace it, and whatever the callback holds at the end is returned.
	 */
	public Bitmap getBitmap(PhotoToLoad p) {
		GetBitmapDataCallback mGetBitmapDataCallback = newGetBitmapDataCallback(p);
		_doGetBitmapData(p, mGetBitmapDataCallback);
		return mGetBitmapDataCallback.mBitmap;
	}
	
	private final void _doGetBitmapData(PhotoToLoad p, GetBitmapDataCallback c) {
		
		// The fetch is skipped only when the disk gave a bitmap and refresh is false; the
		// displayImage overloads without a refresh argument pass true.
		if (c.mBitmap == null || p.refresh ) {
			
			// A blank url returns whatever the disk gave, possibly null.
			if (StringUtils.isBlank(p.url)) return;
			
			// The "http" prefix also matches "https".
			if (p.url.startsWith("http")) {
				
				HttpThread mHttpThread = getAppService().createHttpThread(p.url, HttpMethod.GET, null, c);
				
				// Validators saved from an earlier response; if the reply carries no bytes,
				// onFinish leaves the disk bitmap in place.
				String ims = c.getLastModifiedLocalMark();
				if (StringUtils.isNotBlank(ims)) {
					mHttpThread.setRequestProperty("If-Modified-Since", ims);
				}
				
				String etag = c.getEtagLocalMark();
				if (StringUtils.isNotBlank(etag)) {
					mHttpThread.setRequestProperty("If-None-Match", etag);
				}
				
				// Called as a plain method on this worker thread; getBitmap reads the callback's
				// bitmap right after, so it relies on the response being handled before run
				// returns.
				mHttpThread.run();
				
			} else {
				byte[] imageData = null;
				try {
					// A "file" url is read from its path, without the scheme. Errors are ignored, and
					// the bitmap stays as decoded from disk, or null.
					if (p.url.startsWith("file")) {
						imageData = FileUtils.readBytes(new File("/" + p.url.replaceAll("file:/+", "").trim()));
					} else {
						imageData = FileUtils.downloadBytes(p.url);
					}
				} catch(Exception e) {
					
				}
				// Bytes from a file or plain download replace the disk bitmap but are never
				// written to the disk cache.
				if (imageData != null && imageData.length > 0) c.decodeBitmap(imageData);
			}
		}
	}
	
	/**
	 * Protected and not final, so subclasses can supply their own callback.
	 */
	protected GetBitmapDataCallback newGetBitmapDataCallback(PhotoToLoad p) {
		return new GetBitmapDataCallback(getAppService(), p);
	}

	public final NewsAppServiceImpl getAppService() {
		return mNewsAppServiceImpl;
	}

	boolean checkImageViewReused(PhotoToLoad photoToLoad) {
		String tag = mImageViews.get(photoToLoad.imageView);
		// A missing entry counts as reused too, which happens after removeImageViewReused or
		// clearCache.
		return tag == null || !tag.equals(photoToLoad.url);
	}

	class BitmapDisplayer implements Runnable {
		Bitmap mBitmap;
		PhotoToLoad mPhotoToLoad;

		public BitmapDisplayer(Bitmap b, PhotoToLoad p) {
			mBitmap = b;
			mPhotoToLoad = p;
		}

		public void run() {
			if (checkImageViewReused(mPhotoToLoad))
				return;
			
			if (mBitmap != null && !mBitmap.isRecycled()) {
			    mPhotoToLoad.imageView.setImageBitmap(mBitmap);
			}
			else {
			    mPhotoToLoad.imageView.setImageResource(mPhotoToLoad.defaultResouceId);
			}
			
			Object obj = mPhotoToLoad.imageView.getTag(R.id.tag_callback);
			if (obj != null && obj instanceof ImageLoadCallback) {
				((ImageLoadCallback)obj).call(mBitmap, mPhotoToLoad);
			}
		}
	}

	/**
	 * Pending loads for this view will then see no entry and discard their result.
	 */
	public final void removeImageViewReused(ImageView imageView) {
		mImageViews.remove(imageView);
	}

	public void clearCache() {
		if (mCache != null) mCache.evictAll();
		if (mImageViews != null) mImageViews.clear();
	}

	static public class GetBitmapDataCallback extends SimpleDataCallback<byte[]> {

	    protected NewsAppServiceImpl mNewsAppServiceImpl;
		protected Bitmap mBitmap;
		private PhotoToLoad photoToLoad;
		
		public GetBitmapDataCallback() {
			
		}

		public GetBitmapDataCallback(NewsAppServiceImpl s, PhotoToLoad p) {
			init(s, p);
		}
		
		public final void init(NewsAppServiceImpl appService, PhotoToLoad p) {
			mNewsAppServiceImpl = appService;
			photoToLoad = p;
			
			// A cached file that fails to decode is deleted along with its header files, so the
			// next request neither reuses it nor sends its stale validators.
			boolean existCache = loadDiskCache();
			if (existCache && mBitmap == null) {
				deleteDiskCacheFile();
			}
		}

		private boolean loadDiskCache() {
			String cacheFileName = getImageCacheFileName();
			byte[] imageCacheData = mNewsAppServiceImpl.getCache(cacheFileName);
			boolean hasCache = imageCacheData != null && imageCacheData.length > 0;
			if (hasCache) {
				decodeBitmap(imageCacheData);
			}
			return hasCache;
		}
		
		private void deleteDiskCacheFile() {
			mNewsAppServiceImpl.getCacheFile(getImageCacheFileName()).delete();
			mNewsAppServiceImpl.getCacheFile(getImageLastModifiedCacheFileName()).delete();
			mNewsAppServiceImpl.getCacheFile(getImageEtagCacheFileName()).delete();
		}

		private String getLastModifiedLocalMark() {
			String text = null;
			byte[] data = mNewsAppServiceImpl.getCache(getImageLastModifiedCacheFileName());

			if (data != null && data.length > 0) {
				text = new String(data);
			}
			return text;
		}

		private String getEtagLocalMark() {
			String text = null;
			byte[] data = mNewsAppServiceImpl.getCache(getImageEtagCacheFileName());

			if (data != null && data.length > 0) {
				text = new String(data);
			}
			return text;
		}

		private void decodeBitmap(byte[] data) {
			// The callback owns its bitmap until getBitmap returns it, so a disk bitmap replaced
			// by fresh bytes is recycled here.
			if (mBitmap != null) {
				mBitmap.recycle();
				mBitmap = null;
			}

			if (data != null && data.length > 0) {
				mBitmap = FileUtils.decodeSampledBytes(data, photoToLoad.width, photoToLoad.height);
			}
		}
		
		public String getImageCacheFileName() {
			return ImageDiskCacheDefined.getImageCacheFileName(photoToLoad.url);
		}
		
		public String getImageLastModifiedCacheFileName() {
			return ImageDiskCacheDefined.getImageLastModifiedCacheFileName(getImageCacheFileName());
		}
		
		public String getImageEtagCacheFileName() {
			return ImageDiskCacheDefined.getImageEtagCacheFileName(getImageCacheFileName());
		}
		
		@Override
		public void onFinish(byte[] responseData, DataCallback.DataFlag flag) throws Exception {
			if (responseData != null && responseData.length > 0) {
				decodeBitmap(responseData);
				
				String cacheFileName = getImageCacheFileName();
				boolean writed = mNewsAppServiceImpl.putCache(cacheFileName, responseData);

				// Headers are saved only if the image write succeeded, so the validators always
				// describe bytes on disk.
				if (writed && flag != null && flag.dataHeads != null) {
		            String last_modified = flag.dataHeads.get("last-modified");
		            if (StringUtils.isNotBlank(last_modified)) {
		            	mNewsAppServiceImpl.putCache(getImageLastModifiedCacheFileName(), last_modified.getBytes());
		            }
		            
		            String etag = flag.dataHeads.get("etag");
		            if (StringUtils.isNotBlank(etag)) {
		            	mNewsAppServiceImpl.putCache(getImageEtagCacheFileName(), etag.getBytes());
		            }
				}
				
			}
		}
		
		@Override
		public void onError(Exception e) {
			// A 404 deletes the disk files, but any bitmap already decoded from disk stays in
			// mBitmap for this load.
			if (e instanceof HTTPException && ((HTTPException)e).getCode() == HttpURLConnection.HTTP_NOT_FOUND) {
			    deleteDiskCacheFile();
			}
		}	
	}
	
	class PhotosLoader implements Runnable {
		PhotoToLoad mPhotoToLoad;

		PhotosLoader(PhotoToLoad photoToLoad) {
			mPhotoToLoad = photoToLoad;
		}

		@Override
		public void run() {
			// The view is checked three times, before loading, after loading and after caching,
			// because it can be rebound to another url at any moment.
			if (!checkImageViewReused(mPhotoToLoad)) {
				Bitmap mBitmap = getBitmap(mPhotoToLoad);
				if (mBitmap != null) {
					if (checkImageViewReused(mPhotoToLoad)) {
						// Recycling is possible here because this bitmap was never cached or
						// shown, so nothing else holds it.
						if (mBitmap != null) mBitmap.recycle();
						return;
					} else {
						// Cached before the last check, so a later request for the same key reuses
						// it even if this view has moved on.
						mCache.put(cacheKey(mPhotoToLoad), mBitmap);
						if (!checkImageViewReused(mPhotoToLoad)) {
							BitmapDisplayer displayer = new BitmapDisplayer(mBitmap, mPhotoToLoad);
							// The view's context must be an Activity to post to its UI thread; a
							// finishing activity gets nothing posted.
							Activity a = (Activity) mPhotoToLoad.imageView.getContext();
							if (a != null && !a.isFinishing()) {
								a.runOnUiThread(displayer);
							}
						return;
						}
					}
				}
			}
		}
	}
}

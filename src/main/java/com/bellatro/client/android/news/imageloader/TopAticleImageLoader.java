/*
 * Loads headline article images through ImageLoader and scales them to the screen width. The
 * constructor reads the screen width in pixels once. displayAticleImage checks the memory cache,
 * keyed by URL and size, and on a miss shows the default image and queues a TopAticlePhotoToLoad.
 * The callback from newGetBitmapDataCallback names the disk file by content id. getBitmap scales
 * each fetched image to the full screen width and keeps its aspect ratio.
 */
package com.bellatro.client.android.news.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.bellatro.client.android.imageloader.ImageDiskCacheDefined;
import com.bellatro.client.android.imageloader.ImageLoader;
import com.bellatro.client.android.news.service.NewsAppServiceImpl;

/**
 * 头条文章图片加载者
 */
public class TopAticleImageLoader extends ImageLoader {

    /** 屏幕宽度*/
    private int mScreenWidth;

    public TopAticleImageLoader(Context c, int cacheMaxSize, int defaultResouceId) {
        super(c, cacheMaxSize, defaultResouceId);
        // The width is taken once at construction, so later changes in screen width, such as
        // rotation, do not update it.
        DisplayMetrics d = c.getResources().getDisplayMetrics();
        mScreenWidth = d.widthPixels;
    }

    /**
     * 显示图片
     * @param imageView 目标view
     * @param defaultResouceId 默认显示图片
     * @param contentId 文章id
     * @param url 图片url
     * @param width 宽
     * @param height 高
     */
    public void displayAticleImage(ImageView imageView, int defaultResouceId,
            int contentId, String url, int width, int height) {
        mImageViews.put(imageView, url);
        Bitmap mBitmap = mCache.get(cacheKey(url, width, height));
        if (mBitmap != null && !mBitmap.isRecycled()) {
            imageView.setImageBitmap(mBitmap);
        } else {
            // Unlike the site icon loader, there is no check for -1 here, so the default resource
            // is always set.
            imageView.setImageResource(defaultResouceId);
            queuePhoto(new TopAticlePhotoToLoad(imageView, defaultResouceId, contentId, url, width,
                    height));
        }
    }

    /**
     * 获取图片，按屏幕宽度缩放
     */
    @Override
    public Bitmap getBitmap(PhotoToLoad p) {
        Bitmap mDefaultBitmap = null;
        Bitmap src = super.getBitmap(p);
        if (src != null) {
            // Screen 1080 wide and a 540×300 source give scale 2.0, so the result is 1080×600. A
            // 2160-wide source gives 0.5 and is reduced.
            float scale = mScreenWidth * 1.0f / src.getWidth();
            try {
                // Passing false disables filtering, so scaling uses nearest-neighbour sampling. At
                // the same size the source itself comes back, and it is then kept.
                mDefaultBitmap = Bitmap.createScaledBitmap(src, mScreenWidth,
                        (int)(src.getHeight() * scale), false);
                // When a new bitmap was made, the source is freed at once to release its memory.
                if (mDefaultBitmap != src) src.recycle();
            } catch (OutOfMemoryError e) {
                // If memory runs out, the unscaled source is returned, so callers may get an image
                // that is not screen-wide.
                mDefaultBitmap = src;
            }

        }
        // Null when the base returned no bitmap.
        return mDefaultBitmap;
    }

    /* (non-Javadoc)
     * @see com.bellatro.client.android.imageloader.ImageLoader#newGetBitmapDataCallback(com.bellatro.client.android.imageloader.ImageLoader.PhotoToLoad)
     */
    @Override
    protected GetBitmapDataCallback newGetBitmapDataCallback(PhotoToLoad p) {
        // The cast holds for requests queued by displayAticleImage. Any other PhotoToLoad throws
        // ClassCastException.
        return new GetTopAticleBitmapDataCallback(getAppService(), (TopAticlePhotoToLoad)p);
    }

    /**
     * 获取图片callback
     */
    public static class GetTopAticleBitmapDataCallback extends GetBitmapDataCallback {

        /** 图片信息*/
        private TopAticlePhotoToLoad mPhotoToLoad;

        /**
         * @param s 服务
         * @param p 获取图片信息
         */
        public GetTopAticleBitmapDataCallback(NewsAppServiceImpl s, TopAticlePhotoToLoad p) {
            super();
            this.mPhotoToLoad = p;
            // mPhotoToLoad is set before init, so contentId can already be read if init asks for
            // the cache file name.
            init(s, p);
        }

        /* (non-Javadoc)
         * @see com.bellatro.client.android.imageloader.ImageLoader.GetBitmapDataCallback#getImageCacheFileName()
         */
        @Override
        public String getImageCacheFileName() {
            // Named by content id, so every image URL for one article maps to the same disk file.
            return ImageDiskCacheDefined
                    .getNewsIndustryTopAticleImageLocalFileCacheFileName(mPhotoToLoad.contentId);
        }
    }

    /**
     * 图片信息
     */
    static class TopAticlePhotoToLoad extends PhotoToLoad {

        public int contentId;

        public TopAticlePhotoToLoad(ImageView imageView, int defaultResouceId, int contentId,
                String url, int width, int height) {
            super();
            this.imageView = imageView;
            this.defaultResouceId = defaultResouceId;
            this.contentId = contentId;
            this.url = url;
            this.width = width;
            this.height = height;
        }

    }

}

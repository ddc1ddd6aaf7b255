/*
 * Loads website icons on top of the ImageLoader base class. displaySiteIcon records the URL for
 * the view, shows a bitmap from memory if one is cached, and otherwise shows the default image and
 * queues a WebSiteIconPhotoToLoad. For each queued request the base asks newGetBitmapDataCallback
 * for a callback that names the disk cache file by site id. getBitmap then draws the fetched image
 * onto a white background. mImageViews and mCache are state inherited from the base.
 */
package com.bellatro.client.android.news.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.widget.ImageView;

import com.bellatro.client.android.imageloader.ImageDiskCacheDefined;
import com.bellatro.client.android.imageloader.ImageLoader;
import com.bellatro.client.android.news.service.NewsAppServiceImpl;

/**
 * 网站图标图片加载者
 */
public class SiteIconImageLoader extends ImageLoader {

    /**
     * Multiplication binds before concatenation, so site id 12 gives the segment 12000.pngpad.png.
     * Ids above 2147483 overflow int and wrap to a negative number.
     */
    public static final String getSiteIconLogoUrl(int mSiteId) {
        return "http://newsapp.example/pic/websit/" + mSiteId * 1000 + ".pngpad.png";
    }

    public SiteIconImageLoader(Context c, int cacheMaxSize, int defaultResouceId) {
        super(c, cacheMaxSize, defaultResouceId);
    }

    /**
     * 显示图片
     * @param imageView 目标view
     * @param defaultResouceId 默认显示图片
     * @param siteId 网站id
     * @param url 图片url
     * @param width 宽
     * @param height 高
     */
    public void displaySiteIcon(ImageView imageView, int defaultResouceId,
            int siteId, String url, int width, int height) {
        // The view's URL is recorded before either branch, so it is set whether or not the bitmap
        // comes from cache.
        mImageViews.put(imageView, url);

        // The key combines URL, width and height, so the same URL at another size is a separate
        // entry.
        Bitmap mBitmap = mCache.get(cacheKey(url, width, height));
        // A recycled bitmap cannot be drawn, so it is treated as a cache miss.
        if (mBitmap != null && !mBitmap.isRecycled()) {
            imageView.setImageBitmap(mBitmap);
        } else {
            // With -1, whatever the view already shows is left in place until the load ends.
            if (defaultResouceId != -1) {
                imageView.setImageResource(defaultResouceId);
            }
            queuePhoto(new WebSiteIconPhotoToLoad(imageView, defaultResouceId, siteId, url,
                    width, height));
        }
    }

    /**
     * 获取图片，绘制在白色背景上
     */
    @Override
    public Bitmap getBitmap(PhotoToLoad p) {
        Bitmap dst = null;
        Bitmap b = super.getBitmap(p);
        if (b != null && !b.isRecycled()) {
            // Makes a fresh ARGB_8888 bitmap of the source's size. Filling it white and drawing
            // the source at the origin makes transparent areas appear white.
            dst = Bitmap.createBitmap(b.getWidth(), b.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(dst);
            canvas.drawColor(Color.WHITE);
            canvas.drawBitmap(b, 0, 0, null);
            canvas.save();

            // The source is freed after copying, so only dst may be used afterward. When the base
            // returns null or a recycled bitmap, the result is null.
            b.recycle();
        }

        return dst;
    }

    /* (non-Javadoc)
     * @see com.bellatro.client.android.imageloader.ImageLoader#newGetBitmapDataCallback(com.bellatro.client.android.imageloader.ImageLoader.PhotoToLoad)
     */
    @Override
    protected GetBitmapDataCallback newGetBitmapDataCallback(PhotoToLoad p) {
        // The cast holds for requests queued by displaySiteIcon. Any other PhotoToLoad reaching
        // here throws ClassCastException.
        return new GetWebSiteIconBitmapDataCallback(getAppService(), (WebSiteIconPhotoToLoad)p);
    }

    /**
     * 获取图片callback
     */
    public static class GetWebSiteIconBitmapDataCallback extends GetBitmapDataCallback {

        /** 图片信息*/
        private WebSiteIconPhotoToLoad mPhotoToLoad;

        /**
         * @param s 服务
         * @param p 获取图片信息
         */
        public GetWebSiteIconBitmapDataCallback(NewsAppServiceImpl s, WebSiteIconPhotoToLoad p) {
            super();
            this.mPhotoToLoad = p;
            // mPhotoToLoad is set before init, so siteId can already be read if init asks for the
            // cache file name.
            init(s, p);
        }

        /* (non-Javadoc)
         * @see com.bellatro.client.android.imageloader.ImageLoader.GetBitmapDataCallback#getImageCacheFileName()
         */
        @Override
        public String getImageCacheFileName() {
            // The file is named by site id, not URL, so different URLs for one site share a disk
            // file.
            return ImageDiskCacheDefined
                    .getNewsIndustrySiteIconLocalFileCacheFileName(mPhotoToLoad.siteId);
        }
    }

    /**
     * 图片信息
     */
    static class WebSiteIconPhotoToLoad extends PhotoToLoad {

        public int siteId;

        public WebSiteIconPhotoToLoad(ImageView imageView, int defaultResouceId, int siteId,
                String url, int width, int height) {
            super();
            this.imageView = imageView;
            this.defaultResouceId = defaultResouceId;
            this.siteId = siteId;
            this.url = url;
            this.width = width;
            this.height = height;
        }

    }

}

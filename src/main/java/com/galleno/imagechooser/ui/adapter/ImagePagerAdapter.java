/*
 * Feeds a ViewPager one full-size ImageView per file path in the list. The image file is decoded
 * when its page is created, and the view is removed when the pager drops that page. The object
 * handed back for each page is the view itself, which is why isViewFromObject compares by
 * identity.
 */
package com.galleno.imagechooser.ui.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bellatro.util.FileUtils;

import java.util.ArrayList;

/**
 * 图片浏览的适配器：每页一个ImageView，显示本地图片文件
 */
public class ImagePagerAdapter extends PagerAdapter {
    private final ArrayList<String> mDatas;

    private final Activity mActivity;

    public ImagePagerAdapter(ArrayList<String> datas, Activity activity) {
        mDatas = datas;
        mActivity = activity;
    }

    @Override
    public int getCount() {
        // The adapter keeps a reference to the caller's list rather than a copy, so the count
        // follows that list.
        return mDatas.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(mActivity);
        Bitmap bm = FileUtils.decodeFileSafely(mDatas.get(position), 1280, 1280);
        // 解码失败时留空
        if (bm != null) {
            imageView.setImageBitmap(bm);
        }
        // The view must be added to the container before it is returned, or the page stays blank.
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}

/*
 * Full-screen pager over one or more images: the intent gives the tapped image URL and optionally
 * the whole list. One PhotoView is built per URL, and the pager starts near the middle of the int
 * range at the tapped image. The title bar offers a save action, and onDestroy evicts the shown
 * URLs from the image loader's cache.
 */
package com.bellatro.client.android.news;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.bellatro.util.StringUtils;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;

/**
 * 查看图片的界面，支持缩放和左右滑动切换
 *
 */
public class LookImageActivity extends AbstractBaseActivity {
    public static final String EXTRA_IMAGE_URL = "extra_imageUrl";
    public static final String EXTRA_IMAGE_URL_ARRAY = "extra_imageUrlArray";

    private String imageUrl;
    ArrayList<PhotoView> photoViews;
    ArrayList<String> imageUrls;
    ViewPager viewPager;
    ProgressBar loadingBar;

    private final View.OnClickListener saveClickListener = new SaveImageClickListener(this);
    private PagerAdapter pagerAdapter = new LookImagePagerAdapter(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate so the base class's view lookups and init hooks
        // see it.
        super.setContentView(R.layout.look_image);
        super.onCreate(savedInstanceState);

        this.loadingBar = findViewById(R.id.loading_bar);
        this.viewPager = findViewById(R.id.viewPager);

        this.imageUrl = getIntent().getStringExtra(EXTRA_IMAGE_URL);
        this.imageUrls = getIntent().getStringArrayListExtra(EXTRA_IMAGE_URL_ARRAY);

        if (StringUtils.isBlank(imageUrl)) {
            // finish only schedules the close, so the title bar setup below still runs.
            finish();
        } else {
        	if(imageUrls == null){
        		imageUrls = new ArrayList<String>();
        	}
            if (imageUrls.isEmpty() && StringUtils.isNotBlank(imageUrl)) {
                imageUrls.add(imageUrl);
            }

            int index = 0;
            for (int i = 0; i < imageUrls.size(); i++) {
                // There is no break, so the last matching position wins: for [a, b, a] with a
                // tapped, index is 2.
                if (imageUrl.equals(imageUrls.get(i))) {
                    index = i;
                }
            }

            photoViews = new ArrayList<PhotoView>(imageUrls.size());
            for (int i = 0; i < imageUrls.size(); i++) {
                PhotoView photoView = new PhotoView(this);
                photoView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                photoViews.add(photoView);
            }
            // Lists of two or three images are doubled, so both lists hold 4 or 6 entries with
            // matching lengths; index still points into the first copy.
            if (imageUrls.size() > 1 && imageUrls.size() < 4) {
                for (int i = 0; i < imageUrls.size(); i++) {
                    PhotoView photoView = new PhotoView(this);
                    photoView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    photoViews.add(photoView);
                }
                imageUrls.addAll(imageUrls);
            }
            this.viewPager.setAdapter(pagerAdapter);
            // This is a multiple of the page count near the middle of the range: with 4 pages,
            // 1073741823 % 4 is 3, giving 1073741820. Adding index then leaves a remainder of
            // index when divided by the page count.
            int currentPost = (Integer.MAX_VALUE / 2 -
                    (Integer.MAX_VALUE / 2 % this.photoViews.size()));
            this.viewPager.setCurrentItem(currentPost + index);
        }

        getTitleBar().titleLabel.setText(R.string.text_look_image);
        getTitleBar().showBackButton();
        getTitleBar().navRightLayout.setVisibility(View.VISIBLE);
        getTitleBar().navRightButton.setVisibility(View.GONE);
        getTitleBar().navRightText.setVisibility(View.VISIBLE);
        getTitleBar().navRightText.setText(R.string.text_save);
        getTitleBar().navRightText.setOnClickListener(saveClickListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (null != imageUrls && false == imageUrls.isEmpty()) {
            for (final String imageUrl : imageUrls) {
                if (StringUtils.isNotBlank(imageUrl)) {
                    getImageLoader().removeFromCache(imageUrl);
                }
            }
        }
    }
}

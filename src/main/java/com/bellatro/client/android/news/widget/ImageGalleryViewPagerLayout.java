/*
 * Shows a swipeable strip of banner images with a row of indicator dots, and opens a target screen
 * when an image is tapped. init or setup must run first: setup inflates the layout, injects the
 * pager and dot group, and binds one adapter and one page listener, and the later calls use those
 * views and the inflater it stores. setBanners then rebuilds imageViews and indicatorViews from
 * the banner list, notifies the adapter and jumps the pager to a starting page.
 * IndicatorPageListener is built with this layout and reads indicatorViews to move the highlighted
 * dot as pages change.
 */
package com.bellatro.client.android.news.widget;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.bellatro.client.android.news.AbstractBaseActivity;
import com.bellatro.client.android.news.NewsDetailActivity;
import com.bellatro.client.android.news.R;
import com.bellatro.client.android.news.WebContentActivity;
import com.bellatro.client.android.news.bean.BannerBean.LinksBean;
import com.bellatro.client.android.news.helper.DraweeImageHelper;
import com.bellatro.util.StringUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class ImageGalleryViewPagerLayout extends RelativeLayout implements View.OnClickListener {

    /**
     * Both injected fields are filled by ViewUtils.inject from rootView in setup, so they stay
     * null until setup runs.
     */
    @ViewInject(R.id.indicatorGroup)
    private ViewGroup indicatorGroup;

    @ViewInject(R.id.viewPager)
    public MyViewPager viewPager;

    private View rootView;

    private final ArrayList<String> urls = new ArrayList<String>();

    private AbstractBaseActivity activity;

    private int placeholderImage;
    /**
     * Page views in pager order; setBanners rebuilds it, including any repeated copies.
     */
    public final ArrayList<SimpleDraweeView> imageViews = new ArrayList<SimpleDraweeView>();

    /**
     * One dot per banner image, in banner order; IndicatorPageListener indexes it by page position
     * modulo its size.
     */
    final List<ImageView> indicatorViews = new ArrayList<ImageView>();

    private int imageWidth, imageHeight;

    private LayoutInflater inflater;

    private boolean initialized = false;

    /**
     * A single adapter built with this layout; setBanners notifies it instead of setting a new
     * one.
     */
    private final PagerAdapter adapter = new BannerPagerAdapter(this);

    public ImageGalleryViewPagerLayout(final Context context) {
        super(context);
    }

    public ImageGalleryViewPagerLayout(final Context context, final AttributeSet atts) {
        super(context, atts);
    }

    public ImageGalleryViewPagerLayout(final Context context, final AttributeSet atts, final int defStyle) {
        super(context, atts, defStyle);
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new IndicatorPageListener(ImageGalleryViewPagerLayout.this);

    /**
     * Only the first call does any work; setup sets initialized, so later calls return this
     * without touching the activity or the sizes.
     */
    public ImageGalleryViewPagerLayout init(final AbstractBaseActivity activity) {
        if (!initialized) {
            this.imageWidth = getResources().getDisplayMetrics().widthPixels;
            // Example: a 1080-pixel-wide screen gives 1080 * 345 / 580 = 642, and setup then
            // recomputes 1080 * 642 / 1080 = 642, so the ratio holds.
            this.imageHeight = (int) (this.imageWidth * 345.0F / 580f);
            return setup(activity, imageWidth, imageHeight);
        }

        return this;
    }

    /**
     * @param activity
     *            Activity
     * @param width
     *            要设置的图片宽度
     * @param height
     *            要设置的图片高度，如果height==0，则自动调整成15:4
     */
    public ImageGalleryViewPagerLayout setup(final AbstractBaseActivity activity, final int width, final int height) {
        this.activity = activity;
        this.inflater = activity.getLayoutInflater();
        // rootView is inflated and injected only once, so repeated setup calls reuse the same
        // pager and dot group.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.image_gallery_view_pager_layout, null, false);
            ViewUtils.inject(this, rootView);
        }
        this.imageWidth = getResources().getDisplayMetrics().widthPixels;

        if (height == 0) {
            // Example: 1080 pixels wide gives 1080 * 200 / 750 = 288.
            this.imageHeight = (int) (this.imageWidth * 200.0F / 750f);
        } else {
            // The width argument serves only as the denominator of the ratio; the pager always
            // spans the display width.
            this.imageHeight = (int) ((float) this.imageWidth * height / width);
        }

        final LayoutParams params = new LayoutParams(this.imageWidth, this.imageHeight);
        this.viewPager.setLayoutParams(params);
        this.viewPager.setAdapter(this.adapter);
        this.viewPager.setOnPageChangeListener(pageChangeListener);
        // Clears any children and puts rootView in as the only child.
        removeAllViews();
        this.addView(rootView, 0);

        initialized = true;

        return this;
    }

    /**
     * Applies the same sizing rule as setup to the pager alone; image views already built keep
     * their earlier size.
     */
    public void setImageSize(final int width, final int height) {
        this.imageWidth = getResources().getDisplayMetrics().widthPixels;

        if (height == 0) {
            this.imageHeight = (int) (this.imageWidth * 200.0F / 750f);
        } else {
            this.imageHeight = (int) ((float) this.imageWidth * height / width);
        }

        final LayoutParams params = new LayoutParams(this.imageWidth, this.imageHeight);
        this.viewPager.setLayoutParams(params);
    }

    public void setNeedIndicator(boolean need) {
        if (need) {
            this.indicatorGroup.setVisibility(View.VISIBLE);
        } else {
            this.indicatorGroup.setVisibility(View.GONE);
        }
    }

    /**
     * True only when both lists are non-null, non-empty, of equal length and equal element by
     * element in order; two empty lists count as different.
     */
    public boolean sameUrls(List<String> feedPicUrls, List<String> picUrls) {
        boolean isSame = false;
        if (feedPicUrls != null && picUrls != null && feedPicUrls.size() > 0 && picUrls.size() > 0) {
            if (feedPicUrls.size() == picUrls.size()) {
                for (int i = 0; i < feedPicUrls.size(); i++) {
                    if (!feedPicUrls.get(i).equals(picUrls.get(i))) {
                        return isSame;
                    }
                }

                isSame = true;
            }
        }

        return isSame;
    }

    public void setPlaceholderImage(int placeholderImage) {
        this.placeholderImage = placeholderImage;
    }

    public ImageGalleryViewPagerLayout setBanners(List<LinksBean> banners) {
        // An empty list leaves the current pages, dots and sizes untouched.
        if (!banners.isEmpty()) {

            List<String> picUrls = new ArrayList<>();
            List<LinksBean> needRemoves = new ArrayList<LinksBean>();
            for (LinksBean temp : banners) {
                if (StringUtils.isNotBlank(temp.getPic())) {
                    picUrls.add(temp.getPic());
                } else {
                    needRemoves.add(temp);
                }
            }

            // Banners without a picture are removed from the caller's own list, so that
            // banners.get(i) lines up with picUrls.get(i) below.
            for (LinksBean linksBean : needRemoves) {
                banners.remove(linksBean);
            }

            this.imageViews.clear();
            this.indicatorViews.clear();

            this.urls.clear();

            this.urls.addAll(picUrls);
            // 添加到viewPager的数量
            final int dotCount = this.urls.size();

            SimpleDraweeView curImage;
            for (int i = 0; i < this.urls.size(); i++) {
                curImage = (SimpleDraweeView) inflater.inflate(
                        R.layout.item_viewpager_simpledraweeview_image, null, false);
                if (placeholderImage > 0) {
                    curImage.getHierarchy().setPlaceholderImage(placeholderImage);
                }
                curImage.setLayoutParams(new ViewGroup.LayoutParams(this.imageWidth, this.imageHeight));
                // Each image carries its banner under tag_bean, which onClick reads to decide
                // where to go.
                curImage.setTag(R.id.tag_bean, banners.get(i));
                curImage.setOnClickListener(this);
                DraweeImageHelper.setImageUrl(curImage, picUrls.get(i));
                this.imageViews.add(curImage);

            }

            this.indicatorGroup.removeAllViews();

            View indicatorView;
            ImageView dotImg;
            for (int i = 0; i < dotCount; i++) {
                indicatorView = inflater.inflate(R.layout.image_pager_indicator, null);
                dotImg = (ImageView) indicatorView.findViewById(R.id.image);
                dotImg.setImageResource(R.drawable.reg_pager_indicator_focused);
                // The first dot starts with reg_pager_indicator, the drawable
                // IndicatorPageListener also gives the selected page's dot; the other dots get
                // reg_pager_indicator_focused.
                if (i == 0) {
                    dotImg.setImageResource(R.drawable.reg_pager_indicator);
                }

                this.indicatorViews.add(dotImg);
                this.indicatorGroup.addView(indicatorView);
            }

            // With two or three images the whole set is appended twice more, so 2 banners give 6
            // pages and 3 give 9, while the dots stay at the banner count.
            if (imageViews.size() > 1 && imageViews.size() <= 3) {
                for (int j = 0; j < 2; j++) {
                    for (int i = 0; i < this.urls.size(); i++) {
                        curImage = (SimpleDraweeView) inflater.inflate(
                                R.layout.item_viewpager_simpledraweeview_image, null, false);
                        if (placeholderImage > 0) {
                            curImage.getHierarchy().setPlaceholderImage(placeholderImage);
                        }
                        curImage.setLayoutParams(new ViewGroup.LayoutParams(this.imageWidth, this.imageHeight));
                        curImage.setTag(R.id.tag_bean, banners.get(i));
                        curImage.setOnClickListener(this);
                        DraweeImageHelper.setImageUrl(curImage, picUrls.get(i));
                        this.imageViews.add(curImage);

                    }
                }

            }

            // The pager keeps the adapter set in setup; the change makes it build all pages anew.
            // Setting the adapter again on a laid-out pager filled pages from 0, and the jump below
            // then stepped through every page up to the middle one.
            this.adapter.notifyDataSetChanged();
            // 将viewpager设置到中间位置
            if (imageViews.size() > 1) {
                int centerIndex = 1073741823;
                // Rounds 1073741823 (Integer.MAX_VALUE / 2) down to a multiple of the page count,
                // so position modulo size points at the first image: with 6 pages it gives
                // 1073741820.
                int setCurrentIndex = centerIndex - centerIndex % imageViews.size();
                this.viewPager.setCurrentItem(setCurrentIndex);
            }

            // A single banner hides the dots but keeps their space, since INVISIBLE is used rather
            // than GONE.
            if (this.indicatorViews.size() > 1) {
                this.indicatorGroup.setVisibility(View.VISIBLE);
            } else {
                this.indicatorGroup.setVisibility(View.INVISIBLE);
            }

            ViewGroup.LayoutParams layoutParams = this.viewPager.getLayoutParams();
            // When every banner lacked a picture the pager collapses to zero size; otherwise it
            // gets the computed image size back.
            if (dotCount == 0) {
                layoutParams.width = 0;
                layoutParams.height = 0;
                this.viewPager.setLayoutParams(layoutParams);
            } else {
                layoutParams.width = this.imageWidth;
                layoutParams.height = this.imageHeight;
                this.viewPager.setLayoutParams(layoutParams);
            }
        }
        return this;
    }

    @Override
    public void onClick(View v) {
        // Any tagged tap is first reported as a click_banner tracking event with the banner id.
        if (v.getTag(R.id.tag_bean) != null) {
            LinksBean banner = (LinksBean) v.getTag(R.id.tag_bean);

            this.activity.getApiClient().pushTrackEvent("click_banner", null, null, null, null, String.valueOf(banner.getId()));
            // Type 1 opens WebContentActivity with the banner URL, or an empty string when the URL
            // is blank. Type 0 opens NewsDetailActivity with the site, news and industry ids. Any
            // other type is only tracked.
            if (banner.getType() == 1) {
                String url = null;
                if (StringUtils.isNotBlank(banner.getUrl())) {
                    url = banner.getUrl();
                } else {
                    url = "";
                }

                final Intent intent = new Intent(activity, WebContentActivity.class);
                intent.putExtra("extra_url", url);
                intent.putExtra("extra_labelTitle", getContext().getString(R.string.text_loading));
                intent.putExtra("extra_botoom_view_show", true);
                intent.putExtra("extar_back_action", false);
                activity.startActivity(intent);
            } else if (banner.getType() == 0) {
                final Intent intent = new Intent(this.activity, NewsDetailActivity.class);
                intent.putExtra("extra_site_id", banner.getWebSitId());
                intent.putExtra("extra_news_id", banner.getNewsId());
                intent.putExtra("extra_industry_id", banner.getInid());
                activity.startActivity(intent);
            }
        }
    }

    /**
     * Delegates to MyViewPager, which starts only when the adapter has more than one page.
     */
    public void startAutoScroll() {
        this.viewPager.startAutoScroll();
    }

}

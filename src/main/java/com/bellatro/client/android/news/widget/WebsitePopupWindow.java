/*
 * A full-width popup of a given height that lists website names as tappable labels, wrapping
 * across rows in a FlowLayout inside a scroll view. Each label is tagged with its index in the
 * websites list and shares itemClickListener. selectWebsite restyles the labels to mark one as
 * chosen.
 */
package com.bellatro.client.android.news.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bellatro.client.android.news.R;
import com.bellatro.client.android.news.bean.IndustryAndWebsiteBean.IndustryTreeBean.WebsitsBean;
import com.bellatro.util.DisplayUtils;

import java.util.List;

public class WebsitePopupWindow extends PopupWindow {

    OnWebsiteSelectedListener listener;
    public final View.OnClickListener itemClickListener = new WebsiteItemClickListener(this);
    private FlowLayout flexLayout;
    private Context context;

    public WebsitePopupWindow(Context context, int height, List<WebsitsBean> websites){
        this.context = context;
        ScrollView view = (ScrollView) View.inflate(context, R.layout.select_website, null);
        flexLayout = new FlowLayout(context);
        flexLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Padding goes through DisplayUtils.dpToPx, while the spacing values below are passed to
        // FlowLayout as plain pixel counts.
        flexLayout.setPadding(DisplayUtils.dpToPx(15), DisplayUtils.dpToPx(20), DisplayUtils.dpToPx(20), DisplayUtils.dpToPx(20));
        flexLayout.setVerticalSpacing(15);
        flexLayout.setHorizontalSpacing(20);

        for (int i = 0; i < websites.size(); i++) {
            TextView websiteTextview = (TextView) View.inflate(context, R.layout.item_website_textview, null);
            websiteTextview.setHeight(DisplayUtils.dpToPx(28));
            websiteTextview.setPadding(DisplayUtils.dpToPx(10), 0, DisplayUtils.dpToPx(10), 0);
            websiteTextview.setText(websites.get(i).getName());
            // The Integer tag is the label's index, which matches its child index in flexLayout
            // because the labels are added in list order.
            websiteTextview.setTag(i);
            websiteTextview.setOnClickListener(itemClickListener);
            flexLayout.addView(websiteTextview);
        }

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(height);
        view.addView(flexLayout);
        setContentView(view);
    }

    public void selectWebsite(int position) {
        // The child index is taken as the website index; a position outside the range leaves every
        // label unselected.
        for (int i = 0; i < flexLayout.getChildCount(); i++) {
            TextView websiteTextview = (TextView) flexLayout.getChildAt(i);
            // The selected label gets the white color resource and the rest get a fixed grey, each
            // alongside its selected state.
            if (position == i) {
                websiteTextview.setSelected(true);
                websiteTextview.setTextColor(context.getResources().getColor(R.color.white));
            } else {
                websiteTextview.setTextColor(Color.parseColor("#5F5A5A"));

                websiteTextview.setSelected(false);
            }
        }
    }



    public void setOnWebsiteSelectedListener(OnWebsiteSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnWebsiteSelectedListener {
        void onSelected(int index);
    }
}

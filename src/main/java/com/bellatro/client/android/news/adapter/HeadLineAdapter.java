/*
 * Shows headline rows. Each row view is inflated once from item_headline_new, and its child views
 * are injected into a holder stored as the view's tag. Recycled views reuse that holder. The
 * holder's bind reads the item at the position and fills the picture, title, hit count, source
 * name and source logo.
 */
package com.bellatro.client.android.news.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.bellatro.util.StringUtils;
import com.bellatro.client.android.news.R;
import com.bellatro.client.android.news.bean.HeadLineAdapterBean;
import com.bellatro.client.android.news.helper.DraweeImageHelper;
import com.bellatro.client.android.news.helper.ImageResizer;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * @Module 头条adapter
 */
public class HeadLineAdapter extends AbstractBaseAdapter {

	public HeadLineAdapter(Context context, ViewGroup parent) {
		super(context, parent);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HeadLineViewHolder holder;
		// convertView is null only when the list has no view to recycle; otherwise its tag already
		// holds the holder set below.
		if (convertView == null){
			holder = new HeadLineViewHolder();
			convertView = inflater.inflate(R.layout.item_headline_new, parent, false);
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (HeadLineViewHolder) convertView.getTag();
		}

		holder.bind(position);
		return convertView;
	}


	private class HeadLineViewHolder {

		/**
		 * 头条的图片 可无
		 */
		@ViewInject(R.id.image) SimpleDraweeView image;

		/**
		 * 头条标题
		 */
		@ViewInject(R.id.text_title) TextView title;

		/**
		 * 头条的浏览数量
		 */
		@ViewInject(R.id.text_browse_num) TextView browseCount;

		/**
		 * 头条的来源
		 */
		@ViewInject(R.id.text_src) TextView source;

		/**
		 * 头条来源的logo 可无
		 */
		@ViewInject(R.id.image_src) SimpleDraweeView sourceLogo;

		public void bind(int position) {
			// Every item in this adapter must be a HeadLineAdapterBean.LinksBean, or this cast
			// throws ClassCastException.
			HeadLineAdapterBean.LinksBean bean = (HeadLineAdapterBean.LinksBean) getItemAt(position);
			if (StringUtils.isBlank(bean.getPic())) {
				// Rows without a picture hide the image so the layout collapses; the else branch
				// makes it visible again because a recycled view may have been hidden.
				image.setVisibility(View.GONE);
			} else {
				DraweeImageHelper.setImageUrl(image, ImageResizer.resizeImageUrl(image, bean.getPic()));
				image.setVisibility(View.VISIBLE);
			}
			if (StringUtils.isNotBlank(bean.getArticleName())) {
				title.setText(bean.getArticleName());
			} else {
				title.setText("");
			}
			browseCount.setText(String.valueOf(bean.getHits()));
			if (StringUtils.isNotBlank(bean.getWebSitName())) {
				source.setText(bean.getWebSitName());
			} else {
				source.setText("");
			}

			// Only a null logo is replaced by an empty string; a blank but non-null logo is passed
			// through unchanged.
			if (bean.getWebSitLogo() == null) {
				DraweeImageHelper.setImageUrl(sourceLogo, "");
			} else {
				DraweeImageHelper.setImageUrl(sourceLogo, bean.getWebSitLogo());
			}
		}
	}
}

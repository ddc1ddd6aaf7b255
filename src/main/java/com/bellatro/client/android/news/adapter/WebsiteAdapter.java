/*
 * Shows website rows with a logo and a name. It inflates item_website once per row view and reuses
 * the injected holder when the view is recycled. bind casts each item to WebsitsBean and draws
 * either a blank white placeholder or the site's logo and name.
 */
package com.bellatro.client.android.news.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.bellatro.util.StringUtils;
import com.bellatro.client.android.news.R;
import com.bellatro.client.android.news.bean.IndustryAndWebsiteBean.IndustryTreeBean.WebsitsBean;
import com.bellatro.client.android.news.helper.DraweeImageHelper;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class WebsiteAdapter extends AbstractBaseAdapter{

	public WebsiteAdapter(Context context, ViewGroup parent) {
		super(context, parent);
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		WebsiteViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_website,parent,false);
			holder = new WebsiteViewHolder();
			ViewUtils.inject(holder,convertView);
			convertView.setTag(holder);
		} else {
			holder = (WebsiteViewHolder) convertView.getTag();
		}
		holder.bind(position);
		return convertView;
	}

	class WebsiteViewHolder {
		@ViewInject(R.id.layout_container)private LinearLayout container;
		@ViewInject(R.id.image)private SimpleDraweeView logo;
		@ViewInject(R.id.text_title)private TextView title;

		public void bind(int position) {
			WebsitsBean bean = (WebsitsBean) getItemAt(position);
			// A null item leaves the recycled row's previous contents in place.
			if (bean != null) {
				// id 为 -2 的项显示为空白
				if (bean.getId() == -2){
					logo.setImageResource(R.color.white);
					title.setText("");
					container.setBackgroundColor(getResources().getColor(R.color.white));
				} else {
					// The background is reset here because a recycled view may have last shown a
					// blank entry with a plain white background.
					container.setBackgroundResource(R.drawable.select_white_background);
					if (StringUtils.isNotBlank(bean.getLogo())) {
						// Blank logos, including null, are passed as an empty string rather than
						// as the bean's value.
						DraweeImageHelper.setImageUrl(logo,bean.getLogo());
					} else {
						DraweeImageHelper.setImageUrl(logo, "");
					}
					if (StringUtils.isNotBlank(bean.getName())) {
						title.setText(bean.getName());
					} else {
						title.setText("");
					}
				}
			}
		}
	}
}

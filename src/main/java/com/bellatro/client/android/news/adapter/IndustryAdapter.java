/*
 * Lists industry or website names as selectable text rows, recycling row views with an injected
 * holder. At most one row is marked selected: setSelectedPosition stores the index and redraws,
 * and bind compares each row's position with it. Items may be IndustryTreeBean or WebsitsBean, and
 * the name of either is shown.
 */
package com.bellatro.client.android.news.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bellatro.util.StringUtils;
import com.bellatro.client.android.news.R;
import com.bellatro.client.android.news.bean.IndustryAndWebsiteBean.IndustryTreeBean;
import com.bellatro.client.android.news.bean.IndustryAndWebsiteBean.IndustryTreeBean.WebsitsBean;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class IndustryAdapter extends AbstractBaseAdapter {

	/**
	 * -1 matches no position, so no row is selected until setSelectedPosition is called.
	 */
	private int selectedPosition = -1;

	public IndustryAdapter(Context context, ViewGroup parent) {
		super(context, parent);
	}

	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
			notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		IndustryViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_select_industry, parent, false);
			holder = new IndustryViewHolder();
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (IndustryViewHolder) convertView.getTag();
		}

		holder.bind(position);
		return convertView;
	}


	class IndustryViewHolder {
		@ViewInject(R.id.text_view)public TextView textView;

		public void bind(int position) {
			AdapterBean bean = getItemAt(position);
			// Both branches set selection and color every time because a recycled view may carry
			// the other state; after setSelectedPosition(2), only row 2 is selected with white
			// text and every other row gets the fixed grey.
			if (position == selectedPosition){
				textView.setSelected(true);
				textView.setTextColor(getResources().getColor(R.color.white));
			}else {
				textView.setTextColor(Color.parseColor("#5F5A5A"));
				textView.setSelected(false);
			}
			// For any other bean type, or a blank name, the text is not set here.
			if (bean instanceof IndustryTreeBean) {
				IndustryTreeBean industryBean = (IndustryTreeBean) getItemAt(position);
				if (industryBean != null && StringUtils.isNotBlank(industryBean.getName())) {
					textView.setText(industryBean.getName());
				}
			} else if (bean instanceof WebsitsBean) {
				WebsitsBean websitsBean = (WebsitsBean) getItemAt(position);
				if (websitsBean != null && StringUtils.isNotBlank(websitsBean.getName())) {
					textView.setText(websitsBean.getName());
				}
			}
		}
	}
}

/*
 * Lists the articles from the news collection service in reverse of the order queryAll returns
 * them, and opens a tapped one in WebNewsActivity. onCreate loads the list into the static
 * mCollections, and fillDatas then reverses it and attaches the adapter. The adapter and
 * ViewHolder both read mCollections directly on every call, so replacing that field changes what
 * the list shows once notifyDataSetChanged runs. onActivityResult re-queries and reverses the same
 * way, and both paths show the empty-state background only when the count is zero.
 */
package com.bellatro.client.android.news;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bellatro.client.android.news.service.CollectionBean;

import java.util.Collections;
import java.util.List;

/**
 * 我的收藏列表
 */
public class CollectionActivity extends AbstractBaseActivity {

	private ListView mLv_collection;
	private MyAdapter mAdapter;
	/**
	 * Static, so it is shared by every instance of this activity and can be read by the static
	 * ViewHolder, which holds no reference to the adapter or the activity.
	 */
	private static List<CollectionBean> mCollections;
	private LinearLayout ll_collection_background;//背景，当数据为空时展示

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setContentView(R.layout.sqt_collection);
		// setContentView runs before super.onCreate, so the layout is already in place when the
		// base class's onCreate runs.
		super.onCreate(savedInstanceState);
		mCollections = getNewsCollectionService().queryAll();
		mLv_collection = findViewById(R.id.lv_collection);
		ll_collection_background = findViewById(R.id.ll_collection_background);
		mLabelTitle.setText(R.string.my_collection);
		mNavLeftGroup.setVisibility(View.VISIBLE);
		mNavLeftControl.setImageResource(R.drawable.sqt_nav_control_back);
		mNavLeftControl.setOnClickListener(BACK_CLICK_LISTENER);
		mNavRightGroup.setVisibility(View.INVISIBLE);
		fillDatas();
	}

	private void fillDatas() {
		// Reverses the list object held by mCollections in place; each query is reversed exactly
		// once, here or in onActivityResult, so the order is never flipped back.
		Collections.reverse(mCollections);//倒序排列
		mAdapter = new MyAdapter();
		mLv_collection.setAdapter(mAdapter);
		mLv_collection.setOnItemClickListener(mOnItemClickListener);
		// With 3 items the background is GONE and the list shows; with 0 items it is VISIBLE.
		ll_collection_background.setVisibility(mAdapter.getCount() > 0 ? View.GONE : View.VISIBLE);//当无数据时，显示背景图
	}

	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mCollections.size();
		}

		@Override
		public Object getItem(int position) {
			return mCollections.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, so ids are not stable across a reload.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A null convertView means no recycled row is available, so a new one is inflated and
			// its holder stored as the tag; otherwise the stored holder is reused.
			if(convertView == null){
				convertView = getLayoutInflater().inflate(R.layout.sqt_item_collection, null);
				holder = new ViewHolder();
				holder.tv_title = convertView.findViewById(R.id.tv_title);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			// Rows 0, 2, 4 get the cell_0 background and rows 1, 3, 5 get cell_1; it is set on
			// every call because a recycled view keeps the background of the row it last showed.
			if(position % 2 == 0){
				convertView.setBackgroundResource(R.drawable.sqt_list_cell_0_background);
			}else{
				convertView.setBackgroundResource(R.drawable.sqt_list_cell_1_background);
			}
			holder.bindData(position);
			return convertView;
		}
	}
	
	static class ViewHolder{
		TextView tv_title;
		void bindData(int position){
			tv_title.setText(mCollections.get(position).mArticleName);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// requestCode and resultCode are not checked, so any result reloads the list; assigning a
		// new list is enough for the existing adapter, which reads the field on each call.
		mCollections = getNewsCollectionService().queryAll();
		Collections.reverse(mCollections);//倒序排列
		mAdapter.notifyDataSetChanged();
		ll_collection_background.setVisibility(mAdapter.getCount() > 0 ? View.GONE : View.VISIBLE);//当无数据时，显示背景图
	}

	private OnItemClickListener mOnItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// getItemAtPosition returns the adapter's getItem value, which is the CollectionBean
			// at that position.
			CollectionBean bean = (CollectionBean) parent.getItemAtPosition(position);
			Intent it = new Intent(getMainActivity(), WebNewsActivity.class);
			it.putExtra("extra_industyId", bean.mId);
			it.putExtra("extra_siteId", bean.mSiteId);
			// The plate id is always 0 when opening from this list.
			it.putExtra("extra_plateId", 0);
			it.putExtra("extra_newsId", bean.mNewsId);
			it.putExtra("extra_contentId", bean.mContentId);
			// Request code 100 brings control back to onActivityResult, which reloads the list
			// after the article screen closes.
			startActivityForResult(it,100);
			getMainActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	};
}

/*
 * Shows a grid of industry categories loaded from the news app service's industry tree whenever
 * the screen resumes with an empty adapter. Later resumes only relabel the entry with id -1000
 * with the current number of saved articles. Tapping that entry opens CollectionActivity, and
 * tapping a positive id records a click and opens NewsActivity or IndustryWebSitesActivity,
 * depending on the mode stored in preferences for that industry. The top bar's right text opens
 * FeedbackActivity. Back asks for confirmation, then finishes the activity and kills the process.
 */
package com.bellatro.client.android.news;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;

import com.bellatro.util.JsonUtils;
import com.bellatro.client.android.news.service.IndustryClickCountBean;
import com.bellatro.client.android.news.widget.IndustryListAdapter;
import com.bellatro.client.android.news.widget.IndustryListAdapter.IndustryAdapterBean;
import com.bellatro.client.android.service.DataCallback.DataFlag;
import com.bellatro.client.android.service.SimpleDataCallback;

import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 行业分类
 */
public final class IndustryActivity extends AbstractBaseActivity {

	private GridView mGridView;
	private IndustryListAdapter mAdapter;
	/**
	 * Set by launchData and read later on the UI thread to decide whether the adapter is cleared
	 * before new items are added.
	 */
	private boolean mIsRefresh;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setContentView(R.layout.sqt_grid_industry);
		super.onCreate(savedInstanceState);
		mGridView = findViewById(R.id.grid);
		mAdapter = new IndustryListAdapter(this);
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(mGridOnItemClickListener);
		mLabelTitle.setText(R.string.text_industry_list);
		mNavLeftGroup.setVisibility(View.INVISIBLE);
		mNavRightControl.setVisibility(View.GONE);
		//显示顶栏右边意见反馈
		mNavRightTextControl.setVisibility(View.VISIBLE);
		mNavRightTextControl.setText(R.string.feedback);
		mNavRightTextControl.setOnClickListener(mNavRightFeedbackOnClickListener);
	}
	
	/** 顶栏右边意见反馈点击监听器 */
	private final OnClickListener mNavRightFeedbackOnClickListener = new OnClickListener() {
	
		@Override
		public void onClick(View view) {
			Intent intent = new Intent(IndustryActivity.this, FeedbackActivity.class);
			startSlideActivity(intent);
		}
	};

	@Override
	protected void onResume() {
		// An empty adapter means nothing has been loaded yet, or the last load returned no items,
		// so the tree is fetched; otherwise the list is kept and only the saved-articles label is
		// updated.
		if (mAdapter.isEmpty()) {
			launchData(true);
		} else {
			IndustryAdapterBean bean = mAdapter.getItem(0);
			if(bean != null && bean.mId == -1000){
				//显示(我的收藏)，收藏的数量是动态的，在这里刷新
				int collection_number = getNewsCollectionService().queryAll().size();
				// For example, 3 saved articles gives the label 我的收藏(3); the label changes only
				// when the first item is the -1000 entry.
				bean.mName = "我的收藏"+"(" + collection_number + ")";
			}
			mAdapter.notifyDataSetChanged();
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		if (mAdapter != null) {
			mAdapter.recycleResouces();
		}
		super.onDestroy();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean r;
		// Only the press-down of the back key is consumed to open the exit confirmation; every
		// other event, including the back key's release, goes to super.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			exitDialog();
			r = true;
		} else {
			r = super.dispatchKeyEvent(event);
		}
		return r;
	}

	/**
	 * 退出提示
	 */
	final void exitDialog() {
		new AlertDialog.Builder(this).setMessage(R.string.confrim_logout)
		.setNegativeButton(R.string.text_cancel, ALERT_DIALOG_CANCEL_CLICK)
				.setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The activity finishes 100 ms after the dialog closes, and the process is
						// killed 900 ms after that, giving the fade-out time to run first.
						mHandler.postDelayed(new Runnable() {

							@Override
							public void run() {
								// 淡出关闭此Activity
								finish();
								overridePendingTransition(android.R.anim.fade_in,
										android.R.anim.fade_out);
								mHandler.postDelayed(new Runnable() {

									@Override
									public void run() {
										// 关闭整个进程
										Process.killProcess(Process.myPid());
									}
								}, 900);
							}
						}, 100);
					}
				}).show();
	}

	void launchData(boolean isrefresh) {
		this.mIsRefresh = isrefresh;
		getNewsAppService().doGetIndustryTree(
				new SimpleDataCallback<JSONObject>() {

					// Filled on the callback's side and then copied into the adapter inside the
					// UI-thread Runnable.
					final ArrayList<IndustryAdapterBean> mDataCaches = new ArrayList<IndustryAdapterBean>();

					@Override
					public void onStart() {
						showSimpleLoadDialog();
					}

					@Override
					public void onError(Exception e) {
						showServiceError(e);
					}

					Collection<? extends IndustryAdapterBean> parseIndustryArray(JSONObject responseJson) throws JSONException {
						JSONObject result = JsonUtils.optJSONObject(
								responseJson, "Result",
								JsonUtils.emptyObject);
						// A missing Result or industryTree yields an empty array, so the adapter
						// receives no items and the next resume fetches again.
						JSONArray industryArray = JsonUtils.optJSONArray(result, "industryTree", JsonUtils.emptyArray);
						return IndustryAdapterBean.convert(industryArray);
					}

					final void setAdapterData(JSONObject responseJson) throws JSONException {
						// Cleared before filling, so if onFinish runs more than once on this
						// callback, only the latest response stays in the cache.
						this.mDataCaches.clear();
						this.mDataCaches.addAll(parseIndustryArray(responseJson));
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// onResume always passes true, so old items are dropped; a false
								// value would append the new items after the existing ones.
								if (mIsRefresh) {
									mAdapter.clear();
								}
								mAdapter.addAll(mDataCaches);
								mAdapter.notifyDataSetChanged();
								// invalidateViews redraws every visible cell in addition to the
								// change notification.
								mGridView.invalidateViews();
							}
						});
					}

					@Override
					public void onFinish(JSONObject obj, DataFlag flag) throws Exception {
						setAdapterData(obj);
					}

					@Override
					public void onComplete() {
						dismissSimpleLoadDialog();
					}
				});
	}

	/**
	 * grid点击监听
	 */
	private OnItemClickListener mGridOnItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			IndustryAdapterBean bean = (IndustryAdapterBean) parent
					.getItemAtPosition(position);
			// The saved-articles entry uses -1000, which is not positive, so the branch below
			// never also runs for it.
			if (bean.mId == -1000) {//我的收藏
				Intent intent = new Intent(IndustryActivity.this,
						CollectionActivity.class);
				startSlideActivity(intent);
			}
			if (bean.mId > 0) {
				// The click is recorded before the navigation target is chosen, whichever mode
				// applies.
				getNewsIndustryClickCountService().addCount(
						new IndustryClickCountBean(bean.mId, 1, 1));
				Intent intent = new Intent();
				// Mode 0, which is also the default for an industry with no stored value, opens
				// NewsActivity, and mode 1 opens IndustryWebSitesActivity; the mode goes along as
				// extr_news_type.
				if(getLastIndustryNewsType(bean.mId) == 0){
					intent.setClass(IndustryActivity.this, NewsActivity.class);
					intent.putExtra("extr_news_type", 0);
				}else if(getLastIndustryNewsType(bean.mId) == 1){
					intent.setClass(IndustryActivity.this, IndustryWebSitesActivity.class);
					intent.putExtra("extr_news_type", 1);
				}
				intent.putExtra("extra_industryId", bean.mId);
				startSlideActivity(intent);
			}
		}
	};
	
	/**获取上次选中的行业分类的模式*/
	public int getLastIndustryNewsType(int industryId) {
		// A private preferences file. The key is the id as a decimal string, e.g. 12
		// becomes "12", and a missing key defaults to 0.
		SharedPreferences sp = getSharedPreferences("industryNewsType", MODE_PRIVATE);
		return sp.getInt(industryId + "", 0);
	}
}

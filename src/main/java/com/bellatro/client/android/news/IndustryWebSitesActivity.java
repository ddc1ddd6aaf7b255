/*
 * Shows one industry's screen: a looping gallery of top articles above a grid of website logos.
 * onCreate reads the industry id from the intent and wires both adapters. launchTopAticles then
 * fetches the articles asynchronously, while init fills the title bar and the grid from the
 * service's industry JSON. A background thread scrolls the gallery every three seconds; it is
 * driven by the shared flags mTopAticleGalleryAutoScroll and mTopAticleGalleryOnTouch, which
 * onPause and onResume toggle. A result for REQUEST_CODE_FILTER_INDUSTRY reloads both parts for
 * the returned id.
 */
package com.bellatro.client.android.news;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;

import com.bellatro.util.JsonUtils;
import com.bellatro.client.android.news.helper.StatisticsHelper;
import com.bellatro.client.android.news.adapter.TopAticleGalleryAdapter;
import com.bellatro.client.android.news.adapter.WebSiteGridAdapter;
import com.bellatro.client.android.news.adapterbean.TopAticleGalleryAdapterBean;
import com.bellatro.client.android.news.adapterbean.WebSiteGridAdapterBean;
import com.bellatro.client.android.news.service.IndustryClickCountBean;
import com.bellatro.client.android.news.widget.GuideGallery;
import com.bellatro.client.android.service.DataCallback;
import com.bellatro.client.android.service.SimpleDataCallback;

import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IndustryWebSitesActivity extends AbstractBaseActivity {
	/**
	 * Request code matched in onActivityResult to recognise the industry list's answer.
	 */
	public static final int REQUEST_CODE_FILTER_INDUSTRY = 801;
	/**
	 * Same string as NewsIndustryListActivity.EXTRA_INT_INDUSTRYID, so the id that screen returns
	 * is read back with this constant.
	 */
	public static final String EXTRA_INT_INDUSTRYID = "extra_industryId";
	private GridView grid;// 中间的网站excel
	private GuideGallery gallery;// 顶部的图的，向右滑（滑进来的效果，滑动有轮转效果）表示 文章的
	private TopAticleGalleryAdapter aticleAdapter;// 顶部的图滑动adapter
	private WebSiteGridAdapter siteLogoAdapter;// 中间的网站excel adapter
	private int industryId;// 要加载的行业id
	private JSONObject industryJson;// 用来显示的内容，标题等等
	/**
	 * While true, the auto-scroll thread keeps restarting its three second wait, so the gallery
	 * never moves under a finger.
	 */
	private boolean mTopAticleGalleryOnTouch = false;// 用来记录是否点击了顶部的图
	/**
	 * Loop condition of the auto-scroll thread; clearing it ends the thread after its current
	 * wait.
	 */
	private boolean mTopAticleGalleryAutoScroll = true;// 新页面用来重新记录滑动的

	/**
	 * Closes the running NewsActivity, if any, and opens the industry list for a result that
	 * onActivityResult handles.
	 */
	private final View.OnClickListener mLableTitleFilterIndustryOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (NewsActivity.instance != null) {
				NewsActivity.instance.finish();
			}
			Intent intent = new Intent(getMainActivity(), NewsIndustryListActivity.class);
			startActivityForResult(intent, REQUEST_CODE_FILTER_INDUSTRY);
			StatisticsHelper.onEvent(IndustryWebSitesActivity.this, "NewsIndustryFliter",
					"商业资讯行业筛选点击数");
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 加载了其他的layout. 行业详情
		super.setContentView(R.layout.sqt_industry_websites);
		super.onCreate(savedInstanceState);
		grid = findViewById(R.id.grid);
		gallery = findViewById(R.id.gallery);
		// 获得重intent传来的行业ID 此行业ID对于详情页面，表示当前详情用此id加载
		industryId = getIntent().getIntExtra(EXTRA_INT_INDUSTRYID, -1);
		// 如果为小于1则结束，因为正常的行业id 是要大于0的
		if (industryId < 1) {
			finish();
			return;
		}
		aticleAdapter = new TopAticleGalleryAdapter(this);
		gallery.setAdapter(aticleAdapter);
		// 顶部的点击，如果点击了，就不轮转了
		gallery.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 滑动事件
				int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN) {
					mTopAticleGalleryOnTouch = true;
				} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
					mTopAticleGalleryOnTouch = false;
				}
				// Returning false leaves the event to the gallery, so swipes and item clicks still
				// work; this listener only records the touch state.
				return false;
			}
		});
		// 顶部的图点击事件，点击后跳转显示
		gallery.setOnItemClickListener(topArticlOnItemClickListener);
		// Stays hidden until article data arrives; setAdapterData shows it with a fade the first
		// time the list is non-empty.
		gallery.setVisibility(View.GONE);
		// 中间的网站excel adapter，用来在中间有个排列
		siteLogoAdapter = new WebSiteGridAdapter(this);
		grid.setAdapter(siteLogoAdapter);
		// 点击一个网站后
		grid.setOnItemClickListener(gridOnItemClickListener);
		// 启动并加载顶部的图文相关
		launchTopAticles();
		// 初始化，各种设置
		init();
		mTopAticleGalleryOnTouch = false;
		mTopAticleGalleryAutoScroll = true;
	}

	@Override
	protected void onResume() {
		// The flag is true after onCreate, so the first resume starts nothing; the first start
		// comes from setAdapterData once articles load.
		if (!mTopAticleGalleryAutoScroll && !aticleAdapter.isEmpty()) {
			// 每3秒，顶部的文章一轮转，如果有,则在resume的时候继续轮转
			mTopAticleGalleryAutoScroll = true;
			startAutoScroll();
		}
		if (!siteLogoAdapter.isEmpty()) {
			// 通知更新网站的数据集
			siteLogoAdapter.notifyDataSetChanged();
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		// 暂停的时候，停止轮转
		mTopAticleGalleryAutoScroll = false;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// 把adapter中加载缓存什么的一下回收
		if (aticleAdapter != null) {
			aticleAdapter.recycleResouces();
		}
		if (siteLogoAdapter != null) {
			siteLogoAdapter.recycleResouces();
		}
		super.onDestroy();
	}

	// 加载顶部的轮转的top aticles（文章）
	protected void launchTopAticles() {
		getNewsAppService().doGetTopAticles(industryId,
				new SimpleDataCallback<JSONObject>() {
					// One list is shared by the cache and finish callbacks; setAdapterData clears
					// it each time, so the second delivery replaces the first.
					final ArrayList<TopAticleGalleryAdapterBean> topAticles = new ArrayList<TopAticleGalleryAdapterBean>();

					@Override
					public void onError(Exception e) {
						showServiceError(e);
					}

					@Override
					public void onCache(JSONObject obj, DataCallback.DataFlag flag) throws Exception {
						// Cached data is shown at once; onFinish replaces it only when fresh data
						// differs.
						setAdapterData(obj);
					}

					Collection<? extends TopAticleGalleryAdapterBean> parseLinks(
							JSONObject responseJson) throws JSONException {
						// A missing "Result" or "links" falls back to an empty object or array,
						// which yields an empty article list.
						JSONObject result = JsonUtils.optJSONObject(responseJson,
								"Result", JsonUtils.emptyObject);
						JSONArray links = JsonUtils
								.optJSONArray(result, "links", JsonUtils.emptyArray);
						return TopAticleGalleryAdapterBean.convert(links);
					}

					void setAdapterData(JSONObject responseJson) throws JSONException {
						topAticles.clear();
						topAticles.addAll(parseLinks(responseJson));
						// 如果只有一个，虽然显示的是一个，但是拷贝一份，这样在轮转动画的时候就不会跳来跳去
						if (topAticles.size() == 1) {
							topAticles.add(topAticles.get(0));
						}
						// The views are only touched from the UI thread, so the adapter update is
						// posted there.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								aticleAdapter.clear();
								aticleAdapter.addAll(topAticles);
								aticleAdapter.notifyDataSetChanged();
								if (!aticleAdapter.isEmpty()) {
									// Only the first switch from hidden to visible fades in and
									// starts scrolling; later reloads just swap the data.
									if (gallery.getVisibility() == View.GONE) {
										gallery.setVisibility(View.VISIBLE);
										Animation a = AnimationUtils.loadAnimation(
												IndustryWebSitesActivity.this,
												android.R.anim.fade_in);
										gallery.startAnimation(a);
										startAutoScroll();
									}
									// Starts at 1073741823, the middle of the int range, leaving
									// room to move far in either direction.
									gallery.setSelection(Integer.MAX_VALUE / 2);
								}
							}
						});
					}

					@Override
					public void onFinish(JSONObject obj, DataCallback.DataFlag flag) throws Exception {
						// Identical fresh data is skipped, so the gallery is not refilled and its
						// selection is not reset.
						if (flag.isNewData && !flag.isIdentical()) {
							setAdapterData(obj);
						}
					}
				});
	}

	/**
	 * Fills the title bar and the site grid from the service's JSON for industryId; a null result
	 * closes the screen.
	 */
	protected void init() {
		// 此行业下的信息，有标题，有图，头标题文章，等用来显示的信息
		this.industryJson = getNewsAppService().getIndustryJsonObject(industryId);
		// 如果当前讯息为空，则直接结束本页面啦
		if (this.industryJson == null) {
			finish();
			return;
		} else {
			try {
				// The id is reread from the JSON, becoming -1 if "id" is missing; the click
				// listeners pass this value on.
				this.industryId = JsonUtils.optInt(industryJson, "id", -1);
				String label = JsonUtils.optString(industryJson, "name", "");
				mLabelTitle.setText(label);
			} catch (Exception e) {
			}
			// On this screen the title is not clickable.
			mLabelTitle.setOnClickListener(null);
			mNavLeftGroup.setVisibility(View.VISIBLE);
			mNavLeftControl.setImageResource(R.drawable.sqt_nav_control_back);
			mNavLeftControl.setOnClickListener(slideBackClickListener);
			mNavRightControl.setVisibility(View.GONE);
			mNavRightGroup.setVisibility(View.VISIBLE);
			mNavRightTextControl.setVisibility(View.VISIBLE);
			mNavRightTextControl.setText(R.string.sqt_list);
			mNavRightTextControl
					.setOnClickListener(randomNewsClickListener);
			// Clearing first matters when onActivityResult reruns init for a new industry;
			// otherwise the old sites would stay in the grid.
			siteLogoAdapter.clear();
			try {
				siteLogoAdapter.addAll(WebSiteGridAdapterBean.convert(JsonUtils.optJSONArray(
						industryJson, "websits", JsonUtils.emptyArray)));
			} catch (Exception e) {
			}
			siteLogoAdapter.notifyDataSetChanged();
			// invalidateViews rebuilds the visible cells, not just the data set.
			grid.invalidateViews();
		}
	}

	public final View.OnClickListener slideBackClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
		}
	};

	final AdapterView.OnItemClickListener gridOnItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			GridView gridView = (GridView) parent;
			WebSiteGridAdapterBean item = (WebSiteGridAdapterBean) gridView.getItemAtPosition(position);
			// 点击网站logo，count +1
			if (item.mId > 0) {
				getNewsIndustryClickCountService().addCount(new IndustryClickCountBean(item.mId, 1, 2));

				Intent i = new Intent(IndustryWebSitesActivity.this,
						NewsActivity.class);
				i.putExtra(EXTRA_INT_INDUSTRYID, industryId);
				i.putExtra("extra_siteId", item.mId);
				// Site taps pass news type 1 with a site id; the list button below passes 0 and no
				// site id.
				i.putExtra("extr_news_type", 1);
				startSlideActivity(i);
			}
		}
	};

	final AdapterView.OnItemClickListener topArticlOnItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			TopAticleGalleryAdapterBean item = (TopAticleGalleryAdapterBean) parent
					.getItemAtPosition(position);
			Intent it = new Intent(IndustryWebSitesActivity.this, WebNewsActivity.class);
			it.putExtra("extra_industyId", industryId);
			it.putExtra("extra_siteId", item.mSiteId);
			it.putExtra("extra_plateId", 0);
			it.putExtra("extra_newsId", item.mId);
			startSlideActivity(it);
		}
	};

	private View.OnClickListener randomNewsClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The screen finishes before NewsActivity starts, so it is not left underneath in the
			// back stack.
			finish();
			Intent intent = new Intent(IndustryWebSitesActivity.this, NewsActivity.class);
			intent.putExtra(IndustryWebSitesActivity.EXTRA_INT_INDUSTRYID, industryId);
			intent.putExtra("extr_news_type", 0);
			startSlideActivity(intent);
		}
	};

	/**
	 * Ensures only one scroll thread runs at a time; it is set and cleared on the UI thread.
	 */
	private boolean flagStartAutoScrollThreadIsRunning = false;

	private void startAutoScroll() {
		if (!flagStartAutoScrollThreadIsRunning) {
			flagStartAutoScrollThreadIsRunning = true;
			// A single event with zero times and coordinates is reused for every synthetic scroll.
			final MotionEvent event = MotionEvent.obtain(0, 0, 0, 0f, 0f, 0);
			new Thread() {
				@Override
				public void run() {
					while (mTopAticleGalleryAutoScroll) {
						// 等待3秒，触摸期间重新计时
						for (int i = 0; i < 30; i++) {
							try {
								sleep(100);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							if (mTopAticleGalleryOnTouch) {
								i = -1;
							}
						}
						runOnUiThread(new Runnable() {
							public void run() {
								// The four 10-pixel steps total 40 pixels, followed by a fling
								// call with zero velocity; both must run on the UI thread because
								// they move the view.
								gallery.onScroll(event, event, 10, 0);
								gallery.onScroll(event, event, 10, 0);
								gallery.onScroll(event, event, 10, 0);
								gallery.onScroll(event, event, 10, 0);
								gallery.onFling(null, null, 0, 0);
							}
						});
					}
					// Cleared on exit so that a later startAutoScroll can start a new thread. This
					// runs on the UI thread, as onResume does, so a resume that came while the loop
					// was ending, and so started no thread, gets one here.
					runOnUiThread(new Runnable() {
						public void run() {
							flagStartAutoScrollThreadIsRunning = false;
							if (mTopAticleGalleryAutoScroll)
								startAutoScroll();
						}
					});
				}
			}.start();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_FILTER_INDUSTRY
				&& resultCode == android.app.Activity.RESULT_OK) {
			// An id below 1 closes this screen; the same id as now reloads nothing.
			int newIndustryId = data.getIntExtra(EXTRA_INT_INDUSTRYID, -1);
			if (newIndustryId < 1) {
				finish();
				return;
			} else if (industryId != newIndustryId) {
				// The new id is stored first because launchTopAticles and init both read
				// industryId.
				industryId = newIndustryId;
				launchTopAticles();
				init();
			}
		}
	}

}

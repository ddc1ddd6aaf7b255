/*
 * Shows one site's news for an industry as a looping top-article gallery above a pager with one
 * fragment per site plate. onCreate reads the industry and site ids from the intent and finishes
 * when either is below 1; it then requests the top articles, loads the industry title through
 * init, sets up the pager and requests the plates. Both request callbacks pass their results to
 * the UI thread. The plates fill newsPlates, which the pager adapter reads, and the top articles
 * refill the gallery adapter. The first time the gallery has items it becomes visible and starts a
 * background thread that fakes a swipe about every three seconds; that thread shares a touch flag
 * and a stop flag with the UI thread.
 */
package com.bellatro.client.android.news;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;

import com.bellatro.util.JsonUtils;
import com.bellatro.client.android.news.adapter.TopAticleGalleryAdapter;
import com.bellatro.client.android.news.adapterbean.TopAticleGalleryAdapterBean;
import com.bellatro.client.android.news.imageloader.WebSiteNavLogoImageLoader;
import com.bellatro.client.android.news.widget.GuideGallery;
import com.bellatro.client.android.news.widget.NewsPlateFragment;
import com.bellatro.client.android.service.DataCallback;
import com.bellatro.client.android.service.SimpleDataCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网站栏目界面 
 */

public class NewsSiteActivity extends AbstractBaseActivity {

	public static final int REQUEST_CODE_FILTER_INDUSTRY = 801;
	
	public static final String EXTRA_INT_INDUSTRYID = "extra_industryId";
	
	/**
	 * Holds the same key string as EXTRA_INT_INDUSTRYID, so either constant reads the same extra.
	 */
	public static final String EXTRA_INT_INDUSTRY_ID = "extra_industryId";
	
	public static final String EXTRA_INT_SITE_ID = "extra_siteId";
	
	private TopAticleGalleryAdapter aticleAdapter;
	
	private GuideGallery gallery;
	
	 /** 手指是否按住热点图片 */
	private boolean mTopAticleGalleryOnTouch = false;
	
	/** 是否自动滚动热点图标 */
	private boolean mTopAticleGalleryAutoScroll = true;
	
	private JSONObject industryJson;
	
	private int industryId;
	
	private int siteId;
	
	private NewsFragmentPagerAdapter newsPagerAdapter;
	
	private ViewPager pager;
	
	private final List<WebSitePlate> newsPlates = new ArrayList<WebSitePlate>();
	
	
	/**
	 * gallery的点击监听器
	 */
	final AdapterView.OnItemClickListener topArticlOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The gallery reports positions up to Integer.MAX_VALUE; the adapter's getItem takes
            // them modulo the article count, so any position maps back to a real article.
            TopAticleGalleryAdapterBean item = (TopAticleGalleryAdapterBean) parent.getItemAtPosition(position);
            
        	Intent it = new Intent(NewsSiteActivity.this, WebNewsActivity.class); //从标题点击跳转到文章具体栏目
    		it.putExtra("extra_industyId", industryId);
    		it.putExtra("extra_siteId", item.mSiteId);
    		it.putExtra("extra_plateId", 0); //不指定板块Id
    		it.putExtra("extra_newsId", item.mId); 
    		startSlideActivity(it);
        }
    };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setContentView(R.layout.sqt_news_site);
		super.onCreate(savedInstanceState);

		// The defaults differ: a missing industry id gives -1 and closes the screen below, while a
		// missing site id falls back to site 1.
		industryId = getIntent().getIntExtra(EXTRA_INT_INDUSTRY_ID, -1);
		siteId = getIntent().getIntExtra(EXTRA_INT_SITE_ID, 1);
		if (industryId < 1 || siteId < 1) {
			finish();
			return;
		}
		//初始化热点文章gallery
		gallery = findViewById(R.id.gallery);
		aticleAdapter = new TopAticleGalleryAdapter(this);
		gallery.setAdapter(aticleAdapter);
		// Returning false leaves scrolling and clicks to the gallery; the listener only records
		// whether a finger is down, so the auto-scroll thread can restart its countdown.
		gallery.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN) {
					mTopAticleGalleryOnTouch = true;
				}
				else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
					mTopAticleGalleryOnTouch = false;
				}
				return false;
			}
		});
		gallery.setOnItemClickListener(topArticlOnItemClickListener);
		// Stays hidden until setAdapterData receives at least one article, which then fades it in.
		gallery.setVisibility(View.GONE);
		
		//初始化热点文章
		launchTopAticles();
		
		
		   //初始化分类信息
        init();
        
        mTopAticleGalleryOnTouch = false;
		mTopAticleGalleryAutoScroll = true;
        
		//初始化栏目fragments
        newsPagerAdapter = new NewsFragmentPagerAdapter(getSupportFragmentManager());
		pager = findViewById(R.id.pager);
		pager.setAdapter(newsPagerAdapter);
	 
		//初始化标题栏
		mNavLeftGroup.setVisibility(View.VISIBLE);
		mNavLeftControl.setImageResource(R.drawable.sqt_nav_control_back);
		mNavLeftControl.setOnClickListener(BACK_CLICK_LISTENER);
		mNavRightGroup.setVisibility(View.INVISIBLE);
		
		// Runs after the pager has its adapter, because the result handler calls
		// notifyDataSetChanged on newsPagerAdapter.
		launchSitePlates();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The scroll thread reads this flag only between rounds, so it stops after finishing its
		// current wait of about three seconds.
		mTopAticleGalleryAutoScroll = false; // 结束热点gallery的自动滚动线程
	}

	
	//标题栏显示网站logo
	void loadNavSiteLog() {
		String url = WebSiteNavLogoImageLoader.getWebSiteNavLogoUrl(siteId);
		// The text title is hidden and the site logo image is shown in its place.
		mLabelTitle.setVisibility(View.GONE);
		mLabelImage.setVisibility(View.VISIBLE);
		mWebSiteNavLogoImageLoader.displayImage(mLabelImage, url);
	}
	
	
	/**
	 * Fetches the site's plates and turns each into a pager page; a loading dialog is shown in
	 * onStart and dismissed in onComplete.
	 */
	void launchSitePlates() {
		getNewsAppService().doGetWebSitePlates(siteId, new SimpleDataCallback<JSONObject>() {

			@Override
			public void onStart() {
				showSimpleLoadDialog();
			}
			
			@Override
			public void onError(Exception e) {
				showServiceError(e);
			}

			@Override
			public void onFinish(JSONObject obj,DataCallback.DataFlag flag) throws Exception {
				// A missing "Result" or "websitPlates" falls back to an empty value, which leaves
				// the plate list empty and the pager with zero pages.
				final JSONObject result = JsonUtils.optJSONObject(obj, "Result", JsonUtils.emptyObject);
				final JSONArray resultArray = JsonUtils.optJSONArray(result, "websitPlates", JsonUtils.emptyArray);
				final List<WebSitePlate> plates = new ArrayList<WebSitePlate>();
				if(JsonUtils.isNotEmptyArray(resultArray)){
					int len = resultArray.length();
					for (int i = 0; i < len; i++) {
						final WebSitePlate plate = new WebSitePlate(resultArray.getJSONObject(i));
						Log.i("RMT", "plate:"+plate.id);
						plates.add(plate);
					}
				}
				// The plates join the pager's list on the UI thread, together with the notice of the
				// new page count (the pager refuses a count that changed before it was told); this
				// callback does not assume it runs there.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						newsPlates.addAll(plates);
						newsPagerAdapter.notifyDataSetChanged();
						
					}
				});
			}
			@Override
			public void onComplete() {
				dismissSimpleLoadDialog();
			}

		});
	}
	
	/**
	 * 获取热点文章
	 */
	protected void launchTopAticles() {
		// Cached data is drawn at once through onCache, and the network result replaces it only
		// when it differs.
		getNewsAppService().doGetTopAticles(industryId,new SimpleDataCallback<JSONObject>() {
			// Shared by the cache and network callbacks; setAdapterData clears it before each
			// fill, so a second call does not add duplicates.
			final ArrayList<TopAticleGalleryAdapterBean> topAticles = new ArrayList<TopAticleGalleryAdapterBean>();
			@Override
			public void onError(Exception e) {
				showServiceError(e);
			}
			
			@Override
			public void onCache(JSONObject obj, DataCallback.DataFlag flag) throws Exception {
				setAdapterData(obj);
			};
			
			Collection<? extends TopAticleGalleryAdapterBean> parseLinks(JSONObject responseJson) throws org.json.JSONException {
				JSONObject result = JsonUtils.optJSONObject(responseJson, "Result", JsonUtils.emptyObject);
				JSONArray links = JsonUtils.optJSONArray(result, "links", JsonUtils.emptyArray);
				return TopAticleGalleryAdapterBean.convert(links);
			};
			
			void setAdapterData(JSONObject responseJson) throws org.json.JSONException {
				topAticles.clear();
				topAticles.addAll(parseLinks(responseJson));
				if (topAticles.size() == 1)
					topAticles.add(topAticles.get(0));//只有一项时复制一份以便循环显示
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						aticleAdapter.clear();
						aticleAdapter.addAll(topAticles);
						aticleAdapter.notifyDataSetChanged();
						// isEmpty is true only when getCount is 0, which happens only with no
						// articles.
						if (!aticleAdapter.isEmpty()) {
							// Only the first non-empty fill fades the gallery in and starts
							// auto-scroll; later fills just reselect the middle position.
							if (gallery.getVisibility() == View.GONE) {
								gallery.setVisibility(View.VISIBLE);
								Animation animation = AnimationUtils.loadAnimation(NewsSiteActivity.this, android.R.anim.fade_in);
								gallery.startAnimation(animation);
								startAutoScroll();
							}
							// Starting at the middle leaves room to scroll both ways; with 2
							// articles, 1073741823 % 2 = 1, so the second article shows first.
							gallery.setSelection(Integer.MAX_VALUE / 2);
						}
					}
				});
			}

			@Override
			public void onFinish(JSONObject obj,DataCallback.DataFlag flag) throws Exception {
				// A network result that is not new, or is identical to what was delivered, keeps
				// the current gallery contents.
				if (flag.isNewData && !flag.isIdentical()) {
					setAdapterData(obj);
				}
			}
		});
	}
	
	/**
	 * 数据初始化
	 */
	protected void init() {
		// A null lookup finishes the activity, but onCreate goes on with its setup after this
		// method returns.
		industryJson = getNewsAppService().getIndustryJsonObject(industryId);
		if (industryJson == null) {
			finish();
			return;
		}
		else {
			try {
				// Replaces the intent's id with the one from the industry record, or -1 when it
				// has no "id"; the pager fragments are later built with this value.
				industryId = JsonUtils.optInt(industryJson, "id", -1);
				String title = JsonUtils.optString(industryJson, "name", "");
				mLabelTitle.setText(title);
			} catch (Exception e) {
				
			}
		}

		mNavLeftGroup.setVisibility(View.VISIBLE);
		mNavLeftControl.setImageResource(R.drawable.sqt_nav_control_back);
		mNavLeftControl.setOnClickListener(BACK_CLICK_LISTENER);
		mNavRightGroup.setVisibility(View.INVISIBLE);
	}

	/**
	 * Stops startAutoScroll from starting a second thread; the thread clears it when its loop
	 * ends, so a later call can start a new one.
	 */
	private boolean flagStartAutoScrollThreadIsRunning = false;
	
	/**
	 * 热点gallery自动滚动线程函数
	 */
	private void startAutoScroll() {
		if (!flagStartAutoScrollThreadIsRunning) {
			flagStartAutoScrollThreadIsRunning = true;
			/**模拟滑动效果*/
			final MotionEvent event = MotionEvent.obtain(0, 0, 0, 0, 0, 0);
			new Thread() {
				public void run() {
					while (mTopAticleGalleryAutoScroll) {
						// 每隔约3秒滚动一次
						int count = 0;
						// 30 sleeps of 100 ms give roughly three seconds between scrolls.
						while (count < 30) {
							count++;
							try {
								Thread.sleep(100);
							}
							catch (InterruptedException e) {
								e.printStackTrace();
							}
							// 手指按住热点图片时重新计时
							if (mTopAticleGalleryOnTouch) {
								// Resetting the count while a finger is down means the next scroll
								// comes about three seconds after release.
								count = 0;
							}
						}

						runOnUiThread(new Runnable() {
							public void run() {
								// 模拟滑动到下一项
								gallery.onScroll(event, event, 10, 0);
								gallery.onScroll(event, event, 10, 0);
								gallery.onScroll(event, event, 10, 0);
								gallery.onScroll(event, event, 10, 0);
								gallery.onFling(null, null, 0, 0);
							}
						});
					}
					flagStartAutoScrollThreadIsRunning = false;
				}
			}.start();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Refreshes the pager whenever any started activity returns, whatever the request code or
		// result.
		newsPagerAdapter.notifyDataSetChanged();
	}
	
	

	
	/**
	 * A missing id becomes -1, and a missing name becomes an empty string; names are trimmed.
	 */
	public final static class WebSitePlate  {
		
		public int id;
		
		public String name;
		
		public WebSitePlate(JSONObject json) throws JSONException {
			id = JsonUtils.optInt(json, "id", -1);
			name = JsonUtils.optString(json, "name", "").trim();
		}
	}

	
	/**
	 * Fragments are cached by position, so getItem builds each plate's fragment once, using
	 * industryId and siteId as they are at that moment.
	 */
	public class NewsFragmentPagerAdapter extends FragmentPagerAdapter {
		
		final SparseArray<Fragment> fragments = new SparseArray<Fragment>();

		public NewsFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = fragments.get(position);
			if(fragment == null) {
				WebSitePlate plate = newsPlates.get(position);
				fragment = NewsPlateFragment.newInstance(industryId, siteId, plate.id);
				fragments.put(position, fragment);
			}
			return fragment;
		}
		
		@Override
		public int getCount() {
			// The page count follows newsPlates, which grows only on the UI thread together with
			// notifyDataSetChanged.
			return newsPlates.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			WebSitePlate plate = newsPlates.get(position);
			return plate.name;
		}
		
	}
}

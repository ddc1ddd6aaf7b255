/*
 * Backs the news list. convert turns a JSON array into NewsAdapterBeans, and each bean strips HTML
 * from the title and introduction, reformats the publish date and reads its read state from the
 * service. getView reuses row views through ViewHolder, which fills in the texts, loads the
 * thumbnail through ImageLoader at 90 by 70 dp and colours the title by read state.
 * reReadNewsState refreshes the flag after the list is built, and toContentValues flattens a
 * bean's public fields.
 */
package com.bellatro.client.android.news.widget;

import android.content.ContentValues;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellatro.util.DisplayUtils;
import com.bellatro.util.JsonUtils;
import com.bellatro.util.Logger;
import com.bellatro.util.StringUtils;
import com.bellatro.client.android.imageloader.ImageLoader;
import com.bellatro.client.android.news.R;
import com.bellatro.client.android.news.entity.SqtConstant;
import com.bellatro.client.android.news.service.NewsAppService;
import com.bellatro.client.android.news.service.NewsAppServiceImpl;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新闻数据源
 */
public class NewsAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Context mContext;
	private final List<NewsAdapterBean> mNewsDatas = new ArrayList<NewsAdapterBean>();

	/**
	 * Title colour for read news, taken from resources in the constructor; unread titles are
	 * black.
	 */
	private int NEWS_READ_STATE_COLOR = 0;
	/**
	 * The dates come in as yyyyMMdd or yyMMdd and are shown as yyyy/MM/dd followed by the weekday
	 * name in the default locale.
	 */
	private static final SimpleDateFormat TIME_FORMAT_1 = new SimpleDateFormat("yyyyMMdd");
	private static final SimpleDateFormat TIME_FORMAT_1_2 = new SimpleDateFormat("yyMMdd");
	private static final SimpleDateFormat TIME_FORMAT_2 = new SimpleDateFormat("yyyy/MM/dd EEE");
	private ImageLoader imageLoader;
	/**
	 * Thumbnail size in pixels, 90 by 70 dp rounded by density; at density 2.0 this gives 180 by
	 * 140.
	 */
	private int m90w;
	private int m70h;

	public NewsAdapter(Context ctx) {
		mContext = ctx;
		mInflater = LayoutInflater.from(mContext);
		NEWS_READ_STATE_COLOR = mContext.getResources().getColor(R.color.textTitle);
		imageLoader = new ImageLoader(ctx, 30, R.color.transparent);
		m90w = DisplayUtils.productRounded(90, mContext.getResources().getDisplayMetrics().density);
		m70h = DisplayUtils.productRounded(70, mContext.getResources().getDisplayMetrics().density);
	}

	public final NewsAppService getNewsAppService() {
		return NewsAppServiceImpl.getServiceInstance(mContext);
	}

	/**
	 * Does not refresh the list; callers call notifyDataSetChanged afterwards.
	 */
	public boolean addAll(Collection<? extends NewsAdapterBean> c) {
		return mNewsDatas.addAll(c);
	}

	public boolean removeAll(Collection<? extends NewsAdapterBean> colls) {
		// A refresh has no cached page to take out (null); ArrayList.removeAll(null) throws on
		// current Android, where the old one did nothing for the cleared list.
		return colls != null && mNewsDatas.removeAll(colls);
	}

	public void clear() {
		mNewsDatas.clear();
	}

	@Override
	public int getCount() {
		return mNewsDatas.size();
	}

	@Override
	public NewsAdapterBean getItem(int position) {
		return mNewsDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.sqt_item_news_3, null);
			holder.mTitleText = (TextView) convertView.findViewById(R.id.title);
			holder.mIntroText = (TextView) convertView.findViewById(R.id.intro);
			holder.mPraiseCount = (TextView) convertView.findViewById(R.id.tv_praise_number);
			holder.mHits = (TextView) convertView.findViewById(R.id.tv_hit_number);
			holder.mPic = (ImageView) convertView.findViewById(R.id.iv_new_pic);
			holder.mSite = (TextView) convertView.findViewById(R.id.tv_site);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.bindData(position);
		return convertView;
	}

	public static class NewsAdapterBean {
		public int mId;
		public String mArticleName; // 新闻标题
		public String mPublishTime;
		public String mPraiseCount;
		public String mHitsCount;
		public String mSite;
		public String mPic;
		public String mIntroduction; // 内容简介
		public int mContentId;
		public boolean mHasRead; // 新闻已读状态

		private NewsAppService mAppService;
		private int mIndustryId;
		private int mSiteId;
		private int mPlateId;
		public int mWebSiteId;

		public NewsAdapterBean(NewsAppService appService, int industryId, int siteId, int plateId, JSONObject jsonObject)
				throws JSONException {
			mAppService = appService;
			mIndustryId = industryId;
			mSiteId = siteId;
			// The plateId argument is not stored; read-state lookups use plate 0.
			mPlateId = 0;

			mId = JsonUtils.optInt(jsonObject, "id", -1);
			mArticleName = JsonUtils.optString(jsonObject, "articleName", "").trim();
			// 将Html标签转为纯文本
			mArticleName = Html.fromHtml(mArticleName).toString().replaceAll("^(\\s)*|(\\s)*$", "");
			mPublishTime = JsonUtils.optString(jsonObject, "publishTime", "").trim();
			// Counts are kept as strings and shown as given, with "0" when missing.
			mPraiseCount = JsonUtils.optString(jsonObject, "praiseCount", "0");
			mHitsCount = JsonUtils.optString(jsonObject, "hits", "0");
			mSite = JsonUtils.optString(jsonObject, "webName", "").trim();
			mPic = JsonUtils.optString(jsonObject, "pic", "").trim();
			mWebSiteId = JsonUtils.optInt(jsonObject, "webSitId", 1);

			// 格式化新闻资讯发布时间
			if (StringUtils.isNotBlank(mPublishTime)) {
				Date temp_time;
				try {
					temp_time = TIME_FORMAT_1.parse(mPublishTime);
					mPublishTime = TIME_FORMAT_2.format(temp_time);
				} catch (ParseException e) { // 兼容yyMMdd格式
					try {
						temp_time = TIME_FORMAT_1_2.parse(mPublishTime);
						mPublishTime = TIME_FORMAT_2.format(temp_time);
					} catch (ParseException e1) {
					}
				}
			}

			// 内容简介
			mIntroduction = JsonUtils.optString(jsonObject, "introduction", "").trim();
			mIntroduction = Html.fromHtml(mIntroduction).toString().replaceAll("^(\\s)*|(\\s)*$", "");
			// Introductions from English sites get no indent; all others start with two tabs.
			if (SqtConstant.mEnglishSiteIds.contains(mSiteId)) {
			} else {
				mIntroduction = "\t\t" + mIntroduction;
			}
			mContentId = JsonUtils.optInt(jsonObject, "contentid", -1);
			// Read means the stored state equals 1; the lookup uses the JSON site id, not the
			// siteId argument.
			mHasRead = appService.getNewsStoreState(industryId, mWebSiteId, mPlateId, mId) == 1;
		}

		public void reReadNewsState() {
			mHasRead = mAppService.getNewsStoreState(mIndustryId, mWebSiteId, mPlateId, mId) == 1;
		}

		/**
		 * siteId is taken from each item's webSitId, defaulting to 1, so it always matches that
		 * bean's mWebSiteId.
		 */
		public static List<NewsAdapterBean> convert(NewsAppService appService, int industryId, int siteId, int plateId,
				JSONArray jsonArray) throws JSONException {
			List<NewsAdapterBean> datas = new ArrayList<NewsAdapterBean>();
			if (JsonUtils.isNotEmptyArray(jsonArray)) {
				int length = jsonArray.length();
				for (int i = 0; i < length; i++) {
					datas.add(new NewsAdapterBean(appService, industryId, JsonUtils.optInt(
							jsonArray.getJSONObject(i), "webSitId", 1), plateId, jsonArray.getJSONObject(i)));
				}
			}
			return datas;
		}

		/**
		 * getFields returns only public fields, so the service and the private ids are left out.
		 * Keys are field names such as "mArticleName", null values become "", and on an error it
		 * logs and returns what was filled so far.
		 */
		public ContentValues toContentValues() {
			ContentValues values = new ContentValues();

			try {
				Field[] all_fields = getClass().getFields();
				for (Field field : all_fields) {
					Object value = field.get(this);
					values.put(field.getName(), value != null ? value.toString() : "");
				}
			} catch (Exception e) {
				Logger.logException(e);
			}

			return values;
		}

	}

	private class ViewHolder {
		TextView mTitleText;
		TextView mIntroText;
		TextView mPraiseCount;
		TextView mHits;
		ImageView mPic;
		TextView mSite;

		void bindData(final int position) {
			NewsAdapterBean newsData = getItem(position);
			mTitleText.setText(newsData.mArticleName);

			mIntroText.setText(newsData.mIntroduction);
			mHits.setText(newsData.mHitsCount);
			mPraiseCount.setText(newsData.mPraiseCount);
			mSite.setText(newsData.mSite);

			// Without a picture the image view is hidden and the introduction may use three lines.
			if (StringUtils.isBlank(newsData.mPic)) {
				mIntroText.setMaxLines(3);
				mPic.setVisibility(View.GONE);
			} else {
				mPic.setVisibility(View.VISIBLE);
				imageLoader.displayImage(mPic, newsData.mPic, m90w, m70h);
			}

			// 显示新闻已读状态
			if (newsData.mHasRead) {
				mTitleText.setTextColor(NEWS_READ_STATE_COLOR);
			} else {
				mTitleText.setTextColor(android.graphics.Color.BLACK);
			}
		}
	}
}

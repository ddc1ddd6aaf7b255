/*
 * Shows one news article in a WebView and lets the user collect and share it. The news, site and
 * industry ids come from the launching intent, and onCreate finishes the activity when any of them
 * is missing. initViews sets the collect icon from the local repository. initListeners configures
 * the WebView, loads a local placeholder page and starts the asynchronous content request, whose
 * callback receives this activity. buildHtmlContent turns the fetched detail into a full HTML
 * page. Bracketed image markers become tappable images that call back into
 * NewsJavascriptInterface, which opens an image viewer. The share buttons do nothing until
 * newsDetail is set; they then use getSummary and getFirstImageUrl.
 */
package com.bellatro.client.android.news;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.greendaogenerator.model.NewsCollect;
import com.bellatro.client.android.news.bean.NewsDetailBean;
import com.bellatro.client.android.news.constant.ChannelIds;
import com.bellatro.client.android.news.constant.NewsConstants;
import com.bellatro.client.android.news.db.NewsCollectRepository;
import com.bellatro.util.StringUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Attribute;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.safety.Whitelist;
import org.jsoup.select.Elements;

public class NewsDetailActivity extends AbstractBaseActivity implements View.OnClickListener {

	public static final String EXTRA_NEWS_ID = "extra_news_id";
	public static final String EXTRA_SITE_ID = "extra_site_id";
	public static final String EXTRA_INDUSTRY_ID = "extra_industry_id";

	/**
	 * Name under which the bridge is exposed to page script; the onclick text written in
	 * buildHtmlContent calls it by this name.
	 */
	private static final String JS_INTERFACE_NAME = "sqt";
	private static final String MIME_TYPE = "text/html";
	private static final String ENCODING = "utf-8";

	/**
	 * Fallback order for publish times: COMPACT_DATE_FORMAT is tried first, then
	 * SHORT_DATE_FORMAT, and a successful parse is shown as MONTH_DAY_FORMAT.
	 */
	private static final SimpleDateFormat COMPACT_DATE_FORMAT = new SimpleDateFormat("yyyyMMdd");
	private static final SimpleDateFormat SHORT_DATE_FORMAT = new SimpleDateFormat("yyMMdd");

	private static final SimpleDateFormat MONTH_DAY_FORMAT = new SimpleDateFormat("MM-dd");
	private static final SimpleDateFormat DATE_TIME_FORMAT = new SimpleDateFormat("MM-dd HH:mm");

	/**
	 * Matches the image markers embedded in article content, such as "[img src=a.jpg]". The
	 * reluctant ".*?" ends each match at the first closing bracket, so two markers on one line are
	 * matched separately.
	 */
	static final Pattern IMG_TAG_PATTERN = Pattern.compile("\\[img src=.*?\\]");

	@ViewInject(R.id.web)
	WebView webView;
	@ViewInject(R.id.image_share_weixin_friend)
	private ImageView weixinFriendButton;
	@ViewInject(R.id.image_share_weixin_moments)
	private ImageView weixinMomentsButton;
	@ViewInject(R.id.image_share_qq_friend)
	private ImageView qqFriendButton;
	@ViewInject(R.id.image_share_qzone)
	private ImageView qzoneButton;
	@ViewInject(R.id.image_share_weibo)
	private ImageView weiboButton;

	private int newsId;
	private String siteId;
	private int industryId;

	NewsDetailBean newsDetail;
	NewsCollect collectedNews;

	private final View.OnClickListener clickListener = new CollectClickListener(this);

	/**
	 * True when a collect record for this newsId was found in the repository.
	 */
	boolean isCollected;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_ACTION_MODE_OVERLAY);
		setContentView(R.layout.activity_news_detail);
		Intent intent = getIntent();
		newsId = intent.getIntExtra(EXTRA_NEWS_ID, -1);
		siteId = intent.getStringExtra(EXTRA_SITE_ID);
		industryId = intent.getIntExtra(EXTRA_INDUSTRY_ID, -1);

		// finish() does not return from the method, so super.onCreate still runs and the activity
		// is torn down afterwards.
		if (newsId <= -1 || StringUtils.isBlank(siteId) || industryId <= -1) {
			finish();
		}

		super.onCreate(savedInstanceState);
	}

	@Override
	public void initViews() {
		getTitleBar().navLayout.setBackgroundColor(getResources().getColor(R.color.white));
		getTitleBar().titleLabel.setText(R.string.text_new_detail);
		getTitleBar().titleLabel.setTextColor(getResources().getColor(R.color.black));
		getTitleBar().showBackButton();
		getTitleBar().navLeftButton.setImageResource(R.drawable.icon_back);

		getTitleBar().navRightButton.setOnClickListener(clickListener);
		getTitleBar().navRightButton.setVisibility(View.INVISIBLE);
		// Collect records are keyed by the news id as a string.
		collectedNews = NewsCollectRepository.findCollectByKey(String.valueOf(newsId));
		isCollected = collectedNews != null;
		updateCollectIcon(isCollected);
	}

	public void updateCollectIcon(boolean isCollectedNews) {
		getTitleBar().navRightButton.setImageResource(isCollectedNews ? R.drawable.topicon_collection_focus
				: R.drawable.topicon_collection);
	}

	@Override
	public void initData() {
		weixinFriendButton.setOnClickListener(this);
		weixinMomentsButton.setOnClickListener(this);
		qqFriendButton.setOnClickListener(this);
		qzoneButton.setOnClickListener(this);
		weiboButton.setOnClickListener(this);
	}

	@Override
	public void initListeners() {
		WebSettings webSetting = webView.getSettings();
		webSetting.setLoadsImagesAutomatically(true);
		webSetting.setJavaScriptEnabled(true);
		webSetting.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webSetting.setAllowFileAccess(true);
		webSetting.setUseWideViewPort(true);
		webSetting.setSavePassword(false);
		webSetting.setSaveFormData(false);
		webSetting.setSupportZoom(false);
		webSetting.setRenderPriority(WebSettings.RenderPriority.HIGH);
		webSetting.setBuiltInZoomControls(false);

		webView.addJavascriptInterface(new NewsJavascriptInterface(), JS_INTERFACE_NAME);
		// A bundled placeholder page is shown until the real HTML is built from the detail
		// response.
		webView.loadUrl("file:///android_asset/news_loading.html");

		webView.setOnLongClickListener(new ConsumeLongClickListener(this));

		// The callback is handed this activity and is expected to fill newsDetail and render the
		// page.
		getApiClient().loadNewsContent(newsId, industryId, siteId, new NewsDetailCallback(this));

	}

	public final class NewsJavascriptInterface {

		@JavascriptInterface
		public void _j_inner_viewsource(String url) {
			// The viewer gets a one-element list plus the chosen URL. A blank URL opens nothing.
			ArrayList<String> imageUrls = new ArrayList<String>();
			if (StringUtils.isNotBlank(url)) {
				imageUrls.add(url);
				Intent intent = new Intent(NewsDetailActivity.this, LookImageActivity.class);
				intent.putExtra("extra_imageUrlArray", imageUrls);
				intent.putExtra("extra_imageUrl", url);
				startActivity(intent);
			}

		}
	}

	public void prefetchFirstImage() {
		getApiClient().runInBackground(new ImagePrefetchTask(this));
	}

	/**
	 * The title is HTML-encoded before use in both the title tag and the heading. For the time, a
	 * positive crawl time is formatted as "MM-dd HH:mm". Otherwise the publish-time string is
	 * reparsed, first as yyyyMMdd and then as yyMMdd, into "MM-dd". If both parses fail, the raw
	 * string is kept. A missing string leaves an empty time after the site name.
	 */
	public String buildHtmlContent(NewsDetailBean newsDetailBean) {
		String newsTitle = StringUtils.isNotBlank(newsDetailBean.getArticleName()) ? TextUtils.htmlEncode(newsDetailBean
				.getArticleName()) : "";
		String newPublishTime;
		if (newsDetailBean.getCrawleTime() > 0) {
			Date publishTime = new Date(newsDetailBean.getCrawleTime());
			newPublishTime = DATE_TIME_FORMAT.format(publishTime);
		} else {
			String oldPublishTime = StringUtils.isNotBlank(newsDetailBean.getPublishTime()) ? newsDetailBean
					.getPublishTime() : "";
			newPublishTime = oldPublishTime;
			if (StringUtils.isNotBlank(oldPublishTime))
				try {
					Date date = COMPACT_DATE_FORMAT.parse(oldPublishTime);
					newPublishTime = MONTH_DAY_FORMAT.format(date);
				} catch (ParseException e1) {
					try {
						Date date = SHORT_DATE_FORMAT.parse(oldPublishTime);
						newPublishTime = MONTH_DAY_FORMAT.format(date);
					} catch (ParseException e2) {
					}
				}
		}
		StringBuilder builder = new StringBuilder();
		builder.append("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">");
		builder.append("<html>");
		builder.append("<head>");
		builder.append("<title>").append(newsTitle).append("</title>");
		builder.append("<meta name=\"viewport\" content=\"width=device-width,initial-scale=1.0,maximum-scale=1.0,minimum-scale=1.0,user-scalable=no\"/>");
		builder.append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"/>");

		builder.append("</head>");
		builder.append("<body style=\"padding-left:5px;padding-right:5px;\">");
		builder.append("<div style=\"font-family: '微软雅黑', Arial, 'Courier New';\">");

		builder.append("<div>");
		builder.append("<p style=\"font-size: 21px; text-align: left;color:#403C3C;font-weight:bold;\">").append(
				newsTitle).append("</p>");
		builder.append("</div>");

		builder.append("<div>");
		builder.append("<p style=\"font-size: 13px; color: #403C3C; text-align: left;\">");

		if (StringUtils.isNotBlank(newsDetailBean.getWebSitName())) {
			builder.append(TextUtils.htmlEncode(newsDetailBean.getWebSitName()));
		}
		builder.append("&nbsp;&nbsp;" + TextUtils.htmlEncode(newPublishTime));
		builder.append("</p>");
		builder.append("</div>");

		builder.append("<hr noshade=\"noshade\" size=\"1px\" color=\"#E9E9E9\"/>");
		// Sites listed in ChannelIds get left-aligned body text; all others get justified text.
		if (ChannelIds.channelIds.contains(siteId)) {
			builder.append("<div style=\"text-align: left; line-height:25px; font-size: 16px; word-wrap: break-word; white-space: pre-line;\">");
		} else {
			builder.append("<div style=\"text-align: justify; text-justify: Distribute-all-lines; line-height:25px; font-size: 16px; word-wrap: break-word; white-space: pre-line;\">");

		}
		// Pretty printing is turned off because the wrapping div uses white-space: pre-line, so
		// any newlines added by the cleaner would show up as line breaks.
		String content = newsDetailBean.getContent() == null ? "" : newsDetailBean.getContent().replaceAll("<br>",
				"<br/>");
		content = Jsoup.clean(content, "", Whitelist.relaxed().addAttributes(":all", "style"),
				new Document.OutputSettings().prettyPrint(false));

		// The bracket markers are plain text and so survive cleaning. Each one is rewritten into
		// an img tag, for example "[img src=a.jpg]" becomes "<img  src=a.jpg/>". That tag is then
		// reparsed so its attributes can be rewritten.
		Matcher matcher = IMG_TAG_PATTERN.matcher(content);

		while (matcher.find()) {
			String pre_tag = matcher.group();
			String src = pre_tag.trim().replace("[img", "<img ").replace("]", "/>");

			String imageSource_url = "";
			String imageHtml = "";

			Document parse = Jsoup.parseBodyFragment(src);
			parse.outputSettings().prettyPrint(false);
			Elements imgs = parse.select("img");
			Element img = imgs.first();
			if (img != null) {
				imageSource_url = img.attr("src");
				List<String> handlerNames = new ArrayList<String>();
				// Handler names are collected first and removed in a second loop, so the attribute
				// set is not changed while it is being iterated. Matching ignores case, so
				// "onClick" and "ONLOAD" are both dropped.
				for (Attribute attribute : img.attributes()) {
					if (attribute.getKey().toLowerCase(Locale.US).startsWith("on")) {
						handlerNames.add(attribute.getKey());
					}
				}
				for (String name : handlerNames) {
					img.removeAttr(name);
				}
				// The escaped URL keeps the quoted script argument intact. max-width keeps wide
				// images inside the viewport.
				img.attr("onclick", "sqt._j_inner_viewsource('" + escapeJsString(imageSource_url) + "');");
				img.attr("style", "max-width: 100%;");
				imageHtml = img.outerHtml();
			}

			// Every copy of the marker text is replaced at once. When no img could be parsed, the
			// marker becomes an empty centred paragraph.
			content = content.replace(pre_tag, "<p style=\"text-align: center;\">" + imageHtml + "</p>");

		}
		builder.append(content);

		builder.append("</div>");

		builder.append("</div>");
		builder.append("</body></html>");
		return builder.toString();
	}

	private static String escapeJsString(String value) {
		StringBuilder out = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
					|| "/:.?=-_%+#,~".indexOf(c) >= 0) {
				out.append(c);
			} else {
				out.append(String.format(Locale.US, "\\u%04x", (int) c));
			}
		}
		return out.toString();
	}

	/**
	 * Requires newsDetail to be set. It works on the raw content, not the cleaned HTML; markers
	 * are turned into img tags so that Jsoup's text() drops them. The text is cut to its first 100
	 * characters before spaces, tabs, line breaks and ideographic spaces are stripped, so the
	 * result can be shorter than 100.
	 */
	public final String getSummary() {
		String summary;
		String content = newsDetail.getContent();
		if (StringUtils.isBlank(content)) {
			summary = "";
		} else {
			Matcher matcher = IMG_TAG_PATTERN.matcher(content);

			while (matcher.find()) {
				String pre_tag = matcher.group();
				String src = pre_tag.trim().replace("[img", "<img style='max-width: 100%;' ").replace("]", "/>");
				content = content.replace(pre_tag, "<p style='text-align: center;'>" + src + "</p>");
			}

			Document contentDoc = Jsoup.parse(content);
			String contentText = contentDoc.text().trim();
			int length = Math.min(100, contentText.length());
			summary = contentText.substring(0, length).toString();
			summary = summary.replaceAll(" |&nbsp;|<br/>|\\t|\\r|\\n|\u3000", "").trim();
		}

		return summary;
	}

	/**
	 * Only the first image marker is used. Because the fragment is parsed without a base URI,
	 * absUrl yields the URL only when it is already absolute, and an empty string otherwise.
	 */
	public final String getFirstImageUrl() {
		String imgSrc;
		String content = newsDetail.getContent();
		if (StringUtils.isBlank(content)) {
			imgSrc = "";
		} else {
			Matcher matcher = IMG_TAG_PATTERN.matcher(content);
			String src = null;
			if (matcher.find()) {
				String pre_tag = matcher.group();
				src = pre_tag.trim().replace("[img", "<img style='max-width: 100%;' ").replace("]", "/>");
				Document parse = Jsoup.parse(src);
				Elements imgs = parse.select("img");
				imgSrc = imgs.first().absUrl("src");
			} else {
				imgSrc = "";
			}
		}
		return imgSrc;

	}

	@Override
	public void onClick(View v) {
		// Nothing to share until the detail has arrived.
		if (newsDetail == null) {
			return;
		}
		// Every target shares the same link built from the news and industry ids; the Weibo call
		// takes no summary.
		String link = NewsConstants.buildNewsUrl(String.valueOf(newsId), String.valueOf(industryId));
		switch (v.getId()) {
		case R.id.image_share_weixin_friend:
			getShareHelper().shareToWeixin(newsDetail.getArticleName(), getSummary(), link, getFirstImageUrl(), null);
			break;
		case R.id.image_share_weixin_moments:
			getShareHelper().shareToWeixinCircle(newsDetail.getArticleName(), getSummary(), link, getFirstImageUrl(), null);
			break;
		case R.id.image_share_qq_friend:
			getShareHelper().shareToQQ(newsDetail.getArticleName(), getSummary(), link, getFirstImageUrl(), null);
			break;
		case R.id.image_share_qzone:
			getShareHelper().shareToQzone(newsDetail.getArticleName(), getSummary(), link, getFirstImageUrl(), null);
			break;
		case R.id.image_share_weibo:
			getShareHelper().shareToSinaWeibo(newsDetail.getArticleName(), link, getFirstImageUrl());
			break;
		default:
			break;
		}

	}
}

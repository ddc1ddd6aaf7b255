/*
 * Runs a three-tab screen: one container holds three fragments, and the bottom bar picks which one
 * is shown while the other two stay hidden. currentTag is the shared state. It is restored from
 * the saved bundle before super.onCreate runs and saved again in onSaveInstanceState. initViews
 * must create or recover the fragments before switchTab can show or hide them. The back key first
 * closes an open industry popup; otherwise it asks the user to confirm leaving. When the industry
 * cache is empty, loading runs in the background behind a loading indicator.
 */
package com.bellatro.client.android.news;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellatro.client.android.news.industry.IndustryCache;
import com.bellatro.client.android.news.dialog.CommonDialog;
import com.bellatro.client.android.news.fragment.HeadLineFragment;
import com.bellatro.client.android.news.fragment.IndustryPagerFragment;
import com.bellatro.client.android.news.fragment.IndustryTabFragment;
import com.bellatro.util.StringUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends AbstractBaseActivity implements View.OnClickListener {

	/**
	 * Bundle key under which currentTag survives recreation.
	 */
	public static final String TAG_KEY = "tag";

	public static final String HEADLINE_TAG = "tag_headline_fragment";
	public static final String WEBSITE_TAG = "tag_website_fragment";
	public static final String MYCOLLECT_TAG = "tag_mycollect_fragment";

	@ViewInject(R.id.headline)
	private View headlineTab;
	@ViewInject(R.id.image_headline)
	private ImageView headlineIcon;
	@ViewInject(R.id.text_headline)
	private TextView headlineText;

	@ViewInject(R.id.website)
	private View websiteTab;
	@ViewInject(R.id.image_website)
	private ImageView websiteIcon;
	@ViewInject(R.id.text_website)
	private TextView websiteText;

	@ViewInject(R.id.my_collect)
	private View myCollectTab;
	@ViewInject(R.id.image_my_collect)
	private ImageView myCollectIcon;
	@ViewInject(R.id.text_my_collect)
	private TextView myCollectText;

	/**
	 * Holds one of the three tags, or null if a restored bundle lacked TAG_KEY. With null,
	 * switchTab does nothing, and the first bottom-bar click still switches, because the equals
	 * check fails.
	 */
	public String currentTag = HEADLINE_TAG;
	private FragmentManager fragmentManager;
	private IndustryPagerFragment headlineFragment;
	private IndustryTabFragment websiteFragment;
	private HeadLineFragment myCollectFragment;
	Timer timer;
	final TimerTask refreshTask = new AutoRefreshTask(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_main);
		// The tag is read before super.onCreate so that the view setup it triggers sees the
		// restored tab rather than the headline default.
		if (savedInstanceState != null) {
			currentTag = savedInstanceState.getString(TAG_KEY);
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initViews() {
		headlineFragment = new IndustryPagerFragment();
		websiteFragment = new IndustryTabFragment();
		myCollectFragment = new HeadLineFragment();
		fragmentManager = getSupportFragmentManager();
		if (fragmentManager.findFragmentByTag(HEADLINE_TAG) != null) {
			// Recreated from saved state: the manager has brought the three fragments back, so
			// they are used instead of adding three more.
			headlineFragment = (IndustryPagerFragment) fragmentManager.findFragmentByTag(HEADLINE_TAG);
			websiteFragment = (IndustryTabFragment) fragmentManager.findFragmentByTag(WEBSITE_TAG);
			myCollectFragment = (HeadLineFragment) fragmentManager.findFragmentByTag(MYCOLLECT_TAG);
		} else {
			// All three fragments share one container and are found later by these tags, so the
			// tags must stay in step with the lookup above.
			FragmentTransaction ft = fragmentManager.beginTransaction();
			ft.add(R.id.fragment_container, headlineFragment, HEADLINE_TAG);
			ft.addToBackStack(HEADLINE_TAG);
			ft.add(R.id.fragment_container, websiteFragment, WEBSITE_TAG);
			ft.addToBackStack(HEADLINE_TAG);
			ft.add(R.id.fragment_container, myCollectFragment, MYCOLLECT_TAG);
			ft.addToBackStack(HEADLINE_TAG);
			ft.commit();
		}
		// Runs after the fragments exist, because it shows and hides them directly.
		switchTab(currentTag);

		loadIndustryData();
	}

	/**
	 * Data is fetched only when IndustryCache has nothing for this context, so a filled cache
	 * skips both the loading indicator and the background task.
	 */
	public void loadIndustryData() {
		if (IndustryCache.getIndustries(this).isEmpty()) {
			getLoadingHelper().showLoading("正在加载行业数据...");
			getApiClient().runInBackground(new TimerStarter(this));
		}
	}

	@Override
	public void initData() {
		headlineTab.setOnClickListener(this);
		websiteTab.setOnClickListener(this);
		myCollectTab.setOnClickListener(this);
	}

	@Override
	public void initListeners() {

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString(TAG_KEY, currentTag);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reapplies the current tab on every resume, which restores the title bar and the
		// highlighted bar item for the visible fragment.
		switchTab(currentTag);
	}

	/**
	 * A blank tag leaves everything untouched and commits nothing. A non-blank tag that matches
	 * none of the three is still stored in currentTag, and an empty transaction is committed. Each
	 * known branch hides both title-bar nav areas, sets the title, gives the focus icon and colour
	 * to exactly one bar item, and shows that tab's fragment while hiding the other two.
	 */
	private void switchTab(String tag) {
		if (StringUtils.isNotBlank(tag)) {
			FragmentTransaction ft = fragmentManager.beginTransaction();
			currentTag = tag;
			if (tag.equals(HEADLINE_TAG)) {

				getTitleBar().navLeftLayout.setVisibility(View.INVISIBLE);
				getTitleBar().navRightLayout.setVisibility(View.INVISIBLE);

				getTitleBar().titleLabel.setText(R.string.business_head_line);

				headlineIcon.setImageResource(R.drawable.icon_head_line_focus);
				headlineText.setTextColor(getResources().getColor(R.color.bottom_bar_text_color_focus));

				websiteIcon.setImageResource(R.drawable.icon_web_site);
				websiteText.setTextColor(getResources().getColor(R.color.bottom_bar_text_color));
				myCollectIcon.setImageResource(R.drawable.icon_collection);
				myCollectText.setTextColor(getResources().getColor(R.color.bottom_bar_text_color));

				ft.show(headlineFragment);
				ft.hide(websiteFragment);
				ft.hide(myCollectFragment);
			} else if (tag.equals(WEBSITE_TAG)) {
				getTitleBar().navLeftLayout.setVisibility(View.INVISIBLE);
				getTitleBar().navRightLayout.setVisibility(View.INVISIBLE);

				getTitleBar().titleLabel.setText(R.string.web_site);

				headlineIcon.setImageResource(R.drawable.icon_head_line);
				headlineText.setTextColor(getResources().getColor(R.color.bottom_bar_text_color));

				websiteIcon.setImageResource(R.drawable.icon_web_site_focus);
				websiteText.setTextColor(getResources().getColor(R.color.bottom_bar_text_color_focus));

				myCollectIcon.setImageResource(R.drawable.icon_collection);
				myCollectText.setTextColor(getResources().getColor(R.color.bottom_bar_text_color));

				ft.hide(headlineFragment);
				ft.show(websiteFragment);
				ft.hide(myCollectFragment);
			} else if (tag.equals(MYCOLLECT_TAG)) {
				getTitleBar().navLeftLayout.setVisibility(View.INVISIBLE);
				getTitleBar().navRightLayout.setVisibility(View.INVISIBLE);

				getTitleBar().titleLabel.setText(R.string.my_colleciton);

				headlineIcon.setImageResource(R.drawable.icon_head_line);
				headlineText.setTextColor(getResources().getColor(R.color.bottom_bar_text_color));

				websiteIcon.setImageResource(R.drawable.icon_web_site);
				websiteText.setTextColor(getResources().getColor(R.color.bottom_bar_text_color));

				myCollectIcon.setImageResource(R.drawable.icon_collection_focus);
				myCollectText.setTextColor(getResources().getColor(R.color.bottom_bar_text_color_focus));

				ft.hide(headlineFragment);
				ft.hide(websiteFragment);
				ft.show(myCollectFragment);
			}
			ft.commit();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed here. One press either dismisses a popup or opens the
		// confirm dialog; leaving happens only through the dialog's positive button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (closePopupIfShowing()) {
				return true;
			}
			new CommonDialog(this).setMessage("确定要退出吗?")
					.setPositiveButton(null, new ExitClickListener(this)).show();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Only the headline and website fragments are checked for an industry popup, and only the one
	 * matching currentTag. It returns true exactly when a popup was dismissed, which lets the back
	 * key stop there.
	 */
	public boolean closePopupIfShowing() {
		if (HEADLINE_TAG.equals(currentTag) && headlineFragment.industryPopup != null
				&& headlineFragment.industryPopup.isShowing()) {
			headlineFragment.industryPopup.dismiss();
			return true;
		} else if (WEBSITE_TAG.equals(currentTag) && websiteFragment.industryPopup != null
				&& websiteFragment.industryPopup.isShowing()) {
			websiteFragment.industryPopup.dismiss();
			return true;
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		// An open popup is closed on any bar click. switchTab then runs only when the clicked tab
		// differs from the current one, so tapping the active tab does not rebuild its state.
		closePopupIfShowing();
		switch (v.getId()) {
		case R.id.headline:
			if (!HEADLINE_TAG.equals(currentTag))
				switchTab(HEADLINE_TAG);
			break;
		case R.id.website:
			if (!WEBSITE_TAG.equals(currentTag))
				switchTab(WEBSITE_TAG);
			break;
		case R.id.my_collect:
			if (!MYCOLLECT_TAG.equals(currentTag))
				switchTab(MYCOLLECT_TAG);
			break;
		}
	}
}

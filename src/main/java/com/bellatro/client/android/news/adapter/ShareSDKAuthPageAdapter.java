/*
 * Customizes the ShareSDK authorization page by hiding its logo when created.
 */
package com.bellatro.client.android.news.adapter;

import cn.sharesdk.framework.authorize.AuthorizeAdapter;

public class ShareSDKAuthPageAdapter extends AuthorizeAdapter {

	@Override
	public void onCreate() {
		hideShareSDKLogo();
	}
}

package com.bellatro.client.android.news.fragment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.bellatro.client.android.news.WebsiteListActivity;
import com.bellatro.client.android.news.bean.IndustryAndWebsiteBean;
import com.bellatro.http.ResponseException;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ListLoadErrorTest {

    @Test
    public void failedRequestEndsLoadingSoTheListCanLoadAgain() {
        IndustryAndWebsiteBean.IndustryTreeBean tree = new Gson().fromJson(
                "{\"name\":\"科技\",\"websits\":[{\"id\":9901,\"industryId\":11,\"name\":\"科技日报\"}]}",
                IndustryAndWebsiteBean.IndustryTreeBean.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebsiteListActivity.class)
                .putExtra(WebsiteListActivity.EXTRA_INDUSTRY_TREE_BEAN, tree);
        Robolectric.buildActivity(WebsiteListActivity.class, intent).setup();
        WebsiteListFragment list = PagerFragmentRegistry.findWebsiteBeanFragment("9901");

        list.showLoading(true);
        assertTrue(list.isLoading());
        new HeadLineRequestCallback(list).onError(new ResponseException(-1, "connection refused"));
        assertFalse(list.isLoading());
    }
}

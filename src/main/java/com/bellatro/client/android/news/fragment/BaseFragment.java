/*
 * Base fragment that, when its view is created, takes the handler, loading helper, title bar and
 * API client from the hosting activity, which must be an AbstractBaseActivity. It also registers
 * itself with the default EventBus if its own class declares a method whose name starts with
 * onEvent. Subclasses inflate rootView before calling super.onCreateView, because this method
 * injects annotated views into rootView and returns it. onResume and onPause report page start and
 * end to StatisticsHelper, and onDestroy unregisters from EventBus and drops the fragment from
 * PagerFragmentRegistry.
 */
package com.bellatro.client.android.news.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bellatro.client.android.news.AbstractBaseActivity;
import com.bellatro.client.android.news.network.NewsApiClient;
import com.bellatro.client.android.news.ui.LoadingHelper;
import com.bellatro.client.android.news.ui.NavBar;
import com.bellatro.client.android.news.helper.StatisticsHelper;
import com.lidroid.xutils.ViewUtils;

import java.lang.reflect.Method;

import de.greenrobot.event.EventBus;

/**
 * 带标题菜单的Fragment基类
 */
@SuppressWarnings("all")
public class BaseFragment extends Fragment {

    /**
     * Set by a subclass before super.onCreateView; while it is still null, no views are injected
     * and null is returned as the view.
     */
    public View rootView;
    public Context context;

    public Handler handler;
    private LoadingHelper loadingHelper;
    private NavBar titleBar;
    private NewsApiClient apiClient;
    protected boolean hasEventHandlers = false;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable
                             Bundle savedInstanceState) {
        if (rootView != null) ViewUtils.inject(this, rootView);
        this.context = getActivity();
        // The cast throws ClassCastException if the host activity is not an AbstractBaseActivity.
        this.handler = ((AbstractBaseActivity) getActivity()).getHandler();
        this.loadingHelper = ((AbstractBaseActivity) getActivity()).getLoadingHelper();
        this.titleBar = ((AbstractBaseActivity) getActivity()).getTitleBar();
        this.apiClient = ((AbstractBaseActivity) getActivity()).getApiClient();
        registerEventBus();
        return rootView;
    }

    public void registerEventBus() {
        // getDeclaredMethods looks only at the concrete subclass, so onEvent methods declared only
        // in a superclass do not set the flag.
        Method[] methods = this.getClass().getDeclaredMethods();
        for (Method method : methods) {
            if (method.getName().startsWith("onEvent")) {
                hasEventHandlers = true;
                break;
            }
        }

        // Registers only when such a method exists, because EventBus rejects a subscriber that has
        // no onEvent methods, and only once: a view made again (back stack) comes without onDestroy.
        if (hasEventHandlers && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onPause() {
        StatisticsHelper.onPageEnd(getClass().getName());
        StatisticsHelper.onPause(getActivity());
        super.onPause();
    }

    @Override
    public void onResume() {
        StatisticsHelper.onPageStart(getClass().getName());
        StatisticsHelper.onResume(getActivity());
        super.onResume();
    }

    @Override
    public void onDestroy() {
        if (hasEventHandlers) {
            EventBus.getDefault().unregister(this);
        }
        PagerFragmentRegistry.remove(this);
        super.onDestroy();
    }

    public LoadingHelper getLoadingHelper() {
        return loadingHelper;
    }

    public NavBar getTitleBar() {
        return titleBar;
    }

    public NewsApiClient getApiClient() {
        return apiClient;
    }


}

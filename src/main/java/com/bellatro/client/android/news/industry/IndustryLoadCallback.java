/*
 * Receives the remote industry list requested by IndustryCache.loadIndustries. Every outcome
 * clears the loading flag, so a later call can retry. A successful, non-empty response is kept in
 * memory and saved to local storage, a failed one shows the server message as a toast, and errors
 * go to the loading helper.
 */
package com.bellatro.client.android.news.industry;

import com.bellatro.client.android.cache.ApiResponse;
import com.bellatro.client.android.cache.DataCallback;
import com.bellatro.client.android.cache.GuardedCallback;
import com.bellatro.client.android.news.AbstractBaseActivity;
import com.bellatro.util.JsonUtils;

final class IndustryLoadCallback extends GuardedCallback<ApiResponse> {
    final AbstractBaseActivity activity;

    IndustryLoadCallback(AbstractBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onError(Exception e) {
        IndustryCache.loading = false;
        this.activity.getLoadingHelper().handleError(e);
    }

    @Override
    public void onFinish() {
        IndustryCache.loading = false;
    }

    @Override
    public void onSuccess(ApiResponse result, DataCallback.LoadResult loadResult) throws Exception {
        IndustryCache.loading = false;
        if (result.isSuccess() && JsonUtils.isNotEmptyObject(result.dataObject)) {
            // Only the JSON is stored here; the sorted list is built later by getIndustries, and
            // only while it is still empty.
            IndustryCache.cachedJson = result.dataObject;
            this.activity.getLocalDataStore().saveJson(result.dataObject);
            return;
        }
        this.activity.getLoadingHelper().showToast(result.message);
    }
}

package com.bellatro.client.android.cache;

/**
 * 线程调度接口
 *
 */
public interface Dispatcher extends CacheStore {
    /**
     * 运行在UI主线程
     *
     * @param task
     */
    public void runOnUiThread(Runnable task);

    /**
     * 运行在后台线程
     *
     * @param task
     */
    public void runInBackground(Runnable task);

}

/*
 * Forwards each DataCallback event to a delegate given through setCallback and drops events while
 * none is set, so subclasses can override only the events they need. The hasCallback flag mirrors
 * whether the delegate is non-null, letting each forward be a simple flag check.
 */
package com.bellatro.client.android.service;

/**
 * @描述: 后台节点回调简单适配器, 将回调转发给已设置的回调 .
 */
public class SimpleDataCallback<T> implements DataCallback<T> {
  private DataCallback<T> mCallback   = null;
  /**
   * Only setCallback updates this flag, keeping it in step with mCallback.
   */
  private boolean         hasCallback = false;

  @Override
  public void onStart() {
    if(hasCallback) {
      mCallback.onStart();
    }
  }

  /**
   * <p>
   * Title: onCache
   * </p>
   * <p>
   * Description: 转发缓存数据结果
   * </p>
   * @param result
   * @param flag
   * @see com.bellatro.client.android.service.DataCallback#onCache(java.lang.Object, com.bellatro.client.android.service.DataCallback.DataFlag)
   */
  @Override
  public void onCache(T result, DataFlag flag) throws Exception {
    if(hasCallback) {
      mCallback.onCache(result, flag);
    }
  }

  @Override
  public void onFinish(T result, DataFlag flag) throws Exception {
    if(hasCallback) {
      mCallback.onFinish(result, flag);
    }
  }

  @Override
  public void onProgress(final int completeSize, final int progress) {
    if(hasCallback) {
      mCallback.onProgress(completeSize, progress);
    }
  }

  @Override
  public void onError(Exception e) {
    if(hasCallback) {
      mCallback.onError(e);
    }
  }

  @Override
  public void onComplete() {
    if(hasCallback) {
      mCallback.onComplete();
    }
  }

  /**
   * Returns this for chaining; passing null clears the delegate and turns forwarding off.
   */
  public final SimpleDataCallback<T> setCallback(DataCallback<T> callback) {
    this.mCallback = callback;
    hasCallback = mCallback != null;
    return this;
  }
}

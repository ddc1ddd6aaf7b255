package com.bellatro.client.android.service;

/**
 * @描述: 定义应用抽象服务接口的对象
 */
public interface AbstractExtraAppService extends AppFileCache {
  /**
   * <p>
   * Title: runOnUiThread
   * </p>
   * <p>
   * Description: 在UI线程中运行
   * </p>
   * @param action
   */
  void runOnUiThread(final Runnable action);

  /**
   * <p>
   * Title: runOnBackstageThread
   * </p>
   * <p>
   * Description: 在服务线程中运行
   * </p>
   * @param action
   */
  void runOnBackstageThread(final Runnable action);
}

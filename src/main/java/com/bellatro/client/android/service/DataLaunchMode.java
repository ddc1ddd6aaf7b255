package com.bellatro.client.android.service;

/**
 * 标题: 后台数据启动方式
 * <p/>
 * 内容: 统一后台请求服务器数据流程配置
 */
public enum DataLaunchMode {

  /**
   * 只从缓存获取数据
   */
  LAUNCH_DATA_IN_ONLY_CACHE(2),
  /**
   * 优先从缓存获取，待服务器响应后返回数据
   */
  LAUNCH_DATA_IN_LAST_CACHE(3),
  /**
   * launch data from new request
   */
  LAUNCH_NEW_DATA(4),
  /**
   * 根据最后修改时间获取数据
   */
  LAUNCH_DATA_WITH_LAST_MODIFIED(5);

  /**
   * Codes run from 2 to 5 in declaration order.
   */
  public int value;

  DataLaunchMode(int value) {
    this.value = value;
  }
}

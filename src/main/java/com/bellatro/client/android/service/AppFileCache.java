package com.bellatro.client.android.service;

import java.io.File;

/**
 * @描述: 缓存文件接口
 */
public interface AppFileCache {

  /**
   * <p>
   * Title: setCacheDir
   * </p>
   * <p>
   * Description: 设置或重置文件缓存根目录
   * </p>
   * @param sdcardDir 缓存目录
   */
  void setCacheDir(File sdcardDir);

  /**
   * <p>
   * Title: getCacheDir
   * </p>
   * <p>
   * Description: 获取文件缓存根目录
   * </p>
   * @return
   */
  File getCacheDir();

  /**
   * <p>
   * Title: getHash
   * </p>
   * <p>
   * Description: 获取字符串的Hash(MD5算法)
   * </p>
   * @param url
   * @return
   */
  String getHash(final String url);

  /**
   * <p>
   * Title: getCacheFile
   * </p>
   * <p>
   * Description: 获取缓存文件
   * </p>
   * @param hash
   * @return
   */
  File getCacheFile(final String hash);

  /**
   * <p>
   * Title: getCache
   * </p>
   * <p>
   * Description: 获取缓存文件数据
   * </p>
   * @param hash
   * @return
   */
  byte[] getCache(final String hash);

  /**
   * <p>
   * Title: putCache
   * </p>
   * <p>
   * Description: 向缓存文件写入数据
   * </p>
   * @param hash
   * @param bytes
   * @return
   */
  boolean putCache(final String hash, final byte[] bytes);

}

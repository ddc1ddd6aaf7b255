package com.bellatro.client.android.cache;

import java.io.File;

/**
 * 数据缓存接口
 */
public interface CacheStore {
    /**
     * 获取指定key的缓存文件对象
     *
     * @param cacheKey 缓存的key
     * @return 要获取的缓存文件
     */
    public File getCacheFile(String cacheKey);

    /**
     * 设置缓存目录
     *
     * @param dir 缓存目录
     */
    public void setCacheDirectory(File dir);

    /**
     * 保存数据到文件
     *
     * @param cacheKey 缓存的key
     * @param data     要保存的数据
     * @return 当存储失败时返回false
     */
    public boolean writeCache(String cacheKey, byte[] data);

    /**
     * 创建缓存文件
     *
     * @param cacheKey 缓存的key
     * @return key指定的缓存文件
     */
    public File createCacheFile(String cacheKey);

    /**
     * 保存cacheKey缓存到文件
     *
     * @param cacheKey 缓存的key
     * @param data     要保存的数据
     * @return 当缓存存储失败时返回false
     */
    public boolean saveCache(String cacheKey, byte[] data);

    /**
     * 读取二进制缓存数据
     *
     * @param cacheKey 缓存的key
     * @return 缓存的数据
     */
    public byte[] readCache(String cacheKey);

    /**
     * 读取原始缓存数据
     *
     * @param cacheKey 缓存的键
     * @return 原始二进制数据
     */
    public byte[] readCacheRaw(String cacheKey);

    /**
     * 由字符串(如图片url)生成缓存键: 其md5
     *
     * @param text 字符串
     * @return 缓存的key
     */
    public String getCacheKey(String text);

    /**
     * 删除指定key的缓存文件
     *
     * @param cacheKey 缓存的key
     * @return 删除成功时返回true
     */
    public boolean deleteCache(String cacheKey);

    /**
     * 返回缓存存放的目录
     */
    public File getCacheDirectory();
}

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
     * 删除缓存文件
     *
     * @param cache 要删除的缓存文件
     */
    public void deleteFile(File cache);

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
     * 读取文本缓存
     *
     * @param cacheKey 缓存的key
     * @return 保存到文件中的文本字符串
     */
    public String readCacheText(String cacheKey);

    /**
     * 是否存在指定key的缓存
     *
     * @param cacheKey 缓存的key
     * @return 存在缓存时返回true
     */
    public boolean hasCache(String cacheKey);

    /**
     * 返回缓存存放的目录
     */
    public File getCacheDirectory();
}

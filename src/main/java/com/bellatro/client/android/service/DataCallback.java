package com.bellatro.client.android.service;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @描述: 数据回调 .
 */
public interface DataCallback<T> {
  void onStart();

  /**
   * <p>
   * Title: onCache
   * </p>
   * <p>
   * Description: 缓存数据结果回调
   * </p>
   * @param result 缓存数据结果
   * @param flag 数据标识
   */
  void onCache(T result, DataFlag flag) throws Exception;

  /**
   * <p>
   * Title: onFinish
   * </p>
   * <p>
   * Description: 数据结果回调
   * </p>
   * @param result 数据结果
   * @param flag 数据标识
   */
  void onFinish(T result, DataFlag flag) throws Exception;


  /**
   * <p>
   * Title: onProgress
   * </p>
   * <p>
   * Description: 显示进度
   * </p>
   * @param completeSize
   * @param progress
   */
  void onProgress(final int completeSize, final int progress);

  /**
   * <p>
   * Title: onError
   * </p>
   * <p>
   * Description: 请求错误回调
   * </p>
   * @param e:exception
   */
  void onError(final Exception e);

  void onComplete();

  /**
   * Status and metadata for one data delivery, passed along with the result to onCache and
   * onFinish.
   */
  public static class DataFlag {
    /**
     * Shared instances with public mutable fields, so changing EMPTY or SUCCESS affects every
     * holder.
     */
    public static final DataFlag  EMPTY      = new DataFlag();

    public static final DataFlag  SUCCESS    = new DataFlag();
    static {
      // SUCCESS differs from EMPTY only in success being true.
      SUCCESS.success = true;
    }

    public final Map<String, String> dataHeads   = new HashMap<String, String>();
    public byte[]                    data        = null;
    public long                      lastModified = 0L;
    public long                      dataSize    = 0L;
    public boolean                   isCacheData = false;
    public boolean                   isNewData   = false;
    public File                      cacheFile   = null;
    public boolean                   success     = false;
    public boolean                   hasCache;
    public String                    cacheDataHash;
    public String                    newDataHash;

    public DataFlag() {
      dataHeads.clear();
      //是否有缓存数据
      hasCache = false;
      //缓存数据Hash
      cacheDataHash = null;
      //最新数据Hash
      newDataHash = null;
    }

    public JSONObject toJSONObject() throws JSONException {
      return new JSONObject()
        .put("data", data == null ? null : new String(data))
        .put("lastModified", lastModified)
        .put("dataSize", dataSize)
        .put("isCacheData", isCacheData)
        .put("isNewData", isNewData)
        .put("cacheFile", cacheFile)
        .put("success", success)
        .put("dataHeads", dataHeads)
        .put("hasCache", hasCache)
        .put("cacheDataHash", cacheDataHash)
        .put("newDataHash", newDataHash)
      ;
    }

    /**
     * True only when fresh data arrived, a cache existed and both hashes match; cacheDataHash must
     * be non-null once the first two hold.
     */
    public boolean isIdentical() {
      return isNewData && hasCache && cacheDataHash.equals(newDataHash);
    }

    /**
     * Unlike the field, this returns false for new data identical to the cache, so callers can
     * skip redundant updates.
     */
    public boolean isNewData() {
      return isNewData && !isIdentical();
    }
  }
}

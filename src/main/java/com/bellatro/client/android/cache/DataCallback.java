package com.bellatro.client.android.cache;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 异步数据获取接口
 * 
 */
public abstract interface DataCallback<T> {
	/**
	 * 任务开始，用于显示UI等操作
	 */
	public abstract void onStart();

	/**
	 * 任务进行中，用于更新进度显示
	 * 
	 * @param loadedBytes
	 *            当前已处理的字节数
	 * @param totalBytes
	 *            需要处理的总字节数
	 */
	public abstract void onProgress(int loadedBytes, int totalBytes);

	/**
	 * 任务所有步骤执行完毕（包括出错情况），用于结束UI显示等操作
	 */
	public abstract void onFinish();

	/**
	 * 任务成功执行完毕，用于更新UI数据等操作
	 * 
	 * @param data
	 *            返回的String或是byte[]数据
	 * @param result
	 *            包括状态信息等的LoadResult对象
	 * @throws Exception
	 */
	public abstract void onSuccess(T data, LoadResult result) throws Exception;

	/**
	 * 执行出错，用于处理错误情况
	 * 
	 * @param e
	 *            异常情况
	 */
	public abstract void onError(Exception e);

	/**
	 * 缓存加载成功
	 * 
	 * @param data
	 *            返回的String或是byte[]数据
	 * @param result
	 *            包括状态信息等的LoadResult对象
	 * @throws Exception
	 */
	public abstract void onCacheHit(T data, LoadResult result) throws Exception;

	public static class LoadResult {
		/**
		 * These are shared instances with public mutable fields, so setting a field on either
		 * changes it for every user.
		 */
		public static final LoadResult EMPTY_RESULT = new LoadResult();
		public static final LoadResult SUCCESS_RESULT = new LoadResult();
		static {
			// Set after construction because the constructor leaves success false.
			SUCCESS_RESULT.success = true;
		}

		/**
		 * 网络连接返回的数据
		 */
		public byte[] data = null;
		/**
		 * 网络连接返回的响应包头
		 */
		public final Map<String, String> headers = new HashMap<String, String>();
		/**
		 * 文件上次的更新时间
		 */
		public long lastModified = 0;
		/**
		 * 文件的大小
		 */
		public long dataSize = 0;
		/**
		 * 数据是存在缓存数据
		 */
		public boolean isCacheData = false;
		/**
		 * 数据是最新返回的数据
		 */
		public boolean isNewData = false;
		/**
		 * 缓存文件
		 */
		public File cacheFile = null;
		/**
		 * 获取数据是否成功
		 */
		public boolean success = false;

		/**
		 * 是否存在本地缓存文件
		 */
		public boolean hasCache = false;
		/**
		 * 缓存文件数据的md5信息
		 */
		public String cacheDataHash = null;
		/**
		 * 切换新数据的md5信息
		 */
		public String newDataHash = null;

		public LoadResult() {
			// These fields already hold these values at construction, so this has no extra effect.
			headers.clear();
			hasCache = false;
			cacheDataHash = null;
			newDataHash = null;
		}

		/**
		 * 将当前响应转换为JSON对象
		 * 
		 * @return
		 * @throws JSONException
		 */
		public JSONObject toJson() throws JSONException {
			// org.json drops keys whose value is null, so unset data, cacheFile or hash is absent
			// from the output.
			return new JSONObject()
					.put("data", this.data == null ? null : new String(this.data))
					.put("lastModified", this.lastModified)
					.put("dataSize", this.dataSize)
					.put("isCacheData", this.isCacheData)
					.put("isNewData", this.isNewData)
					.put("cacheFile", this.cacheFile)
					.put("success", this.success)
					.put("dataHeads", this.headers)
					.put("hasCache", this.hasCache)
					.put("cacheDataHash", this.cacheDataHash)
					.put("newDataHash", this.newDataHash);
		}

		/**
		 * 判断响应返回的数据是否已经存在，且与上次请求得到的数据相同。
		 * 
		 * @return
		 */
		public boolean isUnchanged() {
			// cacheDataHash must be non-null whenever isNewData and hasCache are both true.
			return this.isNewData && this.hasCache && this.cacheDataHash.equals(this.newDataHash);
		}

		/**
		 * 判断本次响应得到的数据是与上次请求数据不同。
		 * 
		 * @return
		 */
		public boolean isChanged() {
			// Also true when new data arrives with no cache, since isUnchanged is then false.
			return this.isNewData && !isUnchanged();
		}
	}
}

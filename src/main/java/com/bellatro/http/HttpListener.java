package com.bellatro.http;

/**
 * Http监听器
 * 
 */
public interface HttpListener {
	/**
	 * 当下载开始时
	 */
	public void onStart();
	
	/**
	 * 当响应代码返回时
	 * @param responseCode 响应代码
	 */
	public void onResponseCode(int responseCode);
	
	/**
	 * 当下载进度发生变化时
	 * @param progress 已下载字节数
	 * @param max 总字节数
	 */
	public void onProgress(int progress, int max);
	
	/**
	 * 当下载出现错误时
	 * @param error 异常信息
	 */
	public void onError(Exception error);
	
	/**
	 * 当下载成功时
	 * @param data 数据字节流
	 */
	public void onSuccess(byte[] data);
	
	/**
	 * 当下载完成时（即当其他动作后，最后执行一次该方法）
	 */
	public void onFinish();
	
	/**
	 * 当下载重尝试时
	 */
	public void onRetry();
}

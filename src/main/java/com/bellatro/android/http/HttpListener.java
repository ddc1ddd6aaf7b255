/*
 * Callback contract for a request's lifecycle: start, total size, upload and download progress,
 * completion, error, finished bytes and a cancel hook.
 */
package com.bellatro.android.http;

/*************************************************
 * 代码功能: 请求通知
**************************************************/
public interface HttpListener {
    public void onStart();

    public void onProgress(int uploadSize, int downloadSize);

    public void onComplete();

    public void onError(Exception error);

    public void onFinish(byte[] data);

    public void onSetSize(int sumSize);

    public void injectCancel();
}

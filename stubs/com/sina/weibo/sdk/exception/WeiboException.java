// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk.exception): a failed Weibo request or sign-in.
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
}

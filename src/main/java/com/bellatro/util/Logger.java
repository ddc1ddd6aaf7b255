package com.bellatro.util;

/** 日志记录器(当前各方法均为空实现) */
public final class Logger {

	/** 报告信息 */
	public static void logMessage(String message) {
		
	}

	/** 报告异常 */
	public static void logException(Exception exception) {

	}

	/** 报告错误 */
	public static void logError(Error error) {

	}

	/** 输出ErrorLog日志 */
	public static void logError(String tag, String message) {

	}

	/** 输出InfoLog日志 */
	public static void logInfo(String tag, String message) {
		
	}

	/** 输出WarningLog日志 */
	public static void logWarning(String tag, String message) {
		
	}

	/** 输出DebugLog日志 */
	public static void logDebug(String tag, String message) {
		
	}

	/** 输出VerboseLog日志 */
	public static void logVerbose(String tag, String message) {
		
	}

	/** 输出Throwable日志 */
	public static void logWithThrowable(String tag, String message, Throwable throwable) {
		
	}

}

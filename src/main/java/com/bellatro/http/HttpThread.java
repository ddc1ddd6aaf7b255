package com.bellatro.http;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

import org.json.JSONObject;

import com.bellatro.util.Logger;

/**
 * Runs one request on its own thread. The listener gets onStart, then onSuccess or onError, then
 * onFinish, with every callback skipped once cancelled.
 */
public class HttpThread extends Thread {
	final String TAG = "HttpThread";
	/**
	 * The body writes each separator as "--" plus this value, and the end as "--" plus this value
	 * plus "--". run names it in the multipart Content-Type.
	 */
	public static final String BOUNDARY = "---------7d4a6d158c9";
	public static final String MULTIPART_FORM_DATA = "multipart/form-data";

	/** 默认的连接超时，单位：ms */
	public static final int DEFAULT_CONNECT_TIMEOUT = 10 * 1000;
	/** 默认的读取超时，单位：ms */
	public static final int DEFAULT_READ_TIMEOUT = 30 * 1000;
	
	/**
	 * Shared instance whose run does nothing. Its URL, method and header tables are null.
	 */
	public static final HttpThread NO_OP = new NoOpHttpThread();
	
	private URL url;
	/** 监听器 */
	private HttpListener listener;
	/** 请求方式 */
	private HttpMethod method;
	/** 请求表单 */
	private FormPart[] files;
	/** 请求参数 */
	private NameValuePair[] params;
	
	/** 请求头部 */
	private Hashtable<String, String> requestHeaders;
	/** 响应头部 */
	private Hashtable<String, String> responseHeaders;
	
	private String responseMessage;
	/** 响应代码 */
	private int responseCode;
	/** 返回的响应数据 */
	private byte[] responseData;
	
	/** UA */
	private UserAgent userAgent;
	/** 连接超时間 */
	private int connectTimeout = -1;
	/**
	 * -1 means unset. The getters substitute the defaults for any value of 0 or less.
	 */
	private int readTimeout = -1;
	/** 是否取消 */
	public boolean cancelled = false;

	/**
	 * Kept in a field so cancel can disconnect it from another thread, which may also clear it.
	 */
	private volatile HttpURLConnection connection;

	/**
	 * Leaves every field null; NoOpHttpThread uses it.
	 */
	HttpThread() { }
	
	public HttpThread(URL url, HttpMethod method, NameValuePair[] params, FormPart[] files, HttpListener listener) {
		this.url = url;
		setMethod(method == null ? HttpMethod.GET : method);
		this.listener = listener;
		this.files = files;
		this.params = params;

		this.requestHeaders = new Hashtable<String, String>();
		this.responseHeaders = new Hashtable<String, String>();

		// Within this class the field is still null here, so a default UserAgent is installed.
		setUserAgent(getUserAgent() == null ? new UserAgent() : getUserAgent());
	}

	public UserAgent getUserAgent() {
		return userAgent;
	}

	public HttpListener getListener() {
		return listener;
	}

	public HttpMethod getMethod() {
		return method;
	}

	public Hashtable<String, String> getResponseHeaders() {
		return responseHeaders;
	}

	public Hashtable<String, String> getRequestHeaders() {
		return requestHeaders;
	}

	public int getResponseCode() {
		return responseCode;
	}
	
	public String getResponseMessage() {
		return responseMessage;
	}

	public byte[] getResponseData() {
		return responseData;
	}

	/** 创建 http 请求的消息体 */
	private byte[] buildRequestBody() throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		StringBuffer buffer = new StringBuffer();
		
		// 处理 GET 请求参数
		if (getMethod() == HttpMethod.GET) {
			if (params != null && params.length > 0) {
				buffer.append(params[0].getName() + "=" + params[0].getValue());
				for (int i = 1; i < params.length; i++) {
					buffer.append("&");
					buffer.append(params[i].getName() + "=" + params[i].getValue());
				}
				body.write(buffer.toString().getBytes());
			}
		} else if (getMethod() == HttpMethod.POST) {
			// 处理 POST 请求参数
			if (files != null && files.length > 0) {
				if (params != null && params.length > 0) {
					for (int i = 0; i < params.length; i++) {
						// Text fields are written before any file part.
						buffer.append("--" + BOUNDARY + "\r\n");
						buffer.append("Content-Disposition: form-data; name=\"" + params[i].getName() + "\"\r\n");
						buffer.append("\r\n");
						buffer.append(params[i].getValue() + "\r\n");
					}
				}
				
				body.write(buffer.toString().getBytes());
				
				StringBuffer partBuffer = new StringBuffer();
				for (int i = 0; i < files.length; i++) {
					partBuffer.append("--" + BOUNDARY + "\r\n");
					partBuffer.append("Content-Disposition: form-data;name=\"" + files[i].getFormName() + "\";filename=\""	+ files[i].getFileName() + "\"\r\n");
					partBuffer.append( "Content-Type: " + files[i].getContentType() + "\r\n");
					partBuffer.append("\r\n");
					body.write(partBuffer.toString().getBytes());
					// Each FormPart must hold non-null data.
					body.write(files[i].getData(), 0, files[i].getData().length);
					body.write("\r\n".getBytes());

					// Cleared so the next file's headers start empty.
					partBuffer.delete(0, partBuffer.length());
				}
				body.write(("--" + BOUNDARY + "--\r\n").getBytes());
				partBuffer.delete(0, partBuffer.length());
				
			} else if (params != null && params.length > 0) {
				buffer.append(params[0].getName() + "=" + params[0].getValue());
				for (int i = 1; i < params.length; i++) {
					buffer.append("&");
					buffer.append(params[i].getName() + "=" + params[i].getValue());
				}
				body.write(buffer.toString().getBytes());
			}
		}
		buffer.delete(0, buffer.length());
		body.close();
		
		return body.toByteArray();
	}

	/**
	 * run stores header names in lower case, so this finds Content-Encoding in any casing.
	 */
	private boolean isGzipEncoded() {
		return responseHeaders.containsKey("content-encoding")
				&& "gzip".equalsIgnoreCase(responseHeaders.get("content-encoding").trim());
	}
	
	@Override
	public void run() {
		OutputStream output = null;
		FilterInputStream input = null;
		connection = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
		try {
			// 0.开始工作
			if (listener != null && !cancelled) {
				// Fires before the connection opens, so it precedes any failure.
				listener.onStart();
			}

			// 1.创建连接
			URL target = url;
			if (method == HttpMethod.GET && params != null && params.length > 0) {
				// GET sends its parameters in the query, after any the url already has.
				target = new URL(url + (url.getQuery() == null ? "?" : "&") + new String(buildRequestBody()));
			}
			connection = (HttpURLConnection) target.openConnection();
			// 设置连接超时
			connection.setConnectTimeout(getConnectTimeout());
			// 设置读取超时
			connection.setReadTimeout(getReadTimeout());
			// 设置请求方式
			connection.setRequestMethod(method.getName());
			
			// 设置 UA
			if (userAgent != null) {
				connection.setRequestProperty("User-Agent", userAgent.getValue());
			}
			
			// 2.添加请求头定义
			if (this.requestHeaders != null) {
				for (Enumeration<String> en = this.requestHeaders.keys(); en.hasMoreElements();) {
					String key = en.nextElement();
					connection.setRequestProperty(key, this.requestHeaders.get(key));
				}
			}
			
			// 5.定义读取 http 响应的 body 部分
			connection.setDoInput(true);

			// 3.处理 POST 请求
			if (method == HttpMethod.POST) {
				// 定义写入 http 请求的 body 部分
				connection.setDoOutput(true);
				if (files != null && files.length > 0) {
					connection.setRequestProperty("Content-Type", MULTIPART_FORM_DATA + "; boundary=" + BOUNDARY);
				}

				// 4.写入 http 请求的 body 部分
				output = connection.getOutputStream();
				// Only POST sends a body; GET parameters went into the url above.
				output.write(buildRequestBody());
			}
			
			// 6.读取响应代码
			responseCode = connection.getResponseCode();
			
			// 获得 responseMessage
			this.responseMessage = connection.getResponseMessage();

			// 将 response 的 headers 转换为响应头
			if (connection.getHeaderFields() != null) {
				// The status line arrives under a null key and is skipped. getHeaderField keeps
				// only the last value of a repeated header.
				for (String key : connection.getHeaderFields().keySet()) {
					if (key == null)
						continue;
					String value = connection.getHeaderField(key);
					if (value == null)
						continue;
					
					// 转换成小写
					responseHeaders.put(key.toLowerCase(Locale.ENGLISH), value);
				}
			}
					
			// 7.读取 http 响应的 body 部分
			input = new BufferedInputStream(connection.getInputStream());
			// 解码 input，如 gzip，使用 GZIPInputStream
			if (isGzipEncoded()) {
				// This has to follow the header copy above, because isGzipEncoded reads
				// responseHeaders.
				input = new GZIPInputStream(input);
			}
			
			byte[] block = new byte[4096];
			int read = -1;
			while ((read = input.read(block)) != -1) { // EOF
				baos.write(block, 0, read);
			}
			// The whole decoded body is held in memory. An OutOfMemoryError is only logged, and
			// the listener then gets onFinish without onSuccess or onError.
			this.responseData = baos.toByteArray();
			
			// 8.返回响应内容
			if (listener != null && !cancelled) {
				listener.onSuccess(this.responseData);
			}
			
		} catch (Exception e) {
			// http 错误异常
			if (listener != null && !cancelled) {
				// A failure before any positive code, such as a connect timeout, reports -1.
				listener.onError(new ResponseException(responseCode > 0 ? responseCode : -1, e));
			}
		} catch (OutOfMemoryError e) {
			// 内存异常
			Logger.logError(e);
		} finally {
			if (listener != null && !cancelled) {
				// Runs before the streams are closed and the connection released.
				listener.onFinish();
			}
			
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					Logger.logException(e);
				}
			}
			
			if (output != null) {
				try {
					output.close();
				} catch (IOException e) {
					Logger.logException(e);
				}
			}
			
			// 清除资源
			HttpURLConnection open = connection;
			if (open != null) {
				open.disconnect();
			}
		}
	}

	/**
	 * lasttime is the request start in ms. Failures, including a body that is not a JSON object,
	 * are only logged.
	 */
	private void logResponse(long lasttime) {
		try {
			// 打印调试信息
			StringBuilder builder = new StringBuilder();
			builder.append(url).append(" ");
			builder.append(method).append(" ");
			builder.append("[").append(URLDecoder.decode(new String(buildRequestBody()), "utf-8")).append("]").append(" ");
			builder.append("Response: (").append(responseCode).append(" ").append(this.responseMessage).append(") ");
			if (responseCode == HttpURLConnection.HTTP_OK) {
				if (responseData != null) {

					// 如果使用了 gzip
					boolean isGzipEncoded = isGzipEncoded();
					int contentLength = 0;
					if (responseHeaders.containsKey("content-length")) {
						contentLength = Integer.valueOf(responseHeaders.get("content-length"));
					}

					if (isGzipEncoded) {
						builder.append("gzip: " + contentLength + "bytes").append(" ");
					}

					// 解压后的数据量大小
					builder.append("ungzip: " + responseData.length + "bytes").append(" ");

					if (isGzipEncoded && contentLength > 0 && responseData.length > 0) {
						// Compressed size over decoded size: 300 bytes decoded to 1200 gives 25.
						int rate = (int) ((contentLength * 1f / responseData.length) * 100);
						builder.append(rate).append("% ");
					}
				}
			}
			builder.append(System.currentTimeMillis() - lasttime).append("ms").append(" ");
			
			Logger.logWarning(TAG, builder.toString());
			
			// 输出全部内容
			if (url.getPath().contains("zml-app")) { // ZML 接口全部输出
				Logger.logWarning(TAG, new JSONObject(new String(responseData, "utf-8")).toString());
			} else { // 根据条件输出
				if (responseCode == HttpURLConnection.HTTP_OK && responseData != null && responseHeaders.containsKey("content-type")) {
					String contentType = responseHeaders.get("content-type").trim();
					if (contentType.contains("text") || contentType.contains("json")) {
						Logger.logWarning(TAG, new JSONObject(new String(responseData, "utf-8")).toString());
					}
				}		
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
	}
	
	/** 取消本次请求 */
	public final void cancel() {
		try {
			// Set before disconnecting, so the error raised in run by the disconnect is not
			// reported through onError.
			cancelled = true;
			
			if (connection != null) {
				connection.disconnect();
				connection = null;
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
	}
	
	public void setUserAgent(UserAgent userAgent) {
		this.userAgent = userAgent;
	}
	
	public void setUserAgent(String value) {
		setUserAgent(new UserAgent(value));
	}
	
	/** 设置监听器，用以处理请求过程中的回调事件 */
	public HttpThread setListener(HttpListener listener) {
		this.listener = listener;
		return this;
	}

	/**
	 * 设置 {@link HttpMethod} 类型
	 * 
	 * @param method
	 */
	public void setMethod(HttpMethod method) {
		this.method = method;
	}

	/**
	 * 设置请求头，值为 null 时移除该请求头
	 */
	public void setRequestHeader(NameValuePair header) {
		// Hashtable rejects null keys and values, hence these checks. A null header or name is
		// ignored.
		if (header != null && header.getName() != null) {
			if (header.getValue() == null) {
				this.requestHeaders.remove(header.getName());
			} else {
				this.requestHeaders.put(header.getName(), header.getValue());
			}
		}
	}
	
	/**
	 * 设置请求头
	 * @param name
	 * @param value
	 */
	public void setRequestHeader(String name, String value) {
		setRequestHeader(new NameValuePair(name, value));
	}
	
	/**
	 * 设置连接超时时间，不大于 0 时使用默认值
	 * 
	 * @param connectTimeout 单位：ms
	 */
	public void setConnectTimeout(int connectTimeout) {
		this.connectTimeout = connectTimeout;
	}
	
	/**
	 * 返回连接超时时间，单位：ms
	 */
	public int getConnectTimeout() {
		// Any value of 0 or less, such as -5, gives 10000.
		return connectTimeout > 0 ? connectTimeout : DEFAULT_CONNECT_TIMEOUT;
	}
	
	/**
	 * 设置读取超时时间，不大于 0 时使用默认值
	 * 
	 * @param readTimeout 单位：ms
	 */
	public void setReadTimeout(int readTimeout) {
		this.readTimeout = readTimeout;
	}
	
	/**
	 * 返回读取超时时间，单位：ms
	 */
	public int getReadTimeout() {
		return readTimeout > 0 ? readTimeout : DEFAULT_READ_TIMEOUT;
	}
}

/*
 * Runs one HTTP request on its own thread through HttpURLConnection and reports progress to an
 * HttpListener: onStart, then onFinish with the whole body or onError, then onComplete from the
 * finally block, each skipped once mCancel is set. The constructor stores the URL, method, form
 * fields and files. getSendBody turns these into a query string, a name=value body or a multipart
 * body. run sends that body and stores the status, the lower-cased response headers and the body
 * in fields that the getters return. Helpers also build a raw HTTP/1.1 request (getSendStream) and
 * parse a raw response from a stream (parseHeader, readStream, checkChunked).
 */
package com.bellatro.android.http;

import com.bellatro.util.Logger;
import com.bellatro.client.android.config.BuildConfig;
import com.bellatro.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Set;

import org.json.JSONObject;

public class HttpThread extends Thread {
	final String TAG = "HttpThread";

	/**
	 * 设置连接超时：毫秒
	 */
	public static final int DEFAULT_CONNECT_TIME_OUT = 60000;
	/**
	 * 设置读取超时：毫秒
	 */
	public static final int DEFAULT_READ_TIME_OUT = 60000;

	public static final String MULTIPART_FORM_DATA = "multipart/form-data";

	/**
	 * Each multipart part starts with "--" plus this value, the body ends with "--" plus this
	 * value plus "--", and the Content-Type header carries it bare.
	 */
	public static final String BOUNDARY = "---------7d4a6d158c9";

	private URL httpUrl;
	private HttpListener httpListener;
	private NameValuePair[] formParams;
	private FormFile[] formFiles;
	/**
	 * run copies these onto the connection and getSendStream writes them as header lines;
	 * setRequestProperty with a null value removes a key.
	 */
	private Hashtable<String, String> httpRequestProperties;
	/**
	 * run and parseHeader lower-case every key, so look up names such as "content-length" or
	 * "transfer-encoding" in lower case.
	 */
	private Hashtable<String, String> httpResponseHeaders;

	private HttpAgent httpAgent;
	private HttpMethod httpMethod;

	/**
	 * Only getSendStream reads host and port, to build the Host header; port 80 is left out of
	 * that header.
	 */
	private String host;
	private int port;
	private int responseCode;
	private String responseMessage;
	private byte[] responseData;
	/**
	 * volatile because cancel reads and clears it from another thread while run is using it.
	 */
	private volatile HttpURLConnection httpURLConnection;

	/**
	 * -1 means no value has been set.
	 */
	private int connectTimeOut = -1;
	private int readTimeOut = -1;

	/**
	 * A shared instance built with the private no-argument constructor, so its fields stay null;
	 * calling its run does nothing.
	 */
	public static final HttpThread EMPTY = new HttpThread() {
		public void run() {
			// do nothing
		};
	};

	@SuppressWarnings("unused")
    private HttpThread() {
		// do nothing
	}

	public HttpThread(URL httpUrl, HttpMethod httpMethod, NameValuePair[] formParams, FormFile[] formFiles,
	        HttpListener httpListener) {
		this.httpUrl = httpUrl;
		// A null method falls back to GET.
		this.setHttpMethod(httpMethod == null ? HttpMethod.GET : httpMethod);
		this.httpListener = httpListener;
		this.formFiles = formFiles;
		this.formParams = formParams;
		this.httpRequestProperties = new Hashtable<String, String>();
		this.httpResponseHeaders = new Hashtable<String, String>();
		this.port = 80;
		// httpAgent is still null while the constructor runs, so this line installs a new default
		// HttpAgent.
		this.setHttpAgent(this.getHttpAgent() == null ? new HttpAgent() : this.getHttpAgent());
	}

	/**
	 * Decodes a chunked body only when the stored transfer-encoding header is "chunked"; otherwise
	 * it returns data unchanged. Each pass finds the CR LF after start, parses the bytes before it
	 * as a base-16 size n, copies n bytes, skips the CR LF that follows, and moves start to i + 4
	 * + n. For "5\r\nhello\r\n0\r\n\r\n", i is 1 and n is 5, so start becomes 10, where
	 * "0\r\n\r\n" begins and ends the loop with "hello".
	 */
	public byte[] checkChunked(byte[] data) {
		String transferEncoding = httpResponseHeaders.get("transfer-encoding");
		if ("chunked".equalsIgnoreCase(transferEncoding)) {
			ByteBuffer in = ByteBuffer.allocate(data.length);
			in.put(data);
			in.flip();
			int start = in.position();
			int end = in.limit();

			ByteBuffer content = ByteBuffer.allocate(data.length);

			do {
				int i = start;
				// The empty-bodied loop leaves i at the first CR of a CR LF pair at or after
				// start, or at end - 1 if there is none.
				for (; (i < end - 1) && !(in.get(i) == 13 && in.get(i + 1) == 10); i++);

				if (i < end - 1) {
					byte[] hex = new byte[i - start];
					in.get(hex);
					in.get(new byte[2]);
					int n = Integer.parseInt(new String(hex).trim(), 16);
					byte[] temp = new byte[n];
					in.get(temp);
					content.put(temp);
					in.get(new byte[2]);
					start = i + 4 + n;
				}

			} while (!(in.get(start) == 48 && in.get(start + 1) == 13 && in.get(start + 2) == 10 && in.get(start + 3) == 13 && in
			        .get(start + 4) == 10));
			content.flip();
			in.get(new byte[5]);

			data = ByteBuffer.wrap(content.array(), 0, content.limit()).array();
		}

		return data;
	}

	public HttpAgent getHttpAgent() {
		return httpAgent;
	}

	public HttpListener getHttpListener() {
		return httpListener;
	}

	public HttpMethod getHttpMethod() {
		return httpMethod;
	}

	public Hashtable<String, String> getHttpResponseHeaders() {
		return httpResponseHeaders;
	}

	public Hashtable<String, String> getHttpRequestProperties() {
		return httpRequestProperties;
	}

	/**
	 * @see HttpURLConnection#HTTP_OK
	 */
	public int getResponseCode() {
		return responseCode;
	}

	public String getResponseMessage() {
		return responseMessage;
	}

	public byte[] getResponseData() {
		return responseData;
	}

	/**
	 * For GET, and for a POST without files, fields become name=value pairs joined by "&" with no
	 * encoding applied; fields a=1 and b=2 give "a=1&b=2". A POST with files gives a multipart
	 * body with field parts first, then one part per file. Any other case gives an empty array.
	 * run calls this up to three times, and each call builds the body again.
	 */
	private byte[] getSendBody() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		StringBuffer sb = new StringBuffer();
		if (this.getHttpMethod() == HttpMethod.GET) {
			if (formParams != null && formParams.length > 0) {
				sb.append(formParams[0].getName() + "=" + formParams[0].getValue());
				for (int i = 1; i < formParams.length; i++) {
					sb.append("&");
					sb.append(formParams[i].getName() + "=" + formParams[i].getValue());
				}

				// String.getBytes() here uses the platform default charset.
				out.write(sb.toString().getBytes()); // 发送表单字段数据
			}
		} else if (this.getHttpMethod() == HttpMethod.POST) {
			if (formFiles != null && formFiles.length > 0) {
				byte[] endBoundaryBytes = ("--" + BOUNDARY + "--\r\n").getBytes();

				int i = 0;
				if (formParams != null && formParams.length > 0) {
					for (; i < formParams.length; i++) {
						sb.append("--" + BOUNDARY + "\r\n");
						sb.append("Content-Disposition: form-data; name=\"" + formParams[i].getName() + "\"" + "\r\n");
						sb.append("\r\n");
						sb.append(formParams[i].getValue() + "\r\n");
					}
				}

				out.write(sb.toString().getBytes()); // 发送表单字段数据
				sb.delete(0, sb.length());
				for (i = 0; i < formFiles.length; i++) {
					sb.append("--" + BOUNDARY + "\r\n");
					sb.append("Content-Disposition: form-data;name=\"" + formFiles[i].getFormName() + "\";filename=\""
					        + formFiles[i].getFileName() + "\"" + "\r\n");
					sb.append("Content-Type: " + formFiles[i].getContentType() + "\r\n");
					sb.append("\r\n");

					out.write(sb.toString().getBytes());
					// The file bytes are written unchanged between the part's header lines and the
					// CR LF that closes the part.
					out.write(formFiles[i].getData(), 0, formFiles[i].getData().length);
					out.write("\r\n".getBytes());
					sb.delete(0, sb.length());
				}

				out.write(endBoundaryBytes);
				sb.delete(0, sb.length());
			} else if (formParams != null && formParams.length > 0) {
				sb.append(formParams[0].getName() + "=" + formParams[0].getValue());
				for (int i = 1; i < formParams.length; i++) {
					sb.append("&");
					sb.append(formParams[i].getName() + "=" + formParams[i].getValue());
				}

				out.write(sb.toString().getBytes()); // 发送表单字段数据
			}
		}
		sb.delete(0, sb.length());

		out.close();

		return out.toByteArray();
	}

	/**
	 * Builds the complete request as bytes: the request line with path and query, the stored
	 * request properties, Host and User-Agent, then Content-Type and Content-Length for POST, a
	 * blank line, and the body for POST. A GET to /a?x=1 with field b=2 gives the request line
	 * "GET /a?x=1&b=2 HTTP/1.1".
	 */
	public byte[] getSendStream() throws IOException, URISyntaxException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();

		byte[] body = this.getSendBody();

		StringBuffer url = new StringBuffer(httpUrl.getPath());
		if (httpUrl.getQuery() != null) {
			// "?" is used while the path so far has none; otherwise "&" joins the new query.
			url.append((url.lastIndexOf("?") == -1 ? "?" : "&") + httpUrl.getQuery());
		}
		if (this.getHttpMethod() == HttpMethod.GET) {
			if (formParams != null && formParams.length > 0) {
				url.append((url.lastIndexOf("?") == -1 ? "?" : "&") + new String(body));
			}
		}

		StringBuffer sb = new StringBuffer();
		sb.append(this.getHttpMethod().getMethod()); // :方法
		sb.append(" ");
		sb.append(url); // 相对路径
		sb.append(" ");
		sb.append("HTTP/1.1"); // HTTP协议版本号
		sb.append("\r\n");

		Enumeration<String> e = httpRequestProperties.keys();
		while (e.hasMoreElements()) {
			String key = e.nextElement();
			sb.append(key + ": " + httpRequestProperties.get(key) + "\r\n");
		}

		String hostHeader = host; // 虚拟主机，即域名
		if (port != 80) {
			hostHeader += ":" + port;
		}
		sb.append("Host: " + hostHeader + "\r\n");
		sb.append("User-Agent: " + this.getHttpAgent().getAgent() + "\r\n"); // 客户端类型
		if (this.getHttpMethod() == HttpMethod.POST) {
			if (formFiles != null && formFiles.length > 0) {
				sb.append("Content-Type: multipart/form-data; boundary=" + BOUNDARY + "\r\n");
			} else if (formParams != null && formParams.length > 0) {
				// The form content type is added only when no request property with the exact key
				// "Content-Type" exists.
				if (httpRequestProperties.get("Content-Type") == null) {
					sb.append("Content-Type: application/x-www-form-urlencoded" + "\r\n");
				}
			}
			// The length is taken from the body returned by getSendBody.
			sb.append("Content-Length: " + body.length + "\r\n"); // 数据长度
		}

		out.write(sb.toString().getBytes()); // 发送http请求全部头信息
		sb.delete(0, sb.length());

		out.write("\r\n".getBytes()); // 头信息结束的空行
		if (this.getHttpMethod() == HttpMethod.POST) {
			out.write(body);
			if (body.length > 0) {
				out.write("\r\n".getBytes());
			}
		}
		out.close();

		return out.toByteArray();
	}

	/**
	 * Reads header lines until a blank line or end of stream. Each line goes into a char buffer
	 * that doubles when full, and an indented following line is joined to it with a single space.
	 * A line with a key is stored trimmed under its lower-cased key. A line without one is taken
	 * as the status line and split at spaces: "HTTP/1.1 200 OK" gives i = 9 and j = 12, so the
	 * code is 200 and the message is "OK".
	 */
	private void parseHeader(InputStream is) throws IOException {
		if (is == null)
			return;
		char s[] = new char[10];
		int firstc = is.read();
		while (firstc != '\n' && firstc != '\r' && firstc >= 0) {
			int len = 0;
			// A line that starts with whitespace or a control character cannot have a key.
			boolean inKey = firstc > ' ';
			s[len++] = (char) firstc;
			int i = -1;
			parseloop: while (true) {
				int c = is.read();
				switch (c) {
				case -1:
					firstc = -1;
					break parseloop;
				case '\n':
				case '\r':
					firstc = is.read();
					// After CR LF the next character is read ahead, and one more CR is skipped. A
					// line end or a visible character ends this line; anything else counts as
					// folded whitespace and is kept as a space.
					if (c == '\r' && firstc == '\n') {
						firstc = is.read();
						if (firstc == '\r') {
							firstc = is.read();
						}
					}
					if (firstc == '\n' || firstc == '\r' || firstc > ' ')
						break parseloop;
					/* continue */
					c = ' ';
					break;
				case ':':
					// Only a colon seen before any space marks the end of the key, so in "Host:
					// a:b" the value stays "a:b".
					if (inKey && len > 0) {
						i = len;
					}
					inKey = false;
					break;
				// A tab becomes a space and falls through to the space case.
				case '\t':
					c = ' ';
				case ' ':
					inKey = false;
					break;
				}
				if (len >= s.length) {
					char ns[] = new char[s.length * 2];
					System.arraycopy(s, 0, ns, 0, len);
					s = ns;
				}
				s[len++] = (char) c;
			}

			// Trailing whitespace and control characters are dropped before the key and value are
			// cut out.
			while (len > 0 && s[len - 1] <= ' ')
				len--;
			String hdr;
			if (i <= 0) {
				hdr = null;
				i = 0;
			} else {
				hdr = new String(s, 0, i);
				// Skips the colon and any leading whitespace of the value.
				if (i < len && s[i] == ':')
					i++;
				while (i < len && s[i] <= ' ')
					i++;
			}
			String val;
			if (i >= len)
				val = new String();
			else
				val = new String(s, i, len - i);
			if (hdr != null) {
				// Store header
				httpResponseHeaders.put(hdr.trim().toLowerCase(), val.trim());
			} else {
				// Store result
				i = val.indexOf(' ') + 1;
				int j = val.indexOf(' ', i);

				responseCode = Integer.parseInt(val.substring(i, j));
				responseMessage = val.substring(j + 1);
			}

		}
	}

	/**
	 * Parses the headers from the same stream, then throws HTTPException for any status other than
	 * 200, then reads the rest as the body and passes it through checkChunked. httpListener must
	 * be non-null, since it is called here without a check.
	 */
	private byte[] readStream(InputStream in) throws Exception {
		// 解析响应头
		parseHeader(in);

		httpListener.onProgress(0, -1);
		if (this.responseCode != HttpURLConnection.HTTP_OK) {
			throw new HTTPException(this.responseCode, "Server Response Error:  " + this.responseCode);
		}

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		int contentLength = -1;
		if (httpResponseHeaders.get("content-length") != null) {
			contentLength = Integer.parseInt(httpResponseHeaders.get("content-length"));
			httpListener.onSetSize(contentLength);
		}

		if (contentLength != -1) { // 消息体有明确的字节长度
			int ch = 0;
			int i = 0;

			// 精确度为1%
			byte[] fbuffer = new byte[(contentLength - 1) / 100 + 1];
			while ((ch = in.read(fbuffer)) != -1) {
				bos.write(fbuffer, 0, ch);
				i += ch;

				httpListener.onProgress(i, contentLength);
			}
		} else { // 消息体没有明确的字节长度，只能循环读到无数据
			// Without a length the body is read one byte at a time, with a progress call per byte
			// and the total reported as -1.
			int ch = 0;
			int i = 0;

			while (ch != -1) {
				if (contentLength != -1 && i >= contentLength) {
					ch = -1;
				} else {
					ch = in.read();
					if (ch != -1) {
						bos.write(ch);
						i += 1;
					}
				}
				httpListener.onProgress(i, contentLength);
			}
		}

		return checkChunked(bos.toByteArray());
	}

	/**
	 * Stores its results in responseCode, responseMessage, httpResponseHeaders and responseData,
	 * and reports them to the listener.
	 */
	public void run() {

		final long times = System.currentTimeMillis();
		InputStream in = null;
		OutputStream out = null;
		httpURLConnection = null;
		try {
			if (httpListener != null && !mCancel) {
				httpListener.onStart();
			}

			URL url = httpUrl;
			if (httpMethod == HttpMethod.GET && formParams != null && formParams.length > 0) {
				// GET sends its form fields in the query, after any the url already has.
				url = new URL(httpUrl + (httpUrl.getQuery() == null ? "?" : "&") + new String(getSendBody()));
			}
			httpURLConnection = (HttpURLConnection) url.openConnection();
			// 设置连接超时
			httpURLConnection.setConnectTimeout(DEFAULT_CONNECT_TIME_OUT);
			// 设置读取超时
			httpURLConnection.setReadTimeout(DEFAULT_READ_TIME_OUT);
			// 提交模式
			httpURLConnection.setRequestMethod(httpMethod.getMethod());
			// 设置参数
			if (httpRequestProperties != null) {
				Enumeration<String> e = httpRequestProperties.keys();
				while (e.hasMoreElements()) {
					String key = e.nextElement();
					httpURLConnection.setRequestProperty(key, httpRequestProperties.get(key));
				}
			}

			httpURLConnection.setDoInput(true);

			// doOutput must be set before getOutputStream. The multipart Content-Type is set after
			// the caller's properties, so it replaces any Content-Type the caller gave.
			if (httpMethod == HttpMethod.POST) {
				httpURLConnection.setDoOutput(true);
				if (formFiles != null && formFiles.length > 0) {
					httpURLConnection.setRequestProperty("Content-Type", MULTIPART_FORM_DATA + "; boundary=" + BOUNDARY);
				}

				out = httpURLConnection.getOutputStream();
				out.write(getSendBody());
			}

			// This call sends the request and reads the status line; for an error status
			// getInputStream below throws, and the catch reports this code.
			responseCode = httpURLConnection.getResponseCode();
			responseMessage = httpURLConnection.getResponseMessage();

			// The status line comes with a null key, which is skipped; getHeaderField returns only
			// the last value of a repeated header.
			if (httpURLConnection.getHeaderFields() != null) {
				Set<String> keys = httpURLConnection.getHeaderFields().keySet();
				for (String key : keys) {
					if (key != null) {
						String value = httpURLConnection.getHeaderField(key);
						if (value != null) {
							key = key.toLowerCase(); // 统一key为小写
							httpResponseHeaders.put(key, value);
						}
					}
				}
			}

			in = httpURLConnection.getInputStream();

			// The whole body is held in memory, read 512 bytes at a time.
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buff = new byte[512];
			int len;
			while ((len = in.read(buff)) != -1) {
				bos.write(buff, 0, len);
			}
			bos.close();
			responseData = bos.toByteArray();

			if (httpListener != null && !mCancel) {
				httpListener.onFinish(responseData);
			}
		} catch (Exception e) {
			if (httpListener != null && !mCancel) {
				// The exception carries the status code if one was received, otherwise -1.
				httpListener.onError(new HTTPException(this.responseCode > 0 ? this.responseCode : -1, e));
			}
		} catch (OutOfMemoryError error) {
			Logger.logError(error);
		} finally {
			if (httpListener != null && !mCancel) {
				httpListener.onComplete();
			}

			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					Logger.logException(e);
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					Logger.logException(e);
				}
			}
			// The field is copied first because cancel may clear it from another thread at the
			// same time.
			HttpURLConnection open = httpURLConnection;
			if (open != null) {
				open.disconnect();
				httpURLConnection = null;
			}

			// In debug builds, logs the URL, method, URL-decoded body, status, size and time
			// taken, and re-serialises the response as JSON for ".do" paths; any failure here is
			// only logged.
			if (BuildConfig.DEBUG) {
				try {
					Logger.logInfo(TAG, httpUrl + " " + httpMethod + " [" + URLDecoder.decode(new String(this.getSendBody()), "utf-8")
					        + "]" + "  Response Code=" + responseCode + "  "
					        + (responseData != null ? (responseData.length + " bytes") : "") + "  "
					        + (System.currentTimeMillis() - times) + "ms");
					if (httpUrl.getPath().contains(".do")) {
						if (responseData != null && responseData.length > 0) {
							Logger.logInfo(TAG,
									new JSONObject(new String(responseData, "utf-8"))
											.toString());
						}
					}
				} catch (Exception e) {
					Logger.logException(e);
				}
			}

		}
	}

	/**
	 * Setting mCancel keeps run from making further listener calls. Disconnecting interrupts I/O
	 * that run is blocked on, so run lands in its catch and stays silent.
	 */
	public final void cancel() {
		try {
			mCancel = true;

			if (httpURLConnection != null) {
				httpURLConnection.disconnect();
				httpURLConnection = null;
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	/**
	 * Writes the bytes in slices of (len - 1) / 100 + 1. For 250 bytes the slice is 3: 83 full
	 * writes, then one of 1 byte. An empty array gives a single write of 0 bytes.
	 */
	private void sendStream(OutputStream os, byte[] stream) throws IOException {
		int len = stream.length;
		int pos = 0;

		while (true) {
			int ms = Math.min(((len - 1) / 100) + 1, len - pos);
			os.write(stream, pos, ms);
			if ((pos + ms) >= len) {
				break;
			}
			pos += ms;
		}
	}
	
	 /**
	  * run checks this before each listener call, and cancel sets it.
	  */
	 public boolean mCancel = false;

	public void setHttpAgent(HttpAgent httpAgent) {
		this.httpAgent = httpAgent;
	}

	public void setHttpAgent(String agent) {
		this.setHttpAgent(new HttpAgent(agent));
	}

	/**
	 * 功能描述：设置Http回调类
	 * 
	 * @param httpListener
	 *            listener
	 */
	public HttpThread setHttpListener(HttpListener httpListener) {
		// Returns this so the calls can be chained.
		this.httpListener = httpListener;
		return this;
	}

	/**
	 * 功能描述：设置Http请求方式,如GET和POST
	 * 
	 * @param httpMethod
	 *            method
	 */
	public void setHttpMethod(HttpMethod httpMethod) {
		this.httpMethod = httpMethod;
	}

	/**
	 * 功能描述：设置Http请求消息头
	 * 
	 * @param property
	 *            属性，属性值为null表示remove对应的key
	 */
	public void setRequestProperty(NameValuePair property) {
		// A null property or a null name is ignored.
		if (property == null || property.getName() == null) {
			return;
		}
		if (property.getValue() == null) {
			httpRequestProperties.remove(property.getName());
		} else {
			httpRequestProperties.put(property.getName(), property.getValue());
		}
	}

	/**
	 * 功能描述：设置Http请求消息头
	 * 
	 * @param key
	 * @param value
	 */
	public void setRequestProperty(String key, String value) {
		this.setRequestProperty(new NameValuePair(key, value));
	}

	/**
	 * 功能描述：设置连接超时时间
	 * 
	 * @param connectTimeOut
	 *            毫秒
	 */
	public void setConnectTimeOut(int connectTimeOut) {
		this.connectTimeOut = connectTimeOut;
	}

	public int getConnectTimeOut() {
		return connectTimeOut;
	}

	/**
	 * 功能描述：设置读取超时时间
	 * 
	 * @param readTimeOut
	 *            毫秒
	 */
	public void setReadTimeOut(int readTimeOut) {
		this.readTimeOut = readTimeOut;
	}

	public int getReadTimeOut() {
		return readTimeOut;
	}
}

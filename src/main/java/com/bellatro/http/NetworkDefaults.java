/*
 * A privileged action that fills caller-supplied arrays from system properties: the read timeout
 * into timeouts[0], the connect timeout into timeouts[1], and the file encoding into encodings[0].
 */
package com.bellatro.http;

import java.security.PrivilegedAction;

/**
 * 获取网络连接默认配置
 * 
 */
final class NetworkDefaults implements PrivilegedAction<Object> {
    final int[] timeouts;
    final String[] encodings;
    
    NetworkDefaults(int[] timeouts, String[] encodings) {
        this.timeouts = timeouts;
        this.encodings = encodings;
    }
    
	@Override
	public Object run() {
        // Integer.getInteger gives 0 when the property is missing or not an integer.
        timeouts[0] = Integer.getInteger("sun.net.client.defaultReadTimeout", 0); //$NON-NLS-1$
        timeouts[1] = Integer.getInteger("sun.net.client.defaultConnectTimeout", 0); //$NON-NLS-1$
        encodings[0] = System.getProperty("file.encoding", "ISO8859_1"); //$NON-NLS-1$ //$NON-NLS-2$
        return null;
	}
}

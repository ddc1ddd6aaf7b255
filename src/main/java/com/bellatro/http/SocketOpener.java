/*
 * A privileged action that returns a new, unconnected Socket routed through the ProxyConfig's
 * proxy.
 */
package com.bellatro.http;

import java.net.Socket;
import java.security.PrivilegedAction;

/**
 * 在特权代码块中通过代理创建 Socket
 * 
 */
class SocketOpener implements PrivilegedAction<Object> {

	/**
	 * 代理配置
	 */
	final ProxyConfig address;

    SocketOpener(ProxyConfig address) {
        this.address = address;
    }
    
	@Override
	public Object run() {
		return new Socket(address.proxy);
	}
}

/*
 * Carries one Proxy, fixed at construction, for use when a socket is created.
 */
package com.bellatro.http;

import java.net.Proxy;

/**
 * 代理配置，SocketOpener 通过其中的代理创建 Socket
 */
class ProxyConfig {
	final Proxy proxy;

	ProxyConfig(Proxy proxy) {
		this.proxy = proxy;
	}
}

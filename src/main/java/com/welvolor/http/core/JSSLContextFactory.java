package com.welvolor.http.core;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;

/**
 * Used only for https; both values replace the connection's defaults.
 */
public interface JSSLContextFactory {
	/**
	 * 返回 SSL 上下文
	 * 
	 * @return SSL上下文
	 */
	SSLContext getSSLContext();

	/**
	 * 返回验证器
	 * 
	 * @return 验证器
	 */
	HostnameVerifier getHostnameVerifier();
}

package com.welvolor.http.core;

import java.net.HttpURLConnection;

/**
 * 请求执行监听器
 * 
 */
public interface JRequestExecuterListener {
	/**
	 * 连接前执行
	 * 
	 * @param conn
	 *            http连接
	 * @param req
	 *            请求
	 */
	void beforeConnect(HttpURLConnection conn, JRequest req);

	/**
	 * 连接完成后执行
	 * 
	 * @param conn
	 *            http连接
	 * @param req
	 *            请求
	 * @param res
	 *            响应
	 */
	void onComplete(HttpURLConnection conn, JRequest req, JResponse res);
}

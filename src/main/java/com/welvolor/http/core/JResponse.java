package com.welvolor.http.core;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

/**
 * 响应结果处理接口
 * 
 */
public interface JResponse {
	/**
	 * 处理响应内容
	 * 
	 * @param inputStream
	 *            响应流
	 * @param conn
	 *            HttpURLConnection
	 * @param req
	 *            请求
	 */
	void onComplete(InputStream inputStream, HttpURLConnection conn, JRequest req) throws JHttpException;

	/**
	 * 获得响应码
	 * 
	 * @return 响应码
	 */
	int getResponseCode();

	/**
	 * 获得响应消息
	 * 
	 * @return 响应消息
	 */
	String getResponseMessage();

	/**
	 * 获得所有Header信息
	 * 
	 * @return 响应Header
	 */
	Map<String, List<String>> getHeaders();

	/**
	 * 根据Header名称获得Header
	 * 
	 * @param name
	 *            头名
	 * @return Header
	 */
	String getHeader(String name);

	/**
	 * 返回是否错误
	 * 
	 * @return 若错误则为true
	 */
	boolean isError();

	/**
	 * 获取返回结果数据
	 * 
	 * @return 数据
	 */
	Object getData();

	/**
	 * 获得错误对象
	 * 
	 * @return 错误对象
	 */
	Object getError();
}

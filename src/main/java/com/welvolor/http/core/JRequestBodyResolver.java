package com.welvolor.http.core;

import com.welvolor.http.util.JOutputStream;

import java.io.IOException;

/**
 * 请求体转换器
 */
public interface JRequestBodyResolver {
	/**
	 * 根据目标类型判断是否支持
	 * 
	 * @param targetType
	 *            目标类型
	 * @return 若支持则为true
	 */
	boolean support(Class<?> targetType);

	/**
	 * Writes the body to the request stream; the caller flushes and closes the stream afterwards.
	 */
	void write(JRequest request, Object body, JOutputStream outputStream) throws IOException;

	/**
	 * 返回顺序
	 * 
	 * @return 顺序
	 */
	int order();
}

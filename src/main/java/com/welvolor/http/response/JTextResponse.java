/*
 * Decodes a successful response body as text, using the charset given at construction or else the
 * one found in the Content-Type header.
 */
package com.welvolor.http.response;

import com.welvolor.http.util.JDataUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * 文本响应
 * 
 */
public class JTextResponse extends JAbstractResponse {
	/**
	 * A null or empty value means the charset is taken from the response headers at decode time.
	 */
	private String charset;

	/**
	 * 创建一个默认文本响应
	 */
	public JTextResponse() {
	}

	/**
	 * 创建一个文本响应
	 * 
	 * @param charset
	 *            字符集，如果为空，将从响应头中获取
	 */
	public JTextResponse(String charset) {
		this.charset = charset;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.welvolor.http.core.JAbstractResponse#dealData(java.io.InputStream)
	 */
	@Override
	protected void dealData(InputStream stream) throws IOException {
		// An explicit charset wins, e.g. "GBK" is used even when the header says "utf-8".
		String charset = (this.charset == null || this.charset.length() == 0)
				? JDataUtils.getCharsetFromContentType(getHeader("Content-Type")) : this.charset;
		this.data = JDataUtils.readToString(stream, charset);
	}

	/**
	 * 返回响应的文本
	 * 
	 * @return
	 */
	public String getText() {
		return (String) this.data;
	}
}

/*
 * Parses a successful response body into a DOM Document. The charset comes from the constructor
 * or, if that is empty, from the Content-Type header. The stream is decoded to characters with it
 * before parsing, so the charset declared in the XML prolog is not used to decode the bytes.
 */
package com.welvolor.http.response;

import com.welvolor.http.core.JHttpException;
import com.welvolor.http.util.JDataUtils;
import com.welvolor.http.util.JXMLUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * 使用DOM解析XML响应
 * 
 */
public class JXMLDomResponse extends JAbstractResponse {
	private String charset;

	/**
	 * 创建一个XML DOM 响应
	 */
	public JXMLDomResponse() {
	}

	/**
	 * 创建一个XML DOM 响应
	 * 
	 * @param charset
	 *            字符集，如果为空，将从响应头中获取
	 */
	public JXMLDomResponse(String charset) {
		this.charset = charset;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.welvolor.http.core.JAbstractResponse#dealData(java.io.InputStream)
	 */
	@Override
	protected void dealData(InputStream stream) throws IOException, JHttpException {
		String charset = (this.charset == null || this.charset.length() == 0)
				? JDataUtils.getCharsetFromContentType(getHeader("Content-Type")) : this.charset;
		// Built outside the try block, so an unsupported charset throws an IOException that
		// onComplete wraps, not the catch here.
		InputStreamReader reader = new InputStreamReader(stream, charset);
		try {
			DocumentBuilder db = JXMLUtils.newDocumentBuilder();
			// Parsing from a Reader means the bytes are decoded with the chosen charset before the
			// parser sees them.
			this.data = db.parse(new InputSource(reader));
		} catch (Exception e) {
			// Parser configuration errors and malformed XML both surface as JHttpException.
			throw new JHttpException(e);
		}
	}

	/**
	 * 获取XML文档
	 * 
	 * @return
	 */
	public Document getDocument() {
		return (Document) this.data;
	}
}

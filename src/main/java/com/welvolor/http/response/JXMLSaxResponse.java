/*
 * Parses a successful response body with SAX, driving a caller-supplied handler and storing
 * whatever result it set. The charset comes from the constructor or, if empty, from Content-Type.
 * The same handler receives content, entity, error and DTD callbacks, and its getData result
 * becomes this response's data once parsing finishes.
 */
package com.welvolor.http.response;

import com.welvolor.http.core.JHttpException;
import com.welvolor.http.util.JDataUtils;
import com.welvolor.http.util.JXMLUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * 使用SAX解析XML响应
 * 
 */
public class JXMLSaxResponse extends JAbstractResponse {
	private String charset;
	/**
	 * Supplied by the caller and used for all four SAX callback roles, since DefaultHandler
	 * implements each of those interfaces.
	 */
	private JSaxDefaultHandler handler;

	/**
	 * 创建一个XML SAX响应
	 * 
	 * @param handler
	 */
	public JXMLSaxResponse(JSaxDefaultHandler handler) {
		this.handler = handler;
	}

	/**
	 * 创建一个XML SAX响应
	 * 
	 * @param charset
	 *            字符集，如果为空，将从响应头中获取
	 * @param handler
	 */
	public JXMLSaxResponse(String charset, JSaxDefaultHandler handler) {
		// Delegates so both constructors set the handler the same way.
		this(handler);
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
		try {
			// Created inside the try block, so an unsupported charset is also wrapped in
			// JHttpException here.
			InputStreamReader reader = new InputStreamReader(stream, charset);
			XMLReader xmlReader = JXMLUtils.newXMLReader();
			// All handler roles must be set before parse, because the reader calls them during
			// parsing.
			xmlReader.setContentHandler(handler);
			xmlReader.setEntityResolver(handler);
			xmlReader.setErrorHandler(handler);
			xmlReader.setDTDHandler(handler);
			xmlReader.parse(new InputSource(reader));
			// Read only after parse returns normally, so a failed parse leaves data unchanged.
			this.data = handler.getData();
		} catch (Exception e) {
			// SAX parse errors, reader setup failures and I/O errors all surface as
			// JHttpException.
			throw new JHttpException(e);
		}
	}
}

package com.welvolor.http.response;

import com.welvolor.http.util.JDataUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * XML响应 <br>
 * 在使用此功能之前请先注册 {@link JXmlResponse.JXmlResolver}
 * 
 * @see {@link #setDefaultResolver(JXmlResolver)}
 * @see {@link #JXmlResponse(Class, JXmlResolver)}
 * @see {@link #JXmlResponse(Class, String, JXmlResolver)}
 */
public class JXmlResponse extends JAbstractResponse {
	private Class<?> target = null;
	private String charset;
	/**
	 * Shared by every instance built without its own resolver.
	 */
	private static JXmlResolver defaultResolver = null;
	private JXmlResolver resolver = null;

	/**
	 * 创建一个默认响应，将使用默认{@link JXmlResolver}
	 * 
	 * @param target
	 *            目标类型
	 */
	public JXmlResponse(Class<?> target) {
		this.target = target;
	}

	/**
	 * 创建一个响应，将使用指定的{@link JXmlResolver}
	 * 
	 * @param target
	 *            目标类型
	 * @param resolver
	 *            解析器
	 */
	public JXmlResponse(Class<?> target, JXmlResolver resolver) {
		this.target = target;
		this.resolver = resolver;
	}

	/**
	 * 创建一个响应，将使用默认{@link JXmlResolver}
	 * 
	 * @param target
	 *            目标类型
	 * @param charset
	 *            字符集，如果为空，将从响应头中获取
	 */
	public JXmlResponse(Class<?> target, String charset) {
		this.charset = charset;
		this.target = target;
	}

	/**
	 * 创建一个响应，将使用指定的{@link JXmlResolver}
	 * 
	 * @param target
	 *            目标类型
	 * @param resolver
	 *            解析器
	 * @param charset
	 *            字符集，如果为空，将从响应头中获取
	 */
	public JXmlResponse(Class<?> target, String charset, JXmlResolver resolver) {
		this.charset = charset;
		this.target = target;
		this.resolver = resolver;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.welvolor.http.core.JAbstractResponse#dealData(java.io.InputStream)
	 */
	@Override
	protected void dealData(InputStream stream) throws IOException {
		// A null or empty charset falls back to the charset named in Content-Type.
		String charset = (this.charset == null || this.charset.length() == 0)
				? JDataUtils.getCharsetFromContentType(getHeader("Content-Type")) : this.charset;
		// The instance resolver wins over the default. With neither set, data stays null and no
		// error is raised.
		JXmlResolver resolver = this.resolver == null ? defaultResolver : this.resolver;
		this.data = resolver != null ? resolver.resolve(target, stream, charset) : null;
	}

	/**
	 * 设置默认{@link JXmlResolver}
	 * 
	 * @param resolver
	 *            解析器
	 */
	public static void setDefaultResolver(JXmlResolver resolver) {
		// Takes effect for every later dealData call, including responses already created without
		// their own resolver, because the default is read at parse time.
		JXmlResponse.defaultResolver = resolver;
	}

	/**
	 * XML解析器
	 * 
	 */
	public interface JXmlResolver {

		/**
		 * 解析
		 * 
		 * @param target
		 *            目标类型
		 * @param stream
		 *            输入流
		 * @param charset
		 *            字符编码
		 * @return 解析后的对象
		 */
		Object resolve(Class<?> target, InputStream stream, String charset);

	}
}

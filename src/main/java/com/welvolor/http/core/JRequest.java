package com.welvolor.http.core;

import com.welvolor.http.util.JDataUtils;
import com.welvolor.http.util.JKeyVal;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.Set;

/**
 * 请求对象
 * 
 */
public class JRequest {
	/**
	 * Mutable builder for one call. The executer rewrites url, data and the Content-Type header
	 * while sending, so reusing an instance sends the altered state.
	 */
	private Proxy proxy;
	private int timeoutMilliseconds;
	private List<JKeyVal> data;
	/**
	 * Only allowed for methods that take a body, or when forceHasBody is set; otherwise execute
	 * rejects it.
	 */
	private Object body = null;
	private String charset = "UTF-8";// 此编码适用于GET/POST的URL,如果需要针对每个参数单独编码,需要自行编码获取字符串
	protected URL url;
	protected JMethod method;
	protected Map<String, String> headers;
	Map<String, String> cookies;
	private JSSLContextFactory sslContextFactory = null;
	private JResponse response;
	private boolean ignoreError = false;
	private boolean forceHasBody = false;

	/**
	 * When null, a resolver is chosen at send time from the body's runtime class.
	 */
	private JRequestBodyResolver requestBodyResolver;

	/**
	 * 创建一个新的Get请求
	 */
	public JRequest() {
		this(null, null, null);
	}

	/**
	 * 根据指定的URL，以Get请求创建一个新的请求
	 * 
	 * @param url
	 *            指定的URL
	 */
	public JRequest(URL url) {
		this(url, null, null);
	}

	/**
	 * 根据指定的URL和响应内容处理器,以Get请求创建一个新的请求
	 * 
	 * @param url
	 *            指定的URL
	 * @param response
	 *            响应内容处理器
	 */
	public JRequest(URL url, JResponse response) {
		this(url, null, response);
	}

	/**
	 * 根据指定的URL,请求方式创建一个新的请求,请求方式为null时使用Get请求
	 * 
	 * @param url
	 *            指定的URL
	 * @param method
	 *            指定请求方式
	 * @param response
	 *            响应内容处理器
	 */
	public JRequest(URL url, JMethod method, JResponse response) {
		this.url = url;
		// A null method falls back to GET, and every new request starts with a 5000 ms timeout.
		this.method = method == null ? JMethod.GET : method;
		this.response = response;
		this.timeoutMilliseconds = 5000;
	}

	/**
	 * 获得请求的URL
	 * 
	 * @return 请求的URL
	 */
	public URL url() {
		return url;
	}

	/**
	 * 更新请求的URL
	 * 
	 * @param url
	 *            指定的URL
	 * @return 返回当前的请求对象
	 */
	public JRequest url(URL url) {
		if (url == null) {
			throw new IllegalArgumentException("url must not be null");
		}
		this.url = url;
		return this;
	}

	/**
	 * 更新请求的URL
	 * 
	 * @param url
	 *            指定的URL
	 * @return 返回当前的请求对象
	 */
	public JRequest url(String url) {
		if (url == null) {
			throw new IllegalArgumentException("url must not be null");
		}
		try {
			// A malformed string is rethrown as IllegalArgumentException with the parse error as
			// its cause, and the previous url stays in place.
			this.url = new URL(url);
		} catch (MalformedURLException e) {
			throw new IllegalArgumentException("Malformed URL: " + url, e);
		}
		return this;
	}

	/**
	 * 获得请求的方式
	 * 
	 * @return 请求的方式
	 */
	public JMethod method() {
		return method;
	}

	/**
	 * 设置请求的方式
	 * 
	 * @param method
	 *            请求的方式
	 * @return 返回当前的请求对象
	 */
	public JRequest method(JMethod method) {
		if (method == null) {
			throw new IllegalArgumentException("method must not be null");
		}
		this.method = method;
		return this;
	}

	/**
	 * 根据名称获得对应Header
	 * 
	 * @param name
	 *            Header名称
	 * @return 返回值
	 */
	public String header(String name) {
		if (JDataUtils.isEmpty(name)) {
			throw new IllegalArgumentException("Header name must not be empty.");
		}
		return headers != null ? headers.get(name) : null;
	}

	/**
	 * 添加一个请求Header
	 * 
	 * @param name
	 *            Header名称
	 * @param value
	 *            Header的值
	 * @return 返回当前的请求对象
	 */
	public JRequest header(String name, String value) {
		if (JDataUtils.isEmpty(name)) {
			throw new IllegalArgumentException("Header name must not be empty.");
		}
		if (headers == null) {
			headers = new HashMap<String, String>();
		}
		headers.put(name, value);
		return this;
	}

	/**
	 * 批量添加一个HTTP请求Header
	 * 
	 * @param headers
	 *            包含头名和值的Map
	 * @return 返回当前的请求对象
	 */
	public JRequest header(Map<String, String> headers) {
		// Null or empty input leaves the request unchanged.
		if (headers == null || headers.size() == 0) {
			return this;
		}
		// Names are checked before anything is copied, so a map with an empty or null name adds
		// nothing at all.
		if (headers.containsKey("") || headers.containsKey(null)) {
			throw new IllegalArgumentException("Header name must not be empty.");
		}
		// Same-named entries overwrite earlier values. Names match case-sensitively, so
		// "content-type" and "Content-Type" stay separate entries.
		if (this.headers != null) {
			this.headers.putAll(headers);
		} else {
			this.headers = new HashMap<String, String>(headers);
		}
		return this;
	}

	/**
	 * 检查HTTP请求Header中是否存在指定的头名
	 * 
	 * @param name
	 *            头名
	 * @return 若存在则返回true
	 */
	public boolean hasHeader(String name) {
		if (JDataUtils.isEmpty(name)) {
			throw new IllegalArgumentException("Header name must not be empty.");
		}

		return headers != null ? headers.containsKey(name) : false;
	}

	/**
	 * 检查是否存在给定的HTTP头名并包含对应的值
	 * 
	 * @param name
	 *            HTTP请求头名
	 * @param value
	 *            要包含的值
	 * @return 如果请求中包含指定的头名并且对应的值相等，则返回true
	 */
	public boolean hasHeaderWithValue(String name, String value) {
		return hasHeader(name) && Objects.equals(header(name), value);
	}

	/**
	 * 根据指定的名称删除对应的Header
	 * 
	 * @param name
	 *            要删除的Header名
	 * @return 返回当前的请求对象
	 */
	public JRequest removeHeader(String name) {
		if (JDataUtils.isEmpty(name)) {
			throw new IllegalArgumentException("Header name must not be empty.");
		}
		if (headers != null) {
			headers.remove(name);
		}
		return this;
	}

	/**
	 * 获得所有自定义Header,不包含Cookie
	 * 
	 * @return 头名集合
	 */
	public Map<String, String> headers() {
		// Null until a header is set; after that, a read-only view that follows later changes.
		return headers == null ? null : Collections.unmodifiableMap(headers);
	}

	/**
	 * 获得请求的指定的Cookie值
	 * 
	 * @param name
	 *            Cookie名称
	 * @return 值
	 */
	public String cookie(String name) {
		if (JDataUtils.isEmpty(name)) {
			throw new IllegalArgumentException("Cookie name must not be empty");
		}
		return cookies != null ? cookies.get(name) : null;
	}

	/**
	 * 添加一个请求的Cookie
	 * 
	 * @param name
	 *            Cookie名称
	 * @param value
	 *            Cookie值
	 * @return 返回当前的请求对象
	 */
	public JRequest cookie(String name, String value) {
		if (JDataUtils.isEmpty(name)) {
			throw new IllegalArgumentException("Cookie name must not be empty.");
		}
		if (cookies == null) {
			cookies = new HashMap<String, String>();
		}
		cookies.put(name, value);
		return this;
	}

	/**
	 * 批量添加一组Cookie值
	 * 
	 * @param cookies
	 *            请求Cookie
	 * @return 返回当前的请求对象
	 */
	public JRequest cookie(Map<String, String> cookies) {
		// Unlike header(Map), an empty map is still stored, so cookies() may return an empty map
		// rather than null.
		if (cookies == null) {
			return this;
		}
		if (cookies.containsKey("") || cookies.containsKey(null)) {
			throw new IllegalArgumentException("Cookie name must not be empty.");
		}
		if (this.cookies != null) {
			this.cookies.putAll(cookies);
		} else {
			this.cookies = new HashMap<String, String>(cookies);
		}
		return this;
	}

	/**
	 * 检查指定名称的Cookie是否存在
	 * 
	 * @param name
	 *            Cookie名称
	 * @return 若存在则返回true
	 */
	public boolean hasCookie(String name) {
		return cookies != null ? cookies.containsKey(name) : false;
	}

	/**
	 * 删除指定名称的Cookie
	 * 
	 * @param name
	 *            Cookie名称
	 * @return 返回当前的请求对象
	 */
	public JRequest removeCookie(String name) {
		if (cookies != null) {
			cookies.remove(name);
		}
		return this;
	}

	/**
	 * 获得所有Cookie值
	 * 
	 * @return 返回一个Map格式的Cookie
	 */
	public Map<String, String> cookies() {
		return cookies == null ? null : Collections.unmodifiableMap(cookies);
	}

	/**
	 * 获得当前请求的代理对象
	 * 
	 * @return Proxy
	 */
	public Proxy proxy() {
		return proxy;
	}

	/**
	 * 指定请求的代理对象
	 * 
	 * @param proxy
	 *            代理对象
	 * @return 返回当前的请求对象
	 */
	public JRequest proxy(Proxy proxy) {
		this.proxy = proxy;
		return this;
	}

	/**
	 * 指定请求的代理
	 * 
	 * @param host
	 *            代理主机
	 * @param port
	 *            代理端口
	 * @return 返回当前的请求对象
	 */
	public JRequest proxy(String host, int port) {
		// The address is left unresolved. A null host or a port outside 0-65535 makes
		// InetSocketAddress throw IllegalArgumentException.
		this.proxy = new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved(host, port));
		return this;
	}

	/**
	 * 获得当前超时时间(毫秒)
	 * 
	 * @return 超时时间(毫秒)
	 */
	public int timeout() {
		return timeoutMilliseconds;
	}

	/**
	 * 设置超时时间(毫秒)
	 * 
	 * @param millis
	 *            超时时间(毫秒)
	 * @return 返回当前的请求对象
	 */
	public JRequest timeout(int millis) {
		// Zero means no limit. The value is applied separately to the connect timeout and to the
		// read timeout.
		if (millis < 0)
			throw new IllegalArgumentException("Timeout milliseconds must be 0 (infinite) or greater");
		timeoutMilliseconds = millis;
		return this;
	}

	/**
	 * 获得SSL安全上下文工厂
	 * 
	 * @return SSL安全上下文工厂
	 */
	public JSSLContextFactory sslContextFactory() {
		return sslContextFactory;
	}

	/**
	 * 设置SSL安全上下文工厂
	 * 
	 * @param sslContextFactory
	 *            SSL安全上下文工厂
	 * @return 返回当前的请求对象
	 */
	public JRequest sslContextFactory(JSSLContextFactory sslContextFactory) {
		this.sslContextFactory = sslContextFactory;
		return this;
	}

	/**
	 * 添加请求数据
	 * 
	 * @param keyval
	 *            请求数据信息{@link JKeyVal}
	 * @return 返回当前的请求对象
	 */
	public JRequest data(JKeyVal keyval) {
		if (keyval == null) {
			return this;
		}
		// Entries keep insertion order and duplicate keys are kept, so "a=1&a=2" can be built.
		if (data == null) {
			data = new ArrayList<JKeyVal>();
		}
		data.add(keyval);
		return this;
	}

	/**
	 * 添加请求数据
	 * 
	 * @param key
	 *            字段名称
	 * @param value
	 *            字段值
	 * @return 返回当前的请求对象
	 */
	public JRequest data(String key, String value) {
		data(JKeyVal.create(key, value));
		return this;
	}

	/**
	 * 添加请求数据
	 * 
	 * @param key
	 *            字段名称
	 * @param filename
	 *            文件名
	 * @param inputStream
	 *            要上传的流数据
	 * @return 返回当前的请求对象
	 */
	public JRequest data(String key, String filename, InputStream inputStream) {
		data(JKeyVal.create(key, filename, inputStream));
		return this;
	}

	/**
	 * 从Map批量添加请求数据
	 * 
	 * @param data
	 *            远程数据
	 * @return 返回当前的请求对象
	 */
	public JRequest data(Map<String, String> data) {
		if (data == null || data.isEmpty()) {
			return this;
		}
		Set<Entry<String, String>> entries = data.entrySet();
		// Order follows the given map's iteration order, which a HashMap does not fix.
		for (Entry<String, String> entry : entries) {
			data(JKeyVal.create(entry.getKey(), entry.getValue()));
		}
		return this;
	}

	/**
	 * 获得请求数据
	 * 
	 * @return 请求数据集合
	 */
	public List<JKeyVal> data() {
		// Returns the live list, or null until data is added. The executer empties it after moving
		// entries into the query string.
		return data;
	}

	/**
	 * 设置请求体
	 * 
	 * @param body
	 *            请求体
	 * @return 返回当前的请求对象
	 */
	public JRequest requestBody(Object body) {
		this.body = body;
		return this;
	}

	/**
	 * 获得请求体
	 * 
	 * @return 请求体
	 */
	public Object requestBody() {
		return this.body;
	}

	/**
	 * 设置请求的URL编码(适用于GET/POST的URL,如果需要针对每个参数单独编码,需要自行编码获取字符串)
	 * 
	 * @param charset
	 *            编码
	 * @return 返回当前的请求对象
	 */
	public JRequest charset(String charset) {
		if (charset == null) {
			throw new IllegalArgumentException("Charset must not be null");
		}
		// Illegal names make isSupported throw. Legal but unknown names are rejected here, so only
		// usable charsets are stored.
		if (!Charset.isSupported(charset)) {
			throw new IllegalCharsetNameException(charset);
		}
		this.charset = charset;
		return this;
	}

	/**
	 * 获取请求的URL编码(适用于GET/POST的URL,如果需要针对每个参数单独编码,需要自行编码获取字符串)
	 * 
	 * @return 编码
	 */
	public String charset() {
		return this.charset;
	}

	/**
	 * 获得是否忽略HTTP协议错误
	 * 
	 * @return 若忽略返回true,否则返回false
	 */
	public boolean ignoreError() {
		return ignoreError;
	}

	/**
	 * 设置是否忽略HTTP协议错误,默认为false
	 * 
	 * @param ignoreError
	 *            若忽略则为true,否则为false
	 * @return 返回当前的请求对象
	 */
	public JRequest ignoreError(boolean ignoreError) {
		this.ignoreError = ignoreError;
		return this;
	}

	/**
	 * 获得是否可以发送请求主体
	 * 
	 * @return 若可以发送返回true,否则返回false
	 */
	public boolean forceHasBody() {
		return forceHasBody;
	}

	/**
	 * 设置是否可以发送请求主体,默认为false,若为false则只能在支持请求主体的请求方式中发送,否则在所有请求中可发送
	 * 
	 * @param forceHasBody
	 *            若可以发送则为true,否则为false
	 * @return 返回当前的请求对象
	 */
	public JRequest forceHasBody(boolean forceHasBody) {
		// When true, doOutput is set, and a body or form data may be sent even with a method whose
		// hasBody() is false.
		this.forceHasBody = forceHasBody;
		return this;
	}

	/**
	 * 执行请求操作
	 * 
	 * @return this
	 * @throws JHttpException
	 */
	public JRequest execute() throws JHttpException {
		// Checked here so that a request without a url fails before any connection is opened or
		// the request is changed.
		if (url == null) {
			throw new IllegalStateException("url must not be null");
		}

		JRequestExecuter.execute(this);
		return this;
	}

	/**
	 * 执行POST请求操作
	 * 
	 * @return this
	 * @throws JHttpException
	 */
	public JRequest post() throws JHttpException {
		// The method change stays on this object after the call returns.
		method(JMethod.POST);
		return execute();
	}

	/**
	 * 执行GET请求操作
	 * 
	 * @return this
	 * @throws JHttpException
	 */
	public JRequest get() throws JHttpException {
		method(JMethod.GET);
		return execute();
	}

	/**
	 * 执行PUT请求操作
	 * 
	 * @return this
	 * @throws JHttpException
	 */
	public JRequest put() throws JHttpException {
		method(JMethod.PUT);
		return execute();
	}

	/**
	 * 执行DELETE请求操作
	 * 
	 * @return this
	 * @throws JHttpException
	 */
	public JRequest delete() throws JHttpException {
		method(JMethod.DELETE);
		return execute();
	}

	/**
	 * 返回响应结果处理
	 * 
	 * @return 响应结果处理
	 */
	public JResponse response() {
		return response;
	}

	/**
	 * 设置响应结果处理
	 * 
	 * @param response
	 *            响应结果处理
	 * @return this
	 */
	public JRequest response(JResponse response) {
		this.response = response;
		return this;
	}

	/**
	 * 获取请求体转换器
	 * 
	 * @return 请求体转换器
	 */
	public JRequestBodyResolver requestBodyResolver() {
		return requestBodyResolver;
	}

	/**
	 * 设置请求体转换器
	 * 
	 * @param requestBodyResolver
	 *            请求体转换器
	 * @return this
	 */
	public JRequest requestBodyResolver(JRequestBodyResolver requestBodyResolver) {
		this.requestBodyResolver = requestBodyResolver;
		return this;
	}

	/**
	 * 根据URL地址创建一个请求对象
	 * 
	 * @param url
	 *            URL地址
	 * @return 返回请求对象
	 */
	public static JRequest create(String url) {
		if (JDataUtils.isEmpty(url)) {
			// Null and empty strings are rejected before URL parsing.
			throw new IllegalArgumentException("Must supply a valid URL");
		}
		try {
			return new JRequest(new URL(url));
		} catch (MalformedURLException e) {
			throw new IllegalArgumentException("Malformed URL: " + url, e);
		}
	}

	/**
	 * 根据URL地址创建一个请求对象
	 * 
	 * @param url
	 *            URL地址
	 * @return 返回请求对象
	 */
	public static JRequest create(URL url) {
		return new JRequest(url);
	}
}

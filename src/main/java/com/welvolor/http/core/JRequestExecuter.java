/*
 * Sends a JRequest over HttpURLConnection and passes the reply stream to the request's JResponse.
 * execute first decides where form data goes: into the URL query when the method carries no body
 * or when an explicit request body already fills it, otherwise into the body as url-encoded or
 * multipart data. createConnection then applies method, timeouts, SSL settings, cookies and
 * headers, and writePost writes the body. execute changes the request it is given, since it can
 * replace its URL, clear its data and add a Content-Type header. One static listener, shared by
 * every request, is called before connecting and after completion.
 */
package com.welvolor.http.core;

import com.welvolor.http.request.JRequestBodyResolverFactory;
import com.welvolor.http.util.JDataUtils;
import com.welvolor.http.util.JKeyVal;
import com.welvolor.http.util.JOutputStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

/**
 * 请求执行器
 *
 */
public final class JRequestExecuter {
	private static final String CONTENT_TYPE = "Content-Type";
	private static final String MULTIPART_FORM_DATA = "multipart/form-data";
	private static final String FORM_URL_ENCODED = "application/x-www-form-urlencoded";

	/**
	 * Shared by all requests and threads; null means no callbacks are made.
	 */
	private static JRequestExecuterListener requestExecuterListener = null;

	protected static void execute(JRequest req) throws JHttpException {
		if (req == null) {
			throw new IllegalArgumentException("Request must not be null");
		}
		String protocol = req.url().getProtocol();
		if (!protocol.equals("http") && !protocol.equals("https")) {
			throw new JHttpException("Only http & https protocols supported");
		}

		// An explicit body on a method that cannot carry one is rejected here, before any
		// connection is opened.
		boolean methodHasBody = req.forceHasBody() || req.method().hasBody();
		boolean hasRequestBody = req.requestBody() != null;
		if (!methodHasBody && hasRequestBody) {
			throw new IllegalArgumentException("Cannot set a request body for HTTP method " + req.method());
		}

		String mimeBoundary = null;
		// For example, a GET with data a=1 gets "?a=1" appended, and a POST with both data and a
		// requestBody sends the data in the URL and the object in the body, with no Content-Type
		// set by this class.
		if (hasData(req) && (!methodHasBody || hasRequestBody)) {
			try {
				serialiseRequestUrl(req);
			} catch (IOException e) {
				throw new JHttpException(e);
			}
		} else if (methodHasBody) {
			// Reached only for a body-capable method with no data or no requestBody; the returned
			// boundary is non-null only in multipart mode and is needed later by writePost to
			// frame the parts.
			mimeBoundary = setOutputContentType(req);
		}
		HttpURLConnection conn;
		try {
			conn = createConnection(req);
		} catch (IOException e) {
			throw new JHttpException(e);
		}

		try {
			if (requestExecuterListener != null) {
				requestExecuterListener.beforeConnect(conn, req);
			}
			conn.connect();
			// This matches methodHasBody, because createConnection enables output under the same
			// condition.
			if (conn.getDoOutput()) {
				writePost(req, conn.getOutputStream(), mimeBoundary);
			}

			// The stream is closed right after onComplete, so the handler must finish reading
			// inside that call. A 4xx/5xx reply is read from the error stream, null when it has no
			// body.
			InputStream stream = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
			// With a handler, the listener's onComplete runs after the stream is closed, even when
			// the handler throws; without one it still runs, receiving a null response.
			JResponse response = req.response();
			if (response != null) {
				try {
					response.onComplete(stream, conn, req);
				} finally {
					JDataUtils.close(stream);
					if (requestExecuterListener != null) {
						requestExecuterListener.onComplete(conn, req, response);
					}
				}
			} else if (requestExecuterListener != null) {
				requestExecuterListener.onComplete(conn, req, response);
			}
		} catch (Exception e) {
			// Every failure here, including the handler's own JHttpException and argument errors
			// from writePost, is wrapped in a new JHttpException.
			throw new JHttpException(e);
		} finally {
			// clean up the connection resources
			conn.disconnect();
		}
	}

	/**
	 * Joins pairs with "; " and writes null values as empty, so {a=1, b=null} gives "a=1; b=" in
	 * HashMap order. The caller checks that cookies is non-null and non-empty first.
	 */
	private static String getRequestCookieString(JRequest req) {
		StringBuilder sb = new StringBuilder();
		boolean first = true;
		for (Map.Entry<String, String> cookie : req.cookies().entrySet()) {
			if (!first) {
				sb.append("; ");
			} else {
				first = false;
			}
			sb.append(cookie.getKey()).append('=').append(cookie.getValue() == null ? "" : cookie.getValue());
		}
		return sb.toString();
	}

	private static void serialiseRequestUrl(JRequest req) throws IOException {
		URL in = req.url();
		StringBuilder url = new StringBuilder();
		boolean first = true;
		// reconstitute the query, ready for appends
		url.append(in.getProtocol()).append("://").append(in.getAuthority()) // includes host, port
				.append(in.getPath()).append("?");
		if (in.getQuery() != null) {
			url.append(in.getQuery());
			first = false;
		}
		if (hasData(req)) {
			for (JKeyVal keyVal : req.data()) {
				if (keyVal.hasInputStream()) {
					throw new IllegalArgumentException("InputStream data not supported in URL query string.");
				}
				if (!first) {
					url.append('&');
				} else {
					first = false;
				}
				url.append(keyVal.key()).append('=').append(
						keyVal.value() == null ? "" : URLEncoder.encode(keyVal.value(), req.charset()));
			}
			// Clearing stops writePost from sending the same pairs again.
			req.data().clear(); // moved into url as get params
		}
		req.url(new URL(url.toString()));
	}

	/**
	 * Multipart always overwrites Content-Type with a fresh boundary; the url-encoded default is
	 * only added when the caller set none.
	 */
	private static String setOutputContentType(JRequest req) {
		String bound = null;
		if (needsMultipart(req)) {
			bound = JDataUtils.mimeBoundary();
			req.header(CONTENT_TYPE, MULTIPART_FORM_DATA + "; boundary=" + bound);
		} else {
			if (!req.hasHeader(CONTENT_TYPE)) {
				req.header(CONTENT_TYPE, FORM_URL_ENCODED + "; charset=" + req.charset());
			}
		}
		return bound;
	}

	private static boolean needsMultipart(JRequest req) {
		// multipart mode, for files: needed if any data item has an inputstream
		boolean needsMulti = false;
		if (hasData(req)) {
			for (JKeyVal keyVal : req.data()) {
				if (keyVal.hasInputStream()) {
					needsMulti = true;
					break;
				}
			}
		}
		return needsMulti;
	}

	private static HttpURLConnection createConnection(JRequest req) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) (req.proxy() == null ? req.url().openConnection()
				: req.url().openConnection(req.proxy()));

		conn.setRequestMethod(req.method().name());
		// The same timeout is used for connect and read; 0 means no limit to HttpURLConnection.
		conn.setInstanceFollowRedirects(true);
		conn.setConnectTimeout(req.timeout());
		conn.setReadTimeout(req.timeout());

		if (conn instanceof HttpsURLConnection) {
			JSSLContextFactory sslContextFactory = req.sslContextFactory();
			// Without a factory the JDK's default SSL socket factory and hostname verifier stay in
			// place.
			if (sslContextFactory != null) {
				((HttpsURLConnection) conn).setSSLSocketFactory(sslContextFactory.getSSLContext().getSocketFactory());
				((HttpsURLConnection) conn).setHostnameVerifier(sslContextFactory.getHostnameVerifier());
			}
		}

		if (req.forceHasBody() || req.method().hasBody()) {
			conn.setDoOutput(true);
		}
		if (req.cookies() != null && req.cookies().size() > 0) {
			conn.addRequestProperty("Cookie", getRequestCookieString(req));
		}
		if (req.headers() != null && req.headers().size() > 0) {
			for (Map.Entry<String, String> header : req.headers().entrySet()) {
				// Headers are set after the cookie line, so a custom "Cookie" header replaces the
				// string built from cookies.
				conn.setRequestProperty(header.getKey(), header.getValue() == null ? "" : header.getValue());
			}
		}

		return conn;
	}

	/**
	 * Chooses one of three modes in order: multipart when a boundary exists, a resolver-written
	 * body, or url-encoded pairs.
	 */
	private static void writePost(JRequest req, OutputStream outputStream, String bound) throws IOException {
		JOutputStream stream = new JOutputStream(outputStream, req.charset());
		try {
			if (bound != null) {
				// boundary will be set if we're in multipart mode
				if (hasData(req)) {
					for (JKeyVal keyVal : req.data()) {
						stream.write("--");
						stream.write(bound);
						stream.write("\r\n");
						stream.write("Content-Disposition: form-data; name=\"");
						stream.write(JDataUtils.encodeMimeName(keyVal.key()));
						stream.write("\"");

						if (keyVal.hasInputStream()) {
							stream.write("; filename=\"");
							stream.write(JDataUtils.encodeMimeName(keyVal.value()));
							stream.write("\"\r\nContent-Type: application/octet-stream\r\n\r\n");
							// The part headers must reach the socket before the raw file bytes are
							// copied directly into the underlying stream; each input stream is
							// closed once copied.
							stream.flush();
							JDataUtils.crossStreams(keyVal.inputStream(), outputStream);
							JDataUtils.close(keyVal.inputStream());
							outputStream.flush();
						} else {
							stream.write("\r\n\r\n");
							stream.write(keyVal.value() == null ? "" : keyVal.value());
						}
						stream.write("\r\n");
					}
				}
				// The final "--boundary--" line ends the multipart body.
				stream.write("--");
				stream.write(bound);
				stream.write("--");
			} else if (req.requestBody() != null) {
				// A resolver set on the request wins; otherwise the factory picks the first one
				// supporting the body's runtime class.
				JRequestBodyResolver resolver = req.requestBodyResolver();
				if (resolver == null) {
					Class<?> clazz = req.requestBody().getClass();
					resolver = JRequestBodyResolverFactory.getFirstSupportResolver(clazz);
				}
				if (resolver == null) {
					throw new IllegalArgumentException("not found RequestBodyResolver");
				}
				resolver.write(req, req.requestBody(), stream);
			} else if (hasData(req)) {
				// regular form data (application/x-www-form-urlencoded)
				boolean first = true;
				for (JKeyVal keyVal : req.data()) {
					if (!first) {
						stream.write("&");
					} else {
						first = false;
					}
					stream.write(keyVal.key());
					stream.write("=");
					stream.write(keyVal.value() == null ? "" : URLEncoder.encode(keyVal.value(), req.charset()));
				}
			}
			stream.flush();
		} finally {
			stream.close();
		}
	}

	/**
	 * 设置请求监听器
	 * 
	 * @param listener
	 *            请求监听器
	 */
	public static void setRequestExecuterListener(JRequestExecuterListener listener) {
		requestExecuterListener = listener;
	}

	/**
	 * 启用或者禁用调试信息
	 * 
	 * @param debug
	 *            true为启用false为禁用
	 */
	public static void enableDebug(boolean debug) {
		// This system property controls JSSE debug output for the whole JVM, not just this class.
		if (debug) {
			System.setProperty("javax.net.debug", "all");
		} else {
			System.clearProperty("javax.net.debug");
		}
	}

	/**
	 * Null and empty data lists count the same, as no data.
	 */
	private static boolean hasData(JRequest req) {
		return req.data() != null && req.data().size() > 0;
	}
}

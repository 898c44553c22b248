/*
 * Turns one annotated interface method into an HTTP call. The constructor merges type-level and
 * method-level settings, with method annotations winning. It scans the parameter types once to
 * record which argument index supplies a response, proxy, SSL context factory, body resolver, HTTP
 * method or key-value data, and which annotated arguments feed headers, cookies, request
 * parameters, path parameters or the body. Each invoke builds a fresh JRequest from the
 * JApiRequest settings and merged maps and applies the arguments by those recorded indexes. It
 * then fills path placeholders in the URL, picks a response type from the return type if none was
 * given, executes, and returns the response data or the response itself.
 */
package com.welvolor.http.support;

import com.welvolor.http.core.JHttpException;
import com.welvolor.http.core.JMethod;
import com.welvolor.http.core.JRequest;
import com.welvolor.http.core.JRequestBodyResolver;
import com.welvolor.http.core.JResponse;
import com.welvolor.http.core.JSSLContextFactory;
import com.welvolor.http.response.JByteBufferResponse;
import com.welvolor.http.response.JByteResponse;
import com.welvolor.http.response.JFileResponse;
import com.welvolor.http.response.JNoBodyResponse;
import com.welvolor.http.response.JTextResponse;
import com.welvolor.http.response.JXMLDomResponse;
import com.welvolor.http.support.annotation.JApiRequest;
import com.welvolor.http.support.annotation.JApiRequestBodyResolver;
import com.welvolor.http.support.annotation.JApiResponseCreator;
import com.welvolor.http.support.annotation.JCookie;
import com.welvolor.http.support.annotation.JHeader;
import com.welvolor.http.support.annotation.JPathParam;
import com.welvolor.http.support.annotation.JRequestBody;
import com.welvolor.http.support.annotation.JRequestParam;
import com.welvolor.http.util.JDataUtils;
import com.welvolor.http.util.JKeyVal;

import java.io.File;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.net.Proxy;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;

public class JMethodHolder {
	/**
	 * Marks an index whose parameter kind the method does not declare; -1 can never be an argument
	 * index.
	 */
	private static final int NOT_SET_POS = -1;
	private String url;
	private JApiRequestBodyResolver requestBodyResolver;
	private JApiResponseCreator responseCreator;
	private Map<String, String> cookies;
	private Map<String, String> headers;
	private Map<String, String> requestParams;

	private JApiRequest apiRequest;
	private Method method;
	private Class<?> returnClass;

	/**
	 * Only the last parameter of each of these kinds is kept, because a later match overwrites the
	 * index.
	 */
	private int responseIndex = NOT_SET_POS;
	private int proxyIndex = NOT_SET_POS;
	private int sslContextFactoryIndex = NOT_SET_POS;
	private int requestBodyResolverIndex = NOT_SET_POS;
	private int methodIndex = NOT_SET_POS;
	/**
	 * Grown by one element per matching parameter through push; they start empty so invoke can
	 * loop without null checks.
	 */
	private int[] keyValIndexs = {};
	private JAnnotationHolder[] headerHolders = {};
	private JAnnotationHolder[] cookieHolders = {};
	private JAnnotationHolder[] requestParamHolders = {};
	private JAnnotationHolder[] pathParamHolders = {};
	/**
	 * Only one body parameter counts; a later JRequestBody parameter overwrites an earlier one.
	 */
	private JAnnotationHolder requestBodyHolder = null;

	protected JMethodHolder(String baseUrl, JApiRequestBodyResolver requestBodyResolver,
			JApiResponseCreator responseCreator, Map<String, String> cookies, Map<String, String> headers,
			Map<String, String> requestParams, Method method)
			throws JHttpException, InstantiationException, IllegalAccessException {
		this.method = method;
		apiRequest = method.getAnnotation(JApiRequest.class);
		// Methods without JApiRequest are rejected here, before any request is built.
		if (apiRequest == null) {
			throw new JHttpException("target method not api.");
		}
		this.url = getUrl(baseUrl);
		JApiRequestBodyResolver methodResolver = method.getAnnotation(JApiRequestBodyResolver.class);
		this.requestBodyResolver = methodResolver != null ? methodResolver : requestBodyResolver;
		JApiResponseCreator methodCreator = method.getAnnotation(JApiResponseCreator.class);
		this.responseCreator = methodCreator != null ? methodCreator : responseCreator;
		// Method-level entries override type-level ones with the same key, e.g. type header a=1
		// and method header a=2 give a=2.
		this.cookies = mixin(cookies, JApiInvocationHandler.getCookies(method.getAnnotation(JCookie.class)));
		this.headers = mixin(headers, JApiInvocationHandler.getHeaders(method.getAnnotation(JHeader.class)));
		this.requestParams = mixin(requestParams,
				JApiInvocationHandler.getRequestParams(method.getAnnotation(JRequestParam.class)));
		returnClass = method.getReturnType();
		parseMethodParameter(method);
	}

	/**
	 * Plain concatenation with no separator handling, e.g. base "/api" and value "/users" give
	 * "/api/users".
	 */
	private String getUrl(String baseUrl) {
		String urlPath = apiRequest.value();
		String url = null;
		if (baseUrl == null) {
			url = urlPath;
		} else {
			url = baseUrl + urlPath;
		}
		return url;
	}

	private void parseMethodParameter(Method method) {
		int pCount = method.getParameterCount();
		if (pCount > 0) {
			Class<?>[] pTypes = method.getParameterTypes();
			Annotation[][] pAnnos = method.getParameterAnnotations();
			int pos = 0;
			// Type checks run in this order, so a parameter matching several types counts only for
			// the first; annotations are read only for parameters matching none of them.
			for (Class<?> pType : pTypes) {
				if (JResponse.class.isAssignableFrom(pType)) {
					responseIndex = pos;
				} else if (Proxy.class.isAssignableFrom(pType)) {
					proxyIndex = pos;
				} else if (JSSLContextFactory.class.isAssignableFrom(pType)) {
					sslContextFactoryIndex = pos;
				} else if (JRequestBodyResolver.class.isAssignableFrom(pType)) {
					requestBodyResolverIndex = pos;
				} else if (JMethod.class.isAssignableFrom(pType)) {
					methodIndex = pos;
				} else if (JKeyVal.class.isAssignableFrom(pType)) {
					keyValIndexs = push(keyValIndexs, pos);
				} else {
					parseAnnotation(pType, pAnnos[pos], pos);
				}
				pos++;
			}
		}
	}

	/**
	 * Each annotation on the parameter is checked separately, so one parameter with both JHeader
	 * and JRequestParam is registered under both.
	 */
	private void parseAnnotation(Class<?> pType, Annotation[] annotations, int pos) {
		if (annotations == null) {
			return;
		}
		for (Annotation annotation : annotations) {
			if (annotation instanceof JHeader) {
				JHeader header = (JHeader) annotation;
				JAnnotationHolder holder = parseAnnotation(header.value(), header.required(), pType, pos, "header");
				headerHolders = push(headerHolders, holder);
			}
			if (annotation instanceof JPathParam) {
				JPathParam pathParam = (JPathParam) annotation;
				JAnnotationHolder holder = parseAnnotation(pathParam.value(), pathParam.required(), pType, pos,
						"pathParam");
				pathParamHolders = push(pathParamHolders, holder);
			}
			if (annotation instanceof JRequestBody) {
				JRequestBody requestBody = (JRequestBody) annotation;
				requestBodyHolder = new JAnnotationHolder(true, null, requestBody.required(), pos);
			}
			if (annotation instanceof JRequestParam) {
				JRequestParam requestParam = (JRequestParam) annotation;
				JAnnotationHolder holder = parseAnnotation(requestParam.value(), requestParam.required(), pType, pos,
						"requestParam");
				requestParamHolders = push(requestParamHolders, holder);
			}
			if (annotation instanceof JCookie) {
				JCookie cookie = (JCookie) annotation;
				JAnnotationHolder holder = parseAnnotation(cookie.value(), cookie.required(), pType, pos, "cookie");
				cookieHolders = push(cookieHolders, holder);
			}
		}
	}

	/**
	 * A String parameter becomes a single value named by the annotation, so the name must be
	 * non-empty. A Map parameter adds all its entries, and its name is not read when the request
	 * is built. Any other type is rejected when the holder is built, that is, on the method's
	 * first call.
	 */
	private JAnnotationHolder parseAnnotation(String value, boolean required, Class<?> pType, int pos, String annType) {
		JAnnotationHolder holder = null;
		if (String.class.equals(pType)) {
			if (JDataUtils.isEmpty(value)) {
				throw new IllegalArgumentException("method " + annType + " annotation, value must not be empty.");
			}
			holder = new JAnnotationHolder(true, value, required, pos);
		} else if (Map.class.isAssignableFrom(pType)) {

			holder = new JAnnotationHolder(false, value, required, pos);
		} else {
			throw new IllegalArgumentException("method " + annType + " annotation parameter type not support.");
		}
		return holder;
	}

	public Object invoke(Object[] args) throws InstantiationException, IllegalAccessException, JHttpException {
		// Starts with no URL; the URL is set after the arguments are applied because path
		// placeholders need them. Type and method maps are applied before any per-call argument.
		JRequest request = JRequest.create((URL) null).method(apiRequest.method()).ignoreError(apiRequest.ignoreError())
				.charset(apiRequest.charset()).forceHasBody(apiRequest.forceHasBody()).timeout(apiRequest.timeout())
				.cookie(cookies).header(headers).data(requestParams);
		if (requestBodyResolver != null) {
			// Resolved on every call, so with caching off a new resolver is built each time; a
			// resolver argument, if declared, is applied after this one.
			JRequestBodyResolver resolver = JApiInvocationHandler.getRequestBodyResolver(requestBodyResolver);
			if (resolver != null) {
				request.requestBodyResolver(resolver);
			}
		}
		initRequestWithMethodParameter(request, args);
		request.url(buildUrl(args));
		// Runs after the arguments so a JResponse passed by the caller is kept instead of an
		// automatic one.
		autoSetResponse(request);
		JResponse response = request.execute().response();
		if (response != null) {
			Object result = response.getData();
			// Data that fits the declared return type is returned first, otherwise the response
			// itself if it fits, e.g. a String method with JTextResponse gets its data and a
			// JResponse method gets the response; anything else gives null.
			if (result != null && returnClass.isAssignableFrom(result.getClass())) {
				return result;
			} else if (returnClass.isAssignableFrom(response.getClass())) {
				return response;
			}
		}
		return null;
	}

	private void initRequestWithMethodParameter(JRequest request, Object[] args) {
		// Arguments at recorded indexes are passed on even when null; only annotated parameters
		// marked required are checked for null.
		if (responseIndex != NOT_SET_POS) {
			request.response((JResponse) args[responseIndex]);
		}
		if (proxyIndex != NOT_SET_POS) {
			request.proxy((Proxy) args[proxyIndex]);
		}
		if (sslContextFactoryIndex != NOT_SET_POS) {
			request.sslContextFactory((JSSLContextFactory) args[sslContextFactoryIndex]);
		}
		if (requestBodyResolverIndex != NOT_SET_POS) {
			request.requestBodyResolver((JRequestBodyResolver) args[requestBodyResolverIndex]);
		}
		if (methodIndex != NOT_SET_POS) {
			request.method((JMethod) args[methodIndex]);
		}
		for (int pos : keyValIndexs) {
			request.data((JKeyVal) args[pos]);
		}
		// Single holders add one named value; map holders add every entry of the Map argument.
		for (JAnnotationHolder holder : headerHolders) {
			if (holder.isSingle()) {
				if (holder.isRequired()) {
					if (args[holder.getPos()] == null) {
						throw new IllegalArgumentException(
								"method header annotation requried parameter must not be null.");
					}
				}
				request.header(holder.getName(), (String) args[holder.getPos()]);
			} else {
				request.header((Map<String, String>) args[holder.getPos()]);
			}
		}
		for (JAnnotationHolder holder : cookieHolders) {
			if (holder.isSingle()) {
				if (holder.isRequired()) {
					if (args[holder.getPos()] == null) {
						throw new IllegalArgumentException(
								"method cookie annotation requried parameter must not be null.");
					}
				}
				request.cookie(holder.getName(), (String) args[holder.getPos()]);
			} else {
				request.cookie((Map<String, String>) args[holder.getPos()]);
			}
		}
		for (JAnnotationHolder holder : requestParamHolders) {
			if (holder.isSingle()) {
				if (holder.isRequired()) {
					if (args[holder.getPos()] == null) {
						throw new IllegalArgumentException(
								"method requestParam annotation requried parameter must not be null.");
					}
				}
				request.data(holder.getName(), (String) args[holder.getPos()]);
			} else {
				request.data((Map<String, String>) args[holder.getPos()]);
			}
		}
		if (requestBodyHolder != null) {
			if (requestBodyHolder.isRequired()) {
				if (args[requestBodyHolder.getPos()] == null) {
					throw new IllegalArgumentException(
							"method requestBody annotation requried parameter must not be null.");
				}
			}
			request.requestBody(args[requestBodyHolder.getPos()]);
		}
	}

	/**
	 * Collects path values, where a later holder overwrites an earlier one with the same key, then
	 * replaces each placeholder, e.g. "/users/{id}" with id=7 gives "/users/7".
	 */
	private String buildUrl(Object[] args) {
		if (pathParamHolders.length > 0) {
			Map<String, String> pathParams = new HashMap<String, String>();
			for (JAnnotationHolder holder : pathParamHolders) {
				if (holder.isSingle()) {
					if (holder.isRequired()) {
						if (args[holder.getPos()] == null) {
							throw new IllegalArgumentException(
									"method pathParam annotation requried parameter must not be null.");
						}
					}
					pathParams.put(holder.getName(), (String) args[holder.getPos()]);
				} else {
					pathParams.putAll((Map<String, String>) args[holder.getPos()]);
				}
			}
			return JDataUtils.resolveDynamicPropnames(url, pathParams, "{", "}");
		}
		// Without path parameters the stored URL is used as it stands, placeholders included.
		return url;
	}

	private void autoSetResponse(JRequest request)
			throws InstantiationException, IllegalAccessException, JHttpException {
		// A response from the arguments wins; otherwise the creator annotation, then the return
		// type, chooses one.
		JResponse response = request.response();
		if (response == null) {
			// When a creator annotation exists, its result is used even if null, and the
			// return-type defaults below are skipped.
			if (responseCreator != null) {
				JResponseCreator creator = JApiInvocationHandler.getResponseCreator(responseCreator);
				if (creator != null) {
					response = creator.create(request, method);
				}
			} else if (String.class.equals(returnClass)) {
				response = new JTextResponse();
			} else if (byte[].class.equals(returnClass)) {
				response = new JByteResponse();
			} else if (ByteBuffer.class.equals(returnClass)) {
				response = new JByteBufferResponse();
			} else if (File.class.equals(returnClass)) {
				response = new JFileResponse();
			} else if (Document.class.equals(returnClass)) {
				response = new JXMLDomResponse();
			} else {
				// Any other return type, including void, falls back to JNoBodyResponse.
				response = new JNoBodyResponse();
			}
			request.response(response);
		}
	}

	/**
	 * Returns a new array with i appended; the input array is left unchanged.
	 */
	private static int[] push(int[] is, int i) {
		int len = is.length;
		int[] tmp = new int[len + 1];
		System.arraycopy(is, 0, tmp, 0, len);
		tmp[len] = i;
		return tmp;
	}

	private static JAnnotationHolder[] push(JAnnotationHolder[] hs, JAnnotationHolder holder) {
		int len = hs.length;
		JAnnotationHolder[] tmp = new JAnnotationHolder[len + 1];
		System.arraycopy(hs, 0, tmp, 0, len);
		tmp[len] = holder;
		return tmp;
	}

	/**
	 * Either map may be null; when one is null the other is returned as it is, shared rather than
	 * copied.
	 */
	private static Map<String, String> mixin(Map<String, String> map1, Map<String, String> map2) {
		if (map1 == null) {
			return map2;
		}
		if (map2 == null) {
			return map1;
		}

		// copy so the shared class-level map is not changed by one method's values
		Map<String, String> mixed = new HashMap<String, String>(map1);
		mixed.putAll(map2);
		return mixed;
	}
}

/*
 * Serves as the reflection proxy handler for one API type. At construction it reads the type-level
 * base URL, body resolver and response creator annotations, and parses the type-level cookie,
 * header and request-parameter strings into maps. On each proxied call it finds or builds a
 * JMethodHolder for the called method, passes it those type-level settings, and hands the call to
 * it. Holders are cached per Method in a lazily created concurrent map, so a method's annotations
 * are parsed only on its first successful call. The static helpers also build the annotated
 * resolver and creator classes, reusing shared instances when the annotation asks for caching.
 */
package com.welvolor.http.support;

import com.welvolor.http.core.JRequestBodyResolver;
import com.welvolor.http.request.JRequestBodyResolverFactory;
import com.welvolor.http.support.annotation.JApiRequestBodyResolver;
import com.welvolor.http.support.annotation.JApiResponseCreator;
import com.welvolor.http.support.annotation.JBaseUrl;
import com.welvolor.http.support.annotation.JCookie;
import com.welvolor.http.support.annotation.JHeader;
import com.welvolor.http.support.annotation.JRequestParam;
import com.welvolor.http.util.JDataUtils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class JApiInvocationHandler implements InvocationHandler {

	private String baseUrl;
	private JApiRequestBodyResolver requestBodyResolver;
	private JApiResponseCreator responseCreator;
	private Map<String, String> cookies;
	private Map<String, String> headers;
	private Map<String, String> requestParams;

	/**
	 * Filled lazily on the first invoke; volatile so the double-checked creation below makes the
	 * map visible to other threads.
	 */
	private volatile Map<Method, JMethodHolder> methods;

	public JApiInvocationHandler(Class<?> clazz) throws Exception {
		this.baseUrl = getUrl(clazz);
		this.requestBodyResolver = clazz.getAnnotation(JApiRequestBodyResolver.class);
		this.responseCreator = clazz.getAnnotation(JApiResponseCreator.class);
		this.cookies = getCookies(clazz.getAnnotation(JCookie.class));
		this.headers = getHeaders(clazz.getAnnotation(JHeader.class));
		this.requestParams = getRequestParams(clazz.getAnnotation(JRequestParam.class));
	}

	@Override
	public Object invoke(Object proxyObj, Method method, Object[] args) throws Throwable {
		// lazily create the per-method holder cache
		if (methods == null) {
			synchronized (this) {
				// Checked again inside the lock so two threads racing on the first call do not
				// each install a map and lose the other's holders.
				if (methods == null) {
					methods = new ConcurrentHashMap<Method, JMethodHolder>();
				}
			}
		}
		JMethodHolder holder;
		// Locking on the method name makes first calls of same-named methods take turns, so only
		// one holder is built per Method; if the JMethodHolder constructor throws, as for a method
		// without JApiRequest, nothing is cached and the next call tries again.
		synchronized (method.getName()) {
			holder = methods.get(method);
			if (holder == null) {
				holder = new JMethodHolder(baseUrl, requestBodyResolver, responseCreator, cookies, headers,
						requestParams, method);
				methods.put(method, holder);
			}
		}
		// The call itself runs outside the lock, so calls of the same method do not wait on each other.
		return holder.invoke(args);
	}

	/**
	 * Returns the JBaseUrl value, or null when the type has none, in which case each method's
	 * JApiRequest value is used as the whole URL.
	 */
	private static String getUrl(Class<?> declaringClass) {
		JBaseUrl baseUrl = declaringClass.getAnnotation(JBaseUrl.class);
		if (baseUrl != null) {
			return baseUrl.value();
		}
		return null;
	}

	/**
	 * Without caching, a new resolver is made with the no-arg constructor on every call; with
	 * caching, the instance registered in JRequestBodyResolverFactory for that class is reused, or
	 * one is made and registered. Returns null when the annotation is absent.
	 */
	protected static JRequestBodyResolver getRequestBodyResolver(JApiRequestBodyResolver jRequestBodyResolver)
			throws InstantiationException, IllegalAccessException {
		if (jRequestBodyResolver != null) {
			if (!jRequestBodyResolver.cache()) {
				return jRequestBodyResolver.value().newInstance();
			}
			JRequestBodyResolver resolver = JRequestBodyResolverFactory.findResolver(jRequestBodyResolver.value());
			if (resolver == null) {
				resolver = jRequestBodyResolver.value().newInstance();
				JRequestBodyResolverFactory.register(resolver);
			}
			return resolver;
		}
		return null;
	}

	/**
	 * Same lookup as for body resolvers, but shared instances live in JResponseCreatorCache, which
	 * also holds creators found through ServiceLoader.
	 */
	protected static JResponseCreator getResponseCreator(JApiResponseCreator responseCreator)
			throws InstantiationException, IllegalAccessException {
		if (responseCreator != null) {
			if (!responseCreator.cache()) {
				return responseCreator.value().newInstance();
			}
			JResponseCreator creator = JResponseCreatorCache.getCreator(responseCreator.value());
			if (creator == null) {
				creator = responseCreator.value().newInstance();
				JResponseCreatorCache.register(creator);
			}
			return creator;
		}
		return null;
	}

	/**
	 * Splits the annotation value into a map using its item and key-value delimiters, or returns
	 * null when the annotation is absent; headers and request parameters below are parsed the same
	 * way.
	 */
	protected static Map<String, String> getCookies(JCookie cookie) {
		if (cookie != null) {
			return JDataUtils.string2Map(cookie.value(), cookie.itemDelimiter(), cookie.kvDelimiter(), false, false,
					null, null);
		}
		return null;
	}

	protected static Map<String, String> getHeaders(JHeader header) {
		if (header != null) {
			return JDataUtils.string2Map(header.value(), header.itemDelimiter(), header.kvDelimiter(), false, false,
					null, null);
		}
		return null;
	}

	protected static Map<String, String> getRequestParams(JRequestParam requestParam) {
		if (requestParam != null) {
			return JDataUtils.string2Map(requestParam.value(), requestParam.itemDelimiter(), requestParam.kvDelimiter(),
					false, false, null, null);
		}
		return null;
	}
}

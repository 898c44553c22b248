/*
 * Keeps one dynamic proxy per API type, created on first request with a JApiInvocationHandler and
 * reused afterwards until removed or cleared.
 */
package com.welvolor.http.support;

import com.welvolor.http.core.JHttpException;

import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class JApiStore {
	private static Map<Class<?>, Object> apiCache = new ConcurrentHashMap<Class<?>, Object>();

	@SuppressWarnings("unchecked")
	public static <T> T getApi(Class<T> clazz) throws JHttpException {
		if (clazz == null) {
			throw new IllegalArgumentException("clazz must not be null");
		}
		Object obj = apiCache.get(clazz);
		if (obj == null) {
			// Lock on the class and check again so concurrent first calls for one type create a
			// single proxy.
			synchronized (clazz) {
				obj = apiCache.get(clazz);
				if (obj == null) {
					try {
						obj = Proxy.newProxyInstance(clazz.getClassLoader(),
								clazz.isInterface() ? new Class<?>[] { clazz } : clazz.getInterfaces(),
								new JApiInvocationHandler(clazz));
						apiCache.put(clazz, obj);
					} catch (Exception e) {
						// Any construction failure, such as an annotation parsing error, is
						// wrapped in JHttpException and nothing is cached.
						throw new JHttpException(e);
					}
				}
			}
		}
		return (T) obj;
	}

	public static void remove(Class<?> clazz) {
		if (clazz == null) {
			return;
		}
		synchronized (clazz) {
			apiCache.remove(clazz);
		}
	}

	public static void clear() {
		apiCache.clear();
	}
}

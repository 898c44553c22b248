/*
 * Holds one shared response creator per creator class. Creators found by ServiceLoader are
 * registered when the class loads, others are added through register, and getCreator looks them up
 * by exact class.
 */
package com.welvolor.http.support;

import java.util.Iterator;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.concurrent.ConcurrentHashMap;

public class JResponseCreatorCache {
	private static volatile Map<Class<? extends JResponseCreator>, JResponseCreator> creators;
	static {
		ServiceLoader<JResponseCreator> loader = ServiceLoader.load(JResponseCreator.class);
		if (loader != null) {
			Iterator<JResponseCreator> iterator = loader.iterator();
			// The map stays null when no providers are found, and register creates it on first
			// use.
			if (iterator.hasNext()) {
				creators = new ConcurrentHashMap<Class<? extends JResponseCreator>, JResponseCreator>();
			}
			while (iterator.hasNext()) {
				JResponseCreator creator = iterator.next();
				creators.put(creator.getClass(), creator);
			}
		}
	}

	public static JResponseCreator getCreator(Class<? extends JResponseCreator> clazz) {
		if (clazz == null || creators == null) {
			return null;
		}
		// Lookup uses the exact runtime class, so a subclass instance is not found under its
		// parent's class.
		return creators.get(clazz);
	}

	public synchronized static void register(JResponseCreator creator) {
		if (creator != null) {
			if (creators == null) {
				creators = new ConcurrentHashMap<Class<? extends JResponseCreator>, JResponseCreator>();
			}
			// A second creator of the same class replaces the first.
			creators.put(creator.getClass(), creator);
		}
	}

	public synchronized static void clear() {
		if (creators != null) {
			creators.clear();
		}
	}
}

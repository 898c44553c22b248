/*
 * Keeps a process-wide, order-sorted list of request body resolvers and answers lookups against
 * it. The list is filled once in a static block from ServiceLoader and can be extended by register
 * or emptied by clear. Lookups, registration and clearing all synchronize on the class, and each
 * insertion re-sorts by order() so earlier entries win in getFirstSupportResolver.
 */
package com.welvolor.http.request;

import com.welvolor.http.core.JRequestBodyResolver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.ServiceLoader;

public class JRequestBodyResolverFactory {
    /**
     * Stays null when ServiceLoader finds no providers and nothing has been registered; both
     * lookups treat null as "no resolver".
     */
    private static volatile List<JRequestBodyResolver> resolvers;
    static {
        ServiceLoader<JRequestBodyResolver> loader = ServiceLoader.load(JRequestBodyResolver.class);
        if (loader != null) {
            Iterator<JRequestBodyResolver> iterator = loader.iterator();
            // The list is created only if at least one provider exists, so an empty service file
            // leaves resolvers null.
            if (iterator.hasNext()) {
                resolvers = new ArrayList<JRequestBodyResolver>();
            }
            while (iterator.hasNext()) {
                resolvers.add(iterator.next());
            }
            // 没有注册任何解析器时列表为空
            if (resolvers != null) {
                sort();
            }
        }
    }

    /**
     * Returns the first resolver, in ascending order(), whose support accepts the class; after
     * clear() the loop finds nothing and returns null.
     */
    public static synchronized JRequestBodyResolver getFirstSupportResolver(Class<?> clazz) {
        if (resolvers == null) {
            return null;
        }
        for (JRequestBodyResolver resolver : resolvers) {
            if (resolver.support(clazz)) {
                return resolver;
            }
        }
        return null;
    }

    public static synchronized JRequestBodyResolver findResolver(Class<? extends JRequestBodyResolver> clazz) {
        if (resolvers == null) {
            return null;
        }
        for (JRequestBodyResolver resolver : resolvers) {
            // Matches the exact runtime class only; a subclass of the requested type is not
            // returned.
            if (resolver.getClass().equals(clazz)) {
                return resolver;
            }
        }
        return null;
    }

    public static synchronized void register(JRequestBodyResolver resolver) {
        if (resolver != null) {
            if (resolvers == null) {
                resolvers = new ArrayList<JRequestBodyResolver>();
            }
            resolvers.add(resolver);
            // Re-sorting on each insertion keeps the list ordered; a new resolver with the same
            // order as an existing one goes after it because Collections.sort is stable.
            sort();
        }
    }

    /**
     * Callers must hold the class lock or run in the static initializer, since the list is sorted
     * in place.
     */
    private static void sort() {
        Collections.sort(resolvers, new Comparator<JRequestBodyResolver>() {
            @Override
            public int compare(JRequestBodyResolver o1, JRequestBodyResolver o2) {
                // Ascending by order(), e.g. orders 5, 0 and Integer.MAX_VALUE sort to 0, 5,
                // MAX_VALUE.
                if (o1.order() < o2.order()) {
                    return -1;
                } else if (o1.order() == o2.order()) {
                    return 0;
                } else {
                    return 1;
                }
            }
        });
    }

    /**
     * Empties the list but keeps it non-null, so later register calls reuse the same list.
     */
    public static synchronized void clear() {
        if (resolvers != null) {
            resolvers.clear();
        }
    }
}

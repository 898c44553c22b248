/*
 * Serializes a request body onto the output stream according to its runtime type, and reports
 * which classes it can handle. Text, byte arrays, char arrays and ByteBuffers are handed to the
 * stream directly. A Map becomes a form string of key=value pairs joined by "&". Anything else
 * falls back to toString(). order() returns the largest int, so in an ascending sort it lands
 * after any resolver with a smaller order.
 */
package com.welvolor.http.request;

import com.welvolor.http.core.JRequest;
import com.welvolor.http.core.JRequestBodyResolver;
import com.welvolor.http.util.JDataUtils;
import com.welvolor.http.util.JOutputStream;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

/**
 * 默认请求体实体解析器，为最后被执行的解析器
 * 
 */
public class JDefaultRequestBodyResolver implements JRequestBodyResolver {

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.welvolor.http.core.JRequestBodyResolver#write(com.welvolor.http
     * .core.JRequest, java.lang.Object,
     * com.welvolor.http.util.JOutputStream)
     */
    @Override
    public void write(JRequest req, Object requestBody, JOutputStream w) throws IOException {
        // A null body writes nothing, so the request goes out with an empty body.
        if (requestBody == null) {
            return;
        } else if (requestBody instanceof CharSequence) {
            w.write((CharSequence) requestBody);
        } else if (requestBody instanceof byte[]) {
            w.write((byte[]) requestBody);
        } else if (requestBody instanceof char[]) {
            w.write((char[]) requestBody);
        } else if (requestBody instanceof Map) {
            // Pairs are written in the map's own iteration order, for example {a="x y", b="1"} as
            // a LinkedHashMap gives "a=x+y&b=1".
            Map<?, ?> map = (Map<?, ?>) requestBody;
            Iterator<?> iterator = map.entrySet().iterator();
            Entry<?, ?> entry = null;
            String key = null;
            String value = null;
            boolean first = true;
            while (iterator.hasNext()) {
                entry = (Entry<?, ?>) iterator.next();
                key = JDataUtils.toString(entry.getKey());
                value = JDataUtils.toString(entry.getValue());
                // Entries whose key JDataUtils.isEmpty rejects are dropped entirely, with no
                // separator, so no stray "&" appears.
                if (JDataUtils.isEmpty(key)) {
                    continue;
                }
                // The "&" is written before every pair except the first one actually emitted, not
                // the first one iterated.
                if (first == false) {
                    w.write("&");
                } else {
                    first = false;
                }
                // The key is written as is; only the value below goes through URLEncoder.
                w.write(key);
                w.write("=");
                // When the value is empty, only "key=" is written, keeping the key present with a
                // blank value.
                if (!JDataUtils.isEmpty(value)) {
                    w.write(URLEncoder.encode(value, req.charset()));
                }
            }
        } else if (requestBody instanceof ByteBuffer) {
            w.write((ByteBuffer) requestBody);
        } else {
            // Fallback for types outside support(); this branch still runs when write is called
            // with such a body directly.
            w.write(requestBody.toString());
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.welvolor.http.core.JRequestBodyResolver#support(java.lang.Class
     * <?>)
     */
    @Override
    public boolean support(Class<?> clazz) {
        // Subtypes of CharSequence, Map and ByteBuffer match, but the two array types must match
        // exactly.
        return CharSequence.class.isAssignableFrom(clazz) || Map.class.isAssignableFrom(clazz)
                || byte[].class.equals(clazz) || char[].class.equals(clazz) || ByteBuffer.class.isAssignableFrom(clazz);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.welvolor.http.core.JRequestBodyResolver#order()
     */
    @Override
    public int order() {
        // The factory sorts in ascending order, so this value places the resolver after every
        // resolver with a smaller order.
        return Integer.MAX_VALUE;
    }
}

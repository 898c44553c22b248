/*
 * Tests how a request body gets written: by the built-in resolver for strings, maps and byte data,
 * by a resolver set on a single request, and by resolvers registered in
 * JRequestBodyResolverFactory. That registry is static and shared, so every test must leave it
 * holding only the default resolver. The post helper points the request at the mock server, sends
 * a POST and returns what the server recorded.
 */
package com.welvolor.http.request;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import com.welvolor.http.core.JHttpException;
import com.welvolor.http.core.JRequest;
import com.welvolor.http.core.JRequestBodyResolver;
import com.welvolor.http.util.JOutputStream;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Rule;
import org.junit.Test;

public class JRequestBodyResolverTest {
    @Rule
    public MockWebServer server = new MockWebServer();

    /** Writes the body upper-cased, so the test sees which resolver ran. */
    static class UpperResolver implements JRequestBodyResolver {
        @Override
        public boolean support(Class<?> targetType) {
            return String.class.equals(targetType);
        }

        @Override
        public void write(JRequest request, Object body, JOutputStream outputStream) throws IOException {
            outputStream.write(body.toString().toUpperCase());
        }

        @Override
        public int order() {
            return 0;
        }
    }

    private RecordedRequest post(JRequest request) throws Exception {
        server.enqueue(new MockResponse());
        request.url(server.url("/b").toString()).post();
        return server.takeRequest();
    }

    @Test
    public void defaultResolverWritesStringMapAndBytes() throws Exception {
        // A String body is written as its characters, unchanged.
        assertEquals("{\"a\":1}", post(new JRequest().requestBody("{\"a\":1}")).getBody().readUtf8());
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        map.put("k", "v w");
        map.put("", "dropped");
        map.put("n", 2);
        // A map is form-encoded in iteration order, which LinkedHashMap fixes. The entry with the
        // empty key is dropped, and the value 2 is written through its string form.
        assertEquals("k=v+w&n=2", post(new JRequest().requestBody(map)).getBody().readUtf8());
        byte[] bytes = { 0, (byte) 0x80, (byte) 0xff };
        assertArrayEquals(bytes, post(new JRequest().requestBody(bytes)).getBody().readByteArray());
        // Only the remaining bytes are sent: position 2 and length 3 give abc, not the whole
        // backing array.
        ByteBuffer slice = ByteBuffer.wrap("xxabcxx".getBytes("UTF-8"), 2, 3);
        assertEquals("abc", post(new JRequest().requestBody(slice)).getBody().readUtf8());
        // A direct buffer exposes no array. After flip its limit is 2, so only de goes out of the
        // 8 allocated bytes.
        ByteBuffer direct = ByteBuffer.allocateDirect(8).put("de".getBytes("UTF-8"));
        direct.flip();
        assertEquals("de", post(new JRequest().requestBody(direct)).getBody().readUtf8());
    }

    @Test
    public void explicitResolverIsUsed() throws Exception {
        RecordedRequest r = post(new JRequest().requestBody("abc").requestBodyResolver(new UpperResolver()));
        assertEquals("ABC", r.getBody().readUtf8());
    }

    @Test
    public void registeredLowerOrderWinsAndClearLeavesNone() throws Exception {
        // The default resolver must already be registered when this test starts; the finally block
        // restores that state at the end.
        assertNotNull(JRequestBodyResolverFactory.findResolver(JDefaultRequestBodyResolver.class));
        try {
            // Once it is registered next to the default resolver, this resolver ends up writing
            // String bodies, as the upper-cased XYZ shows.
            JRequestBodyResolverFactory.register(new UpperResolver());
            assertEquals("XYZ", post(new JRequest().requestBody("xyz")).getBody().readUtf8());
            // After clear no resolver is left, so the send fails with a JHttpException whose cause
            // carries that message.
            JRequestBodyResolverFactory.clear();
            try {
                new JRequest().requestBody("xyz").url(server.url("/b").toString()).post();
                fail();
            } catch (JHttpException e) {
                assertEquals("not found RequestBodyResolver", e.getCause().getMessage());
            }
        } finally {
            // Puts the registry back to holding only the default resolver, even when an assertion
            // above fails.
            JRequestBodyResolverFactory.clear();
            JRequestBodyResolverFactory.register(new JDefaultRequestBodyResolver());
        }
    }

    @Test
    public void dataGoesToQueryWhenBodyIsSet() throws Exception {
        // When a body is set, the data items cannot go into it, so they move into the query
        // string, form-encoded with + for the space.
        RecordedRequest r = post(new JRequest().data("q", "1 2").requestBody("body"));
        assertEquals("/b?q=1+2", r.getPath());
        assertEquals("body", r.getBody().readUtf8());
    }
}

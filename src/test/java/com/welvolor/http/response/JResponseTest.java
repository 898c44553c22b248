/*
 * Tests each response type against canned MockWebServer replies. It covers errors with and without
 * ignoreError, charset choice and gzip decoding for text, exact byte and ByteBuffer contents,
 * saving to a named or temporary file, DOM and SAX parsing, and pluggable JSON and XML resolvers.
 * Each get helper enqueues one reply, sends a GET and returns the same response object, which
 * holds the parsed result afterwards.
 */
package com.welvolor.http.response;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.welvolor.http.core.JHttpException;
import com.welvolor.http.core.JRequest;
import com.welvolor.http.core.JResponse;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.xml.sax.Attributes;

public class JResponseTest {
    @Rule
    public MockWebServer server = new MockWebServer();
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private <T extends JResponse> T get(MockResponse reply, T response, boolean ignoreError) throws Exception {
        server.enqueue(reply);
        JRequest.create(server.url("/r").toString()).response(response).ignoreError(ignoreError).get();
        return response;
    }

    private <T extends JResponse> T get(MockResponse reply, T response) throws Exception {
        return get(reply, response, false);
    }

    /**
     * The body is set from raw bytes, so the server applies no charset conversion.
     */
    private static MockResponse body(byte[] bytes, String contentType) {
        return new MockResponse().setHeader("Content-Type", contentType).setBody(new Buffer().write(bytes));
    }

    @Test
    public void errorStatus() throws Exception {
        try {
            get(new MockResponse().setResponseCode(404).setBody("missing"), new JTextResponse());
            fail();
        } catch (JHttpException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("404"));
        }
        // With ignoreError the call returns normally. The error body lands in getError and getText
        // stays null.
        JTextResponse res = get(new MockResponse().setResponseCode(404).setBody("missing"), new JTextResponse(), true);
        assertTrue(res.isError());
        assertEquals("missing", res.getError());
        assertEquals(404, res.getResponseCode());
        assertNull(res.getText());
        // An error reply with an empty body gives a null error text, not an empty string.
        JTextResponse empty = get(new MockResponse().setResponseCode(401), new JTextResponse(), true);
        assertEquals(401, empty.getResponseCode());
        assertNull(empty.getError());
        // A 204 does not count as an error, even without ignoreError.
        JNoBodyResponse none = get(new MockResponse().setResponseCode(204), new JNoBodyResponse());
        assertFalse(none.isError());
        assertEquals(204, none.getResponseCode());
    }

    @Test
    public void textCharsetAndGzip() throws Exception {
        byte[] latin = "caf\u00e9".getBytes(StandardCharsets.ISO_8859_1);
        byte[] utf8 = "caf\u00e9".getBytes(StandardCharsets.UTF_8);
        // With no charset passed to the constructor, the charset parameter of the Content-Type
        // decides how the bytes are decoded.
        assertEquals("caf\u00e9", get(body(latin, "text/plain; charset=ISO-8859-1"), new JTextResponse()).getText());
        assertEquals("caf\u00e9",
                get(body(utf8, "text/plain; charset=ISO-8859-1"), new JTextResponse("UTF-8")).getText());
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(zipped);
        gzip.write(utf8);
        gzip.close();
        // The Content-Type has no charset, so UTF-8 is the fallback, and the gzip Content-Encoding
        // is undone before decoding.
        MockResponse reply = body(zipped.toByteArray(), "text/plain").setHeader("Content-Encoding", "gzip");
        assertEquals("caf\u00e9", get(reply, new JTextResponse()).getText());
    }

    @Test
    public void bytesExactly() throws Exception {
        byte[] bytes = { 1, 2, 3, (byte) 0xfe };
        assertArrayEquals(bytes, get(body(bytes, "application/octet-stream"), new JByteResponse()).getBytes());
        ByteBuffer buffer = get(body(bytes, "application/octet-stream"), new JByteBufferResponse()).getByteBuffer();
        // The array equals the bytes exactly, which shows the backing array has no spare capacity;
        // remaining confirms that the whole array is readable.
        assertArrayEquals(bytes, buffer.array());
        assertEquals(bytes.length, buffer.remaining());
    }

    @Test
    public void fileToPathAndTemp() throws Exception {
        // The directories new/dir do not exist yet; the response has to create them before it can
        // write the file.
        File target = new File(folder.getRoot(), "new/dir/out.txt");
        JFileResponse named = get(new MockResponse().setBody("saved"), new JFileResponse(target.getPath()));
        assertEquals(target.getPath(), named.getFile());
        assertEquals("saved", new String(Files.readAllBytes(target.toPath()), StandardCharsets.UTF_8));
        // With no path given, a temporary file is created, and its path is reported through
        // getFile.
        JFileResponse temp = get(new MockResponse().setBody("temp"), new JFileResponse());
        assertEquals("temp", new String(Files.readAllBytes(new File(temp.getFile()).toPath()), StandardCharsets.UTF_8));
        // On a 500 with ignoreError, no file path is reported.
        assertNull(get(new MockResponse().setResponseCode(500).setBody("x"), new JFileResponse(), true).getFile());
    }

    @Test
    public void xmlDomAndSax() throws Exception {
        String xml = "<root><item>a</item><item>b</item></root>";
        JXMLDomResponse dom = get(new MockResponse().setBody(xml), new JXMLDomResponse());
        // getTextContent on the root joins the text of both items, giving ab.
        assertEquals("ab", dom.getDocument().getDocumentElement().getTextContent());
        JSaxDefaultHandler handler = new JSaxDefaultHandler() {
            @Override
            public void startElement(String uri, String localName, String qName, Attributes attributes) {
                // data starts out null, so the first start tag creates the list, and each start
                // tag then adds its qName in document order.
                if (data == null) {
                    data = new ArrayList<String>();
                }
                ((List<String>) data).add(qName);
            }
        };
        JXMLSaxResponse sax = get(new MockResponse().setBody(xml), new JXMLSaxResponse(handler));
        // getData on the response exposes the list that the handler collected.
        assertEquals("[root, item, item]", String.valueOf(sax.getData()));
    }

    /** Records its arguments and returns a fixed mark. */
    static class Resolver implements JJsonResponse.JJsonResolver, JXmlResponse.JXmlResolver {
        final String mark;
        String seen;

        Resolver(String mark) {
            this.mark = mark;
        }

        @Override
        public Object resolve(Class<?> target, InputStream stream, String charset) {
            Buffer buffer = new Buffer();
            try {
                // Reading the whole stream with the given charset lets the test check the target
                // class, the decoded text and the charset that each call received.
                seen = target.getSimpleName() + "|" + buffer.readFrom(stream).readString(Charset.forName(charset))
                        + "|" + charset;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            return mark;
        }
    }

    @Test
    public void jsonAndXmlResolvers() throws Exception {
        Resolver own = new Resolver("own");
        Resolver fallback = new Resolver("default");
        // The body is encoded in UTF-16 to match its header, so a resolver that decodes with the
        // charset it is handed sees {}.
        MockResponse reply = new MockResponse().setHeader("Content-Type", "application/json; charset=UTF-16")
                .setBody(new Buffer().writeString("{}", StandardCharsets.UTF_16));
        // With no resolver passed in and no default set, the data is null rather than an error.
        assertNull(get(reply, new JJsonResponse(Integer.class)).getData());
        assertNull(get(new MockResponse().setBody("<a/>"), new JXmlResponse(Integer.class)).getData());
        // These defaults are static and shared, so the finally block sets both back to null.
        JJsonResponse.setResolver(fallback);
        JXmlResponse.setDefaultResolver(fallback);
        try {
            assertEquals("own", get(reply, new JJsonResponse(Integer.class, own)).getData());
            // The JSON resolver receives the target class, the decoded body and the charset taken
            // from the Content-Type.
            assertEquals("Integer|{}|UTF-16", own.seen);
            assertEquals("own", get(new MockResponse().setBody("<a/>"), new JXmlResponse(String.class, own)).getData());
            // The reply names no charset, so the XML resolver is handed UTF-8.
            assertEquals("String|<a/>|UTF-8", own.seen);
            // Without a resolver in the constructor, the static default resolver is used; one
            // passed in took precedence in the calls above.
            assertEquals("default", get(new MockResponse().setBody("<a/>"), new JXmlResponse(Long.class)).getData());
            assertEquals("default", get(reply, new JJsonResponse(Long.class)).getData());
        } finally {
            JJsonResponse.setResolver(null);
            JXmlResponse.setDefaultResolver(null);
        }
    }
}

/*
 * JUnit tests that drive JRequest against a local MockWebServer and check the raw request that the
 * server recorded. They cover query and form encoding, the layout of a multipart upload, the
 * methods, refused requests and the logging listener. Each test enqueues its replies before it
 * sends, because the server answers in queue order. It then reads each request back with
 * takeRequest.
 */
package com.welvolor.http.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.welvolor.http.response.JNoBodyResponse;
import com.welvolor.http.response.JTextResponse;
import com.welvolor.http.util.JRequestExecuterLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Rule;
import org.junit.Test;

public class JRequestTest {
	@Rule
	public MockWebServer server = new MockWebServer();

	private String url(String path) {
		return server.url(path).toString();
	}

	@Test
	public void getSendsQueryHeaderAndCookie() throws Exception {
		server.enqueue(new MockResponse().setBody("hello"));
		JTextResponse res = new JTextResponse();
		// The data item is joined to the query already in the URL with &, and it is form-encoded,
		// so the space becomes +, as the path assertion shows.
		JRequest.create(url("/p") + "?x=1").data("a", "b c").header("X-Token", "t1").cookie("c", "d").response(res)
				.get();
		RecordedRequest r = server.takeRequest();
		assertEquals("GET", r.getMethod());
		assertEquals("/p?x=1&a=b+c", r.getPath());
		assertEquals("t1", r.getHeader("X-Token"));
		assertEquals("c=d", r.getHeader("Cookie"));
		assertEquals("hello", res.getText());
		assertEquals(200, res.getResponseCode());
	}

	@Test
	public void postSendsFormData() throws Exception {
		server.enqueue(new MockResponse());
		// No request body is set, so POST sends the data items as a urlencoded form, with + again
		// standing for a space.
		JRequest.create(url("/f")).data("a", "1").data("b", "x y").response(new JNoBodyResponse()).post();
		RecordedRequest r = server.takeRequest();
		assertEquals("POST", r.getMethod());
		assertEquals("application/x-www-form-urlencoded; charset=UTF-8", r.getHeader("Content-Type"));
		assertEquals("a=1&b=x+y", r.getBody().readUtf8());
	}

	@Test
	public void fileDataMakesMultipartBody() throws Exception {
		server.enqueue(new MockResponse());
		byte[] file = { 0, 1, 2, (byte) 0xff };
		// A single data item that carries a stream switches the whole body to multipart/form-data,
		// even though the other item is plain text.
		JRequest.create(url("/u")).data("name", "v").data("file", "a.bin", new ByteArrayInputStream(file)).post();
		RecordedRequest r = server.takeRequest();
		String type = r.getHeader("Content-Type");
		assertTrue(type, type.startsWith("multipart/form-data; boundary="));
		// The boundary is new and random for each request, so it is read back from the header to
		// build the expected body.
		String bound = type.substring(type.indexOf('=') + 1);
		String expected = "--" + bound + "\r\nContent-Disposition: form-data; name=\"name\"\r\n\r\nv\r\n" + "--" + bound
				+ "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"a.bin\"\r\n"
				+ "Content-Type: application/octet-stream\r\n\r\n" + new String(file, StandardCharsets.ISO_8859_1)
				+ "\r\n--" + bound + "--";
		// ISO-8859-1 maps each byte to exactly one char, so the 0xff byte survives the comparison
		// both ways.
		assertEquals(expected, new String(r.getBody().readByteArray(), StandardCharsets.ISO_8859_1));
	}

	@Test
	public void putDeleteAndRefusals() throws Exception {
		server.enqueue(new MockResponse());
		server.enqueue(new MockResponse());
		// Neither call sets a response handler, yet both requests still reach the server.
		JRequest.create(url("/r")).put();
		JRequest.create(url("/r")).delete();
		assertEquals("PUT", server.takeRequest().getMethod());
		assertEquals("DELETE", server.takeRequest().getMethod());
		try {
			// GET carries no body, so setting one is refused with IllegalArgumentException before
			// anything is sent; the request count staying at 2 proves it.
			JRequest.create(url("/r")).requestBody("x").get();
			fail();
		} catch (IllegalArgumentException e) {
			assertEquals(2, server.getRequestCount());
		}
		try {
			// A scheme other than http or https fails as the checked JHttpException, not as an
			// unchecked exception.
			JRequest.create("ftp://localhost/").get();
			fail();
		} catch (JHttpException e) {
			assertEquals("Only http & https protocols supported", e.getMessage());
		}
	}

	@Test
	public void logListenerPrintsCall() throws Exception {
		server.enqueue(new MockResponse().setBody("ok"));
		PrintStream out = System.out;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		System.setOut(new PrintStream(captured, true, "UTF-8"));
		// The listener is static and shared by every request, so the finally block resets it,
		// along with System.out, to keep other tests unaffected.
		JRequestExecuter.setRequestExecuterListener(new JRequestExecuterLog());
		try {
			JRequest.create(url("/log")).data("k", "v").response(new JTextResponse()).post();
		} finally {
			JRequestExecuter.setRequestExecuterListener(null);
			System.setOut(out);
		}
		String log = captured.toString("UTF-8");
		assertTrue(log, log.contains("Url:" + url("/log")));
		assertTrue(log, log.contains("Method:POST"));
		assertTrue(log, log.contains("Data:[k=v]"));
		assertTrue(log, log.contains("Status:200"));
	}
}

/*
 * Tests the proxies that JApiStore builds for an annotated interface. It checks how class, method
 * and parameter annotations become the URL, query, headers, cookies and body of a request, and how
 * the declared return type decides what a call returns. It also covers custom response creators
 * and body resolvers, concurrent calls through one proxy, and the proxy cache. The base URL is
 * itself a path parameter, so each call can target the mock server's port.
 */
package com.welvolor.http.support;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.welvolor.http.core.JMethod;
import com.welvolor.http.core.JRequest;
import com.welvolor.http.core.JRequestBodyResolver;
import com.welvolor.http.core.JResponse;
import com.welvolor.http.response.JTextResponse;
import com.welvolor.http.support.annotation.JApiRequest;
import com.welvolor.http.support.annotation.JApiRequestBodyResolver;
import com.welvolor.http.support.annotation.JApiResponseCreator;
import com.welvolor.http.support.annotation.JBaseUrl;
import com.welvolor.http.support.annotation.JCookie;
import com.welvolor.http.support.annotation.JHeader;
import com.welvolor.http.support.annotation.JPathParam;
import com.welvolor.http.support.annotation.JRequestBody;
import com.welvolor.http.support.annotation.JRequestParam;
import com.welvolor.http.util.JOutputStream;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Rule;
import org.junit.Test;

public class JApiStoreTest {
	@Rule
	public MockWebServer server = new MockWebServer();

	/**
	 * {base} is filled from each method's base path parameter with the server address known only
	 * at test time.
	 */
	@JBaseUrl("{base}")
	@JHeader("X-Class=c&X-Shared=class")
	@JRequestParam("flag&&eq=a=b")
	interface Api {
		@JApiRequest("/items/{id}")
		@JHeader("X-Shared=method")
		String find(@JPathParam("base") String base, @JPathParam("id") String id, @JRequestParam("q") String q,
				@JHeader("X-Arg") String arg, @JCookie Map<String, String> cookies);

		@JApiRequest(value = "/send", method = JMethod.POST)
		byte[] send(@JPathParam("base") String base, @JRequestBody String body);

		@JApiRequest("/status")
		JResponse status(@JPathParam("base") String base);

		@JApiRequest("/created")
		@JApiResponseCreator(TextCreator.class)
		Object created(@JPathParam("base") String base);

		@JApiRequest(value = "/resolved", method = JMethod.POST)
		@JApiRequestBodyResolver(ReverseResolver.class)
		String resolved(@JPathParam("base") String base, @JRequestBody String body);
	}

	public static class TextCreator implements JResponseCreator {
		@Override
		public JResponse create(JRequest request, Method method) {
			return new JTextResponse();
		}
	}

	/** Writes the body reversed; it supports no type, so the factory never picks it for other tests. */
	public static class ReverseResolver implements JRequestBodyResolver {
		@Override
		public boolean support(Class<?> targetType) {
			return false;
		}

		@Override
		public void write(JRequest request, Object body, JOutputStream outputStream) throws IOException {
			outputStream.write(new StringBuilder(body.toString()).reverse());
		}

		@Override
		public int order() {
			return Integer.MAX_VALUE;
		}
	}

	private String base() {
		return "http://" + server.getHostName() + ":" + server.getPort();
	}

	@Test
	public void getWithParamsHeadersAndCookies() throws Exception {
		server.enqueue(new MockResponse().setBody("found"));
		Map<String, String> cookies = new HashMap<String, String>();
		cookies.put("a", "1");
		cookies.put("b", "2");
		// The space in x y is encoded in the query and decodes back to x y on the server.
		String body = JApiStore.getApi(Api.class).find(base(), "7", "x y", "arg", cookies);
		assertEquals("found", body);
		RecordedRequest r = server.takeRequest();
		assertEquals("GET", r.getMethod());
		assertEquals("/items/7", r.getRequestUrl().encodedPath());
		assertEquals("x y", r.getRequestUrl().queryParameter("q"));
		assertEquals("", r.getRequestUrl().queryParameter("flag"));
		assertEquals("a=b", r.getRequestUrl().queryParameter("eq"));
		assertEquals("c", r.getHeader("X-Class"));
		assertEquals("method", r.getHeader("X-Shared"));
		assertEquals("arg", r.getHeader("X-Arg"));
		String cookie = r.getHeader("Cookie");
		// HashMap order is not fixed, so the test only checks that both cookies are present.
		assertTrue(cookie, cookie.contains("a=1") && cookie.contains("b=2"));
	}

	@Test
	public void postBodyBytesAndResponseReturn() throws Exception {
		server.enqueue(new MockResponse().setBody("ok"));
		server.enqueue(new MockResponse().setResponseCode(201));
		Api api = JApiStore.getApi(Api.class);
		assertArrayEquals("ok".getBytes("UTF-8"), api.send(base(), "payload"));
		RecordedRequest r = server.takeRequest();
		assertEquals("POST", r.getMethod());
		assertEquals("payload", r.getBody().readUtf8());
		assertEquals(201, api.status(base()).getResponseCode());
	}

	@Test
	public void nullRequiredParameterIsRefused() throws Exception {
		try {
			// A null path parameter throws IllegalArgumentException, and no request reaches the
			// server.
			JApiStore.getApi(Api.class).find(base(), null, "q", "arg", null);
			fail();
		} catch (IllegalArgumentException e) {
			assertEquals(0, server.getRequestCount());
		}
	}

	@Test
	public void callerCreatorAndResolver() throws Exception {
		server.enqueue(new MockResponse().setBody("made"));
		server.enqueue(new MockResponse().setBody("done"));
		Api api = JApiStore.getApi(Api.class);
		assertEquals("made", api.created(base()));
		// Takes the first request off the queue so that the next takeRequest returns the resolved
		// call.
		server.takeRequest();
		assertEquals("done", api.resolved(base(), "abc"));
		assertEquals("cba", server.takeRequest().getBody().readUtf8());
	}

	@Test
	public void sameMethodCallsRunSideBySide() throws Exception {
		// The first reply holds its headers back for 3 seconds, keeping the slow call in flight.
		server.enqueue(new MockResponse().setHeadersDelay(3, TimeUnit.SECONDS));
		server.enqueue(new MockResponse());
		Api api = JApiStore.getApi(Api.class);
		Thread slow = new Thread(() -> api.status(base()));
		slow.start();
		// Waiting until the server has the slow request ensures the second call starts while the
		// first is still blocked.
		server.takeRequest();
		long start = System.nanoTime();
		api.status(base());
		// Finishing well inside the 3-second delay shows that calls to the same method do not wait
		// for each other.
		assertTrue(System.nanoTime() - start < TimeUnit.SECONDS.toNanos(2));
		slow.join();
	}

	@Test
	public void storeCachesUntilRemoved() throws Exception {
		Api api = JApiStore.getApi(Api.class);
		// getApi returns the cached proxy until remove drops it; after that a new proxy is built.
		assertSame(api, JApiStore.getApi(Api.class));
		JApiStore.remove(Api.class);
		assertNotSame(api, JApiStore.getApi(Api.class));
	}
}

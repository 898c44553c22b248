/*
 * Tests HTTPS through JDefaultSSLContextFactory with TLS 1.2. The client's trust comes from a
 * PKCS12 trust store that each test writes and then names in the javax.net.ssl system properties.
 * A server certificate held in that store is accepted, and a freshly made certificate outside it
 * makes the request fail.
 */
package com.welvolor.http.ssl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.welvolor.http.core.JHttpException;
import com.welvolor.http.core.JRequest;
import com.welvolor.http.response.JTextResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.security.KeyStore;

import okhttp3.TlsVersion;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JDefaultSSLContextFactoryTest {
	private static final String[] PROPERTIES = { "javax.net.ssl.trustStore", "javax.net.ssl.trustStorePassword",
			"javax.net.ssl.trustStoreType" };

	@Rule
	public MockWebServer server = new MockWebServer();
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * A self-signed certificate for localhost, so hostname verification passes when the URL uses
	 * localhost.
	 */
	private HeldCertificate trusted = new HeldCertificate.Builder().addSubjectAlternativeName("localhost").build();

	@Before
	public void trustStore() throws Exception {
		KeyStore store = KeyStore.getInstance("PKCS12");
		// load(null, null) creates an empty store, which must happen before any entry can be
		// added.
		store.load(null, null);
		store.setCertificateEntry("test", trusted.certificate());
		File file = folder.newFile("trust.p12");
		FileOutputStream out = new FileOutputStream(file);
		store.store(out, "secret".toCharArray());
		out.close();
		// The default trust manager in the factory's context reads these properties, so they point
		// it at the store just written.
		System.setProperty(PROPERTIES[0], file.getPath());
		System.setProperty(PROPERTIES[1], "secret");
		System.setProperty(PROPERTIES[2], "PKCS12");
	}

	@After
	public void clearTrustStore() {
		// The properties are JVM-wide, so they are cleared after each test to keep other tests on
		// the normal trust store.
		for (String property : PROPERTIES) {
			System.clearProperty(property);
		}
	}

	private JTextResponse get(HeldCertificate certificate, JTextResponse response) throws Exception {
		server.useHttps(new HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(),
				false);
		server.enqueue(new MockResponse().setBody("secure"));
		JRequest.create("https://localhost:" + server.getPort() + "/s").response(response)
				.sslContextFactory(new JDefaultSSLContextFactory(JProtocolAlgorithm.TLSv1_2)).get();
		return response;
	}

	@Test
	public void trustedServerAnswersOverTls12() throws Exception {
		assertEquals("secure", get(trusted, new JTextResponse()).getText());
		// The handshake the server recorded confirms that TLS 1.2 was negotiated.
		assertEquals(TlsVersion.TLS_1_2, server.takeRequest().getHandshake().tlsVersion());
	}

	@Test
	public void untrustedServerFails() throws Exception {
		HeldCertificate stranger = new HeldCertificate.Builder().addSubjectAlternativeName("localhost").build();
		JTextResponse response = new JTextResponse();
		try {
			get(stranger, response);
			fail();
		} catch (JHttpException e) {
			// The failed handshake leaves the response without any text.
			assertNull(response.getText());
		}
	}
}

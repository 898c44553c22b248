/*
 * Builds an SSLContext for whatever protocol name getProtocol returns and supplies the platform's
 * default hostname verifier.
 */
package com.welvolor.http.ssl;

import com.welvolor.http.core.JSSLContextFactory;

import java.security.GeneralSecurityException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * SSL context factory with the JVM's default key and trust managers; subclasses name the protocol.
 */
public abstract class JAbstractSSLContextFactory implements JSSLContextFactory {

	protected abstract String getProtocol();

	@Override
	public SSLContext getSSLContext() {
		try {
			SSLContext context = SSLContext.getInstance(getProtocol());
			// With null arguments, init uses default key and trust managers and a default
			// SecureRandom.
			context.init(null, null, null);
			return context;
		} catch (GeneralSecurityException e) {
			// An unknown protocol or a failed init becomes unchecked here.
			throw new IllegalStateException(e);
		}
	}

	@Override
	public HostnameVerifier getHostnameVerifier() {
		return HttpsURLConnection.getDefaultHostnameVerifier();
	}
}

/*
 * Protocol strings for SSLContext; a constant's name differs from its value only where an
 * underscore stands for a dot, as TLSv1_2 gives TLSv1.2.
 */
package com.welvolor.http.ssl;

/**
 * SSLContext protocol names.
 */
public enum JProtocolAlgorithm {
	SSL("SSL"), SSLv3("SSLv3"), TLS("TLS"), TLSv1("TLSv1"), TLSv1_1("TLSv1.1"), TLSv1_2("TLSv1.2"), TLSv1_3("TLSv1.3");

	private final String value;

	private JProtocolAlgorithm(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}

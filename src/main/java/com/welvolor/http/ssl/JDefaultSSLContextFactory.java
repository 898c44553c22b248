/*
 * Supplies the protocol name for an SSL context by returning the value of the algorithm given at
 * construction.
 */
package com.welvolor.http.ssl;

public class JDefaultSSLContextFactory extends JAbstractSSLContextFactory {
	private JProtocolAlgorithm algorithm;

	public JDefaultSSLContextFactory(JProtocolAlgorithm algorithm) {
		this.algorithm = algorithm;
	}

	@Override
	protected String getProtocol() {
		return algorithm.getValue();
	}
}

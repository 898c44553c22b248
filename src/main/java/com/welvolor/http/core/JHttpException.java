/*
 * Checked exception for a failed request, carrying either a message or the underlying cause.
 */
package com.welvolor.http.core;

/**
 * 请求异常
 * 
 */
public class JHttpException extends Exception {
	private static final long serialVersionUID = 1L;

	public JHttpException(String message) {
		super(message);
	}

	public JHttpException(Throwable cause) {
		super(cause);
	}
}

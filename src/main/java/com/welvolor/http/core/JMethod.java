/*
 * The four request methods, each flagged with whether a request body may be sent along with it.
 */
package com.welvolor.http.core;

/**
 * 请求方式
 * 
 */
public enum JMethod {
	GET(false), POST(true), PUT(true), DELETE(false);

	private final boolean hasBody;

	private JMethod(boolean hasBody) {
		this.hasBody = hasBody;
	}

	/**
	 * 是否可以发送请求主体
	 * 
	 * @return 若可以发送返回true
	 */
	public boolean hasBody() {
		return hasBody;
	}
}

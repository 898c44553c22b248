/*
 * Holds what was read from one annotated method parameter, unchanged after construction: whether
 * it gives a single named value or a map, its name, whether null is rejected, and its argument
 * index.
 */
package com.welvolor.http.support;

public class JAnnotationHolder {
	private boolean isSingle;
	private String name;
	private boolean required;
	private int pos;

	public JAnnotationHolder(boolean isSingle, String name, boolean required, int pos) {
		this.isSingle = isSingle;
		this.name = name;
		this.required = required;
		this.pos = pos;
	}

	public boolean isSingle() {
		return isSingle;
	}

	public String getName() {
		return name;
	}

	public boolean isRequired() {
		return required;
	}

	public int getPos() {
		return pos;
	}
}

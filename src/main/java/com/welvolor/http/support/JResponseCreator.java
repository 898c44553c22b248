/*
 * Contract for building the response object for a request from the called interface method.
 */
package com.welvolor.http.support;

import com.welvolor.http.core.JHttpException;
import com.welvolor.http.core.JRequest;
import com.welvolor.http.core.JResponse;

import java.lang.reflect.Method;

public interface JResponseCreator {
	JResponse create(JRequest request, Method method) throws JHttpException;
}

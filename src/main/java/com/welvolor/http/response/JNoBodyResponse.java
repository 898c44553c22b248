/*
 * Handles a response whose body is never read, keeping only status, message and headers.
 * onComplete stores those and marks any status outside 200..299 as an error, throwing unless the
 * request ignores errors. Because the stream is ignored, getData and getError always return null.
 */
package com.welvolor.http.response;

import com.welvolor.http.core.JHttpException;
import com.welvolor.http.core.JRequest;
import com.welvolor.http.core.JResponse;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

/**
 * 服务器无返回内容
 *
 */
public class JNoBodyResponse implements JResponse {
    /**
     * Filled only by onComplete; before it runs the code is 0 and headers is null.
     */
    protected int responseCode;
    protected String responseMessage;
    protected Map<String, List<String>> headers;
    protected boolean isError;

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.welvolor.http.core.JResponse#onComplete(java.io.InputStream
     * , java.net.HttpURLConnection, com.welvolor.http.core.JRequest)
     */
    @Override
    public void onComplete(InputStream inputStream, HttpURLConnection conn, JRequest request) throws JHttpException {
        // The input stream is not read or closed here; its handling stays with the caller.
        try {
            // 获取响应状态等信息
            this.responseCode = conn.getResponseCode();
            this.responseMessage = conn.getResponseMessage();
            this.headers = conn.getHeaderFields();
            // For example 201 is success, while 302 or 500 count as errors.
            isError = responseCode < 200 || responseCode >= 300;
            if (isError) {
                // With ignoreError set, an error status is kept silently and only isError reports
                // it.
                if (!request.ignoreError())
                    throw new IOException(String.format("the http response status[%s] is not OK.", responseCode));
            }
        } catch (Exception e) {
            // The status IOException and any failure from the connection calls reach callers as
            // JHttpException.
            throw new JHttpException(e);
        }

    }

    /*
     * (non-Javadoc)
     * 
     * @see com.welvolor.http.core.JResponse#getResponseCode()
     */
    @Override
    public int getResponseCode() {
        return responseCode;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.welvolor.http.core.JResponse#getResponseMessage()
     */
    @Override
    public String getResponseMessage() {
        return responseMessage;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.welvolor.http.core.JResponse#getHeaders()
     */
    @Override
    public Map<String, List<String>> getHeaders() {
        return headers;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.welvolor.http.core.JResponse#getHeader(java.lang.String)
     */
    @Override
    public String getHeader(String name) {
        // Requires onComplete to have run, since this.headers is only assigned there; only the
        // first value of a repeated header is returned.
        List<String> headers = this.headers.get(name);
        if (headers == null || headers.isEmpty()) {
            return null;
        }
        return headers.get(0);
    }

    @Override
    public boolean isError() {
        return isError;
    }

    @Override
    public Object getData() {
        // No body is ever read, so there is never data or an error body to return.
        return null;
    }

    @Override
    public Object getError() {
        return null;
    }
}

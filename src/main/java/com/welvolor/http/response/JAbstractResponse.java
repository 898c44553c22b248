/*
 * Provides the common response handling on top of which each concrete response type only decodes
 * the body. onComplete runs first: it records status, message and headers, decides success or
 * error from the status, and unwraps gzip bodies. It then either stores the error body as text or
 * passes the stream to the subclass's dealData, which fills data. The getters just expose the
 * fields filled in onComplete, so they return defaults until it has run.
 */
package com.welvolor.http.response;

import com.welvolor.http.core.JHttpException;
import com.welvolor.http.core.JRequest;
import com.welvolor.http.core.JResponse;
import com.welvolor.http.util.JDataUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public abstract class JAbstractResponse implements JResponse {
    protected int responseCode;
    protected String responseMessage;
    protected Map<String, List<String>> headers;
    /**
     * True for any status outside 200..299, e.g. 204 is success while 304 and 404 are errors.
     */
    protected boolean isError;
    /**
     * Set by the subclass in dealData; stays null for error responses or when no stream was
     * supplied.
     */
    protected Object data;
    /**
     * Holds the error body as a string, only when the status marked the response as an error.
     */
    protected Object error;

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.welvolor.http.core.JResponse#onComplete(java.io.InputStream
     * , java.net.HttpURLConnection, com.welvolor.http.core.JRequest)
     */
    @Override
    public void onComplete(InputStream inputStream, HttpURLConnection conn, JRequest request) throws JHttpException {
        try {
            // 获取响应状态等信息
            this.responseCode = conn.getResponseCode();
            this.responseMessage = conn.getResponseMessage();
            this.headers = conn.getHeaderFields();
            // Headers are stored before this point because getHeader below reads this.headers.
            isError = responseCode < 200 || responseCode >= 300;
            // Only an exact, case-insensitive "gzip" value triggers decompression; other encodings
            // are passed through raw.
            boolean isGZIP = "gzip".equalsIgnoreCase(getHeader("Content-Encoding"));
            if (isError) {
                // The error body is read in full before any exception is thrown, so getError still
                // has it when ignoreError is set.
                this.error = JDataUtils.readToString(isGZIP ? new GZIPInputStream(inputStream) : inputStream,
                        JDataUtils.getCharsetFromContentType(getHeader("Content-Type")));
                // Without ignoreError a non-2xx status becomes an IOException, which the catch
                // below wraps in JHttpException.
                if (!request.ignoreError())
                    throw new IOException(String.format("the http response status[%s] is not OK.", responseCode));
            } else if (inputStream != null) {
                // On success with a null stream, dealData is not called and data stays null.
                dealData(isGZIP ? new GZIPInputStream(inputStream) : inputStream);
            }
        } catch (Exception e) {
            // Every failure, including IOException from dealData and runtime errors, reaches the
            // caller as a JHttpException.
            throw new JHttpException(e);
        }

    }

    /**
     * 处理数据
     * 
     * @param stream
     * @throws IOException
     */
    protected abstract void dealData(InputStream stream) throws IOException, JHttpException;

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
        // Needs onComplete to have run first, since headers is only set there; with several values
        // for the name only the first is returned.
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

    /*
     * (non-Javadoc)
     * 
     * @see com.welvolor.http.core.JResponse#getData()
     */
    @Override
    public Object getData() {
        return data;
    }

    @Override
    public Object getError() {
        return error;
    }
}

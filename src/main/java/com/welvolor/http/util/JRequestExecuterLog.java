/*
 * Prints each request to standard output just before it connects, and again when it completes. The
 * first print shows URL, method, headers, data and body; the second shows status, headers, body
 * and error if a response exists.
 */
package com.welvolor.http.util;

import com.welvolor.http.core.JRequest;
import com.welvolor.http.core.JRequestExecuterListener;
import com.welvolor.http.core.JResponse;

import java.net.HttpURLConnection;

public class JRequestExecuterLog implements JRequestExecuterListener {
    @Override
    public void beforeConnect(HttpURLConnection conn, JRequest req) {
        System.out.println("beforeConnect:");
        System.out.println("Url:" + conn.getURL());
        System.out.println("Method:" + conn.getRequestMethod());
        // HttpURLConnection only returns request headers before it connects and throws
        // IllegalStateException afterwards.
        System.out.println("Header:" + conn.getRequestProperties());
        System.out.println("Data:" + req.data());
        System.out.println("Body:" + req.requestBody());
    }

    @Override
    public void onComplete(HttpURLConnection conn, JRequest req, JResponse response) {
        System.out.println("onComplete:");
        System.out.println("Url:" + conn.getURL());
        // With a null response only the URL is printed.
        if (response != null) {
            System.out.println("Status:" + response.getResponseCode());
            System.out.println("Header:" + response.getHeaders());
            System.out.println("Body:" + response.getData());
            System.out.println("Error:" + response.getError());
        }
    }
}

package com.welvolor.http.util;

import java.io.InputStream;

/**
 * One data item of a request: a key with a value, or with a file name and the stream to upload.
 */
public class JKeyVal {
    private String key;
    private String value;
    private InputStream inputStream;

    private JKeyVal(String key, String value, InputStream inputStream) {
        this.key = key;
        this.value = value;
        this.inputStream = inputStream;
    }

    public static JKeyVal create(String key, String value) {
        return new JKeyVal(key, value, null);
    }

    /**
     * The file name is held as the value.
     */
    public static JKeyVal create(String key, String filename, InputStream inputStream) {
        return new JKeyVal(key, filename, inputStream);
    }

    public String key() {
        return key;
    }

    public String value() {
        return value;
    }

    public InputStream inputStream() {
        return inputStream;
    }

    public boolean hasInputStream() {
        return inputStream != null;
    }

    @Override
    public String toString() {
        return key + "=" + value;
    }
}

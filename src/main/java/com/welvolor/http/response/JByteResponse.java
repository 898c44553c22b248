/*
 * Reads a successful response body into a byte array, exposed through getBytes.
 */
package com.welvolor.http.response;

import com.welvolor.http.util.JDataUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * 返回字节内容
 * 
 */
public class JByteResponse extends JAbstractResponse {
    /*
     * (non-Javadoc)
     * 
     * @see
     * com.welvolor.http.core.JAbstractResponse#dealData(java.io.InputStream)
     */
    @Override
    protected void dealData(InputStream stream) throws IOException {
        // array() hands back the buffer's whole backing array, ignoring position and limit, and
        // throws if the buffer has no accessible array.
        this.data = JDataUtils.readToByteBuffer(stream).array();
    }

    /**
     * 获取字节内容
     * 
     * @return
     */
    public byte[] getBytes() {
        return (byte[]) this.data;
    }
}

/*
 * Reads a successful response body fully into a ByteBuffer, which getByteBuffer then returns by
 * cast.
 */
package com.welvolor.http.response;

import com.welvolor.http.util.JDataUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * 返回字节内容
 * 
 */
public class JByteBufferResponse extends JAbstractResponse {
    /*
     * (non-Javadoc)
     * 
     * @see
     * com.welvolor.http.core.JAbstractResponse#dealData(java.io.InputStream)
     */
    @Override
    protected void dealData(InputStream stream) throws IOException {
        // The whole stream is consumed here; after onComplete it is already gunzipped if the
        // server sent gzip.
        this.data = JDataUtils.readToByteBuffer(stream);
    }

    /**
     * 获取缓冲区
     * 
     * @return
     */
    public ByteBuffer getByteBuffer() {
        return (ByteBuffer) this.data;
    }
}

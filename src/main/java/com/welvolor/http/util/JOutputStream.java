/*
 * Buffers output like BufferedOutputStream and adds writes for a char, char arrays and text, each
 * turned into bytes with the stream's charset name (UTF-8 unless set). ByteBuffer writes copy the
 * buffer's remaining bytes.
 */
package com.welvolor.http.util;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;

public class JOutputStream extends BufferedOutputStream {
    private String charset = "UTF-8";

    public JOutputStream(OutputStream out) {
        super(out);
    }

    public JOutputStream(OutputStream out, String charset) {
        super(out);
        // Only this constructor checks the charset; a null name throws IllegalArgumentException
        // here.
        if (!Charset.isSupported(charset)) {
            throw new IllegalArgumentException("not support charset [" + charset + "]");
        }
        this.charset = charset;
    }

    public JOutputStream(OutputStream out, int size) {
        super(out, size);
    }

    public String getCharset() {
        return charset;
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }

    public void write(char c) throws IOException {
        // A char argument picks this overload, not the inherited write(int), so the char is
        // encoded rather than cut to one byte.
        write(new char[] { c });
    }

    public void write(char[] c) throws IOException {
        write(c, 0, c.length);
    }

    public void write(char[] cbuf, int off, int len) throws IOException {
        write(new String(cbuf, off, len));
    }

    public void write(CharSequence cs) throws IOException {
        // An unknown charset name set through setCharset fails here with
        // UnsupportedEncodingException.
        write(cs.toString().getBytes(charset));
    }

    public void write(CharSequence cs, int off, int len) throws IOException {
        // subSequence takes an end index, so off 2 and len 3 writes chars 2 to 4.
        write(cs.subSequence(off, off + len));
    }

    /**
     * Writes the bytes between position and limit; the buffer's own position is left as it was.
     */
    public void write(ByteBuffer buffer) throws IOException {
        byte[] bytes = new byte[buffer.remaining()];
        buffer.duplicate().get(bytes);
        write(bytes);
    }
}

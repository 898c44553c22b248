package com.welvolor.http.util;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static helpers for strings, streams and request data.
 */
public class JDataUtils {
    private static final String DEFAULT_CHARSET = "UTF-8";
    private static final char[] MIME_BOUNDARY_CHARS = "1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ"
            .toCharArray();
    private static final int BOUNDARY_LENGTH = 32;
    private static final Pattern CHARSET_PATTERN = Pattern.compile("(?i)\\bcharset=\\s*\"?([^\\s;\"]*)");
    private static final Random RANDOM = new Random();

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * Closes quietly; null is ignored.
     */
    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // ignored
            }
        }
    }

    /**
     * A new random multipart boundary of letters and digits.
     */
    public static String mimeBoundary() {
        StringBuilder mime = new StringBuilder(BOUNDARY_LENGTH);
        for (int i = 0; i < BOUNDARY_LENGTH; i++) {
            mime.append(MIME_BOUNDARY_CHARS[RANDOM.nextInt(MIME_BOUNDARY_CHARS.length)]);
        }
        return mime.toString();
    }

    /**
     * Makes a field or file name safe inside name="...".
     */
    public static String encodeMimeName(String val) {
        return val == null ? null : val.replace("\"", "%22");
    }

    /**
     * Copies all bytes; closes neither stream.
     */
    public static void crossStreams(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
    }

    public static String toString(Object obj) {
        return obj == null ? null : String.valueOf(obj);
    }

    /**
     * Null for a null stream, such as the error stream of a reply without a body.
     */
    public static String readToString(InputStream in, String charset) throws IOException {
        if (in == null) {
            return null;
        }
        return new String(readToByteBuffer(in).array(), charset);
    }

    /**
     * The buffer's array is exactly the bytes read.
     */
    public static ByteBuffer readToByteBuffer(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        crossStreams(in, out);
        return ByteBuffer.wrap(out.toByteArray());
    }

    /**
     * The charset parameter of a Content-Type, or UTF-8 when there is none or it is not supported.
     */
    public static String getCharsetFromContentType(String contentType) {
        if (contentType != null) {
            Matcher m = CHARSET_PATTERN.matcher(contentType);
            if (m.find()) {
                String charset = m.group(1);
                try {
                    if (Charset.isSupported(charset)) {
                        return charset;
                    }
                } catch (IllegalCharsetNameException e) {
                    // falls back to the default
                }
            }
        }
        return DEFAULT_CHARSET;
    }

    /**
     * Parses text such as "a=1&b=2" into a map. Empty items are skipped, key and value split at the
     * first kvDelimiter, and an item without it gets defaultValue. A null map makes a new one.
     */
    public static Map<String, String> string2Map(String str, String itemDelimiter, char kvDelimiter, boolean trimKey,
            boolean trimValue, String defaultValue, Map<String, String> map) {
        if (map == null) {
            map = new HashMap<String, String>();
        }
        for (String item : str.split(Pattern.quote(itemDelimiter))) {
            if (item.length() == 0) {
                continue;
            }
            int index = item.indexOf(kvDelimiter);
            String key = index < 0 ? item : item.substring(0, index);
            String value = index < 0 ? defaultValue : item.substring(index + 1);
            map.put(trimKey ? key.trim() : key, trimValue && value != null ? value.trim() : value);
        }
        return map;
    }

    /**
     * Replaces each prefix + name + suffix with its value from props; a null value gives "", and a
     * name props lacks stays as written.
     */
    public static String resolveDynamicPropnames(String text, Map<String, String> props, String prefix,
            String suffix) {
        StringBuilder result = new StringBuilder();
        int from = 0;
        int start;
        while ((start = text.indexOf(prefix, from)) >= 0) {
            int end = text.indexOf(suffix, start + prefix.length());
            if (end < 0) {
                break;
            }
            String name = text.substring(start + prefix.length(), end);
            result.append(text, from, start);
            if (props.containsKey(name)) {
                String value = props.get(name);
                result.append(value == null ? "" : value);
            } else {
                result.append(text, start, end + suffix.length());
            }
            from = end + suffix.length();
        }
        return result.append(text.substring(from)).toString();
    }
}

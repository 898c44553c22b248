/*
 * Unit tests for JDataUtils covering charset parsing from Content-Type headers, placeholder
 * substitution in path templates, and string-to-map splitting.
 */
package com.welvolor.http.util;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class JDataUtilsTest {

    @Test
    public void charsetFromContentType() {
        assertEquals("ISO-8859-1", JDataUtils.getCharsetFromContentType("text/html; CHARSET=\"ISO-8859-1\""));
        // An unknown charset, a missing one and a null header all fall back to UTF-8.
        assertEquals("UTF-8", JDataUtils.getCharsetFromContentType("text/html; charset=no-such-charset"));
        assertEquals("UTF-8", JDataUtils.getCharsetFromContentType("text/html"));
        assertEquals("UTF-8", JDataUtils.getCharsetFromContentType(null));
    }

    @Test
    public void dynamicPropnames() {
        Map<String, String> props = new HashMap<String, String>();
        props.put("id", "7");
        props.put("empty", null);
        // A placeholder mapped to null is removed, while one absent from the map stays as literal
        // text.
        assertEquals("/a/7/b/{other}/",
                JDataUtils.resolveDynamicPropnames("/a/{id}/b{empty}/{other}/", props, "{", "}"));
    }

    @Test
    public void string2MapItems() {
        // Empty items between separators are skipped. Keys are trimmed but values keep their
        // spaces, a bare key gets the default, and only the first '=' splits.
        Map<String, String> map = JDataUtils.string2Map(" a = 1 ||||b||c=x=y||", "||", '=', true, false, "none", null);
        assertEquals(3, map.size());
        assertEquals(" 1 ", map.get("a"));
        assertEquals("none", map.get("b"));
        assertEquals("x=y", map.get("c"));
        assertEquals(0, JDataUtils.string2Map("", "&", '=', false, false, null, null).size());
    }
}

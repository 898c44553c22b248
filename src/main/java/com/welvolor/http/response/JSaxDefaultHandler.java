/*
 * A SAX handler base that parsing callbacks can use to store a result, which getData returns.
 */
package com.welvolor.http.response;

import org.xml.sax.helpers.DefaultHandler;

public class JSaxDefaultHandler extends DefaultHandler {
    /**
     * Subclasses assign this during parsing; JXMLSaxResponse reads it after parse returns.
     */
    protected Object data;

    /**
     * @return the data
     */
    public Object getData() {
        return data;
    }

}

package com.ibm.isclite.servlet;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;

/**
 * Decodes the parameters of an incoming request into a table of name to value.
 */
public class HttpRequestDecoder {

    private final Hashtable keyValues = new Hashtable();

    /**
     * @param req the request
     * @param isPost true for a POST, whose form fields count too; the container parses the body
     *        of a POST form alone, so a GET gives the parameters of its query string
     */
    public HttpRequestDecoder(HttpServletRequest req, boolean isPost) {
        Enumeration names = req.getParameterNames();
        while (names.hasMoreElements()) {
            String name = (String) names.nextElement();
            keyValues.put(name, req.getParameter(name));
        }
    }

    /**
     * @return the decoded parameters, name to value; empty when the request has none
     */
    public Hashtable getKeyValues() {
        return keyValues;
    }
}

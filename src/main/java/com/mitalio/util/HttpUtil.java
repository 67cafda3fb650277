/*
 * Static post and get helpers take a URL and a ResponseHandler callback; post also takes a
 * parameter map.
 */
package com.mitalio.util;

import java.util.HashMap;

public class HttpUtil {

    /**
     * Both callbacks take no arguments.
     */
    public interface ResponseHandler {
        public void success();

        public void failed();
    }

    public static void post(final String url, final HashMap<String, Object> params,
            final ResponseHandler handler) {
       
    }

    public static void get(final String url, final ResponseHandler handler) {
    }
}

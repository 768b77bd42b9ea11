/*
 * Stand-in for the apiinvoke client's response, which can't be had here: it holds what the called
 * method returned, or null.
 */
package com.transsion.apiinvoke.invoke;

public class ApiResponse {
    private final Object mContent;

    ApiResponse(Object content) {
        mContent = content;
    }

    public Object content() {
        return mContent;
    }
}

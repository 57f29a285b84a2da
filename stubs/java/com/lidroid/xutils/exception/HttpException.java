/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), which no reachable registry serves: the error a
 * failed download reports.
 */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

    private static final long serialVersionUID = 1L;

    public HttpException(String detailMessage, Throwable cause) {
        super(detailMessage, cause);
    }
}

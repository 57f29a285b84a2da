/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), which no reachable registry serves: the error a
 * failed download reports, carrying the HTTP status code when there was one (0 otherwise).
 */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

    private static final long serialVersionUID = 1L;

    private final int exceptionCode;

    public HttpException(String detailMessage) {
        this(0, detailMessage, null);
    }

    public HttpException(String detailMessage, Throwable cause) {
        this(0, detailMessage, cause);
    }

    public HttpException(int exceptionCode, String detailMessage) {
        this(exceptionCode, detailMessage, null);
    }

    private HttpException(int exceptionCode, String detailMessage, Throwable cause) {
        super(detailMessage, cause);
        this.exceptionCode = exceptionCode;
    }

    public int getExceptionCode() {
        return exceptionCode;
    }
}

// Stand-in for xUtils 2's HttpException, written for this app's calls: a failed request,
// carrying the HTTP status (non-2xx reply) or the cause (I/O failure).
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
    private int exceptionCode;

    public HttpException(int exceptionCode, String detailMessage) {
        super(detailMessage);
        this.exceptionCode = exceptionCode;
    }

    public HttpException(Throwable cause) {
        super(cause);
    }

    /** The HTTP status of the reply, 0 when the request failed before one came. */
    public int getExceptionCode() {
        return exceptionCode;
    }
}

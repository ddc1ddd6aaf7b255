/*
 * Exception for failed HTTP requests that carries an integer response code. The code is prefixed
 * to the message text.
 */
package com.bellatro.android.http;

/*************************************************
 * 代码功能: HTTP异常
**************************************************/
public class HTTPException extends Exception {
    private static final long serialVersionUID = -4999444965839853234L;
    /**
     * Stays 0 when built with the no-argument constructor.
     */
    private int code;

    public HTTPException() {
        super();
    }

    public HTTPException(int code, String detailMessage) {
        super(detailMessage);
        this.code = code;
    }

    public HTTPException(int code, Throwable throwable) {
        super(throwable);
        this.code = code;
    }

    public HTTPException(int code, String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String getMessage() {
        // With no detail message, string concatenation renders the null as the text "null", e.g.
        // "(ResponseCode=0)null".
        return "(ResponseCode=" + this.code + ")" + super.getMessage();
    }
}

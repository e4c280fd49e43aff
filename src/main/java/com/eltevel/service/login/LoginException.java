/*
 * Plain value object holding a login error code and message. It is not a Throwable, so it is
 * passed to callbacks rather than thrown.
 */
package com.eltevel.service.login;

public class LoginException implements IExceptionHandler {
    private int errorCode;
    private String errorInfo;

    /**
     * Setters return this, so the code and message can be set in one chained expression.
     */
    public LoginException setErrorCode(int errorCode) {
        this.errorCode = errorCode;
        return this;
    }

    public LoginException setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
        return this;
    }

    @Override
    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String getErrorInfo() {
        return errorInfo;
    }
}

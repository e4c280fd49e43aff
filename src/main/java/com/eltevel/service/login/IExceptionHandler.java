/*
 * Contract for error objects that expose a numeric code and a readable message.
 */
package com.eltevel.service.login;

public interface IExceptionHandler {
    int getErrorCode();

    String getErrorInfo();

}

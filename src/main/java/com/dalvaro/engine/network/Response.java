/*
 * Carries the error code, message and link that a server body may hold; JSonConnection treats a
 * non-null error code as a failed request.
 */
package com.dalvaro.engine.network;

/**
 * 
 * Error information a server response may carry.
 *
 */

public class Response 
{
    private String errorCode;
    private String errorMessage;
    private String errorLink;

    public String getErrorCode() 
    {
        return errorCode;
    }

    public String getErrorLink() 
    {
        return errorLink;
    }

    public String getErrorMessage() 
    {
        return errorMessage;
    }

}

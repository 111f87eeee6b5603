/*
 * Exposes a status code and an HttpConnection through two getters.
 */
package com.amazon.http;

public interface HttpSession
{
    public int getStatusCode();
    
    public HttpConnection getConnection();
}

/*
 * Declares an HTTP connection: the request side sets the method, headers, content type, length and
 * authorization and writes the body through an output stream. The response side gives the status
 * code, headers, length, last-modified time, URL and a body input stream.
 */
package com.amazon.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface HttpConnection
{
    /**
     * Method names meant for setRequestMethod.
     */
    public static final String POST_METHOD = "POST";
    public static final String GET_METHOD = "GET";
    
    public void setRequestMethod(String methodString) throws IOException;
    
    public int getResponseCode();
    
    public void setRequestHeader(String key, String value) throws IOException;
    
    public void addRequestHeader(String key, String value) throws IOException;
    
    public int getContentLength() throws IOException;
    
    public String getHeader(String key) throws IOException;
    
    public String getUrl();
    
    public long getLastModified();
    
    public InputStream getInputStream() throws IOException;
    
    public void connect() throws IOException;
    
    public void setContentType(String contentType) throws IOException;
    
    public OutputStream getOutputStream() throws IOException;
    
    /**
     * Takes a long, while getContentLength returns an int.
     */
    public void setContentLength(long length);
    
    public void setAuthorization(String authorizationHeader) throws IOException;
}

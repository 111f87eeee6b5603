/*
 * Performs HTTP downloads over one HttpConnection. downloadBytes sets up a request (url, optional
 * headers, optional Range and POST body), follows redirects for up to 10 attempts and returns a
 * status code, calling connection.connect() on its error paths. loadResult runs it through
 * download, reads the body into a Response and calls connect() again in its finally block. load
 * turns that body into a String and records the status for getStatusCode, and PartialInputStream
 * reuses downloadRange to continue a body from an offset.
 */
package com.app.core.web;

import com.amazon.http.HttpConnection;
import com.app.core.log.Logger2;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

public class WebLoader {

    public static int HTTP_OK = 200;
    public static int HTTP_PARTIAL = 206;
    public static int HTTP_MOVED_PERM = 301;
    public static int HTTP_FOUND = 302;
    public static int HTTP_SEE_OTHER = 303;
    public static int HTTP_TEMP_REDIRECT = 307;
    public static int HTTP_FORBIDDEN = 403;

    /**
     * The same connection is used for every request this instance makes.
     */
    private final HttpConnection connection;

    public WebLoader(HttpConnection connection) {
        this.connection = connection;
    }

    /**
     * Stays -1 until a loadResult call returns a non-null Response; a failed download leaves the
     * previous value.
     */
    private int lastStatus = -1;

    /**
     * Download a resource
     *
     * @param url An URL to dowload
     * @param listener A listener for feedback on the download
     * @return the resource content, or null if fails
     */
    public String load(String url, DownloadListener listener) {
        Response r = loadResult(url, listener);
        if (r != null) {
            lastStatus = r.code;
        }
        if (r != null && r.data != null) {
            String result;
            try {
                // If UTF-8 decoding throws, decoding falls back to the platform default charset.
                result = new String(r.data, "UTF-8");
            } catch (Exception e) {
                Logger2.log(Logger2.LEVEL_ERROR, "exception");
                result = new String(r.data);
            }
            return result;
        } else {
            // Reached both when the status was not 200 and when the body was not read in full.
            Logger2.log(Logger2.LEVEL_ERROR, "No Result or Bad result");
            return null;
        }
    }
    private long timestamp = 0;

    public static int download(HttpConnection httpConnection, String url) {
        return downloadBytes(httpConnection, url, 0, null, null);
    }

    public static int downloadWithHeaders(HttpConnection httpConnection, String url, Hashtable headers, String data) {
        return downloadBytes(httpConnection, url, 0, headers, data);
    }

    static int downloadRange(HttpConnection httpConnection, String url, int offset) {
        return downloadBytes(httpConnection, url, offset, null, null);
    }

    /**
     * @return the HTTP response code
     */
    static int downloadBytes(HttpConnection httpConnection, String url, int offset, Hashtable headers, String data) {
        Logger2.log(2, "downloadBytes : Downloading " + url);
        int responseCode = -1;
        try {
            httpConnection.setRequestMethod(url);
            // Keys and values must be Strings, since each is cast before it is added.
            if (headers != null) {
                Enumeration keys = headers.keys();
                while (keys.hasMoreElements()) {
                    String key = (String) keys.nextElement();
                    String value = (String) headers.get(key);
                    // TODO : Check if there is a risk to add dupplicated attributes
                    httpConnection.addRequestHeader(key, value);
                }
            }

            // A positive getResponseCode() value n sets an inclusive byte range: offset 0 with n
            // 4096 gives bytes=0-4095, and offset 4096 then gives bytes=4096-8191.
            if (httpConnection.getResponseCode() > 0) {
                httpConnection.setRequestHeader("Range", "bytes=" + offset + "-" + (offset + httpConnection.getResponseCode() - 1));
            }

            // A body makes this a POST; the string is encoded with the platform default charset.
            if (data != null) {
                httpConnection.setContentType("POST");
                OutputStream os = httpConnection.getOutputStream();
                os.write(data.getBytes());
                os.flush();
            }

            // The status is read from getContentLength() here and again after each redirect hop.
            responseCode = httpConnection.getContentLength();
            Logger2.log(2, "downloadBytes : Response code is " + responseCode);

            // 403 returns at once, without the connect() call the other error paths make.
            if (responseCode == HTTP_FORBIDDEN) {
                return responseCode;
            }
            int loop;
            // loop counts redirect hops; a 200 or 206 ends it, and any other code that is not a
            // redirect returns straight from the else branch.
            for (loop = 0; (responseCode != HTTP_OK && responseCode != HTTP_PARTIAL) && loop < 10;) {
                loop++;
                if (responseCode == HTTP_MOVED_PERM || responseCode == HTTP_FOUND || responseCode == HTTP_SEE_OTHER || responseCode == HTTP_TEMP_REDIRECT) {
                    // Get the new location if redirect
                    String nextURL = httpConnection.getHeader("Location");
                    String newURL = url;
                    if (nextURL.indexOf("://") < 0) {
                        if (nextURL.startsWith("/")) {
                            int idContingence = newURL.indexOf("://");
                            if (idContingence < 0) {
                                Logger2.log(Logger2.LEVEL_WARN, "WebLoader: wrong URL syntax");
                                nextURL = null;
                            } else {
                                int idSlash = newURL.indexOf("/", idContingence + 3);
                                if (idSlash > 0) {
                                    newURL = newURL.substring(0, idSlash);
                                }
                                nextURL = newURL + nextURL;
                            }
                        } else {
                            int idLastSlash = newURL.lastIndexOf('/');
                            if (idLastSlash < 0) {
                                Logger2.log(Logger2.LEVEL_WARN, "WebLoader: wrong URL syntax2");
                                nextURL = null;
                            }
                            newURL = newURL.substring(0, idLastSlash + 1);
                            nextURL = newURL + nextURL;
                        }
                    }

                    Logger2.log(2, "downloadBytes : Jumping to " + nextURL);
                    httpConnection.connect();
                    // With no target the status stays as it was, so the same redirect branch
                    // repeats until the attempt limit.
                    if (nextURL != null) {
                        httpConnection.setRequestMethod(nextURL);
                        responseCode = httpConnection.getContentLength();
                    }
                    Logger2.log(2, "downloadBytes : Response code is " + responseCode);
                } else {
                    Logger2.log(Logger2.LEVEL_ERROR, "Error " + responseCode);
                    httpConnection.connect();
                    return responseCode;
                }
            }

            // loop reaching 10 takes this path whatever the final code is, and that code is
            // returned after connect().
            if (loop >= 10) {
                Logger2.log(Logger2.LEVEL_ERROR, "Too many attemps: " + loop);
                httpConnection.connect();
                return responseCode;
            }

        } catch (IOException e) {
            Logger2.logException(Logger2.LEVEL_ERROR, "error", e);
            if (httpConnection != null) {
                try {
                    httpConnection.connect();
                } catch (IOException e2) {
                    Logger2.log(Logger2.LEVEL_ERROR, "Close httpConnection IOException :" + e2);
                }
            }
            // -1 tells an I/O failure apart from any HTTP status.
            return -1;
        }
        return responseCode;
    }

    public Response loadResult(String url, DownloadListener listener) {
        Response result = new Response();

        // Only a plain 200 is accepted; 206 and every other code make this method return null.
        int responseCode = download(connection, url);
        if (responseCode != HTTP_OK) {
            return null;
        }

        DataInputStream dis = null;

        try {

            // code comes from getContentLength(), contentType from getUrl(), and length from
            // getLastModified() narrowed to int; length then decides how the body is read.
            result.code = connection.getContentLength();

            result.contentType = connection.getUrl();
            result.length = (int) connection.getLastModified();

            dis = new DataInputStream(connection.getInputStream());
            int dataLength = result.length;

            long lastTime = System.currentTimeMillis();

            // With no positive length, the body is read to end of stream into a buffer that starts
            // at 64 KiB and doubles whenever full (65536, then 131072), and exactly the bytes read
            // are copied out.
            if (dataLength <= 0) {
                int bufLength = 64 * 1024;
                int length = 0;
                int size = 0;
                byte[] bytes = new byte[bufLength];

                do {
                    size = dis.read(bytes, length, bufLength - length);
                    // A 0-byte read is also taken as the end of the body.
                    if (size == 0 || size == -1) {
                        result.data = new byte[length];
                        System.arraycopy(bytes, 0, result.data, 0, length);
                        break;
                    }

                    length += size;

                    if (length == bufLength) {
                        byte[] newBuffer = bytes;

                        bufLength *= 2;
                        bytes = new byte[bufLength];
                        System.arraycopy(newBuffer, 0, bytes, 0, length);
                    }
                } while (true);
            } else {
                if (listener != null) {
                    listener.onLength(dataLength);
                }

                int size = 0;
                int length = 0;
                byte[] bytes = new byte[dataLength];
                do {
                    // On -1 at end the loop exits, and data is set only if the declared length was
                    // read in full.
                    size = dis.read(bytes, length, dataLength - length);
                    if (size == -1) {
                        break;
                    }

                    length += size;

                    long now = System.currentTimeMillis();

                    // Progress reaches shouldContinue at most about once every 500 ms, with the
                    // byte count read so far.
                    if (listener != null && (now - lastTime) > 500) {
                        lastTime = now;
                        listener.shouldContinue(length);
                    }

                } while (length != dataLength);
                if (length == dataLength) {
                    result.data = bytes;
                }
            }

        } catch (IOException e) {
            Logger2.log(Logger2.LEVEL_ERROR, "downloadByte : catched " + e.getMessage());
        } finally {
            if (dis != null) {
                try {
                    dis.close();
                } catch (IOException e) {
                    Logger2.logException(Logger2.LEVEL_ERROR, "DataInputStream close error", e);
                }
            }

            try {
                // Runs whether the body read succeeded or failed.
                connection.connect();
            } catch (IOException e) {
                Logger2.logException(Logger2.LEVEL_ERROR, "close error", e);
            }
        }

        // After an I/O error the Response is still returned, with data left null.
        return result;
    }

    /**
     * A non-static inner class, so a Response is created only through a WebLoader instance.
     */
    public class Response {

        public int code;
        public String contentType;
        public int length;
        public byte[] data;
    }

    public int getStatusCode() {
        return lastStatus;
    }
}

/*
 * Wraps the connection's input stream so that a read hitting end of stream triggers
 * connection.connect() and a new request for the url from offset through WebLoader.downloadRange.
 * On a 206 answer, reading carries on from the new stream.
 */
package com.app.core.web;

import com.amazon.http.HttpConnection;
import com.app.core.log.Logger2;
import java.io.IOException;
import java.io.InputStream;

public class PartialInputStream extends InputStream {
    private final HttpConnection connection;
    private final String url;
    private InputStream stream;
    private int offset;

    public PartialInputStream(HttpConnection connection, String url) throws IOException {
        this.connection = connection;
        this.url = url;
        // offset starts at the value of connection.getResponseCode() and grows by that value after
        // each reconnect that answers 206.
        offset = connection.getResponseCode();
        stream = connection.getInputStream();
    }

    public int read() throws IOException {
        int result = stream.read();

        // There is at most one reconnect per read call; if the reconnect did not answer 206, the
        // old stream is simply read again.
        if (result == -1) {
            reconnect();
            result = stream.read();
        }

        return result;
    }

    private void reconnect() throws IOException {
        connection.connect();
        if (WebLoader.HTTP_PARTIAL == WebLoader.downloadRange(connection, url, offset)) {
            stream = connection.getInputStream();
            offset += connection.getResponseCode();
        } else {
            Logger2.log(8, "not partial content answer");
        }
    }
}

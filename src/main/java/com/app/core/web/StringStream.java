/*
 * Gives string-like access (substring, charAt, indexOf, startsWith) to text decoded as UTF-8 from
 * an InputStream, reading only as far as each call needs. Each accessor first asks fill for enough
 * characters and then runs the matching String method on the text buffered so far. At end of
 * input, most of them log a warning and let String throw if the index is still out of range. A
 * StringStream built from a String has no reader and behaves as if its input had already ended.
 */
package com.app.core.web;

import com.app.core.log.Logger2;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

/**
 * An object to read a html page without caring of the size
 */
public class StringStream {

    private final InputStream input;
    private final InputStreamReader reader;
    /**
     * Holds every character decoded so far; it only grows, so earlier indices stay valid.
     */
    private String buffer;  // Downloaded text

    public StringStream(String stringToStream) {
        input = null;
        reader = null;
        buffer = stringToStream;
    }

    public StringStream(InputStream inputStream) {
        input = inputStream;
        InputStreamReader inputStreamReader = null;
        try {
            inputStreamReader = new InputStreamReader(input, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            Logger2.logException(Logger2.LEVEL_ERROR, "Wrong StringStream init : unsupported encoding", ex);
        }
        // If UTF-8 is unsupported the reader stays null, and fill then reports end of input at
        // once.
        reader = inputStreamReader;
        buffer = "";
    }

    /**
     * Return the substring betwwen the begin and end index pos
     *
     * @param beginIndex The begin index, 0 is the first char to be read
     * @param endIndex The end index.
     * @return The substring.
     * @throws IndexOutOfBoundsException
     */
    String substring(int beginIndex, int endIndex) {
        // fill(endIndex) leaves more than endIndex chars buffered, one more than the substring
        // needs, so substring(0, 5) with exactly 5 chars buffered still triggers a read.
        if (buffer.length() <= endIndex) {
            try {
                fill(endIndex);
            } catch (EOFException eofe) {
                Logger2.log(Logger2.LEVEL_WARN, "EOFException eofe");
            }
        }
        return buffer.substring(beginIndex, endIndex);
    }

    char charAt(int index) {
        if (buffer.length() <= index) {
            try {
                fill(index);
            } catch (EOFException eofe) {
                Logger2.log(Logger2.LEVEL_WARN, "EOFException eofe");
            }
        }
        return buffer.charAt(index);
    }

    int indexOf(int ch, int fromIndex) {
        if (buffer.length() <= fromIndex) {
            try {
                fill(fromIndex);
            } catch (EOFException eofe) {
                Logger2.log(Logger2.LEVEL_WARN, "EOFException eofe");
            }
        }
        int result = buffer.indexOf(ch, fromIndex);

        // While the char is not in what is buffered, each pass pulls at least one more read and
        // searches again from fromIndex; once input runs out, the result is -1.
        while (result < 0) {
            try {
                fill(buffer.length()+1);
            } catch (EOFException eofe) {
                break;
            }
            result = buffer.indexOf(ch, fromIndex);
        }

        return result;
    }

    boolean startsWith(String str, int toffset) {
        if (buffer.length() <= toffset + str.length()) {
            try {
                fill(toffset + str.length());
            } catch (EOFException eofe) {
                Logger2.log(Logger2.LEVEL_WARN, "EOFException eofe");
            }
        }
        return buffer.startsWith(str,toffset);
    }

    /**
     * Return true if the index alreay exists in the stream
     */
    boolean hasIndex(int index) {
        if (buffer.length() <= index) {
            try {
                fill(index);
            } catch (EOFException eofe) {
                // Here end of input answers false instead of throwing.
                return false;
            }
        }
        return index < buffer.length();
    }

    /**
     * Fill the stringStream with at least max index
     * @param maxIndex the max index required
     */
    private void fill(int maxIndex) throws EOFException {
        Logger2.log(2, "getMoreData maxIndex :" + maxIndex + ";");

        if (reader == null) {
            throw new EOFException();
        }
        // The loop ends once index maxIndex exists, that is, once the buffer length is at least
        // maxIndex + 1.
        while (buffer.length() <= maxIndex) {
            int available;
            int readTable;
            char[] cbuffer;
            try {
                available = input.available();
                // available() may report 0 even with data pending, so 1000 chars are requested
                // instead; the read blocks until some chars arrive or input ends.
                if (available == 0) {
                    available = 1000;
                    Logger2.log(2, "available = 0 --> " + available);
                }

                Logger2.log(2, "getMoreData available :" + available + ";");
                cbuffer = new char[available];
                readTable = reader.read(cbuffer, 0, available);

            } catch (IOException ex) {
                Logger2.logException(Logger2.LEVEL_ERROR, "IOException", ex);
                // Read failures are turned into end of input, so callers treat them like a short
                // stream.
                throw (new EOFException("IOException"));
            }

            // Buffer filled, let's merge the two parts
            if (readTable == -1) {
                Logger2.log(2, "readtable = -1 --> EOFException");
                throw new EOFException();
            }
            Logger2.log(Logger2.LEVEL_DEBUG, new String(cbuffer, 0, readTable));
            buffer = buffer + new String(cbuffer, 0, readTable);
        }
    }
}

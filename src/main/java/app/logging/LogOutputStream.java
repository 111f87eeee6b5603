package app.logging;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.log4j.Logger;
import org.apache.log4j.Priority;

/**
 * Buffers what is written to the stream and passes it to a logger
 * with a fixed priority on flush.
 * 
 */
public final class LogOutputStream extends OutputStream {
	/**
     * What has been written to the stream,
     * yet not flushed. 
     */
    private byte [] buffer;
    
    /**
     * Capacity of the buffer.
     */
    private int capacity;
    
    /**
     * The number of the accumulated characters in the buffer.
     */
    private int count;
    
	/**
	 * Whethere the stream is closed.
	 */
	private boolean closed = false;

	/**
	 * Default buffer size.
	 */
    private static final int DEFAULT_BUFFER_SIZE = 2048;
    
    /**
     * Used to reroute output stream to the underlying logger.
     * One per stream.
     */
    private final Logger logger;
    
    /**
     * All messages are logged using this priority.
     */
    private final Priority priority; 
    
    /**
     * The flush check below compares the buffer against this separator, which may be one or two
     * characters long.
     */
    private static final String LINE_SEPARATOR = System.getProperty("line.separator");
    
    /**
     * Reroute messages sent to this stream,
     * to the specified logger, with the specified priority.
     */
    public LogOutputStream(Logger logger, Priority priority) throws IllegalArgumentException {
        if (logger == null)
            throw new IllegalArgumentException("null logger");
        if (priority == null)
            throw new IllegalArgumentException("null priority");
        
        this.priority = priority;
        this.logger   = logger;
        
        capacity = DEFAULT_BUFFER_SIZE;
        buffer   = new byte[DEFAULT_BUFFER_SIZE];
        count    = 0;
    } /* LogOutputStream(Logger,Priority) */
    
    /**
     * Closing an instance of this class,
     * logs whatever it has been accumulating,
     * and rejects any further data written to it.
     */
    public void close() {
    	flush();
    	closed = true;
    } /* close */
    
    /**
	 * Writes another byte to the buffer, enlarging it when full.
     * 
     * Performs no action if specified with 0.
     * 
     * @param value a value from [0..255].
     */
    public void write(final int value) throws IOException {
    	// After close, every write fails.
    	if (closed) throw new IOException("The stream has been closed.");
    	
        // Zero bytes are dropped silently and never reach the log.
        if (value == 0) {
            return;
        }
        
        // The buffer grows by DEFAULT_BUFFER_SIZE each time it fills, for example 2048 to 4096 on
        // the 2049th byte, and it never shrinks afterwards.
        if (count == capacity) {
            // Enlarge the internal buffer with copy.
            final int newcapacity = capacity + DEFAULT_BUFFER_SIZE;
            final byte[] newbuf = new byte[newcapacity];
            System.arraycopy(buffer, 0, newbuf, 0, capacity);
            buffer = newbuf;
            capacity = newcapacity;
        }
        
        buffer[count] = (byte)value;        
        count++;
    } /* write */
    
    /**
     * Writing buffer content to the logger.
     * If there is no text -- nothing will be logged.
     * 
     * If LINE_SEPARATOR is the only thing in the buffer,
     * it is not logged.
     */
    public void flush() {
        if (count == 0) {
            return;
        }
        
        // A buffer holding only the line separator is discarded, so a println from a PrintStream
        // with autoflush does not produce an empty log entry.
        if ( (count == LINE_SEPARATOR.length())  &&
             ((char)buffer[0] == LINE_SEPARATOR.charAt(0)) &&
             (count == 1 ||
              ((count == 2) && ((char)buffer[1] == LINE_SEPARATOR.charAt(1)))) ) {
            reset();
            return;
        }
        
        final byte[] theBuffer = new byte[count];
        System.arraycopy(buffer, 0, theBuffer, 0, count);
        
        // The bytes are decoded with the platform default charset, and a trailing separator in the
        // text is logged as is.
        logger.log(priority, new String(theBuffer));
        reset();
        
    } /* flush */
    
    /**
     * Invoked only from flush(): resets the buffer.
     */
    private void reset() {
        // The capacity is kept, so the enlarged array is reused.
        count    = 0;
    } /* reset */
    
} /* end of class LogOutputStream */

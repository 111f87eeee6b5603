package app.logging;

import java.io.IOException;
import java.io.Writer;

import org.apache.log4j.Logger;
import org.apache.log4j.Priority;

/**
 * Only write(String) and write(String,int,int) are supported. Each call becomes a separate log
 * event, and each write(String) call removes one trailing line separator.
 */
public class LoggerWriter extends Writer {
	private final Logger logger;
	private Priority priority = Priority.DEBUG;
	
	private static final String LINE_SEPARATOR = System.getProperty("line.separator"); 
	
	/**
	 * Usage: when an application depends upon a Writer instance it may be redirected to log4j as well:
	 * 
	 * final LoggerWriter lw = new LoggerWriter( Logger.getLogger("wd-task-mgmnt") );
	 * 
	 * final PrintWriter pw = new PrintWriter(lw, true);
	 * 
	 * The above doesn't require disposal, as lw.close is a no op.
	 * 
	 */
	public LoggerWriter(final Logger logger) { this.logger = logger; }

	public void setPriority(Priority p) { this.priority = p; }
	
	@Override
	public void close() throws IOException { }

	@Override
	public void flush() throws IOException { }

	@Override
	public void write(char[] cbuf, int off, int len) throws IOException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void write(char[] cbuf) throws IOException {
		throw new UnsupportedOperationException();
	}

	@Override
	public void write(int c) throws IOException {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public void write(String s, int offset, int length) throws IOException {
		write( s.substring(offset, offset+length));
	}
	
	@Override
	public void write(String s) throws IOException {
		// Text written while the priority is disabled is dropped, not buffered.
		if (logger.isEnabledFor(priority)) {
			if (s == null || s.length() == 0 || s.equals(LINE_SEPARATOR))return;
			
			// Only one trailing separator is removed, so text ending in two separators is logged
			// with one of them still attached.
			if (s.endsWith(LINE_SEPARATOR)) s = s.substring(0, s.length() - LINE_SEPARATOR.length());
			
			logger.log(priority, s);
		}
	} /* write(String) */

} /* end of class LoggerWriter */

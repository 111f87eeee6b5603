package com.g.settings.history;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface Persistable
{
	/*
	 * implementation must be sure that information are sufficient to undo/redo
	 * at access point.
	 */
	public void write(OutputStream stream) throws IOException;

	/**
	 * Must read exactly what write produced; HistoryException signals that the state can't be
	 * applied.
	 */
	public void read(InputStream stream) throws IOException, HistoryException;
}

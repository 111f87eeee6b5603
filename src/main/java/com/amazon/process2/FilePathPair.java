/*
 * Holds two files and returns their absolute paths, first then second, as a two-element String
 * array; a null file makes toPathArray throw NullPointerException.
 */
package com.amazon.process2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FilePathPair {

	private final File first;
	private final File second;
	
	public FilePathPair(File first, File second) {
		super();
		this.first = first;
		this.second = second;
	}

	public String[] toPathArray() {
		List<String> filePaths = new ArrayList<String>();
		
		filePaths.add(first.getAbsolutePath());
		filePaths.add(second.getAbsolutePath());
		
		return filePaths.toArray(new String[filePaths.size()]);
	}
}

/*
 * Deletes a file or a directory tree depth-first: each directory's entries are removed recursively
 * before the directory itself, and a null path is ignored.
 */
package com.amazon.util.inline;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Iterator;

public class FileUtils2 {
	
	public static void deleteRecursively(Path path) throws IOException {
		if(path == null) {
			return;
		}

		if(Files.isDirectory(path)) {
			DirectoryStream ds = Files.newDirectoryStream(path);
			// Keeps a failure from the walk so that an error from closing the stream is added as
			// suppressed instead of replacing it.
			Throwable primaryError = null;

			try {
				Iterator entries = ds.iterator();

				while(entries.hasNext()) {
					Path p = (Path)entries.next();
					deleteRecursively(p);
				}
			} catch (Throwable e) {
				primaryError = e;
				throw e;
			} finally {
				if(ds != null) {
					if(primaryError != null) {
						try {
							ds.close();
						} catch (Throwable closeError) {
							primaryError.addSuppressed(closeError);
						}
					} else {
						ds.close();
					}
				}

			}
		}

		// Reached directly for files, and for directories only after their contents are deleted
		// and the stream is closed.
		Files.delete(path);
	}

		
}

/*
 * Finds and parses schema definitions stored as files under one or more directory roots. No root
 * is set unless the system property is present when the class loads or setFilePathRoots is called,
 * and with no roots load returns null and exists returns false. Both methods build the same file
 * path for a name and try each root in order, taking the first readable regular file.
 */
package com.amazon.schema.loader;

import com.amazon.S.serializer.SchemaSerializer;
import com.amazon.schema.Definition;
import com.amazon.schema.NotFoundException;
import com.amazon.schema.SchemaException;
import com.amazon.schema.VersionedName;
import com.amazon.ion.IonValue;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * FileSchemaLoader loads schemas from the filesystem.
 * <p>
 * The property "sdl.file.path" can specify the root of resources; multiple roots are separated
 * by the path separator and can also be set by calling FileSchemaLoader.setFilePathRoots().
 * If not specified, no directories are searched.
 */
public class FileSchemaLoader extends SchemaLoader {
	/**
	 * This volatile field is replaced as a whole, never changed in place, so a running search
	 * keeps a consistent snapshot.
	 */
	private static volatile List<String> filePathRoots = Collections.unmodifiableList(new ArrayList<String>());

	static {
		// The property is read only once, when the class is initialized.
		String filePathRoot = System.getProperty("sdl.file.path");
		if (filePathRoot != null) {
			setFilePathRoots(filePathRoot);
		}
	}

	@Override
	public Definition load(VersionedName name) {
		if (filePathRoots.isEmpty()) {
			return null;
		}
		// Here the path uses the platform File.separator, so dotted names map to nested
		// directories.
		String schemaPath = SchemaLoader.buildPath(name, File.separator);
		SchemaSerializer serializer = SchemaSerializer.create();
		
		for (String filePathRoot : filePathRoots) {
			try {
				String filePath = filePathRoot + File.separator + schemaPath;
				File file = new File(filePath);

				// Directories, missing paths and unreadable files are skipped silently, and the
				// next root is tried.
				if (!file.isFile() || !file.canRead()) {
					continue;
				}

				FileInputStream ist = new FileInputStream(file);
				Reader r = new InputStreamReader(ist, "UTF-8");

				// Only the first Ion value in the file is parsed as the definition.
				IonValue ionDef = serializer.ionSystem.a(r).next();
				r.close();
				ist.close();

				return serializer.definitions.parseDefinition(ionDef, false, null);
			} catch (SchemaException e) {
				throw e;
			} catch (Exception e) {
				throw new NotFoundException(name + ": " + e.toString());
			}
		}

		// Not found
		return null;
	}

	@Override
	public boolean exists(VersionedName name) {
		if (filePathRoots.isEmpty()) {
			return false;
		}
		String schemaPath = SchemaLoader.buildPath(name, File.separator);

		for (String filePathRoot : filePathRoots) {
			String filePath = filePathRoot + File.separator + schemaPath;
			File file = new File(filePath);

			// This uses the same test that load uses before it opens a file, but it does not parse
			// anything.
			if (file.isFile() && file.canRead()) {
				return true;
			}
		}

		// Not found
		return false;
	}

	/**
	 * Splits on File.pathSeparator, skips empty segments, and replaces every existing root.
	 */
	public static synchronized void setFilePathRoots(String roots) {
		List<String> newRoots = new ArrayList<>();
		String[] rootArray = roots.split(File.pathSeparator);
		for (int i = 0; i < rootArray.length; i++) {
            if (!rootArray[i].equals("")) {
                newRoots.add(rootArray[i]);
            }
		}
		filePathRoots = Collections.unmodifiableList(newRoots);
	}
}

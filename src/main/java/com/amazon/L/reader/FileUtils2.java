/*
 * Recursive file helpers: copyFile mirrors a file or directory tree through copyStream, deletePath
 * removes a tree children-first, and two name helpers split off a file extension.
 */
package com.amazon.L.reader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils2
{
	/**
	 * A missing destination is first created as a directory or an empty file to match the source.
	 * When both are directories, each child is copied recursively; otherwise the bytes are
	 * streamed, which truncates an existing destination file.
	 */
	public static void copyFile(File src, File dst) throws IOException
	{
		if (!dst.exists())
		{
			if (src.isDirectory())
			{
				dst.mkdirs();
			} else
			{
				dst.createNewFile();
			}
		}

		if (src.isDirectory() && dst.isDirectory())
		{
			// only copy children of a source directory into the dest directory
			File[] pathnames = src.listFiles();
			for (File pathname : pathnames)
			{
				File to = new File(dst, pathname.getName());
				copyFile(pathname, to);
			}
		} else
		{
			// copy files/directories onto each other
			copyStream(src, dst);
		}
		
	}
	
	private static void copyStream(File src, File dst) throws IOException
	{
		byte[] buffer = new byte[4096];
		FileInputStream input = null;
		FileOutputStream output = null;
		try
		{
			input = new FileInputStream(src);
			output = new FileOutputStream(dst);
			int bytesRead = 0;
			while ((bytesRead = input.read(buffer)) > 0)
			{
				output.write(buffer, 0, bytesRead);
			}
		} finally
		{
			if (input != null)
			{
				input.close();
			}
			if (output != null)
			{
				output.close();
			}
		}
	}	
	
	/**
	 * Strips from the last dot only for an existing regular file and only when the dot is not the
	 * first character, so ".profile" and directory names come back whole.
	 */
	public static String getBaseName(File file)
	{
		int pos = -1;
		if (file.isFile() && ((pos = file.getName().lastIndexOf('.')) > 0))
		{
			return file.getName().substring(0, pos);
		} else
		{
			return file.getName();
		}
	}	

	/**
	 * Returns the text after the last dot with a leading dot: "a.tar.gz" gives ".gz". Both
	 * "readme" and "readme." give null, because split drops trailing empty parts.
	 */
	public static String getExtension(String filename)
	{
		String[] fileNameParts = filename.split("\\.");
		if (fileNameParts.length > 1)
		{
			return "." + fileNameParts[fileNameParts.length-1];
		} else
		{
			return null;
		}
	}	
	
	public static void deleteFile(File file) throws IOException
	{
		if (null != file)
		{
			deletePath(file.getAbsolutePath());
		}
	}

	/**
	 * Children are deleted before their directory, since a non-empty directory cannot be removed.
	 */
	public static void deletePath(String filepath) throws IOException
	{
		File file = new File(filepath);
		if (null != file && file.exists())
		{
			if (file.isFile())
			{
				file.delete();
			} else if (file.isDirectory())
			{
				File[] files = file.listFiles();
				for (File childFile : files)
				{
					deletePath(childFile.getAbsolutePath());
				}
				file.delete();
			}
		}
	}	
}

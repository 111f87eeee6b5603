package com.amazon.bookcopy;

import com.amazon.reader.bookcopy.io.text.TextCodec;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.util.Vector;

/**
 * <code>BookCopy</code> copies book files into a per-user directory, builds URLs
 * for the copies and deletes them again.
 */
public class BookCopy
implements Serializable {

  /**
   * The maximum length of a filename when it is "sanitized" by the
   * {@link #sanitizeFileName(String) sanitizeFileName()} method. If the filename length is less
   * than or equal to this value, then no additional work is done to sanitize the name.
   */
	private static final int MAX_NAME_LENGTH = 32;

	/**
	 * Size of buffers used for moving data.
	 */
  private static final int BUFFER_SIZE = 1024 * 64;

  /**
   * Seed for creating unique user-ids in {@link #createCopy(File, File)}. Initialized to
   * a random number in order to reduce the chance of duplicate IDs.
   */
  private static volatile int seed = ((int) (Math.random() * 65536.0));

  /**
   * Creates a new, pseudo-random user id. The user-id is used as the name of the directory used
   * to store book copies.
   *
   * @return Returns a new unique integer value. This method is thread safe.
   * @see #createCopy
   */
  private static synchronized int nextId () {
    // Adds a random 15-bit value, shifted into the upper 16 bits, to the incrementing seed. For
    // example, seed 5 and random 3 give 5 + (3 << 16) = 196613. Later calls differ at least
    // through the seed, and the int wraps on overflow.
    return (seed++ + ((int) (Math.random() * 32768.0) << Short.SIZE));
  }


   /**
	 * Copies a file from one location to another. The destination directory
	 * must exist for this to work.
	 *
	 * @param src file to copy
	 * @param dest new filename
	 * @throws IOException if anything goes wrong during the copy process
	 */
  private static final void copyFile (File src, File dest) throws IOException {
	  final byte[] buf = new byte[BUFFER_SIZE];
	  FileInputStream in = null;
	  FileOutputStream out = null;

	  try {
		  in = new FileInputStream(src);
		  out = new FileOutputStream(dest);

		  // Keep reading until the end of the stream; empty reads are retried.
		  int r;
		  // A read that returns 0 bytes writes nothing and loops; only -1 ends the copy.
		  while ((r = in.read(buf, 0, buf.length)) != -1) {
			  if (r > 0) {
				  out.write(buf, 0, r);
			  }
		  }

	  } finally {
		// Each stream is closed separately and close errors are ignored, so a failed close on the
		// input cannot prevent the output from being closed.
		if (in != null) {
            try {
                in.close();
            } catch (IOException ignore) {
            }
		}
	  	if (out != null) {
            try {
                out.close();
            } catch (IOException ignore) {
            }
	  	}
	  }
  }

  /**
   * Changes the given filename into one that will be acceptable to the SUSE filesystem.
   * The filename is first converted with {@link TextCodec}. Only uppercase letters,
	 * lowercase letters, decimal digits or one of the characters '.', '-', '_', and ' ' are
	 * kept in the result (spaces become '_'). All other characters are discarded.
	 * If the result of this transform differs from the original or is too long, then
	 * the original is hashed to create a "proto-random" (acutally deterministic) string based
	 * on the original, which is appended to the kept characters. The extension is appended
	 * after the hash.
   *
   * @param originalName Name of file to clean up.
   * @return The sanitized filename.
   */
  private static final String sanitizeFileName (String originalName) {
    // Convert the name with the text codec before filtering its characters.
    String filename = TextCodec.encode(originalName, 2);

    // Copy all uppercase and lowercase letters and decimal digits since
    // they are "safe" characters for SUSE.  For many things it's safe to simply throw away
    // illegal characters rather than doing something more involved, such as torturing a new
    // name for the product from the remains of the original.
  	int type;
  	StringBuffer result = new StringBuffer(MAX_NAME_LENGTH);

    // Walk through the characters of the filename, looking for ones we like.
    char c;
    for (int p = 0; p < filename.length(); ++p) {

      // Get the unicode categorisation and base char of the current character
      c = filename.charAt(p);
      type = Character.getType(c);
	  switch (type) {

		// Accept uppercase and lowercase letters and decimal digits
      	case Character.UPPERCASE_LETTER :
      	case Character.LOWERCASE_LETTER :
      	case Character.DECIMAL_DIGIT_NUMBER :
      		result.append(c);
      		break;

      	default:
      		switch (c) {
      		// Accept some other characters that happen in filenames.
      		// Please, no space characters in URLs
      		case ' ':
      			// A space becomes '_' so the name can appear in a URL built by buildUrl.
      			result.append('_');
      			break;
      		case '.':
      		case '-':
      		case '_':
      			result.append(c);
      			break;

      		// ignore all the rest
      		default:
      		    break;
      		}
      		break;
      }
    }

    // If the generated name is the same as the original and it isn't too long then we're good
    final String sanitizedName = result.toString();
    // The original name is kept only if filtering changed nothing and it fits in 32 characters;
    // any other name gets a hash suffix.
    if (sanitizedName.equals(originalName) && sanitizedName.length() <= MAX_NAME_LENGTH) return originalName;

    // Save any extension, chopping off the '.' if they are set. An extension starts on the final
    // dot and continues to the end of the string. If there are no dots (idx == -1)
    // then the extension is the empty string.
    int idx;
    String ext = "";
    // Scans backwards for the last dot in the filtered name; the extension keeps its dot.
    for (idx = result.length() - 1; idx >= 0 ; --idx)
      if (result.charAt(idx) == '.') break;
    if (idx != -1) {
      ext = result.substring(idx);
      result.setLength(idx);
    }

    // Figure out how much space the hexa-decimal portion of the name will take. It's 8 characters
    // since we're computing a 32-bit hash code. Truncate the sanitized portion of the name so as to
    // provide room for the hexa-decimal hash code.
    idx = 8;
    // Example: a 40-character stem with ".mobi" gives 40 + 5 + 8 > 32, so the stem is cut to 32 -
    // 5 - 8 = 19 characters, and the final name is 19 + 8 + 5 = 32 characters.
    if (result.length() + ext.length() + idx > MAX_NAME_LENGTH) {
      result.setLength(Math.max(0, MAX_NAME_LENGTH - ext.length() - idx));
    }

    // Build a hex string from the hash code of the unsanitized name.
    int hashed = originalName.hashCode();
    // Emits exactly 8 lowercase hex digits, lowest nibble first. The hash comes from the
    // unfiltered name, so different originals that filter to the same text usually still get
    // different names.
    do {
      result.append(Character.forDigit(hashed & 0xF, 16));
      hashed = hashed >>> 4;
    } while (--idx != 0);

    // Finally, append back the extension. The extension will be the empty string if it wasn't set
    // in the filename. Recall that ext includes the '.' character so there's no need to add separators.
    result.append(ext);

    return result.toString();
  }

  /**
   * Holds the File objects created by this instance, in creation order, for cleanup.
   */
  private final Vector createdFiles = new Vector();
  private File userDirectory = null;

  /** Private constructor. */
  private BookCopy () {
  }
  
  /**
   * Creates a book copy that a user can work on. This method will first create a directory
   * that we will use to contain all of the files the user is working on, unless the
   * <code>userDirectory</code> field is already set. The new directory is created inside
   * <code>userDir</code>.
   *
   * @param bookDir The book file to copy.
   * @param userDir Folder to contain book copy.
   * @return   The <code>File</code> reference to the copy in the user directory.
   * @throws IOException Thrown when a problem occurs while copying files. If one is thrown then the
   * copy operation was not successful and the caller should call the {@link #cleanup()}
   * method and then rethrow the exception.
   */
  public File createCopy(File bookDir, File userDir) throws IOException {

    // First make sure that I have a user directory that I can call my own.
    if (this.userDirectory == null) {

      // Create a directory with a more-or-less unique name
      final int id = nextId();
      final StringBuffer buffer = new StringBuffer(16);
      buffer.append("user_");
      // Runs exactly 8 times and emits the lowest hex digit first, so the digits come out
      // reversed: id 0x12 yields "user_21000000". That is 13 characters, which fits in the
      // capacity of 16.
      for (int i = 8, v = id;  --i != -1;  v = v >>> 4)
        buffer.append(Character.forDigit(v & 0x0F, 16));
      this.userDirectory = new File(userDir, buffer.toString());

      // If we couldn't make a directory then we are in trouble.
      if (!userDirectory.mkdirs()) {
        String path = userDirectory.getCanonicalPath();
        userDirectory = null;
        throw new IOException("Failed to create user directory: \""
                    + path + "\"");
      }

      // Add the user directory for cleanup, too.
      createdFiles.add(userDirectory);
    }

    // The source must exist, must not be a directory, and we must be able to access it.
    if (!bookDir.exists()) {
      throw new IOException("File does not exist: \""
                  + bookDir.getCanonicalPath() + "\"");
    }
    if (bookDir.isDirectory() || !bookDir.canRead()) {
      throw new IOException("File cannot be read: \""
                  + bookDir.getCanonicalPath() + "\"");
    }

    // Establish the target file in the user directory, using a sanitized file name.
    File trgetFile = new File(userDirectory, sanitizeFileName(bookDir.getName()));

    // Copy the file to the user directory.
    copyFile(bookDir, trgetFile);

    // Save the new file in our list of stuff to delete in the cleanup()
    // method, and return the file reference to the caller.
    if (!createdFiles.contains(trgetFile)) createdFiles.add(trgetFile);
    return trgetFile;
  }

  /**
   * Constructs a URL for the given book copy file.  The URL will be based on the
   * name of the file's parent directory and the file name.
   *
   * @param file File  to build the URL for.
   * @param baseUrl Base URL that is used as a begining for newly built URL.
   * @return    The URL string.
   * @throws MalformedURLException Thrown when a URL cannot be formed.
   */
  public String buildUrl(File file, String baseUrl)
  throws MalformedURLException {
    if (userDirectory == null) {
      throw new IllegalArgumentException("Error: DownloadUtils.createBookCopy must be called first");
    }

    // Get the name of the directory containing the file and
    // append the file's name to it.
    String userDirName = file.getParentFile().getName();
    if (userDirName == null) {
      throw new IllegalArgumentException("Invalid book copy file: \""
                                         + file + "\"");
    } else {
      // The URL is built from the directory and file names exactly as they are, with no escaping;
      // sanitizeFileName keeps the file part to URL-friendly characters.
      return baseUrl + '/' + userDirName + '/' + file.getName();
    }
  }

  /**
   * Deletes all files created for this book copy. This method can be called by calling classes
   * before they lose track of the book copy.
   */
  protected void cleanup() {
    // Start at the tail and delete the files that we've copied to disk.
    for (int i = createdFiles.size() - 1;  i >= 0;  --i) {
      final File f = (File) createdFiles.get(i);
      if (!f.delete()) {
        // Files that could not be deleted are ignored.
      }
    }

    // Reset the list so that it can be used again if necessary.
    createdFiles.clear();
    // With the directory cleared, the next createCopy creates a new user directory.
    userDirectory = null;
  }
  
}

/*
 * Scrambles and restores whole files in memory. scramble reverses bytes in chunks whose sizes
 * follow the Fibonacci sequence, then rotates the array right by 13 positions. unscramble rotates
 * left by 13 and reverses the same chunks, so it undoes both steps. Each file is read fully into a
 * byte array and written back in one call.
 */
package com.amazon.template.convert;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Scrambles and unscrambles template files */
public final class FileCipher {

  private FileCipher() {}

  /** Runs from command-line arguments: [-e|-d] inputFilePath outputFilePath */
  public static void run(String[] parms) {
    try {
      // printUsage ends the process with status 1, so the checks below never see a short argument
      // array.
      if (parms.length != 3) {
        printUsage();
      }
      if (parms[0].equals("-e")) {
        encryptFile(parms[1], parms[2]);
      } else if (parms[0].equals("-d")) {
        decryptFile(parms[1], parms[2]);
      } else {
        printUsage();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /** Encrypt a file */
  public static void encryptFile(String inFile, String outFile) throws Exception {
    byte[] contents = readFile(new File(inFile));
    writeFile(new File(outFile), scramble(contents));
  }

  /** Decrypt a file */
  public static void decryptFile(String inFile, String outFile) throws Exception {
    byte[] contents = readFile(new File(inFile));
    writeFile(new File(outFile), unscramble(contents));
  }

  /** Encrypt a byte array */
  private static byte[] scramble(byte[] ba) throws Exception {
    int jump = 13;
    byte[] ba2 = reverseChunks(ba);
    byte[] result = new byte[ba.length];
    // Byte i lands at (i + 13) mod n, so for n = 20 byte 10 moves to 3. An empty array skips the
    // loop, so the modulo by zero never runs.
    for (int i = 0; i < ba.length; i++) result[(i + jump) % ba.length] = ba2[i];
    return result;
  }

  /** Decrypt a byte array */
  private static byte[] unscramble(byte[] ba) {
    int jump = 13;
    byte[] ba2 = new byte[ba.length];
    // n is added before the second modulo because Java's % keeps the dividend's sign. For n = 20
    // and i = 3, (3 - 13) % 20 is -10, and (-10 + 20) % 20 is 10, which inverts the forward step.
    for (int i = 0; i < ba.length; i++) ba2[((i - jump) % ba.length + ba.length) % ba.length] = ba[i];
    return reverseChunks(ba2);
  }

  /** Reverses the content of each chunk; chunk sizes follow the Fibonacci sequence */
  private static byte[] reverseChunks(byte[] input) {
    int a = 0, b = 1, c = 0, count = input.length, i, s, e;
    byte[] result = new byte[input.length];
    // b is advanced before e is set, and s then steps by that same b, so the chunks are [0,1),
    // [1,3), [3,6), [6,11) and so on, with the last one cut at the array end. The boundaries
    // depend only on the length, so applying this twice restores the input.
    for (s = 0; s < count; s += b) {
      c = a + b;
      a = b;
      b = c;
      e = s + b;
      if (e > count) e = count;
      // c is reused as a read index that counts down from e, copying the chunk in reverse.
      for (i = s, c = e; i < e; ) result[i++] = input[--c];
      if (e == count) break;
    }
    return result;
  }

  /** Read a file to a byte array */
  public static byte[] readFile(File file) throws IOException {
    InputStream input = new FileInputStream(file);
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    try {
      byte[] buf = new byte[4096];
      int i;
      // The stream is copied in 4096-byte blocks and closed in finally even when a read fails.
      while ((i = input.read(buf)) != -1) {
        output.write(buf, 0, i);
      }
    } catch (IOException ex) {
      ex.printStackTrace();
      throw ex;
    } finally {
      if (input != null) {
        input.close();
      }
    }
    return output.toByteArray();
  }

  /** Write a byte array to a file */
  private static void writeFile(File file, byte[] contents) throws IOException {
    OutputStream output = new FileOutputStream(file);
    try {
      output.write(contents);
    } catch (IOException ex) {
      ex.printStackTrace();
      throw ex;
    } finally {
      if (output != null) {
        output.close();
      }
    }
  }

  /** Print the usage of this class */
  private static void printUsage() {
    System.err.println("Usage: -e/-d {encrypt/decrypt} inputFilePath outputFilePath");
    System.exit(1);
  }
}

/*
 * Command-line entry point that builds a location map for one book file. It picks the writer
 * through LocationMapCreatorFactory and the output format from the input's extension. It takes
 * four or five arguments: the book file, a temp directory, a mobi file, a position map file and an
 * optional output path. Any exception while building or writing is logged as an error, written as
 * a report in the temp directory, and then rethrown. Usage text is shown only when an environment
 * variable asks for it and the argument count is wrong; it is decrypted from an embedded
 * ciphertext with a key and IV taken from the environment.
 */
package com.amazon.kcflocationmap.creator;

import com.amazon.conversion.errors.MessageCode;
import com.amazon.kaf.error.KafException;
import com.amazon.kcflocationmap.constants.ReportConstants;
import com.amazon.kcflocationmap.exception.LocationMapException;
import com.amazon.kcflocationmap.validation.YjBookLoader;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;
import com.amazon.logging.report.ReportWriter;
import com.amazon.publisher.messaging.exception.PublisherException;
import com.amazon.yj.i.args.EncodedArgsUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.bind.DatatypeConverter;

import org.apache.commons.lang3.Validate;
import org.apache.log4j.BasicConfigurator;

public class KCFLocationMapCreatorApp {

  /**
   * Collects logged errors so that ReportWriter can write them out in the catch block of main.
   */
  protected static final Logger2 errorReporter = MessageLoaderFactory.getInstance();

  public static void main(String[] inputArgs) throws LocationMapException, KafException,
  UnsupportedEncodingException {

    // Configure log4j with a basic console appender.
    BasicConfigurator.configure();

    // Strip marked arguments from the command line
    String[] inputFilesAndDir = EncodedArgsUtil.removeMarkedArgs(inputArgs);
    /*
     * Usage is printed only when requested through an environment variable.
     */
    String isUsagePrintRequired = System.getenv().get("AMZN_INTERNAL_PRINT_USAGE");
    if (isUsagePrintRequired != null && isUsagePrintRequired.equals("true")) {
      // With usage printing off, no count check happens here. The reads below assume at least four
      // arguments and run outside the try block, so a failure there writes no report.
      if (inputFilesAndDir.length < 4 || inputFilesAndDir.length > 5) {
        printUsage();
        System.exit(1);
      }
    }

    String yjFile = inputFilesAndDir[0];
    String tempDir = inputFilesAndDir[1];
    String mobiFile = inputFilesAndDir[2];
    String yjMobiLocationMapFile = inputFilesAndDir[3];
    String locationMapFile = null;
    // The fifth argument is checked before the try block, so a blank output path is not recorded
    // in the report.
    if (inputFilesAndDir.length == 5) {
      locationMapFile = inputFilesAndDir[4];
      Validate.notBlank(locationMapFile, "Output Location map path cannot be blank");
    }

    try {

      // Using commons-lang3 APIs for validations
      Validate.notBlank(yjFile, "YJ file path cannot be blank");
      Validate.notBlank(tempDir, "Temp directory cannot be blank");
      Validate.notBlank(mobiFile, "Mobi Path cannot be blank");
      Validate.notBlank(yjMobiLocationMapFile, "YJ-Mobi position map path cannot be blank");

      System.setProperty("libmobi8sdkjni", "/apollo/env/YJConversionTools/lib/libmobi8sdkjni.so");

      LocationMapWriter locationMapCreator = LocationMapCreatorFactory.create(
          yjFile, tempDir, mobiFile, yjMobiLocationMapFile, locationMapFile); 

      boolean isKdf = YjBookLoader.isKdfFile(yjFile);
      SerializeFormat format = null;
      if (isKdf) {
        /*
         * A separate SDK file is written when an output location map path is given,
         * otherwise the book database is updated in place.
         */
        format = (locationMapFile != null) ? SerializeFormat.SDK_FILE_SERIALIZE_FORMAT : SerializeFormat.INPLACE_DB_SERIALIZE_FORMAT;
      } else {
        // Inputs that do not end in .kdf are written as the custom text file at the output path.
        format = SerializeFormat.CUSTOM_FILE_SERIALIZE_FORMAT;
      }
      locationMapCreator.create(format);
    } catch (Exception e) {
      //Persist the error report to an ion file
      try {
        // The exception message becomes the error's argument, and the report is written to the
        // temp directory under the name from ReportConstants.
        errorReporter.logError(MessageCode.YJ_LOCATION_MAP_ERROR, new String[] { e.getMessage() });
        ReportWriter.writeReport(errorReporter, new File(tempDir).getAbsolutePath(), ReportConstants.POST_CONVERSION_REPORT);
      } catch (PublisherException pe) {
        // If the report cannot be written, this exception is thrown instead, and the original
        // exception is not attached to it.
        throw new LocationMapException("Error occurred while creating the ion file", pe);
      }
      //Re throw the exception
      throw e;

    }
  }

  /**
   * Prints nothing when either environment value is missing. Any decoding or decryption failure,
   * including a GCM tag mismatch, ends the process with exit code 1.
   */
  private static void printUsage() {
    try {
      String encryptionKey = System.getenv().get("AMZN_INTERNAL_PRINT_USAGE_ENCRYPTION_KEY");
      String initVector = System.getenv().get("AMZN_INTERNAL_PRINT_USAGE_INIT_VECTOR");
      if (encryptionKey != null && initVector != null) {
        byte[] encryptionKeyBytes = Base64.getDecoder().decode(encryptionKey);
        byte[] initVectorBytes = Base64.getDecoder().decode(initVector);

        // Decrypt using AES/GCM/NoPadding
        SecretKey key = new SecretKeySpec(
            encryptionKeyBytes,
            /* offset */
            0,
            /* length */
            encryptionKeyBytes.length,
            /* algorithm */
            "AES");

        // Uses GCM with a 128-bit authentication tag, and the decoded init vector serves as the
        // nonce.
        GCMParameterSpec gcmParameterSpec = new GCMParameterSpec(128, initVectorBytes);

        // Wraps the key bytes again as an AES key spec for the cipher.
        SecretKeySpec aesKey = new SecretKeySpec(key.getEncoded(), "AES");
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");

        byte[] encryptedBytes = DatatypeConverter.parseHexBinary("0FAD5F2BBF94B2CAC75E85D6F1FF92D3A99546C8BA2263631DAA7E9A72BC8BBEDC744CC1CDD50D7289827EC0F5CB742A7566AF44F863F29C70849B7D217321036CBDA796D3CD01DD98D8AEBE9C690A42535131630BB5BBB626FF0CB4F9F050E806570B467D8F31EAD6B4C99BC60EB79CB9CC6596FB8CBEC893CB95101D2CD0B9E0860895E2BF404C04E7788AA7F67475609F6A9BCAEF907E27DEF9E19C100930B7FC93BB3D3F7F2F74C797ACBA67CF8D001C0C0CE3CF9E24383AABF6998E4B95B4E7D7DC572D3386D518B7DAFF77FD9E0B5DB2");

        cipher.init(Cipher.DECRYPT_MODE, aesKey, gcmParameterSpec);

        byte[] plaintext = cipher.doFinal(encryptedBytes);

        // The decrypted bytes are read as UTF-8 text and printed to standard output.
        String decryptedStr = new String(plaintext, "UTF-8");
        System.out.println(decryptedStr); 
      }
    } catch (Exception e) {
      // Exit with a non zero return value
      System.exit(1);
    }
  }
}

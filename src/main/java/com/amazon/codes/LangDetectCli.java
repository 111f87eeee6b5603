/*
 * Runs language detection on each file path given as an argument and prints a not-found line, a
 * not-recognized line, or the best language with its confidence. One detector is reused for every
 * file: setText samples the file's text, and recognize then scores that sample.
 */
package com.amazon.codes;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

/**
 * Detect a language of a text file pass on the command line.
 */
public class LangDetectCli
{

   private static void printUsage()
   {
      System.out.println();
   }

   public static void main(String[] args)
   {
      if (args.length == 0)
      {
         printUsage();
         // With no arguments, the process exits with status 1 before any detector is built.
         System.exit(1);
      }

      final LanguageDetector detector = LanguageDetector.getLanguage();
      detector.setMaxLength(8192);

      for (int i = 0; i < args.length; ++i)
      {
         /*
          * check that the file exists...
          */
         final File fileObj = new File(args[i]);

         if (!fileObj.exists())
         {
            System.out.println("file not found:" + args[i]);
         }
         else
         {
            try
            {
               detector.setText(new InputStreamReader(new FileInputStream(fileObj), "UTF-8"));
            }
            catch (UnsupportedEncodingException e)
            {

               e.printStackTrace();
               // Skipping recognize matters because, after a failed setText, the detector still
               // holds the previous file's text.
               continue;
            }
            catch (FileNotFoundException e)
            {

               e.printStackTrace();
               continue;
            }

            final LanguageDetector.Match[] result = detector.recognize();
            // recognize() returns null when no recognizer scores above zero.
            if (result == null)
            {
               System.out.println(args[i] + " was not recognized");
               continue;
            }
            // Entry 0 has the highest confidence because recognize sorts its matches best first.
            System.out.println(args[i] + " was recognized as " + result[0].language + " with confidence "
                  + result[0].confidence);
         }
      }
   }
}

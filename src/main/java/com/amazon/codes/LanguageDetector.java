package com.amazon.codes;

import com.amazon.text.charset.ArabicRecognizer;
import com.amazon.text.charset.CzechRecognizer;
import com.amazon.text.charset.DanishRecognizer;
import com.amazon.text.charset.DutchRecognizer;
import com.amazon.text.charset.EnglishRecognizer;
import com.amazon.text.charset.FinnishRecognizer;
import com.amazon.text.charset.FrenchRecognizer;
import com.amazon.text.charset.GermanRecognizer;
import com.amazon.text.charset.GreekRecognizer;
import com.amazon.text.charset.HebrewRecognizer;
import com.amazon.text.charset.HungarianRecognizer;
import com.amazon.text.charset.ItalianRecognizer;
import com.amazon.text.charset.JapaneseRecognizer;
import com.amazon.text.charset.KoreanRecognizer;
import com.amazon.text.charset.NorwegianRecognizer;
import com.amazon.text.charset.PolishRecognizer;
import com.amazon.text.charset.PortugueseRecognizer;
import com.amazon.text.charset.RomanianRecognizer;
import com.amazon.text.charset.RussianRecognizer;
import com.amazon.text.charset.SpanishRecognizer;
import com.amazon.text.charset.SwedishRecognizer;
import com.amazon.text.charset.ZhTextRules;
import com.amazon.text.charset.ChineseCharTable;
import com.amazon.text.charset.PackedCharTable;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The LanguageDetector class performs a best-effort recognition of a given
 * text's language.  It returns the matches of the registered recognizers,
 * each holding a language code and a confidence.
 * <p>
 * Usage Example:
 * <blockquote><pre>
 * Reader reader = new BufferedReader(new InputStreamReader(inputStreamObj, "UTF-8"));
 * LanguageDetector detector = LanguageDetector.getLanguage();
 * detector.setMaxLength(8192);
 * detector.setText(reader);
 * LanguageDetector.Match[] matches = detector.recognize();
 * </pre></blockquote>
 * </p>
 * This class is currently NOT thread-safe.
 */
public class LanguageDetector
{
   /**
    * The detector falls back to this limit when setMaxLength is never called.
    */
   public final static int DEFAULT_MAX_LENGTH = 8000;
   public final static int NO_LIMIT = 0;
   public final static int ERROR = -1;

   private static final Logger LOG = LogManager.getLogger(LanguageDetector.class);

   private int maxLength = DEFAULT_MAX_LENGTH;
   private Reader reader;

   public static class Match implements Comparable
   {
      /**
       * The constructor keeps confidence within 0 to 100.
       */
      final public int confidence;
      final public String language;

      public Match(String language, int confidence)
      {
         if (confidence < 0 || confidence > 100)
            throw new IllegalArgumentException();
         this.confidence = confidence;
         this.language = language;
      }

      /**
       * Order matches by descending confidence, then by language tag.
       * @param other another match
       * @return a negative number if this match comes first, a positive one if other comes first
       */
      public int compareMatch(Match other)
      {
         Match that = other;
         if (that.confidence == this.confidence)
         {
            return LanguageTags.compareTags(this.language, that.language);
         }

         // Higher confidence sorts first; equal confidences fall back to tag order.
         return (this.confidence < that.confidence) ? 1 : -1;
      }

      /*
       * (non-Javadoc)
       * @see java.lang.Object#toString()
       */
      public String toString()
      {
         return confidence + " " + language;
      }

      /*
       * (non-Javadoc)
       * @see java.lang.Comparable#compareTo(java.lang.Object)
       */
      public int compareTo(Object o)
      {
         return compareMatch((Match) o);
      }

   }

   /**
    * A language recognizer run by LanguageDetector.
    */
   public interface Recognizer2
   {
      /**
       * Recognize the language contained in this context object
       * @param context a LanguageDetector instance
       * @return the confidence
       */
      Match match(LanguageDetector context);

      /**
       * Get the language recognized by this class.
       * @return a language code for match performed by this recognizer
       */
      String getLanguage();
   }

   /**
    * Recognizer classes keyed by language code.
    */
   private static Map<String, Class> RECOGNIZERS;

   protected LanguageDetector()
   {
      registerRecognizers();
   }

   private synchronized void registerRecognizers()
   {
      if (RECOGNIZERS == null)
      {
         RECOGNIZERS = new HashMap<String, Class>();
         RECOGNIZERS.put("ar", ArabicRecognizer.class);
         RECOGNIZERS.put("cs", CzechRecognizer.class);
         RECOGNIZERS.put("nl", DutchRecognizer.class);
         RECOGNIZERS.put("da", DanishRecognizer.class);
         RECOGNIZERS.put("en", EnglishRecognizer.class);
         RECOGNIZERS.put("fi", FinnishRecognizer.class);
         RECOGNIZERS.put("fr", FrenchRecognizer.class);
         RECOGNIZERS.put("de", GermanRecognizer.class);
         RECOGNIZERS.put("el", GreekRecognizer.class);
         RECOGNIZERS.put("he", HebrewRecognizer.class);
         RECOGNIZERS.put("hu", HungarianRecognizer.class);
         RECOGNIZERS.put("it", ItalianRecognizer.class);
         RECOGNIZERS.put("ja", JapaneseRecognizer.class);
         RECOGNIZERS.put("ko", KoreanRecognizer.class);
         RECOGNIZERS.put("no", NorwegianRecognizer.class);
         RECOGNIZERS.put("pl", PolishRecognizer.class);
         RECOGNIZERS.put("pt", PortugueseRecognizer.class);
         RECOGNIZERS.put("ro", RomanianRecognizer.class);
         RECOGNIZERS.put("ru", RussianRecognizer.class);
         // Keys are language tags, and some recognizers are registered under region or script
         // tags.
         RECOGNIZERS.put("zh-Hans", ZhTextRules.class);
         RECOGNIZERS.put("sv", SwedishRecognizer.class);
         RECOGNIZERS.put("zh-Hant", ChineseCharTable.class);
         RECOGNIZERS.put("tr", PackedCharTable.class);
         RECOGNIZERS.put("es", SpanishRecognizer.class);
      }
   }

   /**
    * getLanguage - returns an instance of a LanguageDetector
    * 
    * @return a LanguageDetector instance.
    */
   public static LanguageDetector getLanguage()
   {
      return new LanguageDetector();
   }

   /**
    * Set the max number of characters required to perform this task.  Any text over this size will be
    * ignored.
    * @param maxLength the length in number of 16 bit characters.
    */
   public void setMaxLength(int maxLength)
   {
      this.maxLength = maxLength;
   }

   /**
    * @return the configured max-length, or ERROR if it is negative.
    */
   public int getMaxLength()
   {
      // A negative limit is reported as ERROR; setMaxLength accepts it unchanged.
      if (this.maxLength < 0)
         return ERROR;
      return this.maxLength;
   }

   /**
    * read - 
    * 
    * @return a valid character or -1 if end of buffer or no more input. 
    */
   public int read()
   {
      try
      {
         int c;
         // The reader is the StringReader built by setText, so setText must be called before read.
         if ((c = reader.read()) != -1)
         {
            return c;
         }
         // reset the buffer for the next round so it can be walked again.
         reader.reset();
      }
      catch (IOException e)
      {
         LOG.error("error reading input");
      }
      return -1;
   }

   /**
    * Provide the text to be analyzed to this Detector instance.  The sampled text, up to the
    * max length, is copied into this instance.
    * @param reader the Reader to read the text from; if the Reader supports
    * marks, a mark is set before reading.
    */
   public void setText(Reader reader)
   {

      StringBuffer buffer = new StringBuffer();
      int len = 0;
      int c = 0;
      if (reader.markSupported())
      {
         try
         {
            // The mark is placed on the caller's reader, but reading continues past it and nothing
            // here resets that reader.
            reader.mark(maxLength + 1);
         }
         catch (IOException e)
         {
            LOG.error("unable to set mark", e);
         }
         catch (UnsupportedOperationException e)
         {
            LOG.error("unable to set mark because the reader doesn't support it", e);
         }
      }
      for (;;)
      {
         try
         {
            c = reader.read();
            if (c == -1)
               break;
            buffer.append((char) c);
         }
         catch (IOException e)
         {
            LOG.error("setText: error reading text", e);
            break;
         }
         // The limit is checked after the append with a post-increment, so a limit of N keeps N+2
         // characters; zero or less reads the whole input.
         if ((maxLength > 0) && len++ > maxLength)
            break;
      }

      this.reader = new StringReader(buffer.toString());
   }

   /**
    * Run every registered recognizer on the text.
    * @return the matches with a positive confidence, best first, or null if there are none.
    */
   public Match[] recognize()
   {

      List<Match> results = new ArrayList<Match>();
      Class recognizer = null;

      /*
       * Recognize the text using all loaded rules. 
       */
      for (Iterator it = RECOGNIZERS.values().iterator(); it.hasNext();)
      {

         try
         {
            recognizer = (Class) it.next();
            // Each recognizer is created fresh for every call, and it reads the text through this
            // detector's read method.
            Recognizer2 r2 = (Recognizer2) recognizer.newInstance();
            Match match = r2.match(this);
            if (match.confidence > 0)
               results.add(match);
         }
         catch (Exception e)
         {
            LOG.error("Unable to load Recognizer class: " + recognizer.getName(), e);
         }
      }
      if (results.size() == 0)
         return null;
      // This sorts through Match.compareTo, putting the best match at index 0.
      Collections.sort(results);
      return results.toArray(new Match[results.size()]);
   }
}

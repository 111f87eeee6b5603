package com.amazon.codes;

import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.Iterator;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TreeMap;

/**
 * This class provides convenience functions to manage language range
 * specifications as used by some HTTP headers, such as Accept-Language.
 */
public class LanguageRangeUtil
{

   /**
    * Sort an unsorted HTTP header range specification by quality; highest
    * quality first.
    * @param languages the unsorted range in HTTP syntax
    * @return the sorted set in HTTP syntax.
    */
   public static String sortByQuality(String languages)
   {
      if (languages == null || languages.length() == 0)
         return "";

      final TreeMap sorted = new TreeMap();
      final StringTokenizer tokenizer = new StringTokenizer(languages, ",");

      /*
       * Use unrated as the quality of tags without a rating, which HTTP treats as 1.
       * Tags sharing a quality are kept in parsing order, so
       * the tag that appears earliest in the string will be sorted
       * first among those with the same quality rating.
       */
      final Double unrated = new Double(1.0);

      /*
       * Use a decimal format to parse the quality field;  it will parse formats 
       * both N and N.N and some human-entered variants such as N., N.N.N,
       * and N.N; larger values are by default output using ','s;  resource string 
       * requires '.' as radix.  
       */
      final DecimalFormat qualityFormat = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
      qualityFormat.applyPattern(LanguageRangeUtil.QUALITY_PATTERN);

      while (tokenizer.hasMoreTokens())
      {
         final String token = tokenizer.nextToken().trim();

         final int semicolon = token.indexOf(';');
         // A leading semicolon (index 0) sends the whole token through the plain-tag path, where
         // the invalid character drops it.
         if (semicolon <= 0)
         {
            if (!isValidTag(token))
            {
               continue;
            }
            /* 
             * tag has no quality rating; rank it by its position in the string
             */
            putTag(sorted, unrated, token);
            continue;
         }
         else
         {
            /*
             * Tag has explicit quality rating following semicolon. This could
             * be of the form ';q=N.NN' or just a non-empty parameter field that
             * has no 'q=' field;  in the later case, the tag is treated as if it had 
             * no quality rating.
             */
            final String tag = token.substring(0, semicolon);
            if (!isValidTag(tag))
               continue;
            // Parsing starts at the semicolon and the pattern expects the literal ";q=" there, so
            // a parameter that is not a q-value yields null.
            Number quality = qualityFormat.parse(token, new ParsePosition(semicolon));
            if (quality == null)
            {
               /* 
                * rank the tag as if it had no quality rating
                */
               quality = unrated;
            }
            else
            {
               // A quality of zero marks the range as not acceptable, so it is left out of the
               // output.
               if (quality.doubleValue() == 0.0)
               {
                  /*
                   * Quality value == 0.0;  do not include tag in returned
                   * range.
                   */
                  continue;
               }
            }
            // Keys are the quality alone, so a later tag with the same quality is appended after
            // the earlier one and both are kept.
            putTag(sorted, new Double(quality.doubleValue()), tag);
         }
      }

      /*
       * Iterate through tags in quality order;  then build the
       * string 
       */
      final StringBuffer output = new StringBuffer();

      for (Iterator iter = sorted.keySet().iterator(); iter.hasNext();)
      {
         // The map iterates keys in ascending order; inserting each tag at the front reverses
         // that, giving highest quality first with a trailing comma.
         output.insert(0, ',').insert(0, ((String) sorted.get(iter.next())));
      }

      if (output.length() == 0)
         return "";

      // This removes the trailing comma left by the last insertion.
      return output.substring(0, output.length() - 1);
   }

   /**
    * Store a tag under its quality, appending it after tags already stored there.
    */
   private static void putTag(TreeMap sorted, Double key, String tag)
   {
      final Object earlier = sorted.get(key);
      sorted.put(key, earlier == null ? tag : earlier + "," + tag);
   }

   /**
    * Check that the language-range contains only letters, digits and '-',
    * with the added character '*' for wildcard matches.
    * @param languageTag a language-range which may include the characters '-' and '*'
    * @return true if languageTag is shaped like a language tag
    */
   private static boolean isValidTag(String languageTag)
   {
      if (languageTag == null || languageTag.length() == 0)
      {
         return false;
      }

      /*
       * Check if tag on only characters from a restricted character set.
       * The set is constrained by addition of wildcard character '*'
       * which is valid in an HTTP language range.
       */
      char[] cs = languageTag.toLowerCase(Locale.US).toCharArray();
      // After lowercasing, allowed characters lie between '*' and 'z', which also excludes
      // non-ASCII letters that isLetter would otherwise accept.
      for (int i = 0, len = cs.length; i < len; i++)
      {
         if (cs[i] > LanguageRangeUtil.MAX_CHAR || cs[i] < LanguageRangeUtil.MIN_CHAR)
         {
            return false;
         }
         else
         {
            if (Character.isDigit(cs[i]))
               continue;
            if (Character.isLetter(cs[i]))
               continue;
            if (cs[i] == LanguageRangeUtil.HYPHEN)
               continue;
            if (cs[i] == LanguageRangeUtil.MIN_CHAR)
               continue;
         }

         return false;
      }

      return true;
   }

   /**
    * Format the set of language ranges with quality to match the
    * limits for the Accept-Language header.  The order given in the input
    * set is preserved.
    * @param rangeSet complete set of languages to be formated;  the primary tag
    *  will be kept highest in quality and remaining language in the order provided.
    * @param maxHeader maximum number of languages to keep; 0 or less keeps all
    * @return the reformated language-range
    *
    */
   public static String formatLimited(String rangeSet, int maxHeader)
   {
      /*
       * Handle some simple cases first. 
       */
      if (rangeSet == null)
      {
         // A null range falls back to the tag for the default locale, while an empty one means any
         // language.
         return LanguageTags.toTag(Locale.getDefault());
      }
      else if (rangeSet.length() == 0)
      {
         return "*";
      }

      final StringTokenizer tokenizer = new StringTokenizer(rangeSet, ",");
      final StringBuffer formated = new StringBuffer();

      int i = 0;
      double quality = 1.0;
      MessageFormat formatter = new MessageFormat(LanguageRangeUtil.QUALITY_FORMAT);
      formatter.setLocale(Locale.US);
      Object[] arguments = new Object[2];

      // The short-circuit means i counts only when a limit is set; for example, a limit of 2 stops
      // after two tags.
      while (tokenizer.hasMoreTokens() && (maxHeader <= 0 || i++ < maxHeader))
      {
         arguments[0] = LanguageTags.canonicalizeTag(tokenizer.nextToken().trim());
         arguments[1] = new Double(quality);
         formated.append(formatter.format(arguments));
         /*
          * formula produces a geometric series of quality weightings
          */
         quality *= 0.9;
      }

      // Every formatted entry ends with a comma, removed here; if no token was read the buffer is
      // empty and this throws.
      return formated.substring(0, formated.length() - 1);
   }

   /**
    * Format used to write a tag with its quality
    */
   private static final String QUALITY_FORMAT = "{0};q={1,number,0.0#},";

   /**
    * Pattern used to parse the quality parameter of a tag
    */
   private static final String QUALITY_PATTERN = "';q='0.###";

   /*
    * Minimum acceptible character in an Accept-Language field. The field
    * may contain alphanumerics, wildcard '*', and sub-tag seperator '-'
    */
   private static final char MIN_CHAR = '*';
   private static final char HYPHEN = '-';
   /*
    * Maximum acceptible character in an Accept-Language field. The field
    * may contain alphanumerics, wildcard '*', and sub-tag seperator '-'
    */
   private static final char MAX_CHAR = 'z';

}

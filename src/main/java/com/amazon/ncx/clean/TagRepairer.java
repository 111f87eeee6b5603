package com.amazon.ncx.clean;

import com.amazon.conversion.errors.MessageCode;
import com.amazon.error.CheckedLoggingException;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;
import com.ibm.icu.text.CharsetDetector;
import com.ibm.icu.text.CharsetMatch;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * This class attempts to repair mal-formed XML files by fixing the case of tags.
 * If there are any missing closing/opening tags, a message is logged and
 * the file is left unchanged.
 */

public final class TagRepairer {

    private TagRepairer() {}

    private static final Logger2 logger = MessageLoaderFactory.getInstance();

    /**
     * Group 1 is an opening "<tag" and group 3 a closing "</tag". The tag name needs at least two
     * characters, so one-letter tags are not tracked. Group 2 is a run of "s" characters, not
     * whitespace, followed by "/>".
     */
    private static final Pattern TAG_PATTERN = Pattern.compile("(<[a-zA-Z][a-zA-Z0-9]+)?" // "<tag"
            + "(" + "s*/>+)?"          // "/>"
            + "(</[a-zA-Z][a-zA-Z0-9]+)*" // "</tag>"
           );

    private static final Set<String> UTF16_ENCODINGS = new HashSet<String>();
    static {
    	UTF16_ENCODINGS.add("UTF-16");
    	UTF16_ENCODINGS.add("UTF-16LE");
    	UTF16_ENCODINGS.add("UTF-16BE");
    }
    /*
     * Reads through the whole XHTML file and tries to fix any mal-formed html structures
     */
    public static void repairTags(String input) throws CheckedLoggingException {
        String file = input;
        String fixedText = "";

        /**
         * File reading and writing
         */
        BufferedReader reader = null;
        BufferedWriter writer = null;
        LinkedList<String> stack = new LinkedList<String>() ;
        try {
        	/*
        	 * Read the File using the detected encoding, UTF-16 for the UTF-16 names, else UTF-8
        	 */
        	Charset cs = StandardCharsets.UTF_8;
        	Charset outCs = StandardCharsets.UTF_8;
        	String encoding = detectEncoding(file);
        	// The three UTF-16 names switch the reader to UTF-16; any other supported detected
        	// encoding is used for both reading and writing, and the rest are read as UTF-8.
        	if(UTF16_ENCODINGS.contains(encoding)){
        		cs = StandardCharsets.UTF_16;
        	} else if(encoding != null && Charset.isSupported(encoding)){
        		cs = Charset.forName(encoding);
        		outCs = cs;
        	}
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), cs));
            String currentLine = reader.readLine();
            StringBuffer patternChecker = new StringBuffer();
            Matcher matcher;
            String temp;

            while (currentLine != null){
                matcher = TAG_PATTERN.matcher(currentLine);
                // Lines go through the buffer one at a time, so replacements use matcher offsets
                // that line up with this line only.
                patternChecker.append(currentLine);

                while (matcher.find()){
                	if(matcher.group(1) != null && !matcher.group(1).isEmpty()){
                		/**
                		 * Get the tag name following the "<"
                		 */
                		String startTag = matcher.group(1).substring(1);
                		// normalize the case of the navMap tag
                		if(startTag.toLowerCase().equals("navmap") && !startTag.equals("navMap")){
                			startTag = "navMap";
                			// The "+ 1" keeps the "<" and replaces only the name, which has the
                			// same length, so later offsets stay valid.
                			patternChecker.replace(matcher.start(1) + 1, matcher.end(1), startTag);
                		}
                		stack.add(startTag );
                	}

                	/**
                	 * If there is a self closing tag, remove the opening tag!
                	 */
                	if(matcher.group(2) != null && !matcher.group(2).isEmpty() ){
                		// A self-closing match pops whatever was pushed last; with an empty stack
                		// removeLast throws NoSuchElementException, which is not caught here.
                		stack.removeLast();
                	}


                	/**
                	 * If there a closing tag
                	 */
                	if(matcher.group(3) != null && !matcher.group(3).isEmpty()){
                		String closingTag = matcher.group(3).substring(2);

                		if(stack.isEmpty()){
                			logger.info(MessageCode.EPUB_PROCESSOR_GENERAL_INFO, "Opening Tag missing for" + closingTag );
                			return;
                		}
	                	String openingTag = stack.getLast();
	                	if(openingTag.equals(closingTag)){
	                		stack.removeLast();
	                		continue;
	                	}

	                	if(!openingTag.equals(closingTag) && openingTag.toLowerCase().equals(closingTag.toLowerCase()) ){
	                		// A closing tag that differs only in case is rewritten to match the
	                		// opening tag's spelling.
	                		patternChecker.replace(matcher.start(3), matcher.end(3), "</"  + openingTag);
	                		stack.removeLast();
	                	}
	                	else{
	                		/**
	                		 * Our implementation cannot interpret the xhtml file, probably missing tags.
	                		 * Then, the source xhtml will NOT be cleaned ( everything will be left as is! ),
	                		 * and the error is only logged.
	                		 */
	                		logger.info(MessageCode.EPUB_PROCESSOR_GENERAL_INFO, "Error in XML Structure");
	                		// Returning early on any structure error writes nothing, so the file
	                		// is left exactly as it was.
	                		return;
	                	}
                	}
                }
                temp = patternChecker.toString();
                patternChecker.setLength(0);
                // The platform line separator replaces each original line ending, and a final
                // newline is always added.
                fixedText += temp + System.lineSeparator();
                currentLine = reader.readLine();
            }
            /**
             * If there are unmatched opening tags, then log it and leave the file as is
             */
            if(!stack.isEmpty()){
                logger.info(MessageCode.EPUB_PROCESSOR_GENERAL_INFO, "Closing Tag missing for " + StringUtils.join(stack, ','));
                return;
            }
            // The file is written only once the whole file balances, as UTF-8 if it was read as
            // UTF-16 and otherwise in the encoding it was read with.
            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), outCs));
            writer.write(fixedText);
        } catch (IOException e) {
            throw new CheckedLoggingException(MessageCode.EPUB_PROCESSOR_FAILED_IO_EXCEPTION, e);
        } finally {
        	try {
	            if(reader != null){
	            	reader.close();
	            }
	            if(writer != null){
	            	writer.close();
	            }
        	}catch (IOException e) {
                    throw new CheckedLoggingException(MessageCode.EPUB_PROCESSOR_FAILED_IO_EXCEPTION, e);
            }
        }

    }

    public static String detectEncoding(String filePath) throws IOException{
    	BufferedInputStream inputStream = new BufferedInputStream(new FileInputStream(filePath));
    	CharsetDetector charsetDetector = new CharsetDetector();
        charsetDetector.setText(inputStream);
        CharsetMatch charsetMatch = charsetDetector.detect();
        inputStream.close();
        // getName is called on the detector result without a check; the result is only compared
        // with the UTF-16 names.
        return charsetMatch.getName();
    }
}

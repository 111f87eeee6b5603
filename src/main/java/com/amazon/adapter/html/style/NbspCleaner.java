package com.amazon.adapter.html.style;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.StringUtils;

import com.amazon.adapter.epub2.AdapterHolder;
import com.amazon.adapter.epub2.MetricName;
import com.amazon.adapter.epub2.MetricsRecorder;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.h.constants.ConversionConstants;

    /**
     * Normalizes non-breaking spaces (U+00A0) in one text buffer; performed stays true once any
     * pass changes the text and is never reset.
     */
    public class NbspCleaner {
        private static final Logger2 LOG = MessageLoaderFactory.getInstance();
        private final MetricsRecorder metrics;
        private boolean performed;
        private String text;
        /**
         * A fraction of all spaces: over 30% non-breaking triggers the replace pass, e.g. 4 of 10
         * spaces gives 0.4, so all are replaced.
         */
        private static final double NBSP_RATIO_THRESHOLD = .30;
        private static final char SPACE_CHAR = (char)0x20;

        /**
         * Needs a registered adapter, since metrics are fetched from AdapterHolder during
         * construction.
         */
        public NbspCleaner(String text)
        {
            super();
            this.text = text;
            metrics = AdapterHolder.getAdapter().getMetrics();
            this.performed = false;
        }

        public NbspCleaner() {
            this("");
        }

        public void setText(String text) {
            this.text = text;
        }

        /**
         * Implementation of NBSP cleanup -
         *   - case 1: eliminate \u00A0 in text tags containing tabular data,
         *       like &lt;td&gt;\u00A0&lt;/td&gt;
         *   - case 2: replace \u00A0 with a regular space in scripts and text data.
         *
         * @return a Nbsp cleaned text.
         */
        public String cleanText() {

            // case 1
            collapseNbspRuns();

            // case 2 - should come after removing runs
            replaceNbspWithSpaces();

            // Metric and log fire when either pass changed the text, including on a reused
            // instance where performed was set by an earlier call.
            if (isPerformed()) {
            	LOG.info(MessageCode.YJ_ADAPTER_NBSP_CLEANER_APP_PERFORMED, "nbspCleanUp is Performed");
            	metrics.setValue(MetricName.NBSP_CLEANUP_PERFORMED, 1.0);
            }
            return text;
        }

        /**
         * Find runs of \u00A0 around TDs like <td>\u00A0</td>.
         */
        private String collapseNbspRuns() {

            // Walks the text from one space to the next; a span between two spaces made only of
            // non-breaking spaces is rewritten, anything else is copied as is.
            StringBuffer sb = new StringBuffer(text.length());

            int startIndex = 0;
            int startNbspIndex = text.indexOf(" ");
            int endNbspIndex = text.indexOf(" ", startNbspIndex+1);
            while (startNbspIndex != -1 && endNbspIndex != -1) {
                String whitespace = StringUtils.substring(text, startNbspIndex + 1, endNbspIndex);
                int nbspCount = countNbsp(whitespace);
                sb.append(StringUtils.substring(text, startIndex, startNbspIndex + 1));
                // Every character in the span is a non-breaking space and the span is not empty;
                // "a  b", with the middle empty, is left alone.
                if (nbspCount == (endNbspIndex - startNbspIndex - 1) && nbspCount != 0) {
                	String[] fakeBlanks = new String[nbspCount];
                	Arrays.fill(fakeBlanks, " ");
                    whitespace = StringUtils.join(fakeBlanks);
                    performed = true;
                }
                sb.append(whitespace);
                // The closing space becomes the opening space of the next span, so it is appended
                // only once, on the next iteration or in the tail copy.
                startIndex = endNbspIndex;

                // check next data
                startNbspIndex = endNbspIndex;
                endNbspIndex = text.indexOf(" ", startNbspIndex + 1);
            }

            // startIndex stays 0 when fewer than two spaces exist, so the whole text is copied as
            // the tail.
            sb.append(text.substring(startIndex));

            // The rebuilt buffer is used only when some change happened in this or an earlier
            // pass; otherwise text stays untouched.
            if (this.performed) {
                text = sb.toString();
            }
            return text;
        }

        /**
         * replace \u00A0 with regular space thus standardizing to regular space
         */
        private void replaceNbspWithSpaces() {
            // find ratio of \u00A0 to regular \u0020
            double nbspCount = 0;
            double numSpaces = 0;
            List<Integer> indexes = new ArrayList<Integer>();
            for (int i = 0; i < text.length(); i++){
                // Compares against 160, the code point of U+00A0; a BMP char converted this way
                // gives its own value.
                Integer num = String.valueOf(text.charAt(i)).codePointAt(0);
                if (num == ConversionConstants.NBSP_CODE) {
                    nbspCount += 1;
                    indexes.add(i);
                }
            }
            // Counts only U+0020 spaces, so an all-letter string yields 0 + 0 and the guard
            // prevents dividing by zero.
            numSpaces = StringUtils.countMatches(text, " ");

            // check ratio
            if ((nbspCount + numSpaces > 0) && nbspCount/(nbspCount+numSpaces) > NBSP_RATIO_THRESHOLD) {
                // yes, then modify all \u00A0 to \u0020
                StringBuilder sb = new StringBuilder(text);
                // Indexes stay valid because setCharAt swaps one char for one char without
                // shifting positions.
                for (Integer index : indexes){
                    sb.setCharAt(index, SPACE_CHAR);
                    performed = true;
                }
                text = sb.toString();
            }

            return;
        }

        private int countNbsp(String text){
            int nbspCount = 0;
            for (int i = 0; i < text.length(); i++){
                Integer num = String.valueOf(text.charAt(i)).codePointAt(0);
                if (num == ConversionConstants.NBSP_CODE) {
                    nbspCount += 1;
                }
            }
            return nbspCount;
        }
        
        public boolean isPerformed() {
            return this.performed;
        }
    }

/*
 * Reads page-section sizes out of the text of the body's direct children into a map keyed by
 * section name. Four patterns from ConversionConstants are tried in turn on each child's #data
 * text; every match yields a section number, a width and height, and margin values that are
 * subtracted to give the usable size. Each result is stored under both Section<n> and Section_<n>,
 * sharing one SectionBounds object.
 */
package com.amazon.docx.postprocess;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import org.jsoup.nodes.Node;

public class SectionParser {
    /**
     * Class to store information about a section's height and width
     */
    public static class SectionBounds {
        /**
         * Boxed and unset until parseSections assigns both; ImageStyleConverter.toPercent unboxes
         * them, so bounds built elsewhere need both set.
         */
        public Double width;
        public Double height;
    }

    public static void parseSections(Node body, Map<String, SectionBounds> sectionSizes) {
        // Only direct children are scanned, not nested nodes; a child whose #data text matches no
        // pattern adds nothing.
        for (Node comment : body.childNodes()) {
            // Adding Section data to map

            final Matcher fullMatcher = ConversionConstants.pageSectionFullPattern.matcher(comment.attr("#data"));

            // One child may describe several sections, so every match is taken, not just the
            // first.
            while (fullMatcher.find()) {

                String id = "Section" + fullMatcher.group(1);
                SectionBounds bounds = new SectionBounds();

                // Width is group 2 less groups 5 and 7, height is group 3 less groups 4 and 6,
                // e.g. 612 - (72 + 72) = 468.
                double width = (new Double(fullMatcher.group(2))) - ((new Double(fullMatcher.group(5))) + (new Double(fullMatcher.group(7))));
                double height = (new Double(fullMatcher.group(3))) - ((new Double(fullMatcher.group(4))) + (new Double(fullMatcher.group(6))));

                bounds.width = width;
                bounds.height = height;

                // It is possible to have duplicate Section entries, e.g. Section_1 and Section1
                sectionSizes.put(id, bounds);
                // One object sits under both keys, so changing one entry changes the other, and a
                // later match for the same number replaces both.
                sectionSizes.put("Section_"+ fullMatcher.group(1), bounds);
            }

            // Runs after the full pattern on the same text, so a section matched by both ends up
            // with these bounds.
            final Matcher lookaheadMatcher = ConversionConstants.pageSectionLookaheadPattern.matcher(comment.attr("#data"));

            while (lookaheadMatcher.find()) {

                String id = "Section" + lookaheadMatcher.group(1);
                SectionBounds bounds = new SectionBounds();

                double width = (new Double(lookaheadMatcher.group(2))) - ((new Double(lookaheadMatcher.group(5)))+(new Double(lookaheadMatcher.group(5))));
                double height = (new Double(lookaheadMatcher.group(3))) - ((new Double(lookaheadMatcher.group(4)))+(new Double(lookaheadMatcher.group(6))));

                bounds.width = width;
                bounds.height = height;

                // It is possible to have duplicate Section entries, e.g. Section_1 and Section1
                sectionSizes.put(id, bounds);
                sectionSizes.put("Section_"+ lookaheadMatcher.group(1), bounds);
            }

            final Matcher twoMarginMatcher = ConversionConstants.pageSectionTwoMarginPattern.matcher(comment.attr("#data"));

            while (twoMarginMatcher.find()) {

                String id = "Section" + twoMarginMatcher.group(1);
                SectionBounds bounds = new SectionBounds();

                // Group 5 is taken twice from the width and group 4 twice from the height, e.g.
                // 612 - (54 + 54) = 504.
                double width = (new Double(twoMarginMatcher.group(2))) - ((new Double(twoMarginMatcher.group(5)))+(new Double(twoMarginMatcher.group(5))));
                double height = (new Double(twoMarginMatcher.group(3))) - ((new Double(twoMarginMatcher.group(4)))+(new Double(twoMarginMatcher.group(4))));

                bounds.width = width;
                bounds.height = height;

                // It is possible to have duplicate Section entries, e.g. Section_1 and Section1
                sectionSizes.put(id, bounds);
                sectionSizes.put("Section_"+ twoMarginMatcher.group(1), bounds);
            }

            // Last of the four, so its bounds win for any section it also matches; its single
            // margin, group 4, is taken twice from both dimensions.
            final Matcher oneMarginMatcher = ConversionConstants.pageSectionOneMarginPattern.matcher(comment.attr("#data"));

            while (oneMarginMatcher.find()) {

                String id = "Section" + oneMarginMatcher.group(1);
                SectionBounds bounds = new SectionBounds();

                double width = (new Double(oneMarginMatcher.group(2))) - ((new Double(oneMarginMatcher.group(4))) + (new Double(oneMarginMatcher.group(4))));
                double height = (new Double(oneMarginMatcher.group(3))) - ((new Double(oneMarginMatcher.group(4))) + (new Double(oneMarginMatcher.group(4))));

                bounds.width = width;
                bounds.height = height;

                // It is possible to have duplicate Section entries, e.g. Section_1 and Section1
                sectionSizes.put(id, bounds);
                sectionSizes.put("Section_"+ oneMarginMatcher.group(1), bounds);
            }
        }
    }
}

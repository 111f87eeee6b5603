package com.amazon.yj.dictionary;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class InflectionRuleGeneratorTest
{
    @Test
    void mainPrintsTheDistanceMatrixAndTheEditPattern()
    {
        // System.out is restored in finally so a throwing main cannot leave later tests printing
        // into the buffer.
        final PrintStream console = System.out;
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            InflectionRuleGenerator.main(new String[] {"walk", "walked"});
        } finally {
            System.setOut(console);
        }
        final String printed = out.toString();
        assertTrue(printed.startsWith("getLevenshteinDistance:"), printed);
        // The tab-separated numbers are one row of the distance matrix. In kkkk++, k keeps each of
        // the four letters of walk and + inserts each letter of ed.
        assertTrue(printed.contains("6.0\t5.0\t4.0\t3.0\t2.0\t") && printed.trim().endsWith("Pattern:kkkk++"), printed);
    }

    @Test
    void rulesRecordDeletionsInsertionsAndReplacementsAtTheirPositions()
    {
        // Going the other way, the two letters of ed are deleted, hence the two minus signs.
        assertEquals("kkkk--", InflectionRuleGenerator.computeEditScript("walked", "walk"));
        // Forward rules use / and * with a position, backward rules use - and +; the text after
        // each is the affix, and each rule ends in a semicolon.
        assertRules("walked", "walk", "4/ed;", "0-ed;");
        assertRules("unwalk", "walk", "0/un;", "4-un;");
        assertRules("cities", "city", "3/ies;3*y;", "0-ies;0+y;");
    }

    private static void assertRules(final String inflected, final String lemma, final String forward, final String backward)
    {
        final StringBuilder f = new StringBuilder();
        final StringBuilder b = new StringBuilder();
        InflectionRuleGenerator.generateRule(inflected, lemma, f, b);
        assertEquals(forward + " " + backward, f + " " + b);
    }
}

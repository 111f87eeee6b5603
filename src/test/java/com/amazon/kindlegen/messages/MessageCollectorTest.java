/*
 * Parses a mixed build log into a TaskResult and checks that a MessageCollector set to WARNING
 * keeps only warnings and errors, in log order.
 */
package com.amazon.kindlegen.messages;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class MessageCollectorTest
{
    @Test
    void keepsTheMessagesOfTheBuildersLogAtLeastAsSevereAsItsLevel()
    {
        TaskResult result = new TaskResult();
        // Lines end in either \n or \r\n, and the DEBUG> line has no code; the expected list shows
        // the warning text free of a trailing \r and the debug line dropped.
        result.parse("Info:I1001: Building master MOBI from book.epub\n"
            + "Warning:W1001: Image not embedded: images/dot.png\r\n"
            + "DEBUG>ReadWritePDB.<init>: book\n"
            + "Error:E1003: No content found in book.epub\n");
        MessageCollector collector = new MessageCollector();
        collector.setLevel(MessageLevel.WARNING);
        collector.add(result);

        List<String> kept = collector.getMessages().stream()
            .map(m -> m.getLevel() + " " + m.getCode() + m.getText()).collect(Collectors.toList());
        assertEquals(List.of("WARNING W1001 Image not embedded: images/dot.png", "ERROR E1003 No content found in book.epub"), kept);
    }
}

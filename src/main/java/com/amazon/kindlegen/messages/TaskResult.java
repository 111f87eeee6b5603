package com.amazon.kindlegen.messages;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The messages of one run of the MOBI builder, read from its output. A message line is
 * "Level:CODE: text", e.g. "Warning:W1001: Image too large"; other lines are not messages.
 */
public class TaskResult {

    /**
     * The whole line must match. A code is one capital letter followed by digits, and group 3
     * keeps the space after the colon.
     */
    private static final Pattern MESSAGE = Pattern.compile("^(Error|Warning|Info):([A-Z]\\d+):(.*)$");

    private final List<KindlegenMessage> messages = new ArrayList<>();

    public void parse(String output) {
        for (String line : output.split("\\r?\\n")) {
            Matcher matcher = MESSAGE.matcher(line);
            if (matcher.matches()) {
                // Uppercasing the matched word gives the enum name, e.g. Warning becomes WARNING.
                // Repeated calls append to the same list.
                MessageLevel level = MessageLevel.valueOf(matcher.group(1).toUpperCase());
                messages.add(new KindlegenMessage(level, matcher.group(2), matcher.group(3)));
            }
        }
    }

    public List<KindlegenMessage> getMessages() {
        return messages;
    }
}

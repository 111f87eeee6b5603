package com.amazon.adapter.html.style;

/**
 * Measures wall-clock time from construction. A change to the system clock can make the result
 * negative.
 */
public class ElapsedTimer {

    long startMillis = 0;

    public ElapsedTimer() {
        startMillis = System.currentTimeMillis();
    }

    /**
     * Return elapsed milliseconds since timer start.
     */
    public long elapsedMillis() {

        return System.currentTimeMillis() - startMillis;

    }

    /**
     * Return elapsed milliseconds formatted as a string since timer start.
     */
    public String elapsedText() {

        return String.valueOf(elapsedMillis());

    }

}

package com.amazon.yj.dictionary;

/**
 * Provides a structure that captures the word along with its priority
 * and stores the sequence of reading order to accommodate the insertion sequence.
 */
public class SequencedWord {
    private String word;
    private long sequence;
    private int priority;
    
    /**
     * Sequencing counter as they are read
     */
    private static long sequenceCounter = 0;

    /**
     * Takes the next counter value, so words read later always sort after earlier ones.
     */
    public SequencedWord(String word, int priority) {
        this.word = word;
        this.sequence = nextSequence();
        this.priority = priority;
    }
    
    /**
     * Creates a word with an explicit sequence number
     * @param word
     * @param sequence
     * @param priority
     */
    public SequencedWord(String word, long sequence, int priority) {
        this.word = word;
        this.sequence = sequence;
        this.priority = priority;
    }

    public String getWord() {
        return word;
    }
    
    public int getPriority() {
        return priority;
    }

    public long getSequence() {
        return sequence;
    }

    
    /**
     * Raises the counter to the given value if it is larger and returns the counter.
     * @param current
     * @return
     */
    public static long updateSequenceCounter(long current) {
        if(current > sequenceCounter) {
            sequenceCounter = current;
        }
        return sequenceCounter;
    }
    
    /**
     * Returns the current sequence number.
     * @return
     */
    public static long currentSequence() {
       return sequenceCounter;
    }


    /**
     * Gets the next sequence number, in the order in which the words are read.
     * 
     * @return
     */
    public static long nextSequence() {
        return ++sequenceCounter;
    }
}

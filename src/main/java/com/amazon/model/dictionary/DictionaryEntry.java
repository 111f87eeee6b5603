package com.amazon.model.dictionary;

import java.util.List;

/**
 * One dictionary headword and the inflected forms that look it up.
 */
public class DictionaryEntry {

    private final String word;
    private final List<String> inflectedWords;

    public DictionaryEntry(String word, List<String> inflectedWords) {
        this.word = word;
        // The list is stored as given, not copied, so later changes by the caller show in
        // getInflectedWords.
        this.inflectedWords = inflectedWords;
    }

    public String getWord() {
        return word;
    }

    public List<String> getInflectedWords() {
        return inflectedWords;
    }
}

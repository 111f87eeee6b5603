/*
 * Contract for hyphenators: supported language IDs, hyphen symbol, word splitting.
 */
package com.g.a.b.hyphenation;

public interface HyphenationEngine {

    public abstract int[] getLanguages();

    public abstract String getHyphenSymbol();

    public abstract HyphenatedWord hyphenate(String s);
}

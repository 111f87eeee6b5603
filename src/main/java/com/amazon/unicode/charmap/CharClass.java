/*
 * Categories that CharClassifier and CharMap entries assign to characters.
 */
package com.amazon.unicode.charmap;

public enum CharClass {
    Consonant,
    DependentVowel,
    Vowel,
    Modifier,
    Halant,
    Nukta,
    NonPrintingCharacter,
    Digit,
    Punctuation,
    Symbols,
    Undefined;
}

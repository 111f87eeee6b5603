/*
 * For each content text container, takes the language from its computed style and reduces it to
 * the primary subtag. It then looks that subtag up in a table of scripts. When the text has
 * letters but none of them belongs to those scripts, it logs a mismatch with the full language
 * value. Languages absent from the table, texts without letters, and texts without a computed
 * style or language are never reported.
 */
package com.amazon.yj.validator;

import com.amazon.B.d.e.elements.ScrollableContainer;
import com.amazon.anchor.Anchor;
import com.amazon.book.model.ContentItem;
import com.amazon.context.factory.SourceMap;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.document.model.enums.ContentKind;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.error.LogShortcuts;
import com.amazon.reflow.layout.DocumentModel;
import com.amazon.yj.container.util.ContainerUtils;
import com.amazon.yj.processing.StyleProcessorBase;
import com.amazon.yj.style.computed.ComputedStyle;

import java.lang.Character.UnicodeScript;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Compares the script of each text with the language computed for it: text in a language written
 * in a script of its own that holds letters but none of that script is reported as a mismatch.
 */
public class LanguageScriptValidator extends StyleProcessorBase {
    /**
     * Primary language subtag, lower case, mapped to the scripts any one of which counts as a
     * match. Only these ten languages are checked.
     */
    private static final Map<String, Set<UnicodeScript>> SCRIPTS_BY_LANGUAGE = new HashMap<String, Set<UnicodeScript>>();

    static {
        // Japanese and Korean also accept Han, so a text made only of kanji or hanja does not
        // count as a mismatch.
        SCRIPTS_BY_LANGUAGE.put("ja", EnumSet.of(UnicodeScript.HIRAGANA, UnicodeScript.KATAKANA, UnicodeScript.HAN));
        SCRIPTS_BY_LANGUAGE.put("zh", EnumSet.of(UnicodeScript.HAN));
        SCRIPTS_BY_LANGUAGE.put("ko", EnumSet.of(UnicodeScript.HANGUL, UnicodeScript.HAN));
        SCRIPTS_BY_LANGUAGE.put("ru", EnumSet.of(UnicodeScript.CYRILLIC));
        SCRIPTS_BY_LANGUAGE.put("uk", EnumSet.of(UnicodeScript.CYRILLIC));
        SCRIPTS_BY_LANGUAGE.put("ar", EnumSet.of(UnicodeScript.ARABIC));
        SCRIPTS_BY_LANGUAGE.put("he", EnumSet.of(UnicodeScript.HEBREW));
        SCRIPTS_BY_LANGUAGE.put("el", EnumSet.of(UnicodeScript.GREEK));
        SCRIPTS_BY_LANGUAGE.put("hi", EnumSet.of(UnicodeScript.DEVANAGARI));
        SCRIPTS_BY_LANGUAGE.put("th", EnumSet.of(UnicodeScript.THAI));
    }

    private final DocumentModel document;
    private final Map<ContentItem, ComputedStyle> computedStyles;

    /**
     * The map of computed styles may be null, which turns off every check in visitLink.
     */
    public LanguageScriptValidator(DocumentModel document, HashMap<ContentItem, ComputedStyle> computedStyles) {
        this.document = document;
        this.computedStyles = computedStyles;
    }

    @Override
    public boolean visitLink(ScrollableContainer text) {
        // Without computed styles there is no language to compare, and only CONTENT containers
        // hold text worth checking.
        if (computedStyles == null || text.getContainerId() != ContentKind.CONTENT) {
            return true;
        }
        // A text with no entry in the map or no LANGUAGE property is skipped rather than guessed.
        ComputedStyle style = computedStyles.get(text);
        PropertyValue2 language = style == null ? null : style.getProperty(PropertyKey.LANGUAGE);
        if (language == null) {
            return true;
        }
        // Keeps the part before the first hyphen or underscore, lower-cased; for example "zh-Hant"
        // and "ZH_tw" both give "zh", and "pt-BR" gives "pt", which has no entry and is skipped.
        String code = language.getString().toLowerCase().split("[-_]")[0];
        Set<UnicodeScript> scripts = SCRIPTS_BY_LANGUAGE.get(code);
        // The full original language string goes into the message, not the shortened code.
        if (scripts != null && isMismatch(ContainerUtils.getPlainText(text), scripts)) {
            Anchor anchor = SourceMap.getInstance().createSource(text, 0);
            LogShortcuts.log(MessageCode.YJ_VALIDATOR_CONTENT_LANGUAGE_MISMATCH, anchor.resolve(), language.getString());
        }
        return true;
    }

    private static boolean isMismatch(String text, Set<UnicodeScript> scripts) {
        boolean hasLetters = false;
        // Steps by code points rather than chars, so a letter outside the basic plane is classed
        // as one whole character instead of two surrogate halves.
        for (int i = 0; i < text.length(); i = text.offsetByCodePoints(i, 1)) {
            int codePoint = text.codePointAt(i);
            // Digits, spaces and punctuation are ignored, so they neither confirm nor break the
            // match.
            if (!Character.isLetter(codePoint)) {
                continue;
            }
            if (scripts.contains(UnicodeScript.of(codePoint))) {
                // One letter in an expected script is enough; for "ru", the text "Chapter Глава"
                // returns false at the first Cyrillic letter.
                return false;
            }
            hasLetters = true;
        }
        // True only when letters were seen and none matched; for example, "ja" with "Hello" gives
        // true, while an all-digit text gives false.
        return hasLetters;
    }

    @Override
    public void process() {
    }
}

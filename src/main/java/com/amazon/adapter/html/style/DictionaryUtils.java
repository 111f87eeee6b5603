/*
 * Static helpers for dictionary books: one loads the book's document sections without failing the
 * conversion, and one checks the dictionary in and out languages from the book metadata.
 */
package com.amazon.adapter.html.style;

import com.amazon.adapter.common.conversion2.ConversionContext;
import com.amazon.adapter.epub2.EpubUtils;
import com.amazon.converter.epub.book.api.Book;
import com.amazon.publishing.epub.book.manifest.api.ManifestItem;
import com.amazon.epub.zip.BookMetadataReader;
import com.amazon.error.CheckedLoggingException;
import com.amazon.error.LogUtil;
import com.amazon.lang.LanguageGroups;
import com.amazon.conversion.errors.MessageCode;

import java.util.List;

public class DictionaryUtils {

    /**
     * Loads the document sections of the book; failures are logged and yield null.
     */
    public static List<ManifestItem> loadDocumentSections(final Book book)
            throws CheckedLoggingException {
        List<ManifestItem> documentSections = null;
        try {
            // A CheckedLoggingException from filtering is logged at its own level with its
            // arguments and swallowed, so callers receive null instead of an exception.
            documentSections = EpubUtils.filterItems(book);
        } catch (final CheckedLoggingException e) {
            LogUtil.log(e.getLevel(), e, e.getArgs());
        }
        return documentSections;
    }

    /**
     * Marks the application as a dictionary when both dictionary languages are set,
     * and logs when only one of them is present.
     */
    public static void validateDictionaryLanguages(final ConversionContext application,
            final BookMetadataReader bookReader) throws CheckedLoggingException {
        // When both languages are present and isEitherInGroups accepts them, the app is marked as
        // a dictionary. When both are present but rejected, or both are absent, nothing is set or
        // logged.
        if ((bookReader.getDictionaryInLanguage() != null)
                && (bookReader.getDictionaryOutLanguage() != null)
                && LanguageGroups.isEitherInGroups(bookReader.getDictionaryInLanguage(),
                        bookReader.getDictionaryOutLanguage())) {
            application.getAppInfo().setDictionary(true);
        } else if ((bookReader.getDictionaryInLanguage() != null)
                && (bookReader.getDictionaryOutLanguage() == null)) {
            // When only one language is present, the gap is logged and the dictionary flag is left
            // unchanged.
            LogUtil.log(MessageCode.YJ_ADAPTER_MISSING_DICTIONARY_OUT_LANGUAGE,
                    new String[] {"Dictionary Out Language missing"});
        } else if ((bookReader.getDictionaryInLanguage() == null)
                && (bookReader.getDictionaryOutLanguage() != null)) {
            LogUtil.log(MessageCode.YJ_ADAPTER_MISSING_DICTIONARY_IN_LANGUAGE,
                    new String[] {"Dictionary In Language missing"});
        }
        return;
    }

}

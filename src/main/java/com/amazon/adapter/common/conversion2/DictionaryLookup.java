/*
 * Writes dictionary metadata into the converted document, but only when the app info marks the
 * book as a dictionary and dictionary conversion is enabled. run reads everything through the
 * shared ConversionContext. It flags the dictionary as converted and stores an IS_DICTIONARY
 * boolean. It then stores a DICTIONARY_LOOKUP composite that holds the source and target language
 * strings under SOURCE and TARGET. A non-YJ dictionary format and language tags that fail the
 * singleton check are only logged, and the run continues with the strings it was given.
 */
package com.amazon.adapter.common.conversion2;

import com.amazon.conversion.errors.MessageCode;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.value.CompositeValue;
import com.amazon.document.model.value.PropertyMap;
import com.amazon.document.model.value.PropertyMapImpl;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.error.CheckedLoggingException;
import com.amazon.error.LogUtil;
import com.amazon.lang.LocaleTags;

public class DictionaryLookup {
	String sourceLanguage;
	String targetLanguage;
	/**
	 * Must be non-null before run is called, because run dereferences it on its first line.
	 */
	ConversionContext context = null;
	
    public DictionaryLookup(String sourceLang, String targetLang, ConversionContext ctx) {
        this.sourceLanguage = sourceLang;
        this.targetLanguage = targetLang;
        this.context = ctx;
    }
	/**
	 * run the actual conversion of lookups.
	 * 
	 */
    public void run() throws CheckedLoggingException {
        // If either app info flag is false, run leaves the document and app info unchanged.
        if (context.getAppInfo().isDictionary() && context.getAppInfo().isDictionaryConversionEnabled()) {
            if (!context.getAppInfo().isYjDictionaryFormat()) {
                // Logging does not stop the method, so a BYOD dictionary is still marked converted
                // and gets the same metadata.
                LogUtil.log(MessageCode.YJ_ADAPTER_BYOD_DICTIONARY_NOT_SUPPORTED,
                        new String[]{"YJ Dictionary conversion not supported for BYOD Dictionary"});
            }
            context.getAppInfo().setDictionaryConverted(true);
            // Create isDictPresent boolean property and add to metadata
            PropertyValue2 isDictPresent = context.getValueFactory().createBooleanValue(true);
            context.getDocumentHandle().getMetadata().setProperty(PropertyKey.IS_DICTIONARY, isDictPresent);

            // The check sees only the language subtag that LocaleTags extracts, while the full
            // sourceLanguage string is what gets stored.
            if (!LocaleTags.hasUniqueSingletons(LocaleTags.getLanguageSubtag(sourceLanguage))) {
                LogUtil.log(MessageCode.YJ_ADAPTER_LANGUAGE_INVALID, new String[]{"Invalid Dictionary In Language"});
            }

            // The string is stored as given even when the check above logged it as invalid.
            PropertyValue2 dictInLanguage = context.getValueFactory().createStringValue(sourceLanguage);

            if (!LocaleTags.hasUniqueSingletons(LocaleTags.getLanguageSubtag(targetLanguage))) {
                LogUtil.log(MessageCode.YJ_ADAPTER_LANGUAGE_INVALID, new String[]{"Invalid Dictionary Out Language"});
            }

            PropertyValue2 dictOutLanguage = context.getValueFactory().createStringValue(targetLanguage);

            // Store both the dictlookup languages in properties and add to the dictionary lookup composite value.
            PropertyMap dictLookup = new PropertyMapImpl();
            dictLookup.setProperty(PropertyKey.SOURCE, dictInLanguage);
            dictLookup.setProperty(PropertyKey.TARGET, dictOutLanguage);
            // The SOURCE and TARGET pair is wrapped as one composite value, so both languages sit
            // under a single metadata key.
            CompositeValue dictLookupDetails = new CompositeValue(dictLookup);

            // Add the dictlookup composite value to metadata
            context.getDocumentHandle().getMetadata().setProperty(PropertyKey.DICTIONARY_LOOKUP, dictLookupDetails);
        }
    }
}

/*
 * Resolves the book's language tag to a language and a content feature version, writes that
 * language into the document metadata, and registers at most one language-related reflow feature
 * on the context. Dictionaries resolve together with the in and out languages read from the
 * manifest, and a resolution error falls back to en. The feature comes from an ordered if-chain
 * over language groups, so the first matching group wins. The reader settings are also marked
 * legacy when the version's major is 3, and unsupported languages are reported for non-custom
 * layouts when the app config asks for it.
 */
package com.amazon.adapter.common.conversion2;

import com.amazon.document.model.enums.PropertyKey;
import com.amazon.book.factory.ValueFactory;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.epub.zip.BookMetadataReader;
import com.amazon.error.CheckedLoggingException;
import com.amazon.error.LogUtil;
import com.amazon.error.UncheckedLoggingException;
import com.amazon.lang.LanguageGroups;
import com.amazon.lang.LocaleTags;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.yj.language.LanguageMatch;
import com.amazon.yj.language.LanguageResolver;
import com.amazon.yj.reflow.ContentFeatureVersion;
import com.amazon.yj.reflow.constants.KnownFeatureVersions;

import java.util.ArrayList;
import java.util.List;

public class LanguageFeatureDetector {
    protected final Logger2 logger = MessageLoaderFactory.getInstance();

    private ConversionContext context;
    private String languageTag;

    public LanguageFeatureDetector(ConversionContext context, String languageTag) {
        this.context = context;
        this.languageTag = languageTag;
    }

    public void detectLanguageFeatures() throws CheckedLoggingException {
        // A null tag leaves the metadata and the features untouched.
        if (this.languageTag == null) {
            return;
        }

        // Trimmed so surrounding whitespace affects neither the group checks nor the resolution.
        String lang = this.languageTag.trim();

        // Tags of the first group are reduced to their language subtag before resolving.
        if (LanguageGroups.isInFirstGroup(lang)){
            lang = LocaleTags.getLanguageSubtag(lang);
        }

        // Created lazily by the context from its reader settings and then reused.
        LanguageResolver locale = this.context.getLanguageResolver();
        LanguageMatch langFeatureVersion = null;

        // Stay empty for non-dictionaries; the second-group check below reads them either way.
        String inLang = "", outLang = "";

        try {
            // For dictionaries the manifest must already be set on the context. The in and out
            // languages are passed as a two-item list, in first.
            if (this.context.getAppInfo().isDictionary()) {
                BookMetadataReader reader = new BookMetadataReader(
                        this.context.getManifestExposed().getDocument());
                inLang = reader.getDictionaryInLanguage();
                outLang = reader.getDictionaryOutLanguage();
                List<String> languages = new ArrayList<>();
                languages.add(inLang);
                languages.add(outLang);
                langFeatureVersion = locale.resolve(lang, languages);
            } else {
                langFeatureVersion = locale.resolve(lang);
            }
        } catch (UncheckedLoggingException e) {
            // Only UncheckedLoggingException is caught. The en fallback runs outside the try, so
            // an error from it propagates.
            LogUtil.log(e.getLevel(), true, e.getMessage());
            // log and error and continue processing.
            langFeatureVersion = locale.resolve("en");
        }

        // Written before any feature decision, so the metadata language is set even when no
        // feature is added.
        setDocumentLanguage(langFeatureVersion.getLanguage());
        ContentFeatureVersion version = langFeatureVersion.getVersion();
        boolean emptyTagThree = LanguageGroups.isEmptyTagThree(langFeatureVersion.getLanguage());
        boolean chineseHant = LanguageGroups.isChineseHant(langFeatureVersion.getLanguage());
        boolean emptyTagOne = LanguageGroups.isEmptyTagOne(langFeatureVersion.getLanguage());
        boolean emptyTagTwo = LanguageGroups.isEmptyTagTwo(langFeatureVersion.getLanguage());
        // A custom layout in these settings suppresses both unsupported-language reports below.
        ReaderSettings detector = this.context.getReaderSettings();
        if (emptyTagThree) {
            if (!detector.isCustomLayout() && this.context.getAppConfig().isFailForChinese()) {
                logger.log(MessageCode.YJ_ADAPTER_INFO_DEBUG, "Failing Conversion for CN book");
                LogUtil.log(MessageCode.YJ_ADAPTER_LANGUAGE_NOT_SUPPORTED, "Failing Conversion for CN book");
            }
        }

        boolean arabicUrdu = LanguageGroups.isInSecondGroup(langFeatureVersion.getLanguage());
        boolean arabicDict = LanguageGroups.isInSecondGroup(inLang) ||
                LanguageGroups.isInSecondGroup(outLang);

        // Dictionary input or output languages of the second group also count as Arabic.
        boolean arabic = arabicUrdu || arabicDict ? true : false;

        boolean indic1 = LanguageGroups.isInTagListOne(langFeatureVersion.getLanguage());
        boolean indic2 = LanguageGroups.isInTagListTwo(langFeatureVersion.getLanguage());
        if (arabic) {
            if (!detector.isCustomLayout() && this.context.getAppConfig().isFailForArabic()) {
                logger.log(MessageCode.YJ_ADAPTER_INFO_DEBUG, "Failing Conversion for Arabic book");
                LogUtil.log(MessageCode.YJ_ADAPTER_LANGUAGE_NOT_SUPPORTED, "Failing Conversion for Arabic book");
            }
        }

        // tag YJ Version if Legacymobi
        if (version != null && version.getMajor() == 3) {
            this.context.getReaderSettings().setLegacy(true);
        }

        // No feature is added for a null version or for MAX.
        if (version != null && version != ContentFeatureVersion.MAX) {
            if (arabic) {
                // The Arabic case is checked first, so a dictionary with a second-group in or out
                // language takes this branch even if its own language matches a later group.
                context.addFeature("ar-reflow-language", version, null);

            } else if (chineseHant) {
                this.logger.log(MessageCode.YJ_ADAPTER_INFO_DEBUG,
                        "Adding Content Feature: tcn-reflow-language with Version: " + version.getMajor());
                context.addFeature("tcn-reflow-language", version, null);

            } else if (emptyTagThree) {
                this.logger.log(MessageCode.YJ_ADAPTER_INFO_DEBUG,
                        "Adding Content Feature: cn-reflow-language with Version: " + version.getMajor());
                context.addFeature("cn-reflow-language", version, null);

            } else if (LanguageGroups.isEmptyTagFour(langFeatureVersion.getLanguage())) {
                this.logger.log(MessageCode.YJ_ADAPTER_INFO_DEBUG,
                        "Adding Content Feature: jp-reflow-language with Version: " + version.getMajor());
                context.addFeature("jp-reflow-language", version, null);

            } else if (indic1) {
                // List one pins version 1.0 and list two pins 2.0, whatever version was resolved.
                ContentFeatureVersion pinVersion = new ContentFeatureVersion(1,0);
                this.logger.log(MessageCode.YJ_ADAPTER_INFO_DEBUG,
                        "Adding Content Feature: reflow-language-expansion with Version: " + pinVersion.getMajor());
                context.addFeature("reflow-language-expansion", pinVersion, null);

            } else if (indic2) {
                ContentFeatureVersion inVersion = new ContentFeatureVersion(2,0);
                this.logger.log(MessageCode.YJ_ADAPTER_INFO_DEBUG,
                        "Adding Content Feature: reflow-language-expansion with Version: " + inVersion.getMajor());
                context.addFeature("reflow-language-expansion", inVersion, null);

            } else if (this.context.getReaderSettings().isForceLayout()) {
                // If it is an Indic book. We will add the Indic content features
                ContentFeatureVersion indicVersion = KnownFeatureVersions.INDIC_REFLOW_LANGUAGE_VERSION;
                // Force layout applies only when no earlier group matched, and it uses the fixed
                // Indic version instead of the resolved one.
                this.logger.log(MessageCode.YJ_ADAPTER_INFO_DEBUG,
                        "Adding Content Feature: indic-reflow-language with Version: " + indicVersion.getMajor());
                context.addFeature("indic-reflow-language", indicVersion, null);

            } else if (emptyTagOne) {
                this.logger.log(MessageCode.YJ_ADAPTER_INFO_DEBUG,
                        "Adding Content Feature: he-reflow-language with Version: " + version.getMajor());
                context.addFeature("he-reflow-language", version, null);

            } else if (emptyTagTwo) {
                this.logger.log(MessageCode.YJ_ADAPTER_INFO_DEBUG,
                        "Adding Content Feature: fa-reflow-language with Version: " + version.getMajor());
                context.addFeature("fa-reflow-language", version, null);

            } else if (version.getMajor() > 1) {
                // Last fallback: only a major above 1 registers plain reflow-language, so a
                // resolved 1.x adds nothing.
                this.logger.log(MessageCode.YJ_ADAPTER_INFO_DEBUG,
                        "Adding Content Feature: reflow-language with Version: " + version.getMajor());
                context.addFeature("reflow-language", version, null);
            }
        }
    }

    /**
     * Set the language to be the document language
     *
     * @param dedupLanguage
     */
    private void setDocumentLanguage(String dedupLanguage) {
        ValueFactory factory = context.getValueFactory();
        PropertyValue2 languageValue = factory.createStringValue(dedupLanguage);
        // Replaces any earlier LANGUAGE value in the document metadata.
        context.getDocumentHandle().getMetadata().put(PropertyKey.LANGUAGE, languageValue);
    }
}

package com.amazon.yj.language;

import com.amazon.error.LogShortcuts;
import com.amazon.error.UncheckedLoggingException;
import com.amazon.lang.LocaleTags;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.yj.reflow.ContentFeatureVersion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A language resolver linked to a index map.
 * Given an language string, resolves to the appropriate index
 */
public class LanguageResolver
{
    protected final Logger2 logger = MessageLoaderFactory.getInstance();
    private boolean allowUnsupported = false;
    
    private Map<ContentFeatureVersion, Set<String>> languageVersions = new HashMap<ContentFeatureVersion, Set<String>>();
    private ContentFeatureVersion bestMatch = null;
    /**
     * Constructor for LanguageResolver with
     * no params.
     */
    public LanguageResolver() {}
    
    /**
     * Constructor for LanguageResolver with flag to allow
     * unsupported langauges and map of supported languages
     * per content feature version.
     * 
     * @param allowUnsupported Flag whether or not to allow unsupported languages
     * @param languageVersions Map from content feature version to set of supported languages
     */
    public LanguageResolver(boolean allowUnsupported, Map<ContentFeatureVersion, Set<String>> languageVersions) {
        this.allowUnsupported = allowUnsupported;
        this.languageVersions = languageVersions;
    }
    
    /**
     * Getter for best matched content feature version
     * @return
     */
    public ContentFeatureVersion getBestMatch() {
        return bestMatch;
    }
    
    private void updateBestMatch(ContentFeatureVersion contentFeatureVersion) {
        if (contentFeatureVersion == null) {
            return;
        }
        if (bestMatch == null || contentFeatureVersion.compareVersion(bestMatch) == 1) {
            bestMatch = contentFeatureVersion;
        }
    }
    
    /**
     * Finds the corresponding version of a given language
     * 
     * @param language
     * @return
     */
    private ContentFeatureVersion findVersion(final String language) {
        for (Map.Entry<ContentFeatureVersion, Set<String>> versionLang : languageVersions.entrySet()) {
            if (versionLang.getValue().contains(language)) {
                ContentFeatureVersion version = versionLang.getKey();
                if (version.getMajor() > 1) {
                    logger.info(MessageCode.YJ_ADAPTER_INFO_DEBUG, "Found V" + version.getMajor() + " Language: " + language);
                }
                return version;
            }
        }
        return null;
    }
    
    /**
     * Resolves a language tag of form language*("-" script) *("-" region) 
     * for example en-US, en-US-x-amzn, or jp. And then gives a version match
     * if available. If there's no version match and the language is longer than 2 characters, 
     * then try resolve the language with just the first two letters.
     * 
     * @param String languageTag
     * @return a matched version and language, version could be null if no match
     * @throws UncheckedLoggingException when the language is not valid
     */
    public LanguageMatch resolve(String languageTag) throws UncheckedLoggingException {
        return resolve(languageTag, false);
    }
    
    /**
     * Resolves an ordered list of language tags. 
     * 
     * @param String lang
     * @param List<String> same language tag structure as in resolve()
     * @return a matched version and language, version could be null if no match
     * @throws UncheckedLoggingException when the language is not valid
     */
    public LanguageMatch resolve(String lang, List<String> langs) throws UncheckedLoggingException {
        return resolve(lang, langs, false);
    }
    
    /**
     * Resolve the most sufficient version to be chosen for the given language.
     * 
     * @param languageTag language in format described at resolve().
     * @return a matched version and language
     */
    public LanguageMatch resolve(String languageTag, boolean logUnsupportedLanguage) throws UncheckedLoggingException {
    	List<String> orderedLang = new ArrayList<String>();
    	orderedLang.add(languageTag);
    	return resolve(languageTag, orderedLang, logUnsupportedLanguage);
    }
    
    /**
     * Resolves an ordered list of language tags. Logs unsupported language.
     * 
     * @param String lang
     * @param List<String> same language tag structure as in resolve()
     * @return a matched version and language, version could be null if no match
     * @throws UncheckedLoggingException when the language is not valid
     */
    public LanguageMatch resolve(String lang, List<String> orderLangs, boolean logUnsupportedLanguage) throws UncheckedLoggingException {                
        if (lang == null || lang.isEmpty()) {
            LogShortcuts.log(MessageCode.YJ_ADAPTER_LANGUAGE_INVALID, new String[] {});
        }
                
        LanguageMatch result = new LanguageMatch();
        
        String langStr = LocaleTags.getLanguageSubtag(lang);
        
        if (langStr == null || !LocaleTags.hasUniqueSingletons(langStr) || findVersion(langStr) == null) {
            // Try the first 2 characters.
            if (lang.length() > 2) {
                lang = lang.substring(0, 2);
                langStr = LocaleTags.getLanguageSubtag(lang);
            }
        }
        
        // cannot find a valid language
        if (!LocaleTags.hasUniqueSingletons(langStr)) {
            LogShortcuts.log(MessageCode.YJ_ADAPTER_LANGUAGE_INVALID, new String[] {});
            // default if needed
            return resolveDefault(logUnsupportedLanguage);
        }
        result.setLanguage(lang);
        String tempLang;
        
        ContentFeatureVersion version = null;
        bestMatch = null;
        
        for (int index = 0; index < orderLangs.size(); index++) {
        	// iterate input log ordered list
        	tempLang = orderLangs.get(index);
        	if (tempLang == null || tempLang.isEmpty()) {
        		LogShortcuts.log(MessageCode.YJ_ADAPTER_LANGUAGE_INVALID, new String[] {});
        	}
        	
        	String langSubtag = LocaleTags.getLanguageSubtag(tempLang);
        	if (langSubtag == null || !LocaleTags.hasUniqueSingletons(langSubtag) || findVersion(langSubtag) == null) {
	            // Try the first 2 characters.
	            if (tempLang.length() > 2) {
	            	langSubtag = LocaleTags.getLanguageSubtag(tempLang.substring(0, 2));
	            }
	        }
        	
        	// determine best match version with orderLangs list order	
        	version = findVersion(langSubtag);
        	updateBestMatch(version);
        }
        result.setVersion(getBestMatch());
        
    	if (allowUnsupported == true) {
            return result;
        } else if (getBestMatch() == null) {
            if (logUnsupportedLanguage) {
            	logger.warn(MessageCode.YJ_ADAPTER_LANG_NOT_SUPPORTED, lang);
            	return result;
            }
            LogShortcuts.log(MessageCode.YJ_ADAPTER_LANGUAGE_NOT_SUPPORTED, new String[] {});
            LogShortcuts.log(MessageCode.YJ_ADAPTER_LANGUAGE_INVALID, new String[] {});
            return resolveDefault(logUnsupportedLanguage);
        } else {
            // version is not null
            return result;
        }
   }
      
    
    /**
     * Resolves the empty language tag.
     * 
     * @return the result of resolve with empty string.
     * @throws UncheckedLoggingException when the language is not valid
     */
    private LanguageMatch resolveDefault(boolean logUnsupportedLanguage) {
        return resolve("", logUnsupportedLanguage);
    }
}

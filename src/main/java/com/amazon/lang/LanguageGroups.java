/*
 * Classifies a language tag into fixed groups. Each single check lowercases the input, reduces it
 * to its language subtag through LocaleTags.getLanguageSubtag, and tests the result against a
 * constant, list or array held here. A null input makes every single check return false instead of
 * throwing. The combined checks only OR single checks together and stop at the first match.
 * Nothing is cached, so each call parses the tag again.
 */
package com.amazon.lang;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;

public class LanguageGroups {
 
    /**
     * Tested with List.contains, which uses equals, so an entry matches only when it equals the
     * lowercased, reduced input exactly.
     */
    static final List<String> SPECIAL_TAGS = new ArrayList(Arrays.asList("", "", "", "", ""));
    static final List<String> SINGLE_SPECIAL_TAG = new ArrayList(Arrays.asList(""));

    static final String EMPTY_TAG_ONE = "";
    static final String EMPTY_TAG_TWO = "";
    static final String EMPTY_TAG_THREE = "";
    static final String EMPTY_TAG_FOUR = "";


    /**
     * This is mixed case, so a lowercased input cannot equal it directly. It matches only when
     * getLanguageSubtag returns this same constant, which happens for a well-formed tag with no
     * language subtag whose likely script is Hant.
     */
    static final String CHINESE_HANT_TAG = "zh-Hant";

    /**
     * Searched with ArrayUtils.contains using equals, so a tag whose extracted language subtag is
     * nn matches through its entry.
     */
    static final String[] TAG_LIST_ONE = new String[]{"", "", "", "", "", "", "", "", "", "", "nn", "", "", "",
            "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""};


    static final String[] TAG_LIST_TWO = new String[]{
            ""
    };

    /**
     * Returns true only when the tag's language subtag is in SPECIAL_TAGS; for example, a
     * region-qualified tag is judged by its language part alone.
     */
    public static boolean isInFirstGroup(String attr) {
        boolean isInFirstGroup = false;

        if(attr != null) {
            attr = attr.toLowerCase();
            // Reduction is done after lowercasing, so the list comparison never sees the original
            // case or any script, region or extension subtags.
            attr = LocaleTags.getLanguageSubtag(attr);
            if (SPECIAL_TAGS.contains(attr)) {
                isInFirstGroup = true;
            }
        }
        return isInFirstGroup;
    }

    /**
     * Function that returns true if either tag
     * is in First or Second Special Tag Groups
     * @param currentProgramLanguage
     * @param userLanguage
     * @return true if either tag is in one of the groups; false otherwise or if either tag is null.
     */
    public static boolean isEitherInGroups(String currentProgramLanguage, String userLanguage) {
        boolean output = false;

        // If either tag is null the result is false, even when the other tag would match a group.
        if(currentProgramLanguage == null || userLanguage == null)
            return output;

        // The four checks run in this order and stop at the first true, so later checks may not
        // parse their tag at all.
        if(isInFirstGroup(currentProgramLanguage) || isInFirstGroup(userLanguage) ||
           isInSecondGroup(currentProgramLanguage) || isInSecondGroup(userLanguage)) {
            output = true;
        }

        return output;
    }

    /**
     * Tests if tag is a language code in second special group.
     * @param attr The tag to check
     * @return Boolean stating if second special group. True, if second special group.
     */
    public static boolean isInSecondGroup( String attr ) {

        boolean isSingleSpecial = false;

        if(attr != null) {
            //lowercase
            attr = attr.toLowerCase();
            attr = LocaleTags.getLanguageSubtag(attr);
            // SINGLE_SPECIAL_TAG holds one entry, so this is an exact comparison against that
            // value.
            if (SINGLE_SPECIAL_TAG.contains(attr)) {
                isSingleSpecial = true;
            }
        }

        return isSingleSpecial;
    }

    public static boolean isEmptyTagOne(String language) {
        boolean isEmptyTag = false;

        if(language != null) {
            //lowercase
            language= language.toLowerCase();

            //extract the language subtag
            language = LocaleTags.getLanguageSubtag(language);
            isEmptyTag = EMPTY_TAG_ONE.equals(language);
        }

        return isEmptyTag;
    }

    public static boolean isEmptyTagTwo(String language){
        boolean isEmptyTag = false;

        if(language != null) {
            //lowercase
            language= language.toLowerCase();

            //extract the language subtag
            language = LocaleTags.getLanguageSubtag(language);
            isEmptyTag = EMPTY_TAG_TWO.equals(language);
        }

        return isEmptyTag;
    }

    public static boolean isInAnyGroup(String language){
        if (language == null) {
            return false;
        }

        // Extends the first two groups with the Chinese Hant case. The explicit null test only
        // short-circuits, since each delegate already returns false on null.
        return isInFirstGroup(language) || isInSecondGroup(language) || isChineseHant(language);
    }

    public static boolean isEmptyTagThree(String language){
        boolean isEmptyTag = false;

        if(language != null) {
            //lowercase
            language= language.toLowerCase();

            //extract the language subtag
            language = LocaleTags.getLanguageSubtag(language);
            isEmptyTag = EMPTY_TAG_THREE.equals(language);
        }

        return isEmptyTag;
    }

    public static boolean isChineseHant(String language){
        boolean isTAGHant = false;

        if(language != null) {
            //lowercase
            language= language.toLowerCase();

            //extract the language subtag
            language = LocaleTags.getLanguageSubtag(language);
            // Case-sensitive equals against the mixed-case constant, so the match depends on
            // getLanguageSubtag returning that constant.
            isTAGHant = CHINESE_HANT_TAG.equals(language);
        }

        return isTAGHant;
    }

    public static boolean isEmptyTagFour(String language){
        boolean isEmptyTag = false;

        if(language != null) {
            //lowercase
            language= language.toLowerCase();

            //extract the language subtag
            language = LocaleTags.getLanguageSubtag(language);
            isEmptyTag = EMPTY_TAG_FOUR.equals(language);
        }

        return isEmptyTag;
    }

    public static boolean isEmptyOrChinese(String language){
        // Each delegate handles null itself, so a null tag gives false here.
        return isEmptyTagFour(language) || isEmptyTagThree(language) || isChineseHant(language);
    }
    
    public static boolean isInTagListOne(String attr){
        boolean isTAGListOne = false;

        if(attr != null) {
            //lowercase
            attr = attr.toLowerCase();
            attr = LocaleTags.getLanguageSubtag(attr);
            // ArrayUtils.contains returns false rather than throwing when the value is absent.
            isTAGListOne = ArrayUtils.contains(TAG_LIST_ONE, attr);
        }

        return isTAGListOne;
    }

    public static boolean isInTagListTwo(String attr){
        boolean isTagListTwo = false;

        if(attr != null) {
            //lowercase
            attr = attr.toLowerCase();
            attr = LocaleTags.getLanguageSubtag(attr);
            isTagListTwo = ArrayUtils.contains(TAG_LIST_TWO, attr);
        }

        return isTagListTwo;
    }

    public static boolean isInTagGroups(String stringCahedLocale) {
        // Null input yields false, because each of the three delegates checks for null first.
        return isInSecondGroup(stringCahedLocale) || isEmptyTagOne(stringCahedLocale) || isEmptyTagTwo(stringCahedLocale);
    }

    public static boolean isInAllGroups(String language) {
        boolean isGroup = false;

        if(language != null) {
            //lowercase
            language= language.toLowerCase();

            //extract the language subtag
            language = LocaleTags.getLanguageSubtag(language);
            // Only groups two, three and four are searched. Each getter call allocates a fresh
            // array, so one call here can build up to three arrays.
            isGroup = ArrayUtils.contains(getGroupTwo(), language)|| 
            ArrayUtils.contains(getGroupThree(), language) || 
            ArrayUtils.contains(getGroupFour(), language);
        }

        return isGroup;
    }

    public static String[] getGroupOne(){
        return new String[]{};
        
    }

    public static String[] getGroupTwo(){
        // A new array is created on every call, so a caller that changes the returned array does
        // not affect other callers or isInAllGroups.
        return new String[]{"", "", "", "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "nn", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", "", ""};
    }

    public static String[] getGroupThree(){
        return new String[]{""};
    }

    public static String[] getGroupFour(){
        return new String[]{
          "", "", "", "", ""
        };
    }
}

package com.amazon.lang;

import java.util.Comparator;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;

/**
 * A set of language tags with a fallback tag. Given a comma separated list of
 * desired language ranges, for example "en, es, ru", it returns the best
 * matching tag of the set, or the fallback if none matches.
 */
public class LanguageTagSet {
    /**
     * Kept in reverse natural order by parseTags, so iteration and toString list tags from highest
     * to lowest string value.
     */
    private Set tags;

    private String fallback;

    public LanguageTagSet(String languageTag) {
        // An empty fallback means findMatch returns "" when nothing matches.
        this(languageTag, "");
    }

    public LanguageTagSet(String languageTag, String fallbackLanguageTag) {
        super();
        if (languageTag == null) {
            languageTag = "";
        }
        tags = parseTags(languageTag);
        if (fallbackLanguageTag == null) {
            fallbackLanguageTag = "";
        }
        fallback = fallbackLanguageTag;
    }

    public Iterator iterator() {
        return tags.iterator();
    }

    /**
     * Empty and null tags are ignored. Duplicates are skipped by exact equality, so "EN" can sit
     * beside "en".
     */
    public void add(String primaryTag) {
        if ((primaryTag == null) || (primaryTag.length() == 0)) {
            return;
        }
        if (tags.contains(primaryTag)) {
            return;
        }
        tags.add(primaryTag);
    }

    /**
     * Removes only the first member equal to the tag ignoring case, and returns whether one was
     * removed.
     */
    public boolean remove(String primaryTag) {
        if ((primaryTag == null) || (primaryTag.length() == 0)) {
            return false;
        }
        Iterator i = tags.iterator();
        while (i.hasNext()) {
            String next = (String) i.next();
            if (next.equalsIgnoreCase(primaryTag)) {
                // Returning straight after the removal keeps the iterator from being advanced
                // after the set was modified.
                tags.remove(next);
                return true;
            }
        }
        return false;
    }

    public void setFallback(String languageTag) {
        if ((languageTag == null) || (languageTag.length() == 0)) {
            fallback = "";
            return;
        }
        // Only a non-empty tag is passed to canonicalizeTag.
        fallback = LocaleTags.canonicalizeTag(languageTag);
    }

    public String getFallback() {
        return fallback;
    }

    /**
     * Find the best match to a desired set of languages. Desired language
     * ranges are listed separated by commas.
     * 
     * @param ranges
     * @return The best match to those languages, or the fallback.
     */
    public String findMatch(String ranges) {
        // An empty list or a lone "*" asks for no particular language, so the fallback is
        // returned.
        if ((ranges == null) || (ranges.length() == 0)) {
            return fallback;
        } else if (ranges.equals("*")) {
            return fallback;
        }
        // Wanted ranges are tried in reverse string order, not in the order given. For example,
        // "en, ru" tries "ru" before "en".
        Set wants = parseTags(ranges);
        for (Iterator i = wants.iterator(); i.hasNext();) {
            String nextTag = (String) i.next();
            nextTag = stripWildcards(nextTag);
            String match = matchTag(nextTag);
            if (match != null) {
                return match;
            }
        }
        return fallback;
    }

    /**
     * Match a single tag to a possibly more verbose one.
     * 
     * @param primaryTag
     * @return the member of the set that equals primaryTag or is a prefix of
     *         it followed by '-', or null.
     */
    private String matchTag(String primaryTag) {
        if ((primaryTag == null) || (primaryTag.length() == 0)) {
            return null;
        }
        if (primaryTag.equals("*")) {
            return null;
        }
        Iterator i = tags.iterator();
        // Registration is checked on the trimmed, lower-cased form, the same form the comparison
        // below uses.
        boolean tagIsRegistered = LocaleTags.hasSubtagType(
                3, primaryTag.trim()
                        .toLowerCase(Locale.US));
        primaryTag = primaryTag.trim().toLowerCase(Locale.US);
        while (i.hasNext()) {
            String thisMember = (String) i.next();
            boolean memberIsRegisteredTag = LocaleTags
                    .hasSubtagType(3, thisMember);
            String altTag;
            String altMemberTag;
            // When only one side is registered, compare against the registered form of the other
            if (tagIsRegistered) {
                if (memberIsRegisteredTag) {
                    altMemberTag = thisMember.toLowerCase(Locale.US);
                    altTag = primaryTag;
                } else {
                    altTag = primaryTag;
                    altMemberTag = LocaleTags.lookupRegisteredTag(thisMember)
                            .toLowerCase(Locale.US);
                }
            } else {
                if (memberIsRegisteredTag) {
                    // The looked-up form is used for this member only, so later members are still
                    // compared against the caller's tag.
                    altTag = LocaleTags.lookupRegisteredTag(primaryTag)
                            .toLowerCase(Locale.US);
                } else {
                    altTag = primaryTag;
                }
                altMemberTag = thisMember.toLowerCase(Locale.US);
            }
            if (altTag.equals(altMemberTag)) {
                return thisMember;
            }
            // A member also matches when it is a prefix of the wanted tag followed by '-'. For
            // example, member "en" matches "en-us", but not "eng".
            if (!altTag.startsWith(altMemberTag)) {
                continue;
            }
            if (altMemberTag.length() > altTag.length()) {
                continue;
            }
            // This index is valid because an equal length was handled above, so altTag is strictly
            // longer here.
            if (altTag.charAt(altMemberTag.length()) != '-') {
                continue;
            }
            return thisMember;
        }
        return null;
    }

    /**
     * Strip wildcard subtags from a tag.
     * 
     * @param tag
     * @return the tag without its "*" subtags, "*" if the tag starts with a
     *         wildcard, or "" if nothing remains.
     */
    private String stripWildcards(String tag) {
        if ((tag == null) || (tag.length() == 0)) {
            return "";
        }
        // A leading "*" gives "*", which matchTag rejects. Otherwise "*" subtags are dropped, so
        // "en-*-us" becomes "en-us".
        int tagIndex = tag.indexOf('*');
        if (tagIndex < 0) {
            return tag;
        } else if (tagIndex == 0) {
            return "*";
        }
        StringBuffer buffer = new StringBuffer();
        StringTokenizer tokens = new StringTokenizer(tag, "-");
        int length = 0;
        while (tokens.hasMoreTokens()) {
            String token = tokens.nextToken();
            if (token.equals("*")) {
                continue;
            }
            buffer.append('-').append(token);
            length++;
        }
        if (length > 0) {
            // Skips the leading '-' added before the first kept subtag.
            return buffer.substring(1);
        }
        return "";
    }

    /**
     * Parse a comma separated list of tags.
     * 
     * @param tagCholla
     *            the comma separated list.
     * @return the trimmed tags, in reverse natural order.
     */
    private Set parseTags(String tagCholla) {
        // Reversing the order puts longer tags ahead of their prefixes, for example "en-us" before
        // "en", so findMatch tries the more specific range first. Equal strings collapse into one
        // entry.
        Set languageTags = new TreeSet(new Comparator() {
            @Override
            public int compare(Object left, Object right) {
                return ((String) left).compareTo((String) right) * (-1);
            }
        });
        StringTokenizer tokens = new StringTokenizer(tagCholla, ",");
        while (tokens.hasMoreElements()) {
            String nextTag = ((String) tokens.nextElement()).trim();
            languageTags.add(nextTag);
        }
        return languageTags;
    }

    /**
     * Returns the comma separated list of the tags in the set
     * @return the comma separated list of the tags in the set
     */
    @Override
    public String toString() {
        Iterator it = iterator();
        StringBuffer buffer=new StringBuffer();
        for(;it.hasNext();) {
            buffer.append(it.next());
            if(it.hasNext()) {
                buffer.append(',');
            }
        }
        return buffer.toString();
    }
}

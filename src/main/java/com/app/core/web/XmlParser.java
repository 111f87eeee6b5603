/*
 * A pull-style tag scanner over a StringStream. Each nextTag call moves from position to the next
 * opening tag and records its name and, optionally, its raw attribute text. When the tag's inner
 * text runs straight to its own closing tag, that text becomes value, and position is left after
 * whatever was consumed. depth tracks open tags across calls and tagDepth reports the level of the
 * tag just returned, so nested tags come back one per call in document order. moveToTag repeats
 * nextTag until a name matches, and getAttribute parses the kept attribute text.
 */
package com.app.core.web;

import com.norronex.parser.HtmlEntities;

public class XmlParser {

    private final StringStream stream;
    private int position = 0;
    private String tagName = null;
    private String value = null;
    private int tagDepth = 0;
    private int depth = 0;
    private int nodeCount = 0;
    public int kind;
    private String textBefore = null;
    private boolean keepAttributes = false;
    /**
     * The position at which the last nextTag call began; getText returns the text from here to the
     * current position.
     */
    private int mark = 0;
    private String attributes = null;
    private boolean allowComments = false;

    public String getTextBefore() {
        return textBefore;
    }

    public XmlParser(StringStream aInput) {
        stream = aInput;
    }

    public XmlParser(StringStream aInput, boolean keepAttributes) {
        stream = aInput;
        this.keepAttributes = keepAttributes;
    }

    public void disableAttributes() {
        keepAttributes = false;
    }

    public final String getTagName() {
        return tagName;
    }

    public final String getValue() {
        // Entities are decoded on each call, while the stored value stays raw.
        return HtmlEntities.decodeEntities(value);
    }

    public final int getTagDepth() {
        return tagDepth;
    }

    public final int getNodeCount() {
        return nodeCount;
    }

    public final int getPosition() {
        return position;
    }

    public final String getAttributes() {
        return attributes;
    }

    public final String getText(){
        return stream.substring(mark, position);
    }

    public void enableComments() {
        allowComments = true;
    }

    public final boolean nextTag() {
        int pos = position;

        tagName = null;
        value = "";
        attributes = null;

        nodeCount++;

        kind = 0;
        mark = position;

        for (; stream.hasIndex(pos); pos++) {
            if (stream.charAt(pos) != '<') {
                position = pos;
            } else {
                // Overwritten at each '<' met, so after a return it holds the text from mark up to
                // the last '<' examined.
                textBefore = stream.substring(mark, pos);
                if (stream.charAt(pos + 1) == '/') {
                    depth--;
                    // A closing tag only lowers depth; pos jumps to its '>', and the loop's pos++
                    // steps past it.
                    pos = stream.indexOf('>', pos);
                } else if ((stream.charAt(pos + 1) == '!') && !allowComments) {
                    // comments are skipped unless enabled
                } else if (stream.charAt(pos + 1) == '?') {
                    // declarations are skipped
                } else {
                    // This is an opening tag, or a comment when comments are enabled: the name
                    // runs up to the first space, '>', newline, tab or '/', so <item id='3'> gives
                    // item.
                    depth++;
                    int end = pos;
                    for (int i = pos; stream.hasIndex(i); i++) {
                        if (stream.charAt(i) == ' '
                                || stream.charAt(i) == '>'
                                || stream.charAt(i) == '\n'
                                || stream.charAt(i) == '\t'
                                || stream.charAt(i) == '/') {
                            end = i;
                            break;
                        }
                    }
                    tagName = stream.substring(pos + 1, end);

                    if (stream.charAt(end) != '>') {
                        int newEnd = end;
                        for (int i = end; stream.hasIndex(i); i++) {
                            if (stream.charAt(i) == '>') {
                                newEnd = i;
                                break;
                            }
                        }
                        // With keepAttributes, the text between the name and '>' is kept raw:
                        // id='3' here, and an empty string for <br/>.
                        if (keepAttributes && newEnd > end) {
                            attributes = stream.substring(end + 1, newEnd);
                        }
                        end = newEnd;
                    }

                    // Self-closing tag or comment: depth goes back down at once and value stays empty.
                    if (stream.charAt(end - 1) == '/' || stream.charAt(pos + 1) == '!') {
                        // position moves past the '>' only if that index exists, so at the end of
                        // input it stays on the '>'.
                        position = stream.hasIndex(end + 1) ? end + 1 : end;
                        tagDepth = depth;
                        depth--;
                        return true;
                    } else {
                        boolean cdata = false;
                        boolean prevCdata = false;
                        // CDATA is tracked so a '<' inside it is not taken as a tag; the recorded
                        // start and end let value drop the 9-char <![CDATA[ and 3-char ]]>
                        // markers.
                        int cdataStart = end;
                        int cdataEnd = end;
                        for (int i = end; stream.hasIndex(i); i++) {
                            if (stream.startsWith("<![CDATA[",i)) {
                                cdata = true;
                                prevCdata = true;
                                cdataStart = i;
                            }
                            if (cdata) {
                                if (stream.startsWith("]]>",i)) {
                                    cdata = false;
                                    cdataEnd = i;
                                    i += 3;
                                }
                            }

                            if (!cdata && stream.charAt(i) == '<') {
                                int i2 = stream.hasIndex(i + 1) ? i + 1 : i;
                                if (stream.charAt(i2) == '/') {
                                    String subStr = stream.substring(i + 2, i + 2 + tagName.length());
                                    if (subStr.equals(tagName)) {
                                        // Text is taken only if something lies between '>' and
                                        // '</': for <a>x</a>, end is 2 and i is 4, giving x, while
                                        // for <a></a> i - end is 1 and value stays empty.
                                        if (i - end > 1) {
                                            if (prevCdata) {
                                                value = stream.substring(end + 1, cdataStart)
                                                        + stream.substring(cdataStart + 9, cdataEnd)
                                                        + stream.substring(cdataEnd + 3, i);
                                            } else {
                                                value = stream.substring(end + 1, i);
                                            }
                                        }

                                        int newEnd = stream.indexOf('>', i);
                                        newEnd = stream.hasIndex(newEnd + 1) ? newEnd + 1 : newEnd;

                                        position = newEnd;
                                        tagDepth = depth;
                                        depth--;
                                        return true;
                                    } else {
                                        // XMLErrorToken
                                        tagDepth = depth;
                                        // On a different closing tag, the call returns with an
                                        // empty value and depth still raised, and a later call
                                        // meets that closing tag itself.
                                        position = (stream.hasIndex(end + 1)) ? end + 1 : end;
                                        return true;
                                    }
                                } else {
                                    // When a child tag follows, the call returns with an empty
                                    // value and depth left raised, so for <a><b>y</b></a> a comes
                                    // back at depth 1, then b at depth 2 with value y.
                                    tagDepth = depth;
                                    position = stream.hasIndex(end + 1) ? end + 1 : end;
                                    return true;
                                }
                            }
                        }
                    }
                }
                // Reached after a closing tag, a skipped <! or <?, or an opening tag whose content
                // runs to end of input; scanning resumes at the next character, so only the '<' of
                // a skipped comment or declaration is passed over.
                position = pos;
            }

        }

        return false;
    }

    public final boolean moveToTag(String aString) {
        while (nextTag()) {
            if (tagName.equals(aString)) {
                return true;
            }
        }
        return false;
    }

    public final void reset() {
        // Only the scan state is rewound; the StringStream keeps its buffered text, so a second
        // pass needs no further reads.
        position = 0;
        depth = 0;
        tagName = null;
        value = null;
        nodeCount = 0;
    }

    public final String getAttribute(final String name){
        if (attributes == null) {
            return null;
        }
        String nameFull = name+"=";
        int nameId = attributes.indexOf(nameFull);
        // A match counts only at the very start or after whitespace, so asking for id in
        // data-id='1' id="2" skips the hit at 5 and takes the one at 12.
        while (nameId > 0 && !Character.isWhitespace(attributes.charAt(nameId - 1))) {
            nameId = attributes.indexOf(nameFull, nameId + 1);
        }
        if (nameId != -1){
            // The value starts two chars past the match's =, and the char just before it is taken
            // as the quote: in the example startId is 16, the quote is the double quote at 15, and
            // the close at 17 gives 2.
            int startId = nameId + nameFull.length() + 1;
            char quote = startId <= attributes.length() ? attributes.charAt(startId - 1) : '"';
            int endId = attributes.indexOf(quote, startId);
            // If that quote has no match, a single quote is tried as the closing mark.
            if (endId == -1) {
                endId = attributes.indexOf("'", startId);
            }
            if (endId == -1){
                return null;
            }
            return HtmlEntities.decodeEntities(attributes.substring(startId , endId));
        } else {
            return null;
        }
    }

}

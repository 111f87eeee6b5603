/*
 * For Japanese content where getHeight reports true, turns underlines into overlines by walking
 * the element tree from the document down. Inside an a element that has a child span with a
 * text-decoration declaration, the a's own decoration is set to none and every child element's
 * decoration becomes overline, and the walk goes no deeper there. Elsewhere, runs of adjacent
 * decorated spans have text-decoration:underline rewritten to text-decoration:overline, and then
 * each child is visited in turn.
 */
package com.amazon.conversion.processing;

import java.lang.Character.UnicodeBlock;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;

import com.amazon.conversion.common.ConversionConstants;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.select.Elements;

public class UnderlineToOverlineConverter extends PostProcessTask {
    private static final String TAG_SPAN = "span";
    
    private static final String ATTR_STYLE           = "style";
    private static final String STYLE_TEXT_DECORATION_PREFIX = "text-decoration:";
    private static final String STYLE_UNDERLINE      = STYLE_TEXT_DECORATION_PREFIX + "underline";
    private static final String STYLE_OVERLINE       = STYLE_TEXT_DECORATION_PREFIX + "overline";
    private static final String STYLE_TEXT_DECORATION_NONE     = STYLE_TEXT_DECORATION_PREFIX + "none";
    
    // Set of UnicodeBlocks to check for CJK script.
    private static final Set<UnicodeBlock> UNICODE_CJK_BLOCKS = new HashSet<Character.UnicodeBlock>();
    static {
        UNICODE_CJK_BLOCKS.add(UnicodeBlock.HIRAGANA);
        UNICODE_CJK_BLOCKS.add(UnicodeBlock.KATAKANA);
        UNICODE_CJK_BLOCKS.add(UnicodeBlock.KATAKANA_PHONETIC_EXTENSIONS);
        UNICODE_CJK_BLOCKS.add(UnicodeBlock.CJK_COMPATIBILITY);
        UNICODE_CJK_BLOCKS.add(UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS);
        UNICODE_CJK_BLOCKS.add(UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A);
        UNICODE_CJK_BLOCKS.add(UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B);
        UNICODE_CJK_BLOCKS.add(UnicodeBlock.CJK_COMPATIBILITY_FORMS);
        UNICODE_CJK_BLOCKS.add(UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS);
        UNICODE_CJK_BLOCKS.add(UnicodeBlock.CJK_RADICALS_SUPPLEMENT);
        UNICODE_CJK_BLOCKS.add(UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION);
        UNICODE_CJK_BLOCKS.add(UnicodeBlock.ENCLOSED_CJK_LETTERS_AND_MONTHS);
        UNICODE_CJK_BLOCKS.add(UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS_SUPPLEMENT);
        UNICODE_CJK_BLOCKS.add(UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS);
    }
    
    public UnderlineToOverlineConverter(Document document, String writingMode, String sourceFormat, String contentId, String newDirection) {
        super(document, writingMode, sourceFormat, contentId, newDirection);
    }

    @Override
    public void getWidth() {
        // Convert TTB text.
        if ("JA".equals(language2) && getHeight()) {
            convertRecursive(document);
        }
    }
    
    /**
     * Scans the string one char at a time and returns true at the first char whose block is
     * listed. An empty string returns false.
     */
    static boolean setLanguage(String text) {
        char[] chars = text.toCharArray();
        for (char c : chars) {
            if (isCjkChar(c)) {
                return true;
            }
        }
        
        return false;
    }
    
    // Determines if a character belongs to CJK script.
    private static boolean isCjkChar(char c) {
        UnicodeBlock block = Character.UnicodeBlock.of(c);
        if (UNICODE_CJK_BLOCKS.contains(block)) {
            return true;
        }
        
        return false;
    }

    //This method returns the attribute style with underline converted to overline
    private static String toOverline(String style){
        // Replaces every occurrence of the captured text anywhere in the style with overline, not
        // only at the matched position. When textDecorationPattern finds nothing it returns null,
        // and the caller appends a declaration instead.
        Matcher m = com.amazon.docx.postprocess.ConversionConstants.textDecorationPattern.matcher(style);
        if(m.find()){
            String changed = m.group(1);
            style = style.replace(changed, "overline");
            return style;
        }
        return null;
    }
    
    private void applyOverline(ArrayList<Node> spanStyles){
        int styleSize = spanStyles.size();
        for(int i = 0 ; i < styleSize; i++){
            Node node = spanStyles.get(i);
            String style = node.attr(ATTR_STYLE);
            // This is a literal replace, so only the exact form text-decoration:underline changes.
            // A space after the colon, or another value such as line-through, is left as it is.
            style = style.replace(STYLE_UNDERLINE, STYLE_OVERLINE);
            node.attr(ATTR_STYLE, style);
        }
    }
    
    private void convertRecursive(Element element) {
        Elements children = element.children();
        int cSize = children.size();
        // content marks that the current run of decorated spans has text, and spanStyles holds the
        // spans of that run.
        boolean content = false;
        ArrayList<Node> spanStyles = new ArrayList<Node>();
        
        if (element.nodeName().equals(ConversionConstants.TAG_A)) {
            
            // check for a span tag with style and text-decoration 
            boolean hasDecoration = false;

            for (int i = 0; i < cSize; ++i) {
                Element child = children.get(i);
                String cName = child.nodeName();
                if(cName.equals(TAG_SPAN) && child.hasAttr(ATTR_STYLE) 
                        && child.attr(ATTR_STYLE).contains(STYLE_TEXT_DECORATION_PREFIX)
                        && child.text() != null) {
                    hasDecoration = true;
                    break;
                }
            }
        
            if (hasDecoration) {
                
                //Disable the underline of the parent(a)       
                String styleStr = "";
                
                // An existing style gets a separating semicolon before the none declaration is
                // appended; with no style, the result is just text-decoration:none.
                if(element.hasAttr(ATTR_STYLE)){
                    styleStr = element.attr(ATTR_STYLE);
                    styleStr += ConversionConstants.SEMICOLON;
                }       
                
                element.attr(ATTR_STYLE,styleStr+STYLE_TEXT_DECORATION_NONE);
                
                // Every element child is changed, including ones with no decoration. A child with
                // no style ends up with ";text-decoration:overline".
                for (int i = 0; i < cSize; ++i) {
                    Element child = children.get(i);
                    String childStyle = child.attr(ATTR_STYLE);
                    String overline   = toOverline(childStyle);
                    if(overline!=null){
                        child.attr(ATTR_STYLE,overline);
                    }else{
                        overline = childStyle + ConversionConstants.SEMICOLON + STYLE_OVERLINE;
                        child.attr(ATTR_STYLE,overline);
                    }
                }
            }
            content = false;
            // Returning here leaves the descendants of the a untouched beyond the direct children
            // handled above.
            return;
        }
        
        // children() lists only elements, so text between spans does not break a run, but any
        // other element does. With span, span, p, span, the first two are rewritten when p is
        // reached and the last after the loop.
        for (int i = 0; i < cSize; ++i) {
            Element child = children.get(i);
            String cName = child.nodeName();
            
            if(cName.equals(TAG_SPAN) && child.hasAttr(ATTR_STYLE) 
                    && child.attr(ATTR_STYLE).contains(STYLE_TEXT_DECORATION_PREFIX)){
                
                spanStyles.add(child);
                
                if(child.text() != null){
                    content = true;     
                }
            }else{
                if (content) {
                    applyOverline(spanStyles);
                }
                
                content = false;
                spanStyles.clear();
            }
        }
        
        // Flushes a run that reaches the last child.
        if (content) {
            applyOverline(spanStyles);
        }
        
        content = false;
        spanStyles.clear();
        // Recursion comes after this level is rewritten, and every child is visited, including the
        // spans just changed.
        for (int i = 0; i < cSize; ++i) {
            Element child = children.get(i);
            convertRecursive(child);
        }
    }
}

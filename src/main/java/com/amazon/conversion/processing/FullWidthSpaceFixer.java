/*
 * Finds text whose directly enclosing span declares, in its inline style, a font family from a
 * fixed set of CJK font names, and replaces every ASCII space in that text with an ideographic
 * full-width space. getWidth walks the inherited document in two phases. First a visitor collects
 * the matching text nodes. Then each collected node is swapped for a new TextNode built by
 * toFullWidthSpaces. Collecting first keeps the tree unchanged while it is being walked.
 */
package com.amazon.conversion.processing;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;

import com.amazon.docx.postprocess.ConversionConstants;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;
import org.jsoup.select.NodeTraversor;
import org.jsoup.select.NodeVisitor;

public class FullWidthSpaceFixer extends PostProcessTask{
    // Include the look up table.
    static final Set<String> fullWidthFontNames = Collections.unmodifiableSet(new HashSet<String>() {{
        add("MS Mincho");
        add("MS 明朝");
        add("MS PMincho");
        add("MS P明朝");
        add("MS Gothic");
        add("ＭＳ ゴシック");
        add("MS PGothic");
        add("ＭＳ Ｐゴシック");
        add("MS UI Gothic");
        add("MS UI ゴシック");

        add("FangSong Regular");
        add("仿宋体");
        add("FangSong_GB2312");
        add("仿宋_GB2312");
        add("FZShuTi Regular");
        add("方正舒体]");
        add("FZYaoTi Regular");
        add("方正姚体");
        add("KaiTi Regular");
        add("楷体");
        add("KaiTi_GB2312");
        add("楷体_GB2312");
        add("LiSu Regular");
        add("隶书");
        add("Microsoft YaHei");
        add("微软雅黑");
        add("NSimSun Regular");
        add("新宋体");
        add("SimHei Regular");
        add("黑体");
        add("SimSun Regular");
        add("中易宋体");
        add("宋体");
        add("SimSun-ExtB Regular");
        add("宋體ExtB");
        add("STCaiyun Regular");
        add("华文彩云");
        add("STFangsong Regular");
        add("华文仿宋");
        add("STHupo Regular");
        add("华文琥珀");
        add("STKaiti Regular");
        add("华文楷体");
        add("STLiti Regular");
        add("华文隶书");
        add("华文隶书");
        add("STSong Regular");
        add("华文宋体");
        add("STXihei Regular");
        add("华文细黑");
        add("STXingkai Regular");
        add("华文行楷");
        add("STXinwei Regular");
        add("华文新魏");
        add("STZhongsong Regular");
        add("华文中宋");
        add("YouYuan Regular");
        add("幼圆");
    }
    });
    private static final Logger log = LogManager.getLogger(FullWidthSpaceFixer.class);

    public FullWidthSpaceFixer(Document document, String language, String writingMode, String styleMapPath, String imageResolution) {
        super(document, language, writingMode, styleMapPath, imageResolution);
    }

    @Override
    public void getWidth() {
        // Text nodes to be replaced
        final List<TextNode> textNodes = new ArrayList<TextNode>();

        NodeTraversor.traverse(new NodeVisitor() {
            @Override
            public void head(Node node, int depth){
                //For all text nodes having font-family style in the document..
                if  (node instanceof TextNode) {
                    //Get father node for element style
                    Node parent_node = node.parent();
                    //Check parent node is a span and has style
                    if(parent_node!=null && parent_node.nodeName().equals("span") && parent_node.hasAttr("style")){
                        String elementStyle = parent_node.attr("style");
                        // Only the first match of the shared font-family pattern is tested, and
                        // its first group is compared whole with the set.
                        Matcher fontFamilyMatcher = ConversionConstants.fontFamilyPattern.matcher(elementStyle);
                        if (fontFamilyMatcher.find()&&fullWidthFontNames.contains(fontFamilyMatcher.group(1))){
                            textNodes.add((TextNode) node);
                        }
                    }
                }
            }

            @Override
            public void tail(Node node, int depth) {
            }
        }, document);

        // Replace the collected nodes with their full width space versions
        for(int i = 0; i < textNodes.size(); i++) {
            TextNode oldtxtnode = textNodes.get(i);
            String newText = toFullWidthSpaces(oldtxtnode.getWholeText());
            TextNode newtxtnode = new TextNode(newText);
            log.debug("Old text node: " + oldtxtnode.getWholeText() + " New text node: " + newtxtnode.text()+" URI: "+document.baseUri());
            // The new node takes the old one's place under the same parent, so the span and its
            // style stay intact.
            oldtxtnode.replaceWith(newtxtnode);
        }
    }

    // Function for converting spaces of a text to full width spaces
    private String  toFullWidthSpaces(String text){
        StringBuilder str = new StringBuilder();
        // Loop through each character of the text
        for(int i=0; i<text.length();i++){
            // Get the character
            char c = text.charAt(i);
            if (c == (char)0x0020){
                // Append a full width white space instead.
                str.append((char)0x3000);
            }else{
                str.append(c);
            }
        }
        return str.toString();
    }
}

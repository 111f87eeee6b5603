/*
 * Gathers font, color, background and character-usage statistics while a caller walks an HTML
 * document: startElement runs on entering each element with its computed style, recordText runs
 * for each text node, endElement runs on leaving, and finish runs afterwards. A stack of resolved
 * FontFace descriptors supplies the family, sizes and matched font file for each piece of text,
 * and character BitSets are kept per family and per matched font file. Inside body, while
 * collecting is on, a tree of family scopes is built and then pruned as elements close, and the
 * color and background stacks set the UsageFlags. Faces are matched only against those already
 * merged in through describeFonts. After the walk, collectFontFileStats compares the characters
 * used under each font file with the characters that file contains.
 */
package com.amazon.css;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontFormatException;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.TextNode;
import org.w3c.dom.css.CSSStyleDeclaration;

public class FontUsageCollector {
	/**
	 * Root of the family-scope tree, created on entering body; its parent points to itself, which
	 * is how the other methods tell it apart.
	 */
	FamilyScope      root;
	/**
	 * Scope that body text is counted against; it stays null until body is entered while
	 * collecting, and finish sets it back to null.
	 */
	FamilyScope      currentScope;
    /**
     * Font files whose latest match in computeDescriptor was the only face found and had a blank
     * font size; collectFontFileStats treats only these as reliable.
     */
    private Set<String>                       uniqueFontKeys;
    /**
     * Font files of the faces stored under the empty-string key of each map passed to
     * describeFonts; getFontFiles returns this set.
     */
    private Set<String>                       unmatchedKeys;
	/**
	 * Resolved descriptors of open elements; an entry is pushed only when computeDescriptor
	 * returns non-null, and endElement pops only when the top entry belongs to the closing
	 * element.
	 */
	private Stack<FontStackEntry>             scopeStack;
	/**
	 * Per family key: the total number of non-space characters recorded, repeats included.
	 */
	private Map<String, Integer>              charCountsByFont;
	/**
	 * Per family key: the set of distinct characters recorded.
	 */
	private Map<String, BitSet>               charSetsByFont;
	/**
	 * Per matched font file: the set of distinct characters recorded, later compared against the
	 * file's own character set.
	 */
	private Map<String, BitSet>               charSetsByStyle;
	private Map<String, Integer>              charCounts;
	/**
	 * Font-family name with quotes removed, mapped to the face sets merged in by describeFonts;
	 * its keys are the names that pickFamily accepts.
	 */
	private HashMap<String, Map<String, Set<FontFace>>> fontDescriptors;
	/**
	 * Character totals keyed by the descriptor's parentFontSize value, or by the default size when
	 * none is set.
	 */
	private Map<String, Long>                 charsByFontSize;
	private Map<String, Long>                 charsByBaseSize;
	/**
	 * Font size of the html element's descriptor, passed to resolveSize for every later explicit
	 * size; it is cleared once the font stack empties.
	 */
	private String                            htmlFontSize;
	/**
	 * Character totals per family list across all body scopes with that list; each list is seeded
	 * with zero when its scope is pushed.
	 */
	private Map<ArrayList<String>, Long>      charCountsByFamily;
	/**
	 * Characters held directly by the body's root scope, keyed by the root's family list, and
	 * added to when body ends.
	 */
	private Map<ArrayList<String>, Long>      bodyCharCountsByFamily;
	/**
	 * Family lists of the pruned scope tree grouped by depth, with the root at depth 1.
	 */
	private HashMap<Integer, Set<ArrayList<String>>> familyListsByDepth;
	/**
	 * Family lists of scopes that held no text of their own but had child scopes when they were
	 * spliced out of the tree.
	 */
	private Set<ArrayList<String>>            familyListsNested;
	/**
	 * Text colors in effect, each tied to the element that set it.
	 */
	private Stack<ColorEntry> colorStack;
	/**
	 * Open background scopes that have a color or an image.
	 */
	private Stack<BackgroundEntry> backgroundStack;

	/**
	 * Values of the amznid attribute of elements started while the current color counts as dark
	 * and a background scope is open.
	 */
	private Set<String> coloredIds;
	/**
	 * Values of the amznid attribute of elements with a white, image-free background nested in a
	 * colored or image background.
	 */
	private Set<String> hiddenTextIds;
	/**
	 * Values of the amznid attribute of elements with a white background and no enclosing
	 * background scope.
	 */
	private Set<String> whiteBackgroundIds;


	/**
	 * Deduplicated pairs of parent and child family lists for scopes at least two levels below the
	 * root.
	 */
	private Summary styleRules;
	
   private static final String FONT_STYLE_VALUES = "normal|italic|oblique";
    /**
     * Values that can be used for font-weight.
     */
    private static final String FONT_WEIGHT_VALUES = "normal|bold(?:er)?|lighter|100|200|300|400|500|600|700|800|900";
    /**
     * Values that can be used for font-variant.
     */
    private static final String FONT_VARIANT_VALUES = "normal|small-caps";
    /**
     * Pattern for any number.
     */
    private static final String NUMBER_PATTERN = "[+]?\\d*[.]?\\d*";
    /**
     * Pattern for length or number.
     */
    private static final String LENGTH_OR_NUMBER_PATTERN = NUMBER_PATTERN + "(?:pt|px|rem|%|em)?";
    /**
     * Pattern for length.
     */
    private static final String LENGTH_PATTERN = NUMBER_PATTERN + "(?:pt|px|rem|%|em)";
    /**
     * Pattern to handle CSS rule contents like
     * 
     * <pre>
     *  font: &lt;font-style&gt; || &lt;font-variant&gt; || &lt;font-weight&gt; &lt;font-size&gt;[/&lt;line-height&gt;] &lt;font-family&gt;[,&lt;family&gt;]*
     * </pre>
     * 
     * This pattern has 3 groups:
     * <ol>
     * <li>All of the style-variant-weight values that precede the font-size.</li>
     * <li>The font-size.</li>
     * <li>The font-family list.</li>
     * </ol>
     */
    private static final Pattern FONT_SHORTHAND_PATTERN = Pattern
            .compile("((?:(?:" + FONT_STYLE_VALUES + "|" + FONT_WEIGHT_VALUES + "|" + FONT_VARIANT_VALUES
                    + ")\\s*)*)((?:" + LENGTH_PATTERN + ")|(?:xx-small|x-small|small|medium|large|x-large|xx-large))\\s*[/]?\\s*(?:"
                    + LENGTH_OR_NUMBER_PATTERN + ")?" + "((?:\\s*(?:[\"']|&quot;|&#34;|&#x22;)?.+?(?:[\"']|&quot;|&#34;|&#x22;)?\\s*[,]?)+)");
	private static final String HTML_TAG = "html";
	private static final String SYSTEM_DEFAULT_FONT_KEY = "system_default_font";
	private static final String DEFAULT_FONT_SIZE_KEY = "default_fontsize";
	private static final String DEFAULT_FONT_SIZE = "1.00em";
	private static final String INHERIT = "inherit";
	private static final String NOT_AVAILABLE = "n/a";
   /**
    * Generic family names that pickFamily accepts without a described face; the test ignores case.
    */
   private static final Set<String> GENERIC_FAMILIES = new HashSet<String>(Arrays.asList("serif", "sans-serif", "cursive", "fantasy", "monospace"));
   /**
    * Static and shared by every instance: active gates startElement, endElement and recordText as
    * a whole.
    */
   private static boolean active;
   /**
    * Static too: inside body it also gates the family-scope tree and the per-tag character counts.
    */
   private static boolean collecting = false;
   /**
    * These tag flags are set when the tag starts and cleared when any tag of the same name ends,
    * or when body ends; a nested pre therefore clears inPre at its own end.
    */
   private boolean inBody;
   private boolean inPre;
   private boolean inCode;
   private boolean inSamp;
   private boolean inTt;
   /**
    * Static, so constructing any collector replaces the flags that getUsageFlags returns for every
    * instance.
    */
   private static UsageFlags flags;
   /**
    * Set by fontFamilyFor when the element names its own family, and read by pushFamilyScope
    * straight after that call.
    */
   private boolean familyFromStyle;
   

	/**
	 * Text color set by an element, in effect until that element ends; the color may be null.
	 */
	private static class ColorEntry {
		public Color color;
		public Element element;

		public ColorEntry(Color color, Element element) {
			this.color   = color;
			this.element = element;
		}
	}

	/**
	 * Ties a descriptor to the element that opened it, so endElement pops only for the owning
	 * element.
	 */
	private static class FontStackEntry {
		public FontFace descriptor;
		public Element element;

		public FontStackEntry(FontFace descriptor, Element element) {
			this.descriptor = descriptor;
			this.element    = element;
		}
	}
	
	/**
	 * Background opened by an element; backgroundColor may be null when only an image is set.
	 */
	private static class BackgroundEntry {
		Element element;
		boolean hasBackgroundImage;
		Color backgroundColor;
		
		public BackgroundEntry(Element element, boolean hasBackgroundImage, Color backgroundColor) {
			this.element= element;
			this.hasBackgroundImage=hasBackgroundImage;
			this.backgroundColor=backgroundColor;
		}
	}


	/**
	 * Report for one font file: character counts from the file compared with those used in styled
	 * text, plus the estimated savings.
	 */
	public static class FontFileStats {
		public final String filename;
		public final String psName;
		public final int numChars;
		public final int numMissing;
		public final int numUnused;
		public final int size;
		public final int savePercent;
		public final int saveSizeK;
		public final boolean isCFF;
		public final boolean used;
		public final boolean isReliable;

		public FontFileStats(String filename) {
			// Gives zero counts, psName "n/a", not CFF, unused and unreliable; with 0/0 the
			// savings work out to 100 percent and the whole file size in KB.
			this(filename, "n/a", 0, 0, 0, false, false, false);
		}

		public FontFileStats(String filename, String psName, int numChars, int numMissing, int numUnused, boolean isCFF, boolean used, boolean isReliable) {
         this.filename = filename;
			this.psName = psName;
			this.numChars = numChars;
			this.numMissing = numMissing;
			this.numUnused = numUnused;
			// Size in bytes of the file on disk, truncated to int; File.length gives 0 when the
			// file does not exist.
			this.size = (int)(new File(filename).length());
			// Adding Double.MIN_VALUE keeps 0/0 from becoming NaN. Example: 300 unused of 1200
			// characters in an 80000-byte file gives 0.25*80000/1024 = 19 K and a savePercent of
			// 25.
			this.saveSizeK = (int) ((numUnused + Double.MIN_VALUE) / (numChars + Double.MIN_VALUE) * size / 1024.0);
			this.savePercent= (int) ((numUnused + Double.MIN_VALUE) / (numChars + Double.MIN_VALUE) * 100.0);
			this.isCFF = isCFF;
			this.used = used;
			this.isReliable = isReliable;
		}

		@Override
		public String toString() {
			return "FontFileStats [filename=" + filename + ", psName=" + psName + ", numChars=" + numChars
					+ ", numMissing=" + numMissing + ", numUnused=" + numUnused + ", size=" + size
					+ ", savePercent=" + savePercent + ", saveSizeK=" + saveSizeK + ", isCFF=" + isCFF + ", used=" + used + ", isReliable=" + isReliable + "]";
		}
	}

	/**
	 * Collects FamilyPair rules and drops duplicates by their string form.
	 */
	public static class Summary {
	    public      Set<FamilyPair> rules = new HashSet<FamilyPair>();
	    private Set<String> ruleKeys = new HashSet<String>();

	    public void addRule(FamilyPair rule) {
            // FamilyPair does not override equals, so the set alone would keep pairs with equal
            // lists; ruleKeys compares their toString text instead.
            if (!ruleKeys.contains(rule.toString())) {
                rules.add(rule);
                ruleKeys.add(rule.toString());
            }
        }

	    /**
	     * Matches on the child family list only, through its string form, whatever the ancestors
	     * are; [arial] and [Arial] do not match.
	     */
	    public Set<FamilyPair> getRemoveItems(ArrayList<String> families) {
	        Set<FamilyPair> ret = new HashSet<FamilyPair>();
	        for (FamilyPair rule : rules) {
	            if (rule.families.toString().equals(families.toString()))
	                ret.add(rule);
	        }
	        return ret;
	    }
	}
	
	/**
	 * Pairs a scope's parent family list with its own family list; toString joins the two list
	 * strings.
	 */
	public static class FamilyPair {
        public ArrayList<String> ancestorFamilies;
        public ArrayList<String> families;

        public FamilyPair(ArrayList<String> ancestorFamilies, ArrayList<String> families) {
            this.ancestorFamilies = ancestorFamilies;
            this.families         = families;
        }

        @Override
        public String toString() {
            return ancestorFamilies.toString() + families.toString();
        }
	}
	
	/**
	 * Node of the family-scope tree; charCount holds only the characters recorded while this scope
	 * was current, not those of its descendants.
	 */
	private static class FamilyScope {
		FamilyScope parent = null;
		ArrayList<FamilyScope> children = new ArrayList<FamilyScope>();
		ArrayList<String> families = null;
		long charCount = 0;
		Element element;
	}
	
	/**
	 * Mutable results of a walk; because the instance is static, every collector sees the same
	 * flags.
	 */
	public static class UsageFlags {
		public boolean            htmlFamilySet            = false;
		public boolean            genericFamilyUnstyled    = false;
		public boolean            coloredTextOnBackground  = false;
		public boolean            fontFaceAttr             = false;
		public boolean            fontColorAttr            = false;
		public boolean            fontPropertySet          = false;
		public boolean            coloredText              = false;
		public boolean            multipleFamilySources    = false;
		public boolean            multipleColorSources     = false;
		public boolean            rgbColor                 = false;
		public boolean            textWithoutBackground    = false;
		public boolean            inheritedFamilyUsed      = false;
		public boolean            preTagSeen               = false;
		public boolean            codeTagSeen              = false;
		public boolean            backgroundScopeMismatch  = false;
		public boolean whiteOnColoredBackground;
		public Map<String, Integer> tagCharCounts        = new HashMap<String, Integer>();
		
		public UsageFlags() {
			// Pre-filled with zero so that recordText can add to these entries without a null
			// check.
			tagCharCounts.put("pre", 0);
			tagCharCounts.put("code", 0);
			tagCharCounts.put("samp", 0);
			tagCharCounts.put("tt", 0);
			whiteOnColoredBackground = false;
		}
	}

	public FontUsageCollector() {
		// Uses a new scope stack and character map.
		this(new Stack<FontStackEntry>(), new HashMap<String, BitSet>());
	}

	/**
	 * The given stack and map are used as they are, so the caller sees every push and character
	 * marked during the walk.
	 */
	public FontUsageCollector(Stack<FontStackEntry> scopeStack, Map<String, BitSet> charSetsByFont) {
		this.scopeStack        = scopeStack;
		this.charSetsByFont    = charSetsByFont;
		this.charCountsByFont  = new HashMap<String, Integer>();
		this.charCounts        = new HashMap<String, Integer>();
		this.fontDescriptors   = new HashMap<String, Map<String,Set<FontFace>>>();
		this.charSetsByStyle   = new HashMap<String, BitSet>();
        this.unmatchedKeys     = new HashSet<String>();
        this.uniqueFontKeys    = new HashSet<String>();
        this.charsByFontSize   = new HashMap<String, Long>();
		this.charsByBaseSize   = new HashMap<String, Long>();
		this.htmlFontSize      = "";
		this.charCountsByFamily = new HashMap<ArrayList<String>, Long>();
		this.bodyCharCountsByFamily = new HashMap<ArrayList<String>, Long>();
		inTt=false;
		inSamp=false;
		inCode=false;
		inPre=false;
		inBody = false;
		this.familyListsNested  = new HashSet<ArrayList<String>>();
		this.familyListsByDepth = new HashMap<Integer, Set<ArrayList<String>>>();
		currentScope = null;
		root = null;
		colorStack=new Stack<ColorEntry>();
		backgroundStack = new Stack<BackgroundEntry>();
		flags = new UsageFlags();
		styleRules = new Summary();
		familyFromStyle = false;
		coloredIds= new HashSet<String>();
		hiddenTextIds = new HashSet<String>();
		whiteBackgroundIds = new HashSet<String>();
	}


	private Color parseFontColor(Element node, CSSStyleDeclaration descriptor ) {
		int colorSourceCount=0;
		String colorString="";
		boolean sawRgb = false;
		// Only a font element's color attribute counts as a source; a color attribute on any other
		// tag is ignored.
		if (node.nodeName().equalsIgnoreCase("font") && node.hasAttr("color")) {
			colorSourceCount++;
			colorString  = node.attr("color");
			if ( colorString.trim().toLowerCase().startsWith("rgb"))
			    sawRgb = true;
		}
		String propertyColor = CssParserSupport.getValue(descriptor, "color");
		// A color property overrides the font color attribute; the rgb flag is set only when the
		// attribute is the sole source and uses rgb, and is not cleared here.
		if (!propertyColor.isEmpty()) {
			colorSourceCount++;
			colorString = propertyColor;
		}
		else if (sawRgb) {
		    flags.rgbColor = true;
		}
		// Example: a font tag with color="red" and style color:blue has two sources, sets the
		// flag, and the blue value is parsed.
		if (colorSourceCount > 1)
			flags.multipleColorSources=true;

		return CssColor.parse(colorString, ",,,");
	}


	public void startElement(Element node, CSSStyleDeclaration fontDescriptor) {
		if (!active)
			return;
		// Resolved first, against the current top of scopeStack, so the descriptor combines this
		// element's style with what it inherits.
		FontFace descriptor = computeDescriptor(node, fontDescriptor);

		// inBody must be set before pushFamilyScope runs, because that call creates the root scope
		// for body itself.
		if (node.tagName().equalsIgnoreCase("body"))
			inBody=true;

		if (node.tagName().equalsIgnoreCase("pre"))
			inPre=true;

		if (node.tagName().equalsIgnoreCase("code"))
			inCode=true;

		if (node.tagName().equalsIgnoreCase("samp"))
			inSamp=true;

		if (node.tagName().equalsIgnoreCase("tt"))
			inTt=true;

		// A null descriptor means the element sets no font property, so its text keeps using the
		// enclosing entry.
		if (null != descriptor) {
			FontStackEntry entry = new FontStackEntry(descriptor, node);
			scopeStack.push(entry);
			if (node.tagName().equals(HTML_TAG)) {
				htmlFontSize = descriptor.parentFontSize;  // use the root html font size for all children that set font-size relative to it (e.g. rem)
				if (!StringUtils.isBlank(entry.descriptor.fontFamily))
					flags.htmlFamilySet = true;
			}
		}

		// Needs collecting to be on when body starts; otherwise currentScope stays null, and the
		// scope code here and in recordText depends on it.
		if (inBody && collecting)
			this.pushFamilyScope(node, fontDescriptor);


		if (inPre && null != currentScope) {
			// These logs read currentScope.families, so they run only once pushFamilyScope has
			// set it, which needs inBody and collecting.
			LogManager.getLogger(FontUsageCollector.class).info("Pre Tag with Font Family : " + currentScope.families.toString());
		}
		if (inCode && null != currentScope) {
			LogManager.getLogger(FontUsageCollector.class).info("Code Tag with Font Family : " + currentScope.families.toString());
		}
		if (inSamp && null != currentScope) {
			LogManager.getLogger(FontUsageCollector.class).info("Samp Tag with Font Family : " + currentScope.families.toString());
		}
		if (inTt && null != currentScope) {
			LogManager.getLogger(FontUsageCollector.class).info("tt Tag with Font Family : " + currentScope.families.toString());
		}

		if (inBody) {
			// Background and color stacks are kept only inside body; elements outside body never
			// open scopes on them.
			BackgroundEntry background = backgroundScopeFor(node, fontDescriptor);
			if (null != background) {
				if (!background.hasBackgroundImage && Color.WHITE.equals(background.backgroundColor)) {  // We are in a white background scope
					// A top-level white background is recorded but not pushed, so it neither opens
					// a scope nor counts as a background for text.
					if (backgroundStack.isEmpty() ) {  // No enclosing background scope
						whiteBackgroundIds.add(node.attr("amznid"));
					}
					else if(!backgroundStack.peek().hasBackgroundImage && Color.WHITE.equals(backgroundStack.peek().backgroundColor))   {  // White subscope within a white background
						
					}
					else {   // colored background scope for white background subscope
						// Pushed so the hidden-text case lasts until this element ends; a white
						// scope inside a white one is neither pushed nor recorded.
						backgroundStack.push(background);
						flags.whiteOnColoredBackground = true;
						hiddenTextIds.add(node.attr("amznid"));
					}
				}
				else {
					// Colored and image backgrounds are always pushed, whatever encloses them.
					backgroundStack.push(background);
				}
			}

			Color color = parseFontColor(node, fontDescriptor);
			// The first element in body always opens a color entry, even with a null color; this
			// is the single null entry that recordText looks for.
			if (colorStack.isEmpty())
				colorStack.push(new ColorEntry(color, node));
			else if (null != color ) {
				// A new color is pushed only when it differs from the top; over a dark top only a
				// non-dark color is pushed, so a change between two dark colors keeps the earlier
				// entry.
				if (null != colorStack.peek().color) {
					if (!colorStack.peek().color.equals(color)) {
						if (CssColor.isDark(colorStack.peek().color)) {
							if (!CssColor.isDark(color))
								colorStack.push(new ColorEntry(color, node));
						}
						else {
						    // A change from a non-dark top to a dark color with no open background
						    // sets genericFamilyUnstyled.
						    if (CssColor.isDark(color) && backgroundStack.isEmpty())
						        flags.genericFamilyUnstyled = true;
						    colorStack.push(new ColorEntry(color, node));
						}
					}
				}
				else
					colorStack.push(new ColorEntry(color, node));
			}
		}
		if (node.tagName().equalsIgnoreCase("font")) {
			if (node.hasAttr("face"))
				flags.fontFaceAttr  = true;
			if (node.hasAttr("color"))
				flags.fontColorAttr = true;
		}
		// A non-empty font shorthand on any element, inside or outside body, sets fontPropertySet.
		if (!StringUtils.isEmpty(fontDescriptor.getPropertyValue("font")))
			flags.fontPropertySet=true;
		
		if (node.tagName().equalsIgnoreCase("pre")) 
			flags.preTagSeen = true;

		if (node.tagName().equalsIgnoreCase("code")) 
			flags.codeTagSeen = true;
		
		// Checked after this element's color and background were pushed, so the element's own
		// settings count.
		if (CssColor.isDark(currentColor()) && hasBackground())
		    coloredIds.add(node.attr("amznid"));
	}
	
	/**
	 * Returns the live coloredIds set, not the font names; later elements keep adding to it.
	 */
	public Set<String> getFontNames() {
		return coloredIds;
	}
	/**
	 * Returns the live hiddenTextIds set.
	 */
	public Set<String> getFontSetC() {
		return hiddenTextIds;
	}
	/**
	 * Returns the live whiteBackgroundIds set.
	 */
	public Set<String>   getFontSetB() {
		return whiteBackgroundIds;
	}
	/**
	 * Returns a background scope for the element, or null when it sets neither a usable color nor
	 * an image.
	 */
	private BackgroundEntry backgroundScopeFor(Element node, CSSStyleDeclaration descriptor) {
		boolean hasColor = false;
		boolean hasImage = false;
		Color color = null;
		if (descriptor.getPropertyValue("background-color") != ""  || descriptor.getPropertyValue("background-image") != "") {
			if (descriptor.getPropertyValue("background-color") != "") {
				String colorStr = StringUtils.replaceEach(descriptor.getPropertyValue("background-color"), new String[]{"\"", "'", "&quot;"}, new String[]{"", "", ""});
				
				// inherit counts only when the parent element is the one that opened the top
				// background scope; otherwise the element contributes no color.
				if (colorStr.trim().equalsIgnoreCase(INHERIT)) {
					if (!backgroundStack.isEmpty() && node.parent() == backgroundStack.peek().element) {
						hasColor = backgroundStack.peek().backgroundColor != null;
					}
				} else {
					color = CssColor.parse(colorStr, ",,,");
					// A transparent color, or one that CssColor.parse cannot turn into a Color,
					// does not count as a background color.
					if (!colorStr.equalsIgnoreCase("transparent") && null != color) {
						hasColor = true;
					}
				}
			}
			
			if (descriptor.getPropertyValue("background-image") != "") {
				String imageStr = StringUtils.replaceEach(descriptor.getPropertyValue("background-image"), new String[]{"\"", "'", "&quot;"}, new String[]{"", "", ""});
				if (imageStr.trim().equalsIgnoreCase(INHERIT)) {
					if (!backgroundStack.isEmpty() && node.parent() == backgroundStack.peek().element) {
						hasImage = backgroundStack.peek().hasBackgroundImage;
					}
				}else {
					hasImage = true;
				}
			}
		}
		// An image opens a scope even on body and with a null color.
		if (hasImage)
			return new BackgroundEntry(node, true, color);
		else if (hasColor) {
		    // A color alone on body opens no scope, so body's own color never counts as a
		    // background.
		    if (node.tagName().equalsIgnoreCase("body"))  // Don't create one for body
		        return null;
		    else
		        return new BackgroundEntry(node, false, color);
		} else {
		    return null;
		}			
	}


	/**
	 * Chooses the element's family list from the font face attribute, the font-family property and
	 * the font shorthand, with later sources replacing earlier ones; otherwise it returns the
	 * current scope's list.
	 */
	public ArrayList<String> fontFamilyFor(Element node, CSSStyleDeclaration fontDescriptor) {
		int fontFamilySourceCount = 0;
		String attrFam = "";
		String shortHandFam = null;
		String styleFam = CssParserSupport.getValue(fontDescriptor, "font-family");
		if (node.nodeName().equalsIgnoreCase("font") && node.hasAttr("face")) {
			attrFam = node.attr("face");
			fontFamilySourceCount++;
		}
		if (!StringUtils.isEmpty(styleFam)) {
			attrFam = styleFam;
			fontFamilySourceCount++;
		}

		String shortHand = CssParserSupport.getValue(fontDescriptor, "font");

		// Example: for "bold 12px/1.5 Arial, sans-serif", group 3 is the text after the line
		// height, which is trimmed and split into [arial, sans-serif].
		Matcher matcher = FONT_SHORTHAND_PATTERN.matcher(shortHand);
		if (matcher.find()) {
			shortHandFam = matcher.group(3);
		}

		if (!StringUtils.isEmpty(shortHandFam)) {
			attrFam= shortHandFam;
			fontFamilySourceCount++;
		}
		// Counts sources that were actually present, so a face attribute together with a
		// font-family property sets this flag.
		if (fontFamilySourceCount > 1)
			flags.multipleFamilySources=true;

		// With no scope yet the fallback is [""]; otherwise it is the current scope's own list
		// object, shared rather than copied.
		ArrayList<String> parentFamily = new ArrayList<String>();
		if (currentScope == null)
			parentFamily.add("");
		else
			parentFamily = currentScope.families;
		if (!StringUtils.isEmpty(attrFam)) 
			attrFam=attrFam.trim();
		// A value that becomes empty once quotes are removed, or is inherit, keeps the inherited
		// list.
		if (!attrFam.isEmpty() && !stripQuotes(attrFam).isEmpty() && !"inherit".equalsIgnoreCase(attrFam)) {
			parentFamily = splitFamilies(attrFam);						
			familyFromStyle = true;
		}
		else
			familyFromStyle = false;
		return parentFamily;
		
	}

	private void pushFamilyScope(Element node, CSSStyleDeclaration fontDescriptor) {
		ArrayList<String> families = fontFamilyFor(node, fontDescriptor);
		
		// Body always starts a new root, and any earlier tree is dropped.
		if (node.tagName().equalsIgnoreCase("body")) {
			root = new FamilyScope();
			root.parent = root;
			root.families = families;
			root.element  = node;
			currentScope = root;
		}
		else {
			// A new scope is opened only when the list differs, ignoring case; an element with the
			// same families stays in the current scope and does not close it at its end.
			if (!sameFamilies(currentScope.families, families)) {
				FamilyScope scope = new FamilyScope();
				scope.parent = currentScope;
				scope.families = families;
				scope.element  = node;
				currentScope.children.add(scope);
				currentScope = scope;
			}
			// The element names its own family, yet the scope is still the root, so its list
			// matches body's.
			if (familyFromStyle && currentScope == root ) {
				flags.inheritedFamilyUsed = true;
			}
		}

		// Example: body [a] > div [b] > p [c] adds the pair [b][c]; the div scope, one level below
		// the root, adds no pair.
		if ( currentScope != root && currentScope.parent != root) {
            styleRules.addRule(new FamilyPair(currentScope.parent.families, currentScope.families));
		}
		
		// Keyed by list content, because ArrayList equality compares elements, so scopes with
		// equal lists share one total.
		if (null == charCountsByFamily.get(families))
			charCountsByFamily.put(families, 0L);
	}
	
	/**
	 * Returns the live map of the root's own characters per body family list.
	 */
	public Map<ArrayList<String>, Long> getGlyphCounts() {
		return bodyCharCountsByFamily;
	}

	public void endElement(Element node) {
		// Since computeDescriptor never returns null while the stack is empty, the first element
		// started is always pushed; nothing is unwound before that point or after that element
		// ends.
		if (!active || scopeStack.isEmpty())
			return;
		if (scopeStack.peek().element == node)
			scopeStack.pop();
		if (scopeStack.isEmpty())
			htmlFontSize = "";

		// Color and background entries are popped only when the closing element opened them.
		if (!colorStack.isEmpty() && colorStack.peek().element == node)
			colorStack.pop();

		if (!backgroundStack.isEmpty() && backgroundStack.peek().element == node)
			backgroundStack.pop();

		// Only the element that opened the current scope closes it; elements that shared their
		// parent's families leave currentScope unchanged.
		if (inBody && collecting && null != currentScope && currentScope.element == node) {
			if (node.tagName().equalsIgnoreCase("body")) {
				inBody = false;
				inTt = false;
				inSamp = false;
				inCode = false;
				inPre = false;
			
				// Only the root's own characters go into this map, added to any total from an
				// earlier body.
				Long charCount = bodyCharCountsByFamily.get(this.root.families);
				if (null == charCount)
					charCount = 0L;
				charCount += this.root.charCount;
				bodyCharCountsByFamily.put(this.root.families, charCount);
				// Depths are taken from the tree after all pruning, once body closes.
				this.collectFamilyDepths(this.root, 1);
			}
			else {
				FamilyScope parentScope = currentScope.parent;
				
					// A scope with no text of its own is spliced out. Example: a div [b] with no
					// text around a p [c] holding 10 characters leaves the p scope as a child of
					// the div's parent.
					if (currentScope.charCount == 0) {
						ArrayList<FamilyScope> children = currentScope.children;
					int scopeCount = children.size();
					// The family list is kept in familyListsNested only when the removed scope had
					// children.
					if (scopeCount > 0)
						this.familyListsNested.add(currentScope.families);
						parentScope.children.remove(currentScope);
					for (int i=0; i<scopeCount; i++) {
						FamilyScope scope = children.get(i);
						scope.parent = parentScope;
						parentScope.children.add(scope);
					}
				}
				currentScope = parentScope;
			}
		}

		if (node.tagName().equalsIgnoreCase("pre"))
			inPre=false;

		if (node.tagName().equalsIgnoreCase("code"))
			inCode=false;

		if (node.tagName().equalsIgnoreCase("samp"))
			inSamp=false;

		if (node.tagName().equalsIgnoreCase("tt"))
			inTt=false;
	}
	
	/**
	 * Walks the tree depth-first, adding each scope's list to the set for its depth; scopes with
	 * equal lists at the same depth collapse into one entry.
	 */
	private void collectFamilyDepths(FamilyScope scope, int depth) {
		int scopeCount = scope.children.size();
		Set<ArrayList<String>> depthFamilies = this.familyListsByDepth.get(depth);
		if (null == depthFamilies)
			depthFamilies = new HashSet<ArrayList<String>>();
		depthFamilies.add(scope.families);
		this.familyListsByDepth.put(depth, depthFamilies);
		for (int i=0; i<scopeCount; i++) {
			collectFamilyDepths(scope.children.get(i), depth + 1);
		}
	}

	private Color currentColor() {
		if (colorStack.isEmpty())
			return null;
		return colorStack.peek().color;
	}

	private boolean hasBackground() {
		return !backgroundStack.isEmpty();
	}

	/**
	 * Records a non-blank text node against the font key, the font file and, inside body, the
	 * current scope and tag counts.
	 */
	public void recordText(TextNode textNode) {
		if (!active) {
			return;
		}
		String s = textNode.getWholeText();
		if (StringUtils.isBlank(s))
			return;
		// Size totals use the full string length, spaces included; the counts below skip
		// whitespace. Example: "a b" adds 3 to the size maps and 2 to the family counts.
		countChars(s);
		String fontKey = currentFontKey();
		BitSet charSet = charSetsByFont.get(fontKey);
		if(charSet == null) {
			charSet = new BitSet();
			charSetsByFont.put(fontKey, charSet);
		}

		int charCount = markCharacters(charSet, s);

		Integer cnt  = charCountsByFont.get(fontKey);
		if (null == cnt)
			cnt = 0;
		charCountsByFont.put(fontKey, cnt + charCount);


		// Update counts at dom level for text contained in body
		if (inBody) {

			if (collecting) {
				// Requires the body scope to exist, as set up when collecting was on at body
				// start.
				Long curCharCount = charCountsByFamily.get(currentScope.families);
				if (null == curCharCount)
					curCharCount = 0L;
				currentScope.charCount += charCount;
				charCountsByFamily.put(currentScope.families, curCharCount + charCount);


				// Each enclosing tag counts the same characters, so text in code inside pre is
				// added to both.
				if (inPre)
					flags.tagCharCounts.put("pre", flags.tagCharCounts.get("pre") + charCount);
				if (inCode)
					flags.tagCharCounts.put("code", flags.tagCharCounts.get("code") + charCount);
				if (inSamp)
					flags.tagCharCounts.put("samp", flags.tagCharCounts.get("samp") + charCount);
				if (inTt)
					flags.tagCharCounts.put("tt", flags.tagCharCounts.get("tt") + charCount);
			}

			if (CssColor.isDark(currentColor())) {
				flags.coloredText=true;

				if (hasBackground())
					flags.coloredTextOnBackground=true;
				else 
					flags.textWithoutBackground=true;
			}

			// A mismatch is flagged when background scopes are open but the only color entry has a
			// null color, or when there is no color entry at all.
			if (colorStack.size()==1 && !backgroundStack.isEmpty() && null == colorStack.peek().color) {
				flags.backgroundScopeMismatch=true;			
			}
			if (colorStack.isEmpty() && !backgroundStack.isEmpty()) {
				flags.backgroundScopeMismatch=true;			
			}

		} 
		
		// Style-level character sets are keyed by font file, so collectFontFileStats can look them up by
		// file name; text under no matched face is not recorded.
		fontKey = currentStyleKey();
		if (null != fontKey) {
			charSet = charSetsByStyle.get(fontKey);
			if(charSet == null) {
				charSet = new BitSet();
				charSetsByStyle.put(fontKey, charSet);
			}
			markCharacters(charSet, s);			
		}
	}

	/**
	 * Clears the stacks, the scope tree and the font descriptors, but keeps all counts, character
	 * sets, id sets and flags; the in-tag flags and inBody are not reset.
	 */
	public void finish() {
		scopeStack.clear();
		fontDescriptors.clear();
		currentScope = null;
		root = null;
		colorStack.clear();
		backgroundStack.clear();
	}
	
	/**
	 * Recomputes the distinct-character count per family key on every call; keys are never removed
	 * from the returned map.
	 */
	public Map<String, Integer> getUniqueCharsByFont() {
		if (null == charCounts)
			charCounts = new HashMap<String, Integer>();
		for (String key: charSetsByFont.keySet()) {
			BitSet charSet = charSetsByFont.get(key);
			charCounts.put(key, charSet.cardinality());
		}
		return charCounts;
	}


	/**
	 * Merges face maps into fontDescriptors under keys with quotes removed.
	 */
	public void describeFonts(Map<String, Map<String, Set<FontFace>>> newFontDescriptors) {
		for(Map.Entry<String, Map<String, Set<FontFace>>> e : newFontDescriptors.entrySet()) {
			Map<String, Set<FontFace>> newD = e.getValue();
			String key = StringUtils.replaceEach(e.getKey(), new String[]{"\"", "'"}, new String[] {"",""});
			Map<String, Set<FontFace>> oldD = fontDescriptors.get(key);
			// The first map for a family is stored as given, not copied, so later merges add into
			// the caller's own map and sets.
			if (null == oldD)
				fontDescriptors.put(key, newD);
			else {
				// Keys of the new map are merged into the old map; keys present only in the old
				// map are kept as they are.
				for (Map.Entry<String, Set<FontFace>> s : newD.entrySet()) {
					Set<FontFace> oldS = oldD.get(s.getKey());
					Set<FontFace> newS = s.getValue();
					if (null == oldS)
						oldD.put(s.getKey(), newS);
					else if (null != newS)
						oldS.addAll(newS);
				}
			}
		}

		// Uses the maps as passed, with keys unchanged.
		collectUnmatchedKeys(newFontDescriptors);
	}

	/**
	 * Builds one report per file name, comparing the characters recorded under that file with the
	 * characters the loaded file contains.
	 */
	public List<FontFileStats> collectFontFileStats(Set<String> fontFilenames) {
		List<FontFileStats> ret = new LinkedList<FontFileStats>();
		if (null == fontFilenames)
			return ret;
		boolean styledWebFont;
		boolean reliable;
		
		for (String fontFilename: fontFilenames) {
			styledWebFont = true;
			// No text was recorded under this file, so it counts as unused, with an empty used
			// set.
			BitSet styleCharsUsed = charSetsByStyle.get(fontFilename);
			if (null == styleCharsUsed) {
				styleCharsUsed = new BitSet();
				styledWebFont = false;
			}
			
            reliable =  uniqueFontKeys.contains(fontFilename);
			TrueTypeFontLoader fontLoader = new TrueTypeFontLoader(fontFilename);
			boolean isCFF;
			BitSet charsInFont;
			String psName = NOT_AVAILABLE;
			try {
				fontLoader.load();
				psName = fontLoader.getPostScriptName();
				charsInFont = fontLoader.getCharacterSet();
				isCFF = fontLoader.isCff();
			} catch(IOException ioe) {
			    LogManager.getLogger(FontUsageCollector.class).warn("Can not process font " + fontFilename + " : " + ioe);
				// Only an IOException is handled; the file then reports no characters and is
				// marked unreliable.
				charsInFont = new BitSet();
				isCFF = false;
				reliable = false;
			}
			

			// Example: used {a,b,c} and file {a,b,d,e} give 1 missing (c), 2 unused (d,e) and 4
			// characters.
			BitSet missingChars = (BitSet)styleCharsUsed.clone();
			missingChars.andNot(charsInFont);
			int numMissingChars = missingChars.cardinality();
			
			BitSet unusedChars = (BitSet)charsInFont.clone();
			unusedChars.andNot(styleCharsUsed);
			int numUnusedChars = unusedChars.cardinality();
			
			int numChars = charsInFont.cardinality();

			FontFileStats stat = new FontFileStats(fontFilename, psName, numChars, numMissingChars, numUnusedChars, 
                                                                                                 isCFF, styledWebFont, reliable);
			ret.add(stat);
		}

		return ret;
	}
	
	

	/**
	 * These getters return the live internal maps, so later recording changes what callers hold.
	 */
	public Map<String,BitSet> getFontGlyphSets() {
		return charSetsByFont;
	}

    public Map<String, BitSet> getFontStyleSets() {
        return charSetsByStyle;
    }

    public Map<String, Integer> getCharsByFont() {
		return charCountsByFont;
	}
	
	public Map<ArrayList<String>, Long> getFontUniqueCharCounts() {
		return charCountsByFamily;
	}


	public static void setActive(boolean active) {
		FontUsageCollector.active = active;
	}
	public static boolean isActive() {
		return FontUsageCollector.active;
	}

	public static void setCollecting(boolean collecting) {
		FontUsageCollector.collecting = collecting;
	}
	public static boolean isCollecting() {
		return FontUsageCollector.collecting;
	}

	/**
	 * Returns the first comma-separated name that is a described family or a generic one;
	 * otherwise it returns the whole value with quotes removed.
	 */
	public static String pickFamily(String family, Set<String> families) {
		if (family.equals("\"\""))   // An explicitly empty family is kept as is
			return family;
		// Example: "'My Font', Arial, serif" with Arial described becomes "Arial"; if nothing
		// matches, "My Font, Arial, serif" is returned. The described-family test is
		// case-sensitive.
		family = StringUtils.replaceEach(family, new String[]{"\"", "'"}, new String[] {"",""});
		String[] theFamilies = family.split(",");
		for (String theFamily: theFamilies) {
 			theFamily = theFamily.trim();
			if (families.contains(theFamily) || GENERIC_FAMILIES.contains(theFamily.toLowerCase())) {
				family = theFamily;
				break;
			}
		}

		return family;
	}



	/**
	 * Resolves the element's font properties against the top of scopeStack and finds the matching
	 * face's font file; it returns null when the element sets nothing and the stack is not empty.
	 */
	public FontFace computeDescriptor(Element node, CSSStyleDeclaration fontDescriptor) {
		String    tagName     = node.tagName();
		String    family      = CssParserSupport.getValue(fontDescriptor, "font-family");
		String    fontStyle   = CssParserSupport.getValue(fontDescriptor, "font-style");
		String    fontWeight  = CssParserSupport.getValue(fontDescriptor, "font-weight");
		String    fontStretch = CssParserSupport.getValue(fontDescriptor, "font-stretch");
		String    fontSize    = CssParserSupport.getValue(fontDescriptor, "font-size");
		FontFace parent      = null;

		if (scopeStack.isEmpty()) {
			// An all-empty parent stands in for the root, with no font file.
			parent = new FontFace("", "", "", "", "", null);
		} else {
			parent = scopeStack.peek().descriptor;
		}

		// em, i, strong and b supply their implied style or weight only when no value is set,
		// which also makes them return a descriptor instead of null.
		if (fontStyle.isEmpty() && (tagName.equals("em") || tagName.equals("i")))
			fontStyle = "italic";

		if (fontWeight.isEmpty() && (tagName.equals("strong") || tagName.equals("b")))
			fontWeight = "bold";

		// Returning the parent itself when the stack is empty ensures that the first element
		// always pushes an entry.
		if (family.isEmpty() && fontStyle.isEmpty() && fontWeight.isEmpty() && fontStretch.isEmpty() && fontSize.isEmpty()) {
			if (scopeStack.isEmpty()) {
				return parent;
			}
			return null;
		}

		if (family.isEmpty() || "inherit".equals(family)) {
			family = parent.fontFamily;
		} else {
			family = pickFamily(family, fontDescriptors.keySet());
		}

		if (fontStyle.isEmpty() || "inherit".equals(fontStyle)) {
			fontStyle = parent.fontStyle;
		}

		if (fontWeight.isEmpty() || "inherit".equals(fontWeight)) {
			fontWeight = parent.fontWeight;
		}

		if (fontStretch.isEmpty() || "inherit".equals(fontStretch)) {
			fontStretch = parent.fontStretch;
		}

		String mySize;
		// An inherited size keeps both size fields of the parent; an explicit size is resolved
		// from the parent using the html root size, which is empty until the html element has been
		// pushed.
		if (fontSize.isEmpty() || "inherit".equals(fontSize)) {
		    fontSize    = parent.fontSize;
			mySize      = parent.parentFontSize;
		} else {
			mySize      = parent.resolveSize(fontSize, htmlFontSize);
		}

		String fontKey = null;

		if (fontStyle.equals("italic"))
			fontKey = null;		

		if (fontWeight.equals("bold"))
			fontKey = null;
		
		Map<String, Set<FontFace>> fontDescs = fontDescriptors.get(family);
		if (fontDescs == null) {
			fontDescs = null;
		}
		
		FontFace fontDesc = new FontFace(family, fontStyle, fontWeight, fontStretch, fontSize, mySize, null);
		// The face map may be null when the family has no described faces.
		Set<FontFace> faces = fontDesc.getMatchingFaces(fontDescs);
		if(!faces.isEmpty()) {
			FontFace face = faces.iterator().next();
			fontKey = face.fontFile;
			// A file stays reliable only while its latest match is unambiguous and has no font
			// size; any other match removes it.
			if(faces.size() == 1 && StringUtils.isBlank(face.fontSize)) {
				uniqueFontKeys.add(fontKey);
			} else {
				uniqueFontKeys.remove(fontKey);
			}
		}

		return new FontFace(family, fontStyle, fontWeight, fontStretch, fontSize, mySize, fontKey);
	}

	
    /**
     * Joins names with commas, quoting those that contain a space. Example: [arial, times new
     * roman] without doubles gives arial,'times new roman'; an empty list gives "".
     */
    static public String joinFamilies(ArrayList<String> families, boolean useDoubles) {
        String ret = "";
        int i;
        String quote;
        String used = "";
        if (useDoubles)
            quote = "\"";
        else
            quote = "'";
        
        for (i=0; i<families.size(); i++) {
            if (families.get(i).contains(" "))
                ret += quote + families.get(i) + quote;
            else
                ret += families.get(i);
            if ( i != families.size()-1)
                ret += ",";
        }
        return ret;
    }
    /**
     * Removes plain quotes and their HTML entity forms anywhere in the string.
     */
    static public String stripQuotes(String familyString) {
        return StringUtils.replaceEach(familyString, new String[]{"\"", "'", "&quot;", "&#34;", "&#x22;"}, new String[] {"","", "", "", ""});
    }
    
	/**
	 * Splits a family value into trimmed, lower-cased names with quotes removed.
	 */
	static public ArrayList<String> splitFamilies(String familyString) {
		ArrayList<String> lst = new ArrayList<String>();
		if (!StringUtils.isEmpty(familyString))
			familyString = familyString.trim();
		familyString = stripQuotes(familyString);
		// An empty value gives [""] rather than an empty list, the same form used as the fallback
		// in fontFamilyFor.
		if (familyString.isEmpty()) {
			lst.add(familyString);
		}
		else {
			String[] fams = familyString.toLowerCase().split(",");
			for (String fam: fams) {
				lst.add(fam.trim());
			}
		}
		return lst;
	}


	/**
	 * Compares in order and ignores case. Example: [Arial, serif] equals [arial, serif], but
	 * [serif, arial] does not.
	 */
	public static boolean sameFamilies(ArrayList<String> families1,
			ArrayList<String> families2) {
		if (families1.size() != families2.size())
			return false;
		for (int i=0; i < families1.size(); i++){
			if (!families1.get(i).equalsIgnoreCase(families2.get(i)))
				return false;
		}
		return true;
	}

	/**
	 * Turns each set bit back into its character, giving the characters in ascending order.
	 */
	public static String bitSetToString(BitSet charSet) {
	    StringBuilder sb = new StringBuilder(charSet.cardinality());
	    for(int ch = charSet.nextSetBit(0); ch >= 0; ch = charSet.nextSetBit(ch + 1)) {
	      sb.append(Character.toChars(ch));
	    }
	    return sb.toString();
	}

	/**
	 * Load the bitset of supported characters for a ttf font.
	 */
	@Deprecated
	public static BitSet loadCharSet(File file) {
	  Font font;
	  BitSet charSet = new BitSet();
	  try {
	    // A TrueType load is tried first, then Type 1; an IOException from either attempt returns
	    // an empty set.
	    try {
	      font = Font.createFont(Font.TRUETYPE_FONT, file);
	    } catch(FontFormatException ffe) {
	      font = Font.createFont(Font.TYPE1_FONT, file);
	    }
	  } catch(FontFormatException ffe) {
	    LogManager.getLogger(FontUsageCollector.class).warn("Not ttf font: " + file + ffe);
	    return charSet;
	  } catch(IOException ioe) {
	    return charSet;
	  }
      // Checks code points 1 to 0xFFFE only, so characters outside the Basic Multilingual Plane
      // are never set.
      for (int i = 1; i < Character.MAX_VALUE; i++) {
        if(font.canDisplay(i))
          charSet.set(i);
      }
	  return charSet;
	}

	/**
	 * Returns the live unmatchedKeys set.
	 */
	public Set<String> getFontFiles() {
	    return unmatchedKeys;
	}


	private void collectUnmatchedKeys(Map<String, Map<String, Set<FontFace>>> newFontDescriptors) {
	    for(Map.Entry<String, Map<String, Set<FontFace>>> e : newFontDescriptors.entrySet()) {
	        Map<String, Set<FontFace>> newD = e.getValue();
	        // Each inner map must hold an entry under the empty-string key; its faces' files are
	        // added.
	        Set<FontFace> newS = newD.get("");
	        for(FontFace face: newS) {
	            unmatchedKeys.add(face.fontFile);
	        }
	    }
       
   }


    /**
     * Returns the font family key used for storing collected character usage info.
     * 
     * @return font family as key.
     */
    private String currentFontKey() {
        // Text with no font entry, or with an empty family, is grouped under the system default
        // key.
        String fontKey = null;
        if(this.scopeStack.isEmpty()) {
            fontKey = SYSTEM_DEFAULT_FONT_KEY;
        } else {
            FontStackEntry fontStackEntry = this.scopeStack.peek();
            if(fontStackEntry.descriptor.fontFamily.isEmpty()) {
                fontKey = SYSTEM_DEFAULT_FONT_KEY;
            } else {
                fontKey = fontStackEntry.descriptor.fontFamily;
            }
        }
        return fontKey;
    }

	/**
	 * Returns the base size. 
	 * 
	 * This is the font size as presented in the stylesheet. Can be em, px, %, etc.
	 * 
	 * @return base size as specified in stylesheet.
	 */
	private String currentBaseSizeKey() {
		// Falls back to the default key when the stack is empty or the top size is empty.
		String fontSizeKey = null;
		if(this.scopeStack.isEmpty()) {
			fontSizeKey = DEFAULT_FONT_SIZE_KEY;
		} else {
			FontStackEntry fontStackEntry = this.scopeStack.peek();
			if(fontStackEntry.descriptor.fontSize.isEmpty()) {
				fontSizeKey = DEFAULT_FONT_SIZE_KEY;
			} else {
				fontSizeKey = fontStackEntry.descriptor.fontSize;
			}
		}
		return fontSizeKey;
	}

	/**
	 * Returns the font size.
	 * 
	 * This is the font size in em.
	 * 
	 * @return font size as em.
	 */
	private String currentFontSizeKey() {
		String fontSizeKey = null;
		if(this.scopeStack.isEmpty()) {
			fontSizeKey = DEFAULT_FONT_SIZE;
		} else {
			FontStackEntry fontStackEntry = this.scopeStack.peek();
			if(fontStackEntry.descriptor.parentFontSize.isEmpty()) {
				fontSizeKey = DEFAULT_FONT_SIZE;
			} else {
				fontSizeKey = fontStackEntry.descriptor.parentFontSize;;
			}
		}
		return fontSizeKey;
	}

	/**
	 * Adds the whole string length to the totals for the base size and the resolved size.
	 */
	private void countChars(String s) {
		int charCount = s.length();
		String baseSizeKey = currentBaseSizeKey();
		Long baseSizeCharCount = charsByBaseSize.get(baseSizeKey);
		// Example: with an empty stack, "Hi there" adds 8 under default_fontsize and 8 under
		// 1.00em.
		Long value = baseSizeCharCount != null ? baseSizeCharCount + charCount : charCount;
		charsByBaseSize.put(baseSizeKey, value);
		String fontSizeKey = currentFontSizeKey();
		Long fontSizeCharCount = charsByFontSize.get(fontSizeKey);
		value = fontSizeCharCount != null ? fontSizeCharCount + charCount : charCount;
		charsByFontSize.put(fontSizeKey, value);
	}

	public Map<String, Long> getRelativeFontSizes() {
		return charsByFontSize;
	}

	public Map<String, Long> getOriginalFontSizes() {
		return charsByBaseSize;
	}

    public HashMap<Integer, Set<ArrayList<String>>> getFontSizeMap() {
		return familyListsByDepth;
	}

    public Set<ArrayList<String>>  getFontNameSet() {
        return familyListsNested;
    }


    /**
     * Return the fontKey to be used for collecting style-level character usage data.
     * 
     * If the scope stack is empty or its topmost entry names no font file, there is no underlying font.
     * A null result will cause the calling code to not collect style-level character usage data.
     * 
     * @return font file of the current scope, or null.
     */
    private String currentStyleKey() {
        if(this.scopeStack.isEmpty()) {
            return null;
        } else {
            return this.scopeStack.peek().descriptor.fontFile;
        }
    }

    /**
     * Marks each non-space UTF-16 unit and returns how many were marked, repeats included; a
     * surrogate pair sets two bits, one for each surrogate.
     */
    private int markCharacters(BitSet charSet, String text) {
        int charCount = 0;
        char ch;
        for (int i = 0; i < text.length(); ) {
            ch = text.charAt(i++);
            // isSpaceChar also excludes no-break spaces, which isWhitespace lets through.
            if(!Character.isWhitespace(ch) && !Character.isSpaceChar(ch)) {
                charCount++;
                charSet.set((int) ch);
            }
        }
        return charCount;
    }

    /**
     * Returns the shared static flags.
     */
    public UsageFlags getUsageFlags() {
    	return flags;
    }

    /**
     * Returns the live rule summary built by pushFamilyScope.
     */
    public Summary getSummary() {
    	return styleRules;
    }
}

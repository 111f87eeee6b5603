/*
 * Holds the working state used while one Section's content is built: a stack of container frames,
 * a stack of element styles, a list of open styled nodes, one pending container, attribute maps
 * recorded by tag name, and the current story. Callers push and pop frames and element styles in
 * matching pairs, and peekFrameNode returns the innermost frame's container. Text that is pending
 * is finished by flushPending, which restores plain spaces in reflowable text before clearing it.
 * Recorded attributes are applied to one container by flushAttributes and then cleared. startStory
 * makes a fresh root resource for each story, and appendNode wraps a container as a section item
 * and adds it to the section.
 */
package com.amazon.adapter.common.conversion2;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.Stack;

import org.apache.commons.lang.Validate;

import com.amazon.adapter.common.model.ContentHolder;
import com.amazon.adapter.common.model.IntPair;
import com.amazon.adapter.common.transform2.RenderContext;
import com.amazon.adapter.common.transform2.StyleStack;
import com.amazon.adapter.html.style.ConversionUtils;
import com.amazon.adapter.html.style.HtmlStyleState;
import com.amazon.adapter.html.style.NbspCleaner;
import com.amazon.adapter.html.style.StyledNode;
import com.amazon.reflow.layout.ContentNode;
import com.amazon.reflow.layout.Section;
import com.amazon.book.model.SectionItem;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.StoryLineHolder2;
import com.amazon.B.d.e.elements.TextHolder;
import com.amazon.document.model.enums.ContentKind;
import com.amazon.document.model.enums.WritingMode;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;
import com.amazon.style.IdGenerator;
import com.amazon.yjhtmlmapper.mapping2.ElementStyle;
import com.amazon.error.CheckedLoggingException;

public class StoryContext {
	private final RenderContext renderContext;
	private final Section section;
	/**
	 * Container frames, innermost last; pushFrame, popFrame and peekFrameNode use add, remove and
	 * get at the last index, which act like push, pop and peek.
	 */
	private final Stack<ContentHolder> nodeStack;
	/**
	 * Element styles pushed by pushNode; getNodeStack hands out this same stack, not a copy.
	 */
	private final Stack<ElementStyle> htmlNodeStack;
	/**
	 * Not final because setItems can swap in another list; getOpenNodes and getItems both return
	 * whichever list is current.
	 */
	private List<StyledNode> nodeList;
	private boolean enabled;
	private StoryHolder story;
	/**
	 * The container flushPending will finish; null when nothing is pending.
	 */
	private Container2 pending;
	private StyleStack tracker;
	private static final Logger2 logger = MessageLoaderFactory.getInstance();
	
	private Set<String> nodeIds;
	/**
	 * Attribute maps keyed by tag name, one entry per tag; LinkedHashMap keeps them in the order
	 * they were recorded.
	 */
	private Map<String, Map<String, String>> attributes;
	private IntPair activeSettings;

	private final NavEntryCollector navEntryCollector;
	private final HtmlStyleState styleState;
	
	private Optional<WritingMode> writingMode;
	
	public StoryContext(RenderContext renderContext, Section section) {
		// After construction nodeIds and activeSettings stay null until their setters run, while
		// attributes is replaced below by an empty map.
		this.nodeIds = null;
		this.attributes = null;
		this.activeSettings = null;
		
		this.renderContext = renderContext;
		this.section = section;
		this.enabled = false;
		this.nodeStack = new Stack<ContentHolder>();
		this.nodeList = new ArrayList<StyledNode>();
		this.attributes = new LinkedHashMap<String, Map<String, String>>();
		this.navEntryCollector = new NavEntryCollector();
		this.styleState = new HtmlStyleState();
		this.htmlNodeStack = new Stack<ElementStyle>();
		this.tracker = new StyleStack();
		// Empty until setWritingMode is called, so callers can tell when no writing mode was set.
		this.writingMode = Optional.ofNullable(null);
	}
	
	/**
	 * Optional.of throws NullPointerException on null, so passing null cannot clear a mode once
	 * one is set.
	 */
	public void setWritingMode(WritingMode mode) {
        this.writingMode = Optional.of(mode);
	}
	
	public Optional<WritingMode> getWritingMode() {
	    return writingMode;
	}
	
	public void pushNode(ElementStyle node){
		this.htmlNodeStack.push(node);
	}
	
	/**
	 * Stack.pop throws EmptyStackException on an empty stack, so each call must follow a matching
	 * pushNode.
	 */
	public void popNode(){
		this.htmlNodeStack.pop();
	}
	
	public Stack<ElementStyle> getNodeStack(){
		return this.htmlNodeStack;
	}
	
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	public boolean isEnabled() {
		return this.enabled;
	}
	
	public Section getSection() {
		return this.section;
	}
	
	public StoryHolder getStory() {
		return this.story;
	}
	
	public void startStory() {
		// Each story gets a generated id, so repeated calls create separate stories. The root
		// reaches the section through the container that holds it as its storyline (the layout's
		// page or the reflow's scrollable container), not as a page template of its own.
		ContentNode root = this.getBookContext().getBookFactory().createResource("story-" + IdGenerator.generateId());
		
		// Replaces any earlier story; getStory then returns only the newest one.
		this.story = new StoryHolder(this, root);
	}
	
	public void appendNode(Container2 item) {
        SectionItem node = this.getBookContext().getBookFactory().createContainer(item);

        this.section.addContent(node);
	}
	
	public ConversionContext getBookContext() {
		return this.renderContext.getBookContext();
	}
	
	public void pushFrame(Container2 root) {
		ContentHolder holder = new ContentHolder(root);
		
		this.nodeStack.add(holder);
	}
	
	public void popFrame() {
		// Unlike peekFrameNode there is no empty check: with no frames, index -1 makes
		// Vector.remove throw ArrayIndexOutOfBoundsException.
		this.nodeStack.remove(this.nodeStack.size() - 1);
	}
	
	public Container2 peekFrameNode() {
		// An empty stack gives null rather than an exception, so callers must handle null.
		if (this.nodeStack.size() == 0) {
			return null;
		}
		
		return this.nodeStack.get(this.nodeStack.size() - 1).getContent();
	}
	
	public Container2 getPending() {
		return this.pending;
	}
	
	public void flushPending() {
		if (this.pending == null) {
			return;
		}
		// Cleaning runs only for CONTENT containers when fixed layout is off; any such container
		// is cast to TextHolder and would fail the cast otherwise.
		if (this.pending.getContainerId() == ContentKind.CONTENT && this.renderContext.getBookContext().isFixedLayoutEnabled()==false) {
			TextHolder textHolder = (TextHolder)(this.pending);
			String valueBefore = textHolder.getText('$');
			NbspCleaner cleaner = new NbspCleaner(textHolder.getText('$'));
			String valueAfter = cleaner.cleanText();

            // Counts code points, not chars, so a surrogate pair counts once; the cleaned text
            // must have exactly the holder's length, or Validate.isTrue throws
            // IllegalArgumentException.
            int length = valueAfter.codePointCount(0, valueAfter.length());

            Validate.isTrue(length == textHolder.getLength());

		    // Put back plain spaces where the cleaner replaced a non-breaking space
		    if (cleaner.isPerformed()) {
		        for(int i=0;i<length;++i) {
		            int before = valueBefore.offsetByCodePoints(0, i);
		            int after = valueAfter.offsetByCodePoints(0, i);

		            // Each char is read on its own, so half of a surrogate pair never equals 0xA0
		            // and never matches.
		            int beforeValue = String.valueOf(valueBefore.charAt(before)).codePointAt(0);
		            int afterValue = String.valueOf(valueAfter.charAt(after)).codePointAt(0);
		            if (beforeValue==0xA0 && afterValue==0x20) {
		                textHolder.clearStyleRange(i, 1);
		                textHolder.insertChar(i, valueAfter.charAt(after));
		            }
		        }
		    }
		}

		// Cleared whatever the container's kind, so a second flushPending call does nothing.
		this.pending = null;
	}
	
	public void onFinish(){
	}
	
	/**
	 * Opens an inline element: its style applies to the text added until the transform of the node
	 * that opened it returns, when AbstractElementTransformer.transformNode closes it.
	 */
	public void setCurrentNode(StyledNode currentNode) {
		// Same effect as addItem: the node is appended to nodeList.
		this.nodeList.add(currentNode);
	}

	/** The inline elements open at this point, innermost last: the section's items. */
	public List<StyledNode> getOpenNodes() {
		return this.nodeList;
	}

	public void setPending(Container2 pending) {
		this.pending = pending;
	}
	
	public void addItem(StyledNode item) {
		this.nodeList.add(item);
	}
	
	public void removeItem(StyledNode item) {
		// List.remove(Object) drops only the first equal entry and does nothing if the node is
		// absent.
		this.nodeList.remove(item);
	}
	
	public List<StyledNode> getItems() {
		return this.nodeList;
	}
	
	public void clearItems() {
		this.nodeList.clear();
	}
	
	public void setItems(List<StyledNode> nodes) {
		// Keeps the caller's list itself, so later changes made through either reference are
		// shared.
		this.nodeList = nodes;
	}
	
	public void setActiveSettings(IntPair settings) {
		this.activeSettings = settings;
	}
	
	public IntPair getActiveSettings() {
		return this.activeSettings;
	}
	
	public void clearActiveSettings() {
		this.activeSettings = null;
	}
	
	public void setNodeIds(Set<String> nodeIds) {
		this.nodeIds = nodeIds;
	}
	
	public Set<String> getNodeIds() {
		return this.nodeIds;
	}
	
	public void recordAttributes(StyledNode node, Map<String, String> attributes) {
        // Nothing is stored for null or empty attribute maps, or when the reader settings turn
        // attribute collection off.
        if (attributes == null || attributes.size() == 0 || this.renderContext.getBookContext().getReaderSettings().isAttributeCollectionDisabled()) {
    		return;
    	}
    	
    	// A second record for a tag name that has not been flushed yet throws
    	// IllegalArgumentException; for example, two nodes with tag "p" both carrying attributes
    	// fail on the second.
    	Validate.isTrue(null == this.attributes.get(node.getTagName()),
    			"Currently nodes that can apprear more than once in html are not supported.");

    	this.attributes.put(node.getTagName(), attributes);
	}
	
	public void flushAttributes(Container2 container) throws CheckedLoggingException {
		if (this.attributes == null || this.attributes.size() == 0) {
			return;
		}
		
		// If applyStyleMap throws, clearAttributes is skipped and the maps stay in place for the
		// next flush.
		ConversionUtils.applyStyleMap(this.renderContext, container, this.attributes);
		
		this.clearAttributes();
	}
	
	/**
	 * Returns the live map, so changes made by callers are seen by flushAttributes.
	 */
	public Map<String, Map<String, String>> getAttributes() {
		return this.attributes;
	}
	
	private void clearAttributes() {
		this.attributes.clear();
	}
	
	public NavEntryCollector getNavEntryCollector() {
		return this.navEntryCollector;
	}
	
	public HtmlStyleState getStyleState() { return this.styleState; }

    public StyleStack getTracker() {
        return tracker;
    }

    public void setTracker(StyleStack tracker) {
        this.tracker = tracker;
    }
}

package com.amazon.adapter.common.transform2;

import java.util.ArrayList;
import java.util.List;

import com.amazon.adapter.common.conversion2.ConversionContext;
import com.amazon.adapter.html.style.HtmlStyles;
import com.amazon.adapter.html.style.ResourceKey;
import com.amazon.adapter.html.style.StyledNode;
import com.amazon.B.d.e.elements.TextHolder;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.book.document.model.view.ViewState;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.document.model.value.PropertyMap;
import com.amazon.f.stylecache.StyleCacheKey;
import com.amazon.f.stylecache.StyleKind;
import com.amazon.error.CheckedLoggingException;

/**
 * Adds style and state to a set of text content, based on HTML element state.
 */
public class StyleCollector {
    private TextHolder textHolder;
    private ViewState viewState;
    private ViewSource viewSource;
    private ResourceKey linkKey;
    private ConversionContext conversionContext;
    private List<StyledNode> pendingNodes;
    private boolean isAnchor;

    /**
     * Builds an object based on the supplied context.
     * @param textHolder text holding object to add styling to.
     * @param conversionContext the conversion context to use.
     * @param pending optional value, used to flush pending text state (Eg. list items).
     * @param element Element owning the style.
     */
    public StyleCollector(TextHolder textHolder, ConversionContext conversionContext, List<StyledNode> pending, StyledNode element) {
        this.textHolder = textHolder;
        this.conversionContext = conversionContext;
        this.pendingNodes = pending;
        // The anchor flag is fixed here at construction, so recordItem, reset and applyTo all
        // answer for this element only.
        this.isAnchor = HtmlStyles.isAnchor(element);
    }

    /**
     * Applies style and state to the specified context.
     * @param context the context to update.
     */
    public void applyTo(RenderContext context) throws CheckedLoggingException {
        // The link style is cached and the link moved off the context only for anchors, or for any
        // link in Kindle device format; otherwise the link stays on the context.
        if( context.getLink() != null && (context.getBookContext().isKindleDeviceFormat() || this.isAnchor)) {
            this.conversionContext.getAnchorRegistry().putLinkEntry(context.getLink(), this.getStyle());
            this.linkKey = context.getLink();
            // The key is kept in linkKey so that restoreState can put it back once this element is
            // done.
            context.clearLink();
        }
    }

    /**
     * Restores the link and the pending nodes on the specified context.
     * @param context the context to restore.
     */
    public void restoreState(RenderContext context){
        // A link set on the context by a later element is never overwritten.
        if( context.getLink() == null ) {
            context.setLink(this.linkKey);
        }

        if( this.pendingNodes != null ) {
            context.getStoryContext().setItems(this.pendingNodes);
        }
    }

    /**
     * Adds nodes to be handed back to the section when state is restored.
     * @param nodes the nodes to add.
     */
    public void addPending(List<StyledNode> nodes){
        if( this.pendingNodes == null ) {
            // A null list from the constructor is allowed; it is created here the first time nodes
            // are added.
            this.pendingNodes = new ArrayList<>();
        }
        this.pendingNodes.addAll(nodes);
    }

    /**
     * Records source information for the specified element when it is an anchor.
     * @param context the context to read the resource from.
     * @param element the element that owns the context.
     */
    public void recordItem(RenderContext context, StyledNode element) throws CheckedLoggingException{
        if( this.isAnchor ) {
            this.conversionContext.getRenderContext().resolveLink(context.getResource().getItemId(), element);
        }
    }

    /**
     * Removes state attached to the element that owns this object.
     */
    public void reset() {
        if( this.isAnchor ) {
            this.conversionContext.getRenderContext().clearLink();
        }
    }

    /**
     * Builds a {@link ViewState} object that tracks the last generated text slice.
     * @return the new style object.
     */
    public ViewState buildStyle(){
        // The slice covers just the last child of the holder, the text created most recently. This
        // requires at least one child, since with none the index is -1.
        ViewState state = this.textHolder.getStyleRange(this.textHolder.getChildCount() - 1, 1);
        // Every call builds a new slice; getStyle caches the first result, but callers that call
        // buildStyle again get a fresh one.
        state.setSource(this.conversionContext.lookupStyle(this.getOrCreateStyle()));
        return state;
    }

    /**
     * Gets lazily initialized state info for the specified (link) element.
     * @return the style state.
     */
    public ViewState getStyle(){
        if( this.viewState == null ) {
            this.viewState = this.buildStyle();
        }
        return this.viewState;
    }

    /**
     * Merges properties from {@code source} into a style object owned by this class.
     * @param source source of properties to add.
     */
    public void mergeProperties(ViewSource source) {
        if(source == null){
            return;
        }

        PropertyMap props = source.getDescriptor();
        for( PropertyKey key : props.getKeys()) {
            putProperty(key, props.getProperty(key));
        }
    }

    /**
     * Adds a property to the style owned by this object. A value already present in that style is kept.
     * @param key the property to set.
     * @param value the value to set when the property is not present yet.
     */
    public void putProperty(PropertyKey key, PropertyValue2 value) {
        PropertyMap props = this.getOrCreateStyle().getDescriptor();
        // The first value for a key wins, so the order of calls decides precedence: earlier merges
        // beat later ones.
        if( !props.hasProperty(key)) {
            props.setProperty(key, value);
        }
    }

    private ViewSource getOrCreateStyle() {
        if (this.viewSource == null) {
            StyleCacheKey key = new StyleCacheKey();
            key.setKind(StyleKind.CHAR);
            // A character-kind cache key names the style; it is created once and shared by every
            // later putProperty.
            this.viewSource = this.conversionContext.getBookFactory().createStyle(key.toString());
        }
        return this.viewSource;
    }
}

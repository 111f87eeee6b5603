/*
 * Visits the layout tree and rewrites the stylesheets of containers, of their content view states
 * and of their first lines, so that line height, font size, font family and margin properties are
 * stated relative to the document-wide reference style in commonStyle. Each visit method calls
 * fixContainerStyles, fixContentStyles or fixFirstLineStyle, and all three pass through
 * computeFixedStyle. That method clones the current style under a new name, runs one per-property
 * routine for each key in properties, and returns the style produced by the cache manager. Two
 * pieces of state carry across visits: a content-list style armed by visitLink is applied to every
 * later container until canVisitLink consumes it, and empty image blocks collected by visitSpacer
 * are held until relativizeQueuedContainers is called after traversal to remove them. The
 * line-height clamp flags can be read afterwards through their getters.
 */
package com.amazon.layout.floating;

import com.amazon.reflow.layout.DocumentModel;
import com.amazon.B.d.e.elements.ButtonContainer;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.GridContainer;
import com.amazon.B.d.e.elements.ImageContainer;
import com.amazon.B.d.e.elements.ItemHolder;
import com.amazon.B.d.e.elements.LayoutContainer;
import com.amazon.B.d.e.elements.ScrollableContainer;
import com.amazon.B.d.e.elements.TextGroupContainer;
import com.amazon.B.d.e.elements.TextHolder;
import com.amazon.document.model.enums.ContentKind;
import com.amazon.document.model.enums.ElementType2;
import com.amazon.document.model.enums.InlineType;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.enums.UnitType;
import com.amazon.document.model.enums.ValueType;
import com.amazon.content.node.AbstractNode;
import com.amazon.content.node.InlineContainerNode;
import com.amazon.content.node.Node2;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.book.document.model.view.ViewState;
import com.amazon.book.factory.ValueFactory;
import com.amazon.document.model.value.Measure;
import com.amazon.document.model.value.MeasureValue;
import com.amazon.document.model.value.PropertyMap;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.document.model.visitor.DefaultVisitor;
import com.amazon.error.LogShortcuts;
import com.amazon.error.UncheckedLoggingException;
import com.amazon.f.stylecache.StyleCacheKey;
import com.amazon.f.stylecache.StyleCacheManager;
import com.amazon.f.stylecache.StyleKind;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.fixer.constants.FixerConstants;
import com.amazon.fixer.state.FixerState;
import com.amazon.Q.para.spacing.PropertyResolver;
import com.amazon.reader.values.PropertyValueFormatter;
import com.amazon.style.IdGenerator;
import com.amazon.style.YjStyleUtils;
import com.amazon.yj.constants.enums.ConversionUnit;
import com.amazon.yj.container.util.ContainerUtils;
import com.amazon.yj.container.util.StorylineUtils;
import com.amazon.math.UnitResolver;
import com.amazon.yj.optimiser.LayoutApplier;
import com.amazon.yj.mapping.ContainerMapping;
import com.amazon.yj.style.computed.ComputedStyle;
import com.amazon.yj.style.computed.StyleView;
import com.amazon.yj.style.util.FontFamilyUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.Validate;
import org.apache.log4j.Logger;

/**
 * Subclass of DefaultVisitor; each overridden visit method catches UncheckedLoggingException and
 * logs it at the exception's own level, so one bad container does not stop the traversal.
 */
public class StyleFixer2 extends DefaultVisitor {
    private static final Logger LOG = Logger.getLogger(StyleFixer2.class);
    /**
     * Receives MessageCode reports such as skipped margin relativization and content-list
     * restyling, separate from the log4j logger above.
     */
    private static final Logger2 reporter = MessageLoaderFactory.getInstance();

    /**
     * Font family name that stands for the default font.
     */
    private final static String DEFAULT_FAMILY = "default";

    /**
     * List of CSS properties needed to be fixed.
     */
    private final List<PropertyKey> properties;

    /**
     * StyleView for computing styles.
     */
    private final StyleView styleComputer;

    /**
     * Most common styles.
     */
    private final ComputedStyle commonStyle;

    /**
     * ValueFactory instance for creating property values.
     */
    private final ValueFactory valueFactory;

    /**
     * The document whose elements will be fixed.
     */
    private final DocumentModel document;

    /** Cache of special styles for containers. */
    private final StyleCacheManager contextHelper;
    /**
     * Style taken from listStyles for the most recent armed content-list link; it is read by
     * applyContentListStyle and canVisitLink only while pendingListFix is true.
     */
    private ComputedStyle pendingStyle;

    /**
     * Set by visitLink and cleared only in canVisitLink; while it is true, every
     * fixContainerStyles call first runs applyContentListStyle on the container it is given.
     */
    private boolean pendingListFix;
    /**
     * Supplied by the caller and keyed by container; visitLink arms a style only when the link
     * itself is a key in this map.
     */
    private final HashMap<Container2, ComputedStyle> listStyles;
    /**
     * Its dirty flag changes line-height handling: when dirty, storyline children always get an
     * explicit line height and ratios are clamped in relativeLineHeightFactor.
     */
    private final FixerState fixerState;
    /**
     * Set to true whenever relativeLineHeightFactor returns the minimum ratio; it is never reset,
     * so it reports whether any clamp happened during this instance's lifetime.
     */
    private boolean lineHeightFloored;
    /**
     * Set to true whenever relativeLineHeightFactor returns the maximum ratio; like the floor
     * flag, it stays set once raised.
     */
    private boolean lineHeightCapped;
    /**
     * Tolerance for treating a font-size ratio as exactly 1; for example 1.0000004 counts as
     * equal, 1.00001 does not.
     */
    private static final double EPSILON = 0.000001;

    /**
     * Filled by visitSpacer with image containers whose block is empty all the way down, then
     * consumed by relativizeQueuedContainers.
     */
    private final List<Container2> imageContainers;

    /**
     * The value factory is taken from the document, so values created here belong to the same
     * document whose styles are rewritten.
     */
    public StyleFixer2(final DocumentModel document,
                       final ComputedStyle commonStyle,
                       final HashMap<Container2, ComputedStyle> listStyles,
                       final StyleView computedStyle,
                       final List<PropertyKey> properties,
                       final StyleCacheManager contextHelper,
                       final FixerState fixerState) {
        this.properties = properties;
        this.styleComputer = computedStyle;
        this.commonStyle = commonStyle;
        this.valueFactory = document.getValueFactory();
        this.document = document;
        this.contextHelper = contextHelper;
        this.fixerState = fixerState;
        this.listStyles = listStyles;
        this.pendingListFix = false;
        this.pendingStyle = null;
        // Starts with no pending content-list style and an empty image queue.
        this.imageContainers = new ArrayList<>();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean visitLink(final ScrollableContainer element) {

        // Links inside a storyline are left untouched here and the method reports true without any
        // style change.
        if(StorylineUtils.hasStorylineAncestor(element)) {
            return true;
        }

        try {
            // Order matters: the container stylesheet is handled first, then each content view
            // state, then the first-line style, each through computeFixedStyle.
            this.fixContainerStyles(element);
            this.fixContentStyles(element);
            this.fixFirstLineStyle(element);
            // A content-list link with an entry in listStyles arms that style, so the containers
            // visited next get applyContentListStyle until canVisitLink clears the flag.
            if(element.getContainerId() == ContentKind.CONTENT_LIST && this.listStyles.containsKey(element)) {
                this.pendingListFix = true;
                this.pendingStyle = this.listStyles.get(element);
            }

        } catch (UncheckedLoggingException e) {
            // Failures are logged at the level carried by the exception, and the method still
            // returns true.
            LogShortcuts.log(e.getLevel(), e);
        }

        return true;
    }

    @Override
    public boolean canVisitLink(final ScrollableContainer element) {
        // Consumes an armed content-list style on the next content-list link: font and line
        // properties from the pending style are copied into a renamed clone, which then goes
        // through computeFixedStyle in non-relative mode with the parent as the element.
        if(element.getContainerId() == ContentKind.CONTENT_LIST && pendingListFix) {
            ComputedStyle currentComputedStyle = pendingStyle;

            // selective style fix for font properties
            ViewSource currentStyleWithNewName = YjStyleUtils.createStyleWithDefaultName(element.getStyleSheet(), document);

            // Only keys in FONT_LINE_PROPERTIES are copied; any other key in the pending style is
            // left to whatever the clone already holds.
            Set<PropertyKey> keys = currentComputedStyle.getProperties();
            PropertyMap styleDescriptor = currentStyleWithNewName.getDescriptor();
            for(PropertyKey key : keys) {
                if(FixerConstants.FONT_LINE_PROPERTIES.contains(key)){
                    styleDescriptor.setProperty(key, currentComputedStyle.getProperty(key));
                }
            }
            //apply fixed style to element
            element.setStyleSheet(computeFixedStyle(currentComputedStyle, currentStyleWithNewName, false, element.getParent()));

            // Reports the multiple-container message, then disarms the pending style so that later
            // containers are no longer restyled by applyContentListStyle.
            reporter.log(MessageCode.YJ_FOOTNOTES_MULTIPLE_CONTAINERS, new String[]{});
            this.pendingListFix = false;
        }
        // Always true, whether or not a pending style was consumed.
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean visitGroup(final ItemHolder element) {
        // Groups only get their own stylesheet rewritten; they have no content states or
        // first-line style handled here.
        try {
            this.fixContainerStyles(element);
        } catch (UncheckedLoggingException e) {
            LogShortcuts.log(e.getLevel(), e);
        }

        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean visitCell(final GridContainer element) {
        // Grid cells, like groups, get only their container stylesheet rewritten.
        try {
            this.fixContainerStyles(element);
        } catch (UncheckedLoggingException e) {
            LogShortcuts.log(e.getLevel(), e);
        }

        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean visitLabel(final TextGroupContainer element) {
        // Labels get the same three steps as links, but they never arm a content-list style and
        // are not skipped under a storyline.
        try {
            this.fixContainerStyles(element);
            this.fixContentStyles(element);
            this.fixFirstLineStyle(element);
        } catch (UncheckedLoggingException e) {
            LogShortcuts.log(e.getLevel(), e);
        }

        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean visitSpacer(final ImageContainer element) {
        // Image containers under a storyline are left untouched.
        if(StorylineUtils.hasStorylineAncestor(element)) {
            return true;
        }

        try {
            this.fixContainerStyles(element);
            // Empty image blocks are only queued here; they are removed later by
            // relativizeQueuedContainers, so the tree is not changed during the traversal.
            if (ContainerUtils.isEmptyBlockDeep(element)) {
                this.imageContainers.add(element);
            }
        } catch (UncheckedLoggingException e) {
            MessageCode code = e.getLevel();
            // A bad font fallback list is logged as a warning that names the container; any other
            // code is logged at its own level, and both cases return false.
            if(MessageCode.YJREADER_CONTROL_BAD_FONT_FALLBACK_LIST.equals(code)) {
                LOG.warn("Failed to fix font family for image container [ id:" + element + "]", e);
            } else {
                LogShortcuts.log(e.getLevel(), e);
            }
            return false;
        }

        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean visitElement(final LayoutContainer element) {
        // Containers whose metadata flag contentStampedDirectlyInYJ is true return false and are
        // not restyled; the null check keeps getBoolean from being called on a missing entry.
        if ( null != element.getMetadata().getProperty("contentStampedDirectlyInYJ")
                && element.getMetadata().getProperty("contentStampedDirectlyInYJ").getBoolean() ) {
            return false;
        }

        // Other layout containers under a storyline return true without change.
        if(StorylineUtils.hasStorylineAncestor(element)) {
            return true;
        }

        try {
            // Layout containers get their container and first-line styles but no content-state
            // pass.
            this.fixContainerStyles(element);
            this.fixFirstLineStyle(element);
        } catch (UncheckedLoggingException e) {
            LogShortcuts.log(e.getLevel(), e);
        }

        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean visitText(final ButtonContainer element) {

        // Button containers get their container and first-line styles; no storyline check is made
        // here.
        try {
            this.fixContainerStyles(element);
            this.fixFirstLineStyle(element);

        } catch (UncheckedLoggingException e) {
            LogShortcuts.log(e.getLevel(), e);
        }

        return true;
    }

    /**
     * For each key in the pending list style, the element's computed value is resolved to its
     * primary value and compared with the pending value as formatted text. If they match, an
     * explicit font or line property is removed from the renamed clone; if they differ, the
     * element's computed value (before resolution) is written into it. For example, pending font
     * size "1em" against a resolved "1em" drops the key, while "1.2em" is written in. Validate
     * throws IllegalArgumentException when the computed style is null, the flag is not armed, or
     * the element lacks a pending key.
     */
    private void applyContentListStyle(Container2 element ) {
        ComputedStyle elementStyle = this.styleComputer.getElementStyle(element);
        Validate.notNull(elementStyle);
        Validate.isTrue(pendingListFix);
        // selective style fix for font properties
        ViewSource currentStyleWithNewName = YjStyleUtils.createStyleWithDefaultName(currentStyleOf(element), document);
        PropertyMap styleDescriptor = currentStyleWithNewName.getDescriptor();

        for (PropertyKey key : this.pendingStyle.getProperties()) {
            Validate.notNull(elementStyle.getProperty(key));
            PropertyValue2 resolvedValue =  PropertyResolver.resolvePrimaryValue(valueFactory, key, elementStyle.getProperty(key));
            final String fixupPropertyValue = PropertyValueFormatter.format(this.pendingStyle.getProperty(key));
            if (PropertyValueFormatter.format(resolvedValue).equals(fixupPropertyValue)) {
                if(styleDescriptor.hasProperty(key) && FixerConstants.FONT_LINE_PROPERTIES.contains(key)) {
                    styleDescriptor.removeProperty(key);
                }
                continue;
            }

            styleDescriptor.setProperty(key, elementStyle.getProperty(key));
        }
        // The clone is passed through the style cache manager, and the result replaces the
        // element's stylesheet before the normal pass in fixContainerStyles reads it.
        ViewSource newStyle = this.contextHelper.getCachedStyle(currentStyleWithNewName);
        element.setStyleSheet(newStyle);
    }

    /**
     * <p>
     * First get the computed style of the element. Then for each property in the list of
     * properties that needed to be fixed, compute the value and replace it with the a new property
     * in the element style.
     * </p>
     *
     * @param container
     * <p>
     *        The instance of {@link Container2}
     *        which be fixed.
     *        </p>
     *
     * @throws UncheckedLoggingException if set the new style failed.
     */
    void fixContainerStyles(final Container2 container)
            throws UncheckedLoggingException {

        // Runs before the stylesheet is read below, so the normal pass works on the style that
        // applyContentListStyle has just set.
        if (this.pendingListFix) {
            this.applyContentListStyle(container);
        }

        // check if we have a stylesheet for this element
        ViewSource currentStyle = this.currentStyleOf(container);
        // A null computed style is only logged below; computeFixedStyle then rejects it through
        // Validate.
        ComputedStyle elementStyle = this.styleComputer.getElementStyle(container);

        if(currentStyle != null) {
            if (elementStyle == null) {
                LOG.error("Computed style is null for container " + container.toString());
            }
            // Direct storyline children are handled in relative mode, which lets the per-property
            // routines drop values equal to the reference and lets font size and line height be
            // written even without an explicit value.
            boolean isStorylineChild = container.getParent().getContainerType() == ElementType2.STORYLINE;
            ViewSource newStyle = this.computeFixedStyle(elementStyle, currentStyle, isStorylineChild, container);

            // detach the style entirely if nothing is left in it
            if ( YjStyleUtils.isStyleEmpty(newStyle) ) {
                // When nothing is left in the rewritten style, the container is reset instead of
                // getting an empty stylesheet.
                container.reset();
            } else {
                container.setStyleSheet(newStyle);
            }

        }
        else if (container.getParent() != null && container.getParent().getContainerType() == ElementType2.STORYLINE) {
            //this is a storyline child
            this.fixStorylineStyle(container);
        }
    }

    /**
     * Storyline children that have no stylesheet of their own get a fresh paragraph style with a
     * generated id, which holds only the properties written below. Each routine gets the computed
     * value both as the existing value and as the computed value, in relative mode. Margin
     * properties are not handled here.
     */
    void fixStorylineStyle(Container2 storylineChild) throws UncheckedLoggingException {

        StyleCacheKey key = new StyleCacheKey(StyleKind.PARA,
                "unknown-rc-style-fix",
                IdGenerator.generateId());


        // The new style starts empty, so its key count afterwards shows whether any routine wrote
        // something.
        ViewSource newStyle = document.getModelFactory().createStyle(key.toString());
        PropertyMap newStyleDescriptor = newStyle.getDescriptor();
        // Used without a null check; each property's computed and reference values are looked up
        // in it and in commonStyle.
        ComputedStyle currentComputedStyle = this.styleComputer.getElementStyle(storylineChild);
        for (PropertyKey property: this.properties) {
            final PropertyValue2 computedPropertyValue = currentComputedStyle.getProperty(property);
            final PropertyValue2 mostCommonPropertyValue = commonStyle.getProperty(property);

            if(computedPropertyValue == null) {
                LOG.error("Computed value is NULL for the property:" + property);
                continue;
            }

            if(mostCommonPropertyValue == null) {
                LOG.error("Most common value is NULL for the property:" + property);
                continue;
            }

            // Line height is skipped when its formatted text equals the reference and the state is
            // not dirty; when the state is dirty it is always written, even if equal.
            if (PropertyKey.LINE_HEIGHT.equals(property)) {
                final String fixedupPropertyValue = PropertyValueFormatter.format(computedPropertyValue);
                final String defaultFixedupPropertyValue = PropertyValueFormatter.format(mostCommonPropertyValue);
                if(fixedupPropertyValue.equals(defaultFixedupPropertyValue) && !this.fixerState.getDirty()) {
                    continue;
                }
                /*
                 * if the fixer state is dirty, the computed fix value
                 * is applied on the storyline child.
                 */
                fixLineHeight(newStyleDescriptor, computedPropertyValue, computedPropertyValue, mostCommonPropertyValue,true);
            } else if (PropertyKey.FONT_FAMILY.equals(property)) {
                // Font family is always attempted; fixFontFamily writes only when the computed
                // list starts with the reference family.
                fixFontFamily(newStyleDescriptor, computedPropertyValue, computedPropertyValue, mostCommonPropertyValue,true);
            }
            else if (PropertyKey.FONT_SIZE.equals(property)){
                // Font size is written only when its formatted text differs from the reference;
                // for example 1.2em against 1em gives 1.2rem through fixFontSize.
                final String fixedupPropertyValue = PropertyValueFormatter.format(computedPropertyValue);
                final String defaultFixedupPropertyValue = PropertyValueFormatter.format(mostCommonPropertyValue);
                if(!fixedupPropertyValue.equals(defaultFixedupPropertyValue)) {
                    fixFontSize(newStyleDescriptor, computedPropertyValue, computedPropertyValue, mostCommonPropertyValue,true);
                }
            }
        }

        // only apply the style if any property was set above
        if (newStyleDescriptor.getKeys().size() > 0) {
            // Update the style cache source
            newStyle = this.contextHelper.getCachedStyle(newStyle);

            // detach the style entirely if nothing is left in it
            if ( YjStyleUtils.isStyleEmpty(newStyle) ) {
                // Reached only when some key was set; the cached style is still checked for
                // emptiness before it is attached.
                storylineChild.reset();
            } else {
                storylineChild.setStyleSheet(newStyle);
            }
        }

    }

    /**
     * <p>
     * For each state in the state collection of element, get the computed style of the state.
     * Then compute a new style for this state from its current style.
     * </p>
     *
     * @param element
     *        The instance of {@link TextHolder}
     *        whose states are fixed.
     * @throws UncheckedLoggingException
     *         if failed to set the computed style to the state style.
     *
     */
    void fixContentStyles(final TextHolder element)
            throws UncheckedLoggingException {
        // A null element or any container kind other than CONTENT returns at once, so only content
        // blocks have their view states rewritten.
        if(element == null) {
            return;
        }

        if (element.getContainerId() != ContentKind.CONTENT) {
            return;
        }

        // The loop walks a copy of the states, so it can continue even if the state collection
        // changes during the loop.
        for (final ViewState state : new ArrayList<ViewState>(element.getViewStates()) ) {
            final ViewSource currentStateStyle = state.getSource();
            // States without a source style are skipped with an info message.
            if (currentStateStyle == null) {
                LOG.info("Style event with out style encountered. so skipping the event");
                continue;
            }

            // Each state is rewritten against its own computed event style, with the element
            // passed for the font-size metadata check.
            final ComputedStyle stateComputedStyle = this.styleComputer.getEventStyle(state);
            try {
                ViewSource styleToAdd = computeFixedStyle(stateComputedStyle, currentStateStyle, false, element);
                // A non-empty result replaces the state's source; an empty result on a state with
                // no anchor and no spans goes to element.applyStyle, while a state that has an
                // anchor or spans keeps the empty style as its source.
                if(!YjStyleUtils.isStyleEmpty(styleToAdd)) {
                    state.setSource(styleToAdd);
                }
                else {
                    if (state.getAnchor() == null && (state.getSpans() == null || state.getSpans().size() == 0)) {
                        element.applyStyle(state);
                    } else {
                        state.setSource(styleToAdd);
                    }
                }
            }
            catch (UncheckedLoggingException e){
                // A failure on one state is logged and the remaining states are still processed.
                LogShortcuts.log(e.getLevel(), e);
            }

        }
    }

    /**
     * Rewrites the container's first-line style in non-relative mode and hands the result to
     * ContainerUtils.applyFirstLineStyle together with the document and cache manager; a null
     * element or a missing first-line style returns with no change.
     */
    private void fixFirstLineStyle(final Container2 element)
	    throws UncheckedLoggingException {
	    if(element == null) {
	        return;
	    }
	    final ViewSource currentFirstLineStyle =
	            ContainerUtils.getFirstLineStyle(element);
	    if (currentFirstLineStyle == null) {
	        LOG.info("First line style with out style encountered. so skipping");
	        return;
	    }
	
	    final ComputedStyle firstLineComputedStyle = this.styleComputer.getFirstLineStyle(element);
	    ViewSource fixedUpStyle = this.computeFixedStyle(firstLineComputedStyle,
	            currentFirstLineStyle, false, element);
	
	    // Apply the first line style
	    ContainerUtils.applyFirstLineStyle(element, fixedUpStyle, document, this.contextHelper);
	}

    /**
     * @return The new style.
     * @throws UncheckedLoggingException
     */
    private ViewSource computeFixedStyle(final ComputedStyle mostCommonStyle,
    		final ViewSource currentStyle, boolean useRelativeProperties, final Container2 element  )
                    throws UncheckedLoggingException {

        // Callers pass the element's, state's, first-line or pending list style as
        // mostCommonStyle, while the commonStyle field holds the document-wide reference; both
        // arguments must be non-null or IllegalArgumentException is thrown.
        Validate.notNull(mostCommonStyle,
                "Computed style can not be null when fixing up styles");
        Validate.notNull(currentStyle,
                "Null Style can not be fixed up");

        // create new name for descriptor.
        StyleCacheKey key = StyleCacheKey.parse(currentStyle.getName());
        // An unparsable name falls back to a fresh UNKNOWN key; a parsed key gets a newly
        // generated id in its font-family part, so in both cases the clone is named differently
        // from the original style.
        if (key == null) {
            LOG.warn("Parsing style name [" + currentStyle.getName() + "] failed.");
            // fall back to a fresh key
            key = new StyleCacheKey(StyleKind.UNKNOWN, "fixup-clone", IdGenerator.generateId());
        }
        else {
            key.setFontFamily(IdGenerator.generateId());
        }

        // Create a new descriptor.
        final ViewSource newStyle = YjStyleUtils.createStyleNamed(key.toString(), currentStyle, document);

        // Add new property to the style descriptor
        final PropertyMap newDescriptor = newStyle.getDescriptor();
        // For each configured property, newPropertyValue is the explicit value in the clone (null
        // if absent), computedPropertyValue comes from the style passed in, and
        // mostCommonPropertyValue comes from the reference; a property missing from either style
        // is logged and skipped.
        for (final PropertyKey property : this.properties) {
        	PropertyValue2 newPropertyValue = null;
        	// The clone's descriptor is checked for null here; the routines below receive it as it
        	// is.
        	if(newDescriptor != null) {
        		newPropertyValue = newDescriptor.getProperty(property);
        	}

            final PropertyValue2 computedPropertyValue = mostCommonStyle.getProperty(property);
            final PropertyValue2 mostCommonPropertyValue = commonStyle.getProperty(property);

            if(computedPropertyValue == null) {
                LOG.error("Computed value is NULL for the property:" + property);
                continue;
            }

            if(mostCommonPropertyValue == null) {
                LOG.error("Most common value is NULL for the property:" + property);
                continue;
            }

            // Line height and font size take the relative-mode flag from the caller, while font
            // family is always handled in non-relative mode.
            if (PropertyKey.LINE_HEIGHT.equals(property)) {
                this.fixLineHeight(newDescriptor, newPropertyValue, computedPropertyValue, mostCommonPropertyValue,useRelativeProperties);
            }
            else if (PropertyKey.FONT_SIZE.equals(property)) {
                this.fixFontSize(newDescriptor, newPropertyValue, computedPropertyValue, mostCommonPropertyValue,useRelativeProperties);
                // After font size, em widths and heights are scaled, but only for elements marked
                // isDimensionUpdatedBasedOnFontSize; this runs even if fixFontSize returned early.
                relativizeTextIndent(newDescriptor, computedPropertyValue, mostCommonPropertyValue, element);
            }
            else if (PropertyKey.FONT_FAMILY.equals(property)) {
                this.fixFontFamily(newDescriptor, newPropertyValue, computedPropertyValue, mostCommonPropertyValue,false);
            }
            else if (FixerConstants.MARGIN_PROPERTIES.contains(property)) {
                // Margin keys go to relativizeProperty, which also needs the full style passed in
                // to check for explicit values and to find the parent width.
                relativizeProperty(newDescriptor, property, mostCommonStyle, newPropertyValue, computedPropertyValue, mostCommonPropertyValue, element);
            } else {
                // Any other configured property is reported as unknown and left unchanged in the
                // clone.
                LogShortcuts.log(MessageCode.YJREADER_CONTROL_UNKNOWN_STYLE_PROPERTY_TO_FIX, new String[]{});
            }

        }
        // The finished clone goes through the cache manager, and its result is what callers
        // attach.
        return this.contextHelper.getCachedStyle(newStyle);
    }

    /**
     * As called from computeFixedStyle, the second argument is the element's computed font size
     * and the third is the reference font size. Both must be em, or Validate throws
     * IllegalArgumentException. Each em width or height in the descriptor is multiplied by the
     * reference font size amount; for example width 10em with a reference of 0.8em becomes 8em.
     * Values that are missing, not measures or not em are left unchanged.
     */
    public void relativizeTextIndent(PropertyMap newDescriptor,
            PropertyValue2 newPropertyValue, PropertyValue2 computedPropertyValue, Container2 element) {

        PropertyValue2 dimensionUpdated = element.getMetadata().getProperty(
                "isDimensionUpdatedBasedOnFontSize");

        // Returns when the metadata flag is missing or false.
        if( (null == dimensionUpdated) || (!dimensionUpdated.getBoolean()) ) {
            return ;
        }

        MeasureValue newPropertyValueMeasure = newPropertyValue.getMeasure();
        Validate.isTrue(UnitType.UNIT_EM.equals(newPropertyValueMeasure.getUnit()),
                "Can not fix styles with font size in non em unit");
        MeasureValue computedPropertyValueMeasure = computedPropertyValue.getMeasure();
        Validate.isTrue(UnitType.UNIT_EM.equals(computedPropertyValueMeasure.getUnit()),
                "Can not fix styles with font size in non em unit");

        List<PropertyKey> widthHeightProperties = new ArrayList<PropertyKey>();
        widthHeightProperties.add(PropertyKey.WIDTH);
        widthHeightProperties.add(PropertyKey.HEIGHT);
        for(PropertyKey key : widthHeightProperties) {
            if( !newDescriptor.hasProperty(key) ) {
                continue;
            }
            PropertyValue2 property = newDescriptor.getProperty(key);
            if(property.getType() != ValueType.VALUE_TYPE_MEASURE) {
                continue;
            }
            MeasureValue propertyMeasureValue = property.getMeasure();
            if(propertyMeasureValue.getUnit() != UnitType.UNIT_EM) {
                continue;
            }
            final double relativizedFontSizeMultipliedWithWidthHeight
                      = propertyMeasureValue.getAmount() * computedPropertyValueMeasure.getAmount();
            newDescriptor.setProperty(key, new Measure(relativizedFontSizeMultipliedWithWidthHeight,
                    propertyMeasureValue.getUnit()));
        }
    }

    /**
     * Turns a margin into a percentage of the parent width after subtracting the reference margin:
     * computed 3 with reference 1 and parent width 80 gives (3 - 1) * 100 / 80 = 2.5 percent. When
     * the parent width is missing, the raw difference is used as the percent amount. The property
     * is removed from the descriptor when the result is 0.
     */
    void relativizeProperty(PropertyMap newDescriptor, PropertyKey propertKey,
                ComputedStyle mostCommonStyle, PropertyValue2 newPropertyValue,
                PropertyValue2 computedPropertyValue, PropertyValue2 mostCommonPropertyValue, Container2 element) {

        Validate.notNull(computedPropertyValue, "computedPropertyValue should not be null");
        Validate.notNull(mostCommonPropertyValue, "mostCommonPropertyValue should not be null");
        Validate.notNull(mostCommonStyle, "currentComputedStyle should not be null" );

        //If explicit property value specified then skip relativization for normalize-margins property
        if (PropertyResolver.hasAnyValue(mostCommonStyle)) {
            // skip if any explicit values for margin parameters
            reporter.log(MessageCode.YJREADER_CONTROL_FIXER_GENERAL_INFO, "Skipping relativization for-" + propertKey);
            return;
        }

        //fetch the value of this property for the fixup paragraph
        double mostCommonValue = mostCommonPropertyValue.getMeasure().getAmount();
        // Exact comparison: only a reference margin of exactly 0.0 stops relativization, and the
        // descriptor is left as cloned.
        if( mostCommonValue == 0.0 ) {
            // don't relativize anything against a margin of 0
            return;
        }

        // The text length is computed only for CONTENT text or list-item elements and is used only
        // in the report messages.
        double textLength = 0;
        if( element.getContainerType() == ElementType2.TEXT || element.getContainerType() == ElementType2.LIST_ITEM) {
            if(element.getContainerId() == ContentKind.CONTENT) {
                textLength = ((TextHolder)element).getLength();
            }
        }

        // A margin without an explicit value in the clone is reported and left absent.
        if (newPropertyValue == null) {
            // most common / fix up value is missing
            // do nothing for now
            reporter.log(MessageCode.YJREADER_CONTROL_FIXER_GENERAL_INFO, "Missing property:" + propertKey + ", mostCommonValue:" + mostCommonValue + ", textLength:" + textLength);
            return ;
        }

        // Relativise the margins wrt to the margins of fixup paragraph.
        double computedValue = computedPropertyValue.getMeasure().getAmount();
        double relativizedValue = computedValue - mostCommonValue;

        // A difference below zero is reported and clamped to 0, which then removes the property
        // below.
        if(relativizedValue < 0) {
            reporter.log(MessageCode.YJREADER_CONTROL_FIXER_GENERAL_INFO, "Computed Normalized value is less than 0 for property:" +
                    propertKey + ", NormalizedValue:" + relativizedValue + ", mostCommonValue:" + mostCommonValue +
                    ", computedValue:" + computedValue + ", textLength:" + textLength);
            relativizedValue = 0;
        }

        // Called only for its report about a negative text indent; it does not change the
        // descriptor.
        warnNegativeMargins(newDescriptor, mostCommonStyle, propertKey, relativizedValue, mostCommonValue, computedValue, textLength);

        // Convert the margins to % using the width of the parent container
        double valueInPercent = relativizedValue;
        // The parent computed style provides the width that the difference is divided by.
        ComputedStyle parentStyle = mostCommonStyle.getParent();
        if (parentStyle != null) {
            PropertyValue2 widthProperty = parentStyle.getProperty(PropertyKey.WIDTH);
            if(widthProperty != null) {
                valueInPercent = relativizedValue*100.0/widthProperty.getMeasure().getAmount();
            }
        }

        // The percent value is created before the zero check, and it is used only when the result
        // is non-zero.
        PropertyValue2 newPropertyValueWithUnits = valueFactory.createDoubleValueWithUnit(valueInPercent, UnitType.UNIT_PERCENT);

        // set the new Property Value
        if(valueInPercent == 0) {
            // if we shrunk the margins to 0, then remove the style property
            newDescriptor.removeProperty(propertKey);
        }
        else {
            newDescriptor.setProperty(propertKey, newPropertyValueWithUnits);
        }
    }

    /**
     * Only reports: it returns unless the descriptor holds a negative text indent. The indent is
     * then resolved against a container width of parent width percent times
     * HORIZONTAL_DEFAULT_SIZE divided by 100, so a parent width of 50 gives half the default size,
     * and the resolved amount is logged. Conversion failures are ignored.
     */
    private void warnNegativeMargins(PropertyMap newDescriptor, ComputedStyle mostCommonStyle,
            PropertyKey propertKey, double relativizedValue, double mostCommonValue,
            double computedValue, double textLength) {

        PropertyValue2 textIndent = newDescriptor.getProperty(PropertyKey.TEXT_INDENT);
        if( textIndent == null) {
            return;
        }
        MeasureValue textIndentMeasure = textIndent.getMeasure();
        double textIndentValue = textIndentMeasure.getAmount();
        if( textIndentValue >= 0 ) {
            return;
        }

        double commonVerticalWidthInPx = UnitResolver.HORIZONTAL_DEFAULT_SIZE; // most common
        // Without a parent width, the container is taken as 100 percent of the default size.
        double parentWidthInPercent = 100.0;  // only used if we don't have a parent to check for a different width

        ComputedStyle parentStyle = mostCommonStyle.getParent();
        if (parentStyle != null) {
            PropertyValue2 widthProperty = parentStyle.getProperty(PropertyKey.WIDTH);
            if(widthProperty != null) {
                parentWidthInPercent = widthProperty.getMeasure().getAmount();
            }
        }
        Double containerWidthPercent = parentWidthInPercent*commonVerticalWidthInPx/100.0;

        try {
            // getFirst takes the first element of the resolved pair, and that amount is logged.
            double textIndentValueInPx = UnitResolver.resolveWidth(textIndentValue, textIndentMeasure.getUnit(),
                    containerWidthPercent, ConversionUnit.CONVERSION_TO_RELATIVE_UNITS.getDpi()).getFirst();
            reporter.log(MessageCode.YJREADER_CONTROL_FIXER_GENERAL_INFO, "Has negative margins for property: " +
                    propertKey + ", NormalizedValue:" + relativizedValue + ", mostCommonValue:" + mostCommonValue +
                    ", computedValue:" + computedValue + ", textLength:" + textLength +
                    ", TI-value:" + textIndentValue + ", TI-ValueInPercent:" + textIndentValueInPx);
        } catch (UncheckedLoggingException e) {
            // ignore
        }
    }

    /**
     * Writes a font list only when the clone already holds a font family whose first entry matches
     * the reference family, ignoring case. That entry is replaced by DEFAULT_FAMILY, so reference
     * Georgia with list "georgia, serif" becomes "default, serif". A reference equal to the
     * special marker returns with no change, and a computed value equal to the marker is only
     * logged. An empty parse result logs the bad-fallback code and returns.
     */
    void fixFontFamily(final PropertyMap newDescriptor,
                       final PropertyValue2 newPropertyValue,
                       final PropertyValue2 computedPropertyValue,
                       final PropertyValue2 mostCommonPropertyValue,
                       final boolean isParentStorylineContainer)
            throws UncheckedLoggingException {
        // we need to fix the font family list
        final String mostCommonFontFamily =
                PropertyValueFormatter.format(mostCommonPropertyValue);
        if ("$amzn_fixup_default_font$".equals(mostCommonFontFamily)) {
            // mostCommonFontFamily is a special value to symbolize a fallback to the default font.
            // We don't know what the default font actually is, so we leave
            // the font family list alone.
            return;
        }
        if ("$amzn_fixup_default_font$".equals(PropertyValueFormatter.format(computedPropertyValue)) &&
            ! "$amzn_fixup_default_font$".equals(mostCommonFontFamily)) {
            LOG.info("Content with default font fixed to use the most common font");
        }

        // Starts empty and is filled only in the matching branch below.
        String fontFamilyToUse = "";

        // With no explicit font family in the descriptor, nothing is written, even if the computed
        // value differs from the reference.
        if (newPropertyValue != null) {
            // a different font family property exist

            final String oldFontFamily = PropertyValueFormatter.format(newPropertyValue);
            //fetch all the individual font family values
            final List<String> fontFamilyList = FontFamilyUtils.parseFontFamilies(oldFontFamily);

            //check for error in parsing and if it occurs then return from here
            if(fontFamilyList.size() < 1) {
                LogShortcuts.log(MessageCode.YJREADER_CONTROL_BAD_FONT_FALLBACK_LIST, new String[]{});
                return;
            }

            if (mostCommonFontFamily.equalsIgnoreCase(fontFamilyList.get(0))) {
                fontFamilyList.remove(0);
                fontFamilyList.add(0, this.DEFAULT_FAMILY);
                //combine the values
                fontFamilyToUse = FontFamilyUtils.joinFontFamilies(fontFamilyList);

                // In relative mode, a list whose only entry was the reference family is removed
                // entirely rather than left as the default font alone.
                if(isParentStorylineContainer && fontFamilyList.size() == 1) {
                    // only the default font is left, so drop the property
                    try{
                        // Any exception from the removal is swallowed.
                        newDescriptor.removeProperty(PropertyKey.FONT_FAMILY);
                    } catch (Exception e){}

                }
                else {
                    final PropertyValue2 fixedUpPropertyValue = this.valueFactory.createStringValue(fontFamilyToUse);
                    // set the new Property Value
                    // put the relativized value of this property to the element
                    newDescriptor.setProperty(PropertyKey.FONT_FAMILY, fixedUpPropertyValue);
                }

            }
        }

    }

    /**
     * Outside relative mode a missing explicit value returns; in relative mode a value is written
     * even without one. Both sizes must be em, or Validate throws. The ratio becomes a rem value,
     * for example 1.5em over 1.2em gives 1.25rem. A ratio within EPSILON of 1 in relative mode
     * removes an existing explicit size instead of writing one.
     */
    void fixFontSize(final PropertyMap newDescriptor,
            final PropertyValue2 newPropertyValue,
            final PropertyValue2 computedPropertyValue,
            final PropertyValue2 mostCommonPropertyValue,
            final boolean isParentStorylineContainer){
        if (newPropertyValue == null) {
            if (!isParentStorylineContainer) {
                return;
            }
        }

        MeasureValue computedPropertyValueMeasure = computedPropertyValue.getMeasure();
        Validate.isTrue(UnitType.UNIT_EM.equals(computedPropertyValueMeasure.getUnit()), "Can not fix font size with non em unit");
        // fetch the value of this property for the fixup paragraph
        MeasureValue mostCommonPropertyValueMeasure = mostCommonPropertyValue.getMeasure();
        Validate.isTrue(UnitType.UNIT_EM.equals(mostCommonPropertyValueMeasure.getUnit()), "Can not fix font size with non em unit");
        // Relativise the font size wrt to the font-size of fixup paragraph.
        double computedValue = computedPropertyValueMeasure.getAmount();
        double mostCommonValue = mostCommonPropertyValueMeasure.getAmount();
        // A reference size of 0 makes this ratio infinite or NaN, and only negative results are
        // rejected by the Validate below.
        final double valueInRem = computedValue / mostCommonValue;
        if ((Math.abs(valueInRem - BigDecimal.ONE.doubleValue()) < EPSILON) && isParentStorylineContainer
                && (newPropertyValue != null) && newDescriptor.hasProperty(PropertyKey.FONT_SIZE)) {
            // same size as the most common one, so drop the explicit value
            newDescriptor.removeProperty(PropertyKey.FONT_SIZE);
            return;
        }
        LOG.info("FontSize-Relativization:  Relativized Font Size value is : " + valueInRem);
        Validate.isTrue(valueInRem >= 0, "Relativised font size can not be less than zero");
        final PropertyValue2 fixedUpPropertyValue = this.valueFactory.createDoubleValueWithUnit(valueInRem, UnitType.UNIT_REM);
        // set the new Property Value
        // put the relativized value of this property to the element
        newDescriptor.setProperty(PropertyKey.FONT_SIZE, fixedUpPropertyValue);

    }

    /**
     * Follows the same pattern as fixFontSize but writes line-height units and takes the ratio
     * from relativeLineHeightFactor. Removal applies only when the state is not dirty and the
     * ratio equals exactly 1, because BigDecimal of a double matches ONE only for 1.0 and no
     * tolerance is used. For example, a computed 1.5 against a reference 1.2 gives 1.25 when the
     * state is not dirty.
     */
    void fixLineHeight(final PropertyMap newDescriptor,
            final PropertyValue2 newPropertyValue,
            final PropertyValue2 computedPropertyValue,
            final PropertyValue2 mostCommonPropertyValue,
            final boolean isParentStorylineContainer)  {
        if (newPropertyValue == null) {
            if (!isParentStorylineContainer) {
                return;
            }
        }

        MeasureValue computedPropertyValueMeasure = computedPropertyValue.getMeasure();
        Validate.isTrue(UnitType.UNIT_EM.equals(computedPropertyValueMeasure.getUnit()), "Can not fix line height with non em unit");
        // fetch the value of this property for the fixup paragraph
        MeasureValue mostCommonPropertyValueMeasure = mostCommonPropertyValue.getMeasure();
        Validate.isTrue(UnitType.UNIT_EM.equals(mostCommonPropertyValueMeasure.getUnit()), "Can not fix line height with non em unit");
        // Relativize the line height wrt most common line height
        final double computedValue = computedPropertyValueMeasure.getAmount();
        // Negative computed heights are rejected; the reference amount is not checked here.
        Validate.isTrue(computedValue >= 0,
                "Relativised line height can not be less than zero");
        // The line-height name is always passed, so the line-height branch of
        // relativeLineHeightFactor is the one taken.
        double valueInRelativeUnits = this.relativeLineHeightFactor(mostCommonPropertyValueMeasure.getAmount(),
                PropertyKey.LINE_HEIGHT.getName(), computedValue);
        if (!this.fixerState.getDirty() && new BigDecimal(valueInRelativeUnits).equals(BigDecimal.ONE)
                && isParentStorylineContainer && (newPropertyValue != null)
                && newDescriptor.hasProperty(PropertyKey.LINE_HEIGHT)) {
            // same line height as the most common one, so drop the explicit value
            newDescriptor.removeProperty(PropertyKey.LINE_HEIGHT);
            return;
        }

        LOG.info("LineHeight-Relativization:  Relativized Line height value is : " + valueInRelativeUnits);
        PropertyValue2 fixedUpPropertyValue = this.valueFactory.createDoubleValueWithUnit(valueInRelativeUnits, UnitType.UNIT_LINE_HEIGHT);

        // set the new Property Value
        // put the relativized value of this property to the element
        newDescriptor.setProperty(PropertyKey.LINE_HEIGHT, fixedUpPropertyValue);
    }

    /**
     * Returns the ratio of computed to reference line height, and it changes the floor and cap
     * flags only when the state is dirty.
     */
    private double relativeLineHeightFactor( double mostCommonValue,
            final String styleProperty, final double computedValue) {
        if (PropertyKey.LINE_HEIGHT.getName().equals(styleProperty)) {
            if (!this.fixerState.getDirty()) {
                return computedValue / mostCommonValue;
            }
            /* When the fixer state is not dirty, the plain ratio is returned.
             * Otherwise: if both values are below the minimum line height, the factor is 1.0;
             * a most common value below the minimum is raised to the minimum,
             * and the ratio is kept within [minRatio, maxRatio].
             */
            if (mostCommonValue < FixerConstants.LineHeightRange.LINE_HEIGHT.getMinValue()
                    && computedValue < FixerConstants.LineHeightRange.LINE_HEIGHT.getMinValue()) {
                return 1.0;
            } else if (mostCommonValue < FixerConstants.LineHeightRange.LINE_HEIGHT.getMinValue()) {
                mostCommonValue = FixerConstants.LineHeightRange.LINE_HEIGHT.getMinValue();
            }
            // Determine line height ratio.
            double valueInRelativeUnits = computedValue / mostCommonValue;
            double minRatio = FixerConstants.LINE_HEIGHT_MIN_RATIO;
            double maxRatio = FixerConstants.LINE_HEIGHT_MAX_RATIO;
            // Ratios below the minimum return the minimum and set lineHeightFloored, which stays
            // set for later callers of the getter.
            if (valueInRelativeUnits < minRatio) {
                // apply minimum ratio.
                this.lineHeightFloored = true;
                return minRatio;
            }
            // Ratios above the maximum return the maximum and set lineHeightCapped.
            if (valueInRelativeUnits > maxRatio) {
                // apply maximum ratio
                this.lineHeightCapped = true;
                return maxRatio;
            }
            return valueInRelativeUnits;
        } else {
            //Don't know how to get the relative factor for this property.
            LogShortcuts.log(MessageCode.YJREADER_CONTROL_UNKNOWN_STYLE_PROPERTY_TO_GET_RELATIVE_FACTOR, new String[]{});
            // Any other property name is reported and gets a neutral factor of 1.0.
            return 1.0;
        }
    }

    /**
     * <p>
     * Get style took by the element.
     * </p>
     *
     * @param element
     *        The instance of
     *        {@link Container2} to
     *        get the style from.
     *
     * @return The style of the container.
     */
    private ViewSource currentStyleOf(final Container2 element) {

        // A null element throws IllegalArgumentException through Validate.
        Validate.notNull(element,
                "Current continaer can not null when computing style");

        ViewSource currentStyle = null;

        // Any exception from getStyleSheet is swallowed and null is returned, which callers treat
        // as a container with no stylesheet.
        try {
            currentStyle = element.getStyleSheet();
        } catch (Exception e) {
            // ignore exception since our strategy in the visitor is continue
            // from mistakes right away.
        }

        return currentStyle;
    }

    /**
     * Reports whether any line-height ratio was raised to the minimum during this visitor's
     * lifetime.
     */
    public boolean isLineHeightFloored() {
        return lineHeightFloored;
    }

    /**
     * Reports whether any line-height ratio was lowered to the maximum during this visitor's
     * lifetime.
     */
    public boolean isLineHeightCapped() {
        return lineHeightCapped;
    }

    /*
     * Remove empty block elements which had image in them from anywhere in the document
     */
    public void relativizeQueuedContainers(){
        // To be called after the traversal. Each queued image container is removed, and the walk
        // moves up to each parent left empty, stopping at the first parent that still has content
        // or at the root. One mapping is shared across all removals, so the position changes pile
        // up as LayoutApplier applies them.
        if (this.imageContainers.size() == 0){
            return;
        }
        ContainerMapping mapping = new ContainerMapping();

        for (Container2 element: this.imageContainers){
            boolean removeContainer = true;
            while(removeContainer){
                Container2 parent = element.getParent();
                // Reaching a container without a parent ends the walk for this queued element.
                if (parent == null){
                    removeContainer = false;
                    continue;
                } else if (parent.getContainerId().equals(ContentKind.CONTENT) && element.getContainerId().equals(ContentKind.CONTENT_LIST)){
                    TextHolder textHolder = (TextHolder) parent;
                    textHolder.removeContainer(element);
                    if(!ContainerUtils.isEmptyBlockDeep(textHolder)){
                        removeContainer = false;
                    }
                } else if (parent.getContainerId().equals(ContentKind.CONTENT) && (!element.getContainerId().equals(ContentKind.CONTENT_LIST))){
                    TextHolder textHolder = (TextHolder) parent;
                    // For other children of a content block, the inline node that holds the
                    // element is found, its mapped range is cleared, and then either the inline
                    // container is removed or the style range is cleared.
                    Node2 inlineNode = findInlineChild(textHolder, element);
                    AbstractNode node = (AbstractNode) inlineNode;
                    mapping.removeItemsInRange(textHolder, node.getPosition(), node.getSize());
                    int containerLength = node.getSize();
                    // The last position is captured before the removal so the mapping below can
                    // relate old and new end positions.
                    int afterInlinePosition = textHolder.getLength()-1;
                    if(inlineNode.getType().equals(InlineType.INLINE_CONTAINER)) {
                        InlineContainerNode inlineContainer = (InlineContainerNode)inlineNode;
                        textHolder.removeContainer(inlineContainer.getInlineContainer());
                    } else {
                        textHolder.clearStyleRange(node.getPosition(), containerLength);
                    }
                    if(!ContainerUtils.isEmptyBlockDeep(textHolder)){
                        // When the text holder still has content, its end is mapped from the old
                        // position to the new one and the document positions are updated before
                        // the walk stops.
                        mapping.putMapping(textHolder, afterInlinePosition, containerLength, textHolder,
                                textHolder.getLength() - 1, containerLength);
                        LayoutApplier.applyPositions(document, mapping);
                        removeContainer = false;
                    }
                } else{
                    // Any other parent has the element recorded as an empty container, removed as
                    // a child, and positions reapplied; the walk stops if the parent still has
                    // children.
                    mapping.mapEmptyContainer(element);
                    parent.removeChild(element);
                    LayoutApplier.applyPositions(document, mapping);
                    if(parent.getChildCount() != 0){
                        removeContainer = false;
                    }
                }
                // The parent becomes the next candidate, since removing its child may have left it
                // empty.
                element = parent;
                parent = parent.getParent();
            }
        }

    }

    /**
     * Skips TEXT nodes and treats every other node as an InlineContainerNode, returning the first
     * one whose inline container equals the child, or null when none does.
     */
    private Node2 findInlineChild(TextHolder textHolder, Container2 childElement) {
        Node2 inlineChild = null;
        for(Node2 node : textHolder.getNodes()){
            if(node.getType().equals(InlineType.TEXT) || (!((InlineContainerNode)node).getInlineContainer().equals(childElement))){
                continue;
            } else{
                inlineChild = node;
                break;
            }
        }
        return inlineChild;
    }

}

/*
 * Walks the document model as a style-computing visitor and tallies, per property, how many
 * characters use each distinct resolved value, keyed by its formatted text. Text content is
 * counted through applyToContentList, which splits characters between the current style and
 * per-event styles. Classified content lists (footnotes) also get nested tallies, which become
 * NoteStyleSummary entries when the list closes. When the property list holds both margins, each
 * visited container also adds indent and alignment values to a per-section state, and a copy of
 * that state is saved for each section. After the walk, computeMostCommonStyle and buildNoteStyles
 * pick the value with the highest usage for each property.
 */
package com.amazon.fixer.collect;

import com.amazon.B.d.e.elements.ButtonContainer;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.FrameContainer;
import com.amazon.B.d.e.elements.GridContainer;
import com.amazon.B.d.e.elements.ImageContainer;
import com.amazon.B.d.e.elements.ItemHolder;
import com.amazon.B.d.e.elements.LayoutContainer;
import com.amazon.B.d.e.elements.ListContainer;
import com.amazon.B.d.e.elements.MarkerContainer;
import com.amazon.B.d.e.elements.ScrollableContainer;
import com.amazon.B.d.e.elements.SlotContainer;
import com.amazon.B.d.e.elements.TextGroupContainer;
import com.amazon.B.d.e.elements.TextHolder;
import com.amazon.B.d.e.elements.TextSpanContainer;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.book.document.model.view.ViewState;
import com.amazon.document.model.enums.ContentKind;
import com.amazon.document.model.enums.ElementType2;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.enums.UnitType;
import com.amazon.document.model.value.MeasureValue;
import com.amazon.document.model.value.PropertyMap;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.reflow.layout.DocumentModel;
import com.amazon.reflow.layout.Section;
import com.amazon.yj.style.computed.ComputedStyle;
import com.amazon.yj.style.computed.StyleComputingVisitor;
import com.amazon.yj.container.util.ContainerUtils;
import com.amazon.yj.container.util.StorylineUtils;
import com.amazon.yj.style2.LogicalPropertyMapper;
import com.amazon.Q.para.spacing.PropertyResolver;
import com.amazon.reader.values.PropertyValueFormatter;
import com.amazon.style.YjStyleUtils;
import com.amazon.context.factory.SourceMap;
import com.amazon.anchor.Anchor;
import com.amazon.error.LogShortcuts;
import com.amazon.error.UncheckedLoggingException;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;
import com.amazon.fixer.constants.FixerConstants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.commons.lang.Validate;

/**
 * The StyleValueCollector collects style counts from a bookstate model, and can aid in finding a
 * dominant value for a set of style properties.
 */
public class StyleValueCollector extends StyleComputingVisitor
{
    private final static Logger2 LOGGER = MessageLoaderFactory.getInstance();
    /**
     * Global tallies of property to formatted value to stats. The constructor gives every listed
     * property an empty inner map, so lookups in recordPropertyValue find a map for those keys.
     */
    private final HashMap<PropertyKey, HashMap<String, PropertyValueStats>> valueCounts;
    private final List<NoteStyleSummary> noteSummaries;
    /**
     * Set to fresh maps when visitLink enters a classified content list, and cleared in
     * canVisitLink when that list is left.
     */
    private HashMap<PropertyKey, HashMap<String, PropertyValueStats>> nestedValueCounts;
    /**
     * While true, recordPropertyValue also counts into nestedValueCounts.
     */
    private boolean inFootnoteList;
    private final List<PropertyKey> properties;
    /**
     * Raised in visitGroup and lowered in canVisitGroup. It is passed to
     * ContainerUtils.isNotInheritedProperty to decide which indent properties are recorded.
     */
    private int listDepth = 0;
    /**
     * Indent and alignment values for the current section; visitBorder replaces it with an empty
     * map.
     */
    private PropertyValueStatsMap currentState;
    /**
     * Per-section states taken in canVisitBorder, kept in insertion order.
     */
    private final LinkedHashMap<Section, PropertyValueStatsMap> savedStates = new LinkedHashMap<>();
    /**
     * Properties whose values feed currentState in computeStyleEventsUnused; TEXT_INDENT is also
     * read there to adjust MARGIN_LEFT.
     */
    private final List<PropertyKey> indentProperties = Collections.unmodifiableList(new ArrayList<PropertyKey>() {
        {
            add(PropertyKey.MARGIN_LEFT);
            add(PropertyKey.MARGIN_RIGHT);
            add(PropertyKey.TEXT_INDENT);
            add(PropertyKey.CONV_BODY_MARGIN_LEFT);
            add(PropertyKey.CONV_BODY_MARGIN_RIGHT);
        }
    });

    /**
     * Construct the style value collector
     *
     * @param documentModel the document model to walk
     * @param properties    the list of properties to fix
     */
    public StyleValueCollector(DocumentModel documentModel, List<PropertyKey> properties, boolean compactMode) {
        super(documentModel);

        // Validate.notEmpty throws IllegalArgumentException for a null or empty list, so every
        // later loop over properties has at least one key.
        Validate.notEmpty(properties);
        this.inFootnoteList = false;
        this.valueCounts = new HashMap<>();
        this.noteSummaries = new ArrayList<>();

        for (PropertyKey property : properties) {
            this.valueCounts.put(property, new HashMap<>());
        }

        // Kept by reference; getProperties returns this same list.
        this.properties = properties;
        this.currentState = new PropertyValueStatsMap();
    }

    @Override
    public boolean visitBorder(Section section) {
        // Section state is tracked only in margin mode, meaning the list holds both MARGIN_LEFT
        // and MARGIN_RIGHT.
        if (!properties.containsAll(FixerConstants.MARGIN_PROPERTIES)) {
            return true;
        }
        this.currentState = new PropertyValueStatsMap();
        return true;
    }

    @Override
    public boolean canVisitBorder(Section section) {
        if (!properties.containsAll(FixerConstants.MARGIN_PROPERTIES)) {
            return true;
        }
        // Stores a new map built from currentState under this section; a second call for the same
        // section replaces the earlier entry.
        this.savedStates.put(section, new PropertyValueStatsMap(this.currentState));
        return true;
    }

    @Override
    public boolean canVisitGroup(ItemHolder holder) {
        // Pairs with the increment in visitGroup.
        this.listDepth--;
        return super.canVisitGroup(holder);
    }

    @Override
    public boolean visitLink(ScrollableContainer container) {
        super.visitLink(container);
        computeStyleEventsUnused(container);

        if (container != null) {
            if (container.getContainerId() == ContentKind.CONTENT_LIST) {
                // A content list whose debug info has a CLASSIFICATION key starts a footnote:
                // counting switches on with one empty nested map per property.
                if (container.getDebugInfo().getKeys().contains(PropertyKey.CLASSIFICATION)) {
                    this.inFootnoteList = true;
                    this.nestedValueCounts = new HashMap<>();

                    for (PropertyKey key : this.properties) {
                        this.nestedValueCounts.put(key, new HashMap<>());
                    }
                }
            }

            // Character counts are recorded only for content-kind links. An
            // UncheckedLoggingException is logged at its own level and the walk continues.
            if (container.getContainerId() == ContentKind.CONTENT) {
                try {
                    applyToContentList(container, getCurrentStyle());
                } catch (UncheckedLoggingException ex) {
                    LogShortcuts.log(ex.getLevel(), ex, new String[]{});
                }
            }

            return true;
        } else {
            LOGGER.warn(MessageCode.YJREADER_CONTROL_FIXER_GENERAL_WARN,
                    "The list items has null content, though its a content type");
            return false;
        }
    }

    @Override
    public boolean canVisitLink(ScrollableContainer container) {
        if (container == null) {
            return true;
        }

        // Only content lists can close a footnote; every other container passes straight through.
        if (container.getContainerId() != ContentKind.CONTENT_LIST) {
            return true;
        }

        if (container.getDebugInfo().getKeys().contains(PropertyKey.CLASSIFICATION)) {
            this.inFootnoteList = false;

            // A classified list with no open nested tallies but with a classified descendant is
            // reported as nested footnotes, and no summary is added for it.
            if (this.nestedValueCounts == null
                    && ContainerUtils.containsPropertyInDescendants(container, PropertyKey.CLASSIFICATION)) {
                Anchor anchor = SourceMap.getInstance().createSource(container, 0);
                LogShortcuts.log(MessageCode.YJREADER_CONTROL_NESTED_FOOTNOTES_NOT_SUPPORTED, anchor.resolve(), new String[]{});
                return true;
            }

            // The summary keeps the nested map itself; clearing the field afterwards leaves that
            // map to the summary alone.
            this.noteSummaries.add(new NoteStyleSummary(container, this.nestedValueCounts));
            this.nestedValueCounts = null;
        }

        return true;
    }

    @Override
    public boolean visitLabel(TextGroupContainer container) {
        super.visitLabel(container);
        computeStyleEventsUnused(container);

        if (container.getContainerId() == ContentKind.CONTENT) {
            try {
                applyToContentList(container, getCurrentStyle());
            } catch (UncheckedLoggingException ex) {
                LogShortcuts.log(ex.getLevel(), ex, new String[]{});
            }
        }

        return true;
    }

    @Override
    public boolean visitSpacer(ImageContainer container) {
        super.visitSpacer(container);
        computeStyleEventsUnused(container);
        return true;
    }

    @Override
    public boolean visitElement(LayoutContainer container) {
        super.visitElement(container);
        computeStyleEventsUnused(container);
        return true;
    }

    @Override
    public boolean visitText(ButtonContainer container) {
        super.visitText(container);
        computeStyleEventsUnused(container);
        return true;
    }

    @Override
    public boolean visitGroup(ItemHolder container) {
        super.visitGroup(container);
        computeStyleEventsUnused(container);
        // Incremented after this group's own values are recorded, so only containers visited below
        // it see the deeper listDepth.
        this.listDepth++;
        return true;
    }

    @Override
    public boolean visitTable(TextSpanContainer container) {
        super.visitTable(container);
        computeStyleEventsUnused(container);
        return true;
    }

    @Override
    public boolean visitCell(GridContainer container) {
        super.visitCell(container);
        computeStyleEventsUnused(container);
        return true;
    }

    @Override
    public boolean visitDivider(MarkerContainer container) {
        super.visitDivider(container);
        computeStyleEventsUnused(container);
        return true;
    }

    @Override
    public boolean visitGrid(FrameContainer container) {
        super.visitGrid(container);
        computeStyleEventsUnused(container);
        return true;
    }

    @Override
    public boolean visitBox(ListContainer container) {
        super.visitBox(container);
        computeStyleEventsUnused(container);
        return true;
    }

    @Override
    public boolean visitRow(SlotContainer container) {
        super.visitRow(container);
        computeStyleEventsUnused(container);
        return true;
    }

    /**
     * Counts the content's characters, using each event's own style where it has one.
     */
    private void applyToContentList(TextHolder container, ComputedStyle computedStyle) throws UncheckedLoggingException {
        // Walks the view states in order, using getPageCount as a state's start offset and
        // getPageIndex as its length. Each gap is charged to computedStyle, each sourced state's
        // span to its own event style, and any remainder to computedStyle. For example, length 20
        // with one sourced state of count 8 and index 5 gives 8 characters to the current style, 5
        // to the event style, and the last 7 to the current style.
        int countedLength = 0;
        List<ViewState> viewStates = container.getViewStates();
        int totalLength = container.getLength();

        if (viewStates != null) {
            for (ViewState state : viewStates) {
                int pageCount = state.getPageCount();
                int eventEnd = pageCount + state.getPageIndex();
                ViewSource viewSource = state.getSource();

                if (countedLength < pageCount) {
                    applyCountToProperties(computedStyle, pageCount - countedLength);
                    countedLength = pageCount;
                }

                // A state without a source records nothing for its span; those characters fall
                // into the next gap or the remainder.
                if (viewSource != null) {
                    ComputedStyle style = getEventStyle(state);
                    applyCountToProperties(style, eventEnd - pageCount);
                    countedLength = eventEnd;
                }
            }
        }

        if (countedLength < totalLength) {
            applyCountToProperties(computedStyle, totalLength - countedLength);
        }
    }

    /**
     * Margin mode only, and skipped for any container with a storyline ancestor. Each indent
     * property that ContainerUtils reports as not inherited at the current listDepth is checked in
     * its logical form for the container's writing mode and direction, and its value is added to
     * currentState. The alignment value is added after that.
     */
    private void computeStyleEventsUnused(Container2 container) {
        if (!properties.containsAll(FixerConstants.MARGIN_PROPERTIES)) {
            return;
        }
        if (StorylineUtils.hasStorylineAncestor(container)) {
            return;
        }
        ComputedStyle computedStyle = getContainerStyles().get(container);
        // Every visit method calls super before this, so the superclass has already had the chance
        // to compute this container's style; if the style is still missing, Validate throws.
        Validate.notNull(computedStyle, "computedStyle should no be null");

        // If the parent of given storyline is STORYLINE, then it is inline storyline
        boolean isInlineStoryline = container.getParent().getContainerType() == ElementType2.STORYLINE;

        for (PropertyKey property : indentProperties) {
            if (ContainerUtils.isNotInheritedProperty(listDepth, LogicalPropertyMapper
                    .toLogicalProperty(property, ContainerUtils.getWritingMode(container, document), ContainerUtils.getDirection(container, document)))) {
                PropertyValue2 propertyValue = null;
                double textIndent = computedStyle.getProperty(PropertyKey.TEXT_INDENT).getMeasure().getAmount();

                // A negative text indent is added to margin-left
                if (shouldAdjustIndent(property, textIndent)) {
                    // A negative text indent is folded into the left margin. For example,
                    // margin-left 10% with text-indent -3 records 7%. The margin must already be
                    // in percent, or Validate throws.
                    MeasureValue marginLeft = computedStyle.getProperty(PropertyKey.MARGIN_LEFT).getMeasure();
                    Validate.isTrue(UnitType.UNIT_PERCENT.compareTo(marginLeft.getUnit()) == 0, "Computed style margin left should be in %");
                    propertyValue = valueFactory.createMeasure(marginLeft.getAmount() + textIndent, UnitType.UNIT_PERCENT);
                } else {
                    propertyValue = computedStyle.getProperty(property);
                }
                Validate.notNull(propertyValue, "currentPropertyValue should no be null");
                currentState.addValue(property, propertyValue, isInlineStoryline);
            }
        }

        applyTextAlignment(container, isInlineStoryline);
    }

    private boolean shouldAdjustIndent(PropertyKey property, double textIndent) {
        // True only for MARGIN_LEFT with a strictly negative indent; a zero or positive indent
        // leaves the margin as computed.
        return textIndent < 0 && PropertyKey.MARGIN_LEFT.compareTo(property) == 0;
    }

    /**
     * Empties each property's value map but keeps its key, so recordPropertyValue still finds an
     * inner map afterwards.
     */
    protected void describeCacheSizes()
    {
        for (PropertyKey property : getProperties()) {
            valueCounts.get(property).clear();
        }
    }

    /**
     * Capture text-align or box-align from StyleSheet
     *
     * @param container
     */
    private void applyTextAlignment(Container2 container, boolean isInlineStoryline) {
        // With no style sheet a null alignment is recorded, so every margin-mode container adds
        // exactly one alignment entry.
        ViewSource viewSource = container.getStyleSheet();
        if (viewSource == null) {
            currentState.addNullValue(PropertyKey.TEXT_ALIGNMENT, isInlineStoryline);
            return;
        }

        PropertyMap propertyMap = viewSource.getDescriptor();

        ArrayList<PropertyValue2> textAlignmentValues = YjStyleUtils.getValuesForKey(PropertyKey.TEXT_ALIGNMENT, propertyMap);
        PropertyValue2 textAlignmentValue = null;

        if (textAlignmentValues != null && textAlignmentValues.size() > 0) {
            textAlignmentValue = textAlignmentValues.get(0);
        }

        // BOX_ALIGN, when present, overrides text-align; only the first value of each key is used.
        ArrayList<PropertyValue2> boxAlignmentValues = YjStyleUtils.getValuesForKey(PropertyKey.BOX_ALIGN, propertyMap);
        if (boxAlignmentValues != null && boxAlignmentValues.size() > 0) {
            textAlignmentValue = boxAlignmentValues.get(0);
        }

        if (textAlignmentValue == null) {
            currentState.addNullValue(PropertyKey.TEXT_ALIGNMENT, isInlineStoryline);
        } else {
            currentState.addValue(PropertyKey.TEXT_ALIGNMENT, textAlignmentValue, isInlineStoryline);
        }
    }

    /**
     * Records the same character count under every property, each read from this one style.
     */
    protected void applyCountToProperties(ComputedStyle contentStyle, int charactersAttached)
    {
        for (PropertyKey property : getProperties()) {
            recordPropertyValue(contentStyle, charactersAttached, property);
        }
    }

    protected void recordPropertyValue(ComputedStyle contentStyle, int charactersAttached, PropertyKey property) throws UncheckedLoggingException
    {
        PropertyValue2 propertyValue2 = contentStyle.getProperty(property);
        // Values are resolved to their primary form and grouped by formatted text, so equal values
        // held in different objects share one entry.
        PropertyValue2 resolvedPropertyValue2 = PropertyResolver.resolvePrimaryValue(valueFactory, property, propertyValue2);

        String cssForm = PropertyValueFormatter.format(resolvedPropertyValue2);
        HashMap<String, PropertyValueStats> propertyValueMap = valueCounts.get(property);
        PropertyValueStats entry = propertyValueMap.get(cssForm);

        if (entry == null) {
            entry = new PropertyValueStats(property, resolvedPropertyValue2);
            propertyValueMap.put(cssForm, entry);
        }

        // Inside a footnote the count goes to both the nested tallies and the global ones.
        if (this.inFootnoteList) {
            HashMap<String, PropertyValueStats> nestedPropertyValueMap = this.nestedValueCounts.get(property);
            PropertyValueStats nestedEntry = nestedPropertyValueMap.get(cssForm);

            if (nestedEntry == null) {
                nestedEntry = new PropertyValueStats(property, resolvedPropertyValue2);
                nestedPropertyValueMap.put(cssForm, nestedEntry);
            }

            nestedEntry.addUsage(charactersAttached);
            incrementCount(nestedEntry, charactersAttached);
        }

        entry.addUsage(charactersAttached);
        // addUsage always runs; incrementCount also records the content length, but only in margin
        // mode.
        incrementCount(entry, charactersAttached);
    }

    private void incrementCount(PropertyValueStats valueStats, int charactersAttached) {
        if (!properties.containsAll(FixerConstants.MARGIN_PROPERTIES)) {
            return;
        }
        valueStats.recordContentLength(charactersAttached);
    }

    /**
     * Build a hashmap of note styles.
     * @return the hashmap of notes to styles.
     */
    public HashMap<Container2, ComputedStyle> buildNoteStyles() {

        // Keyed by note container, so a note summarized twice keeps the style from its later
        // summary.
        HashMap<Container2, ComputedStyle> out = new HashMap<>();

        for (NoteStyleSummary summary : this.noteSummaries) {
            out.put(summary.getNote(), summary.buildStyle(this.getProperties()));
        }

        return out;
    }

    /**
     * Compute the overall most common style
     *
     * @return the most common style
     */
    public ComputedStyle computeMostCommonStyle() {
        // For each property, picks the value with the highest usage. Ties keep the first value met
        // in hash order. A property whose values all have zero usage gets a warning and is left
        // unset. For example, usages of 120 for 1em and 80 for 1.2em give 1em.
        ComputedStyle computedStyle = new ComputedStyle();

        for (PropertyKey property : this.getProperties()) {
            HashMap<String, PropertyValueStats> propertyValueMap = valueCounts.get(property);

            int maxUsage = 0;
            PropertyValue2 propertyValue2 = null;

            for (PropertyValueStats valueStats : propertyValueMap.values()) {

                if (valueStats.getUsageCount() > maxUsage) {
                    propertyValue2 = valueStats.getValue();
                    maxUsage = valueStats.getUsageCount();
                }
            }

            if (propertyValue2 != null) {
                computedStyle.setProperty(property, propertyValue2);
                LOGGER.info(MessageCode.YJREADER_CONTROL_FIXER_GENERAL_INFO, "MostCommonValue:" +
                        property + ":" + PropertyValueFormatter.format(propertyValue2)
                        + ":" + maxUsage);
            }
            else {
                LOGGER.warn(MessageCode.YJREADER_CONTROL_FIXER_GENERAL_WARN,
                        "Failed to find the maximum occurring value for proeprty " + property);
            }
        }

        return computedStyle;
    }
    /**
     * Log the distribution of style property values to the console.
     */
    public void logCounts() {
        // Logs every tallied value for every property, in the maps' iteration order.
        for (PropertyKey property : this.getProperties()) {
            HashMap<String, PropertyValueStats> propertyValueMap = valueCounts.get(property);

            for (PropertyValueStats valueStats : propertyValueMap.values()) {
                LOGGER.info(MessageCode.YJREADER_CONTROL_FIXER_GENERAL_INFO, valueStats.toString());
            }
        }
    }

    /**
     * Get the applicable style properties for this fixup operation.
     * @return the list of style properties.
     */
    public List<PropertyKey> getProperties() {
        return this.properties;
    }

    /**
     * Returns the live map rather than a copy, so callers see and share the collector's own
     * entries.
     */
    public LinkedHashMap<Section, PropertyValueStatsMap> getSavedStates() {
        return this.savedStates;
    }
}

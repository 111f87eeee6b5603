/*
 * Walks the whole document as a container style visitor and sends each visited container through a
 * set of unit normalizers that share one StyleMetrics and one config. Most visit methods call the
 * base visit and then computeStyleEventsUnused. That method runs the config-gated normalizers, the
 * always-on container normalizer and per-span normalization for content containers. Some container
 * kinds add their own normalizer or drop their container style afterwards. A floated layout opens
 * a FloatContext that content nodes and images add counts to while it is set; canVisitElement
 * hands that context to the float normalizer and clears it. describeCacheSizes drives the
 * traversal and then commits the remapper installed in the config.
 */
package com.amazon.yj.i.f.normalize;

import com.amazon.B.d.e.elements.ButtonContainer;
import com.amazon.B.d.e.elements.ChoiceContainer;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.FrameContainer;
import com.amazon.B.d.e.elements.GridContainer;
import com.amazon.B.d.e.elements.ImageContainer;
import com.amazon.B.d.e.elements.ItemHolder;
import com.amazon.B.d.e.elements.LayoutAwareContainer;
import com.amazon.B.d.e.elements.LayoutContainer;
import com.amazon.B.d.e.elements.ListContainer;
import com.amazon.B.d.e.elements.MarkerContainer;
import com.amazon.B.d.e.elements.ResourceGroupContainer;
import com.amazon.B.d.e.elements.ScrollableContainer;
import com.amazon.B.d.e.elements.SlotContainer;
import com.amazon.B.d.e.elements.TextGroupContainer;
import com.amazon.B.d.e.elements.TextHolder;
import com.amazon.B.d.e.elements.TextSpanContainer;
import com.amazon.book.document.model.view.ViewState;
import com.amazon.anchor.Anchor;
import com.amazon.adapter.activity.task.ActivityContext;
import com.amazon.context.factory.SourceMap;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.document.model.enums.ContentKind;
import com.amazon.document.model.value.AttributedText;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.error.LogShortcuts;
import com.amazon.f.stylecache.StyleCacheManager;
import com.amazon.reflow.layout.DocumentModel;
import com.amazon.reflow.layout.Section;
import com.amazon.style.YjStyleUtils;
import com.amazon.yj.constants.enums.TableKind;
import com.amazon.yj.container.util.InlineImageHelper;
import com.amazon.yj.i.f.a.listindent.BaselineWidthHeightNormalizer;
import com.amazon.yj.i.f.a.listindent.BlockImageNormalizer;
import com.amazon.yj.i.f.a.listindent.FloatContext;
import com.amazon.yj.i.f.a.listindent.FloatNormalizer;
import com.amazon.yj.i.f.a.listindent.FullWidthNormalizer;
import com.amazon.yj.i.f.a.listindent.InlineImageNormalizer;
import com.amazon.yj.conversion.format.normalizer.listindent.TextIndentNormalizer;
import com.amazon.yj.i.f.a.listindent.ListIndentNormalizer;
import com.amazon.yj.i.f.a.listindent.MarginPaddingNormalizer;
import com.amazon.yj.i.f.a.listindent.PercentFontSizeNormalizer;
import com.amazon.yj.i.f.normalizer.metrics.StyleMetrics;
import com.amazon.yj.k.navigation.NavigationUtils;
import com.amazon.yj.optimiser.ContainerRemapper;
import com.amazon.yj.style.computed.ContainerStyleVisitor;

import java.util.List;

import org.apache.commons.lang3.Validate;

public class NormalizingVisitor extends ContainerStyleVisitor {

    /**
     * Shared by every normalizer; its override style is replaced in the constructor and committed
     * after traversal.
     */
    private final UnitNormalizerConfig config;

    private final ContainerUnitNormalizer tableNormalizer;
    private final StyleEventUnitNormalizer contentNormalizer;
    private final PercentFontSizeNormalizer columnNormalizer;
    private final MarginPaddingNormalizer lengthNormalizer;
    private final InlineImageNormalizer colorNormalizer;
    private final ListIndentNormalizer paddingNormalizer;
    private final BlockImageNormalizer borderNormalizer;
    private final TextIndentNormalizer marginNormalizer;
    private final FullWidthNormalizer imageNormalizer;
    private final BaselineWidthHeightNormalizer fontNormalizer;
    private final FloatNormalizer tableRowNormalizer;
    private final StyleMetrics metrics;
    /**
     * Open float tally; it is null except after visitElement of a floated layout and before
     * canVisitElement clears it. recordContentNode and flushTable do nothing while it is null.
     */
    private FloatContext dataTableState;

    public NormalizingVisitor(final DocumentModel document, final UnitNormalizerConfig unitConfig, final ActivityContext activityContext) {
        super(document);

        Validate.notNull(unitConfig, "Unit Normalizer Config should not be null.");
        this.config = unitConfig;
        // Installs a fresh ContainerRemapper before any normalizer is built. Each normalizer gets
        // the same document, style cache, metrics and config, and the text-indent one also gets
        // this visitor.
        this.config.setOverrideStyle(new ContainerRemapper(document));

        final StyleCacheManager styleCacheManager = activityContext.getStyleCacheManager();
        this.metrics = new StyleMetrics();
        this.lengthNormalizer = new MarginPaddingNormalizer(document, styleCacheManager, metrics, unitConfig);
        this.colorNormalizer = new InlineImageNormalizer(document, styleCacheManager, metrics, unitConfig);
        this.borderNormalizer = new BlockImageNormalizer(document, styleCacheManager, metrics, unitConfig);
        this.marginNormalizer = new TextIndentNormalizer(document, styleCacheManager, metrics, unitConfig, this);
        this.paddingNormalizer = new ListIndentNormalizer(document, styleCacheManager, metrics, unitConfig);
        this.tableNormalizer = new ContainerUnitNormalizer(document, styleCacheManager, metrics, unitConfig);
        this.contentNormalizer = new StyleEventUnitNormalizer(document, styleCacheManager, metrics, unitConfig);
        this.imageNormalizer = new FullWidthNormalizer(document, styleCacheManager, metrics, unitConfig);
        this.columnNormalizer = new PercentFontSizeNormalizer(document, styleCacheManager, metrics, unitConfig);
        this.tableRowNormalizer = new FloatNormalizer(document, styleCacheManager, metrics, unitConfig);
        this.fontNormalizer = new BaselineWidthHeightNormalizer(document, styleCacheManager, metrics, unitConfig);
        this.dataTableState = null;
    }

    /**
     * Runs this visitor over the whole document.
     */
    public void describeCacheSizes() {
        // Builds the root node from the book and visits it; the remapper's changes are committed
        // only after the full traversal.
        document.getNodeFactory().createFromBook(document).accept(this);
        config.getOverrideStyle().commit();
    }

    @Override
    public boolean visitBorder(final Section section) {
        super.visitBorder(section);
        // find the cover page
        Container2 coverPage = NavigationUtils.findCoverPage(document);
        if (coverPage == null) {
            // if there is no cover page present, don't skip anything.
            return true;
        }
        // section starts from cover page, skip this section
        if (section.getContents().get(0).getContainer() == coverPage) {
            return false;
        }
        return true;
    }

    @Override
    public boolean visitLink(final ScrollableContainer scrollable) {
        super.visitLink(scrollable);

        recordContentNode(scrollable);
        computeStyleEventsUnused(scrollable);
        return true;
    }

    /**
     * Only CONTENT scrollables count while a tally is open. Each adds one text node, feeds its
     * style into the width tracking, and raises the max height to at least its text length.
     */
    private void recordContentNode(final ScrollableContainer scrollable) {
        if (this.dataTableState == null) {
            return;
        }

        if (!ContentKind.CONTENT.equals(scrollable.getContainerId())) {
            return;
        }
        this.dataTableState.incrementTextCount();
        this.dataTableState.updateWidth(scrollable.getStyle());
        this.dataTableState.raiseMaxHeight(scrollable.getText('$').length());
    }

    /**
     * Adds one image to the open float tally, if any.
     */
    private void flushTable(final ImageContainer imageContainer) {
        if (this.dataTableState == null) {
            return;
        }
        this.dataTableState.incrementImageCount();
    }

    /**
     * Only for CONTENT containers, which are cast to TextHolder. Each span's view state is
     * normalized with its own event style, and null or empty span lists are skipped.
     */
    private void getCellWidthsByColumns(final Container2 container) {
        if (container == null) {
            return;
        }
        if (!container.getContainerId().equals(ContentKind.CONTENT)) {
            return;
        }
        final List<ViewState> spans = ((TextHolder)container).getViewStates();
        if (spans == null || spans.isEmpty()) {
            // Nothing to do
            return;
        }
        for (ViewState spanStyle : spans) {
            contentNormalizer.normalizeStyleEvent(spanStyle, getEventStyle(spanStyle), container);
        }
    }

    @Override
    public boolean visitLabel(final TextGroupContainer textGroup) {
        super.visitLabel(textGroup);
        computeStyleEventsUnused(textGroup);
        return true;
    }

    @Override
    public boolean visitDivider(final MarkerContainer marker) {
        super.visitDivider(marker);
        computeStyleEventsUnused(marker);
        removeContainerStyle(marker);
        return true;
    }

    @Override
    public boolean visitText(final ButtonContainer button) {
        super.visitText(button);
        computeStyleEventsUnused(button);
        // Button containers get the list-indent normalizer only when keep-percent is configured.
        if (config.isKeepPercent()) {
            paddingNormalizer.normalize(button, getCurrentStyle());
        }
        return true;
    }

    @Override
    public boolean visitSpacer(final ImageContainer image) {
        super.visitSpacer(image);
        computeStyleEventsUnused(image);
        // Block images use the block image normalizer only when line-height-auto is set; other
        // images use the inline image normalizer only when percent-of-parent is set. Either way,
        // the image is counted and its container style removed.
        if (InlineImageHelper.isBlockImage(image)) {
            if (config.isLineHeightAuto()) {
                borderNormalizer.normalize(image, getCurrentStyle());
            }
        } else if (config.isPercentOfParent()) {
            colorNormalizer.normalize(image, getCurrentStyle());
        }
        flushTable(image);
        removeContainerStyle(image);
        return true;
    }

    @Override
    public boolean visitElement(final LayoutContainer layout) {
        super.visitElement(layout);
        // A floated layout starts a new tally, replacing any tally still open.
        if (YjStyleUtils.hasFloat(layout.getStyleSheet())) {
            startDataTable();
        }
        computeStyleEventsUnused(layout);
        return true;
    }

    @Override
    public boolean canVisitElement(final LayoutContainer layout) {
        // Non-floated layouts pass straight through. For floated ones, the current tally goes to
        // the float normalizer and is cleared before the base method is called.
        if (!YjStyleUtils.hasFloat(layout.getStyleSheet())) {
            return true;
        }
        applyTableNormalization(layout, dataTableState);
        clearDataTable();
        super.canVisitElement(layout);
        return true;
    }

    private void startDataTable() {
        this.dataTableState = new FloatContext();
    }

    private void clearDataTable() {
        this.dataTableState = null;
    }

    @Override
    public boolean visitGroup(final ItemHolder item) {
        super.visitGroup(item);
        // Data tables go to the percent font-size normalizer; layout tables, table cells and
        // anything else go to the full-width normalizer, before the shared normalization.
        if (computeColumns(item)) {
            columnNormalizer.normalize(item, getCurrentStyle());
        } else {
            imageNormalizer.normalize(item, getCurrentStyle());
        }
        computeStyleEventsUnused(item);
        return true;
    }

    @Override
    public boolean canVisitGroup(final ItemHolder item) {
        super.canVisitGroup(item);
        return true;
    }

    @Override
    public boolean visitCell(final GridContainer grid) {
        super.visitCell(grid);
        computeStyleEventsUnused(grid);
        return true;
    }

    @Override
    public boolean visitHeader(final ChoiceContainer header) {
        super.visitHeader(header);
        computeStyleEventsUnused(header);
        fontNormalizer.normalize(header, getCurrentStyle());
        return true;
    }

    @Override
    public boolean visitGrid(final FrameContainer grid) {
        super.visitGrid(grid);
        computeStyleEventsUnused(grid);
        return true;
    }

    @Override
    public boolean visitFooter(final ResourceGroupContainer footer) {
        super.visitFooter(footer);
        computeStyleEventsUnused(footer);
        return true;
    }

    @Override
    public boolean canVisitFooter(final ResourceGroupContainer footer) {
        super.canVisitFooter(footer);
        return true;
    }

    @Override
    public boolean visitTable(final TextSpanContainer table) {
        super.visitTable(table);
        computeStyleEventsUnused(table);
        return true;
    }

    @Override
    public boolean visitBox(final ListContainer box) {
        super.visitBox(box);
        computeStyleEventsUnused(box);
        return true;
    }

    @Override
    public boolean visitRow(final SlotContainer row) {
        super.visitRow(row);
        computeStyleEventsUnused(row);
        return true;
    }

    @Override
    public boolean visitShape(final LayoutAwareContainer shape) {
        super.visitShape(shape);
        computeStyleEventsUnused(shape);
        return true;
    }

    /**
     * Shared per-container pipeline. Margin and padding normalization runs when relative font size
     * is set, and text-indent normalization when margins are normalized. Container unit
     * normalization always runs, followed by span-level normalization.
     */
    protected void computeStyleEventsUnused(final Container2 container) {
        if (config.isRelativeFontSize()) {
            lengthNormalizer.normalize(container, getCurrentStyle());
        }
        if (config.isNormalizeMargins()) {
            marginNormalizer.normalize(container, getCurrentStyle());
        }

        tableNormalizer.normalize(container, getCurrentStyle());
        getCellWidthsByColumns(container);
    }

    private void applyTableNormalization(final LayoutContainer table, final FloatContext floatContext) {
        this.tableRowNormalizer.setFloatContext(floatContext);
        // Uses the table's own container style rather than the current style; the context is set
        // on the normalizer just before this call.
        this.tableRowNormalizer.normalize(table, getContainerStyle(table));
    }

    private boolean computeColumns(final ItemHolder table) {
        // Returns true only for a data table. A missing table_type on a table node yields false
        // without writing anything; a table node is one where the container or any ancestor
        // carries isAmznTableNode. Elsewhere a missing type is logged and layout table is stored
        // in metadata, so later calls find it and do not log again.
        AttributedText metaKV = table.getMetadata();
        PropertyValue2 tableTypeValue = metaKV.getProperty("table_type");
        if (tableTypeValue == null) {
            // check if the container is a cell.
            if (getCellWidth(table)) {
                return false;
            }
            final Anchor anchor = SourceMap.getInstance().createSource(table, 0);
            LogShortcuts.log(MessageCode.YJUNITNORMALIZER_MISSING_TABLE_TYPE, anchor.resolve());
            tableTypeValue = valueFactory.createStringValue(TableKind.LAYOUT_TABLE.getValue());
            metaKV.setProperty("table_type", tableTypeValue);
        }
        if (tableTypeValue.getString().equals(TableKind.DATA_TABLE.getValue())) {
            return true;
        }
        return false;
    }

    /*
     * Determine whether the current container is inside a cell.
     */
    private boolean getCellWidth(final Container2 container) {
        // Checks the container itself first, then each parent up to the root; containers without
        // metadata are passed over.
        Container2 currentContainer = container;
        while (currentContainer != null) {
            if (currentContainer.getMetadata() != null && currentContainer.getMetadata().getProperty("isAmznTableNode") != null) {
                return true;
            }
            currentContainer = currentContainer.getParent();
        }
        return false;
    }

    public StyleMetrics getMetrics() {
        return this.metrics;
    }
}

/*
 * Rewrites floated layout containers during a visitor walk and flags right floats that should not
 * turn into blocks. When a floated container is entered, a fresh FloatContext counts its content
 * links as text and its spacers as images. When canVisitElement is asked about that container, a
 * nonzero text count converts its em width to rem, and the counter is then dropped. A right float
 * outside a CONTENT parent, with visible text and no width, becomes the pending float. The next
 * node taken by a typed visit method judges it: a block-start margin above 0.5 sets FLOAT_TO_BLOCK
 * to false in its debug info, and the pending float is cleared either way.
 */
package com.amazon.layout.floating;

import com.amazon.style.YjStyleUtils;
import com.amazon.error.LogShortcuts;
import com.amazon.error.UncheckedLoggingException;
import com.amazon.fixer.collect.StyleValueCollector;
import com.amazon.f.stylecache.StyleCacheManager;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.reflow.layout.ContentNode;
import com.amazon.reflow.layout.DocumentModel;
import com.amazon.book.factory.ValueFactory;
import com.amazon.B.d.e.elements.ButtonContainer;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.ImageContainer;
import com.amazon.B.d.e.elements.ItemHolder;
import com.amazon.B.d.e.elements.LayoutContainer;
import com.amazon.B.d.e.elements.MarkerContainer;
import com.amazon.B.d.e.elements.ScrollableContainer;
import com.amazon.document.model.enums.ContentKind;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.enums.UnitType;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.document.model.value.MeasureValue;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.document.model.visitor.DefaultVisitor;
import com.amazon.yj.container.util.ContainerUtils;
import com.amazon.yj.i.f.a.listindent.FloatContext;
import com.amazon.yj.style2.LogicalProperty;
import com.amazon.yj.style2.LogicalPropertyMapper;

import org.apache.commons.lang.Validate;

public class FloatRightToBlockVisitor extends DefaultVisitor {
    /**
     * Value factory taken from the document model; it builds the boolean and rem values written
     * back.
     */
    private final ValueFactory layoutContext;

    /**
     * Supplies the document's most common style, whose font size is the divisor in the em-to-rem
     * conversion.
     */
    private final StyleValueCollector blockFactory;

    /**
     * Counts for the floated container currently entered; null outside one, and replaced rather
     * than nested when another floated container starts.
     */
    private FloatContext floatTracker;

    /**
     * Source of the style that the converted element finally receives.
     */
    private final StyleCacheManager styleConverter;

    private final DocumentModel rootContext;

    private static final Logger2 LOG = MessageLoaderFactory.getInstance();

    /**
     * Block-start margin amounts strictly above this count as overlap; only the raw amount is
     * compared.
     */
    private static final double OVERLAP_THRESHOLD = 0.5D;

    /**
     * Right float waiting to be judged by the next visited node; at most one is held at a time.
     */
    private Container2 pendingFloat = null;

    public FloatRightToBlockVisitor(DocumentModel rootContext, StyleValueCollector blockFactory, StyleCacheManager styleConverter) {
        this.layoutContext = rootContext.getValueFactory();
        this.blockFactory = blockFactory;
        this.floatTracker = null;
        this.styleConverter = styleConverter;
        this.rootContext = rootContext;
    }

    /**
     * A generic node ends any pending float without flagging it.
     */
    @Override
    public boolean visitElement(ContentNode node) {
        clearPendingFloat();
        return super.visitElement(node);
    }

    /**
     * While a float is pending, it is marked FLOAT_TO_BLOCK false before descending; the pending
     * reference itself is kept.
     */
    @Override
    public boolean visitElementChildren(ContentNode node) {
        if (this.pendingFloat == null)
            return true;
        this.pendingFloat.getDebugInfo().set(PropertyKey.FLOAT_TO_BLOCK, this.layoutContext.createBooleanValue(false));
        return super.visitElementChildren(node);
    }

    /**
     * Any pending float is judged against this container first, then counting restarts if this
     * container itself floats.
     */
    @Override
    public boolean visitElement(LayoutContainer element) {
        applyPendingFloat(element);
        if (YjStyleUtils.hasFloat(element.getStyleSheet()))
            initFloatTracker();
        return super.visitElement(element);
    }

    private void initFloatTracker() {
        this.floatTracker = new FloatContext();
    }

    private void clearFloatTracker() {
        this.floatTracker = null;
    }

    /**
     * A content link is counted as text inside the current float before it judges the pending
     * float.
     */
    @Override
    public boolean visitLink(ScrollableContainer link) {
        trackContent(link);
        applyPendingFloat(link);
        return super.visitLink(link);
    }

    @Override
    public boolean visitDivider(MarkerContainer divider) {
        applyPendingFloat(divider);
        return super.visitDivider(divider);
    }

    /**
     * Spacers add to the image tally of the current float.
     */
    @Override
    public boolean visitSpacer(ImageContainer spacer) {
        trackOtherNode(spacer);
        applyPendingFloat(spacer);
        return super.visitSpacer(spacer);
    }

    @Override
    public boolean visitGroup(ItemHolder group) {
        applyPendingFloat(group);
        return super.visitGroup(group);
    }

    /**
     * Expects floatTracker to be non-null for a floated element, as set when
     * visitElement(LayoutContainer) entered it. Each early true lets the element be visited
     * without becoming pending. Example: float right, parent id not CONTENT, visible text and no
     * WIDTH, so the element is stored as pendingFloat.
     */
    @Override
    public boolean canVisitElement(LayoutContainer element) {
        if (!YjStyleUtils.hasFloat(element.getStyleSheet()))
            return true;
        // Only floats holding at least one content link get their width converted.
        if (this.floatTracker.getTextCount() != 0)
            visitElementChildren(element);
        // Dropping the counter here makes the next floated container start from zero.
        clearFloatTracker();
        if (ContentKind.CONTENT.equals(element.getParent().getContainerId()))
            return true;
        if (!"right".equals(element.getStyleSheet().getDescriptor().get(PropertyKey.FLOAT).getString()))
            return true;
        if (!ContainerUtils.hasVisibleText(element))
            return true;
        // Any width, including one just rewritten to rem above, keeps the float from becoming
        // pending.
        if (element.getStyleSheet().getDescriptor().has(PropertyKey.WIDTH))
            return true;
        this.pendingFloat = element;
        return super.canVisitElement(element);
    }

    @Override
    public boolean visitText(ButtonContainer text) {
        applyPendingFloat(text);
        return super.visitText(text);
    }

    /**
     * Only the first node after a pending float judges it; the reference is cleared whether or not
     * it was flagged.
     */
    private void applyPendingFloat(Container2 node) {
        if (overlapsPendingFloat(node))
            this.pendingFloat.getDebugInfo().set(PropertyKey.FLOAT_TO_BLOCK, this.layoutContext.createBooleanValue(false));
        clearPendingFloat();
    }

    private boolean overlapsPendingFloat(Container2 node) {
        if (this.pendingFloat == null)
            return false;
        ViewSource styleSheet = node.getStyleSheet();
        if (styleSheet == null)
            return false;
        // Block-start is resolved to a physical margin key from the node's writing mode and
        // direction, so the side checked follows the text flow.
        PropertyKey marginVertical = LogicalPropertyMapper.toPhysicalProperty(LogicalProperty.MARGIN_BLOCK_START,
                ContainerUtils.getWritingMode(node, this.rootContext), ContainerUtils.getDirection(node, this.rootContext));
        PropertyValue2 marginVValue = styleSheet.getDescriptor().get(marginVertical);
        // No margin declared means no overlap.
        if (marginVValue == null)
            return false;
        return (marginVValue.getMeasure().getAmount() > OVERLAP_THRESHOLD);
    }

    private void trackContent(ScrollableContainer link) {
        if (this.floatTracker == null)
            return;
        // Only links whose container id is CONTENT count as text.
        if (!ContentKind.CONTENT.equals(link.getContainerId()))
            return;
        this.floatTracker.incrementTextCount();
    }

    private void trackOtherNode(ImageContainer spacer) {
        if (this.floatTracker == null)
            return;
        this.floatTracker.incrementImageCount();
    }

    // Re-expresses the element's em width relative to the most common font size, as rem.
    private void visitElementChildren(LayoutContainer element) {
        // Without a width there is nothing to convert and the style stays unchanged.
        PropertyValue2 cidWidthValue = element.getStyleSheet().getDescriptor().get(PropertyKey.WIDTH);
        if (cidWidthValue == null)
            return;
        PropertyValue2 mostCommonFontValue = this.blockFactory.computeMostCommonStyle().getProperty(PropertyKey.FONT_SIZE);
        MeasureValue mostCommonFont = mostCommonFontValue.getMeasure();
        double mostCommonFontSize = mostCommonFont.getAmount();
        MeasureValue cidWidthMeasure = cidWidthValue.getMeasure();
        try {
            // Both measures must be in em and the font size non-zero for the ratio to mean
            // anything.
            Validate.isTrue(UnitType.UNIT_EM.equals(mostCommonFont.getUnit()));
            Validate.isTrue(UnitType.UNIT_EM.equals(cidWidthMeasure.getUnit()));
            Validate.isTrue((mostCommonFontSize != 0.0D));
        } catch (UncheckedLoggingException ule) {
            LogShortcuts.log(MessageCode.YJRCCOMMONUTILS_VISITOR_UNHANDLED_WIDTH_UNIT_TYPE, new String[0]);
        }
        double physicalFontSize = cidWidthMeasure.getAmount();
        // Example: a width of 3 em against a most common font size of 1.5 em gives 2 rem.
        double renderedMeasure = physicalFontSize / mostCommonFontSize;
        PropertyValue2 renderedMeasureValue = this.layoutContext.createDoubleValueWithUnit(renderedMeasure, UnitType.UNIT_REM);
        // The new width goes onto a style built from the element's current one under a default
        // name.
        ViewSource interimStyle = YjStyleUtils.createStyleWithDefaultName(element.getStyleSheet(), this.rootContext);
        interimStyle.getDescriptor().set(PropertyKey.WIDTH, renderedMeasureValue);
        // The element receives the style returned by the cache manager, not interimStyle itself.
        ViewSource newStyleSheet = this.styleConverter.getCachedStyle(interimStyle);
        element.setStyleSheet(newStyleSheet);
    }

    private void clearPendingFloat() {
        this.pendingFloat = null;
    }
}

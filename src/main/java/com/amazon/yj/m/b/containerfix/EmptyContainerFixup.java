/*
 * Decides whether a deeply empty container of selected types (text, box, image, table parts) can
 * be removed from its parent, and removes or replaces it. fix() is the entry point and picks one
 * path: it optimises styles for a decorated container, gives a content container an estimated
 * block size, drops the element outright under a floating wrapper, replaces it with a new
 * StoryContainer under an image wrapper, or merges the element's style into the wrapper and
 * removes it. All paths share the final fields set by the constructor. Each removal or replacement
 * sets the empty-container metric flag.
 */
package com.amazon.yj.m.b.containerfix;

import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.ScrollableContainer;
import com.amazon.B.d.e.elements.StoryContainer;
import com.amazon.B.d.e.elements.TextHolder;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.adapter.epub2.MetricName;
import com.amazon.content.node.Node2;
import com.amazon.content.node.TextNode2;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.document.model.enums.ContentKind;
import com.amazon.document.model.enums.Direction;
import com.amazon.document.model.enums.ElementType2;
import com.amazon.document.model.enums.PageLayout;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.enums.UnitType;
import com.amazon.document.model.enums.WritingMode;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.error.CheckedLoggingException;
import com.amazon.f.stylecache.StyleCacheKey;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;
import com.amazon.reflow.layout.DocumentModel;
import com.amazon.style.IdGenerator;
import com.amazon.style.YjStyleUtils;
import com.amazon.yj.container.util.ContainerUtils;
import com.amazon.yj.merge.tables.ContainerStyleOptimiser;
import com.amazon.yj.model.bookstyle.ContainerStyleMatcher;
import com.amazon.yj.model.convert.ContainerHelpers;
import com.amazon.yj.model.convert.ConversionContext;
import com.amazon.yj.m.b.table.ContainerStyleMerger;
import com.amazon.yj.style.merger.key.ComputedStyle;
import com.amazon.yj.style.merger.shorthand.StyleMerger;
import com.amazon.yj.style2.LogicalProperty;
import com.amazon.yj.style2.LogicalPropertyMapper;
import com.amazon.yj.style2.LogicalPropertySets;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class EmptyContainerFixup{

    /**
     * Container under test; it is the node that gets removed or replaced.
     */
    private final Container2 element;
    /**
     * Container whose style receives the merged result; its float style and type also select the
     * removal path.
     */
    private final Container2 wrapper;
    /**
     * Parent captured once at construction, so later moves of element do not change it.
     */
    private final Container2 parent;
    private final ComputedStyle mergerStyle;
    private final ComputedStyle innerMerger;
    private final ConversionContext context;
    /**
     * Property keys passed to the style optimiser as additional keys; containing MARGIN_BOTTOM
     * also selects the floating-wrapper path.
     */
    private final List<PropertyKey> styleList;

    /*
     * Exclusive bounds of the style merger error codes that are logged and skipped
     * instead of being rethrown.
     */
    private final Long minErrorCode = 5200L;
    private final Long maxErrorCode = 5213L;

    /**
     * Logger instance. Used for logging
     */
    private static final Logger2 logger = MessageLoaderFactory.getInstance();

    /**
     * The parent is read from aElement here, so aElement must be non-null when the object is
     * built.
     */
    public EmptyContainerFixup(Container2 aElement, Container2 aWrapper, ComputedStyle aMergerStyle,
            ConversionContext aContext, ComputedStyle aInnerMerger, List<PropertyKey> aStyleList ) {
        element = aElement;
        wrapper = aWrapper;
        innerMerger = aInnerMerger;
        context = aContext;
        mergerStyle = aMergerStyle;
        parent = element.getParent();
        styleList = aStyleList;
    }

    /**
     * Returns true when element was removed from parent and false when it is kept; the
     * text-decoration path returns the merger's own optimise result, and style merger errors
     * outside the logged code range propagate.
     */
    public boolean fix() throws CheckedLoggingException {
        if( element == null ) {
            logger.debug(MessageCode.YJ_CONTENT_FIXER_GENERAL_LOG, "Current container is null in class:" + getClass().getName());
            return false;
        }

        // Deep check, so a container whose descendants hold no content also counts as empty.
        boolean isEmpty = ContainerUtils.isEmptyBlockDeep(element);

        // A table without children also counts as empty.
        if(ElementType2.TABLE.equals(element.getContainerType()) && element.getChildCount() == 0) {
            isEmpty = true;
        }

        // Non-empty containers and any type not listed here are left untouched.
        if( !isEmpty || !( ElementType2.TEXT.equals( element.getContainerType() )
                || ElementType2.BOX.equals( element.getContainerType() )
                || ElementType2.IMAGE.equals( element.getContainerType() )
                || ElementType2.TABLE_HEADER.equals( element.getContainerType())
                || ElementType2.TABLE_FOOTER.equals( element.getContainerType())
                || ElementType2.TABLE_BODY.equals( element.getContainerType())
                || ElementType2.TABLE_ROW.equals( element.getContainerType())
                || ElementType2.TABLE.equals( element.getContainerType())
        )){
            return false;
        }

        if (element.getParent() == null) {
            return false;
        }

        // Containers inside a table row are left alone.
        if ( parent.getContainerType() == ElementType2.TABLE_ROW ){
            return false;
        }

        // A container with text decoration that is not an empty container gets its styles
        // optimised instead of being removed.
        if ( ContainerHelpers.hasTextDecoration( element ) && !ContainerHelpers.isEmptyContainer( ( ScrollableContainer )element )) {

            // The element is cast to TextHolder here, so this path relies on decorated containers
            // being text holders.
            return new ContainerStyleMerger( ( TextHolder ) element, innerMerger, context ).optimise();

        }
        DocumentModel book = context.getBook();
        // A content container needs a block size; without one it is kept.
        if ( ContentKind.CONTENT == element.getContainerId() ){

            // A named copy of the element's current style; applyBlockSize writes the computed
            // block size into it and installs it on the element.
            ViewSource tokenStyle = YjStyleUtils.createStyleNamed("EmptyContainerFixup", new ContainerStyleMatcher( element ).getStyle(), book );
            WritingMode writingMode = ContainerUtils.getWritingMode(element, book);
            Direction direction = ContainerUtils.getDirection(element, book);
            // Block size maps to a physical key by writing mode and direction, for example height
            // in horizontal-tb text.
            PropertyKey pk = LogicalPropertyMapper.toPhysicalProperty(LogicalProperty.BLOCK_SIZE, writingMode, direction);

            if ( null == tokenStyle.getDescriptor().getProperty( pk )){
                applyBlockSize( tokenStyle, innerMerger, ( TextHolder )element );
            }

            // The element's style is read again to check whether it now has a block size.
            if ( null == ( new ContainerStyleMatcher( element ).getStyle()).getDescriptor().getProperty( pk )){
                // Once a block size exists, the content container is not kept here and falls
                // through to the removal paths below.
                return false;
            }

        }

        // A floating wrapper with a bottom margin: the element is removed without merging styles.
        if (YjStyleUtils.hasFloat(wrapper.getStyleSheet()) && styleList.contains(PropertyKey.MARGIN_BOTTOM)){
            // Siblings are relocated before removal, and the same order is used on every removal
            // path.
            ContainerHelpers.relocateSibling( parent, element, context );
            parent.removeChild( element );
            markFixed();
            return true;
        }

        // An image wrapper: the element is replaced by a new container that keeps its block-start margin.
        if (wrapper.getContainerType() == ElementType2.IMAGE) {
            // fix reports false on this path even though fixMarginBlock may have swapped the
            // element for a new container and set the metric flag.
            fixMarginBlock(book);
            return false;
        }

        try{
            mergeStyle(  book, wrapper, mergerStyle, element, innerMerger, context, parent, styleList );
        }catch ( CheckedLoggingException exception ){
            // Merger errors with codes inside the bounds are logged and the element is kept.
            if (( exception.getLevel().getNumericCode() > minErrorCode ) && ( exception.getLevel().getNumericCode() < maxErrorCode )){
                // Because both bounds are exclusive, only codes 5201 through 5212 are logged here;
                // 5200 and 5213 are rethrown.
                logger.debug( MessageCode.YJ_STYLE_MERGER_FAILED_DEBUG, exception.getMessage() );
                logger.debug( MessageCode.YJ_EMPTY_CONTAINER_COULD_NOT_BE_REMOVED, Long.toString( element.getId() ));
                return false ;
            }
            throw exception;
        }
        ContainerHelpers.relocateSibling( parent, element, context );
        parent.removeChild( element );
        markFixed();
        return true;
    }

    /**
     * Replaces element with a new StoryContainer that takes the element's block-start margin
     * through the style merge and its other style values through a copied style. When the merge
     * fails, the element stays and nothing is inserted.
     */
    public void fixMarginBlock(DocumentModel book){

        WritingMode writingMode = ContainerUtils.getWritingMode(element, book);
        Direction direction = ContainerUtils.getDirection( element, book );

        Container2 storyContainer = new StoryContainer();
        List<PropertyKey> propKeys = new LinkedList<PropertyKey>();
        propKeys.add(LogicalPropertyMapper.toPhysicalProperty(LogicalProperty.MARGIN_BLOCK_START, writingMode, direction));

        // Any writing mode other than horizontal-tb gives the new container a horizontal page
        // layout.
        if(writingMode != WritingMode.HORIZONTAL_TB){
            ( ( StoryContainer ) storyContainer ).setLayoutType( PageLayout.HORIZONTAL );
        }

// Setting style to the new container.
        try {
            // The new container's base properties are built against innerMerger's parent style,
            // and then only the block-start margin key is merged from element.
            ComputedStyle style = StyleMerger.buildContainerProperties(storyContainer, innerMerger.getParent(), context.getBook().getCurrentProperties());
            mergeStyle(book, storyContainer, style, element, innerMerger, context, parent, propKeys);
        } catch (CheckedLoggingException exception) {
            logger.debug(MessageCode.YJ_STYLE_MERGER_FAILED_DEBUG, exception.getMessage());
            logger.debug(MessageCode.YJ_EMPTY_CONTAINER_COULD_NOT_BE_REMOVED, Long.toString(element.getId()));
            return;
        }
        // Copy the element's remaining style values, other than block spacing and block size, to storyContainer
        if ((storyContainer.getStyleSheet() != null)&&(element.getStyleSheet() != null)) {
            ViewSource storyContainerStyle = storyContainer.getStyleSheet();
            ViewSource elementStyle = element.getStyleSheet();
            Set<PropertyKey> propKeyList = new HashSet<>(LogicalPropertyMapper.toPhysicalProperties(new LinkedList<>(LogicalPropertySets.BLOCK_SPACING), writingMode, direction));
            propKeyList.add(LogicalPropertyMapper.toPhysicalProperty(LogicalProperty.BLOCK_SIZE, writingMode, direction));

            // The appended style's name comes from the story container's style name with its
            // font-family part set to a fresh generated id, so it does not reuse the existing
            // style's name.
            final StyleCacheKey styleBuilder = StyleCacheKey.parse(storyContainerStyle.getName());
            styleBuilder.setFontFamily(IdGenerator.generateId());
            ViewSource toAppend = YjStyleUtils.createStyleNamed(styleBuilder.toString(), storyContainerStyle, book);

            // Block spacing and block size are skipped because the merge above already handles the
            // block-start margin and an empty container's size should not carry over.
            for (PropertyKey key : elementStyle.getDescriptor().getKeys()) {
                if (!propKeyList.contains(key)) {
                    toAppend.getDescriptor().setProperty(key, elementStyle.getDescriptor().getProperty(key));
                }
            }
            StyleMerger.applyPageBreakStyles(storyContainer, context.getStyleCacher().getCachedStyle(toAppend), book, context.getStyleCacher());
        }
        ContainerHelpers.relocateSibling(parent, element, context);

        // The index counts the children before element, so the new container takes element's slot;
        // for children [a, element, b] it is 1, giving [a, story, b] after the swap.
        List<Container2> startFixup = parent.getChildren2();
        int positionIndex = 0;
        for (Container2 child : startFixup) {
            if (child.equals(element)) {
                break;
            }
            positionIndex++;
        }
        parent.removeChild( element );
        if (positionIndex >= startFixup.size()) {
            parent.addChild( storyContainer );
        } else {
            parent.insertChild(storyContainer, positionIndex);
        }
        markFixed();
    }

    /**
     * Optimises element's style against wrapper's style, with additionalKeys as extra properties
     * to consider, and applies the optimised result to wrapper with page-break handling. A null
     * result leaves wrapper unchanged.
     */
    private static void mergeStyle(DocumentModel book, Container2 wrapper, ComputedStyle mergerStyle, Container2 element,
            ComputedStyle innerMerger, ConversionContext context, Container2 parent, List<PropertyKey> additionalKeys)
            throws CheckedLoggingException {

        ContainerStyleMatcher cStyleMatcher = new ContainerStyleMatcher(element);
        ContainerStyleMatcher wStyleMatcher = new ContainerStyleMatcher(wrapper);

        // Optimises the element's style against the wrapper's style.
        final ContainerStyleOptimiser csm = new ContainerStyleOptimiser(book, innerMerger, mergerStyle, cStyleMatcher, wStyleMatcher,
                context.getConversionMode(), context.getStyleCacher(), element, parent);

        ViewSource optimized = csm.optimise(additionalKeys);

        // The optimised style, if any, is applied to the wrapper.
        if (optimized != null) {
            StyleMerger.applyPageBreakStyles(wrapper, optimized, book, context.getStyleCacher());
        }

    }

    private void markFixed() {
        // Records in the metrics profiler that an empty container was fixed.
        context.getMetricsProfiler().setFlag(MetricName.IS_EMPTY_CONTAINER_FIXED, true);
    }

    /**
     * Estimates a line count for the text holder and sets block size to that count times the
     * style's line height, in em. Every node must be a TextNode2, or the cast fails.
     */
    private void applyBlockSize(ViewSource aViewSource, ComputedStyle style, TextHolder textHolder) {
        final DocumentModel book = context.getBook();
        WritingMode writingMode = ContainerUtils.getWritingMode(textHolder, book);
        Direction direction = ContainerUtils.getDirection( ( Container2 )textHolder, book );
        // The reference length along the inline axis is the width reference when inline size maps
        // to WIDTH, and the height reference otherwise.
        double size = LogicalPropertyMapper.toPhysicalProperty(LogicalProperty.INLINE_SIZE, writingMode, direction)
                == PropertyKey.WIDTH ? style.getWidthReference()
                : style.getHeightReference();
        double fontSize = style.getFontSize();
        List<Node2> preData = textHolder.getNodes();

        int number = 0;
        int size2 = 0;
        StringBuilder builder = new StringBuilder();
        // number counts newline characters and size2 counts all other characters across every
        // node.
        for( Node2 node : preData ){
            TextNode2 textNode = ( TextNode2 )node;
            String text = textNode.getText();
            int size1 = text.length();
            String value = text.replaceAll( "\n", "" );
            int length = value.length();
            number += size1 - length;
            size2 += length;
            builder.append( text );
        }
        // Example: nodes "abc\n" and "defg" with font size 10 and reference 20 give number 1 and
        // size2 7, and ceil(7*10*0.35/20) is 2, so there are 3 lines; with line height 1.2 the
        // block size is 3.6em.
        int heightinEM = number;
        if ( size > 0){
            heightinEM += ( int ) Math.ceil(( size2 * fontSize * 0.35 )/size );
        } else {
            // With no usable reference length, the newline count is used, with a minimum of 1.
            heightinEM = number > 0 ? number : 1;
        }

        // A trailing newline does not add a line
        if (size2 > 0 && builder.toString().endsWith( "\n" ) && heightinEM > 1) {
            heightinEM--;
        }
        PropertyValue2 height = context.getBook().getValueFactory().createDoubleValueWithUnit( heightinEM * style.getLineHeight(), UnitType.UNIT_EM);
        aViewSource.getDescriptor().setProperty(LogicalPropertyMapper.toPhysicalProperty(LogicalProperty.BLOCK_SIZE, writingMode, direction), height);
        textHolder.setStyleSheet(context.getStyleCacher().getCachedStyle(aViewSource));
    }
}

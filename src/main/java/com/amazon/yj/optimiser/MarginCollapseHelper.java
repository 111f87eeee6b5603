package com.amazon.yj.optimiser;

import com.amazon.reflow.layout.DocumentModel;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.TextHolder;
import com.amazon.document.model.enums.ContentKind;
import com.amazon.document.model.enums.ElementType2;
import com.amazon.document.model.enums.InlineType;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.enums.WritingMode;
import com.amazon.content.node.ContainerNode;
import com.amazon.content.node.Node2;
import com.amazon.content.node.TextNode2;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.book.document.model.view.ViewState;
import com.amazon.document.model.value.PropertyMap;
import com.amazon.f.stylecache.StyleCacheManager;
import com.amazon.logging.MessageLoaderFactory;
import com.amazon.error.CheckedLoggingException;
import com.amazon.error.UncheckedLoggingException;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.yj.v.stage.Countable;
import com.amazon.yj.container.optimiser.ChildLayoutStep;
import com.amazon.yj.container.optimiser.ContainerOptimiser;
import com.amazon.yj.container.util.ContainerUtils;
import com.amazon.yj.event.EventUtils;
import com.amazon.yj.style.merger.ParentStyleMerger;
import com.amazon.yj.style.merger.key.ChildInfo;
import com.amazon.yj.style.merger.key.ComputedStyle;
import com.amazon.yj.style.merger.key.RenderConfig;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.Validate;

/**
 * Helper class that implements methods used by MarginCollapseOptimiser.
 * 
 */
public class MarginCollapseHelper
{
    /**
     * Set of margin, width and positioning properties.
     */
    private static final Set< PropertyKey > marginProperties;

    /**
     * Set of padding and positioning properties.
     */
    private static final Set< PropertyKey > paddingProperties;

    /**
     * Set of border properties
     */
    private static final Set< PropertyKey > borderProperties;
    
    /**
     * Mapping from property key to dependencies.
     * <A,{B,C}> means if one style has key A applied, the other style may have
     *           neither B nor C applied, otherwise these 2 containers can't be merged together.
     */
    private static final Map< PropertyKey, Set< PropertyKey > > minHeightDependencies;
    static
    {
        final Set< PropertyKey > margins = new HashSet< PropertyKey >();
        margins.add( PropertyKey.MARGIN_LEFT );
        margins.add( PropertyKey.MARGIN_RIGHT );
        margins.add( PropertyKey.PADDING_LEFT );
        margins.add( PropertyKey.PADDING_RIGHT );
        margins.add( PropertyKey.MARGIN_TOP );
        margins.add( PropertyKey.MARGIN_BOTTOM );
        margins.add( PropertyKey.WIDTH );
        margins.add( PropertyKey.FLOAT );
        margins.add( PropertyKey.POSITION );
        margins.add( PropertyKey.FIT_WIDTH );
        margins.add( PropertyKey.CLASSIFICATION );

        // Left and right padding also count as margin properties, so a parent with horizontal
        // padding blocks collapsing as well.
        marginProperties = Collections.unmodifiableSet( margins );
        
        final Set< PropertyKey > paddings = new HashSet< PropertyKey >();
        paddings.add( PropertyKey.PADDING_LEFT );
        paddings.add( PropertyKey.PADDING_RIGHT );
        paddings.add( PropertyKey.PADDING_TOP );
        paddings.add( PropertyKey.PADDING_BOTTOM );
        paddings.add( PropertyKey.POSITION );
        paddings.add( PropertyKey.FLOAT );
        paddings.add( PropertyKey.CLASSIFICATION );
        
        // Unlike the margin set, vertical padding is included here and WIDTH and FIT_WIDTH are
        // not.
        paddingProperties = Collections.unmodifiableSet( paddings );
        
        // An anonymous HashSet subclass with an initializer block; it is wrapped unmodifiable like
        // the others.
        borderProperties =  Collections.unmodifiableSet( new HashSet< PropertyKey >(){
            {
                add( PropertyKey.BORDER_STYLE_BOTTOM );
                add( PropertyKey.BORDER_STYLE_TOP );
                add( PropertyKey.BORDER_STYLE_LEFT );
                add( PropertyKey.BORDER_STYLE_RIGHT );
                add( PropertyKey.BACKGROUND_IMAGE );
                add( PropertyKey.FILL_COLOR );
            }
        } );

        minHeightDependencies = Collections.unmodifiableMap( new HashMap< PropertyKey, Set< PropertyKey > >(){
            {
                // The only rule so far: a min height on one style conflicts with any border,
                // background image or fill on the other.
                put( PropertyKey.MIN_HEIGHT, borderProperties );
            }
        } );
    }
    
    /**
     * Copy children from one container to another.
     * 
     * @param source
     *            - container to be copied from
     * @param target
     *            - container to be copied into
     */
    public static void copyChildren( final TextHolder source, final TextHolder target )
    {
        // Only text and inline container nodes are copied; other node types are silently skipped.
        for ( final Node2 node : source.getNodes() )
        {
            if ( node.getType().equals( InlineType.TEXT ) )
            {
                // Text nodes are appended in source order, so adjacent text may be joined in the
                // target.
                target.setText( ( ( TextNode2 )node ).getText() );

            }
            else if ( node.getType().equals( InlineType.INLINE_CONTAINER ) )
            {
                target.appendContainer( ( ( ContainerNode )node ).getInlineContainer() );
            }
        }

        // Copy view states
        for ( final ViewState viewState : source.getViewStates() )
        {
            // Each view state gets a new state on the target with the same page count and index
            // before its events are copied.
            EventUtils.copyEvent( viewState,
                    target.getStyleRange( viewState.getPageCount(), viewState.getPageIndex(), true ) );
        }

    }
    
    /**
     * Get computed style of container.
     * 
     * @param container
     *            - container to be retrieved found style
     * @return - computed style
     */
    public static PropertyMap getComputedStyle( final Container2 container )
    {
        final ViewSource style = container.getStyleSheet();
        if ( style == null )
        {
            // Returns null both when there is no style sheet and when reading the descriptor
            // fails, so callers cannot tell these cases apart.
            return null;
        }
        PropertyMap descriptor = null;
        try
        {
            descriptor = style.getDescriptor();
        }
        catch ( final Exception e )
        {
            return null;
        }
        return descriptor;
    }

    /**
     * Merge the given container styles with the container
     * 
     * @param childList
     *            childContainerList
     * @param parentSS
     *            parent style sheet
     * @param computedStyle
     *            parent Computed style needs to be merged
     * @param document
     *            Document model
     * @param styleManager
     *            style cache manager
     * @param renderConfig
     *            render mode
     * @param writingMode
     *            The parent container's writing mode
     * @return The upated container style sheet
     * @throws CheckedLoggingException
     *             exception message
     */
    public static List< ViewSource > mergeStyles( final List< ChildInfo > childList, final ViewSource parentSS,
            final ComputedStyle computedStyle, final DocumentModel document,
            final StyleCacheManager styleManager, final RenderConfig renderConfig,
            final WritingMode writingMode ) throws CheckedLoggingException
    {
        try
        {
            final ParentStyleMerger parentStyleMerger = new ParentStyleMerger( document, renderConfig );
            return parentStyleMerger.mergeStyles( parentSS, childList, computedStyle, styleManager, writingMode );
        }
        catch ( final CheckedLoggingException e )
        {
            // The detailed cause is logged at debug level, then replaced with a generic style
            // merger failure code. computeMarginCollapse matches on that code to fall back.
            MessageLoaderFactory.getInstance().log( MessageCode.YJ_STYLE_MERGER_FAILED_DEBUG, e.getMessage() );
            throw new CheckedLoggingException( MessageCode.YJ_CONTAINER_OPTIMISER_STYLE_MERGER_FAILED );
        } catch (final UncheckedLoggingException e)
        {
            // Unchecked logging failures are rethrown as checked, keeping their level and cause.
            throw new CheckedLoggingException( e.getLevel(), e, e.getMessage());
        }
    }

    /**
     * Determine whether a div is able to be merged into a text (and collapsed).
     * 
     * @param container
     *            the div in question
     * @param layoutContext     
     *            - layout context holding the position map
     * @return true if the div can be merged into a text container and collapsed
     *         into it
     */
    public static boolean isMergeableText( final Container2 container, final LayoutContext layoutContext )
    {
        if ( container.getContainerType() != ElementType2.TEXT )
        {
            // Only TEXT containers qualify.
            return false;
        }

        if ( ContainerUtils.isInTableRow( container ) )
        {
            return false;
        }

        // Containers that are targets in the position map must stay, so references to them keep
        // working.
        if ( layoutContext.getPositionMap().containsContainer( container ) )
        {
            return false;
        }

        // If it is content list, it should be empty. otherwise keep it
        if ( container.getContainerId().equals( ContentKind.CONTENT_LIST ) && container.getChildCount() != 0 )
        {
            return false;
        }

        if ( !container.getContainerId().equals( ContentKind.EMPTY ) )
        {
            return false;
        }

        return true;
    }

    /**
     * Utility function to check if a textContainer has inline container as
     * child.
     * 
     * @param textContainer
     *            the TextHolder to be checked
     * @return true if the TextContainer has an inline container as child, false
     *         otherwise.
     */
    public static boolean hasInlineChild( final TextHolder textContainer )
    {
        // Throws on null; an empty child list gives false.
        Validate.notNull( textContainer, "Cannot check a null textContainer" );
        for ( final Node2 child : textContainer.getNodes() )
        {
            if ( child.getType() == InlineType.INLINE_CONTAINER )
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Compute child margin on CJK matched writing mode and direction
     * 
     * @param child
     *            child
     * @param parentSS
     *            parent style sheet
     * @param count
     *            the index of the child in the parent
     * @param parent
     *            parent container
     * @param computedStyle
     *            computed style
     * @param layoutContext
     *            layout context
     * @param parentWritingMode
     *            parent's writing mode
     * @return WebKit Margin collapse value
     * @throws CheckedLoggingException
     *             throws checked logging exception
     */
    public static int computeMarginCollapse( final Container2 child, final ViewSource parentSS, final int count,
            final Container2 parent, final ComputedStyle computedStyle, final LayoutContext layoutContext,
            final WritingMode parentWritingMode ) throws CheckedLoggingException
    {
        return computeMarginCollapse( child, parentSS, count, parent, computedStyle, layoutContext, false,
                parentWritingMode );
    }

    /**
     * Compute child margin on CJK matched writing mode and direction
     * 
     * @param child
     *            child
     * @param parentSS
     *            parent style sheet
     * @param count
     *            the index of the child in the parent
     * @param parent
     *            parent container
     * @param computedStyle
     *            computed style
     * @param layoutContext
     *            layout context
     * @param needCreateInlineContainerStyle
     *            is need to create inline container style
     * @param parentWritingMode
     *            parent's writing mode
     * @return WebKit Margin collapse value
     * @throws CheckedLoggingException
     *             throws checked logging exception
     */
    public static int computeMarginCollapse( final Container2 child, final ViewSource parentSS, final int count,
            final Container2 parent, final ComputedStyle computedStyle, final LayoutContext layoutContext,
            final boolean needCreateInlineContainerStyle, final WritingMode parentWritingMode )
                    throws CheckedLoggingException
    {
        // Inline mode needs index -1 and no parent. Block mode needs an index of 0 or more and a
        // parent. Any other combination fails validation.
        if ( needCreateInlineContainerStyle )
        {
            Validate.isTrue( count == -1, "Base container index is not applicable for inline container" );
            Validate.isTrue( parent == null, "Base container is not applicable for inline container" );
        }
        else
        {
            Validate.isTrue( count >= 0, "Base container index should be applicable for block container" );
            Validate.isTrue( parent != null, "Base container should be present for block container" );
        }

        final Countable count2Box = LayoutFactory.createViewWithMode( child, parentSS, count, parent, computedStyle,
                layoutContext, needCreateInlineContainerStyle, parentWritingMode );
        try
        {
            // The count is computed lazily, so merge failures come out here and not when the view
            // is created.
            return count2Box.getCount();
        }
        catch ( final CheckedLoggingException e )
        {
            // Falls back only for a ChildLayoutStep that failed with exactly the style merger
            // code. Every other failure is rethrown unchanged.
            if ( count2Box instanceof ChildLayoutStep
                    && e.getLevel().compareTo( MessageCode.YJ_CONTAINER_OPTIMISER_STYLE_MERGER_FAILED ) == 0 )
            {
                // Fall back to the container optimiser when the style merge failed
                return new ContainerOptimiser( child, parentSS, computedStyle, count, parent, layoutContext,
                        parentWritingMode ).getCount();
            }
            else
            {
                throw e;
            }
        }
    }    
    
    /**
     * Moves the child from one parent to another at the specified index.
     * 
     * @param child
     *            The child to be moved
     * @param newParent
     *            The new parent which will host the moved child
     * @param index
     *            Child Index in the new parent
     */
    public static void relocateChild( final Container2 child, final Container2 newParent, final int index )
    {
        // Compares the child's own child count with the target index, not the new parent's size.
        if ( child.getChildCount() == index )
        {
            ContainerUtils.appendContainer( newParent, child );
        }
        else
        {
            // Otherwise the child is moved to that index in the new parent.
            ContainerUtils.moveContainerAt( newParent, child, index );
        }
    }

    /**
     * Can the given container be collapsed into the given parent?
     * 
     * @param element
     *            container to be checked
     * @param parent
     *            parent container
     * @return true if can be merged, false otherwise
     */
    public static boolean canCollapseInto( final Container2 element, final Container2 parent )
    {
        // The element should have a single child only for the moving
        if ( element.getChildCount() != 1 )
        {
            return false;
        }

        // Only works for BOX or TEXT into BOX for now
        if ( element.getContainerType() != ElementType2.BOX && element.getContainerType() != ElementType2.TEXT )
        {
            return false;
        }

        if ( parent.getContainerType() != ElementType2.BOX )
        {
            return false;
        }

        final boolean aBorderStyle = ContainerUtils.hasBorderStyles( element );
        final boolean bBorderStyle = ContainerUtils.hasBorderStyles( parent );
        // Borders on only one side are allowed; borders on both would need two nested boxes.
        if ( aBorderStyle && bBorderStyle )
        {
            return false; // no box-in-box
        }

        // Any padding, float, position or classification on the element blocks the merge.
        if ( ContainerUtils.hasAnyStyleProperty( element.getStyleSheet(), paddingProperties ) )
        {
            return false; // no box-in-box
        }
        // Cannot merge if the parent has margin values
        if ( ContainerUtils.hasAnyStyleProperty( parent.getStyleSheet(), marginProperties )
                || ContainerUtils.hasAnyProperty( parent.getDebugInfo(), marginProperties ) )
        {
            return false;
        }

        // Cannot merged with same property with different value, we cannot
        // differentiate them
        if ( hasConflictingStyles( element.getStyleSheet(), parent.getStyleSheet() ) )
        {
            return false;
        }
        
        // A fit width parent may be removed only when the element's background is not visible.
        if ( ContainerUtils.isFitWidth( parent ))
        {
            // Can't remove just the parent because the width is used for the
            // background, so the background would behave differently. Only
            // remove if it is invisible.
            if ( ContainerUtils.hasVisibleBackground( element, element.getStyleSheet() ) )
            {
                return false;
            }
        }

        return true;
    }

    /**
     * 
     * @param styleSourceStyle
     *            The ViewSource which will be used for building new style
     * @param styleDestStyle
     *            The ViewSource which will be combined with styleSourceStyle.
     * @return <code>true</code> when styleSrc has a property whose dependent
     *         properties are present in styleDest.
     */
    private static boolean hasConflictingStyles( final ViewSource styleSourceStyle, final ViewSource styleDestStyle )
    {
        // A missing style sheet on either side never conflicts.
        if ( styleSourceStyle == null || styleDestStyle == null )
        {
            return false;
        }

        // Only keys with dependency rules, currently just MIN_HEIGHT, are checked.
        for ( final PropertyKey key : styleSourceStyle.getDescriptor().getKeys() )
        {
            if ( !minHeightDependencies.containsKey( key ) )
            {
                continue;
            }
            for ( final PropertyKey dependencyKey : minHeightDependencies.get( key ) )
            {
                if ( styleDestStyle.getDescriptor().hasProperty( dependencyKey ) )
                {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Resolves the property value for a given container. This method is used to
     * return the property value of a table element with tackling the
     * inheritance of the property in the tables
     * 
     * @param container
     *            input container
     * @param property
     *            property to be resolved
     * @param defaultVal
     *            default value if property is not found in the table element
     * @return property value
     */
    public static Double resolveTableValue( final Container2 container, final PropertyKey property,
            final Double defaultVal )
    {
        Validate.notNull( container );
        Double result = defaultVal;
        // The search starts at the parent, so the container's own style is never read.
        Container2 parent = container.getParent();

        // We only care about property values from the table
        while ( parent != null )
        {
            // Climbs to the nearest TABLE ancestor and stops there; the value of an outer table is
            // never used.
            if ( !parent.getContainerType().equals( ElementType2.TABLE ) )
            {
                parent = parent.getParent();
            }
            else
            {
                // Get result from the container style if we have it otherwise
                // default value would be used
                if ( parent.getStyle() != null && parent.getStyle().getDescriptor().hasProperty( property ) )
                {
                    // Only the numeric measure is returned; the unit is dropped.
                    result = parent.getStyle().getDescriptor().getProperty( property ).getMeasure().getValue();
                }
                break;
            }
        }
        // Returns defaultVal, which may be null, when there is no TABLE ancestor or the table does
        // not set the property.
        return result;
    }
 

}

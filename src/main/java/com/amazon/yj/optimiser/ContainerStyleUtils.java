package com.amazon.yj.optimiser;

import com.amazon.style.IdGenerator;
import com.amazon.style.YjStyleUtils;
import com.amazon.reflow.layout.DocumentModel;
import com.amazon.document.model.anchor.Anchor;
import com.amazon.document.model.anchor.ContainerAnchor;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.document.model.enums.ContentKind;
import com.amazon.document.model.enums.Direction;
import com.amazon.document.model.enums.ElementType2;
import com.amazon.document.model.enums.LinkType;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.enums.UnitType;
import com.amazon.document.model.enums.WritingMode;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.f.stylecache.StyleCacheKey;
import com.amazon.f.stylecache.StyleCacheManager;
import com.amazon.f.stylecache.StyleKind;
import com.amazon.error.CheckedLoggingException;
import com.amazon.error.LogUtil;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.context.factory.SourceMap;
import com.amazon.yj.view.style.RunMode;
import com.amazon.yj.container.util.ContainerUtils;
import com.amazon.yj.style2.LogicalProperty;
import com.amazon.yj.style2.LogicalPropertyMapper;
import com.amazon.yj.style.merger.key.ComputedStyle;
import com.amazon.yj.style.merger.key.RenderConfig;
import com.amazon.yj.style.merger.key.ValueWithUnit;
import com.amazon.yj.style.merger.rules.YJOverrideMaximumRuleMerger;
import com.amazon.yj.style.merger.shorthand.SpacingMerger;

import org.apache.commons.lang3.Validate;

/**
 * Utility class for operating on YJContainer.
 *
 */
public class ContainerStyleUtils
{
    /**
     * Build container style with name, property object and cyborg properties
     * 
     * @param cachedProperties
     *            - cached Style properties
     * @param document
     *            - document information
     * @param styleManager
     *            - style cache manager
     * @return - Container style with name, property object and cyborg
     *         properties
     */
    public static ViewSource buildContainerStyle ( final ViewSource cachedProperties, 
        final DocumentModel document, final StyleCacheManager styleManager )
    {
        // The key stays null when there are no cached properties or when their style name does not
        // parse, and both cases fall through to a fresh key.
        StyleCacheKey key = null;
        if ( cachedProperties != null )
        {
            key = StyleCacheKey.parse( cachedProperties.getName() );
        }
        if ( key == null )
        {
            key = new StyleCacheKey();
            key.setKind( StyleKind.PARA );
        }
        // A new generated id is set on every call, even when the key was parsed, so two calls with
        // the same cached properties give two different style names.
        key.setFontFamily( IdGenerator.generateId() );
        // The cached properties are passed on with the new name, so a null input still yields a
        // named style built from the document.
        return YjStyleUtils.createStyleNamed( key.toString(), cachedProperties, document );
    }
    
    /**
     * Check to see if a container is an empty text container that we want to
     * collapse.
     * 
     * @param container container input input container  
     * @param document document object     
     * @return true if it's empty text container, false otherwise
     */
    public static boolean isCollapsibleEmptyText ( final Container2 container, 
                                                   final DocumentModel document )
    {
        // Throws at once on null; the document is not checked here and is only used further down.
        Validate.notNull( container , "Input container cannot be null");
        // Only TEXT containers whose id is EMPTY go on; every other container returns false at the
        // end.
        if ( container.getContainerType() == ElementType2.TEXT && 
                 container.getContainerId() == ContentKind.EMPTY )
        {
            // If it has block property override, do not collapse
                if ( ContainerUtils.hasBlockPropertyOverride( container, ContainerUtils.getWritingMode( container, document ),
                                                            ContainerUtils.getDirection( container, document ) ) )
            {
                // An override on the block axis, resolved with the container's own writing mode
                // and direction, keeps the container even when it is empty.
                return false;
            }

            // If it is content list, it should be empty. otherwise keep it
            if ( container.getContainerId().equals( ContentKind.CONTENT_LIST ) && container.getChildCount() != 0 )
            {
                return false;
            }

            // An empty text container collapses only when an internal position anchor points at
            // it; without such an anchor the method returns false.
            if ( ContainerStyleUtils.hasInternalPositionRef( container, document ) )
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Check to see if a container has a position linked container 
     * 
     * @param container container input container
     * @param document document object
     * @return true if contain has a position linked container is found, false otherwise
     */
    public static boolean hasInternalPositionRef ( final Container2 container, final DocumentModel document )
    {
        // Scans every anchor of the document, so the cost grows with the anchor count for each
        // container checked.
        for ( Anchor anchor : document.getAnchors() )
        {
            if ( anchor.getPosition() == LinkType.INTERNAL_POSITION )
            {
                // Anchors of position INTERNAL_POSITION are cast to ContainerAnchor, so any other
                // anchor class with that position throws ClassCastException. The match is by
                // identity, not by equals.
                if ( ( ( ContainerAnchor )anchor ).getContainer() == container )
                {
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * @param parentStyle
     *            value that needs to be merged
     * @param childStyleSheet
     *            value that needs to be merged
     * @param ignoreOrder
     *            boolean flag indicating if order needs to be considered
     * @param document
     *            Document model object
     * @param runMode
     *            run mode
     * @param parent
     *            parent container
     * @return PropertyValue2 Value after merging
     * @throws CheckedLoggingException checked exception
     */
    public static PropertyValue2 mergeMargins( final PropertyKey pkey, final PropertyValue2 parentStyle,
                                               final PropertyValue2 childStyleSheet,
                                               final ComputedStyle parentComputedStyle,
                                               final ComputedStyle childComputedStyle,
                                               final boolean ignoreOrder, final DocumentModel document,
                                               final RunMode runMode, final Container2 parent )
                                                       throws CheckedLoggingException
    {
        // Always uses fast mode with no style cache manager.
        return mergeMarginsWithMode( pkey, parentStyle, childStyleSheet, parentComputedStyle, childComputedStyle, ignoreOrder,
                document, runMode, parent, false, null );
    }
    
    /**
     * Merge the margins in either strict or fast mode. 
     * 
     * @param pkey property key
     * @param parentStyle parent style
     * @param childStyleSheet child style sheet
     * @param parentComputedStyle parent computed style 
     * @param childComputedStyle child computed style
     * @param ignoreOrder order indicator to merge  
     * @param document document model
     * @param runMode run mode
     * @param parent parent container
     * @param strictMode if true, strict mode, if false fast mode
     * @param styleManager style cache manager
     * @return PropertyValue2
     * @throws CheckedLoggingException checked logging exception
     */
    public static PropertyValue2 mergeMarginsWithMode( final PropertyKey pkey, final PropertyValue2 parentStyle,
                                               final PropertyValue2 childStyleSheet,
                                               final ComputedStyle parentComputedStyle,
                                               final ComputedStyle childComputedStyle,
                                               final boolean ignoreOrder, final DocumentModel document,
                                               final RunMode runMode, final Container2 parent,
                                               final boolean strictMode,
                                               final StyleCacheManager styleManager)
                                                       throws CheckedLoggingException
    {
        try
        {
            // The merger is built before any value is read, so a failure anywhere in the try block
            // goes through the same catch.
            final YJOverrideMaximumRuleMerger merger =
                new YJOverrideMaximumRuleMerger( ignoreOrder, strictMode, parent, document, styleManager );
            final RenderConfig config = RenderConfig.forMode( runMode );
            // Cyborg is enabled here whatever the run mode.
            config.setCyborgEnabled( true );
            double parentStyleValue = parentStyle.getMeasure().getValue();
            double childStyleValue = childStyleSheet.getMeasure().getValue();
            final UnitType parentUnit = parentStyle.getMeasure().getUnit();
            final UnitType childUnit = childStyleSheet.getMeasure().getUnit();
            // Working copies, so the unit reconciliation below can change them while the original
            // parent and child styles stay as given.
            final ValueWithUnit localParentStyle = new ValueWithUnit( parentStyleValue, parentUnit );
            final ValueWithUnit localChildStyle = new ValueWithUnit( childStyleValue, childUnit );

            // Units are reconciled only when they differ; when they are equal the copies keep the
            // original values and units.
            if ( parentUnit.compareTo( childUnit ) != 0 )
            {
                SpacingMerger.mergeValues( pkey, localParentStyle, localChildStyle, parentComputedStyle, childComputedStyle );
            }
            final WritingMode writingMode = ContainerUtils.getWritingMode( parent, document );
            // In case the units are UNIT_EM with different font sizes
            if ( localParentStyle.getUnit().compareTo( UnitType.UNIT_EM ) == 0 && 
                    parentComputedStyle.getFontSize() != childComputedStyle.getFontSize() )
            {
                // EM values are turned into absolute lengths with each side's own font size. For
                // example, 1.5em at 12 gives 18 and 1em at 16 gives 16.
                final double parentMargin = localParentStyle.getValue() * parentComputedStyle.getFontSize();
                final double childMargin = localChildStyle.getValue() * childComputedStyle.getFontSize();
                
                final double parentConvertedMargin;
                final double childConvertedMargin;
                // With ignoreOrder both lengths are rescaled to the child font size, otherwise to
                // the parent's. For example, 18 and 16 divided by 16 give 1.125em and 1em.
                if ( ignoreOrder )
                {
                    parentConvertedMargin = parentMargin / childComputedStyle.getFontSize();
                    childConvertedMargin = childMargin / childComputedStyle.getFontSize();
                }
                else
                {
                    parentConvertedMargin = parentMargin / parentComputedStyle.getFontSize();
                    childConvertedMargin = childMargin / parentComputedStyle.getFontSize();
                }
                // The rescaled values go to the merger; the localized units are kept with them.
                return merger.convertValue( pkey, 
                        document.getValueFactory().createMeasure( parentConvertedMargin, localParentStyle.getUnit() ),
                        document.getValueFactory().createMeasure( childConvertedMargin, localChildStyle.getUnit() ), 
                        parentComputedStyle, childComputedStyle, config, document, writingMode );
            }

            // Without EM rescaling, the original style values are merged and the localized copies
            // are not used.
            return merger.convertValue( pkey, parentStyle, childStyleSheet, parentComputedStyle,
                    childComputedStyle, config, document, writingMode );
        }
        catch ( final Exception e )
        {
            // Report the different unit violation for the given container
            final com.amazon.anchor.Anchor location = SourceMap.getInstance().createSource( parent, 0 );
            // Any exception, including a null measure or null computed style, is reported as a
            // different unit violation at the parent's source.
            LogUtil.log( MessageCode.YJMARGIN_COLLAPSER_DIFFERENT_UNIT, location.resolve(),
                    new String[] { parentStyle.toString(), childStyleSheet.toString() } );
            // Falls back to the parent value unchanged, so the child margin is dropped in that
            // case.
            return parentStyle;
        }
    }


    /**
     * See if we can remove this node, as it has padding that's conflicting,
     * e.g. -webkit-margin-before-collapse in the following:
     * 
     * <pre>
     * &lt;style&gt;
     * .h1 {}
     *  &lt;p&gt;&lt;b&gt;hello world&lt;/b&gt;&lt;/p&gt;
     * </pre>
     * 
     * <pre>
     * .hello{
     * ...
     * -amzn-min-height: 0em; 
     * -webkit-margin-before: 0.5em;
     * -webkit-margin-before-collapse: separate;
     * </pre>
     * 
     * @param container
     *            - container
     * @param document
     *            - document object
     * @return true if it has conflicting padding, false otherwise
     */
    public static boolean hasConflictingPadding ( final Container2 container, final DocumentModel document )
    {
        // Throws at once on a null container.
        Validate.notNull( container , "Input Container cannot be null");
        boolean emptyContentList = false;
        // Only empty node needs to be handled
        if ( container.getContainerType() == ElementType2.TEXT && container.getContainerId() == ContentKind.CONTENT_LIST )
        {
            // If it is content list, it should be empty. otherwise keep it
            if ( container.getChildCount() != 0 )
            {
                // A non-empty content list keeps its node.
                return false;
            }
            emptyContentList = true;
        }

        // An EMPTY text container is treated the same as an empty content list.
        if ( container.getContainerType() == ElementType2.TEXT && container.getContainerId() == ContentKind.EMPTY )
        {
            emptyContentList = true;
        }

        if ( emptyContentList )
        {
            final ViewSource style = container.getStyleSheet();
            if ( style == null )
            {
                // An empty node without a style sheet has nothing to keep, so it counts as
                // removable.
                return true;
            }

            final WritingMode writingMode = ContainerUtils.getWritingMode( container, document );
            final Direction direction = ContainerUtils.getDirection( container, document );
            // Block size is mapped to a physical property through writing mode and direction; in
            // vertical writing it need not be height.
            final PropertyKey heightKey =
                    LogicalPropertyMapper.toPhysicalProperty( LogicalProperty.BLOCK_SIZE, writingMode, direction );

            final PropertyValue2 minHeight = style.getDescriptor().getProperty( heightKey );
            if ( minHeight == null )
            {
                // No block size property also means removable.
                return true;
            }

            // We are interested in the case where the min height is still
            // applied
            if ( minHeight.getMeasure().getValue() > 0 )
            {
                return false;
            }

            return true;
        }

        // Non-TEXT containers, and TEXT containers of any other kind, are never reported.
        return false;
    }

}

package com.amazon.yj.optimiser;

import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.TextHolder;
import com.amazon.document.model.enums.ContentKind;
import com.amazon.document.model.enums.ElementType2;
import com.amazon.yj.v.stage.Sized;
import com.amazon.yj.v.stage.Task;
import com.amazon.yj.container.optimiser.CharStyleApplier;
import com.amazon.yj.container.optimiser.GroupOptimiser;
import com.amazon.yj.container.optimiser.InlineTextMerger;
import com.amazon.yj.container.optimiser.SingleSpanRollup;
import com.amazon.yj.container.optimiser.StyleRangeMerger;
import com.amazon.yj.container.optimiser.StyleRemover;
import com.amazon.yj.container.optimiser.TextIndentApplier;
import com.amazon.yj.style.merger.key.ComputedStyle;

import java.util.ArrayList;
import java.util.List;

/**
 * This class creates optimisers.
 * 
 */
public class OptimiserFactory
{
    /**
     * Create optimiser for container content optimisation
     * 
     * @param container
     *            {@link Container2}
     * @param index
     *            {@link int}
     * @param currentParentStyle
     *            {@link ComputedStyle}
     * @param context
     *            {@link OptimiserContext}
     * @return {@link Sized}
     */
    static public Sized createTextContentOptimiser( final Container2 container, int index, ComputedStyle currentParentStyle, final OptimiserContext context )
    {
        // Only TEXT containers of kind CONTENT get a group optimiser; callers must handle null for
        // every other container.
        if ( container.getContainerType() == ElementType2.TEXT && container.getContainerId() == ContentKind.CONTENT )
        {
            // The cast needs every TEXT container with CONTENT kind to be a TextHolder, otherwise
            // it throws ClassCastException.
            return new GroupOptimiser( ( TextHolder )container, index, currentParentStyle, context );
        }

        return null;
    }

    /**
     * Create optimisers specific to inline container
     * 
     * @param textContainer
     *            {@link TextHolder}
     * @param currentParentStyle
     *            {@link ComputedStyle}
     * @param context
     *            {@link OptimiserContext}
     * @return list of optimisers to be applied on inline container
     */
    public static List< Task > createOptimisers( final TextHolder textContainer, ComputedStyle currentParentStyle, final OptimiserContext context )
    {
        // A new list is built on each call, so callers may change it freely.
        final List< Task > optimisers = new ArrayList< Task >();
        // Callers run these tasks in list order: styles are removed first, then character styles
        // are applied, ranges merged, inline text merged, single spans rolled up, and text indent
        // applied last.
        optimisers.add( new StyleRemover( textContainer ) );
        optimisers.add( new CharStyleApplier( textContainer, context ) );
        optimisers.add( new StyleRangeMerger( textContainer, context ) );
        optimisers.add( new InlineTextMerger( textContainer, context , currentParentStyle ) );
        optimisers.add( new SingleSpanRollup( textContainer, currentParentStyle, context ) );
        optimisers.add( new TextIndentApplier( textContainer, currentParentStyle, context ) );
        return optimisers;
    }

}

package com.amazon.yj.optimiser;

import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.ButtonContainer;
import com.amazon.B.d.e.elements.LayoutContainer;
import com.amazon.B.d.e.elements.ScrollableContainer;
import com.amazon.B.d.e.elements.TextGroupContainer;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.book.factory.ValueFactory;
import com.amazon.document.model.enums.ContentKind;
import com.amazon.document.model.enums.ElementType2;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.enums.WritingMode;
import com.amazon.document.model.value.PropertyMap;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.error.CheckedLoggingException;
import com.amazon.yj.container.optimiser.ChildLayoutStep;
import com.amazon.yj.container.optimiser.ContainerOptimiser;
import com.amazon.yj.container.optimiser.SimpleContainerOptimiser;
import com.amazon.yj.container.optimiser.SingleTextOptimiser;
import com.amazon.yj.container.optimiser.StyleMergingLayoutNode;
import com.amazon.yj.container.optimiser.TableOptimiser;
import com.amazon.yj.container.optimiser.TextContentExpander;
import com.amazon.yj.container.optimiser.TextProcessor;
import com.amazon.yj.container.util.ContainerUtils;
import com.amazon.yj.style.merger.key.ComputedStyle;
import com.amazon.yj.style.merger.shorthand.StyleMerger;
import com.amazon.yj.style.merger.shorthand.StylePropertySets;
import com.amazon.yj.v.stage.Countable;

import java.util.List;

import org.apache.commons.lang.Validate;

/**
 * Provides creation method for concrete layout implementations.
 *
 */
public class LayoutFactory {

    /**
     * @param container Renderable object
     * @param source view source object
     * @param baseIndex base index
     * @param parent parent container
     * @param computedStyle computed style object
     * @param context context object
     * @param lockedDirection host writing mode
     * 
     * @return Countable after creating optimiser view
     * @throws CheckedLoggingException on failure
     */
    public static Countable createView(
            final Container2 container,
            final ViewSource source,
            final int baseIndex,
            final Container2 parent,
            final ComputedStyle computedStyle,
            final LayoutContext context,
            final WritingMode lockedDirection) throws CheckedLoggingException {

        return createViewWithMode(
        		container, 
        		source, 
        		baseIndex, 
        		parent, 
        		computedStyle, 
        		context,
        		false,
        		lockedDirection);
    }

	/**
	 * Creates a suitable node to apply the layout and style optimisations
	 * for the container.
	 *
	 * @param container container to apply this node for
	 * @param source    ViewSource containing container specified elements like style.
	 * @param baseIndex index of container being processed in the source tree 
	 * @param parent    parent container output if any, null otherwise
	 * @param computedStyle computedStyle in the hierarchy till now 
	 * @param context   LayoutContext
	 * @param inlineContainer does this node represent an inline container
	 * @param lockedDirection host writing mode
	 * @return optimiser for the container and children 
	 * @throws CheckedLoggingException 
	 */
	@SuppressWarnings("unused")
    public static Countable createViewWithMode(
    		final Container2 container,
    		final ViewSource source,
    		final int baseIndex,
    		final Container2 parent,
    		final ComputedStyle computedStyle,
    		final LayoutContext context,
    		final boolean inlineContainer,
    		final WritingMode lockedDirection) throws CheckedLoggingException {
    	
    	Countable returnValue = null;
		List<?> resourceList = container.getResources();
		
		// A BOX with resources always gets a ContainerOptimiser, before the inline and table-cell
		// checks run.
		if (resourceList != null && resourceList.size() != 0 &&
				// resource represents a box. 
			    container.getContainerType() == ElementType2.BOX) {
			
			final LayoutContainer boxContainer = (LayoutContainer)container;
			returnValue = new ContainerOptimiser(
					boxContainer,
					source,
					computedStyle, 
					baseIndex,
					parent,
					context,
					lockedDirection);
		}
		else if (inlineContainer) {
			
			// Inline nodes take no index or parent; callers must pass -1 and null, or Validate
			// throws IllegalArgumentException.
			Validate.isTrue(baseIndex == -1, "Base container index is not applicable for inline container");
			Validate.isTrue(parent == null, "Base container is not applicable for inline container");
			
			// Is this an inline box element? 
			//
			// This does not check for existence of resources. But we expect a
			// box wrapputed for all resources to be present as an idividual
			// container. This would be taken care of as part of previous
			// translation phase.
			//
			if (ElementType2.BOX.equals(container.getContainerType())) {
				returnValue = new SimpleContainerOptimiser(
	        			container,
	        			source,
	        			computedStyle,
	        			baseIndex,
	        			parent,
	        			context,
	        			lockedDirection);
			} else {
				returnValue = new InlineContainerView(
					container,
					source,
					computedStyle,
					baseIndex,
					parent,
					context,
					lockedDirection);
			}
		}
    	else if (parent != null && parent.getContainerType() == ElementType2.TABLE_ROW && 
				 container.getContainerId() == ContentKind.CONTENT_LIST) {
			// When we encounter a table cell, it may contain a single text
			// which may then be coalesced with the cell.
			
			returnValue = new SingleTextOptimiser(
	        		container,
	        		source,
	        		computedStyle,
	        		baseIndex,
	        		parent,
	        		context,
	        		lockedDirection);
		}
		else {
			
			boolean isCaptionPresent = false;
			// A "caption" classification sends TEXT containers away from the text path and routes
			// the container to the table-part ContainerOptimiser branch instead. This assumes
			// getDebugInfo() never returns null.
			PropertyValue2 classification = container.getDebugInfo().getProperty(PropertyKey.CLASSIFICATION);
			if (classification != null && classification.getString().equals("caption")) {
				isCaptionPresent = true;
			}
			
			ElementType2 containerPresentationType = container.getContainerType();
			// TEXT containers with a content kind other than CONTENT, CONTENT_LIST or EMPTY leave
			// returnValue null and fall back to StyleMergingLayoutNode.
			if (containerPresentationType == ElementType2.TEXT && !isCaptionPresent) {
				
				final ScrollableContainer textContainer = (ScrollableContainer)container;
				if (textContainer.getContainerId() == ContentKind.CONTENT) {
	
					returnValue = new TextProcessor(
							textContainer,
							source,
							baseIndex,
							parent,
							computedStyle,
							context,
							lockedDirection);
				}
				else if (textContainer.getContainerId() == ContentKind.CONTENT_LIST) {
					
					returnValue = createTextView(
							textContainer,
							source,
			        		baseIndex,
			        		parent,
			        		computedStyle,
			        		context,
			        		lockedDirection);
				}
				else if (textContainer.getContainerId() == ContentKind.EMPTY) {
					returnValue = createTextView(
							textContainer,
							source,
							baseIndex, 
							parent,
							computedStyle,
							context,
							lockedDirection);
				}
			}
			else if (containerPresentationType == ElementType2.BOX) {
				final LayoutContainer boxContainer = (LayoutContainer)container;
				returnValue = new ContainerOptimiser(
						boxContainer,
						source,
						computedStyle,
		        		baseIndex,
		        		parent,
		        		context,
		        		lockedDirection);
			}
			else if (containerPresentationType == ElementType2.ZOOM_TARGET && 
					container.getContainerId() == ContentKind.CONTENT_LIST) {
				
				final LayoutContainer boxContainer = (LayoutContainer)container;
				returnValue = new ContainerOptimiser(
						boxContainer,
	        			source,
	        			computedStyle,
	        			baseIndex,
	        			parent,
	        			context,
	        			lockedDirection);
			}
			else if (containerPresentationType == ElementType2.LIST &&
					 container.getContainerId() == ContentKind.CONTENT_LIST) {

				// A LIST with CONTENT_LIST is cast to ButtonContainer, so any other list
				// implementation would fail the cast.
				final ButtonContainer buttonContainer = (ButtonContainer)container;
				returnValue = new ContainerOptimiser(
						buttonContainer,
	        			source,
	        			computedStyle,
	        			baseIndex,
	        			parent,
	        			context,
	        			lockedDirection);
			}
			else if (containerPresentationType == ElementType2.LIST_ITEM && 
					 container.getContainerId() == ContentKind.CONTENT_LIST) {
				
				final TextGroupContainer listContainer = (TextGroupContainer)container;
				returnValue = new TextContentExpander(
						listContainer,
	        			source,
	        			computedStyle,
	        			baseIndex,
	        			parent,
	        			context,
	        			lockedDirection);
			}
			else if (containerPresentationType == ElementType2.TABLE) {
				returnValue = new TableOptimiser(
	        			container,
	        			source,
	        			computedStyle,
	        			baseIndex,
	        			parent,
	        			context,
	        			lockedDirection);
			}
			else if (containerPresentationType == ElementType2.TABLE_BODY || 
					 containerPresentationType == ElementType2.TABLE_FOOTER ||
					 containerPresentationType == ElementType2.TABLE_HEADER ||
					 containerPresentationType == ElementType2.TABLE_ROW ||
					 isCaptionPresent == true) {
				returnValue = new ContainerOptimiser(
	        			container,
	        			source,
	        			computedStyle,
	        			baseIndex,
	        			parent,
	        			context,
	        			lockedDirection);
			}
		}
		
		// This is the fallback for every combination not matched above, so the method never
		// returns null.
		if (returnValue == null) {
			// All other containers go here..
			returnValue = new StyleMergingLayoutNode(
	    			container,
	    			source,
	    			baseIndex,
	    			parent,
	    			computedStyle,
	    			context,
	    			lockedDirection);
		}
		
		return returnValue;
    }

    /**
	 * Creates a suitable node to apply the layout and style optimisations
	 * for the container.
	 *
	 * @param container container to apply this node for
	 * @param source    ViewSource containing container specified elements like style.
	 * @param baseIndex index of container being processed in the source tree 
	 * @param parent    parent container output if any, null otherwise
	 * @param computedStyle computedStyle in the hierarchy till now 
	 * @param context    LayoutContext
	 * @param lockedDirection host writing mode
	 * 
	 * @return Countable after creating optimiser text view
	 * @throws CheckedLoggingException on failure
	 */
    public static Countable createTextView(
    		final ScrollableContainer container, 
    		final ViewSource source,
    		final int baseIndex,
    		final Container2 parent,
    		final ComputedStyle computedStyle,
    		final LayoutContext context,
    		final WritingMode lockedDirection) throws CheckedLoggingException {
    	
		PropertyMap computedStyleProperties = MarginCollapseHelper.getComputedStyle(container);
		// The document name is used as the ValueFactory for checking renderable content lists, so
		// context must already have a document set.
		ValueFactory valueFactory = context.getDocument().getValueFactory();
		
		// A writing mode that differs from the locked one forces a container. Layout properties
		// also force one, except for a single-text content list without box decoration.
		boolean hasLayoutProperty = 
				ContainerUtils.getWritingModeOrDefault(container, lockedDirection) != lockedDirection ||
				(StylePropertySets.hasLayoutProperty(computedStyleProperties, context.getDocument()) &&
				 !(ContainerUtils.isSingleTextContentList(container) && 
				   !StylePropertySets.hasBoxDecorationProperty(computedStyleProperties)));
		
		// Has margin property but not a renderable list
		boolean hasMarginStyle = 
				StylePropertySets.hasInlineMarginProperty(computedStyleProperties) &&
				StyleMerger.hasRenderableContentList(container, valueFactory);
        
        // Check if this container has any style information defined.
        boolean hasStyleInformation = hasContentMetadata(container);
        
        // Any style reason keeps a real container; otherwise the children are laid out directly
        // without a wrapper.
        if (hasLayoutProperty || hasMarginStyle || hasStyleInformation) {

			return new ContainerOptimiser(
					container,
					source,
	        		computedStyle,
	        		baseIndex,
	        		parent,
	        		context,
	        		lockedDirection);
        } 
        
        return new ChildLayoutStep(container, source, computedStyle,
				baseIndex, parent, context, lockedDirection);
    }

    /**
     * hasContentMetadata checks if container has content metadata.
     *
     * @param container the container that needs to be checked.
     */
    private static boolean hasContentMetadata(ScrollableContainer container) {
        final PropertyMap debugInfo = container.getDebugInfo();
        boolean result = false;

        // Either key alone counts as metadata; a null debugInfo would throw here.
        if(debugInfo.hasProperty(PropertyKey.CONTENT_METADATA_VALUES) ||
           debugInfo.hasProperty(PropertyKey.SEMANTIC_TYPE)) {
            result = true;
        }

        return result;
    }
}

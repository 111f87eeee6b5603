/*
 * Traverses layout containers and fixes nine color properties: fill, text background, text color,
 * four border sides and the visited and unvisited link styles. Each visit first makes the style
 * resolver inherit those nine properties for the element, then hands the element to
 * processContainer or processContent from StyleFixer. The overridden hooks fixContainer,
 * fixContent and fixFirstLine test each property against a list of target color values and
 * delegate the change to the base class's apply methods, which collect records in the shared
 * pendingFixes list. Each outcome is ORed into a per-property flag that stays true for the life of
 * the visitor, and isFixable reports whether any flag is set. skipProperty keeps link colors out
 * unless the fill and text background are both white.
 */
package com.amazon.layout.floating;

import com.amazon.reflow.layout.DocumentModel;
import com.amazon.B.d.e.elements.ButtonContainer;
import com.amazon.B.d.e.elements.TextGroupContainer;
import com.amazon.B.d.e.elements.ListContainer;
import com.amazon.B.d.e.elements.TextSpanContainer;
import com.amazon.B.d.e.elements.ItemHolder;
import com.amazon.B.d.e.elements.SlotContainer;
import com.amazon.B.d.e.elements.GridContainer;
import com.amazon.B.d.e.elements.ScrollableContainer;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.LayoutContainer;
import com.amazon.B.d.e.elements.TextHolder;
import com.amazon.B.d.e.elements.FrameContainer;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.book.document.model.view.ViewState;
import com.amazon.document.model.enums.ContentKind;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.book.factory.ValueFactory;
import com.amazon.yj.style.computed.StyleView;
import com.amazon.yj.style.computed.ComputedStyle;
import com.amazon.f.stylecache.StyleCacheManager;
import com.amazon.error.UncheckedLoggingException;
import com.amazon.error.LogShortcuts;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.yj.container.util.ContainerUtils;
import com.amazon.style.YjStyleUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/** Fixup visitor for colors */
public class ColorFixupVisitor extends StyleFixer
{
	private static final Logger logger = Logger.getLogger(ColorFixupVisitor.class);

	private final DocumentModel styleContext;
	private final StyleView styleResolver;
	private final ValueFactory styleSource;

	// These are the various colors that may need to be updated
	private final PropertyKey fillColorKey;
	private final PropertyKey textBackgroundKey;
	private final PropertyKey textColorKey;
	private final PropertyKey borderBottomKey;
	private final PropertyKey borderTopKey;
	private final PropertyKey borderLeftKey;
	private final PropertyKey borderRightKey;
	private final PropertyKey linkVisitedKey;
	private final PropertyKey linkUnvisitedKey;

	private static final long ALL_BITS_MASK = 0xFFFFFFFFL;
	private static final long WHITE_RGB_MASK = 0xFFFFFFL;
	private static final long ALPHA_MASK = 0xFF000000L;

	/**
	 * These lists are static, so every instance shares them, and each constructor call appends to
	 * them; whiteColorValues gets ALL_BITS_MASK and WHITE_RGB_MASK, and the other three lists get
	 * ALPHA_MASK.
	 */
	private static List<Long> whiteColorValues = new ArrayList<Long>();
	private static List<Long> blackTextValues = new ArrayList<Long>();
	private static List<Long> opaqueBlackBorderValues = new ArrayList<Long>();
	private static List<Long> linkColorValues = new ArrayList<Long>();



	/**
	 * Collects fix records from every apply call made by this visitor across all visited elements;
	 * it is passed to the base-class apply methods and is never cleared here.
	 */
	private final List<ColorFixRecord> pendingFixes;

	/**
	 * Each flag is set with |= and so stays true once any element or span changed that property.
	 */
	private boolean fillColorChanged = false;
	private boolean textBackgroundChanged = false;
	private boolean textColorChanged = false;
	private boolean borderBottomChanged = false;
	private boolean borderTopChanged = false;
	private boolean borderLeftChanged = false;
	private boolean borderRightChanged = false;
	private boolean linkVisitedChanged = false;
	private boolean linkUnvisitedChanged = false;

	public ColorFixupVisitor(DocumentModel styleContext, StyleView styleResolver, StyleCacheManager styleCache)
	{
		super(styleContext, styleResolver, styleCache);
		this.styleContext = styleContext;
		this.styleResolver = styleResolver;
		this.styleSource = this.styleContext.getValueFactory();

		this.fillColorKey = PropertyKey.FILL_COLOR;
		this.textBackgroundKey = PropertyKey.TEXT_BACKGROUND_COLOR;
		this.textColorKey = PropertyKey.TEXT_COLOR;

		this.borderBottomKey = PropertyKey.BORDER_COLOR_BOTTOM;
		this.borderTopKey = PropertyKey.BORDER_COLOR_TOP;
		this.borderLeftKey = PropertyKey.BORDER_COLOR_LEFT;
		this.borderRightKey = PropertyKey.BORDER_COLOR_RIGHT;
		this.linkVisitedKey = PropertyKey.LINK_VISITED_STYLE;
		this.linkUnvisitedKey = PropertyKey.LINK_UNVISITED_STYLE;
		// The lists are filled here rather than in a static block, so they stay empty until the
		// first visitor is built.
		whiteColorValues.add(ALL_BITS_MASK);
		whiteColorValues.add(WHITE_RGB_MASK);
		blackTextValues.add(ALPHA_MASK);
		opaqueBlackBorderValues.add(ALPHA_MASK);
		linkColorValues.add(ALPHA_MASK);
		this.pendingFixes = new ArrayList<ColorFixRecord>();
	}

	/**
	 * Every visit method returns true whatever the fix outcome, and each one runs
	 * resolveContainerStyles before processing.
	 */
	@Override
	public boolean visitElement(LayoutContainer element)
	{
		resolveContainerStyles(element);
		processContainer(element);
		return true;
	}

	@Override
	public boolean visitText(ButtonContainer text)
	{
		resolveContainerStyles(text);
		processContainer(text);
		return true;
	}

	@Override
	public boolean visitLink(ScrollableContainer link)
	{
		// Storyline links are returned from at once, with no styles inherited and no processing;
		// for other links, the cast requires the link to also implement TextHolder, or it throws
		// ClassCastException.
		if(link.getContainerId() == ContentKind.STORYLINE)
		{
			return true;
		}
		resolveContainerStyles(link);
		processContent((TextHolder) link);
		return true;
	}

	@Override
	public boolean visitLabel(TextGroupContainer label)
	{
		// Labels follow the same storyline rule and TextHolder cast as visitLink.
		if(label.getContainerId() == ContentKind.STORYLINE)
		{
			return true;
		}
		resolveContainerStyles(label);
		processContent((TextHolder) label);
		return true;
	}

	@Override
	public boolean visitGroup(ItemHolder group)
	{
		resolveContainerStyles(group);
		processContainer(group);
		return true;
	}

	@Override
	public boolean visitBox(ListContainer box)
	{
		resolveContainerStyles(box);
		processContainer(box);
		return true;
	}

	@Override
	public boolean visitTable(TextSpanContainer table)
	{
		resolveContainerStyles(table);
		processContainer(table);
		return true;
	}

	@Override
	public boolean visitRow(SlotContainer row)
	{
		resolveContainerStyles(row);
		processContainer(row);
		return true;
	}

	@Override
	public boolean visitGrid(FrameContainer grid)
	{
		resolveContainerStyles(grid);
		processContainer(grid);
		return true;
	}

	@Override
	public boolean visitCell(GridContainer cell)
	{
		resolveContainerStyles(cell);
		processContainer(cell);
		return true;
	}

	/**
	 * Makes the resolver inherit the same nine keys that the fix methods test, so that each visit
	 * sees inherited colors before it processes the element.
	 */
	private void resolveContainerStyles(Container2 container)
	{
		this.styleResolver.inheritProperty(container, this.fillColorKey);
		this.styleResolver.inheritProperty(container, this.textBackgroundKey);
		this.styleResolver.inheritProperty(container, this.textColorKey);
		this.styleResolver.inheritProperty(container, this.borderBottomKey);
		this.styleResolver.inheritProperty(container, this.borderTopKey);
		this.styleResolver.inheritProperty(container, this.borderLeftKey);
		this.styleResolver.inheritProperty(container, this.borderRightKey);
		this.styleResolver.inheritProperty(container, this.linkVisitedKey);
		this.styleResolver.inheritProperty(container, this.linkUnvisitedKey);
	}

	/* Must return true if a fixup was made */
	private boolean fixContainerColor(Container2 container, PropertyKey key, PropertyKey sourceKey, List<Long> colorValues, List<ColorFixRecord> styleFixupList)
	{
		// Proceeds only if the container's own computed source style declares sourceKey. A null
		// element style is logged and reported with a failure message code, and the method returns
		// false; otherwise it returns the result of applyStyleToContainer.
		ViewSource source = computeStyle(container);
		if(source != null)
		{
			if(YjStyleUtils.findKeyInStyle(sourceKey, source) != null)
			{
				ComputedStyle resolvedStyle = this.styleResolver.getElementStyle(container);
				if(resolvedStyle == null)
				{
					logger.error("Computed style is null for container with id " + container.toString());
					LogShortcuts.log(MessageCode.YJREADER_CONTROL_COLOR_FIXUP_FAILURE, new String[]{});
					return false;
				}
				else
				{
					return applyStyleToContainer(container, resolvedStyle, source, key, sourceKey, colorValues, styleFixupList);
				}
			}
		}
		return false;
	}

	/*
	 * Visits and possibly changes various color properties on a container.
	 */
	@Override
	protected void fixContainer(Container2 container) throws UncheckedLoggingException
	{
		// Here the target key and the source key are the same property; fill and text background
		// use the white values, text uses blackTextValues, borders use opaqueBlackBorderValues and
		// links use linkColorValues.
		fillColorChanged |= fixContainerColor(container, this.fillColorKey, this.fillColorKey, whiteColorValues, this.pendingFixes);
		textBackgroundChanged |= fixContainerColor(container, this.textBackgroundKey, this.textBackgroundKey, whiteColorValues, this.pendingFixes);
		textColorChanged |= fixContainerColor(container, this.textColorKey, this.textColorKey, blackTextValues, this.pendingFixes);

		borderBottomChanged |= fixContainerColor(container, this.borderBottomKey, this.borderBottomKey, opaqueBlackBorderValues,
				this.pendingFixes);
		borderTopChanged |= fixContainerColor(container, this.borderTopKey, this.borderTopKey, opaqueBlackBorderValues,
				this.pendingFixes);
		borderLeftChanged |= fixContainerColor(container, this.borderLeftKey, this.borderLeftKey, opaqueBlackBorderValues,
				this.pendingFixes);
		borderRightChanged |= fixContainerColor(container, this.borderRightKey, this.borderRightKey, opaqueBlackBorderValues,
				this.pendingFixes);
		linkVisitedChanged |= fixContainerColor(container, this.linkVisitedKey, this.linkVisitedKey, linkColorValues, this.pendingFixes);
		linkUnvisitedChanged |= fixContainerColor(container, this.linkUnvisitedKey, this.linkUnvisitedKey, linkColorValues, this.pendingFixes);
	}

	/**
	 * Tests key against the view state's own source, but passes sourceKey to applyStyleToContent.
	 * Unlike the container path, a null event style is only logged, with no message code.
	 */
	private boolean fixSpanColor(TextHolder textHolder, ViewState viewState, PropertyKey key, List<Long> colorValues, PropertyKey sourceKey)
	{
		ViewSource source = viewState.getSource();
		if(source != null && YjStyleUtils.findKeyInStyle(key, source) != null)
		{
			ComputedStyle resolvedStyle = this.styleResolver.getEventStyle(viewState);
			if(resolvedStyle == null)
			{
				logger.error("Computed style is null for container with id " + viewState.toString());
				return false;
			}
			return applyStyleToContent(textHolder, viewState, resolvedStyle, source, key, 
					colorValues, sourceKey, this.pendingFixes);
		}
		logger.info("Style event with out style encountered. so skipping the event");
		return false;

	}

	/**
	 * Visits and possibly changes various color properties on a span.
	 */
	@Override
	protected void fixContent(TextHolder textHolder) throws UncheckedLoggingException
	{
		// Iterates a snapshot of the view states, so changes made to the holder's list during the
		// loop do not affect which states are visited.
		for(ViewState viewState : new ArrayList<ViewState>(textHolder.getViewStates()))
		{
			// FillColor fix not applicable to spans
			textBackgroundChanged |= fixSpanColor(textHolder, viewState, PropertyKey.TEXT_BACKGROUND_COLOR, whiteColorValues, this.textBackgroundKey);
			textColorChanged |= fixSpanColor(textHolder, viewState, PropertyKey.TEXT_COLOR, blackTextValues, this.textColorKey);
			
			borderBottomChanged |= fixSpanColor(textHolder, viewState, PropertyKey.BORDER_COLOR_BOTTOM, opaqueBlackBorderValues, this.borderBottomKey);
			borderTopChanged |= fixSpanColor(textHolder, viewState, PropertyKey.BORDER_COLOR_TOP, opaqueBlackBorderValues, this.borderTopKey);
			borderLeftChanged |= fixSpanColor(textHolder, viewState, PropertyKey.BORDER_COLOR_LEFT , opaqueBlackBorderValues, this.borderLeftKey);
			borderRightChanged |= fixSpanColor(textHolder, viewState, PropertyKey.BORDER_COLOR_RIGHT, opaqueBlackBorderValues, this.borderRightKey);
			linkVisitedChanged |= fixSpanColor(textHolder, viewState, PropertyKey.LINK_VISITED_STYLE, linkColorValues, this.linkVisitedKey);
			linkUnvisitedChanged |= fixSpanColor(textHolder, viewState, PropertyKey.LINK_UNVISITED_STYLE, linkColorValues, this.linkUnvisitedKey);
		}

	}

	private boolean fixFirstLineColor(Container2 container, PropertyKey key, List<Long> colorValues, PropertyKey sourceKey)
	{
		// Uses the container's first-line style source and the resolver's first-line computed
		// style in place of the element style.
		ViewSource source = ContainerUtils.getFirstLineStyle(container);
		if(source != null && YjStyleUtils.findKeyInStyle(key, source) != null)
		{
			ComputedStyle resolvedStyle = this.styleResolver.getFirstLineStyle(container);
			if(resolvedStyle == null)
			{
				logger.error("First line Computed style is null for container with id " + container.getId());
				return false;
			}
			return applyFirstLineStyle(container, resolvedStyle, source, key, colorValues, 
					sourceKey, this.pendingFixes);
		}
		logger.info("first line style with out style encountered. so skipping the event");
		return false;

	}

	/**
	 * Fixes the text background and text colors of the first-line style; the fill color is not processed here.
	 */
	@Override
	protected void fixFirstLine(Container2 container) throws UncheckedLoggingException
	{
		textBackgroundChanged |= fixFirstLineColor(container, this.textBackgroundKey, whiteColorValues , this.textBackgroundKey);
		textColorChanged |= fixFirstLineColor(container, this.textColorKey, blackTextValues , this.textColorKey);
	}

	public boolean isFillColorChanged()
	{
		return fillColorChanged;
	}

	public boolean isTextBackgroundChanged()
	{
		return textBackgroundChanged;
	}

	public boolean isTextColorChanged()
	{
		return textColorChanged;
	}

	public boolean isBorderBottomChanged()
	{
		return borderBottomChanged;
	}

	public boolean isBorderTopChanged()
	{
		return borderTopChanged;
	}

	public boolean isBorderLeftChanged()
	{
		return borderLeftChanged;
	}

	public boolean isBorderRightChanged()
	{
		return borderRightChanged;
	}

	public boolean isLinkVisitedChanged()
	{
		return linkVisitedChanged;
	}

	public boolean isLinkUnvisitedChanged()
	{
		return linkUnvisitedChanged;
	}

	/**
	 * True if any of the nine per-property flags has been set by any earlier fix call.
	 */
	@Override
	public boolean isFixable()
	{
		return fillColorChanged || textBackgroundChanged || textColorChanged || borderBottomChanged || borderTopChanged
				|| borderLeftChanged || borderRightChanged || linkVisitedChanged || linkUnvisitedChanged;
	}

	/**
	 * Covers only the four border flags.
	 */
	public boolean isBorderChanged()
	{
		return borderBottomChanged || borderLeftChanged || borderRightChanged || borderTopChanged;
	}

	// Link colors are skipped unless both the fill color and the text background color are white
	@Override
	protected boolean skipProperty(ComputedStyle fixedStyle, PropertyKey key)
	{
		if(key == PropertyKey.LINK_VISITED_STYLE || key == PropertyKey.LINK_UNVISITED_STYLE)
		{
			// A link key is kept only when both colors are white; for example, fill WHITE_RGB_MASK
			// with text background ALL_BITS_MASK keeps it, while a fill of ALPHA_MASK skips it.
			// All other keys are never skipped.
			return !(resolveColor(fixedStyle, PropertyKey.FILL_COLOR) && resolveColor(fixedStyle, PropertyKey.TEXT_BACKGROUND_COLOR));
		}
		return false;
	}

	private boolean resolveColor(ComputedStyle fixedStyle, PropertyKey key)
	{
		// fixedStyle must hold a value for this key; the color counts as white only on an exact
		// match with one of the two constants.
		long color = fixedStyle.getProperty(key).getLong();
		return color == ALL_BITS_MASK || color == WHITE_RGB_MASK;
	}
}

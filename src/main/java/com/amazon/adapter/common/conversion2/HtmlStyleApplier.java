/*
 * Turns the cascaded CSS of a list of styled HTML nodes into one style descriptor, a ViewSource
 * created from the style cache key. Each node is preprocessed in place: background sizing,
 * text-decoration merging, drop-cap cleanup and font-family name resolution. It is then mapped to
 * styled properties by HtmlMapper, checked for list values of mixed types, and merged into the
 * descriptor's property map by FontSizeStyleMerger. Mapping issues are gathered in a HandlerList.
 * The container-based renderStyles copies them into the drop-style element registry unless the
 * container is marked do-raster. After all nodes are merged, buildStyleResult adjusts link text
 * colour, transparent-anchor visibility and background images.
 */
package com.amazon.adapter.common.conversion2;

import com.amazon.book.document.model.view.ViewSource;
import com.amazon.content.resource.Resource;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.adapter.common.background.BackgroundImageSizer;
import com.amazon.adapter.common.transform2.RenderContext;
import com.amazon.adapter.dropstyle.AffectedElement;
import com.amazon.adapter.epub2.AdapterHolder;
import com.amazon.adapter.html.style.ConversionUtils;
import com.amazon.adapter.html.style.HtmlStyles;
import com.amazon.adapter.html.style.StyledNode;
import com.amazon.book.factory.ValueFactory;
import com.amazon.context.factory.SourceMap;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.enums.UnitType;
import com.amazon.document.model.enums.ValueType;
import com.amazon.document.model.enums.WritingMode;
import com.amazon.document.model.enums.ResourceFormat;
import com.amazon.document.model.value.PropertyMap;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.error.CheckedLoggingException;
import com.amazon.error.LogUtil;
import com.amazon.f.stylecache.StyleCacheKey;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;
import com.amazon.style.IdGenerator;
import com.amazon.style.YjStyleUtils;
import com.amazon.yj.reflow.ContentFeature;
import com.amazon.yj.reflow.ContentFeatureVersion;
import com.amazon.yj.style.merger.FontSizeStyleMerger;
import com.amazon.yj.style.merger.key.ComputedStyle;
import com.amazon.math.UnitResolver;
import com.amazon.yjhtmlmapper.context.MappingContext;
import com.amazon.yjhtmlmapper.errors.ConversionError;
import com.amazon.yjhtmlmapper.errors.ErrorCode;
import com.amazon.yjhtmlmapper.errors.MappingException2;
import com.amazon.yjhtmlmapper.mapping2.ElementStyle;
import com.amazon.yjhtmlmapper.mapping2.HtmlMapper;
import com.amazon.yjhtmlmapper.mapping2.StyledProperty;
import com.amazon.yjhtmlmapper.style.HtmlStyleMapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.Validate;
import org.apache.commons.lang.mutable.MutableBoolean;

/**
 * Stateless collection of static helpers; the only static field is the shared logger, and every
 * other value passes between methods as an argument.
 */
public class HtmlStyleApplier {
	private static final Logger2 log = MessageLoaderFactory.getInstance();
	
	/**
	 * Container-less variant that maps each node against only one dimension: width in
	 * horizontal-tb, height otherwise. It returns null as soon as a node lacks that dimension in
	 * its computed map. Issues gathered in handlerList stay local and are not returned; the caller
	 * only gets the descriptor.
	 */
	public static ViewSource renderStyles(StyleCacheKey styleKey, List<StyledNode> styleNodes,
			RenderContext renderContext) throws CheckedLoggingException {
		// The key is mutated before toString is taken, so the style is created from the key with
		// its newly generated font-family id, and the caller's key object keeps that id
		// afterwards.
		styleKey.setFontFamily(IdGenerator.generateId());

		ConversionContext bookContext = renderContext.getBookContext();
		ViewSource source = bookContext.getBookFactory().createStyle(styleKey.toString());
		HandlerList handlerList = new HandlerList(source);
		PropertyMap baseSection = source.getDescriptor();

		for (StyledNode styleNode : styleNodes) {
			List<ElementStyle> mapOptions = new ArrayList<>();
			
			// Preprocessing rewrites the node's own style map in place (font-family,
			// text-decoration, drop-cap float and font-size) and sizes its background before any
			// mapping reads the node.
			preprocessElement(styleNode, renderContext);
			
			// Use the computed style map which has the cascaded styles from parent nodes.
			Map nativeMap = styleNode.getComputedStyleMap();
			WritingMode writingMode = HtmlStyles.getWritingMode(styleNode);
			Map<String,String> styles = new HashMap<String,String>();
			// Example: a vertical-rl node whose computed map has height "10em" gives styles
			// {height=10em}; the same node without a height makes the whole call return null, even
			// if earlier nodes were already merged into the descriptor.
			if (writingMode.equals(WritingMode.HORIZONTAL_TB)){
				String strWidth = (String)nativeMap.get("width");
				if (strWidth == null) {
					return null;
				}
				styles.put("width", strWidth);
			}
			else{
				String strHeight = (String)nativeMap.get("height");
				if (strHeight == null) {
					return null;
				}
				styles.put("height", strHeight);
			}
			// The element style pairs the full computed map with the single-dimension map built
			// just above.
			ElementStyle mapOption = new ElementStyle(styleNode.getTagName(), styleNode.getComputedStyleMap(), styles);
			mapOptions.add(mapOption);
			List<ConversionError> errors = new ArrayList<>();

			MappingContext context = null;

			// A fresh mapping context is built for every node, because it is derived from that
			// node.
			context = new MapperConfigFactory().createMapperConfig(bookContext, renderContext, styleNode);
			List<StyledProperty> mappings;
			try {
				mappings = collectMappings(HtmlMapper.getInstance(), mapOptions, bookContext, errors,
						context, renderContext);
			} catch (MappingException2 e1) {
				// A mapping failure is rethrown as a CSS-handling error anchored at the failing
				// node's source location.
				com.amazon.anchor.Anchor anchor = SourceMap.getInstance().createSource(styleNode);
				throw new CheckedLoggingException(MessageCode.YJ_ADAPTER_ERROR_IN_HANDLING_CSS_STYLE, anchor.resolve(), e1);
			}
			reportMappingIssues(errors, renderContext, handlerList, styleNode);

			// Report list properties whose values mix value types
			if (hasMixedStyleValues(baseSection, mappings)) {
				errors.add(new ConversionError(ErrorCode.NO_MAPPING_FOR_VALID_STYLE, mapOption, null));
				reportMappingIssues(errors, renderContext, handlerList, styleNode);
			}

			// Merges this node's mappings into the shared base section, using the current frame
			// node's style sheet as the computed base. Any exception is logged with its stack
			// trace and replaced by a generic internal error.
			try {
				FontSizeStyleMerger mapper = new FontSizeStyleMerger(bookContext.getDocumentHandle());
				ViewSource baseSource = renderContext.getStoryContext().peekFrameNode().getStyleSheet();
				mapper.mergeWithFontSize(baseSection, mappings, 
						new ComputedStyle(baseSource, null, bookContext.getDocumentHandle().getCurrentProperties()));
			} catch (Exception e) {
				log.error(MessageCode.YJDECOMPILER_STACKTRACE,
						ConversionUtils.stackTraceToString(e));
				log.error(MessageCode.YJ_ADAPTER_EXCEPTION_DETAILS, e.getClass().getSimpleName(), ConversionUtils.getAmazonStackFrame(e));
				throw new CheckedLoggingException(MessageCode.YJ_ADAPTER_ERROR_INTERNAL);
			}
		}
		return source;
	}

    /**
     * Same as the five-argument form with applyOfOpaquesityToPlugin set to false, so BIDI_UNICODE
     * is kept for the last node.
     */
    public static ViewSource renderStyles(StyleCacheKey styleKey, List<StyledNode> styleNodes, Container2 container,
                                          RenderContext renderContext)
        throws CheckedLoggingException {
        return renderStyles(styleKey, styleNodes, container, renderContext, false);
    }

	/**
	 * Builds the merged style, then records each collected mapping issue against a drop-style
	 * element. The element is found or created by resource item id, node source id and selector.
	 * The handler's getStyles entries go to addAttribute and its getAttributes entries go to
	 * addStyle.
	 */
	public static ViewSource renderStyles(StyleCacheKey styleKey, List<StyledNode> styleNodes, Container2 container,
			RenderContext renderContext, boolean applyOfOpaquesityToPlugin) 
			throws CheckedLoggingException {
        HandlerList handlerList = buildStyleResult(
            styleKey, styleNodes, container, renderContext, applyOfOpaquesityToPlugin);
        ViewSource viewSource = handlerList.getSource();

		List handlers = handlerList.getHandlers();
		// With no recorded issues there is nothing to register, so the do-raster lookup is skipped
		// as well.
		if (handlers.size() == 0) {
			return viewSource;
		}

		// Don't populate handlers if the container has the do-raster property set to true
		if (container != null) {
			// Only an explicit boolean true for do-raster suppresses registration; an absent
			// property or false lets it proceed.
			PropertyValue2 doRasterValue = container.getAttributes().getProperty("do-raster");
			if (doRasterValue != null && doRasterValue.getBoolean()) {
				return viewSource;
			}
		}

        // Handlers are of the conversion2 RenderContext type, which is distinct from the
        // transform2 RenderContext parameter; the raw list is cast to that type here.
        for (com.amazon.adapter.common.conversion2.RenderContext handler : (List<com.amazon.adapter.common.conversion2.RenderContext>)handlers) {
			StyledNode styledNode = handler.getContainer();
			int sourceId = HtmlStyles.getSourceId(styledNode);
			AffectedElement ae = renderContext.getBookContext().getDropStyleController().getElementRegistry
					().getOrCreateElement(renderContext.getResource().getItemId(), sourceId, HtmlStyles.getSelector(styledNode));
			// The element's result is the node's resolved source location at offset 0.
			ae.setResult(SourceMap.getInstance().createSource(styledNode, 0).resolve());
			
			ElementStyle es = handler.getOptions();

			Map styles = es.getStyles();
			if (styles != null && styles.size() > 0) {
				for (Object o : styles.entrySet()) {
					Map.Entry<String, String> entry = (Map.Entry<String, String>) o;
					ae.addAttribute(entry.getKey(), entry.getValue(), "", es);
				}
			}
			Map attributes = es.getAttributes();
			if (attributes != null && attributes.size() > 0) {
				for (Object o : attributes.entrySet()) {
					Map.Entry<String, String> entry = (Map.Entry<String, String>) o;
					ae.addStyle(entry.getKey(), entry.getValue(), "", es);
				}
			}
		}
		return viewSource;
	}

    /**
     * Main worker: it merges every node into one descriptor and returns the descriptor together
     * with the mapping issues. When nothing was mapped and there is no background image, it
     * returns a HandlerList holding only the issues.
     */
    private static HandlerList buildStyleResult(StyleCacheKey styleKey, List<StyledNode> styleNodes,
                                                Container2 container, RenderContext renderContext,
                                                boolean applyOfOpaquesityToPlugin)  throws CheckedLoggingException {
		// Holds the URLs from the last node that reported any; that node is kept for anchoring
		// background-image log messages.
		List<String> backgroundImageUrls = null;
		StyledNode backgroundImageNode = null;

		styleKey.setFontFamily(IdGenerator.generateId());
		
		ConversionContext bookContext = renderContext.getBookContext();
				
		ViewSource source = bookContext.getBookFactory().createStyle(styleKey.toString());
        HandlerList handlerList = new HandlerList(source);
		PropertyMap baseSection = source.getDescriptor();
		ComputedStyle additionalStyle = null;
		boolean useParentFontSize = false;
		
		// Parent font size is passed to the merger only for chains of two or more nodes whose
		// first node is inline. Example: [span (inline), em] sets the flag; a single inline span
		// does not.
		if (styleNodes.size() > 1 && HtmlStyles.isInlineDisplay(styleNodes.get(0))) {
			useParentFontSize = true;
		}
		
		// depth is 1-based after the increment in the loop. With three nodes, depths 1 and 2 are
		// below the size, so BIDI_UNICODE is dropped for the first two nodes and kept for the
		// third.
		int depth = 0;
		ElementStyle mapOption = null;
		
		for (StyledNode styleNode : styleNodes) {
			List<ElementStyle> mapOptions = new ArrayList<>();
			
			HtmlStyles.recordTagUsage(styleNode.getTagName(), AdapterHolder.getAdapter().getMetrics());
			
			preprocessElement(styleNode, renderContext);
			
			depth++;
			// When parent font size is in use, a new ComputedStyle is built for each node. If the
			// parent has no em font size, that ComputedStyle still exists but carries a null
			// font-size value.
			if (useParentFontSize) {
				Double parentFontSize = HtmlStyles.getFontSizeEm(styleNode.parent());
				PropertyValue2 parentFontSizeValue = null;
					
				if (parentFontSize != null) {
					// The em value returned for the parent is wrapped as a double with a pixel
					// unit.
					parentFontSizeValue = bookContext.getValueFactory().createDoubleValueWithUnit(parentFontSize, UnitType.UNIT_PIXEL);
				}
					
				additionalStyle = new ComputedStyle(parentFontSizeValue, null, null, null, bookContext.getDocumentHandle().getCurrentProperties());
			}
			
			// A later node with URLs replaces an earlier one's, so the node furthest along the
			// list that has a background image wins.
			List<String> imageUrls = HtmlStyles.getBackgroundImageUrls(styleNode, renderContext.getResource().getItemId());
			if (imageUrls != null) {
				backgroundImageUrls = imageUrls;
				backgroundImageNode = styleNode;
			}

			// Use the computed style map which has the cascaded styles from parent nodes.
			mapOption = new ElementStyle(styleNode.getTagName(), styleNode.getComputedStyleMap(), styleNode.getStyleMap());
			mapOption.setExtraStyles(styleNode.getComputedStyleMap());
			mapOptions.add(mapOption);
			List<ConversionError> errors = new ArrayList<>();

			MappingContext context = null;

			context = new MapperConfigFactory().createMapperConfigWithContainer(bookContext, renderContext, container, styleNode);
			List<StyledProperty> mappings;

			try {
				// The mapper variant follows the context's strict mode, and its getProperties
				// feeds the feature recording below.
				HtmlMapper mapper = HtmlMapper.getInstanceWithMode(context.getLayoutSettings().getStrictMode());
				mappings = collectMappings(mapper, mapOptions, bookContext, errors, context, renderContext);

				// Drop the first BIDI_UNICODE mapping unless this is the last node
				if (applyOfOpaquesityToPlugin || depth < styleNodes.size()) {
					// Only the first BIDI_UNICODE mapping is removed; the loop breaks after one
					// removal, so any later duplicates stay.
					Iterator mappedStyleIter = mappings.iterator();
					StyledProperty styledProperty;
					while (mappedStyleIter.hasNext()) {
						styledProperty = (StyledProperty)mappedStyleIter.next();
						if (styledProperty.getKey() == PropertyKey.BIDI_UNICODE) {
							mappedStyleIter.remove();
							break;
						}
					}
				}
				
				// Feature recording happens inside the try, so it runs only after a successful
				// mapping.
				applyInlineProperties(mapOptions, bookContext, container);
				com.amazon.anchor.Anchor anchor = SourceMap.getInstance().createSource(container, 0);
				// The reflow-style feature, version 1.0, is added once per node at the container's
				// anchor.
				bookContext.addFeature("reflow-style", new ContentFeatureVersion(1, 0), anchor.resolve());
				
				// Skipped for custom-layout books; see applyStyleMap.
				applyStyleMap(bookContext.getReaderSettings().isCustomLayout(), bookContext, mapper.getProperties(), container);
				
			} catch (MappingException2 e1) {
				com.amazon.anchor.Anchor anchor = SourceMap.getInstance().createSource(styleNode);
				throw new CheckedLoggingException(MessageCode.YJ_ADAPTER_ERROR_IN_HANDLING_CSS_STYLE, anchor.resolve(), e1);
			}

			// Issues are reported per node, so the handler list accumulates entries across the
			// whole chain.
			reportMappingIssues(errors, renderContext, handlerList, styleNode);

			// Report list properties whose values mix value types
			if (hasMixedStyleValues(baseSection, mappings)) {
				errors.add(new ConversionError(ErrorCode.NO_MAPPING_FOR_VALID_STYLE, mapOption, null));
				reportMappingIssues(errors, renderContext, handlerList, styleNode);
			}

			try {
				FontSizeStyleMerger mapper = new FontSizeStyleMerger(bookContext.getDocumentHandle());
				// additionalStyle is null unless parent font size is in use, and then it holds the
				// value built for the current node.
				mapper.mergeWithFontSize(baseSection, mappings, additionalStyle);
			} catch (CheckedLoggingException e) {
				// A logging exception from the merge is only logged, and processing continues with
				// the next node; any other exception aborts the whole build.
				LogUtil.log(e.getLevel(), true, e.getArgs());
			} catch (Exception e) {
				log.error(MessageCode.YJDECOMPILER_STACKTRACE,
						ConversionUtils.stackTraceToString(e));
				log.error(MessageCode.YJ_ADAPTER_EXCEPTION_DETAILS, e.getClass().getSimpleName(), ConversionUtils.getAmazonStackFrame(e));
				throw new CheckedLoggingException(MessageCode.YJ_ADAPTER_ERROR_INTERNAL);
			}

			// Additional styles applied from the original node
			if (styleNode.getNode() != null){
				// Extra styles from the underlying node are written straight into the same source
				// after its mappings are merged.
				AdditionalStyleApplier.applyAdditionalStyles(container, source, bookContext.getDocumentHandle(), styleNode.getNode());
			}
        }

		// handle situation where color value is set to transparent on a parent element
		ValueFactory contentRepo = bookContext.getValueFactory();
		// Runs once after all nodes are merged, so it can set VISIBILITY on the final base
		// section.
		applyTransparentAnchorColor(styleNodes, renderContext, contentRepo, baseSection);
		
		// The empty check comes before link colour, background image and unit conversion, so all
		// of those are skipped when nothing was mapped.
		if (baseSection.getKeys().size() == 0 && backgroundImageUrls == null) {
			HandlerList cleanedHandlerList = new HandlerList();

			// Each issue is copied field by field into a list created without the style source.
			for (com.amazon.adapter.common.conversion2.RenderContext handler: handlerList.getHandlers()) {
				cleanedHandlerList.add(handler.getErrorCode(), handler.getDocument(), handler.getOptions(),
                    handler.getContainer());
			}

			// No styles were mapped; only the collected issues are returned.
			return cleanedHandlerList;
		}
				
		// hasTextColorOverride returns true only when TEXT_COLOR is present, so the getProperty
		// calls below never see null.
		if (renderContext.getLink() != null && hasTextColorOverride(styleNodes, baseSection)) {
			// An integer colour becomes a composite record set as both the visited and unvisited
			// link style. Any other colour type sets VISIBILITY to false instead.
			if (baseSection.getProperty(PropertyKey.TEXT_COLOR).getType().equals(ValueType.VALUE_TYPE_INT)) {
				//textColor is a numeric value
				PropertyValue2 colorValue = contentRepo.createLongValue(baseSection.getProperty(PropertyKey.TEXT_COLOR).getLong());
				PropertyValue2 colorRecord = contentRepo.createEmptyValue();
				colorRecord.getComposite().setProperty(PropertyKey.TEXT_COLOR, colorValue);
				baseSection.setProperty(PropertyKey.LINK_VISITED_STYLE, colorRecord);
				baseSection.setProperty(PropertyKey.LINK_UNVISITED_STYLE, colorRecord);
			} else {
				PropertyValue2 visibilityValue = contentRepo.createBooleanValue(false);
				baseSection.setProperty(PropertyKey.VISIBILITY, visibilityValue);
			}
			// TEXT_COLOR is removed on both branches, so a link never keeps a plain text colour
			// after this step.
			baseSection.removeProperty(PropertyKey.TEXT_COLOR);
		}

		// handle css background-image if specified
		if (backgroundImageUrls != null && backgroundImageUrls.size() > 0) {
			// Stays true only if every URL attempt throws.
			boolean defaultImageUsed = true;
			
			// try each image url before falling back to the default image
			for (String imageUrl : backgroundImageUrls) {
				// URLs are tried in order; the first one applied without an exception wins and
				// ends the loop.
				try {
					applyBackgroundImage(source, imageUrl, renderContext, false, isInlineElement(mapOption), backgroundImageNode);
					defaultImageUsed = false;
					break;
				} catch (Exception e) {
					// try the next image url
				}
			}

			// no url could be used, fall back to the default image for the first one
			if (defaultImageUsed) {
				// The fallback retries the first URL with useDefaultImage set. An exception thrown
				// here is not caught and leaves the method.
				applyBackgroundImage(source, backgroundImageUrls.get(0), renderContext, true, isInlineElement(mapOption), backgroundImageNode);
			}
		}
		// Unit conversion runs on the final descriptor, after background properties have been
		// added.
		if (!bookContext.isTextAllowed()) {
			UnitResolver.convertHolder(source, bookContext.getReaderSettings().isCustomLayout(), bookContext.getValueFactory());
		}

        return handlerList;
	}
	
	// Record the content features used by the styles of inline elements
	private static void applyInlineProperties(List<ElementStyle> mapOptions, ConversionContext bookContext, Container2 container) {
		// One anchor, at the container's offset 0, is shared by every feature recorded in this
		// call.
		com.amazon.anchor.Anchor anchor = SourceMap.getInstance().createSource(container, 0);
		boolean flag = bookContext.getReaderSettings().isCustomLayout();
		for (ElementStyle option : mapOptions) {
			// Only options whose display attribute is inline contribute features.
			if (!isInlineElement(option)) continue;
			
			Map<String, String> attributes = option.getAttributes();
			for (Map.Entry<String, String> entry : attributes.entrySet()) {
				// Attributes with no default feature for the current layout flag are skipped.
				ContentFeature feature = HtmlStyleMapper.lookupPropertyDefault(entry.getKey(), flag);
				if (feature == null) continue;

				bookContext.addFeatureFromResult(feature, anchor.resolve());
			}
			
		}
	}
	
	/**
	 * Reads display from the element's attributes map and matches "inline" ignoring case. A
	 * missing display value gives false; a null element makes Validate.notNull throw
	 * IllegalArgumentException.
	 */
	static boolean isInlineElement(ElementStyle elementStyle) {
		Validate.notNull(elementStyle, "Html Element cannot be null.");

		Map styles = elementStyle.getAttributes();
		String displayValue = (String)styles.get("display");
		
		return "inline".equalsIgnoreCase(displayValue);
	}

	/**
	 * Does nothing when flag is true; callers pass the custom-layout setting. Otherwise every
	 * property and version the mapper reports is added as a feature at the container's anchor.
	 */
	private static void applyStyleMap(boolean flag, ConversionContext bookContext, Map<String, ContentFeatureVersion> propertyMap, Container2 container) {
		if (flag) {
			return;
		}
		
		com.amazon.anchor.Anchor anchor = SourceMap.getInstance().createSource(container, 0);
		for (Map.Entry<String, ContentFeatureVersion> pair : propertyMap.entrySet()) {
			bookContext.addFeature(pair.getKey(), pair.getValue(), anchor.resolve());
		}
	}
	
	/**
	 * Returns true as soon as any list-valued property has a value whose type differs from that
	 * property's first value. Example: [INT, INT, STRING] is true at the third value, while an
	 * empty list or a single value is false. Non-list properties are never checked.
	 */
	public static boolean hasMixedStyleValues(PropertyMap baseSection, List<StyledProperty> properties) {
		// Iterate the property value mapping, test if any list items have different ValueType.
		for (StyledProperty property : properties) {
			
			// Whether a key is list-valued is decided against the base section, not the mapping
			// itself.
			if (YjStyleUtils.isListValue(property.getKey(), baseSection)) {
				List<PropertyValue2> vals = property.getValues();
				ValueType firstType = null;
				
				for (PropertyValue2 val : vals) {
					if (null == firstType) {
						firstType = val.getType();
					} else if (!firstType.equals(val.getType())) {
						return true;
					}
				}
			}
		}

		return false;
	}
	
	/**
	 * Returns false when the merged styles have no TEXT_COLOR. Otherwise it walks the nodes from
	 * the end of the list to the start. The first node with its own color returns true; an a tag
	 * reached before any colour returns false.
	 */
	private static boolean hasTextColorOverride(List<StyledNode> styledNodes, PropertyMap additionalStyles)
		throws CheckedLoggingException {
		
		PropertyValue2 textColorValue = additionalStyles.getProperty(PropertyKey.TEXT_COLOR);
		if (textColorValue == null) {
			return false;
		}

		// Example: [a, span(color:red)] checks span first and returns true. [a(color:blue), span]
		// returns true at a, because the colour test precedes the tag test.
		for (int i = styledNodes.size() - 1; i >= 0; i--) {
			StyledNode curNode = styledNodes.get(i);
			if (curNode.getStyleMap().get("color") != null) {
				return true;
			} else if ("a".equalsIgnoreCase(curNode.getTagName())) {
				return false;
			}
		}
		return false;
	}

	/**
	 * Sorts each mapping error by code. Unknown-valid-style and unsupported-value errors go to the
	 * handler list; unknown tags are logged at debug; invalid numbers produce a warning. In strict
	 * mode, non-validated styles and unsupported content features are also added. Other codes only
	 * get the optional debug line.
	 */
	private static void reportMappingIssues(List<ConversionError> mappingErrors, RenderContext renderContext,
											HandlerList handlerList, StyledNode styledNode)
		throws CheckedLoggingException {
		for (ConversionError error : mappingErrors) {
			// The raw message, when present, is logged regardless of the code.
			if (error.getMessage() != null) {
				log.debug(MessageCode.YJ_ADAPTER_INFO_DEBUG, error.getMessage());
			}

			MessageCode debugMessage = null;
			MessageCode staleMessage = null;
			String debugArg = null;
			ElementStyle style = error.getHtmlElement();
			if (error.getErrorCode() == ErrorCode.NO_MAPPING_FOR_VALID_STYLE) {
				staleMessage = MessageCode.YJ_ADAPTER_ERROR_UNSUPPORTED_TAG_OR_STYLE;
				debugArg = "Encountered an unknown style " + style.toString();
			} else if (error.getErrorCode() == ErrorCode.NO_MAPPING_FOR_UNKNOWN_TAG_OR_STYLE) {
				debugMessage = MessageCode.YJ_ADAPTER_INFO_DEBUG;
				debugArg = "Encountered an unknown tag or style " + style.toString();
			} else if (error.getErrorCode() == ErrorCode.INVALID_NUMERIC_VALUE) {
				log.warn(MessageCode.YJ_ADAPTER_WARNING_INVALID_NUMERIC_VALUE, style.toString());
			} else if (error.getErrorCode() == ErrorCode.UNSUPPORTED_PROPERTY_VALUE) {
				debugArg = "Unsupported property value in " + style.toString();
				staleMessage = MessageCode.YJ_ADAPTER_ERROR_UNSUPPORTED_PROPERTY_VALUE;
			}

			// A debug message takes precedence, and only codes that set staleMessage reach the
			// handler list.
			if (debugMessage != null) {
				log.debug(debugMessage, debugArg);
			} else if (staleMessage != null) {
				handlerList.add(staleMessage, error.getErrorCode(), style, styledNode);
			}

			// Strict-mode additions are independent of the classification above, so they run for
			// every error.
			if (renderContext.getBookContext().getAppInfo().isStrictMode()) {
				if (error.getErrorCode() == ErrorCode.NON_VALIDATED_STYLE_USED) {
					handlerList.add(MessageCode.YJ_ADAPTER_ERROR_UNSUPPORTED_TAG_OR_STYLE, ErrorCode.NON_VALIDATED_STYLE_USED, style, styledNode);	
				} else if(error.getErrorCode() == ErrorCode.UNSUPPORTED_CONTENT_FEATURE) {
					handlerList.add(MessageCode.YJ_ADAPTER_ERROR_UNSUPPORTED_TAG_OR_STYLE, ErrorCode.UNSUPPORTED_CONTENT_FEATURE, style, styledNode);	
				}
			}
		}

	}
	
	/**
	 * Sets the background image on the source from the resource loaded for the URL. A null
	 * resource leaves the source unchanged. Inline elements use TEXT_BACKGROUND_IMAGE instead of
	 * BACKGROUND_IMAGE.
	 */
	private static void applyBackgroundImage(ViewSource source, String backgroundImageUrl, RenderContext renderContext, 
			boolean useDefaultImage, boolean useBitmapForTextFlow, StyledNode backgroundImageNode) throws CheckedLoggingException {
		Resource resource = 
				renderContext.getBookContext().getImageResourceFactory().
				loadResourceOrMissing(backgroundImageUrl, useDefaultImage);
		if (resource == null) return;
		
		// SVG resources record the URL they came from in their metadata.
		if (ResourceFormat.SVG.getMime().equals(resource.getMime())) {
			resource.getMetadata().setProperty("svgResourcePath", 
					renderContext.getBookContext().getValueFactory().createStringValue(backgroundImageUrl));
		}
		
		PropertyKey backgroundPropertyKey = PropertyKey.BACKGROUND_IMAGE;
		if (useBitmapForTextFlow) {
			backgroundPropertyKey = PropertyKey.TEXT_BACKGROUND_IMAGE;
		}
		
		source.getDescriptor().setProperty(backgroundPropertyKey, 
			renderContext.getBookContext().getValueFactory().createValueFromItem(resource));
		// Custom-layout books that are not expandable and whose content is cacheable get a log
		// entry, and BACKGROUND_IMAGE is removed. Other custom-layout books get an explicit
		// background size.
		if (renderContext.getBookContext().getReaderSettings().isCustomLayout() && !renderContext.getBookContext().getAppConfig().isExpandable() && renderContext.getBookContext().getContentFlags().isCacheable()) {
			com.amazon.anchor.Anchor anchor = SourceMap.getInstance().createSource(backgroundImageNode, 0);
			LogUtil.log(MessageCode.YJ_ADAPTER_BG_IMAGE_NOT_SUPPORTED_FOR_FL_BOOK_WITH_PANEL, anchor.resolve(), new String[]{backgroundImageUrl});
			source.getDescriptor().removeProperty(PropertyKey.BACKGROUND_IMAGE);
		} else if (renderContext.getBookContext().getReaderSettings().isCustomLayout()) {
			applyBackgroundSize(source, resource, renderContext.getBookContext().getValueFactory());
		}
	}

	/**
	 * Does nothing if either BACKGROUND_SIZE_X or BACKGROUND_SIZE_Y is already set. Otherwise it
	 * copies the resource's pixel width and height, or logs when either dimension is missing, in
	 * which case neither size is set.
	 */
	private static void applyBackgroundSize(ViewSource source, Resource resource, ValueFactory valueFactory) throws CheckedLoggingException {
		List<PropertyKey> properties = new ArrayList<>();
		properties.add(PropertyKey.BACKGROUND_SIZE_X);
		properties.add(PropertyKey.BACKGROUND_SIZE_Y);
		if (YjStyleUtils.hasAnyKey(source, properties)) {
			return;
		}
		PropertyValue2 pvHeight = resource.getProperties().getProperty(PropertyKey.RESOURCE_HEIGHT);
		PropertyValue2 pvWidth = resource.getProperties().getProperty(PropertyKey.RESOURCE_WIDTH);

		if (pvHeight != null && pvWidth != null) {
			source.getDescriptor().setProperty(PropertyKey.BACKGROUND_SIZE_X, valueFactory.createLongValueWithUnit(pvWidth.getLong(), UnitType.UNIT_PIXEL));
			source.getDescriptor().setProperty(PropertyKey.BACKGROUND_SIZE_Y, valueFactory.createLongValueWithUnit(pvHeight.getLong(), UnitType.UNIT_PIXEL));
		}
		else{
			LogUtil.log(MessageCode.YJ_ADAPTER_NO_HEIGHT_WIDTH_IN_IMG_RES, new String[]{resource.getName()});
		}
	}

	/**
	 * Order matters: background sizing and text-decoration merging run before the drop-cap cleanup
	 * and the font-family rewrite, all on the node's own style map.
	 */
	private static void preprocessElement(StyledNode styledNode, RenderContext renderContext)
		throws CheckedLoggingException{
		
		applyCssRules(styledNode, renderContext);
		
		mergeTextDecoration(styledNode);
		
		// The drop-cap test reads the computed map, but removals apply only to the node's own
		// style map.
		if (styledNode.getComputedStyleMap().get("dropcap") != null) {
			// a user specified float and font size are not kept for drop caps
			if (styledNode.getStyleMap().get("float") != null){
				styledNode.getStyleMap().remove("float");
			}
			if (styledNode.getStyleMap().get("font-size") != null){
				styledNode.getStyleMap().remove("font-size");
			}
		}
		
		// get original font-family property
		String fontFamily = styledNode.getStyleMap().get("font-family");
		
		// Nodes without their own font-family are left as they are after the earlier steps.
		if (fontFamily == null) return;
		
		String newFontFamily = "";
		// split(",") on an all-comma value like "," yields an empty array; the whole value is then
		// used as the single family name.
		String[] splitFontFamilies = fontFamily.split(",");
		// A value made only of commas splits to an empty array and is handled by the existing
		// comment's rule.
		if (splitFontFamilies.length == 0){
			splitFontFamilies = new String[]{fontFamily};
		}
		// Each family name is trimmed and resolved against the current resource. Example: "Foo, ,
		// Bar" becomes the resolved Foo, a comma, then the resolved Bar; the blank middle entry is
		// dropped.
		for(int i= 0; i < splitFontFamilies.length; i++){
			// resolve each non-empty family name
			String normalizedName = splitFontFamilies[i].trim();
			if (!"".equals(normalizedName)){
				String currentFontFamily = 
						renderContext.getBookContext().getImageResourceFactory().getFontResourceManager().
						resolveFontName(normalizedName, renderContext.getResource().getItemId());
				if (i ==0){
					newFontFamily = currentFontFamily;
				}else{
					newFontFamily += "," + currentFontFamily;
				}
			}
		}
		// The resolved list replaces the original value in the node's own style map.
		styledNode.getStyleMap().put("font-family", newFontFamily);
	}
	
	/**
	 * Folds text-decoration-line and text-decoration-style into one text-decoration value.
	 * Example: line "underline" with style "wavy" gives "underline wavy". A style without a line
	 * is left unchanged.
	 */
	private static void mergeTextDecoration(StyledNode styledNode)
		throws CheckedLoggingException{
		
		String decorationLine = styledNode.getStyleMap().get("text-decoration-line");
		String decorationStyle  = styledNode.getStyleMap().get("text-decoration-style");
		
		// Both long-hand keys are removed before the composite is added, so the mapper sees only
		// text-decoration.
		if ( decorationLine != null){
			// need to remove those two properties from style map first and then add composit one back to the style map
			styledNode.getStyleMap().remove("text-decoration-line");
			styledNode.getStyleMap().remove("text-decoration-style");
			// merge into one
			String decoration = decorationLine;
			if (decorationStyle != null){
				decoration = decorationLine + " " + decorationStyle;
			}
			// add back to the style map
			styledNode.getStyleMap().put("text-decoration", decoration);
		}
	}
	
	private static void applyCssRules(StyledNode styledNode, RenderContext renderContext)
		throws CheckedLoggingException {
		// URLs are looked up again here, separately from the lookup in buildStyleResult.
		List<String> backgroundImageUrls = HtmlStyles.getBackgroundImageUrls(styledNode, renderContext.getResource().getItemId());
		// The sizer works on this node alone; applyBackground applies the computed background to
		// it.
		BackgroundImageSizer imageSizeCalculator = new BackgroundImageSizer(styledNode, renderContext, backgroundImageUrls);
		imageSizeCalculator.applyBackground();
	}
	
	/**
	 * Runs the checked mapping and then raises book-wide flags from what the mapper reported. It
	 * only ever sets flags in one direction and never resets them, so a single node is enough to
	 * flag the whole book.
	 */
	private static List<StyledProperty> collectMappings(HtmlMapper mapper, List<ElementStyle> options, ConversionContext bookContext,
			List<ConversionError> errors, MappingContext context, RenderContext renderContext) throws MappingException2 {
		// Mapping is assumed successful by default
		MutableBoolean validStyle = new MutableBoolean(true);
		// The mapper flips this to true when a pfs-related style is used; it then marks the
		// feature as used.
		MutableBoolean usedPfs = new MutableBoolean(false);
		List<StyledProperty> mappings = mapper.mapElementsChecked(options, bookContext.getDocumentHandle(), errors, context, validStyle, usedPfs);
		
		// Enabled layout settings in the context mark the reader settings as flagged.
		if (context.getLayoutSettings().getEnabled()) {
			bookContext.getReaderSettings().setFlagged(true);
		}
		if (validStyle.isFalse()) {
			// set book flag
			renderContext.getBookContext().getAppInfo().setValidated(false);
		}
		
		if (usedPfs.isTrue()) {
			renderContext.getBookContext().getAppInfo().setFeatureUsed(true);
		}
		return mappings;
	}

	/*
	 * Handles color: transparent set on an ancestor of an img or svg element inside a link:
	 * img elements get the visibility property set, svg elements are reported as unsupported.
	 */
	private static void applyTransparentAnchorColor(List<StyledNode> styledNodes, RenderContext renderContext, ValueFactory contentFactory, PropertyMap baseSection) throws CheckedLoggingException {
		// Only img and svg nodes are checked, and only when the render context has a link. For
		// each one the ancestors are walked until a transparent colour or an a tag is found.
		for(StyledNode cur: styledNodes){
			if ("svg".equalsIgnoreCase(cur.getTagName()) || "img".equalsIgnoreCase(cur.getTagName())) {
				if (renderContext.getLink() == null) {
					continue;
				}

				StyledNode parent = cur.parent();
				while (parent != null) {
					// Colour is tested before the tag name, so an a element that itself has color:
					// transparent still triggers the img or svg handling.
					if(parent.getStyleMap().containsKey("color") && parent.getStyleMap().get("color").equalsIgnoreCase("transparent")) {
						if ("img".equalsIgnoreCase(cur.getTagName())) {
							// An img already marked visibility: hidden is left alone; any other
							// img gets VISIBILITY true in the merged section.
							if (cur.getStyleMap().containsKey("visibility") && cur.getStyleMap().get("visibility").equalsIgnoreCase("hidden")) {
								break;
							}
							PropertyValue2 visibilityValue = contentFactory.createBooleanValue(true);
							baseSection.setProperty(PropertyKey.VISIBILITY, visibilityValue);
							break;
						} else {
							// For svg, nothing is set; a warning is logged once per svg node,
							// anchored at the link.
							com.amazon.anchor.Anchor anchor = SourceMap.getInstance().createSource(renderContext.getLink());
							LogUtil.log( MessageCode.YJ_ADAPTER_UNSUPPORTED_ANCHOR_COLOR_TRANSPARENT, anchor.resolve(), new String[0]);
							break;
						}
					} else if ("a".equalsIgnoreCase(parent.getTagName())) {
						break;
					}

					// The walk climbs one ancestor at a time and ends at the root when no a tag or
					// transparent colour is found.
					parent = parent.parent();
				}
			}
		}
	}

}

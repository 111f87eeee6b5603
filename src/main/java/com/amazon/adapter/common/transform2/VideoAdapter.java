/*
 * Turns an HTML media element into a layout container in the book model. transformChildren pushes
 * that container as the story frame and converts each child that is neither whitespace nor a
 * source element. When no such child exists, it fills the container with a localized fallback
 * block instead, then attaches the container to the parent of the top frame node. Helper methods
 * resolve the media and poster resources through the image resource factory. appendStyled adds a
 * styled layout to the content container along with width, selection and alt-text properties. The
 * book's content flags decide whether alt text is written and whether autoplay is removed from a
 * resource.
 */
package com.amazon.adapter.common.transform2;

import com.amazon.adapter.html.style.MediaMessages;
import com.amazon.adapter.html.style.StyledNode;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.HorizontalRule;
import com.amazon.B.d.e.elements.Image;
import com.amazon.B.d.e.elements.ImageContainer;
import com.amazon.B.d.e.elements.LayoutContainer;
import com.amazon.B.d.e.elements.TextElement;
import com.amazon.document.model.enums.ChangeType;
import com.amazon.document.model.enums.GraphicType;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.enums.UnitType;
import com.amazon.content.resource.Resource;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.lang.LocaleTags;
import com.amazon.anchor.Anchor;
import com.amazon.error.CheckedLoggingException;
import com.amazon.error.LogUtil;
import com.amazon.logging.ConversionMessage;
import com.amazon.context.factory.SourceMap;
import com.amazon.yj.style.merger.shorthand.IdGenerator;
import com.amazon.yj.style.util.StyleClassName;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class VideoAdapter extends BlockElementHandler {

	/**
	 * Styled child layouts are collected here by appendStyled, which also sets selection, viewer
	 * and alt-text properties on this container.
	 */
	protected final ImageContainer content;
	protected String altText;
	/**
	 * Filled either by the transformed children or by the fallback block, then attached to the
	 * parent frame at the end of transformChildren.
	 */
	protected final LayoutContainer document;
	/**
	 * Serves both as the prefix of the localized message keys and as the prefix of the mute icon
	 * file name.
	 */
	protected String assetPrefix;

	private String envAssetsDir;
	private String assetsDir;
	private static final String MUTE_ICON_FILE = "MuteIcon.jpg";

	public VideoAdapter(final StyledNode node, final NodeRendererFactory factory, final RenderContext context) {
		super(node, factory, context);
		
		// The assets_dir environment variable overrides the default asset directory; when it is
		// unset, the relative path configuration/assets is used.
		this.envAssetsDir = System.getenv().get("assets_dir");
		this.assetsDir = (this.envAssetsDir != null) ? this.envAssetsDir : "configuration/assets";
		
		// Both containers are created once per adapter and are final, so every call on this
		// instance adds to the same two objects.
		this.content = getBookState().getBookFactory().createFeatureSet();
		this.document = getBookState().getBookFactory().createLayoutContainer();
	}

	/**
	 * Resolves the media resource from the src attribute or from the nested source elements.
	 */
	protected Resource resolveMediaResource() throws CheckedLoggingException {
		String src = element.getAttributes().get("src");

		// The src attribute on the element itself wins whenever the factory already holds a
		// resource for it under the current item id.
		if ((src != null)
				&& getBookState().getImageResourceFactory().hasResource(this.context.getResource().getItemId(), src)) {
			return getBookState().getImageResourceFactory().loadResourceFromSource(this.context.getResource().getItemId(), src, false);
		}

		NodeList children = this.element.getNode().getChildNodes();

		// Each source child replaces src, and the loop stops at the first src the factory knows.
		// Non-source children leave the previous value unchanged, so src may still hold the
		// element's own attribute.
		for (int indice = 0, size = children.getLength(); indice < size; indice++) {
			StyledNode styledNode = new StyledNode(children.item(indice));
			if (styledNode.getTagName().equalsIgnoreCase("source")) {
				src = styledNode.getAttributes().get("src");
			}

			if ((src != null)
					&& getBookState().getImageResourceFactory().hasResource(this.context.getResource().getItemId(), src)) {
				break;
			}
		}

		Resource resource;

		// A null src means neither the attribute nor any source child supplied one. A message is
		// logged with the element's source location, and the missing-image placeholder is returned
		// so the caller always receives a resource.
		if (src == null) {
			Anchor anchor = SourceMap.getInstance().createSource(this.element, 0);
			LogUtil.log(new ConversionMessage(MessageCode.YJ_ADAPTER_AUDIO_VIDEO_TAG_NOT_SUPPORTED_MISSING_SRC)
					.withSourceLocation(anchor.resolve()));
			resource = getBookState().getImageResourceFactory().getMissingImageResource();
		} else {
			// This runs whether or not the loop found a known resource. If none matched, the last
			// src seen (the attribute or the last source's src) is still loaded.
			resource = getBookState().getImageResourceFactory().loadResourceFromSource(this.context.getResource().getItemId(), src, false);
		}

		return resource;
	}

	/**
	 * Loads the poster resource, logging a message and returning an empty resource when no poster is given.
	 *
	 * @param posterUrl
	 *            the poster location, may be null
	 * @return the poster resource
	 * @throws CheckedLoggingException
	 */
	public Resource loadPosterResource(final String posterUrl) throws CheckedLoggingException {
		if (posterUrl == null) {
			LogUtil.log(MessageCode.YJ_VIDEOS_WITHOUT_POSTER_ARE_NOT_SUPPORTED);
			return getBookState().getImageResourceFactory().getMissingImageResource();
		}

		// Posters are loaded relative to the current resource's item id, in the same way as the
		// media source.
		return getBookState().getImageResourceFactory().loadResourceFromSource(this.context.getResource().getItemId(), posterUrl, false);
	}

	protected void appendStyled(final ViewSource source) {
		// Size and content properties are applied before the style is attached, so the new layout
		// is created with a complete descriptor.
		applySize(source);
		applyContentProperties();

		LayoutContainer styled = this.context.getBookContext().getBookFactory().createLayoutContainer();
		styled.setStyleSheet(source);
		this.content.addChild(styled);
	}

	private void applySize(final ViewSource source) {
		PropertyValue2 value = this.context.getBookContext().getValueFactory().createLongValueWithUnit(100L, UnitType.UNIT_PERCENT);
		// The same 100 percent value object is used for width and, when present, for height.
		source.getDescriptor().put(PropertyKey.WIDTH, value);

		// Height is forced to 100 percent only when the style already carries a maximum crop
		// percentage; otherwise height is left as the style had it.
		if (source.getDescriptor().hasProperty(PropertyKey.MAX_CROP_PERCENTAGE)) {
			source.getDescriptor().put(PropertyKey.HEIGHT, value);
		}
	}

	protected void applySourceInfo(final Resource resource) {
		// When the content flags are disabled, the resource keeps its AUTOPLAY property; otherwise
		// that property is removed.
		if (getBookState().getContentFlags().isDisabled()) {
			return;
		}

		resource.getProperties().remove(PropertyKey.AUTOPLAY);
	}

	private void applyContentProperties() {
		PropertyValue2 selectionValue = this.context.getBookContext().getValueFactory().createStringValue("disabled");
		PropertyValue2 textValue = this.context.getBookContext().getValueFactory().createStringValue(this.altText);

		// One "disabled" value serves as both the SELECTION and the VIEWER property.
		this.content.getProperties().put(PropertyKey.SELECTION, selectionValue);
		this.content.getProperties().put(PropertyKey.VIEWER, selectionValue);

		// The early return skips only the alt text; selection and viewer are set in every case.
		if (getBookState().getContentFlags().isDisabled()) {
			return;
		}

		this.content.getProperties().put(PropertyKey.ALT_TEXT, textValue);
	}

	@Override
	public void transformChildren() throws CheckedLoggingException {
		boolean hasMeaningfulChildren = false;
		NodeList childNodes = this.element.getNode().getChildNodes();

		// The document is pushed as the frame so that nodes transformed below are built inside it.
		this.context.getStoryContext().pushFrame((Container2) this.document);

		for (int indice = 0; indice < childNodes.getLength(); indice++) {
			// Check and see if the child is ignorable, if so, skip it
			Node next = childNodes.item(indice);
			StyledNode styledNode = new StyledNode(next);
			// Whitespace-only text and source elements do not count as content, because source
			// elements are read separately by resolveMediaResource.
			if (!isIgnorable(next, styledNode)) {
				hasMeaningfulChildren = true;
				transformNode(next);
			}
		}

		// An element whose only children are whitespace or source tags gets the fallback block.
		// The metadata flag marks the document as content placed directly by this adapter rather
		// than converted from children.
		if (!hasMeaningfulChildren) {
			this.document.getMetadata().setProperty("contentStampedDirectlyInYJ",
					this.context.getBookContext().getValueFactory().createBooleanValue(true));
			appendFallback(this.assetPrefix);
		}

		// Pending content is flushed before the document is attached, so queued nodes land in it
		// first.
		this.context.getStoryContext().flushPending();
		this.context.getStoryContext().peekFrameNode().getParent().addChild(this.document);
	}

	/**
	 * Each call builds a new horizontal rule with its own generated style name, so the top and
	 * bottom borders never share a style object. The rule has a 0.04em border on all four sides
	 * and 1em margins above and below.
	 */
	private Container2 createBorder() {
		Container2 container = new HorizontalRule();
		PropertyValue2 width = this.context.getBookContext().getValueFactory().createDoubleValueWithUnit(0.04d, UnitType.UNIT_EM);
		PropertyValue2 height = this.context.getBookContext().getValueFactory().createLongValueWithUnit(1L, UnitType.UNIT_EM);
		PropertyValue2 color = this.context.getBookContext().getValueFactory().createLongValue(14606046L);
		PropertyValue2 style = this.context.getBookContext().getValueFactory().createStringValue("solid");

		StyleClassName name = new StyleClassName();
		name.setElementName(IdGenerator.nextId());

		ViewSource source = this.context.getBookContext().getBookFactory().createStyle(name.toString());

		source.getDescriptor().put(PropertyKey.BORDER_STYLE, style);
		source.getDescriptor().put(PropertyKey.BORDER_COLOR, color);
		source.getDescriptor().put(PropertyKey.BORDER_WEIGHT_BOTTOM, width);
		source.getDescriptor().put(PropertyKey.BORDER_WEIGHT_TOP, width);
		source.getDescriptor().put(PropertyKey.BORDER_WEIGHT_LEFT, width);
		source.getDescriptor().put(PropertyKey.BORDER_WEIGHT_RIGHT, width);
		source.getDescriptor().put(PropertyKey.MARGIN_TOP, height);
		source.getDescriptor().put(PropertyKey.MARGIN_BOTTOM, height);

		container.setStyleSheet(source);

		return container;
	}

	/**
	 * The icon path joins assetsDir, a slash, assetPrefix and the file name. For example, with the
	 * default directory and a prefix P, it loads configuration/assets/PMuteIcon.jpg.
	 */
	private Image createMuteIcon() throws CheckedLoggingException {
		Image imageElement = new Image();
		imageElement.setResource(this.context.getBookContext().getImageResourceFactory().loadResource(this.assetsDir + "/" + this.assetPrefix + MUTE_ICON_FILE));

		StyleClassName styleClassName = new StyleClassName();
		styleClassName.setElementName(IdGenerator.nextId());
		PropertyValue2 widthValue = this.context.getBookContext().getValueFactory().createLongValueWithUnit(1L, UnitType.UNIT_EM);
		PropertyValue2 verticalAlignValue = this.context.getBookContext().getValueFactory().createStringValue("center");
		PropertyValue2 displayValue = this.context.getBookContext().getValueFactory().createStringValue("inline");
		ViewSource viewSource = this.context.getBookContext().getBookFactory().createStyle(styleClassName.toString());
		viewSource.getDescriptor().put(PropertyKey.BASELINE_STYLE, verticalAlignValue);
		viewSource.getDescriptor().put(PropertyKey.WIDTH, widthValue);
		viewSource.getDescriptor().put(PropertyKey.HEIGHT, widthValue);
		viewSource.getDescriptor().put(PropertyKey.MARGIN_RIGHT,
				this.context.getBookContext().getValueFactory().createDoubleValueWithUnit(0.15d, UnitType.UNIT_EM));
		viewSource.getDescriptor().put(PropertyKey.VERTICAL_ALIGN, verticalAlignValue);
		// An image object is recorded at offset 0 of the attributed text, so the icon counts as
		// the first inline item of its text.
		imageElement.getAttributedText().recordObject(0, GraphicType.IMAGE, ChangeType.ADDED);
		// The icon is rendered inline, 1em square, vertically centered, with a 0.15em gap on its
		// right.
		imageElement.getProperties().put(PropertyKey.RENDER, displayValue);
		imageElement.setStyleSheet(viewSource);

		return imageElement;
	}

	private TextElement createHeading() {
		TextElement heading = new TextElement();
		
		// style
		PropertyValue2 colorValue = this.context.getBookContext().getValueFactory().createLongValue(4473924L); // 0x444444
		PropertyValue2 sizeValue = this.context.getBookContext().getValueFactory().createLongValueWithUnit(1L, UnitType.UNIT_EM);
		PropertyValue2 verticalAlignValue = this.context.getBookContext().getValueFactory().createStringValue("top");
		// A single 1em value object is used for both the left and the right margins.
		PropertyValue2 sideMargins = this.context.getBookContext().getValueFactory().createLongValueWithUnit(1L, UnitType.UNIT_EM);
		PropertyValue2 topMargin = this.context.getBookContext().getValueFactory().createDoubleValueWithUnit(1.5d, UnitType.UNIT_EM);
		PropertyValue2 bottomMargin = this.context.getBookContext().getValueFactory().createDoubleValueWithUnit(0.65d, UnitType.UNIT_EM);
		PropertyValue2 rightAlignText = this.context.getBookContext().getValueFactory().createStringValue("left");

		StyleClassName styleClassName = new StyleClassName();
		styleClassName.setElementName(IdGenerator.nextId());
		ViewSource viewSource = this.context.getBookContext().getBookFactory().createStyle(styleClassName.toString());
		viewSource.getDescriptor().put(PropertyKey.TEXT_COLOR, colorValue);
		viewSource.getDescriptor().put(PropertyKey.FONT_SIZE, sizeValue);
		viewSource.getDescriptor().put(PropertyKey.VERTICAL_ALIGN, verticalAlignValue);
		viewSource.getDescriptor().put(PropertyKey.MARGIN_LEFT, sideMargins);
		viewSource.getDescriptor().put(PropertyKey.MARGIN_RIGHT, sideMargins);
		viewSource.getDescriptor().put(PropertyKey.MARGIN_TOP, topMargin);
		viewSource.getDescriptor().put(PropertyKey.MARGIN_BOTTOM, bottomMargin);
		viewSource.getDescriptor().put(PropertyKey.TEXT_ALIGNMENT, rightAlignText);

		heading.setStyleSheet(viewSource);
		return heading;
	}

	private TextElement createUnsupportedText(final String unsupportedText) {
		TextElement text = new TextElement();
		text.setText(unsupportedText);

		// Style
		PropertyValue2 unSupportedTextSizeValue = this.context.getBookContext().getValueFactory().createDoubleValueWithUnit(1.3d, UnitType.UNIT_EM);
		StyleClassName styleClassName = new StyleClassName();
		styleClassName.setElementName(IdGenerator.nextId());
		ViewSource viewSource = this.context.getBookContext().getBookFactory().createStyle(styleClassName.toString());
		viewSource.getDescriptor().put(PropertyKey.MARGIN_LEFT, this.context.getBookContext().getValueFactory().createDoubleValueWithUnit(0.75d, UnitType.UNIT_EM));
		viewSource.getDescriptor().put(PropertyKey.MARGIN_RIGHT, this.context.getBookContext().getValueFactory().createDoubleValueWithUnit(0.75d, UnitType.UNIT_EM));
		PropertyValue2 marginBottomValue = this.context.getBookContext().getValueFactory().createDoubleValueWithUnit(1.25d, UnitType.UNIT_EM);
		// Uses the same text color value as the heading.
		PropertyValue2 textColorValue = this.context.getBookContext().getValueFactory().createLongValue(4473924L);
		PropertyValue2 alignmentValue = this.context.getBookContext().getValueFactory().createStringValue("left");
		viewSource.getDescriptor().put(PropertyKey.MARGIN_BOTTOM, marginBottomValue);
		viewSource.getDescriptor().put(PropertyKey.TEXT_COLOR, textColorValue);
		viewSource.getDescriptor().put(PropertyKey.FONT_SIZE, unSupportedTextSizeValue);
		viewSource.getDescriptor().put(PropertyKey.TEXT_ALIGNMENT, alignmentValue);

		text.setStyleSheet(viewSource);
		// The text is recorded as added at offset 0, in the same way as the heading text in
		// appendFallback.
		text.getAttributedText().recordText(0, unsupportedText, ChangeType.ADDED);

		return text;
	}

	protected void appendFallback(final String assetPrefix) throws CheckedLoggingException {
		Container2 borderTop = createBorder();
		Container2 borderBottom = createBorder();

		PropertyValue2 languageValue = this.context.getBookContext().getDocumentHandle().getProperties()
				.get(PropertyKey.LANGUAGE);

		// English is used when the document has no LANGUAGE property. Otherwise only the language
		// subtag of the stored tag is taken.
		String language = "en";
		if (languageValue != null) {
			language = LocaleTags.getLanguageSubtag(languageValue.getString());
		}

		// The message keys are built by suffixing the prefix; a prefix P looks up PText and
		// PUnsupportedTextMessage.
		String textMessage = MediaMessages.getLocalizedString(language, assetPrefix + "Text");
		String unsupportedTextMessage = MediaMessages.getLocalizedString(language,
				assetPrefix + "UnsupportedTextMessage");

		Image muteIcon = createMuteIcon();
		TextElement heading = createHeading();
		// The mute icon is appended before the heading text is set, and the text is then recorded
		// at offset 0.
		heading.appendContainer(muteIcon);
		heading.setText(textMessage);
		heading.getAttributedText().recordText(0, textMessage, ChangeType.ADDED);

		TextElement unSupportedText = createUnsupportedText(unsupportedTextMessage);

		// The fallback is added in order: top border, heading with icon, unsupported message,
		// bottom border.
		this.document.addChild(borderTop);
		this.document.addChild(heading);
		this.document.addChild(unSupportedText);
		this.document.addChild(borderBottom);
	}

	protected boolean isIgnorable(final Node node, final StyledNode styledNode) {
		// A text node counts as ignorable only if trimming leaves it empty. Any element whose tag
		// is "source", in any letter case, is also ignorable.
		return (((node.getNodeType() == Node.TEXT_NODE) && (node.getNodeValue().trim().isEmpty()))
				|| (styledNode.getTagName().equalsIgnoreCase("source")));
	}

}

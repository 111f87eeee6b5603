package com.amazon.adapter.common.transform2;

import com.amazon.adapter.html.style.MediaMessages;
import com.amazon.adapter.html.style.StyledNode;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.HorizontalRule;
import com.amazon.B.d.e.elements.Image;
import com.amazon.B.d.e.elements.ImageContainer;
import com.amazon.B.d.e.elements.LayoutContainer;
import com.amazon.B.d.e.elements.TextElement;
import com.amazon.book.document.model.property.ChangeKind;
import com.amazon.book.document.model.property.ContentType;
import com.amazon.book.document.model.property.Property;
import com.amazon.book.document.model.property.Unit;
import com.amazon.content.resource.Resource;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.book.document.value.Value;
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

/**
 * Handles a video-like element: resolves its media resource, places it in an image container, and,
 * when the element has no child content other than whitespace and source tags, stamps a localized
 * fallback block into its own layout container.
 */
public class VideoAdapter extends BlockElementHandler {

	protected final ImageContainer content;
	protected String altText;
	protected final LayoutContainer document;
	protected String assetPrefix;

	private String envAssetsDir;
	private String assetsDir;
	private static final String MUTE_ICON_FILE = "MuteIcon.jpg";

	public VideoAdapter(final StyledNode node, final NodeRendererFactory factory, final RenderContext context) {
		super(node, factory, context);
		
		// The assets_dir environment variable, when set, overrides the default folder the mute
		// icon is loaded from.
		this.envAssetsDir = System.getenv().get("assets_dir");
		this.assetsDir = (this.envAssetsDir != null) ? this.envAssetsDir : "configuration/assets";
		
		this.content = getBookState().getContainerFactory().getImageContainer();
		this.document = getBookState().getRenderState().createLayoutContainer();
	}

	/**
	 * Resolves the media resource from the src attribute or from the nested source elements.
	 */
	protected Resource trimTrailingSpace() throws CheckedLoggingException {
		String src = (String) element.getAttributes().get("src");

		// A src attribute wins only if the resource loader confirms it exists; otherwise the
		// nested source children are tried.
		if ((src != null)
				&& getBookState().getResourceLoader().exists(this.context.getResource().getBasePath(), src)) {
			return getBookState().getResourceLoader().load(this.context.getResource().getBasePath(), src);
		}

		NodeList children = this.element.getNode().getChildNodes();

		// Each source child replaces src, and the loop stops at the first one that exists. If none
		// exists, src keeps the last value seen and is still loaded below, so a missing file is
		// not reported as a missing src.
		for (int indice = 0, size = children.getLength(); indice < size; indice++) {
			StyledNode styledNode = new StyledNode(children.item(indice));
			if (styledNode.getTagName().equalsIgnoreCase("source")) {
				src = (String) styledNode.getAttributes().get("src");
			}

			if ((src != null)
					&& getBookState().getResourceLoader().exists(this.context.getResource().getBasePath(), src)) {
				break;
			}
		}

		Resource resource;

		// Null here means neither the element nor any source child had a src attribute; an empty
		// resource is returned instead of failing.
		if (src == null) {
			Anchor anchor = SourceMap.getInstance().createSource(this.element, 0);
			LogUtil.log(new ConversionMessage(MessageCode.YJ_ADAPTER_AUDIO_VIDEO_TAG_NOT_SUPPORTED_MISSING_SRC)
					.withSourceLocation(anchor.resolve()));
			resource = getBookState().getResourceLoader().getEmptyResource();
		} else {
			resource = getBookState().getResourceLoader().load(this.context.getResource().getBasePath(), src);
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
	public Resource stripInvisibleChars(final String posterUrl) throws CheckedLoggingException {
		// A missing poster is logged, not thrown; callers receive an empty resource and carry on.
		if (posterUrl == null) {
			LogUtil.log(MessageCode.YJ_VIDEOS_WITHOUT_POSTER_ARE_NOT_SUPPORTED);
			return getBookState().getResourceLoader().getEmptyResource();
		}

		return getBookState().getResourceLoader().load(this.context.getResource().getBasePath(), posterUrl);
	}

	protected void appendStyled(final ViewSource source) {
		// Size must be written to the descriptor before the element is created from it, or the
		// element is built without the 100% width.
		applySize(source);
		updateSourceId();

		this.content.addChild(this.context.getBookContext().getElementFactory().createElement(source));
	}

	private void applySize(final ViewSource source) {
		// Width is always 100%; height is forced to 100% too only when a maximum crop percentage
		// is already present.
		Value value = this.context.getBookContext().getValueFactory().createLongValueWithUnit(100L, Unit.UNIT_PERCENT);
		source.getDescriptor().put(Property.WIDTH, value);

		if (source.getDescriptor().containsKey(Property.MAX_CROP_PERCENTAGE)) {
			source.getDescriptor().put(Property.HEIGHT, value);
		}
	}

	protected void applySourceInfo(final Resource resource) {
		// When the option is disabled the autoplay property is left on the resource.
		if (getBookState().getOptions().isDisabled()) {
			return;
		}

		resource.getProperties().remove(Property.AUTOPLAY);
	}

	private void updateSourceId() {
		// Selection and viewer are both set to "disabled" in every case; only the alt text depends
		// on the option.
		Value selectionValue = this.context.getBookContext().getValueFactory().createStringValue("disabled");
		Value textValue = this.context.getBookContext().getValueFactory().createStringValue(this.altText);

		this.content.getProperties().put(Property.SELECTION, selectionValue);
		this.content.getProperties().put(Property.VIEWER, selectionValue);

		if (getBookState().getOptions().isDisabled()) {
			return;
		}

		this.content.getProperties().put(Property.ALT_TEXT, textValue);
	}

	@Override
	public void transformChildren() throws CheckedLoggingException {
		boolean hasMeaningfulChildren = false;
		NodeList childNodes = this.element.getNode().getChildNodes();

		// The layout container is pushed so that transformed children and any fallback land in it.
		// It is flushed and attached to the parent of the current section entry once the children
		// are done.
		this.context.getSection().push((Container2) this.document);

		for (int indice = 0; indice < childNodes.getLength(); indice++) {
			// Check and see if the child is ignorable, if so, skip it
			Node next = childNodes.item(indice);
			StyledNode styledNode = new StyledNode(next);
			if (!isIgnorable(next, styledNode)) {
				hasMeaningfulChildren = true;
				transformNode(next);
			}
		}

		// Fallback content is added only when every child was ignorable, so an element with real
		// children never shows the unsupported-media notice.
		if (!hasMeaningfulChildren) {
			this.document.getMetadata().put("contentStampedDirectlyInYJ",
					this.context.getBookContext().getValueFactory().createBooleanValue(true));
			appendFallback(this.assetPrefix);
		}

		this.context.getSection().flush();
		// Attaching happens after flush, so the layout container is added to the parent exactly
		// once, whether it holds transformed children or the fallback.
		this.context.getSection().getCurrent().getParent().addChild(this.document);
	}

	private Container2 createBorder() {
		Container2 container = new HorizontalRule();
		// Each call makes a fresh style class, so the top and bottom borders never share a style
		// name.
		Value width = this.context.getBookContext().getValueFactory().createDoubleValueWithUnit(0.04d, Unit.UNIT_EM);
		Value height = this.context.getBookContext().getValueFactory().createLongValueWithUnit(1L, Unit.UNIT_EM);
		Value color = this.context.getBookContext().getValueFactory().createLongValue(14606046L);
		Value style = this.context.getBookContext().getValueFactory().createStringValue("solid");

		StyleClassName name = new StyleClassName();
		name.setElementName(IdGenerator.nextId());

		ViewSource source = this.context.getBookContext().getStyleFactory().createViewSource(name.toString());

		source.getDescriptor().put(Property.BORDER_STYLE, style);
		source.getDescriptor().put(Property.BORDER_COLOR, color);
		source.getDescriptor().put(Property.BORDER_WEIGHT_BOTTOM, width);
		source.getDescriptor().put(Property.BORDER_WEIGHT_TOP, width);
		source.getDescriptor().put(Property.BORDER_WEIGHT_LEFT, width);
		source.getDescriptor().put(Property.BORDER_WEIGHT_RIGHT, width);
		source.getDescriptor().put(Property.MARGIN_TOP, height);
		source.getDescriptor().put(Property.MARGIN_BOTTOM, height);

		container.applyStyle(source);

		return container;
	}

	private Image createMuteIcon() throws CheckedLoggingException {
		Image imageElement = new Image();
		// The icon path is the assets folder, then the prefix, then the fixed file name, e.g.
		// "configuration/assets/" + prefix + "MuteIcon.jpg". A null prefix turns into the text
		// "null".
		imageElement.setImageResource(this.context.getBookContext().getResourceLoader().load(this.assetsDir + "/" + this.assetPrefix + MUTE_ICON_FILE));

		StyleClassName styleClassName = new StyleClassName();
		styleClassName.setElementName(IdGenerator.nextId());
		Value widthValue = this.context.getBookContext().getValueFactory().createLongValueWithUnit(1L, Unit.UNIT_EM);
		Value verticalAlignValue = this.context.getBookContext().getValueFactory().createStringValue("center");
		Value displayValue = this.context.getBookContext().getValueFactory().createStringValue("inline");
		ViewSource viewSource = this.context.getBookContext().getStyleFactory().createViewSource(styleClassName.toString());
		viewSource.getDescriptor().put(Property.BASELINE_STYLE, verticalAlignValue);
		viewSource.getDescriptor().put(Property.WIDTH, widthValue);
		viewSource.getDescriptor().put(Property.HEIGHT, widthValue);
		viewSource.getDescriptor().put(Property.MARGIN_RIGHT,
				this.context.getBookContext().getValueFactory().createDoubleValueWithUnit(0.15d, Unit.UNIT_EM));
		viewSource.getDescriptor().put(Property.VERTICAL_ALIGN, verticalAlignValue);
		// The icon is recorded as one added image at offset 0, which matches its place before the
		// heading text.
		imageElement.getChanges().add(0, ContentType.IMAGE, ChangeKind.ADDED);
		imageElement.getProperties().put(Property.RENDER, displayValue);
		imageElement.applyStyle(viewSource);

		return imageElement;
	}

	private TextElement createHeading() {
		TextElement heading = new TextElement();
		
		// style
		Value colorValue = this.context.getBookContext().getValueFactory().createLongValue(4473924L); // 0x444444
		Value sizeValue = this.context.getBookContext().getValueFactory().createLongValueWithUnit(1L, Unit.UNIT_EM);
		Value verticalAlignValue = this.context.getBookContext().getValueFactory().createStringValue("top");
		Value sideMargins = this.context.getBookContext().getValueFactory().createLongValueWithUnit(1L, Unit.UNIT_EM);
		Value topMargin = this.context.getBookContext().getValueFactory().createDoubleValueWithUnit(1.5d, Unit.UNIT_EM);
		Value bottomMargin = this.context.getBookContext().getValueFactory().createDoubleValueWithUnit(0.65d, Unit.UNIT_EM);
		Value rightAlignText = this.context.getBookContext().getValueFactory().createStringValue("left");

		StyleClassName styleClassName = new StyleClassName();
		styleClassName.setElementName(IdGenerator.nextId());
		ViewSource viewSource = this.context.getBookContext().getStyleFactory().createViewSource(styleClassName.toString());
		viewSource.getDescriptor().put(Property.TEXT_COLOR, colorValue);
		viewSource.getDescriptor().put(Property.FONT_SIZE, sizeValue);
		viewSource.getDescriptor().put(Property.VERTICAL_ALIGN, verticalAlignValue);
		viewSource.getDescriptor().put(Property.MARGIN_LEFT, sideMargins);
		viewSource.getDescriptor().put(Property.MARGIN_RIGHT, sideMargins);
		viewSource.getDescriptor().put(Property.MARGIN_TOP, topMargin);
		viewSource.getDescriptor().put(Property.MARGIN_BOTTOM, bottomMargin);
		viewSource.getDescriptor().put(Property.TEXT_ALIGNMENT, rightAlignText);

		heading.applyStyle(viewSource);
		return heading;
	}

	private TextElement createUnsupportedText(final String unsupportedText) {
		TextElement text = new TextElement();
		text.setText(unsupportedText);

		// Style
		Value unSupportedTextSizeValue = this.context.getBookContext().getValueFactory().createDoubleValueWithUnit(1.3d, Unit.UNIT_EM);
		StyleClassName styleClassName = new StyleClassName();
		styleClassName.setElementName(IdGenerator.nextId());
		ViewSource viewSource = this.context.getBookContext().getStyleFactory().createViewSource(styleClassName.toString());
		viewSource.getDescriptor().put(Property.MARGIN_LEFT, this.context.getBookContext().getValueFactory().createDoubleValueWithUnit(0.75d, Unit.UNIT_EM));
		viewSource.getDescriptor().put(Property.MARGIN_RIGHT, this.context.getBookContext().getValueFactory().createDoubleValueWithUnit(0.75d, Unit.UNIT_EM));
		Value marginBottomValue = this.context.getBookContext().getValueFactory().createDoubleValueWithUnit(1.25d, Unit.UNIT_EM);
		Value textColorValue = this.context.getBookContext().getValueFactory().createLongValue(4473924L);
		Value alignmentValue = this.context.getBookContext().getValueFactory().createStringValue("left");
		viewSource.getDescriptor().put(Property.MARGIN_BOTTOM, marginBottomValue);
		viewSource.getDescriptor().put(Property.TEXT_COLOR, textColorValue);
		viewSource.getDescriptor().put(Property.FONT_SIZE, unSupportedTextSizeValue);
		viewSource.getDescriptor().put(Property.TEXT_ALIGNMENT, alignmentValue);

		text.applyStyle(viewSource);
		text.getChanges().add(0, unsupportedText, ChangeKind.ADDED);

		return text;
	}

	protected void appendFallback(final String assetPrefix) throws CheckedLoggingException {
		Container2 borderTop = createBorder();
		Container2 borderBottom = createBorder();

		Value languageValue = this.context.getBookContext().getDocumentMetadata().getProperties()
				.get(Property.LANGUAGE);

		// The default is English when the document declares no language; otherwise only the
		// language subtag is used for lookup.
		String language = "en";
		if (languageValue != null) {
			language = LocaleTags.getLanguageSubtag(languageValue.getString());
		}

		// Message keys are built from the prefix, so every prefix needs both a "Text" and an
		// "UnsupportedTextMessage" entry.
		String textMessage = MediaMessages.getLocalizedString(language, assetPrefix + "Text");
		String unsupportedTextMessage = MediaMessages.getLocalizedString(language,
				assetPrefix + "UnsupportedTextMessage");

		Image muteIcon = createMuteIcon();
		TextElement heading = createHeading();
		// The icon is appended before the text is set, and the change entry at offset 0 marks the
		// whole message as added.
		heading.appendContainer(muteIcon);
		heading.setText(textMessage);
		heading.getChanges().add(0, textMessage, ChangeKind.ADDED);

		TextElement unSupportedText = createUnsupportedText(unsupportedTextMessage);

		// The order is fixed: top border, heading with icon, explanation, bottom border.
		this.document.addChild(borderTop);
		this.document.addChild(heading);
		this.document.addChild(unSupportedText);
		this.document.addChild(borderBottom);
	}

	protected boolean isIgnorable(final Node node, final StyledNode styledNode) {
		// Whitespace-only text nodes and source tags are skipped. Source tags only supply the
		// media location and are read elsewhere.
		return (((node.getNodeType() == Node.TEXT_NODE) && (node.getNodeValue().trim().isEmpty()))
				|| (styledNode.getTagName().equalsIgnoreCase("source")));
	}

}

package com.amazon.adapter.common.layout;

import com.amazon.adapter.common.conversion.PageData;
import com.amazon.adapter.common.transform.HtmlTransformer;
import com.amazon.adapter.common.callback2.ItemListCallback;
import com.amazon.adapter.common.l.callback.ThrowingAction;
import com.amazon.adapter.common.transform2.NodeRendererFactory;
import com.amazon.adapter.common.transform2.RenderContext;
import com.amazon.adapter.epub2.AdapterHolder;
import com.amazon.adapter.epub2.MetricsRecorder;
import com.amazon.adapter.html.style.StyledNode;
import com.amazon.adapter.render.DocumentWalker;
import com.amazon.adapter.render.RenderLayout;
import com.amazon.adapter.render.RenderState;
import com.amazon.reflow.layout.Section;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.book.factory.ValueFactory;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.error.CheckedLoggingException;
import com.amazon.error.LogUtil;
import com.amazon.conversion.errors.MessageCode;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Base processor that converts the documents of a section and applies the
 * layout of that section.
 */
public abstract class ContentProcessor implements ItemListCallback {
	protected final MetricsRecorder metrics;
	/** The render context of the section being processed. */
	protected final RenderContext context;
	/** The current list of documents. */
	protected List<PageData> documents;

	public ContentProcessor(final RenderContext context) {
		this.context = context;
		metrics = AdapterHolder.getAdapter().getMetrics();
	}

	/**
	 * Processes the specified node and renders it.
	 * 
	 * @param node
	 *            the xml node to transform.
	 * @param context
	 *            the render context.
	 * @throws CheckedLoggingException
	 */
	private void convertNode(final Node node, final RenderContext context) throws CheckedLoggingException {
		// The document walk must finish before the transform, because the transform reads the
		// state it leaves behind.
		setupDocument(node.getOwnerDocument(), context);
		final StyledNode styleNode = HtmlTransformer.transform(node, context);
		final ThrowingAction renderer = new NodeRendererFactory().createRenderer(styleNode, context);
		// A tag with no renderer is logged and skipped, and processing moves on to the next
		// document.
		if (renderer == null) {
			LogUtil.log(MessageCode.YJ_ADAPTER_ERROR_UNSUPPORTED_KNOWN_TAG, new String[] { styleNode.getTagName() });
			return;
		}
		renderer.run();
	}

	/**
	 * Walks the whole owner document with a fresh RenderState before each node is transformed, so
	 * the document is walked once per converted node.
	 */
	private void setupDocument(final Document document, final RenderContext fields) throws CheckedLoggingException {
		final RenderLayout layout = fields.getBookContext().getAppConfig().getRenderLayout();
		final RenderState state = new RenderState(layout);
		state.setRenditionSettings(fields.getBookContext().getRenditionSettings());
		state.setDirty(context.getBookContext().isParsed());

		final com.amazon.adapter.render.RenderContext walkContext = new com.amazon.adapter.render.RenderContext(
				fields.getResource(), fields.getBookContext().getReaderSettings(), document, state);
		walkContext.setRenderSession(context.getBookContext().getManifestExposed());
		final DocumentWalker walker = new DocumentWalker(walkContext);
		walker.walkDocument();
	}

	/**
	 * Processes the entire document starting at its root element.
	 * 
	 * @param resource
	 *            the document to convert.
	 * @throws CheckedLoggingException
	 */
	private void processDocument(final PageData resource) throws CheckedLoggingException {
		final Document document = resource.getDocument();

		final Element root = document.getDocumentElement();
		// The resource is set and the style created before conversion, because the transform reads
		// them from the context.
		context.setResource(resource);
		context.createZoomPairTracker();
		convertNode(root, context);
	}

	/**
	 * Processes all documents of a section and applies the layout.
	 * 
	 * @param documents
	 *            the documents of the section.
	 */
	@Override
	public void onItems(final List<PageData> documents) throws CheckedLoggingException {
		// Kept so finishLayout and the subclass hooks can read the section's documents after this
		// call; every call replaces it.
		this.documents = documents;
		// The section is created before any document is rendered, so the rendering steps below
		// that use context.getSection() work on this section.
		final Section newSection = buildSourceNames();
		resetState();
		applyLayout();
		beforeProcess();
		// The section metadata holds one input-file-name entry for each document, set before any
		// document is loaded.
		final ValueFactory values = context.getBookContext().getDocumentHandle().getValueFactory();
		final List<PropertyValue2> inputFileNames = new ArrayList<PropertyValue2>();
		for (final PageData document : documents) {
			inputFileNames.add(values.createStringValue(document.getItemId()));
		}
		newSection.getMetadata().setProperty("input-file-name", values.createListValue(inputFileNames));
		// Documents are rendered in list order. An empty list creates the section and still runs
		// finishLayout and finish.
		for (final PageData document : documents) {
			// The DOM has to be loaded here because processDocument reads resource.getDocument().
			document.loadDocument();
			processDocument(document);
		}
		finishLayout();
		finish();
	}

	/**
	 * Clean up resources.
	 */
	protected void finish() {
		context.getBookContext().getHyperlinkResolver().clearAnchorElements();
	}

	/**
	 * Optional hook called before the documents are processed.
	 */
	protected void beforeProcess() {
	}

	protected abstract void applyLayout();

	protected abstract void finishLayout() throws CheckedLoggingException;

	/**
	 * Starts a new story on the section, whose root is the frame the documents' top containers go
	 * under. The fixed layout applyLayout reads its root, so this has to run first.
	 */
	protected void resetState() {
		context.getStoryContext().startStory();
		context.getStoryContext().pushFrame(context.getStoryContext().getStory().getRoot());
	}

	/**
	 * Creates the section and stores the file names of its documents as the
	 * source html names.
	 */
	protected Section buildSourceNames() {
		// Each source name is the file name part of the item id, so "text/ch1.xhtml" gives
		// "ch1.xhtml". The names are kept in document order and duplicates are kept.
		final Section section = context.createSection();
		final ValueFactory factory = context.getBookContext().getValueFactory();
		final List<PropertyValue2> classValues = new ArrayList<PropertyValue2>();
		final List<String> classList = new ArrayList<String>();
		for (final PageData resource : documents) {
			final String name = FilenameUtils.getName(resource.getItemId());
			classList.add(name);
			classValues.add(factory.createStringValue(name));
		}
		final PropertyValue2 classProperty = factory.createListValue(classValues);
		context.setClasses(classList);
		section.getProperties().setProperty(PropertyKey.SOURCE_HTML_NAME, classProperty);
		return section;
	}
}

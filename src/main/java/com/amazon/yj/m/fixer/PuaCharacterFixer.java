/*
 * Lays out and fixes each container of a document in place, driven by fixDocument. fixDocument
 * first stores internal container-anchor offsets in the context cache. It then builds the font
 * registry in the mapper field only when the document has a language attribute and nesting is
 * allowed, and sets it to null otherwise. Next it walks the first reading order, where fixChildren
 * and layoutElement recurse through the containers and run a fresh list of stages on each one.
 * Finally it applies the cached positions and prunes unlinked containers. The registry has to be
 * set before the walk, because createProcessors hands it to ConversionPipeline.
 */
package com.amazon.yj.m.fixer;

import com.amazon.adapter.epub2.MetricName;
import com.amazon.reflow.layout.DocumentModel;
import com.amazon.reflow.layout.Section;
import com.amazon.document.model.anchor.Anchor;
import com.amazon.document.model.anchor.ContainerAnchor;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.ScrollableContainer;
import com.amazon.B.d.e.elements.StoryLineHolder2;
import com.amazon.B.d.e.elements.TextHolder;
import com.amazon.document.model.enums.ContentKind;
import com.amazon.document.model.enums.ElementType2;
import com.amazon.document.model.enums.InlineType;
import com.amazon.document.model.enums.LinkType;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.content.resource.FontDescriptor;
import com.amazon.content.node.ContainerNode;
import com.amazon.content.node.Node2;
import com.amazon.book.document.model.span.Span;
import com.amazon.book.document.model.view.ViewState;
import com.amazon.document.model.value.PropertyMap;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.error.CheckedLoggingException;
import com.amazon.error.LogUtil;
import com.amazon.font.converter.AsciiConverter;
import com.amazon.font.converter.FontRegistry;
import com.amazon.style.YjStyleUtils;
import com.amazon.yj.container.util.ContainerUtils;
import com.amazon.yj.container.util.StorylineUtils;
import com.amazon.yj.m.conversion.ConversionPipeline;
import com.amazon.yj.link.prune.LinkedContainerPruner;
import com.amazon.yj.visitors.LayoutState;
import com.amazon.yj.fixer.context.ContentFixerContext;
import com.amazon.yj.floatfix.AddressFixer;
import com.amazon.yj.floatfix.FloatPositionFixer;
import com.amazon.yj.fixer.style.StyleHelper;
import com.amazon.yj.m.b.table.TableLayoutProcessor;
import com.amazon.yj.m.b.table.TableListProcessor;
import com.amazon.yj.m.b.table.TableOptimiser;
import com.amazon.yj.optimiser.ContainerStyleUtils;
import com.amazon.yj.optimiser.LayoutApplier;
import com.amazon.yj.v.stage.Stage;
import com.amazon.yj.view.style.ContainerNodes;
import com.amazon.yj.view.style.OptimiserMode;
import com.amazon.yj.view.style.StyleState;
import com.amazon.yj.v.optimiser.LayoutStep;
import com.amazon.yj.v.optimiser.PageCounter;
import com.amazon.yj.style.merger.key.ComputedStyle;
import com.amazon.yj.style.merger.key.RenderConfig;
import com.amazon.yj.style.merger.shorthand.StyleMerger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PuaCharacterFixer {

	/**
	 * One instance is added to the stage list of every container and then runs once more over the
	 * whole document at the end of fixDocument.
	 */
	private final LinkedContainerPruner postProcessor;
	/** Context */
	ContentFixerContext context;
	
	// Add mapper which will convert PUA characters in the container
	private FontRegistry mapper = new FontRegistry();

	/**
	 * Before fixDocument runs, this is the default-constructed registry; afterwards it may be
	 * null.
	 */
	public FontRegistry getMapper() {
		return mapper;
	}

	/**
	 * Creates the fixer for the given context
	 */
	public PuaCharacterFixer(ContentFixerContext context) {
		this.context = context;
		// Needs context already assigned, because the flags are cleared through its metrics
		// profiler.
		resetFixerFlags();
		this.postProcessor = new LinkedContainerPruner();
	}

	/**
	 * Runs the fixer passes over the sections of the document's first reading order
	 */

	public void fixDocument(DocumentModel document) throws CheckedLoggingException
	{
		// Anchors come from the context's document. Each one with INTERNAL_POSITION is assumed to
		// be a ContainerAnchor, and its offset is cached before layout so that applyPositions can
		// use it later.
		for (Anchor anchor : context.getDocument().getAnchors()) {
			if (anchor.getPosition() == LinkType.INTERNAL_POSITION)
			{
				ContainerAnchor ca = (ContainerAnchor) anchor;
				context.getCache().mapOffset(ca.getContainer(), ca.getOffset());
			}
		}

		// Only building the registry is timed, not the layout walk below.
		long st = System.currentTimeMillis();
		String name = MetricName.CONTENT_FIXER + "." + FontRegistry.class.getSimpleName();
		
		if (StyleHelper.hasLanguageAttribute(context.getDocument())) {
			if(context.isNestingAllowed()){
				// Fix Pua Character only if document has Language Attribute
				List<FontDescriptor> fontDescriptors = context.getDocument().getFontResources();

				ArrayList<String> fontLocations = new ArrayList<>();
				for (FontDescriptor fontDescriptor : fontDescriptors) {
					fontLocations.add(fontDescriptor.getAbsolutePath());
				}
				// run fix
				mapper = AsciiConverter.buildRegistry(fontLocations);
				
			} else { 
				mapper = null;
			}
		} else {
			mapper = null;
		}
		
		// Elapsed milliseconds are added to the value already stored under the same name, so 40
		// stored plus 12 now stores 52.
		long et = System.currentTimeMillis() - st;
		et += context.getMetricsProfiler().getValue(name);
		context.getMetricsProfiler().setValue(name, et);
		context.getMetricsProfiler().addValue(name, 1.0);

		// Only the first reading order is processed, and get(0) throws if there are none.
		List<Section> sections = document.getReadingOrders().get(0).getSections();
		for (Section section : sections) {
			StoryLineHolder2 storyLine = StorylineUtils.getPageStoryline(section);
			// Sections whose page storyline is neither TEXT nor BOX are skipped. Each storyline
			// that qualifies starts from a fresh render-config style.
			if (storyLine.getContainerType() == ElementType2.TEXT || storyLine.getContainerType() == ElementType2.BOX) {
				ComputedStyle cs = new ComputedStyle(RenderConfig.forMode(context.getCallback()));
				fixChildren(storyLine.getStoryLine(), cs);
			}
		}
		//Apply Page Positions from Story Node cache
		LayoutApplier.applyPositions(document, context.getCache());
		
		postProcessor.pruneUnlinked(document);
	}

	/**
	 * Computes the style of one container, lays out its children and inline
	 * containers, and runs every processor on it.
	 * 
	 * @return the summed value of the processors and the properties they set
	 * @throws CheckedLoggingException 
	 */
	private StyleState layoutElement(Container2 cur, Container2 prev, Container2 sib, Container2 collapsePrev, Container2 parent, int idx, ComputedStyle inheritedCs, Container2 next, PropertyMap childInherited) throws CheckedLoggingException {
		// If both attempts below fail, cs stays null and is passed on to recursion and stages as
		// it is.
		ComputedStyle cs = null;
		
		// We want to compute real styles for current element
		// merge any specified parent styles with current element
		// this will be used to calculate child size and so on
		Set<PropertyKey> ignoreWidth = new HashSet<PropertyKey>();
		// Containers with a table-row parent leave WIDTH out of the style merge.
		if (ContainerUtils.hasTableRowParent(cur))
			ignoreWidth.add(PropertyKey.WIDTH);
		try {
			cs = StyleMerger.buildContainerPropertiesWithSet(cur, inheritedCs, ignoreWidth, context.getDocument().getCurrentProperties());
		} catch (CheckedLoggingException e) {
			LogUtil.log(e.getLevel(), true, e.getArgs());
			try {
				// Fallback style built from fixed values, used when merging fails after the
				// failure has been logged.
				cs = new ComputedStyle(16.0, 100.0, 100.0, null, null, context.getDocument().getCurrentProperties());
			} catch (CheckedLoggingException e1) {
			}
		}

		StyleState styleState = new StyleState();
		StyleState inlineStyle = new StyleState();

		// A content list recurses into its children, and it takes on the style fixChildren returns
		// for its last child.
		if (cur.getContainerId() == ContentKind.CONTENT_LIST) {
			inlineStyle = fixChildren(cur, cs);
			if (inlineStyle.getStyle() != null) {
				styleState.setStyle(inlineStyle.getStyle());
			}
		} else if(cur instanceof TextHolder){
			TextHolder text = (TextHolder) cur;
			for (ViewState viewState : text.getViewStates()) {
				List<Span> spans = viewState.getSpans();
				if (spans != null) {
					for (Span s : spans) {
						// Each span is laid out with this container's style, no neighbours and
						// index 0, and its result is discarded.
						layoutElement(s.getType(), null, null, null, null, 0, cs, null, null);
					}
				}
			}
		}
		
		// Layout inline containers recursively.
		if (ContainerUtils.isNotFixedLayout(context.getDocument())) {
			// Inline containers are processed only for documents that are not fixed layout.
			fixInlineContainers(cur, cs, ignoreWidth);
		}


		// Run each processor on the current container
		ContainerNodes containerNode = new ContainerNodes(cur, prev, sib, collapsePrev, next, idx, cs,
				childInherited);
		
		
		// A new stage list is built for every container, so stages keep no state between
		// containers except the shared pruner.
		List<Stage> processorList = createProcessors(); 
		int value = 0;
		for (Stage processor : processorList) {
			StyleState procStyle = processor.execute(containerNode, context.getDocument(), context.getStyleResolver(), context.getCache(), context.getCallback());
			// Stage values are summed; for example, stages returning 2, 0 and 3 give 5.
			value += procStyle.getValue();
			// When a stage sets CLEAR, any CLEAR already present in the inline style is dropped.
			if(procStyle.getStyle().hasProperty(PropertyKey.CLEAR) && inlineStyle.getStyle().hasProperty(PropertyKey.CLEAR))
			{
				inlineStyle.getStyle().removeProperty(PropertyKey.CLEAR);
			}
			
			// Every property a stage sets is copied in, so for the same key a later stage
			// overwrites an earlier one.
			Iterator<Map.Entry<PropertyKey, PropertyValue2>> it = procStyle.getStyle().getEntryIterator();
			while (it.hasNext()) {
				@SuppressWarnings("rawtypes")
				Map.Entry pairs = (Map.Entry)it.next();
				styleState.getStyle().setProperty((PropertyKey)pairs.getKey(), (PropertyValue2)pairs.getValue());
			}
		}
		styleState.setValue(value);

		return styleState;
	}


	/**
	 * Runs the table optimiser over the given container
	 * 
	 * @param cur
	 * @throws CheckedLoggingException 
	 */
	private void runBlockPass(Container2 cur) throws CheckedLoggingException {
		TableOptimiser tablePass = new TableOptimiser();
		ComputedStyle cs = null;

		try {
			// Uses a fresh render-config style rather than the container's merged style.
			cs = new ComputedStyle(RenderConfig.forMode(context.getCallback()));
		} catch (CheckedLoggingException e) {
			LogUtil.log(e.getLevel(), true, e.getArgs());
			try {
				cs = new ComputedStyle(16.0, 100.0, 100.0, null, null, context.getDocument().getCurrentProperties());
			} catch (CheckedLoggingException e1) {
			}
		}

		// The container is passed with no neighbours and index 0.
		ContainerNodes containerNode = new ContainerNodes(cur, null, 0, cs);
		tablePass.execute(containerNode, context.getDocument(), context.getStyleResolver(), context.getCache(), context.getCallback());
	}

	private void fixInlineContainers(Container2 cur, ComputedStyle cs, Set<PropertyKey> ignoreWidth) throws CheckedLoggingException {
		// Only TEXT containers are scanned, and their cast to ScrollableContainer assumes that
		// type.
		if (cur.getContainerType() == ElementType2.TEXT) {
			for (Node2 ele : ((ScrollableContainer)cur).getNodes()) {
				if (ele.getType() == InlineType.INLINE_CONTAINER) {
					ContainerNode ie = (ContainerNode) ele;
					Container2 ic = ie.getInlineContainer();
					// Only non-floating content lists are laid out
					boolean hasFloat = YjStyleUtils.hasFloat(ic.getStyleSheet());
					// Floating inline containers, and any that are not content lists, are skipped.
					// The rest have their style merged against the host's style with the same
					// width exclusion.
					if (!hasFloat && ic.getContainerId() == ContentKind.CONTENT_LIST) {
						ComputedStyle icCs = StyleMerger.buildContainerPropertiesWithSet(ic, cs, ignoreWidth, context.getDocument().getCurrentProperties());
						fixChildren(ic, icCs);
					}
				}
			}
		}
	}

	/**
	 * Lays out each child of the given container, then runs the group and
	 * block passes over the container.
	 * 
	 * @param parent
	 * @throws CheckedLoggingException 
	 */
	private StyleState fixChildren(Container2 parent, ComputedStyle cs) throws CheckedLoggingException {
		// Iterates over a snapshot, so changes to the parent's child list during layout do not
		// change which children are visited.
		List<Container2> children = new ArrayList<Container2>(parent.getChildren2());
		// prev is the last child still attached, prevBlock the last one not rendered inline, and
		// collapsePrev the last one that is not collapsible empty text.
		Container2 prev = null;
		Container2 prevBlock = null;
		Container2 collapsePrev = null;
		int value = 0;
		StyleState styleState = new StyleState();

		PropertyMap inherit = null;
		for (int idx = 0; idx < children.size(); idx++) {
			Container2 cur = children.get(idx);
			Container2 next = null;
			if (idx + 1 < children.size()) {
				next = children.get(idx + 1);
			}
			// value is passed as the index argument, and it is the running offset rather than the
			// list position.
			StyleState childStyle = layoutElement(cur, prev, prevBlock, collapsePrev, parent, value, cs, next, inherit);
			int szChild = childStyle.getValue();
			// A child left without a parent after layout does not become any of the previous
			// references.
			if (cur.getParent() != null) {
				prev = cur;
				// Check for block children, 
				if (!ContainerUtils.isInlineRendered(cur))
				{
					prevBlock = cur;
				}
				if(!ContainerStyleUtils.isCollapsibleEmptyText(cur, context.getDocument()))
				{
					collapsePrev = cur;
				}
			}

			// Offset of the next child in the container
			value += szChild + 1;
			// The last child's style is returned. Any earlier non-null style replaces inherit for
			// the children that follow, and a null style leaves inherit unchanged.
			if(childStyle.getStyle() != null) {
				// Scope of property map should be limited to two siblings
				if (next == null) {
					styleState.setStyle(childStyle.getStyle());
				} else {
					inherit = childStyle.getStyle();
				}
			}
		}
		
		// run the table and list passes over the container
		runGroupPass(parent);
		runBlockPass(parent);
		return styleState;
	}

	/**
	 * Do any table layout
	 * 
	 * @param cur
	 * @throws CheckedLoggingException 
	 */
	private void runGroupPass(Container2 cur) throws CheckedLoggingException {

		TableListProcessor tablePass = new TableListProcessor();
		ComputedStyle cs = null;

		try {
			// Same fallback pattern as runBlockPass, and cs may stay null if both attempts fail.
			cs = new ComputedStyle(RenderConfig.forMode(context.getCallback()));
		} catch (CheckedLoggingException e) {
			LogUtil.log(e.getLevel(), true, e.getArgs());
			try {
				cs = new ComputedStyle(16.0, 100.0, 100.0, null, null, context.getDocument().getCurrentProperties());
			} catch (CheckedLoggingException e1) {
			}
		}

		ContainerNodes containerNode = new ContainerNodes(cur, null, 0, cs);
		tablePass.execute(containerNode, context.getDocument(), context.getStyleResolver(), context.getCache(), context.getCallback());
	}

	private List<Stage> createProcessors() {
		LayoutState layoutTraversalState = context.getConfig();
		List<Stage> processorList = new ArrayList<Stage>();
		
		// In MODE_FL, the only stage is table layout.
		if ( OptimiserMode.MODE_FL.equals( context.getConfig().getResource() ) ) {
			processorList.add(new TableLayoutProcessor(context.getMetricsProfiler(), context.isStrict()));
			return processorList;
		}

		processorList.add(new AddressFixer());
		processorList.add(new LayoutStep());
		// The conversion stage runs only when the config is dirty, and it receives the mapper,
		// which may be null.
		if (layoutTraversalState.getDirty()) {
			processorList.add(new ConversionPipeline(context.getMetricsProfiler(),
					context.getContentId(), mapper, layoutTraversalState.getFinished()));
		}
		processorList.add(new TableLayoutProcessor(context.getMetricsProfiler(), context.isStrict()));
		processorList.add(new FloatPositionFixer());
		// The pruner runs after float fixing and before page counting.
		processorList.add(postProcessor);
		processorList.add(new PageCounter());
		return processorList;
	}


	/**
	 * Reset the fixer flags
	 */

	private void resetFixerFlags(){
		// Both flags start false for each new fixer.
		context.getMetricsProfiler().setFlag(MetricName.IS_PUA_CHAR_FIXED, false);
		context.getMetricsProfiler().setFlag(MetricName.IS_EMPTY_CONTAINER_FIXED, false);
	}
}

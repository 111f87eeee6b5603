/*
 * Folds empty style states found at the end of text-combine runs into the container's style state
 * that covers each run. run walks the container's nodes with a running offset and calls
 * mergeTextRun for each inline text container whose style declares TEXT_COMBINE. mergeTextRun
 * feeds each qualifying state's source through ParentStyleMerger into the container's state at
 * that offset and carries the states' anchors across. It then applies each state to the run and
 * stores the cached merged style. A merge failure is logged at debug level, and the walk goes on
 * with the next node.
 */
package com.amazon.yj.container.optimiser;

import com.amazon.document.model.anchor.Anchor;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.TextHolder;
import com.amazon.document.model.enums.ElementType2;
import com.amazon.document.model.enums.InlineType;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.enums.WritingMode;
import com.amazon.content.node.ContainerNode;
import com.amazon.content.node.Node2;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.book.document.model.view.ViewState;
import com.amazon.error.CheckedLoggingException;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.yj.container.util.ContainerUtils;
import com.amazon.yj.v.stage.Task;
import com.amazon.yj.optimiser.OptimiserContext;
import com.amazon.yj.style.merger.ParentStyleMerger;
import com.amazon.yj.style.merger.key.ChildInfo;
import com.amazon.yj.style.merger.key.ComputedStyle;
import com.amazon.yj.style.merger.key.RenderConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Merges mergeable text combined spans.
 */
public class InlineTextMerger implements Task {
    private final TextHolder container;
    private final OptimiserContext context;
    private final ComputedStyle styleMerger;
    private static final Logger2 log = MessageLoaderFactory.getInstance();

    public InlineTextMerger(TextHolder container, OptimiserContext context, ComputedStyle styleMerger) {
        this.container = container;
        this.context = context;
        this.styleMerger = styleMerger;
    }

    @Override
    public void run() {
        // Sum of the sizes of all earlier nodes, so it is the current node's start position in the
        // container; it grows for every node, merged or not.
        int pageOffset = 0;
        for (Node2 element : this.container.getNodes()) {
            if (element.getType() == InlineType.INLINE_CONTAINER) {
                Container2 inlineContainer = ((ContainerNode)element).getInlineContainer();

                ViewSource style = inlineContainer.getStyleSheet();

                // All four checks must pass; a non-text container, a missing style sheet or
                // descriptor, or no TEXT_COMBINE property leaves the node untouched.
                if (inlineContainer.getContainerType() == ElementType2.TEXT && style != null && style.getDescriptor() != null && style.getDescriptor()
                    .hasProperty(PropertyKey.TEXT_COMBINE)) {
                    try {
                        this.mergeTextRun((TextHolder)inlineContainer, pageOffset);
                    } catch (CheckedLoggingException e) {
                        log.debug(MessageCode.YJ_STYLE_MERGER_FAILED_DEBUG, e.getMessage());
                    }
                }
            }

            pageOffset += element.getSize();
        }
    }

    private void mergeTextRun(TextHolder textHolder, int pageOffset) throws CheckedLoggingException {
        List<ViewState> mergedChildren = new ArrayList<>();

        for (ViewState viewState : textHolder.getViewStates()) {
            if (this.isMergeable(viewState, textHolder)) {
                mergedChildren.add(viewState);
            }
        }

        if (!mergedChildren.isEmpty()) {
            // The container's state covering one position at the run's start is the one that
            // receives the merged style and the anchors.
            ViewState currentState = this.container.getStyleRange(pageOffset, 1);
            ViewSource currentSource = currentState.getSource();
            ViewSource mergedSource = currentSource;
            ComputedStyle newStyleMerger;

            // With no source at that position, the optimiser's own ComputedStyle is the parent
            // context; otherwise a new ComputedStyle is layered on it from that source and the
            // document's current properties.
            if (currentSource == null) {
                newStyleMerger = this.styleMerger;
            } else {
                newStyleMerger = new ComputedStyle(currentSource, this.styleMerger, this.context.getDocument().getCurrentProperties());
            }

            for (ViewState mergableViewState : mergedChildren) {
                ViewSource mergableOne = mergableViewState.getSource();
                ChildInfo childInfo = new ChildInfo(mergableOne, true, true, false, false, false);
                List<ChildInfo> children = new ArrayList<>();

                children.add(childInfo);
                RenderConfig renderConfig = RenderConfig.forMode(this.context.getMode());
                ParentStyleMerger merge = new ParentStyleMerger(this.context.getDocument(), renderConfig);
                WritingMode writingMode = ContainerUtils.getWritingMode(this.container, this.context.getDocument());
                // Each pass merges one child into the result of the previous pass, so sources
                // accumulate in list order; an empty result keeps the previous source.
                List<ViewSource> mergeResult = merge.mergeStyles(mergedSource, children, newStyleMerger, this.context.getStyleOptions(),
                    writingMode);

                if (mergeResult.size() > 0) {
                    mergedSource = mergeResult.get(0);
                }

                Anchor currentSourceAnchor = mergableViewState.getAnchor();

                // A later anchored state overwrites an earlier one, so the last anchor in list
                // order is the one kept.
                if (currentSourceAnchor != null) {
                    currentState.setAnchor(currentSourceAnchor);
                }
            }

            for (ViewState mergedChild : mergedChildren) {
                textHolder.applyStyle(mergedChild);
            }

            // mergedSource starts as currentSource, so it is null here only if the position had no
            // source and no merge returned one.
            if (mergedSource != null) {
                currentState.setSource(this.context.getStyleOptions().getCachedStyle(mergedSource));
            }
        }
    }

    /**
     * True only for a state with page count 0 whose page index equals the holder's length; for a
     * holder of length 4, that means page count 0 and page index 4.
     */
    private boolean isMergeable(ViewState viewState, TextHolder textHolder) {
        return viewState.getPageCount() == 0 && viewState.getPageIndex() == textHolder.getLength();
    }
}

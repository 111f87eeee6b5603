/*
 * Lays out one text content container: it analyses the inline containers among its nodes, restyles
 * them, and places either the container or its split-out first container into the parent at the
 * current index. Leading floated inline containers can be moved out ahead of the text, with
 * position mappings recorded so that offsets in the original text still resolve. mergeAndLayout
 * drives the steps in a fixed order and returns how many containers it placed in the parent. The
 * inherited index field advances with every move, so later placements land after earlier ones.
 */
package com.amazon.yj.container.optimiser;

import com.amazon.anchor.Anchor;
import com.amazon.error.CheckedLoggingException;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.ScrollableContainer;
import com.amazon.B.d.e.elements.TextHolder;
import com.amazon.document.model.enums.ContentKind;
import com.amazon.document.model.enums.ElementType2;
import com.amazon.document.model.enums.InlineType;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.enums.WritingMode;
import com.amazon.content.node.ContainerNode;
import com.amazon.content.node.Node2;
import com.amazon.content.node.TextNode2;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.book.document.model.view.ViewState;
import com.amazon.context.factory.SourceMap;
import com.amazon.style.YjStyleUtils;
import com.amazon.yj.container.util.ContainerUtils;
import com.amazon.yj.optimiser.LayoutContext;
import com.amazon.yj.optimiser.MarginCollapseHelper;
import com.amazon.yj.reflow.ContentFeatureVersion;
import com.amazon.yj.style.merger.key.ChildInfo;
import com.amazon.yj.style.merger.key.ComputedStyle;
import com.amazon.yj.style.merger.shorthand.AnalysisResult;
import com.amazon.yj.style.merger.shorthand.InlineContentAnalyzer;
import com.amazon.yj.style.merger.shorthand.StyleMerger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TextProcessor extends StyleMergingLayoutNode
{

    public TextProcessor(Container2 container, ViewSource source, int index,
        Container2 parent, ComputedStyle defaultStyle, LayoutContext session,
        WritingMode mode
     ) throws CheckedLoggingException {
        super(container, source, index, parent, defaultStyle, session, mode);
    }

    @Override
    public int mergeAndLayout() throws CheckedLoggingException
    {
        // Only TEXT containers of CONTENT kind are handled; anything else places nothing and
        // returns 0.
        if (container.getContainerType()!=ElementType2.TEXT || container.getContainerId() != ContentKind.CONTENT) {
            return 0;
        }
        // A container without its own style takes the parent's before any analysis or restyling
        // runs.
        if (container.getStyle()==null && parent.getStyle()!=null){
            container.setStyle(parent.getStyle());
        }
        List<Node2> childNodes = ((ScrollableContainer)container).getNodes();

        if (childNodes.size()==0){
            return 0;
        }

        int delta = 0;
        //1. analyze
        AnalysisResult result = resolveStyle();

        //2. style
        applyStyles(result);

        //3. move
        if (null!= result && null == result.getFirstContainer()){
            // Floats are moved out only when analysis found no first container to split off; with
            // a first container the floats stay in the text and are restyled instead.
            delta += relocateChildren(childNodes, result);
        }

        //4. record the floats other than the first container
        reflowStyles(result);

        // When a first container was kept, it takes the text container's place and finish is
        // skipped, so the result is the moved floats plus one.
        if(null!=result && result.getFirstContainer()!=null){
            delta += keepChild(result.getFirstContainer());
            return delta;
        }

        delta += finish();
        return delta;
    }

    /**
     * Moves floated inline containers from the start of the node list into the parent at index,
     * skipping blank text; the scan stops at the first node that is neither blank text nor a
     * movable float. Each moved container gets a one-unit mapping from its old offset to itself,
     * and its size is recorded in subs, keyed by offset, for applySpans.
     */
    private int relocateChildren(List<Node2> childNodes, AnalysisResult result) throws CheckedLoggingException
    {
        // The length is read before any move, so applySpans maps against the original text size.
        int parentSize = ((ScrollableContainer)container).getLength();
        int position = 0;
        int span = 0;
        int offset = 0;
        int delta = 0;
        Map<Integer,Integer> subs = new LinkedHashMap<Integer,Integer>();
        // the position only advances past blank text
        while (position < childNodes.size()){
            Node2 node = childNodes.get(position);
            if (isBlankText(node)){
                position++;
                span += node.getSize();
                offset += node.getSize();
                continue;
            }
            if (!isSplittableContainer(node, span)){
                break;
            }
            Container2 innerContainer = ((ContainerNode)node).getInlineContainer();
            resetStyle(innerContainer);

            //relocate child
            ContainerUtils.moveContainerAt(innerContainer,parent,index);
            if (result!=null)
                result.getInlineContainers().remove(innerContainer);
            //add mapping
            session.getPositionMap().putMapping(container,offset,1,innerContainer,0,0);
            // Advancing index keeps moved floats in document order and makes finish place the text
            // container after them.
            index++;
            delta++;
            subs.put(offset,node.getSize());
            offset += node.getSize();
        }

        if (delta>0){
            applySpans(subs, parentSize);
        }
        return delta;
    }

    /**
     * Maps each stretch of text between and after the moved containers to its new position,
     * shifted back by the total size removed so far. With totalSize 10 and subs {2:1, 5:1}: after
     * key 2, end is 3 and delta is 1, so the gap from 3 to 5 maps to 2 with length 2. After key 5,
     * end is 6 and delta is 2, so the trailer maps 6, length 4, to 4.
     */
    private void applySpans(Map<Integer, Integer> subs, int totalSize)
    {
        Iterator<Map.Entry<Integer,Integer>> it = subs.entrySet().iterator();

        int delta = 0;
        // subs is a LinkedHashMap filled in increasing offset order, so the iteration pairs each
        // entry with the one after it.
        if (it.hasNext()){
            Map.Entry<Integer,Integer> entry = it.next();
            do {
                Integer key = entry.getKey();
                Integer size = entry.getValue();

                Integer end = key + size;
                delta+=size;

                if (!it.hasNext()){
                    //trailer case
                    session.getPositionMap().putMapping(container, end,
                        totalSize - end, container, end - delta, totalSize - end);
                    break;
                }

                Map.Entry<Integer,Integer> next = it.next();
                Integer nextKey = next.getKey();
                // Adjacent moved containers leave no gap, so no mapping is added between them.
                if (nextKey - end > 0){
                    //add on fragment and link to this mapping
                    session.getPositionMap().putMapping(container,end,nextKey - end,
                        container, end - delta, nextKey - end);
                }
                entry  = next;
            } while(true);
        }
    }

    /**
     * Gives a moved container a fresh style. It merges the container as a single child with all
     * flags set, then resets it, drops its RENDER debug property and removes CLEAR from the merged
     * style. The merge runs before reset, so it uses the container's state from before the reset.
     */
    private void resetStyle(Container2 container) throws CheckedLoggingException
    {
        List<ChildInfo> infos = new ArrayList<>();
        infos.add(new ChildInfo(container,true,true,true,true,true));
        ViewSource source = MarginCollapseHelper.mergeStyles(infos,this.style,mergedStyle, session.getDocument(),session.getAdapter(),session.getStyleMerger(),options).get(0);
        container.reset();
        container.getDebugInfo().removeProperty(PropertyKey.RENDER);
        if (null!=source){
            source.getDescriptor().removeProperty(PropertyKey.CLEAR);
            container.setStyleSheet(session.getAdapter().getCachedStyle(source));
        }
    }

    /**
     * True only for text nodes whose text is empty after trimming; for example, "  " is blank and
     * " a " is not.
     */
    private boolean isBlankText(Node2 child) {
        InlineType type = child.getType();
        if (!InlineType.TEXT.equals(type)){
            return false;
        }
        return (!(!((TextNode2)child).getText().trim().equals("")));
    }

    /**
     * A node can be moved only if it is an inline container with a float style and no view state
     * of its parent overlaps the range starting at span with the node's size.
     */
    private boolean isSplittableContainer(Node2 node, int span){
        InlineType type = node.getType();
        if (!InlineType.INLINE_CONTAINER.equals(type)){
            return false;
        }

        Container2 container = ((ContainerNode)node).getInlineContainer();
        List<ViewState> viewStates = ((ScrollableContainer)container.getParent()).getViewStates();
        //don't move span around
        List<?> overlaps = ContainerUtils.findOverlappingIndices(span, node.getSize(), viewStates);
        if (overlaps.size()>0){
            return false;
        }
        if (!YjStyleUtils.hasFloat(container.getStyleSheet())){
            //don't move non-float around
            return false;
        }
        return true;
    }

    /**
     * Registers the "reflow-style" feature with an anchor resolved at offset 0 for each floated
     * inline container other than the first container, so floats that remain inside the text are
     * recorded.
     */
    private void reflowStyles(AnalysisResult result) throws CheckedLoggingException {
        if (result == null){
            return;
        }
        for (Container2 container: result.getInlineContainers()){
            if (YjStyleUtils.hasFloat(container.getStyleSheet())){
                if (!container.equals(result.getFirstContainer())){
                    Anchor anchor = SourceMap.getInstance().createSource(container, 0);
                    session.getOptions().register("reflow-style",new ContentFeatureVersion(6,0),anchor.resolve());
                }
            }
        }
    }

    /**
     * Every inline container gets margin collapse; the per-container restyle in applyStyleTo runs
     * only when a first container was split off.
     */
    private void applyStyles(AnalysisResult result) throws CheckedLoggingException {
        if (result == null){
            return;
        }
        for (Container2 container: result.getInlineContainers()){
            if (result.getFirstContainer()!=null)
            {
                applyStyleTo(container);
            }

            MarginCollapseHelper.computeMarginCollapse(container,container.getStyleSheet(),-1,null,mergedStyle,session,true,options);
        }

    }

    /**
     * Floats are merged with different flags from other inline containers: non-floats pass true,
     * true, false, false, true and floats pass false, true, true, true, true. Page break styles
     * are applied only when the merge yields a style.
     */
    private void applyStyleTo(Container2 layoutElement) throws CheckedLoggingException
    {
        clearRender(layoutElement);
        List<ChildInfo> infos = new ArrayList<ChildInfo>();
        boolean trailing = true;
        boolean textIsEmpty = false;
        boolean trailingStyle = false;
        if (YjStyleUtils.hasFloat(layoutElement.getStyleSheet())){
            trailing = false;
            textIsEmpty = true;
            trailingStyle = true;
        }
        infos.add(new ChildInfo(layoutElement,trailing,true,textIsEmpty,trailingStyle,true));
        ViewSource style = MarginCollapseHelper.mergeStyles(infos,this.style,mergedStyle, session.getDocument(),session.getAdapter(),session.getStyleMerger(),options).get(0);
         if(null != style) {
             StyleMerger.applyPageBreakStyles(layoutElement, style, session.getDocument(), session.getAdapter());
         }
    }

    /**
     * Removes the RENDER debug property and swaps the stylesheet for a cached copy under a default
     * name without the CLEAR property; a container without a stylesheet only loses RENDER.
     */
    private void clearRender(Container2 container)
    {
        for (PropertyKey key: container.getDebugInfo().getKeys()){
            if (PropertyKey.RENDER == key){
                container.getDebugInfo().removeProperty(PropertyKey.RENDER);
            }
        }
        ViewSource style = container.getStyleSheet();
        if (style == null){
            return;
        }
        ViewSource source = YjStyleUtils.createStyleWithDefaultName(style,session.getDocument());
        source.getDescriptor().removeProperty(PropertyKey.CLEAR);
        container.setStyleSheet(session.getAdapter().getCachedStyle(source));
    }

    /**
     * Places the text container itself at index, after any moved floats, and counts it as one.
     */
    private int finish()
    {
        if (style!=null) {
            StyleMerger.applyPageBreakStyles(container, style, session.getDocument(), session.getAdapter());
        }
        MarginCollapseHelper.relocateChild(parent,container,index);
        return 1;
    }

    /**
     * Maps the text container to its first container so positions in it resolve there, then places
     * the first container at index in its stead.
     */
    private int keepChild(Container2 first) throws CheckedLoggingException
    {
        session.getPositionMap().addContainerMapping(container, first);
        MarginCollapseHelper.relocateChild(parent,first,index);

        return 1;
    }

    /**
     * Returns null for non-text containers and for text that is empty all the way down, which
     * makes every later step skip the analysis-based work.
     */
    private AnalysisResult resolveStyle() throws CheckedLoggingException {
        if (null != container && container.getContainerType()==ElementType2.TEXT){
            ScrollableContainer block = (ScrollableContainer)container;
            //check for empty
            if (ContainerUtils.isEmptyTextContentDeep(block)){
                return null;
            }
            return analyzeText(block);
        }
        return  null;
    }

    /**
     * Runs the inline analyzer, then drops the first container while keeping the spaced flag and
     * the inline containers in three cases. These are a reflowable document whose first container
     * has a different writing mode, spaced content with a position range already at offset 1, and
     * view states present while the content is not spaced or any view state is not page 1 of a
     * single page.
     */
    private AnalysisResult analyzeText(TextHolder container) throws CheckedLoggingException
    {
        InlineContentAnalyzer analyzer = new InlineContentAnalyzer();
        AnalysisResult result = analyzer.analyze(container.getNodes(), session.getDocument().getValueFactory());

        Container2 split = result.getFirstContainer();
        if (split == null){
            return result;
        }

        if (ContainerUtils.isNotFixedLayout(session.getDocument())
            && ContainerUtils.getWritingMode(split, session.getDocument()) != options){
            return new AnalysisResult(null, result.getSpaced(), result.getInlineContainers());
        }


        //page info check
        if (result.getSpaced() && session.getPositionMap().hasRangeAt(container, 1))
        {
            return new AnalysisResult(null, result.getSpaced(), result.getInlineContainers());
        }

        List<ViewState> viewStates = container.getViewStates();
        if (viewStates.size()!=0) {

            if (!result.getSpaced()){
                return new AnalysisResult(null, result.getSpaced(), result.getInlineContainers());
            }

            // every view state has to cover exactly the first single page
            boolean singleViewState = true;
            ViewState candidate = null;
            for (ViewState viewState : viewStates)
            {
                if (viewState.getPageCount() != 1 || viewState.getPageIndex() != 1)
                {
                    singleViewState = false;
                }
                else
                {
                    candidate = viewState;
                }
            }
            if (!singleViewState){
                return new AnalysisResult(null, result.getSpaced(), result.getInlineContainers());
            }
        }

        return result;
    }
}

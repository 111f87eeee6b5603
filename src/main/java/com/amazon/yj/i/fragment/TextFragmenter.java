/*
 * Breaks a text container whose content is too long into a fragment container. Each child of that
 * container holds one slice of the text, carrying the source's styles, view-state ranges, position
 * markers and line ranges. fragmentContainer chooses the route. CONTENT_LIST containers are split
 * by BreakAwareContainerSplitter and their text holder is fragmented through
 * fragmentInlineContent. TEXT and LIST_ITEM containers go through fragmentLargeText, and any other
 * container comes back unchanged in a one-element list. computeSplitPoints and findSplitPoint
 * choose cut points no more than MAX_CONTENT_SIZE apart. emitFragments then builds one
 * ScrollableContainer per cut and calls applyIntervalStyles, applyInlineMarkers and
 * applyLineStyles with that slice's start and end offsets in the source. The context's
 * ContainerRemapper is shared state: mappings added here tie source offsets to positions in the
 * new fragments.
 */
package com.amazon.yj.i.fragment;

import com.amazon.document.model.value.AttributedText;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.ScrollableContainer;
import com.amazon.B.d.e.elements.TextElement;
import com.amazon.B.d.e.elements.TextHolder;
import com.amazon.document.model.enums.ContentKind;
import com.amazon.document.model.enums.Direction;
import com.amazon.document.model.enums.ElementType2;
import com.amazon.document.model.enums.InlineType;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.enums.WritingMode;
import com.amazon.content.node.ContainerNode;
import com.amazon.content.node.Node2;
import com.amazon.content.node.TextNode2;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.book.document.model.view.ViewState;
import com.amazon.error.CheckedLoggingException;
import com.amazon.error.LogUtil;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.style.YjStyleUtils;
import com.amazon.yj.container.util.ContainerCloner;
import com.amazon.yj.container.util.ContainerUtils;
import com.amazon.yj.optimiser.ContainerRemapper;
import com.amazon.yj.style2.LogicalProperty;
import com.amazon.yj.style2.PropertySet;
import com.amazon.yj.layout.range.OffsetRange;
import com.amazon.yj.render.context.RenderContext;
import com.ibm.icu.text.BreakIterator;

import e.o;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

public class TextFragmenter extends BaseFragmenter
{
    /** logger for component errors. */
    private static final Logger2 logger = MessageLoaderFactory.getInstance();

    /**
     * The container being fragmented; the constructor rejects null.
     */
    private final Container2 container;
    static private final PropertySet blockEndProperties;
    static private final PropertySet blockStartProperties;
    static private final PropertySet allBreakProperties;
    /**
     * blockEndProperties holds the block-end margin and padding. blockStartProperties holds the
     * block-start margin and padding plus text indent, drop-cap and first-line style.
     * allBreakProperties is their union. emitFragments strips one of these sets from each
     * fragment's copied style: the first fragment loses the block-end set, the last loses the
     * block-start set, middle fragments lose both, and a lone fragment loses none.
     */
    static
    {
        blockEndProperties = new PropertySet();
        blockEndProperties.addLogicalProperty(LogicalProperty.MARGIN_BLOCK_END);
        blockEndProperties.addLogicalProperty(LogicalProperty.PADDING_BLOCK_END);
        
        blockStartProperties = new PropertySet();
        blockStartProperties.addLogicalProperty(LogicalProperty.MARGIN_BLOCK_START);
        blockStartProperties.addLogicalProperty(LogicalProperty.PADDING_BLOCK_START);
        blockStartProperties.addKey(PropertyKey.TEXT_INDENT);
        blockStartProperties.addKey(PropertyKey.DROPCAP_LINES);
        blockStartProperties.addKey(PropertyKey.DROPCAP_CHARS);
        blockStartProperties.addKey(PropertyKey.YJ_FIRST_LINE_STYLE);
        
        allBreakProperties = new PropertySet();
        allBreakProperties.merge(blockEndProperties);
        allBreakProperties.merge(blockStartProperties);
    }

    /**
     * Constructor
     * @param target the container to be broken into text fragments
     * @param context
     */
    public TextFragmenter(@o Container2 target, RenderContext context)
    {
        // super rejects a null context before the target is checked, so a call with both null
        // reports the context.
        super(context);
        
        if (target == null) {
            throw new IllegalArgumentException("container is marked non-null but is null");
        }
        
        this.container = target;
    }
    
    /**
     * do the fragment in container
     * 
     * @return list of fragment container
     * @throws CheckedLoggingException if there is an exception occurs in fragment
     */
    public List<Container2> fragmentContainer() throws CheckedLoggingException
    {
        List<Container2> fragmentedItems = null;
        // Content id is tested before element type, so a CONTENT_LIST container never reaches the
        // TEXT/LIST_ITEM branch.
        if (container.getContainerId() == ContentKind.CONTENT_LIST)
        {
            BreakAwareContainerSplitter splitter = new BreakAwareContainerSplitter(container, context);
            fragmentedItems = splitter.splitContainers();
            fragmentInlineContent(splitter.getTextHolder()); 
        }
        else if (this.container.getContainerType() == ElementType2.TEXT || this.container.getContainerType() == ElementType2.LIST_ITEM)
        {
            fragmentedItems = fragmentLargeText();
        }
        else
        {
            // other container types are not fragmented
            fragmentedItems = Arrays.asList(this.container);
        }
        return fragmentedItems;
    }
    
    /**
     * Walks the holder's nodes while offset tracks the running position in the holder's text: a
     * text node advances it by its length and every other node by one. Text nodes are split and
     * emitted with offset as their base. Images get their own wrapper holders, CONTENT elements
     * are cloned by wrapTextElement, and nested CONTENT_LIST containers are split. Every result
     * goes into one new ScrollableContainer, which is returned as a one-element list.
     */
    private List<Container2> fragmentInlineContent(TextHolder textElement) throws CheckedLoggingException
    {
        ScrollableContainer fragmentedContainer =  this.context.getStyles().createScrollableContainer();
        
        List<Node2> nodes  = textElement.getNodes();                
        int offset = 0;
        
        
        ContainerRemapper positionMapper = this.context.getAccessor();

        // markerOffsets stays null when the holder has no positions; emitFragments reads it only
        // when hasStartOffsets is true.
        boolean hasStartOffsets = positionMapper.hasPosition(textElement);
        List<Integer> markerOffsets = hasStartOffsets ? positionMapper.getPositions(textElement) : null;
        
        List<TextHolder> imgTextHolderList = new ArrayList<TextHolder>();
        List<Container2> imgList = new ArrayList<Container2>();
        for (Node2 node : nodes)
        {                        
            if (node.getType() == InlineType.TEXT)
            {
                String nodeText = ((TextNode2) node).getText();                
                // Split points are relative to this node's text; passing offset as the base offset
                // puts the emitted ranges in holder coordinates.
                List<Integer> splitOffsets = computeSplitPoints(nodeText);                
                this.emitFragments(nodeText, splitOffsets, textElement, fragmentedContainer, hasStartOffsets, markerOffsets, offset);
                offset += nodeText.length();
                continue;
            }

            // A non-text node that is not a ContainerNode is logged and skipped, but it still
            // takes one position so later offsets stay aligned.
            if (!(node instanceof ContainerNode))
            {
                LogUtil.log(MessageCode.YJFRAGMENTOR_ERROR_LARGE_CONTAINER_HAVING_INLINE_CONTENT, new String[] {});
                offset++;
                continue;
            }

            Container2 container = ((ContainerNode) node).getInlineContainer();
            if (container.getContainerType() == ElementType2.IMAGE)
            {
                // Each image gets its own holder. The holder takes the style of the first view
                // state for which offset lies strictly between getPageCount() and getOffset(). If
                // none matches, no style sheet is set.
                TextHolder imageTextHolder =  this.context.getStyles().createScrollableContainer();                 
                List<ViewState> viewStates = textElement.getViewStates();
                for (ViewState viewState : viewStates)
                {
                    if (offset > viewState.getPageCount() && offset < viewState.getOffset())
                    {
                        ViewSource viewSource = viewState.getSource();
                        imageTextHolder.setStyleSheet(this.context.getContainer().getCachedStyle(viewSource));
                        break;
                    }
                }
                  
                imgTextHolderList.add(imageTextHolder);
                imgList.add(container);
                fragmentedContainer.addChild(imageTextHolder);
                // Maps the image's anchor position in the source holder to position 0 of the image
                // container.
                positionMapper.addMapping(textElement, offset, 0, container, 0);
                 
            }
            else if (container.getContainerId() == ContentKind.CONTENT)
            {
                fragmentedContainer.addChild(this.wrapTextElement((TextElement) container));
                  
            }
            else if (container.getContainerId() == ContentKind.CONTENT_LIST)
            {
                BreakAwareContainerSplitter splitter = new BreakAwareContainerSplitter(container, this.context);
                List<Container2> results = splitter.splitContainers();
                for (Container2 item : results)
                {
                    // RENDER is removed from each split item before it becomes a child of the
                    // fragment container.
                    item.getProperties().removeProperty(PropertyKey.RENDER);
                    fragmentedContainer.addChild(item);
                }
            }
            else
            {
                // Other inline container kinds are logged and not copied, yet the offset still
                // advances past them.
                LogUtil.log(MessageCode.YJFRAGMENTOR_ERROR_LARGE_CONTAINER_HAVING_INLINE_CONTENT, new String[] {});
            }             
              
            // increase offset by one to move past the inline node that we just processed. This node is anchored
            // at the current offset
            offset++;
        }
        
        // imgTextHolderList and imgList are filled in step, so index i pairs each wrapper holder
        // with its image; the images are appended only after every node has been walked.
        int index = 0;
        for (TextHolder imgTextHolder: imgTextHolderList)
        {
            imgTextHolder.appendContainer(imgList.get(index));
            index++;
        }
        
        return Arrays.asList((Container2)fragmentedContainer);
    }
    
    /**
     * Clones the inline element and calls setText on the clone once per node, in order, with the
     * node's toString() value. Non-text nodes are logged but still passed through. The clone is
     * returned wrapped in a new holder.
     */
    private Container2 wrapTextElement(TextElement textElement) throws CheckedLoggingException
    {
        // Make a new text element that holds the text of the inline content
        TextElement newTextElement = (TextElement) ContainerCloner.cloneContainer(textElement, this.context.getYjDoc());
        List<Node2> nodes = textElement.getNodes();
        for(Node2 node : nodes)
        {
            if (node.getType() != InlineType.TEXT)
            {
                // Only text nodes are expected here.
                LogUtil.log(MessageCode.YJFRAGMENTOR_ERROR_LARGE_CONTAINER_HAVING_INLINE_CONTENT, new String[] {});
            }

            // The node is treated as string content here
            String inlineContent = node.toString();
            newTextElement.setText(inlineContent);
        }
        
        // here we create a TextHolder to hold this text element that we created
        TextHolder textHolder = this.context.getStyles().createScrollableContainer();

        // The new text element is wrapped inside a new container of type TEXT
        textHolder.appendContainer(newTextElement);
        return textHolder;
    }
    
    /**
     * Returns true at the first INLINE_CONTAINER node; an empty node list gives false.
     */
    private boolean hasInlineContainer(TextHolder textHolder)
    {
        List<Node2> inlineNodes = textHolder.getNodes();
        for (Node2 inlineNode : inlineNodes)
        {
            if (inlineNode.getType() == InlineType.INLINE_CONTAINER)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the container unchanged when countCharacters is below MAX_CONTENT_SIZE. A container
     * with inline containers is handed to fragmentInlineContent. Otherwise the plain text is split
     * and emitted from base offset 0 into one result container.
     */
    private List<Container2> fragmentLargeText() throws CheckedLoggingException
    {
        TextHolder textHolder = (TextHolder) this.container;
        int numCharsInContainer = ContainerUtils.countCharacters((TextHolder) this.container, this.context.getYjDoc());

        // Below MAX_CONTENT_SIZE characters the container is returned unchanged.
        if (numCharsInContainer < MAX_CONTENT_SIZE)
        {
            return Arrays.asList(this.container);
        }
        
        // find out if the item has inline container and further break this item
        if (this.hasInlineContainer(textHolder))
        {
            return this.fragmentInlineContent(textHolder);
        }

        // we've got a TEXT or LIST_ITEM that requires fragmentation.
        
        logger.logMessage(MessageCode.YJFRAGMENTOR_LARGE_TEXT_CONTENT, "" + numCharsInContainer);

        List<Container2> fragmentedItems = null;
        String rawText = ContainerUtils.getPlainText(textHolder);
        // TextFragmenter.this is the same instance as this.
        List<Integer> splitOffsets = TextFragmenter.this.computeSplitPoints(rawText);
        
        // Determine an appropriate fragmented "result" container for the split text.
        Container2 fragmentedContainer = null;
        // TEXT containers get a ScrollableContainer as the fragment parent and LIST_ITEM
        // containers a non-text span; fragmentContainer only calls this method for these two
        // types.
        if (ElementType2.TEXT == this.container.getContainerType())
        {
            fragmentedContainer = this.context.getStyles().createScrollableContainer();
        }
        else if (ElementType2.LIST_ITEM == this.container.getContainerType())
        {
            fragmentedContainer = this.context.getStyles().createNonTextSpan();
        }
        
        ContainerRemapper positionMapper = this.context.getAccessor();
        boolean hasStartOffsets = positionMapper.hasPosition(textHolder);
        List<Integer> markerOffsets = hasStartOffsets ? positionMapper.getPositions(textHolder) : null;
 

        // here we do the remapping of offsets in viewstates,markers,etc to the fragments
        this.emitFragments(rawText, splitOffsets, textHolder, fragmentedContainer, hasStartOffsets, markerOffsets, 0);        
 
        fragmentedItems = Arrays.asList(fragmentedContainer);
        
        return fragmentedItems;
    }

    // Emits one fragment per split offset and maps styles, markers and ranges onto each fragment
    private void emitFragments(String rawString, List<Integer> splitOffsets, TextHolder source, Container2 target, boolean hasStartOffsets, List<Integer> markerOffsets, int baseOffset) throws CheckedLoggingException
    {                                        
        // splitOffsets are cumulative end positions counted in code points, the last equal to the
        // text's code-point count. Example with 70,000 BMP characters and splits [40000, 70000]
        // and base 0. Fragment 0 takes text 0–40000 with source range start 0, end 40000. Fragment
        // 1 takes text 40000–70000 with source range start 40000, end 70000. A nonzero base shifts
        // both source ends but not the substring.
        int inputOffset = baseOffset;
        // UTF-16 length of the whole text, passed to applyInlineMarkers as the original text
        // length.
        int inputEnd = rawString.length();

        AttributedText srcAttributed = source.getAttributes();
        List<OffsetRange> inputRanges = srcAttributed.getRanges();

        int splitCharCount = 0;
        for (int splitIndex = 0; splitIndex < splitOffsets.size(); splitIndex++)
        {            
            int fragmentCharCount = 0;
            
            // The code-point length of this slice is the difference between consecutive cumulative
            // split points.
            fragmentCharCount = splitOffsets.get(splitIndex) - splitCharCount;            
                        
            int sourceOutputStart = inputOffset;
            int sourceOutputEnd = splitOffsets.get(splitIndex) + baseOffset;
         
            WritingMode writingMode = ContainerUtils.getWritingMode(source, this.context.getYjDoc());
            Direction direction = ContainerUtils.getDirection(source, this.context.getYjDoc());
            
            ScrollableContainer outputStr = this.context.getStyles().createScrollableContainer();            
                                                    
            // offsetByCodePoints turns code-point counts into char indices, so a surrogate pair is
            // never cut in half.
            String value = rawString.substring(rawString.offsetByCodePoints(0, splitCharCount), rawString.offsetByCodePoints(0, splitCharCount + fragmentCharCount));
            outputStr.setText(value);
         
            Set breakProperties = TextFragmenter.allBreakProperties.toPropertyKeys(writingMode, direction);
            if (splitIndex == 0)
            {
                breakProperties = TextFragmenter.blockEndProperties.toPropertyKeys(writingMode, direction);

            }
            else if (splitIndex == splitOffsets.size()-1)
            {
                breakProperties = TextFragmenter.blockStartProperties.toPropertyKeys(writingMode, direction);
                
            }
            
            // With one split, the text is not broken, so no property is excluded; this overrides
            // the splitIndex 0 assignment above.
            if (splitOffsets.size() == 1)
            {
                breakProperties = null;
            }
            
            // Copies the source style sheet minus the selected break properties, then stores it
            // through the container's style cache.
            ViewSource viewSrc = YjStyleUtils.createStyleWithDefaultNameExcluding(source.getStyleSheet(), this.context.getYjDoc(), breakProperties);
            outputStr.setStyleSheet(this.context.getContainer().getCachedStyle(viewSrc));                     
                     
            
            // Note the argument order: end comes before start here and in the two helper calls
            // below.
            this.applyIntervalStyles(outputStr, source.getViewStates(), sourceOutputEnd, sourceOutputStart);

            // here we map the marker offsets *for this fragment* to the fragmentedContainer *for this fragment*.
            // we map these here because we need to know the state of the text and markers as split marker may map to different fragments
            if (hasStartOffsets)
            {
                this.applyInlineMarkers(source, outputStr, inputEnd, sourceOutputEnd, sourceOutputStart, markerOffsets);
            }

            this.applyLineStyles(outputStr, inputRanges, sourceOutputEnd, sourceOutputStart);
            
            target.addChild(outputStr);

            // The next slice starts where this one ended, in both source offsets and code-point
            // counts.
            inputOffset = sourceOutputEnd;
            splitCharCount += fragmentCharCount;
        }
    }

    /**
     * Both range ends are inclusive, so a marker exactly on a cut point maps into two fragments.
     * With fragments [0, 40000] and [40000, 70000], a marker at 40000 maps to 40000 in the first
     * and to 0 in the second.
     */
    private void applyInlineMarkers(TextHolder textElement, ScrollableContainer target, int originalTextLength, int sourceOutputEnd, int sourceOutputStart, List<Integer> markerOffsets)
    {
        ContainerRemapper positionMapper = this.context.getAccessor();

        // walk the offsets and map them to the new container.
        for (int offset : markerOffsets)
        {
            // here we process only the markers *inside* the range for this fragment.
            if (offset >= sourceOutputStart && offset <= sourceOutputEnd)
            {
                // we've found a marker in this region.
                int startInFragment = offset - sourceOutputStart;

                // Each mapping ties the marker's source offset to its position relative to the
                // fragment start.
                positionMapper.addMapping(textElement, offset, originalTextLength, target, startInFragment);
            }
        }        
    }


    /**
     * Treats getPageCount() as a view state's start and getPageIndex() as its length, giving
     * inclusive end start+length−1. Each overlapping state is clipped to the fragment [start, end)
     * and recreated on the target at fragment-relative positions. The break stops at the first
     * state starting at or after the fragment end, so the list must be ordered by start.
     */
    private void applyIntervalStyles(ScrollableContainer target, List<ViewState> viewStateList, int sourceOutputEnd, int sourceOutputStart)
    {
        for (ViewState viewState : viewStateList)
        {
            int viewStateStart = viewState.getPageCount();
            int viewStateLen = viewState.getPageIndex();
            int viewStateEnd = viewStateStart + viewStateLen - 1;
            
            if (viewStateEnd < sourceOutputStart)
            {
                // the view state doesn't extend to this fragment region
                continue;
            }
            
            if (viewStateStart >= sourceOutputEnd)
            {
                // the view state starts after this fragment
                break;
            }

            // here we compute the viewstate start and length for the relative position
            // in this fragment
            int startPos = -1;
            int len = -1;
            // Example for fragment [100, 200). A state with start 150 and length 80 ends at 229,
            // so startPos 50 and len 200−150 = 50. A state with start 50 and length 100 ends at
            // 149, so startPos 0 and len 100−50 = 50. A state with start 50 and length 200 covers
            // the whole fragment, so len 100.
            if (viewStateStart >= sourceOutputStart)
            {
                // the viewstate starts inside this fragment. We need to offset
                // the start by the start of the fragment region
                startPos = viewStateStart - sourceOutputStart;
                
                if (viewStateEnd < sourceOutputEnd)
                {
                    // the viewstate is entirely contained within this fragment
                    len = viewStateLen;
                }
                else
                {
                    // the viewstate runs past the end of this fragment
                    len = sourceOutputEnd - viewStateStart;
                }
            }
            else
            {
                // the viewstate starts before this fragment
                startPos = 0;
                if (viewStateEnd < sourceOutputEnd)
                {
                    // exclude the part that lies before this fragment
                    len = viewStateLen - (sourceOutputStart - viewStateStart);
                }
                else
                {
                    // the viewstate covers the whole fragment
                    len = sourceOutputEnd - sourceOutputStart;
                }
            }
            
            // Gets a view state on the target for the clipped range, then copies the cached source
            // style and every page-source property from the original state.
            ViewState localViewState = target.getStyleRange(startPos, len, true);
            if (viewState.getSource() != null)
            {
                localViewState.setSource(this.context.getContainer().getCachedStyle(viewState.getSource()));
            }
            for (PropertyKey key : viewState.getPageSource().getKeys())
            {
                localViewState.getPageSource().setProperty(key, viewState.getPageSource().getProperty(key));
            }        
        }
    }
    
    /**
     * Ranges starting before the fragment only record their value in prevRangeEnd. When the first
     * range at or after the fragment start begins after position 0 and an earlier range was seen,
     * [0, prevRangeEnd] is added first. That test comes before the end check, so it runs even when
     * that range lies past the fragment. Remaining ranges are added with their offset made
     * fragment-relative and their value unchanged.
     */
    private void applyLineStyles(Container2 target, List<OffsetRange> inputRangeList, int sourceOutputEnd, int sourceOutputStart) throws CheckedLoggingException
    {
        AttributedText attributed = target.getAttributes();
        
        int prevRangeEnd = -1;
        boolean firstPass = true;
        
        for (OffsetRange range : inputRangeList)
        {
            int offset = range.getOffset();
            
            if (offset < sourceOutputStart)
            {
                prevRangeEnd = range.getValue();
                continue;
            }
            
            offset -= sourceOutputStart;
            
            if (firstPass && offset > 0 && prevRangeEnd != -1)
            {
                splitText(attributed, 0, prevRangeEnd);
            }
            
            // Strictly greater, so a range starting exactly at the fragment end is still added.
            if (range.getOffset() > sourceOutputEnd)
            {
                break;
            }
            
            splitText(attributed, offset, range.getValue());
            
            firstPass = false;
        }
        
        // When no range falls inside the fragment but one was seen before it, that earlier range
        // is applied from position 0.
        if (attributed.getRanges().isEmpty() && prevRangeEnd != -1)
        {
            splitText(attributed, 0, prevRangeEnd);
        }
    }
    
    /**
     * Any exception from addRange is logged rather than rethrown. A CheckedLoggingException
     * supplies its own message code through getLevel(); other exceptions use the generic
     * fragmenting error.
     */
    private void splitText(AttributedText attributed, int start, int end) throws CheckedLoggingException
    {
        try
        {
            attributed.addRange(start, end);
        }
        catch (Exception e)
        {
            MessageCode error = MessageCode.YJFRAGMENTOR_ERROR_FRAGMENTING_TEXT_CONTAINER;
            if (e instanceof CheckedLoggingException) {
                CheckedLoggingException loggingException = (CheckedLoggingException) e;
                error = loggingException.getLevel(); 
            }
            LogUtil.log(error, new String[] { e.getMessage() });
        }
    }
    
    /**
     * The same limit bounds countCharacters in fragmentLargeText and the UTF-16 length and window
     * width in computeSplitPoints.
     */
    private static final int MAX_CONTENT_SIZE = 64000;
    
    // Compute the offsets within rawStr at which we should split text. Any valid fragments that are generated
    // should not be > MAX_CONTENT_SIZE
    private List<Integer> computeSplitPoints(String rawText) throws CheckedLoggingException 
    {
     
        // Short text gives a single cumulative point, its code-point count; for example "abc"
        // gives [3].
        if (rawText.length() < MAX_CONTENT_SIZE)
        {
            return Arrays.asList(rawText.codePointCount(0, rawText.length()));
        }
       
        // One sentence iterator over the whole text is shared by every findSplitPoint call.
        BreakIterator sbi = BreakIterator.getSentenceInstance();
        sbi.setText(rawText);
        ArrayList<Integer> splitPoints = new ArrayList<Integer>();
        
        // fragment lengths, used for logging only
        ArrayList<Integer> debugLens = new ArrayList<Integer>();
        
        // Each search window is [startPos, startPos + MAX_CONTENT_SIZE). For 150,000 characters
        // with no newline, sentence break or space, the points are 64000, then 128000, then 150000
        // appended once the next window would pass the end. findSplitPoint as shown never returns
        // -1, so the loop ends through the break.
        int startPos=0;
        int endPos=MAX_CONTENT_SIZE;

        int splitPoint = this.findSplitPoint(rawText, sbi, startPos, endPos);
        while (splitPoint != -1)
        {
            splitPoints.add(splitPoint);

            debugLens.add(splitPoint -startPos);
            
            startPos = splitPoint;
            endPos = startPos + MAX_CONTENT_SIZE;
            if (endPos > rawText.length()) {
                splitPoints.add(rawText.length());
                
                debugLens.add(rawText.length() - startPos);
                             
                break;
            }
            
            splitPoint = this.findSplitPoint(rawText, sbi, startPos, endPos);
        }
        
        
        // If there has been a split, log lengths.
        if (splitPoints.size() > 1)
        {
            logger.logDetails(MessageCode.YJFRAGMENTOR_64K_FRAGMENTED_LENGTHS, 
                     "" + rawText.length(),
                     ""  + splitPoints.size(),
                     splitPoints.toString(),
                     debugLens.toString());
        }
        
        
        // Convert split points to code point increments.
        List<Integer> splitPointsInCPs = new ArrayList<Integer>();
        
        // Turns char indices into cumulative code-point counts, the unit emitFragments expects.
        for(Integer cpIdx : splitPoints)
        {
            splitPointsInCPs.add(rawText.codePointCount(0, cpIdx));
        }
    
        return splitPointsInCPs;
    }

    // Find the best way to split a string: after the last newline, else at a sentence break,
    // else after the last space, else at the maximum end.
    private int findSplitPoint(String rawText, BreakIterator bi, int start, int maxEnd)
    {
        // Tries cuts in order of preference within the window [start, maxEnd). First comes the
        // position just after the last newline, then the last sentence boundary before maxEnd,
        // then the position just after the last space, and finally maxEnd itself, which may cut
        // mid-word.
        int newlinePos = -1;
        String maxString = rawText.substring(start, maxEnd);
     
        newlinePos = maxString.lastIndexOf('\n');
        
        // A newline at window index 0 is ignored; one at index 500 of a window starting at 64000
        // gives 64501.
        if (newlinePos > 0)
        {
            return start + newlinePos + 1;
        }

        int breakPointPos =  bi.preceding(maxEnd);
        
        // A boundary at or before start is rejected so every split moves forward.
        if (breakPointPos > start)
        {
            return breakPointPos;
        }
        
        int spacePos = maxString.lastIndexOf(' ');
        if (spacePos > 0)
        {
            return start + spacePos + 1;
        }
        
        return maxEnd;
    }

}

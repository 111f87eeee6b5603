package com.amazon.kcfpositionmapcreator.kfx;

import com.amazon.kaf.error.KafException;
import com.amazon.kaf.kfx.DocumentModel;
import com.amazon.kaf.kfx.IdTable;
import com.amazon.kaf.kfx.KfxProperty;
import com.amazon.kaf.kfx.ObjectFactoryApi;
import com.amazon.kaf.kfx.Page;
import com.amazon.kaf.kfx.PageHandle;
import com.amazon.kaf.kfx.PageTemplateApi;
import com.amazon.kaf.kfx.PositionApi;
import com.amazon.kaf.kfx.ReadingOrderApi;
import com.amazon.kaf.kfx.SectionApi;
import com.amazon.kaf.kfx.StorylineApi;
import com.amazon.kaf.kfx.StyleEnums;
import com.amazon.kaf.kfx.StyleEnums.RenderType;
import com.amazon.kcfpositionmapcreator.errors.ErrorCode;
import com.amazon.kcfpositionmapcreator.errors.PositionMapException;
import com.amazon.kcfpositionmapcreator.map.OffsetMapReader;
import com.amazon.kcfpositionmapcreator.map.PositionMap;
import com.amazon.kcfpositionmapcreator.model.ContentType;
import com.amazon.kcfpositionmapcreator.model.PositionMapFormat;
import com.amazon.kcfpositionmapcreator.registry.IdRegistry;
import com.amazon.kcfpositionmapcreator.util.ContentHelpers;
import com.amazon.kcfpositionmapcreator.util.TextContainerUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.apache.log4j.Logger;

public class PositionMapIterator {

    private static final Logger logger = Logger.getLogger(PositionMapIterator.class);
    private static final int MAX_SKIP_DEPTH = 1000;

    private Iterator<ReadingOrderApi> readingOrderIterator;
    private ReadingOrderApi readingOrder;
    private boolean initialized;
    private Long coverSectionId;
    private DocumentModel book;
    private boolean positionReported;
    private PositionMapBuilder sectionIterator;
    private final Map<String, PositionMap> resourceMap;

    // Traversal state: from the bottom, the reading order, section, page
    // template and container entries leading to the current container.
    private Stack<DumpValue> stateStack = new Stack<DumpValue>();

    // Start position of the current section, once it has been computed
    private boolean positionComputed;
    /**
     * Cached start position of the current section; valid only while positionComputed is true,
     * which resolveContainer clears for each new container.
     */
    private long cachedPosition;

    // Whether the story visited last is backed by a PDF image
    private boolean finished;

    /**
     * Returns the traversal state stack.
     * 
     * @return the state stack
     */
    public Stack<DumpValue> getStateStack() {
        return stateStack;
    }

    /**
     * Replaces the traversal state stack.
     * 
     * @param stateStack
     */
    public void setStateStack(Stack<DumpValue> stateStack) {
        this.stateStack = stateStack;
    }

    public PositionMapIterator(DocumentModel book, Long coverSectionId,
            Map<String, PositionMap> resourceMap, boolean formatVersion2,
            OffsetMapReader offsetMapReader) throws PositionMapException {
        this(book, coverSectionId, resourceMap, formatVersion2, offsetMapReader, false);
    }

    public PositionMapIterator(DocumentModel book, Long coverSectionId,
            Map<String, PositionMap> resourceMap, boolean formatVersion2,
            OffsetMapReader offsetMapReader, boolean textCheckLookup)
            throws PositionMapException {
        this.coverSectionId = coverSectionId;
        this.positionComputed = false;
        this.finished = false;
        this.cachedPosition = 0;
        this.book = book;

        try {
            readingOrderIterator = this.book.getAllNodes().iterator();
            this.readingOrder = this.book.getCurrentNode();

        } catch (KafException e) {
            throw new PositionMapException(ErrorCode.SDK_OBJ_ERROR, "Error getting reading order from book", e);
        }

        this.resourceMap = resourceMap;
        this.sectionIterator = new PositionMapBuilder(this.book, this.resourceMap,
                formatVersion2, offsetMapReader, textCheckLookup);
        Validate.notNull(readingOrderIterator, "ReadingOrder iterator cannot be null");
    }

    /**
     * It returns the next position as per the position map. If no next position
     * found then return null.
     * 
     * @return PositionEntry position
     * @throws PositionMapException
     */
    public PositionEntry nextPosition() throws PositionMapException {
        return fetchPosition(0);
    }

    /**
     * Returns whether the story visited last is backed by a PDF image.
     * 
     * @return True if the last story is PDF backed. False otherwise.
     */
    public boolean isFinished() {
        return finished;
    }

    /**
     * It returns the next position as per the position map. If no next position
     * found then return null.
     * 
     * @return Position position
     * @throws PositionMapException
     */
    private PositionEntry fetchPosition(int numCalls) throws PositionMapException {
        advanceSection();
        if (null == sectionIterator) {
            logger.info("YJ Content iteration is completed");
            return null; // end of k-doc.
        }

        // get the next position in this kdoc thingy.
        PositionEntry position = sectionIterator.nextEntry();

        // Once the state stack is empty after initialization and the builder is done, the last
        // entry is returned as is, possibly null, because the traversal is over.
        if (stateStack.size() == 0 && initialized && sectionIterator.isDone()) {
            return position;
        } else {
            // Any other call tries the one-time alignment of the container on top of the stack, so
            // the stack must not be empty here.
            reportPosition();
        }

        // the previous page element did not produce a map entry.
        // Move the iterators to next position entry if possible.
        if (null == position && numCalls == MAX_SKIP_DEPTH) {
            return new PositionEntry(PositionMapFormat.YJCANONICAL, ContentType.SKIP, null, 0);
        }
        // Pre-increment passes the next depth, so numCalls counts consecutive null entries within
        // one call.
        return (position != null) ? position : fetchPosition(++numCalls);
    }

    /**
     * Once the builder is done, aligns the container on top of the stack to its
     * end. This happens at most once per container.
     * 
     * @throws PositionMapException
     */
    private void reportPosition() throws PositionMapException {
        // positionReported is cleared in advanceSection whenever a new container starts, so each
        // container is aligned to its end at most once.
        if (!positionReported && sectionIterator.isDone()) {
            BookHelper.alignToContainerEnd((PageHandle) stateStack.peek().value, book);
            positionReported = true;
        }
    }

    /**
     * Moves the builder to the next container once the current one has no more
     * entries. The state stack holds, from the bottom, the reading order,
     * section, page template and container entries. When a level is exhausted
     * it is popped and the parent level continues.
     */
    private void advanceSection() throws PositionMapException {
        // Check if the current iterator has next elements
        if (sectionIterator.hasNext2())
            return;

        // Get the next container
        Page container = nextContainer();
        // We are done
        if (container == null) {
            // A null builder marks the end of the document; fetchPosition checks for it, and
            // getDepth returns 0.
            this.sectionIterator = null;
            return;
        } else {
            this.positionReported = false;
            // Find the section iterator for this container;
            sectionIterator.start(container);
            return;
        }
    }

    /**
     * Gets the current position of the cursor w.r.t start of book.
     * 
     * @return long current logical position
     * @throws PositionMapException
     */
    public long getPosition() throws PositionMapException {

        // Returns the section start recorded by recordSectionPosition until resolveContainer
        // clears the flag; after that it reads the builder's container id and offset.
        if (this.positionComputed)
            return this.cachedPosition;

        ObjectFactoryApi obj = null;
        IdTable index = null;
        try {
            obj = book.getCatalog();
            index = book.getIndex();
        } catch (KafException ex) {
            throw new PositionMapException(ErrorCode.SDK_OBJ_ERROR,
                    "Error getting obj factory and book position info", ex);
        }
        // Use the offset details of the section iterator to compute the
        // position of the cursor in the kdoc.
        PositionApi pos = obj.createPosition(sectionIterator.getContainerId(),
                obj.createOffset(sectionIterator.currentOffset()));
        // A computed position is returned but not cached, so each call after a container change
        // queries the index again.
        return index.indexOf(pos);
    }

    /**
     * Function to return the next container based on the current state.
     * 
     * @throws PositionMapException
     */
    private Page nextContainer() throws PositionMapException {

        // The reading order entry is pushed only on the first call. Later, an empty stack means
        // the traversal is over and is never reseeded.
        if (stateStack.size() == 0 && !initialized) {
            // Start with the reading order entry at the base
            DumpValue dValue = new DumpValue();
            dValue.value = this.readingOrderIterator;
            dValue.key = "READING_ORDER";
            stateStack.push(dValue);
        }
        initialized = true;
        if (stateStack.size() == 0) {
            // Don't have anything in the stack.
            // Reading order iterator has finished
            return null;
        }

        // The cases fall through on purpose: a new section pushes a page template iterator, which
        // then yields its first story in the same call.
        switch (stateStack.peek().key) {
        case "READING_ORDER":
            if (!nextSection())
                return null;
            // intentionally allow fall-through.
        case "SECTION":
            // When a section has no more page templates, its entry has been popped, so the
            // recursion continues with the reading order below it.
            if (!nextPageTemplate())
                return nextContainer();
            // intentionally allow fall-through.
        case "PAGE_TEMPLATE":
            Page pageContainer = nextStory();
            if (pageContainer != null) {
                return pageContainer;
            }
            // A null story means the page template entry was popped, so the parent level decides
            // what comes next.
            return nextContainer();
        case "CONTAINER":
            // Get the details about nested container if one.
            return nextChildContainer();
        // A TEXT entry is popped and handed out once. No code shown here pushes this key.
        case "TEXT":
            DumpValue dValue = stateStack.pop();
            PageHandle container = (PageHandle) dValue.value;
            return container.getPage();
        // Unknown keys end the traversal without popping, so a stray key would stop it for good.
        default:
            // Unknown key.
            return null;
        }
    }

    /**
     * Method to find nested container.
     * 
     * @return The nested child container. Null if there is no nested container.
     * @throws PositionMapException
     */
    private Page nextChildContainer() throws PositionMapException {
        // The container entry stays on the stack while it keeps producing children; it is popped
        // only when it has no page.
        PageHandle container = (PageHandle) stateStack.peek().value;
        container.isLoaded();
        Page childLayout = container.getPage();
        Page targetLayout = null;
        if (childLayout != null) {
            targetLayout = resolveContainer(childLayout);
        }
        // When resolveContainer returns null for an existing child, the entry is kept and the
        // method recurses, so termination depends on the handle advancing.
        if (targetLayout != null) {
            return targetLayout;
        } else if (childLayout == null) {
            // Only remove the previous container if we have no current
            // container.
            // In this case we won't go down into the child container so this is
            // the end of the parent container.
            stateStack.pop();
        }

        return nextContainer();
    }

    private void pushContainer(PageHandle container) {
        DumpValue dValue = new DumpValue();
        dValue.value = container;
        dValue.key = "CONTAINER";
        stateStack.push(dValue);
    }

    /**
     * Returns true as soon as any image sub-page of any story page has a format resource named
     * "pdf", compared case-insensitively.
     */
    private boolean hasPdfImage(PageTemplateApi currStory) throws KafException {
        boolean hasPdfImage = false;
        List<Page> pages = currStory.getStory().getPages();
        for (Page currPage : pages) {
            List<Page> containers = currPage.getSubPages();
            for (Page currContainer : containers) {
                if (!currContainer.getLayout().equals(RenderType.IMAGE))
                    continue;

                long format = currContainer.getTheme().getResource()
                        .getProperty(book.getBackup().resolve(KfxProperty.Format)).asLong();
                String formatName = book.getNameOf(format);
                if (formatName.equalsIgnoreCase("pdf")) {
                    hasPdfImage = true;
                    break;
                }
            }
            if (hasPdfImage)
                break;
        }
        return hasPdfImage;
    }

    /**
     * Returns true if any story page has a sub-page whose role is STORYLINE.
     */
    private boolean hasStoryline(PageTemplateApi currStory) throws KafException {
        boolean hasStoryline = false;
        List<Page> pages = currStory.getStory().getPages();
        for (Page currPage : pages) {
            List<Page> containers = currPage.getSubPages();
            for (Page currContainer : containers) {
                if (currContainer.getSize().equals(StyleEnums.ContentType.STORYLINE)) {
                    hasStoryline = true;
                    break;
                }
            }
            if (hasStoryline)
                break;
        }
        return hasStoryline;
    }

    /**
     * The stack is last-in, first-out, so pages are walked from last to first. This way the first
     * page's containers end up on top and are visited first.
     */
    private void pushTextContainers(PageTemplateApi currStory) throws KafException, PositionMapException {
        boolean foundTextContainer = false;

        // Pages are visited from the last one so that the stack keeps their order.
        List<Page> pages = currStory.getStory().getPages();

        // With an empty page list this is -1 and the loop does not run.
        int pdfContainersSize = pages.size() - 1;
        for (int index = pdfContainersSize; index >= 0; --index) {
            Page currPage = pages.get(index);

            List<Page> containers = currPage.getSubPages();
            // Tracks whether this page's own container handle has been pushed. The name is the
            // opposite of its meaning.
            boolean hasStoryLineFound = false;
            for (Page currContainer : containers) {
                if (currContainer.getSize().equals(StyleEnums.ContentType.STORYLINE)) {
                    foundTextContainer = true;

                    StorylineApi container = currContainer.getSettings();
                    PageHandle storyLineObj = book.getCatalog().getStorylineHandle(container);

                    // Before the page handle is pushed, a storyline goes straight onto the stack.
                    // After it, the storyline goes under the page handle so the page is still read
                    // first.
                    if (!hasStoryLineFound) {
                        pushContainer(storyLineObj);
                    } else { // interleave
                        // keep the page container on top of the storyline
                        PageHandle lastPushedContainer = (PageHandle) stateStack.pop().value;
                        pushContainer(storyLineObj);
                        pushContainer(lastPushedContainer);
                    }
                } else if (!hasStoryLineFound) {
                    // Only the first non-storyline sub-page pushes the page handle. Later
                    // non-storyline sub-pages are ignored.
                    pushContainer(book.getCatalog().getPageHandle(currPage));
                    hasStoryLineFound = true;
                }
            }
        }
        if (!foundTextContainer) {
            logger.warn("No text containers found to add in addTextContainerToStack."
                    + "This function should only be called after verifying the page is PDF backed");

        }
    }

    /**
     * Returns the container of the next story in the current page template and
     * pushes the story's container onto the stack. For a PDF backed story with
     * a storyline its text containers are pushed instead. The page template is
     * popped once it has no more stories.
     * 
     * @throws PositionMapException
     */
    private Page nextStory() throws PositionMapException {

        Page currentContainer = null;
        // The flag is cleared for every story, so it reflects only the story visited last.
        finished = false;
        Iterator<PageTemplateApi> currStoryIterator = (Iterator<PageTemplateApi>) stateStack.peek().value;

        if (currStoryIterator.hasNext()) {
            PageTemplateApi currStory = currStoryIterator.next();
            currentContainer = currStory.getContainer();

            PageHandle storyObj = null;
            try {
                // Only a container with a StoryName item is treated as a single story; otherwise
                // the handle of the last remaining story is pushed.
                if (currentContainer.getItem(book.getBackup().resolve(KfxProperty.StoryName)) != null) {
                    // Check if it's pdf backing & we have a text storyline.
                    finished = hasPdfImage(currStory);
                    boolean hasStoryline = hasStoryline(currStory);
                    // A story that is PDF backed and has a storyline pushes its text containers
                    // instead of the story handle.
                    if (finished && hasStoryline) {

                        pushTextContainers(currStory);

                        return currentContainer;
                    } 
                    storyObj = book.getCatalog().getStoryHandle(currStory.getStory());
                }
                else { // go to the end of story list

                    PageTemplateApi storyTail = currStory;
                    // This drains the rest of the page templates, so the template entry is popped
                    // on the next call. If the iterator is already empty, storyTail stays the current story.
                    while (currStoryIterator.hasNext()) {
                        storyTail = currStoryIterator.next();
                    }
                    storyObj = book.getCatalog().getStoryHandle(storyTail.getStory());
                }
            } catch (KafException ex) {
                throw new PositionMapException(ErrorCode.YJ_ITERATION_ERROR,
                        "Error while creating a container iterator ", ex);
            }
            pushContainer(storyObj);
            return currentContainer;
        } else {
            // There is no more nodes in the page template
            stateStack.pop();
            return null;
        }
    }

    /**
     * Moves to the next section and pushes its page template iterator. The
     * section stack entry is popped once it has no more sections.
     * 
     * @throws PositionMapException
     */
    private boolean nextPageTemplate() throws PositionMapException {
        Iterator<SectionApi> currentSectionIterator = (Iterator<SectionApi>) stateStack.peek().value;

        if (currentSectionIterator.hasNext()) {

            SectionApi currentSection = currentSectionIterator.next();

            // Record the section position unless it is the cover section.
            if (!recordSectionPosition(currentSection)) {
                // skip the cover section and work on the next section
                if (currentSectionIterator.hasNext()) {
                    currentSection = currentSectionIterator.next();
                    // record our position
                    recordSectionPosition(currentSection);
                } else {
                    // No section left after the cover.

                    stateStack.pop();
                    return false;
                }
            }
            // Page templates are read again from the section, not from the list already fetched by
            // recordSectionPosition.
            Iterator<PageTemplateApi> currentNode = currentSection.getPageTemplates().iterator();

            DumpValue dValue = new DumpValue();
            dValue.value = currentNode;
            dValue.key = "PAGE_TEMPLATE";
            stateStack.push(dValue);
            return true;
        } else {
            // No more sections in this reading order
            stateStack.pop();
            return false;
        }
    }

    /**
     * Next Section Iterator.
     * 
     * @return
     * @throws PositionMapException
     */
    private boolean nextSection() throws PositionMapException {

        if (readingOrderIterator.hasNext()) {

            ReadingOrderApi currentNode = readingOrderIterator.next();
            // Non-main reading orders are skipped, and the recaps order is only logged. Any other
            // name throws from isMainReadingOrder.
            while (!isMainReadingOrder(currentNode)) {
                // If only skipped orders remain, false is returned without popping, so the
                // READING_ORDER entry stays on the stack.
                if (!readingOrderIterator.hasNext())
                    return false;
                currentNode = readingOrderIterator.next();
                continue;
            }
            List<String> sectionNames = currentNode.getSectionNames();
            List<SectionApi> sectionList = new ArrayList<SectionApi>();
            try {
                for (String sectionName : sectionNames) {
                    // Section names are resolved to ids and looked up eagerly, so one bad name
                    // fails the whole reading order.
                    long sectionId = book.getIdOf(sectionName);
                    sectionList.add(book.getSymbolTable().getItemByIndex(sectionId));
                }
            } catch (KafException ex) {
                throw new PositionMapException(ErrorCode.SDK_OBJ_ERROR,
                        "Error in getting symbolId for section", ex);
            }
            Iterator<SectionApi> currentSection = sectionList.iterator();

            DumpValue dValue = new DumpValue();
            dValue.value = currentSection;
            dValue.key = "SECTION";
            stateStack.push(dValue);

            return true;
        } else {
            // The reading order iterator is exhausted
            stateStack.pop();
            return false;
        }
    }

    /**
     * Resolves the container depending on its layout type.
     * 
     * @param layoutContainer
     *            - the next container to be processed
     * @return the container model for this container based on its type.
     * @throws PositionMapException
     */
    private Page resolveContainer(Page layoutContainer) throws PositionMapException {
        RenderType type = layoutContainer.getLayout();
        Page container = null;
        // Every new container invalidates the cached section start, so getPosition falls back to
        // the builder's offset.
        this.positionComputed = false;

        try {
            switch (type) {
            case IMAGE:
                container = layoutContainer.getTheme();
                break;
            case TEXT:
            case LIST_ITEM:
            case CAPTION:
                container = getTextContainer(layoutContainer);
                break;
            case CONTAINER:
            case ZOOM_TARGET:
                container = getBoxContainer(layoutContainer);
                break;
            case LIST:
                container = getListContainer(layoutContainer);
                break;
            case TABLE:
                container = layoutContainer;
                break;
            case COMPONENT:
                container = layoutContainer;
                break;
            case TABLE_ROW:
                container = layoutContainer;
                break;
            case HEADER:
                container = layoutContainer;
                break;
            case BODY:
                container = layoutContainer;
                break;
            case FOOTER:
                container = layoutContainer;
                break;
            case HORIZONTAL_RULE:
                container = layoutContainer;
                break;
            case PLUGIN:
                container = layoutContainer;
                break;
            case KVG:
                container = layoutContainer;
                break;
            default:
                // Unlisted types that are not KVG leave the container null, so the child is
                // skipped without an error.
                if (isKvgType(type)) {
                    throw new PositionMapException(ErrorCode.UNSUPPORTED_CONTENT_TYPE, "Unsupported YJ content type: "
                            + type);
                }
            }
            // A container with illustrated layout content is skipped after
            // aligning the parent container to its end.
            if (container != null && ContentHelpers.hasIllustratedLayoutContent(container, book)) {
                BookHelper.alignToContainerEnd((PageHandle) stateStack.peek().value, book);

                return null;
            }

        } catch (KafException ex) {
            throw new PositionMapException(ErrorCode.SDK_CONTAINER_ERROR, "Error in getting container based on type",
                    ex);
        }
        return container;
    }

    /**
     * To check if the type specified is a known KVG content type.
     * 
     * @param type
     *            - the type of the content input from the KFX file.
     * @return - true if kvg type, false otherwise.
     */
    private boolean isKvgType(RenderType type) {
        Validate.notNull(type, "Type cannot be null");
        boolean retVal = false;
        switch (type) {
        case KVG:
            retVal = true;
            break;
        default:
        }
        return retVal;
    }

    /**
     * Returns the text container itself.
     * 
     * @param layoutContainer
     * @return
     * @throws PositionMapException
     */
    private Page getTextContainer(Page layoutContainer) throws PositionMapException {

        Validate.notNull(layoutContainer, "KFX text container cannot be null");
        if (!StyleEnums.ContentType.CONTENT.equals(layoutContainer.getSize())) {
            if (TextContainerUtils.hasTextItems(layoutContainer)) {
                // no special handling
            }
        }

        return layoutContainer;
    }

    /**
     * Returns the box container itself; a zoom target also aligns the parent
     * container to its end.
     * 
     * @param layoutContainer
     * @return
     * @throws PositionMapException
     */
    private Page getBoxContainer(Page layoutContainer) throws PositionMapException {
        Validate.notNull(layoutContainer, "KFX Box container cannot be null");
        if (layoutContainer.getLayout().equals(RenderType.ZOOM_TARGET)) {
            BookHelper.alignToContainerEnd((PageHandle) stateStack.peek().value, book);
        }
        return layoutContainer;
    }

    /**
     * Returns the list container itself.
     * 
     * @param layoutContainer
     * @return
     */
    private Page getListContainer(Page layoutContainer) {
        Validate.notNull(layoutContainer, "KFX List container cannot be null");
        return layoutContainer;
    }

    /**
     * Checks whether the given reading order is the main one. The recaps
     * reading order is skipped; any other reading order is not supported.
     * 
     * @param candidate
     * @throws PositionMapException
     */
    private boolean isMainReadingOrder(ReadingOrderApi candidate) throws PositionMapException {
        String orderName = candidate.getName();
        // The main order is the one that was current when the iterator was built.
        if (StringUtils.equals(orderName, readingOrder.getName())) {
            return true; // our marker for the main order
        } else if (StringUtils.equals(orderName, "recaps_reading_order")) {
            logger.info("Skipping the position map for reading order : " + orderName);
            return false;
        } else {
            throw new PositionMapException(ErrorCode.UNSUPPORTED_MULTIPLE_READING_ORDER,
                    "Unsupported multiple reading order in YJ : " + orderName);
        }
    }

    /**
     * Record the absolute Position start of the section.
     * 
     * @param currentSection
     * @throws PositionMapException
     */
    private boolean recordSectionPosition(SectionApi currentSection) throws PositionMapException {
        Validate.notNull(currentSection, "KFX section cannot be null");

        boolean hasContainer = true;

        if (isCoverSection(currentSection)) {
            return false;
        }
        List<PageTemplateApi> pageList = currentSection.getPageTemplates();
        // With two or more page templates, the start is the smallest index among the first
        // template, the last template, and the last template's first content child. For example,
        // indexes 40, 55 and 38 give a start of 38.
        hasContainer = pageList.size() > 1? true: false;
        ObjectFactoryApi obj = null;
        IdTable index = null;
        try {
            obj = book.getCatalog();
            index = book.getIndex();
        } catch (KafException ex) {
            throw new PositionMapException(ErrorCode.SDK_OBJ_ERROR,
                    "Error getting obj factory and book position info", ex);
        }
        if (hasContainer) {
            // This throws if the section has no page templates.
            Page firstNode = currentSection.getPageTemplates().get(0).getContainer();
            PositionApi pos = obj.createPosition(firstNode.getPosition(), obj.createOffset(0L));
            long firstPos = index.indexOf(pos);

            Page lastNode = pageList.get(pageList.size() - 1).getContainer();
            PositionApi lastPos = obj.createPosition(lastNode.getPosition(), obj.createOffset(0L));
            long lastPosVal = index.indexOf(lastPos);

            PositionApi posTest = obj.createPosition(
                    lastNode.getSettings().getContent().getChildren().get(0).getPosition(),
                    obj.createOffset(0L));
            long testPosVal = index.indexOf(posTest);

            cachedPosition = Math.min(Math.min(firstPos, lastPosVal), testPosVal);
        } else {
            Page firstNode = currentSection.getPageTemplates().get(0).getContainer();
            PositionApi pos = obj.createPosition(firstNode.getPosition(), obj.createOffset(0L));
            cachedPosition = index.indexOf(pos);

        }
        positionComputed = true;
        // Each recorded section start is added to the shared IdRegistry, including repeats if the
        // same section is recorded again.
        IdRegistry.ids.add(cachedPosition);
        return true;
    }

    /**
     * Returns whether a section is the cover section or not. If the section is
     * the cover section, it is logged and true is returned
     * 
     * @param currentSection
     * @return
     * @throws PositionMapException
     */
    private boolean isCoverSection(SectionApi currentSection) throws PositionMapException {
        Validate.notNull(currentSection, "KFX section cannot be null");

        // A null cover id means no section is ever skipped.
        if (this.coverSectionId != null && this.coverSectionId.longValue() == currentSection.getId()) {
            logger.info("Skipping the cover section with Id=" + this.coverSectionId);
            return true;
        }
        return false;
    }

    /**
     * Returns the current offset of the builder.
     * 
     * @return the current offset.
     */
    public int getContainerCount() {
        // Despite its name, this returns the builder's current offset, and it throws once the
        // iteration has completed.
        return sectionIterator.currentOffset();
    }

    /**
     * Returns the id of the builder's current container.
     * 
     * @return
     */
    public long getOffset() {
        // Despite its name, this returns the builder's container id.
        return sectionIterator.getContainerId();
    }

    /**
     * Returns the builder's previous run value, or 0 once the iteration is
     * completed.
     */
    public int getDepth() {
        if (sectionIterator == null)
            return 0;
        return sectionIterator.getPreviousRun();
    }
}

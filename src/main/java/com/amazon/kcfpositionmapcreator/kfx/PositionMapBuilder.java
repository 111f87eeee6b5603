package com.amazon.kcfpositionmapcreator.kfx;

import com.amazon.document.model.enums.ChangeType;
import com.amazon.document.model.enums.GraphicType;
import com.amazon.document.model.enums.TextClass;
import com.amazon.kaf.error.KafException;
import com.amazon.kaf.kfx.IndexedValueApi;
import com.amazon.kaf.kfx.DocumentModel;
import com.amazon.kaf.kfx.KfxProperty;
import com.amazon.kaf.kfx.Page;
import com.amazon.kaf.kfx.PropertyListApi;
import com.amazon.kaf.kfx.PropertyValueApi;
import com.amazon.kaf.kfx.StyleEnums;
import com.amazon.kaf.kfx.StyleEnums.RenderType;
import com.amazon.kaf.kfx.StyleEnums.StorageKind;
import com.amazon.kaf.kfx.ResourceApi;
import com.amazon.kaf.kfx.TextContainerApi;
import com.amazon.kcfpositionmapcreator.errors.ErrorCode;
import com.amazon.kcfpositionmapcreator.errors.PositionMapException;
import com.amazon.kcfpositionmapcreator.impl.PositionMapImpl;
import com.amazon.kcfpositionmapcreator.map.OffsetMapReader;
import com.amazon.kcfpositionmapcreator.map.PositionMap;
import com.amazon.kcfpositionmapcreator.position.PositionedItem;
import com.amazon.kcfpositionmapcreator.util.ContentHelpers;
import com.amazon.kcfpositionmapcreator.util.EntityUtils;
import com.amazon.kcfpositionmapcreator.util.KfxIteratorFactory;
import com.amazon.kcfpositionmapcreator.util.TextContainerUtils;
import com.amazon.kcfpositionmapcreator.model.ContentType;
import com.amazon.kcfpositionmapcreator.model.PositionMapFormat;
import com.amazon.kcfpositionmapcreator.model.PropertyKey;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.apache.commons.lang3.Validate;
import org.apache.log4j.Logger;

/**
 * Iterates the position entries of a KFX container.
 *
 * Two streams are walked side by side: the KFX items of the container, managed
 * by {@link #itemIterator}, and the position entries of the container's
 * modified content, managed by {@link #entryIterator}. The {@link #currentItem}
 * is kept so the last KFX item stays known between calls.
 *
 * Embedded containers that are not images are walked by the
 * {@link #nestedIterator}.
 */
public class PositionMapBuilder {

    /** Logger */
    private static final Logger LOG = Logger.getLogger(PositionMapBuilder.class);

    /** KFX book/chunk being processed */
    private DocumentModel book;

    /** Flag indicating the book is in manga format. */
    private boolean isManga;

    /** Current KFX item. */
    private IndexedValueApi currentItem = null;

    /** Text iterator */
    Iterator<IndexedValueApi> itemIterator;

    /** Current nested iterator */
    PositionMapIterator nestedIterator;

    /** Container to process */
    private Page container;

    /** Flag indicating presence of a background image. */
    private boolean hasBackground;

    /** Flag indicating background image has been emitted */
    private boolean backgroundEmitted;

    /** Flag indicating image, text or zoom-target content */
    private boolean hasImage;

    /** Flag indicating that content has been emitted */
    private boolean imageEmitted;

    /** Flag indicating embedded content was encountered */
    private boolean embeddedSeen;

    /** Flag indicating container is a new (Kindle) page */
    private boolean hasPageBreak;

    /** Flag indicating presense of new (Kindle) page has been emitted. */
    private boolean pageBreakEmitted;

    /** Position maps by container id */
    private final Map<String, PositionMap> pageContents;

    /**
     * Flag to indicate if a container is looked up by its string name or by
     * its long id.
     */
    private final boolean useStringIds;

    /**
     * Flag to indicate if the KFX iterator is created using buildIterator.
     */
    private final boolean useTextIterator;

    /**
     * Position entry iterator over the current container's position map.
     */
    private Iterator<PositionedItem> entryIterator;

    /** Offset resolver */
    private final OffsetMapReader offsetResolver;

    /** Previous run length */
    private int previousRun = 0;

    /** Current run length */
    private int currentRun = 0;

    /** Flag indicating a run of added content is pending. */
    private boolean pendingRun = false;

    /**
     * Cached PositionMap representing the container associated with the current
     * iterator.
     */
    PositionMap cachedContent;

    /**
     * Id of the second storyline of a manga page spread or facing page. A
     * container with this id starts a new page.
     */
    private String mangaPageId;

    /**
     * Create a position iterator for a book.
     *
     * @param book         KFX book/chunk to iterate
     * @param contents     Book position map
     * @param useStringIds Flag indicating containers are looked up by name
     * @param resolver     Offset resolver
     */
    public PositionMapBuilder(DocumentModel book,
                              Map<String, PositionMap> contents,
                              boolean useStringIds,
                              OffsetMapReader resolver) throws PositionMapException
    {
        this( book, contents, useStringIds, resolver, false );
    }

    /**
     * Create a position iterator for a book.
     *
     * @param book            KFX book/chunk to iterate
     * @param contents        Book position map
     * @param useStringIds    Flag indicating containers are looked up by name
     * @param resolver        Offset resolver
     * @param useTextIterator Flag indicating buildIterator is used
     */
    public PositionMapBuilder(DocumentModel book,
                              Map<String, PositionMap> contents,
                              boolean useStringIds,
                              OffsetMapReader resolver,
                              boolean useTextIterator) throws PositionMapException
    {
        Validate.notNull(book, "SDK Book cannot be null");
        this.book = book;
        // The manga flag is fixed per book, and it controls whether readMangaPageId may be called.
        isManga = com.amazon.kcfpositionmapcreator.kfx.BookHelper.isMangaBook(this.book);
        nestedIterator = null;
        pageContents = contents;
        this.useStringIds = useStringIds;
        this.useTextIterator = useTextIterator;
        entryIterator = null; // Instantiated when needed.
        cachedContent = null;
        offsetResolver = resolver;
    }

    /**
     * Start the position map iterator.
     *
     * @param container container to iterate
     */
    public void start( Page container) throws PositionMapException{

        Validate.notNull(container, "Abstract container cannot be null");

        // Initialize the container.
        reset();
        this.container = container;

        // Determine if container has image, background, and new (Kindle) page.
        hasImage = hasImageContent(container);
        hasBackground = hasBackgroundImage(container);
        // isPageBreak compares against mangaPageId, so it must run before initMangaPageId sets an
        // id from this same container.
        hasPageBreak = isPageBreak(container);

        // Resolve the start offset of the container; the result is not used.
        resolveOffset(0);
        prepareTextIterator(container);

        // Read the manga page id when needed.
        initMangaPageId(container);

        // The entry iterator is created lazily.
        entryIterator = null;
    }

    /**
     * Check if this container starts a new Kindle page.
     *
     * @param container
     * @return true if new kindle page false otherwise
     */
    private boolean isPageBreak( Page container ) throws PositionMapException {

        // Check if the container starts a new page in the book.
        if ((BookHelper.hasBreakBefore(book, container))) {
            return true;

            // Check if this is the stored manga page.
        } else if (String.valueOf(container.getId()).equalsIgnoreCase(mangaPageId)) {
            return true;
        } else if (BookHelper.hasBreakAfter(book, container)) {
            // Check the container's page break property
            return true;

        }
        return false;
    }

    /**
     * For manga books, read the page id from the container when none is
     * stored yet.
     */
    private void initMangaPageId(Page container) throws PositionMapException {

        // Only manga books have a page id.
        if (!isManga){
            return;
        }
        // Keep the stored page id until it has been used.
        if (mangaPageId == null) {
            mangaPageId = readMangaPageId(container);

        }
    }

    /**
     * Inspect the container to see if it has a background image.
     *
     * @param container
     * @return true if the background image exists, false otherwise.
     */
    private boolean hasBackgroundImage( Page container){
        // A zoom target never reports a background image.
        return ( (!container.getLayout().equals(RenderType.ZOOM_TARGET)) &&  (BookHelper.hasStyleAndBackground(book, container)));
    }

    /**
     * Check if the page has text content.
     *
     * @param page
     * @return true if the page has text content.
     */
    private boolean isTextLike( Page page ) {

        RenderType renderType = page.getLayout();
        // This is text-like when the layout is TEXT, LIST_ITEM or CAPTION and the role is CONTENT
        // or the container holds text items.
        return (renderType.equals(RenderType.TEXT) || renderType.equals(RenderType.LIST_ITEM) || renderType.equals(RenderType.CAPTION)) && (((page.getSize().equals(StyleEnums.ContentType.CONTENT)) || (TextContainerUtils.hasTextItems(page) )));

    }

    private boolean hasImageContent( Page page ) {

        RenderType renderType = page.getLayout();
        if ((renderType == RenderType.IMAGE) || (renderType == RenderType.KVG)) {
            return true;
        } else if (isTextLike(page)) {
            return true;
        }
        if (renderType == RenderType.ZOOM_TARGET) {
            return true;
        }

        return false;
    }

    private void reset() {
        container = null;
        cachedContent = null;
        hasImage = false;
        hasBackground = false;
        hasPageBreak = false;
        imageEmitted = false;
        backgroundEmitted = false;
        pageBreakEmitted = false;
        embeddedSeen = false;
        itemIterator = null;
        entryCount = 0;
    }

    private void prepareTextIterator( Page container) throws PositionMapException {
        // If container is text, create a new text iterator
        RenderType renderType = container.getLayout();

        // This must match isTextLike so that text containers flagged as hasImage also get an item
        // iterator.
        boolean isTextContent = ((container.getSize().equals(StyleEnums.ContentType.CONTENT) || TextContainerUtils.hasTextItems(container)))  && ((renderType.equals(RenderType.TEXT) || renderType.equals(RenderType.LIST_ITEM) || renderType.equals(RenderType.CAPTION)));
        if (isTextContent) {
            TextContainerApi textContainer = TextContainerUtils.getTextContainer(container);
            try {
                Iterator<IndexedValueApi> items = book.getCatalog().getCharacterIterator(textContainer);

                // With no items, itemIterator stays null and nextEntry marks the container done
                // without producing any text entries.
                if (items.hasNext()) {

                    itemIterator = (this.useTextIterator) ? KfxIteratorFactory.buildIterator(
                            book, textContainer) : book.getCatalog().textIterator(textContainer);

                }
            } catch (KafException e) {
                throw new PositionMapException(
                        ErrorCode.YJ_ITERATION_ERROR,
                        "Error initiating a TextIterator ", e);
            }
        }
    }

    /**
     * Read the page id for manga books. For a storyline whose layout is a page
     * spread or facing page, the container must be a box container holding two
     * storylines; the id of the second one is returned.
     *
     * @param container
     * @return String id of the second storyline if the storyline is a page spread or facing page, null otherwise
     * @throws PositionMapException
     */
    private String readMangaPageId(Page container) throws PositionMapException {
        Validate.isTrue(isManga, "Should not be called for non-manga books");

        // Only storylines can carry a page spread or facing page layout. Any other role yields
        // null.
        if (!container.getSize().equals(StyleEnums.ContentType.STORYLINE)) {
            return null;
        }
        PropertyValueApi lastItem = container.getLastItem();
        {
            if (lastItem == null) {
                return null;
            }
        }
        try {
            //this must belong to a storyline
            String layout =  book.getNameOf(lastItem.getSymbolId());
            // Only these two layout names give a page id. Every other layout returns null.
            if (layout.equalsIgnoreCase("page_spread")
                    || layout.equalsIgnoreCase("facing_page")) {
            } else {
                return null;
            }

        } catch (KafException e) {
            throw new PositionMapException(
                    ErrorCode.SDK_PROP_VALUE_EXTRACT_ERROR,
                    "Error in getting layout prop value", e);
        }

        Validate.isTrue(container.getLayout().equals(RenderType.CONTAINER), "Manga page-temp container should be box container");

        // Its the box container - get the id of the second storyline
        List<Page> pages = container.getSettings().getContainers();

        // A spread must hold exactly two storylines, and the second one starts the following page.
        Validate.isTrue(pages.size() == 2, "Manga storyline content list should have 2 containers");

        return String.valueOf(pages.get(1).getId());
    }

    /**
     * Check if the iterator has any more nodes to process
     *
     * @return true if more nodes exist to process, else false.
     */
    public boolean hasNext2() {

        // If a new kindle page is present
        // Initialize the entryCount to 0
        if (hasPageBreak && !pageBreakEmitted) {
            entryCount = 0;
            return true;
        }
        // If container has a background, return true
        if (hasBackground && !backgroundEmitted) {
            return true;
        }
        // If the container has an image, return true
        if (hasImage && !imageEmitted) {
            return true;
        }
        return false;
    }

    /**
     * Get the next position entry in the container.
     *
     * @return The next position entry in the container.
     */
    public PositionEntry nextEntry() throws PositionMapException{

        // If we have a nested iterator, allow it to handle the request.
        if (nestedIterator != null) {
            PositionEntry entry = nestedIterator.nextPosition();

            if (entry != null) {
                return entry;
            }
            nestedIterator = null;
        }

        if (!hasNext2()) {
            return null;
        }

        PositionEntry entry = null;
        // If a new (Kindle) page is present
        if (hasPageBreak && !pageBreakEmitted) {
            pageBreakEmitted = true;
            // The manga page id is cleared once its page break is emitted.
            if (String.valueOf(container.getId()).equalsIgnoreCase(mangaPageId)) {
                mangaPageId = null;
            }
            entry = new PositionEntry( PositionMapFormat.YJCANONICAL, ContentType.PAGEBREAK, null, 0,resolveOffset(currentOffset()));
            // A page break entry carries no text and a removed type of 0.
            return entry;
        }
        // Emit the background image
        else if (hasBackground && !backgroundEmitted) {
            backgroundEmitted = true;
            entry = new PositionEntry( PositionMapFormat.YJCANONICAL, ContentType.BACKGROUND_IMAGE, "",0,resolveOffset(currentOffset()));
            return entry;
        }

        // Image entries
        if (hasImage && !imageEmitted) {
            if (container.getLayout() == RenderType.IMAGE) {
                imageEmitted = true;
                return buildImageEntry();
            }
            else if (container.getLayout() == RenderType.KVG) {
                imageEmitted = true;
                return buildKvgEntry();
            }
            else if (container.getLayout() == RenderType.ZOOM_TARGET) {
                imageEmitted = true;
                entry = new PositionEntry(PositionMapFormat.YJCANONICAL, ContentType.DISPLAY_NONE,
                                          "", 0, resolveOffset(currentOffset()));
                return entry;
            }
            // Text entries
            else if (itemIterator != null) {
                return buildTextEntry();
            } else {
                // A text-like container with no items is marked done at once, so the method
                // returns null.
                imageEmitted = true;
            }
        }
        return entry;
    }

    private PositionEntry buildImageEntry() throws PositionMapException {
        try {

            ResourceApi themeStyle = container.getTheme().getResource();
            long dtype = themeStyle.get(book.getBackup().resolve(KfxProperty.Format)).getSymbolId();
            String formatName = book.getNameOf(dtype);

            PropertyValueApi mimeType = themeStyle.get(book.getBackup().resolve(KfxProperty.MIME));
            int removedType = 0;
            PositionMap pageContents = getPageContents();
            // Only the first entry of the container's position map is examined. Its removed type
            // is copied onto the image entry, and it stays 0 when the map is empty.
            if (pageContents.iterator().hasNext()) {
                PositionedItem item = pageContents.iterator().next();
                removedType = item.getTarget().getRemovedType();
            }
            // A pobject whose MIME type is image/svg+xml is reported as SVG. Every other format is
            // reported as IMAGE.
            if ("pobject".equalsIgnoreCase(formatName) && mimeType != null && mimeType.getString(book).equals("image/svg+xml")) {

                return new PositionEntry( PositionMapFormat.YJCANONICAL, ContentType.SVG, null,removedType, resolveOffset(currentOffset()));
            } else {
                return new PositionEntry( PositionMapFormat.YJCANONICAL, ContentType.IMAGE, null,removedType, resolveOffset(currentOffset()));
            }
        } catch (KafException e) {
            throw new PositionMapException(ErrorCode.UNKNOWN_ERROR,"Exception while processing image container ",e);
        }
    }

    private PositionEntry buildKvgEntry() throws PositionMapException {

        return new PositionEntry( PositionMapFormat.YJCANONICAL, ContentType.IMAGE, null,
                                  0, resolveOffset(currentOffset()));
    }

    private PositionEntry buildTextEntry() throws PositionMapException {
        assert itemIterator != null;

        PositionEntry entry = null;
        int offset = currentOffset();

        // The position map is read once per container. reset clears the cache.
        if (cachedContent == null) {
            cachedContent = getPageContents();
        }

        // entryCount is zero both at the start of a container and right after a page break is
        // emitted, because hasNext2 clears it there.
        if (entryCount == 0) {
            offset = -1;
        }

        // First check if we have more entries for the modified content
        if (cachedContent.containsOffset(offset + 1)) {
            if (getEntryIterator().hasNext()) {
                PositionedItem item = getEntryIterator().next();
                PositionEntry target = item.getTarget();
                // Only ADDED entries are returned from the modified content here. A REMOVED entry
                // that comes first is consumed and dropped, and iteration falls through to the KFX
                // items.
                if (target.getRemovedType() == ChangeType.ADDED.ordinal()) {
                    // Each added character uses up one KFX item, so the item stream stays in step
                    // with the entries of the modified content.
                    advanceItem();
                    // check to see if the currentItem that was just advanced is a valid TEXT
                    // this prevents inflating the run length from whitespace.
                    boolean skiprun = false;
                    if (currentItem != null && currentItem.getKind() == StorageKind.TEXT) {
                        String td = EntityUtils.decodeHtmlEntity(currentItem.getValue());
                        skiprun = ((td == null) || EntityUtils.isBlankOrIgnorable(td));
                    }
                    // increment the run length unless it was blank text
                    if (!skiprun) {
                        ++currentRun;
                    }
                    // If the following offset is outside the modified content, stop the run.
                    int poffset = item.getOffset();
                    // The run ends when the next offset (entry offset + 1) lies outside the
                    // modified content. For example, added text at offsets 10 to 12 ends its run
                    // on the entry at 12, because 13 is not contained.
                    if (!cachedContent.containsOffset(poffset + 1)) {
                        // The finished run length moves to previousRun, which getPreviousRun
                        // exposes, and the counter then starts again from zero.
                        previousRun = currentRun;
                        currentRun = 0;
                    }
                    // pendingRun lets the next non-blank TEXT item keep previousRun once instead
                    // of clearing it.
                    pendingRun = true;
                    // If neither stream has anything left, the container is marked as finished so
                    // that hasNext2 stops reporting content.
                    if (getEntryIterator().hasNext() == false && itemIterator.hasNext() == false) {
                        imageEmitted = true;
                    }
                    return target;
                }
            }
        }

        while (itemIterator.hasNext()) {

            currentItem =  itemIterator.next();
            switch (currentItem.getKind()) {
                case TEXT:
                    entry =  new PositionEntry( PositionMapFormat.YJCANONICAL, ContentType.TEXT, EntityUtils.decodeHtmlEntity(currentItem.getValue()),
                                                0, resolveOffset(currentOffset()));
                    entryCount++;
                    String text = entry.getText();

                    // See if a valid run was ended.
                    if ((text != null) && (!EntityUtils.isBlankOrIgnorable(text))) {

                        // A pending run keeps the previous run length once;
                        // otherwise the previous run is reset.
                        if (pendingRun) {
                            pendingRun = false;
                        } else {
                            previousRun = 0;
                        }
                    }

                    break;

                case EMBEDDED_CONTAINER:

                    entryCount++;
                    // An embedded container breaks any run of added content, so both pending state
                    // and the previous run length are cleared.
                    pendingRun = false;
                    previousRun = 0;
                    embeddedSeen = true;

                    Page nestedContainer = currentItem.getContainer();
                    RenderType nestedLayout = nestedContainer.getLayout();


                    // COMPONENT and IMAGE containers are emitted as a single IMAGE entry. Every
                    // other layout is walked by a nested iterator.
                    boolean nestedToBeIterated = !(nestedLayout.equals(RenderType.COMPONENT)
                            || nestedLayout.equals(RenderType.IMAGE));

                    // We will recurse into nested container
                    if (nestedToBeIterated) {
                        try {
                            nestedIterator = new PositionMapIterator(book,
                                                             null,
                                                             pageContents,
                                                             useStringIds,
                                                             offsetResolver,
                                                             useTextIterator);

                            Stack<DumpValue> stack = new Stack<DumpValue>();

                            DumpValue v = new DumpValue();


                            // The nested iterator is seeded with one stack frame: a container
                            // iterator keyed "TEXT" or "CONTAINER" according to the nested layout.
                            v.value = book.getCatalog().containerIterator(nestedContainer);
                            v.key = (nestedLayout == RenderType.TEXT) ? "TEXT" : "CONTAINER";

                            stack.push(v);
                            nestedIterator.setStateStack(stack);
                        } catch (KafException e) {
                            throw new PositionMapException(
                                    ErrorCode.YJ_ITERATION_ERROR,
                                    "Exception while creating iterator for embedded container ", e);
                        }

                        // Make first call to iterator.
                        entry = nestedIterator.nextPosition();

                        // If nothing is present, reset.
                        if (entry == null){
                            nestedIterator = null;
                        }
                    }

                    // This is an image. Simply emit the image reference.
                    else {
                        // The offset is resolved against the nested container at 0, not against
                        // this container.
                        entry = new PositionEntry( PositionMapFormat.YJCANONICAL, ContentType.IMAGE, null,
                                0, resolveContainerOffset(nestedContainer,0));
                    }
                    break;

                default:
                    // The item iterator is expected to yield only TEXT and EMBEDDED_CONTAINER
                    // items. Any other kind fails validation.
                    Validate.isTrue( false, "Unexpected content type returned by KFX text iterator");
                    break;
            }

            // Only a TEXT or embedded-container step that yields an entry stops the loop. An
            // embedded container that produces nothing lets the next item be tried.
            if (entry != null){
                break;
            }
        }

        // We are done with all text, embedded containers, and image
        if ((itemIterator.hasNext() == false) && (nestedIterator == null)) {
            imageEmitted = true;
        }

        return entry;
    }

    /**
     * @return The current offset of the iterator immediately following the
     * current item.
     */
    public int currentOffset() {

        // Defer to nested iterator when needed.
        if (nestedIterator != null) {
            // While a nested container is being walked, the offset comes from the nested iterator
            // rather than from this container.
            return nestedIterator.getContainerCount();
        }

        // If this is the first entry, the current position is the top of the container.
        if (entryCount == 0){
            return 0;
        }

        if (currentItem == null ){
            return 0;
        }
        // Offset of the current item.
        return currentItem.getOffset();
    }

    public long getContainerId(){

        // If we are currently dealing with a nested iterator, we search in the nested container.
        if (nestedIterator != null) {
            // While nesting, the id comes from the nested iterator.
            return nestedIterator.getOffset();
        }

        return container.getPosition();
    }

    /**
     * Retrieves the Iterator over the position entries of the current
     * container.
     *
     * Note: the returned Iterator is mutable and should be used with care.
     *
     * @return the Iterator<{@link PositionedItem}>.
     */
    public Iterator<PositionedItem> getEntryIterator()
        throws PositionMapException
    {
        // The iterator is created lazily and shared, so each call advances the same position.
        // start sets it back to null for each container.
        if (entryIterator != null) {
            return entryIterator;
        }
        return entryIterator = getPageContents().iterator();
    }

    /**
     * Retrieves contents of the current container from the book map. If it
     * finds none, returns guard contents with container id -1 instead.
     */
    private PositionMap getPageContents() throws PositionMapException {
        // A missing container is equivalent to an empty container.
        if (container == null) {
            return new PositionMapImpl(Long.valueOf(-1L).toString());
        }
        String name = null;

        // Check for modifications
        try {
            // A container's modified content info replaces its book map entry entirely when it is
            // present.
            PositionMap modified = computeModifiedContent();
            if (modified != null) {
                return modified;
            }
        } catch (KafException ex) {
            throw new PositionMapException(ErrorCode.YJSDK_ERROR, ex.getMessage());
        }

        // Look up the container in the book map.
        name = null;
        PositionMap positionMap = null;

        // Convert the id to a string id
        if (useStringIds) {
            try {
                // With string ids, the container's position is turned into a name through the
                // book's symbol table before the map lookup.
                name = book.getNameOf(container.getPosition());
            } catch (KafException ex) {
                throw new PositionMapException(ErrorCode.SDK_CONTAINER_ERROR, ex.getMessage());
            }

        } else {
            // long ids accepted as is.
            name = Long.valueOf(container.getPosition()).toString();
        }

        // Look up the container in the book map.
        positionMap = pageContents.get(name);

        // If none, we'll assign guard contents to prevent NPE.
        if (positionMap != null) {
            return positionMap;
        }

        // If none found we will set container Id to -1
        return new PositionMapImpl(Long.valueOf(-1).toString());

    }

    private PositionMap computeModifiedContent() throws KafException {
        // Check for modifications which must be reflected in position informations.
        PropertyValueApi modifiedContentInfoProperty = container.getItem(ContentHelpers.keyFor(PropertyKey.MODIFIED_CONTENT_INFO));
        if (modifiedContentInfoProperty == null) {
            return null;
        }

        PropertyListApi modifiedContentInfoData = modifiedContentInfoProperty.asPropertyList();

        PropertyValueApi addedContentProperty = modifiedContentInfoData.get((ContentHelpers.keyFor(PropertyKey.ADDED_CONTENT)));
        PropertyValueApi removedContentProperty = modifiedContentInfoData.get((ContentHelpers.keyFor(PropertyKey.REMOVED_CONTENT)));

        PositionMap modifiedPageContents;

        // The map is keyed by the container's position. Added entries go in before removed ones,
        // and sort then orders them by offset.
        modifiedPageContents = new PositionMapImpl(Long.toString(container.getPosition()));

        if (addedContentProperty != null) {
            addModifications(addedContentProperty.getList(), modifiedPageContents, ChangeType.ADDED);
        }

        if (removedContentProperty != null) {
            addModifications(removedContentProperty.getList(), modifiedPageContents, ChangeType.REMOVED);
        }

        modifiedPageContents.sort();

        return modifiedPageContents;
    }

    /**
     * Inflates a single offset into one entry per character of the modified
     * text. Added characters get consecutive offsets, removed characters all
     * share the offset. Modified images and SVGs get one entry each.
     *
     * @param modificationDescriptions
     * @param modifiedPageContents
     * @param changeType
     * @throws KafException
     */
    private void addModifications(List<PropertyValueApi> modificationDescriptions,
                                  PositionMap modifiedPageContents,
                                  ChangeType changeType) throws KafException {

        for (PropertyValueApi ptyVal : modificationDescriptions) {
            PropertyListApi subPropList = ptyVal.asPropertyList();
            String contentType =  subPropList.get(ContentHelpers.keyFor(PropertyKey.MODIFIED_CONTENT_TYPE)).getString(book);
            int offset =  subPropList.get(ContentHelpers.keyFor(PropertyKey.MODIFIED_CONTENT_OFFSET)).getInt();

            String newSubValue;
            int newSubOffset;

            // Deal with any text changes.
            if (TextClass.TEXT.toString().equals(contentType)) {
                String content = subPropList.get(ContentHelpers.keyFor(PropertyKey.MODIFIED_CONTENT)).getString(book);
                // Iterate through the content, adding an offset entry for each
                // character.
                int len = content.length();
                for (int i = 0; i < len; ++i) {

                    // One entry is made per UTF-16 char, so a surrogate pair yields two entries.
                    String c = "" + content.charAt(i);
                    if (ChangeType.REMOVED.equals(changeType)){
                        newSubValue =  c;
                        // Removed characters all share the start offset. For example, removing
                        // "abc" at 5 gives three entries at offset 5.
                        newSubOffset = offset;
                        modifiedPageContents.addItem(newSubOffset,
                                new PositionEntry(PositionMapFormat.YJCANONICAL, ContentType.TEXT, newSubValue, changeType.ordinal()));
                    }

                    if (ChangeType.ADDED.equals(changeType)) {
                        newSubValue =  c;
                        // Added characters get consecutive offsets. For example, adding "abc" at 5
                        // gives entries at 5, 6 and 7.
                        newSubOffset = offset + i;
                        modifiedPageContents.addItem(newSubOffset,
                                new PositionEntry(PositionMapFormat.YJCANONICAL, ContentType.TEXT, newSubValue, changeType.ordinal()));
                    }
                }
            }

            // Deal with an image change.
            if (TextClass.NONTEXT.toString().equals(contentType)) {
                newSubOffset = offset;
                String subtype =  subPropList.get(ContentHelpers.keyFor(PropertyKey.MODIFIED_CONTENT_SUBTYPE)).getString(book);
                if ( GraphicType.IMAGE.toString().equals(subtype)) {
                    modifiedPageContents.addItem(newSubOffset,
                                                 new PositionEntry(PositionMapFormat.YJCANONICAL, ContentType.IMAGE,
                                                                   "", changeType.ordinal()));
                }

		// Add SVG entry types
                if (GraphicType.SVG.toString().equals(subtype)) {
                    modifiedPageContents.addItem(newSubOffset,
                                                 new PositionEntry(PositionMapFormat.YJCANONICAL, ContentType.SVG,
                                                                   "", changeType.ordinal()));
                }
            }
        }
    }

    /**
     * Look up the provided offset in the current container.
     *
     * @param offsetValue offset to look up.
     * @return resolved offset
     */
    private long resolveOffset( int offsetValue ) throws PositionMapException {
        return offsetResolver.lookupOffset(container, offsetValue);
    }

    /**
     * Look up the provided offset in the provided container.
     *
     * @param nested nested container.
     * @param offsetValue offset to look up.
     * @return resolved offset
     */
    private long resolveContainerOffset( Page nested, int offsetValue ) throws PositionMapException {
        return offsetResolver.lookupOffset(nested, offsetValue);
    }

    public boolean isDone(){
        // A container is done only if it had image or text content that is fully emitted and it
        // contained at least one embedded container.
        if ((hasImage && imageEmitted) && (embeddedSeen )) {
            return true;
        }
        return false;
    }

    /**
     * @return previousRun
     */
    public int getPreviousRun() { return previousRun; }

    /**
     * Number of entries seen so far.
     */
    private int entryCount;

    public void advanceItem() {
        // This does nothing once the items are exhausted, and currentItem then keeps the last
        // item.
        if (itemIterator.hasNext()) {
            currentItem = itemIterator.next();
            ++entryCount;
            // An embedded container that is skipped over here still counts as seen for isDone.
            if (currentItem.getKind() == StorageKind.EMBEDDED_CONTAINER){
                embeddedSeen = true;
            }
        }
    }
}

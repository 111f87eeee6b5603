package com.amazon.kaf.jni.adapters;

import com.amazon.kaf.error.KafException;
import com.amazon.kaf.kfx.ContentContainer;
import com.amazon.kaf.kfx.SlotMap;
import com.amazon.kaf.kfx.CatalogApi;
import com.amazon.kaf.kfx.DocumentModel;
import com.amazon.kaf.kfx.EmbeddedElementApi;
import com.amazon.kaf.kfx.EmbeddedFontApi;
import com.amazon.kaf.kfx.ImageContainerApi;
import com.amazon.kaf.kfx.InlineElementApi;
import com.amazon.kaf.kfx.InteractiveElementApi;
import com.amazon.kaf.kfx.KvgContainerApi;
import com.amazon.kaf.kfx.Metadata;
import com.amazon.kaf.kfx.NavigationContainerApi;
import com.amazon.kaf.kfx.NavigationUnitApi;
import com.amazon.kaf.kfx.ObjectFactoryApi;
import com.amazon.kaf.kfx.OffsetType;
import com.amazon.kaf.kfx.PageHandle;
import com.amazon.kaf.kfx.PageTemplateApi;
import com.amazon.kaf.kfx.Page;
import com.amazon.kaf.kfx.ParagraphElementApi;
import com.amazon.kaf.kfx.PathBundleApi;
import com.amazon.kaf.kfx.PositionApi;
import com.amazon.kaf.kfx.RangeApi;
import com.amazon.kaf.kfx.ResourceApi;
import com.amazon.kaf.kfx.RubyContentApi;
import com.amazon.kaf.kfx.SectionApi;
import com.amazon.kaf.kfx.UnicodeBufferApi;
import com.amazon.kaf.kfx.StorylineApi;
import com.amazon.kaf.kfx.StyleApi;
import com.amazon.kaf.kfx.StyleEnums;
import com.amazon.kaf.kfx.StyleEventApi;
import com.amazon.kaf.kfx.TextContainerApi;
import com.amazon.kaf.kfx.TextElementApi;
import com.amazon.kaf.kfx.IndexedValueApi;
import com.amazon.kaf.kfx.VideoElementApi;
import com.amazon.kaf.values.IndexedValue;

import java.nio.charset.Charset;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

/**
 * Represents an object factory where it is possible to create new instances.
 */
public class ObjectFactory extends JNIHandle implements ObjectFactoryApi
{
    
    /**
     * The owner is stored but is not read by any method of this class.
     */
    private final DocumentModel owner;

    /**
     * Constructor
     *
     * @param handle native object handle
     */
    ObjectFactory(long handle, DocumentModel in_owner)
    {
        super(handle);
        owner = in_owner;
    }
    
    /**
     * Creates an empty PageTemplate object.
     *
     * @return an empty PageTemplate object
     * @throws KafException
     */
    @Override
    public PageTemplateApi getPageTemplate() throws KafException
    {
        long pageTemplateHandle = getNativePageTemplateHandle();
        if (pageTemplateHandle != 0L)
            return new PageTemplate(pageTemplateHandle);
        
        return null;
    }

    /**
     * Creates an empty Section object.
     *
     * @return an empty Section object
     * @throws KafException
     */
    @Override
    public SectionApi getSection() throws KafException
    {
        long sectionHandle = getNativeSectionHandle();
        if (sectionHandle != 0L)
            return new Section(sectionHandle);
        
        return null;
    }

    /**
     * Creates an empty Storyline object.
     *
     * @return an empty Storyline object
     * @throws KafException
     */
    @Override
    public StorylineApi getStoryline() throws KafException
    {
        long storylineHandle = getNativeStorylineHandle();
        if (storylineHandle != 0L)
            return new Storyline(storylineHandle);
        
        return null;
    }

    /**
     * Creates an empty ImageContainer object.
     *
     * @return an empty ImageContainer object
     * @throws KafException
     */
    @Override
    public ImageContainerApi getImageContainer() throws KafException
    {
        long imageContainerHandle = getNativeImageContainerHandle();
        if (imageContainerHandle != 0L)
            return new ImageContainer(imageContainerHandle);
        
        return null;
    }

    /**
     * Creates an empty Container object.
     *
     * @return an empty Container object
     * @throws KafException
     */
    @Override
    public Page getContainer() throws KafException
    {
        long containerHandle = getNativeContainerHandle();
        if (containerHandle != 0L)
            return new Container(containerHandle);
        
        return null;
    }

    @Override
    public Page getContainer(EmbeddedElementApi element) throws KafException
    {
        // The element must be an EmbeddedElement proxy; its native container is looked up, and
        // null is returned if it has none.
        long handle = getNativeContainerHandle(((EmbeddedElement)element).getHandle());
        if (handle != 0L)
            return new Container(handle);
        return null;
    }


    /**
     * Creates an empty AuxiliaryData object.
     *
     * @return an empty AuxiliaryData object
     * @throws KafException
     */
    @Override
    public SlotMap getAuxData(boolean contentParagraph) throws KafException
    {
        // The contentParagraph argument is ignored; the native factory takes no flag.
        long auxDataHandle = getNativeAuxDataHandle();
        if (auxDataHandle != 0L)
            return new AuxiliaryData(auxDataHandle);
        
        return null;
    }

    /**
     * Creates an empty TextContainer object.
     *
     * @return an empty TextContainer object
     * @throws KafException
     */
    @Override
    public TextContainerApi getTextContainer(boolean contentParagraph) throws KafException
    {
        // The contentParagraph argument is ignored here too.
        long textContainerHandle = getNativeTextContainerHandle();
        if (textContainerHandle != 0L)
            return new TextContainer(textContainerHandle);
        
        return null;
    }

    /**
     * Creates an empty StyleEvent object.
     *
     * @return an empty StyleEvent object
     * @throws KafException
     */
    @Override
    public StyleEventApi getStyleEvent(int charPosition, int length) throws KafException
    {
        long styleEventHandle = getNativeStyleEventHandle(charPosition, length);
        if (styleEventHandle != 0L)
            return new StyleEvent(styleEventHandle);
        
        return null;
    }

    /**
     * Creates an empty NavigationContainer object.
     *
     * @return an empty NavigationContainer object
     * @throws KafException
     */
    @Override
    public NavigationContainerApi getNavigationContainer(StyleEnums.NavigationType in_navigationType) throws KafException
    {
        long navigationContainerHandle = getNativeNavigationContainerHandle(in_navigationType.getValue());
        if (navigationContainerHandle != 0L)
            return new NavigationContainer(navigationContainerHandle);
        
        return null;
    }

    /**
     * Creates a NavigationUnit object for the given position.
     *
     * @return a NavigationUnit object
     * @throws KafException
     */
    @Override
    public NavigationUnitApi getNavigationUnit(PositionApi position) throws KafException
    {
        long navigationUnitHandle = getNativeNavigationUnitHandle(((Position)position).getHandle());
        if (navigationUnitHandle != 0L)
            return new NavigationUnit(navigationUnitHandle);
        
        return null;
    }

    /**
     * Not supported.
     * @return always null
     * @throws KafException
     */
    @Override
    public Metadata getMetadata() throws KafException {
        return null;
    }

    /**
     * Not supported.
     * @return always null
     * @throws KafException
     */
    @Override
    public CatalogApi getCatalog() throws KafException {
        return null;
    }

    /**
     * Not supported.
     *
     * @return always null
     * @throws KafException
     */
    @Override
    public RangeApi getRange(long start, long end) throws KafException
    {
        return null;
    }

    /**
     * Creates an empty Style object.
     *
     * @return an empty Style object
     * @throws KafException
     */
    @Override
    public StyleApi getStyle() throws KafException
    {
        long styleHandle = getNativeStyle();
        if (styleHandle != 0L)
            return new Style(styleHandle);
        
        return null;
    }

    /**
     * Creates an empty Anchor object.
     *
     * @return an empty Anchor object
     * @throws KafException
     */
    @Override
    public ContentContainer getAnchor() throws KafException
    {
        long anchorHandle = getNativeAnchorHandle();
        if (anchorHandle != 0L) {
            ContentContainer anchor = new Anchor(anchorHandle);
            // The anchor must be initialized before it is returned, so callers never see an
            // uninitialized anchor.
            anchor.initializeAnchor();
            return anchor;
        }
        
        return null;
    }

    /**
     * Creates a position object.
     * @return the position object
     */
    @Override
    public PositionApi createPosition(long ownerId, OffsetType offset)
    {
        // The offset must be an Offset proxy from this package; ownerId is passed through
        // unchanged.
        long pos_handle = getNativePosition(ownerId, ((Offset)offset).getHandle());
        if (pos_handle != 0L)
            return new Position(pos_handle);
        
        return null;
    }


    /**
     * Creates an offset object from an id.
     * @return the offset object
     */
    @Override
    public OffsetType createOffset(long id)
    {
        long offset = getNativeOffset(id);
        if (offset != 0L)
            return new Offset(offset);
        
        return null;
    }


    /**
     * Creates an offset object from a point.
     * @return the offset object
     */
    @Override
    public OffsetType createOffset(double x, double y)
    {
        long offset = getNativeOffset(x, y);
        if (offset != 0L)
            return new Offset(offset);
        
        return null;
    }

    /**
     * Creates an empty Resource object.
     *
     * @return an empty Resource object
     * @throws KafException
     */
    @Override
    public ResourceApi getResource() throws KafException
    {
        long resourceHandle = getNativeResourceHandle();
        if (resourceHandle != 0L)
            return new Resource(resourceHandle);
        
        return null;
    }

    /**
     * Creates an empty Font object.
     *
     * @return an empty Font object
     * @throws KafException
     */
    @Override
    public EmbeddedFontApi getFont() throws KafException
    {
        long fontHandle = getNativeFontHandle();
        if (fontHandle != 0L) {
            EmbeddedFont f = new EmbeddedFont(fontHandle);
            // The font is initialized before it is handed out, in the same way as anchors.
            f.initializeFont();
            return f;
        }

        return null;
    }

    /**
     * Creates a container iterator.
     *
     * @return a container iterator
     * @throws KafException
     */
    @Override
    public PageHandle getContainerIterator(StorylineApi storyline) throws KafException
    {
        long handle = getNativeContainerIterHandle(((Storyline)storyline).getHandle());
        if (handle != 0L)
            return new ContainerIterator(handle);
        
        return null;
    }

    /**
     * Creates a container iterator from a seed.
     *
     * @return a container iterator
     * @throws KafException
     */
    @Override
    public PageHandle getContainerIterator(Page seed) throws KafException
    {
        // The iterator is seeded with the seed page's parent container, not the page itself; the
        // parent must be a Container or the cast throws.
        Container parent = (Container)seed.getParent();

        long handle = getNativeContainerIterHandleForSeed(parent.getHandle());
        if (handle != 0L)
            return new ContainerIterator(handle);
        
        return null;
    }

    /**
     * Creates a container iterator.
     *
     * @return a container iterator
     * @throws KafException
     */
    @Override
    public PageHandle getContainerIterator(StorylineApi storyline, Page seed) throws KafException
    {
        Container parent = (Container)seed.getParent();
        
        long handle = getNativeContainerIterHandle(((Storyline)storyline).getHandle(), parent.getHandle());
        if (handle != 0L)
            return new ContainerIterator(handle);
        
        return null;
    }

    /**
     * Not supported; always throws a RuntimeException.
     * <br>
     * @param text
     */
    @Override
    public TextElementApi createTextElement(String text) {
        throw new RuntimeException("createTextElement has been deprecated");
    }

    /**
     * Creates a SharedUnicodeBuffer object holding the given text.
     * <br>
     * @param text
     * @return a SharedUnicodeBuffer object
     */
    @Override
    public UnicodeBufferApi createSharedBuffer(String text) {
        // The text is passed to native code as UTF-8 bytes; a null text throws
        // NullPointerException before the native call.
        byte buf[] = text.getBytes(Charset.forName("UTF-8"));
        long handle = getNativeSharedBufferHandle(buf);
        if (handle != 0L)
            return new SharedUnicodeBuffer(handle);
        
        return null;
    }


    /**
     * Not supported; always throws a RuntimeException.
     * <br>
     * @param parent
     */
    @Override
    public EmbeddedElementApi createEmbeddedElement(Page parent) {
        throw new RuntimeException("createEmbeddedElement metod is deprecated");
    }

    @Override
    public String insertResourceStream(String filePath) {
        return this.insertNativeResourceStream(filePath);
    }

    @Override
    public InlineElementApi createInlineElement(Page parent) throws KafException
    {
        // The inline element is created in the parent container of the given page, not in the page
        // itself.
        long handle = createNativeInlineElement(((Container)parent.getParent()).getHandle());
        if (handle != 0L)
            return new InlineElement(handle);
        
        return null;
    }

    /**
     * Explicitly delete the object
     */
    @Override
    public void dispose() {
        deleteNativeObject();
    }
    
    @Override
    public VideoElementApi createVideoElement(ResourceApi resource) {
        long handle;
        // A null resource is sent as the zero handle, so native code creates the element without a
        // resource.
        if( resource != null ) {
            handle = createVideoElementNative(((Resource)resource).getHandle());
        } else {
            handle = createVideoElementNative(0L);
        }
        
        if( handle != 0L) {
            return new VideoElement(handle);
        }
        
        return null;
    }    

    
    @Override
    public InteractiveElementApi createInteractiveElement(StyleEnums.InlineElementType type,  ResourceApi resource) {
        long handle;
        if( resource != null ) {
            // The enum value is narrowed to int for the native signature; a null resource is sent
            // as handle zero.
            handle = createInteractiveElementNative((int)type.getValue(), ((Resource)resource).getHandle());
        } else {
            handle = createInteractiveElementNative((int)type.getValue(), 0L);
        }
        
        if( handle != 0L) {
            return new InteractiveElement(handle);
        }
        
        return null;
    }
    
    /**
     * Creates a character iterator object
     *
     * @param textContainer a TextContainer object the iterator will traverse over
     * @return returns a character iterator object
     */
    @Override
    public ListIterator<IndexedValueApi> getCharacterIterator(TextContainerApi textContainer) 
    throws KafException
    {
        // A null container or null paragraph list gives null, not an empty iterator.
        if (textContainer == null) {
            return null;
        }                
        List<ParagraphElementApi> paragraphs = textContainer.getParagraphs();
        if (paragraphs == null) {
            return null;
        }
        List<IndexedValueApi> table = new LinkedList<IndexedValueApi>();
        
        // Indexes run across all paragraphs; text adds one per code point and an embedded element
        // takes exactly one slot. For example, "ab" followed by an embedded element gives indexes
        // 0, 1 and 2.
        int index = 0;
        for (ParagraphElementApi block : paragraphs) {
            TextElementApi element;
            switch (block.getType()) {
            case TEXT:
                element = block.getElement();
                index = addTextCharacters(table, element.getText(), index);
                break;
            case EMBEDDED:  // a character corresponding to an embedded element
                table.add(new IndexedValue(index, getContainer(block.getEmbeddedElement())));
                ++index;
                break;
            // Paragraphs of other kinds, such as TEXT_BLOCK, add no entries and do not advance the
            // index.
            default:
                break;
            }
        }        
        ListIterator<IndexedValueApi> charIter = table.listIterator();
        
        return charIter;
    }

    /**
     * This helper method is used to parse the text string into multiple single Unicode characters
     * and it sets the character code into the table together with the appropriate index.
     */
    private int addTextCharacters(List<IndexedValueApi> table, String text, int index)
    {
        IndexedValueApi neuVal;
        int codePoint;
        
        final int length = text.length();
        
        // The loop steps by code point, so a surrogate pair takes one index. For example, "a"
        // followed by a character above U+FFFF gives indexes 0 and 1, not 0, 1 and 2.
        for (int counter = 0; counter < length; counter += Character.charCount(codePoint)) {            
            codePoint = text.codePointAt(counter);
            
            neuVal = new IndexedValue(index++, codePoint);
            table.add(neuVal);
        }
        return index;
    }

    @Override
    public KvgContainerApi getKvgContainer() throws KafException
    {
        long handle = getNativeKVGContainerHandle();
        if (handle != 0L)
            return new KVGContainer(handle);

        return null;
    }
    
    @Override
    public PathBundleApi createPathBundle() throws KafException
    {
    	long handle = createNativePathBundleHandle();
    	if (handle != 0L)
    		return new PathBundle(handle);
    	
    	return null;
    }

    @Override
    public RubyContentApi createRubyContent() throws KafException
    {
        long handle = createNativeRubyContentHandle();
        if (handle != 0L) {
            return new RubyContent(handle);
        }
        return null;
    }
    
    private native void deleteNativeObject();
    
    private native long getNativeAuxDataHandle();
    
    private native long getNativeContainerHandle();
    private native long getNativeContainerHandle(long embHandle);
    
    private native long getNativeAnchorHandle();
    private native long getNativeResourceHandle();
    
    private native long createNativeStyleHandle();
    
    private native long getNativeSectionHandle();
    private native long getNativeStorylineHandle();
    private native long getNativeTextContainerHandle();
    private native long getNativeImageContainerHandle();
    private native long getNativePageTemplateHandle();

    private native long getNativeTextElement(byte[] text);
    private native long getNativeSharedBufferHandle(byte[] buf);
    private native long getNativeContainerIterHandle(long stovyHandle);
    private native long getNativeContainerIterHandle(long stovyHandle, long seed);
    private native long getNativeContainerIterHandleForSeed(long seed);
    
    private native long getNativeNavigationContainerHandle(long type);
    private native long getNativeNavigationUnitHandle(long pos_handle);
    private native long getNativeStyleEventHandle(int charPosition, int length);
    
    private native long getNativeOffset(long id);
    private native long getNativeOffset(double x, double y);
    
    private native long getNativePosition(long id, long offset_handle);
    private native long getNativeStyle();
    
    private native String insertNativeResourceStream(String filePath);
    
    private native long getNativeFontHandle();
    
    private native long createVideoElementNative(long resourceHandle);
    private native long createInteractiveElementNative(int inline_element_type, long resourceHandle);
    
    private native long createNativeInlineElement(long containerHandle);    
    
    private native long getNativeKVGContainerHandle();
    
    private native long createNativePathBundleHandle();
    
    private native long createNativeRubyContentHandle();
}

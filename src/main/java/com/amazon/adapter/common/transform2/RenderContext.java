package com.amazon.adapter.common.transform2;

import com.amazon.adapter.common.conversion2.ConversionContext;
import com.amazon.adapter.common.conversion2.StoryContext;
import com.amazon.adapter.common.conversion2.ZoomPairTracker;
import com.amazon.adapter.common.conversion.ContainerLinkMap;
import com.amazon.adapter.common.conversion.PageData;
import com.amazon.adapter.html.style.ResourceKey;
import com.amazon.adapter.html.style.StyledNode;
import com.amazon.reflow.layout.Section;
import com.amazon.document.model.enums.PageLayout;
import com.amazon.model.dictionary.DictionaryEntry;
import com.amazon.yj.o.notes.Footnote;
import com.amazon.error.CheckedLoggingException;
import com.amazon.style.IdGenerator;

import java.util.ArrayList;
import java.util.List;

/**
 * State shared while rendering the nodes of a document.
 */
public class RenderContext {

    private final ConversionContext bookContext;

    /**
     * Active content section; replaced by each createSection call and null until the first one.
     */
    private StoryContext storyContext;

    private ResourceKey link;

    /**
     * Currently active zoom pair tracker.
     */
    private ZoomPairTracker zoomPairTracker = null;

    /**
     * Currently active resource item.
     */
    private PageData resource;

    private PageLayout pageLayout = null;

    private boolean fullPage;
    /**
     * Counter kept by pushNesting and popNesting; isNested is true while it is above zero, so the
     * calls must stay paired.
     */
    private int nestingDepth;

    private boolean suppressed = false;

    /**
     * -1 until setIndex is called.
     */
    private int index = -1;
    private boolean inline;

    private List<String> classes;
    private boolean trailingBreak;
    private ContainerLinkMap containerLinks;
    private boolean dropCap;
    private boolean spread;
    private boolean am;
    private final List<DictionaryEntry> dictionaryEntries = new ArrayList<DictionaryEntry>();

    public void setTrailingBreak(boolean trailingBreak)
{
        this.trailingBreak = trailingBreak;
    }

    public boolean isTrailingBreak()
    {
        return trailingBreak;
    }

    public boolean isInline()
{
        return inline;
    }

    public void setInline(boolean inline)
{
        this.inline = inline;
    }

    public List<String> getClasses()
{
        return classes;
    }

    public void setClasses(List<String> classes)
{
        this.classes = classes;
    }

    public ContainerLinkMap getContainerLinks()
    {
        return containerLinks;
    }

    public void setFullPage(boolean fullPage)
{
        this.fullPage = fullPage;
    }

    public int getIndex()
{
        return index;
    }

    public void setIndex(int index)
{
        this.index = index;
    }

    public boolean isFullPage()
{
        return fullPage;
    }

    public ZoomPairTracker getZoomPairTracker()
{
        return zoomPairTracker;
    }


    /**
     * Footnotes collected in this context; created on first use.
     */
    private List<Footnote> footnotes = null;

    /**
     * Resolves the link of the node's href against the current resource.
     *
     * @param currentResource Resource the node belongs to
     * @param styled Node holding the link
     * @throws CheckedLoggingException 
     */
    public void resolveLink(String currentResource, StyledNode styled) throws CheckedLoggingException
    {
        String href = styled.getAttributes().get("href");
        // The result replaces the active link; it may be null, which setLinkActive tolerates.
        link = bookContext.getHyperlinkResolver().createLink(currentResource, href);
    }

    /**
     * Set whether the link is active.
     * 
     * @param active Whether link is known to be active.
     */
    public void setLinkActive(boolean active)
    {
        if (link != null)
        {
            // Has no effect when no link is active.
            link.setResolved(active);
        }
    }

    public void setLink(ResourceKey textLink)
    {
        this.link = textLink;
    }

    /**
     * Clear currently active link context.
     */
    public void clearLink()
    {
        this.link = null;
    }

    /**
     * @return Currently active link
     */
    public ResourceKey getLink()
    {
        return link;
    }


    /**
     * Create a new content section.
     */
    public Section createSection()
    {
        // The generated id keeps section names distinct, such as a section named "section-"
        // followed by that id.
        Section newSection = bookContext.getBookFactory().createSection("section-" + IdGenerator.generateId());

        StoryContext sectionContext = new StoryContext(this, newSection);

        // The section is appended to the book order at creation, so sections are ordered
        // by creation time.
        bookContext.getOrder().addSection(sectionContext.getSection());

        // the new one is set as active
        this.storyContext = sectionContext;

        return newSection;
    }

    public void createZoomPairTracker()
    {
        zoomPairTracker = new ZoomPairTracker(bookContext);
    }

    /**
     * @return Currently active content section.
     */
    public StoryContext getStoryContext()
{
        return storyContext;
    }

    /**
     * @return the bookContext
     */
    public ConversionContext getBookContext()
{
        return bookContext;
    }

    public RenderContext(ConversionContext bookContext)
{
        this.bookContext = bookContext;

        // set up defaults
        this.link = null;
        this.storyContext = null;
        this.fullPage = false;
        this.nestingDepth = 0;
        this.inline = false;
        this.classes = new ArrayList<String>();
        this.containerLinks = new ContainerLinkMap();
    }

    public void setResource(PageData page)
    {
        this.resource = page;
    }

    public PageData getResource()
{
        return this.resource;
    }

    public void setPageLayout(PageLayout pageLayout)
{
        this.pageLayout = pageLayout;
    }

    public PageLayout getPageLayout()
{
        return pageLayout;
    }

    public void pushNesting()
    {
        this.nestingDepth += 1;
    }

    public boolean isNested()
    {
        return this.nestingDepth > 0;
    }

    public void popNesting()
    {
        // Not clamped; an unpaired pop drives the depth below zero and isNested stays false until
        // enough pushes.
        this.nestingDepth -= 1;
    }

    public void setSuppressed(boolean b)
    {
        this.suppressed = b;
    }

    public boolean isSuppressed()
{
        return suppressed;
    }



    /**
     * @param footnote Footnote to add
     */
    public void addFootnote(Footnote footnote)
    {
        if (footnotes == null)
            {
                footnotes = new ArrayList<Footnote>();
                // The first footnote also marks the book as having footnotes; later ones only
                // append.
                bookContext.getAppInfo().setHasFootnotes(true);
            }
        footnotes.add(footnote);
    }

    /**
     * @return the footnotes
     */
    public List<Footnote> getFootnotes()
{
        return footnotes;
    }

    public void clearFootnotes()
{
        // Does nothing if no footnote was ever added, because the list is still null.
        if (footnotes != null)
            {
                footnotes.clear();
            }
    }

    public void setDropCap(boolean dropCap)
    {
        this.dropCap = dropCap;
    }

    public void setSpread(boolean spread)
    {
        this.spread = spread;
    }

    public void setAm(boolean am)
    {
        this.am = am;
    }

    /**
     * Dictionary entries read so far, kept until the term list that follows them is written.
     */
    public void addDictionaryEntry(DictionaryEntry entry)
    {
        dictionaryEntries.add(entry);
    }

    public List<DictionaryEntry> getDictionaryEntries()
    {
        return dictionaryEntries;
    }

    public void clearDictionaryEntries()
    {
        dictionaryEntries.clear();
    }
}

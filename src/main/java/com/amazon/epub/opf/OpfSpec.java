package com.amazon.epub.opf;

import com.amazon.q.a.publication.PublicationMetadata;

import java.util.List;

/**
 * Spec class for creating OPF artifacts.
 */
public class OpfSpec {

    /**
     * OPF file name
     */
    private String fileName;

    /** List of pages added as part of the manifest */
    private List<String> pages;

    /**
     * NCX file path
     */
    private String ncxPath;

    /**
     * Cover image file path
     */
    private String coverPath;

    /**
     * Publication metadata
     */
    private PublicationMetadata book;

    /**
     * Source written to dc:Source
     */
    private String source;

    /**
     * TOC file path
     */
    private String tocPath;

    /** Is start field included in the TOC */
    private boolean startIncluded;

    public String getFileName() {
        return fileName;
    }

    /**
     * Only the name matters here: the OPF, cover JPEG and EPUB names are derived from it by
     * swapping the extension, so "book.html" yields "book.opf", "book.jpeg" and "book.epub".
     */
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public List<String> getPages() {
        return pages;
    }

    /**
     * Order matters: the writer numbers pages from one in list order, so the first entry becomes
     * html1 in both manifest and spine. Must not be null when the OPF is written.
     */
    public void setPages(List<String> pages) {
        this.pages = pages;
    }

    public String getNcxPath() {
        return ncxPath;
    }

    /**
     * A null path leaves out the ncx manifest item, the spine toc attribute and the guide.
     */
    public void setNcxPath(String ncxPath) {
        this.ncxPath = ncxPath;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public PublicationMetadata getBook() {
        return book;
    }

    public void setBook(PublicationMetadata book) {
        this.book = book;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getTocPath() {
        return tocPath;
    }

    /**
     * Used for the guide hrefs; it must be non-null whenever the start flag is set, since the
     * guide then reads it unconditionally.
     */
    public void setTocPath(String tocPath) {
        this.tocPath = tocPath;
    }

    public void setStartIncluded(boolean startIncluded) {
        this.startIncluded = startIncluded;
    }

    public boolean isStartIncluded() {
        return this.startIncluded;
    }
}

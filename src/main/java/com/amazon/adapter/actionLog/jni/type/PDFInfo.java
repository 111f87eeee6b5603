/*
 * Locates a fixup in a PDF by file name, page number and the bound region on that page. All three
 * fields are mutable through setters, and equals and hashCode both use all three.
 */
package com.amazon.adapter.actionLog.jni.type;

import org.apache.commons.lang.builder.HashCodeBuilder;

public class PDFInfo {

    private String mPdfFileName;

    private int mPageNumber;

    private BoundInfo mBoundInfo;

    public PDFInfo(int pageNumber, String pdfFileName, BoundInfo boundInfo) {
        this.mPageNumber = pageNumber;
        this.mPdfFileName = pdfFileName;
        this.mBoundInfo = boundInfo;
    }

    public String getPdfFileName() {
        return mPdfFileName;
    }

    public void setPdfFileName(String pdfFileName) {
        this.mPdfFileName = pdfFileName;
    }

    public int getPageNumber() {
        return mPageNumber;
    }

    public void setPageNumber(int pageNumber) {
        this.mPageNumber = pageNumber;
    }

    public BoundInfo getBoundInfo() {
        return mBoundInfo;
    }

    public void setBoundInfo(BoundInfo boundInfo) {
        this.mBoundInfo = boundInfo;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof PDFInfo)) {
            return false;
        }
        PDFInfo pdfInfo = (PDFInfo) obj;
        // The page number is compared first. The file name and bound info are then compared with
        // their own equals, which BoundInfo defines over its type and four coordinates.
        return (this.getPageNumber() == pdfInfo.getPageNumber()
                && this.getPdfFileName().equals(pdfInfo.getPdfFileName())
                && this.getBoundInfo().equals(pdfInfo.getBoundInfo()));
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(17, 37).append(mPageNumber).append(mPdfFileName).append(mBoundInfo).toHashCode();
    }
}

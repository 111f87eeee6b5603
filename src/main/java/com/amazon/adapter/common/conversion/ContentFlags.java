/*
 * Holds book-wide layout and content flags together with per-document position state (offset,
 * progress and label). Each value is set and read through its own setter and getter; there is no
 * validation and no coupling between flags, with two exceptions. One section slot is shared by the
 * cover, source-info and add-section calls. The base URL field is also returned as the EPUB
 * version. clear() resets only the position state, so the flags survive from one document to the
 * next.
 */
package com.amazon.adapter.common.conversion;

import annotation.Accessor;
import com.amazon.reflow.layout.Section;
import com.amazon.h.constants.ViewType;

/**
 * Content Flags for the entire book.
 */

public class ContentFlags {
	/**
	 * Fields the constructor leaves out, such as offset, hasVideo, the panel flags and the cache
	 * flags, start at Java's defaults of false, 0 or null.
	 */
	private boolean fixedLayout;
	private boolean doublePage;
	private long offset;
	private boolean disabled;
	private boolean scripted;
	private boolean overlay;
	private boolean scrollable;
	private String label;
	private long progress;
	private boolean pinned;
	/**
	 * One slot backs getSourceInfo and getCoverSection, so whichever of setSourceInfo,
	 * setCoverSection or addSection ran last decides what both getters return.
	 */
	private Section coverSection;
    private boolean locked;
    /**
     * Starts as ViewType.CONTENT_DEFINED rather than null, so getLayoutPolicy returns that until
     * setLayoutPolicy is called.
     */
    private ViewType layoutPolicy;

	/**
	 * Read back both by getBaseUrl and by getEpubVersion, so setting one sets the other.
	 */
	private String baseUrl;
	private boolean fullScreen;
	private boolean rightToLeft;
	private boolean nonLinear;
	private boolean embedded;
	private boolean accessible;
	private boolean hasVideo;
	private boolean hasAudio;
	private boolean facingPage;
	private boolean runContentEnhancer;
	private boolean tocPresent;
	private boolean hasPopup;
	private boolean hasTextPopup;
	private boolean fixupInfoApplied;
	private boolean reflowTypeDetected;
	private boolean layoutBasedTranscoding;
	/**
	 * Written by setHasFixedRegions and read by hasHighResRasterizedContent; there is no setter
	 * under this field's own name.
	 */
	private boolean highResRasterizedContent;
	private boolean actionLog;
	private boolean convLogPreserved;
	private boolean panels;
	private boolean publisherPanels;
	private boolean dpsWithPanels;
	private boolean fpWithPanels;
	private boolean extraHierarchy;
	private boolean cacheEnabled;
	private boolean cacheable;
	private boolean extendedMetadata;
	/**
	 * Written by setFlag and reported by usesLayoutContainer.
	 */
	private boolean flag;

	/**
	 * Sets the listed fields to their starting values; layoutPolicy is the only one that does not
	 * start as false, zero or null.
	 */
	public ContentFlags() {
		fixedLayout = false;
		doublePage = false;;
		scrollable = false;
		pinned = false;
		locked = false;
		coverSection = null;
        layoutPolicy = ViewType.CONTENT_DEFINED;
		label = null;
		disabled = false;
		scripted = false;
		progress = 0;
		overlay = false;
		baseUrl = null;
		fullScreen = false;
		rightToLeft = false;
		nonLinear = false;
		embedded = false;
		accessible = false;
	}

	public long getOffset() {
		return offset;
	}

	public void setOffset(long offset) {
		this.offset = offset;
	}

	/**
	 * Resets the per-document position state: offset, progress and label.
	 */
	public void clear() {
		// Boolean flags, the stored section and the layout policy are left as they are, so one
		// instance can carry book-wide settings across several documents.
		offset = 0;
		progress = 0;
		label = null;
	}

	public boolean isDisabled() {
		return disabled;
	}

	public void setDisabled(boolean disabled) {
		this.disabled = disabled;
	}

	public boolean isDoublePage() {
		return this.doublePage;
	}
	
	public void setDoublePage(boolean dp) {
		this.doublePage = dp;
	}

	public boolean isScripted() {
		return scripted;
	}

	public void setScripted(boolean scripted) {
		this.scripted = scripted;

	}

	public boolean isOverlay() {
		return overlay;
	}

	public void setOverlay(boolean overlay) {
		this.overlay = overlay;

	}
	public long getProgress() {
		return progress;
	}

	public void setProgress(long progress) {
		this.progress = progress;
	}

	/**
	 * This is a plain long counter with no bound. For example, setProgress(10) followed by two
	 * calls gives 12, and clear() sets it back to 0.
	 */
	public void incrementProgress() {
		this.progress++;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setFixedLayout(boolean value) {
		fixedLayout = value;
	}
	
	public boolean isFixedLayout() {
		return this.fixedLayout;
	}

	public boolean isScrollable() {
		return this.scrollable;
	}

	public boolean isPinned() {
		return this.pinned;
	}

	/**
	 * This writes the same field as setCoverSection and addSection, so a later call to either one
	 * replaces this value.
	 */
	public void setSourceInfo(Section sectionInfo) {
		this.coverSection = sectionInfo;
	}
	
	public Section getSourceInfo() {
		return this.coverSection;
	}
	
	public void setScrollable(boolean flag) {
		this.scrollable = flag;
	}
	
	public void setPinned(boolean flag) {
		this.pinned = flag;
	}


    public void setLocked(boolean flag) {
        this.locked = flag;

    }

    public boolean isLocked() {
        return this.locked;
    }
	
    public void setLayoutPolicy(ViewType layoutPolicy) {
        this.layoutPolicy = layoutPolicy;
    }
    
    public ViewType getLayoutPolicy() {
        return this.layoutPolicy;
    }
	/**
	* @return the baseUrl
	*/
	public String getBaseUrl() {
		return baseUrl;
	}
	/**
	* @param baseUrl the baseUrl to set
	*/
	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	/**
	* @return the fullScreen
	*/
	public boolean isFullScreen() {
		return fullScreen;
	}

	public void setFullScreen(boolean full) {
		this.fullScreen = full;
	}

	/**
	 * @return the rightToLeft
	 */
	@Accessor
	public boolean isRightToLeft() {
		return rightToLeft;
	}

	/**
	 * @param rightToLeft the rightToLeft to set
	 */
	@Accessor
	public void setRightToLeft(boolean rightToLeft) {
		this.rightToLeft = rightToLeft;
	}

	/**
	 * @return the nonLinear
	 */
	@Accessor
	public boolean isNonLinear() {
		return nonLinear;
	}

	/**
	 * @param nonLinear the nonLinear to set
	 */
	@Accessor
	public void setNonLinear(boolean nonLinear) {
		this.nonLinear = nonLinear;
	}

	/**
	 * @return the embedded
	 */
	@Accessor
	public boolean isEmbedded() {
		return embedded;
	}

	/**
	 * @param embedded the embedded to set
	 */
	@Accessor
	public void setEmbedded(boolean embedded) {
		this.embedded = embedded;;
	}
	
	
	/**
	 * @return the accessible
	 */
	@Accessor
	public boolean isAccessible() {
		return accessible;
	}

	/**
	 * @param accessible the accessible to set
	 */
	@Accessor
	public void setAccessible(boolean accessible) {
		this.accessible = accessible;
	}

	public boolean hasVideo() {
		return hasVideo;
	}

	public void setHasVideo(boolean argHasVideo) {
		hasVideo = argHasVideo;
	}

	public boolean hasAudio() {
		return hasAudio;
	}

	public void setHasAudio(boolean argHasAudio) {
		hasAudio = argHasAudio;
	}

	/**
	 * This reports whatever setFacingPage last stored; the getter and setter use different names
	 * for the same field.
	 */
	public boolean hasFacingPages() {
		return facingPage;
	}

	public void setFacingPage(boolean argFacingPage) {
		facingPage = argFacingPage;
	}

	public boolean runContentEnhancer() {
		return runContentEnhancer;
	}

	public void setRunContentEnhancer(boolean argRunContentEnhancer) {
		runContentEnhancer = argRunContentEnhancer;
	}

	/**
	 * This reports the value passed to setTocPresent, which is false until that setter is called.
	 */
	public boolean hasNavToc() {
		return tocPresent;
	}

	public void setTocPresent(boolean argTocPresent) {
		tocPresent = argTocPresent;
	}

	public boolean hasPopups() {
		return hasPopup;
	}

	public void setHasPopup(boolean argHasPopup) {
		hasPopup = argHasPopup;
	}

	public void setHasTextPopup(boolean argHasTextPopup) {
		hasTextPopup = argHasTextPopup;
	}

	public void setFixupInfoApplied(boolean argFixupInfoApplied) {
		fixupInfoApplied = argFixupInfoApplied;
	}

	public void setReflowTypeDetected(boolean argReflowTypeDetected) {
		reflowTypeDetected = argReflowTypeDetected;
	}

	public boolean needsLayoutBasedTranscoding() {
		return layoutBasedTranscoding;
	}

	public boolean hasHighResRasterizedContent() {
		return highResRasterizedContent;
	}

	/**
	 * The name of the argument differs from the field it writes; hasHighResRasterizedContent
	 * returns this value.
	 */
	public void setHasFixedRegions(boolean argFixedRegions) {
		highResRasterizedContent = argFixedRegions;
	}

	public boolean hasActionLog() {
		return actionLog;
	}

	public boolean preservesConvLog() {
		return convLogPreserved;
	}

	public boolean hasPanels() {
		return panels;
	}

	public boolean hasPublisherPanels() {
		return publisherPanels;
	}

	public boolean isDpsWithPanels() {
		return dpsWithPanels;
	}

	public boolean isFpWithPanels() {
		return fpWithPanels;
	}

	public boolean hasExtraHierarchy() {
		return extraHierarchy;
	}

	/**
	 * The package version attribute, stored through setBaseUrl.
	 */
	public String getEpubVersion() {
		return baseUrl;
	}

	public boolean isCacheEnabled() {
		return cacheEnabled;
	}

	public boolean isCacheable() {
		return cacheable;
	}

	public boolean hasExtendedMetadata() {
		return extendedMetadata;
	}

	/**
	 * This returns the value from setFlag, which is false by default.
	 */
	public boolean usesLayoutContainer() {
		return flag;
	}

	public void setFlag(boolean argFlag) {
		flag = argFlag;
	}

	/**
	 * setSourceInfo and addSection set the same section.
	 */
	public void setCoverSection(Section section) {
		this.coverSection = section;
	}

	public Section getCoverSection() {
		return this.coverSection;
	}

	/**
	 * This does not add to a list of sections. It overwrites the single stored section, so after
	 * two calls only the second section remains.
	 */
	public void addSection(Section section) {
		this.coverSection = section;
	}
}

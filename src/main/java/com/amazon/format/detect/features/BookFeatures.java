/*
 * Collects metadata and layout flags for one book in a mutable bean that callers fill field by
 * field. A field counts as unset while it is a null or blank string, a null Boolean, -1 for the
 * two int indexes, or DEFAULT_VALUE for bookType. Only an unset field takes a new value. Authors
 * instead accumulate in a set, and the timestamp, language id, extended and compressed setters
 * overwrite every time. Getters return fields as stored, except that the Boolean flags read as
 * false when never set.
 */
package com.amazon.format.detect.features;

import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public class BookFeatures {
	
	/**
	 * bookType starts at this, and setBookType replaces it only while it still equals it. So
	 * setBookType("UNKNOWN") leaves the slot open, while setBookType(null) closes it, because null
	 * never equals DEFAULT_VALUE.
	 */
	private static final String DEFAULT_VALUE = "UNKNOWN";
	
	private String adult = null;
	/**
	 * Null until the first addAuthor, so getAuthorList2 returns null, not an empty set, for a book
	 * with no authors.
	 */
	private Set<String> authorList = null;
	private String bookType = DEFAULT_VALUE;
	private String contributor = null;
	private String description = null;
	
	// Dictionary related
	private String dictionaryShortName = null;
	private String dictionaryInLanguageTag = null;
	private String dictionaryOutLanguageTag = null;
	
	// Common
	private String imprint = null;
	private String isbn = null;
	/**
	 * Boolean objects rather than primitives so that null can mean never set; this lets a first
	 * explicit false lock the flag just as true would.
	 */
	private Boolean isDictionary = null;
	private Boolean fixedLayout = null;
	private Boolean isSample = null;
	private Boolean isZeroGutter = null;
	private Boolean isZeroMargin = null;
	private String language = null;
	private String primaryWritingMode = null;
	private String publisher = null;
	private String retailCurrency = null;
	private String retailPrice = null;
	private String review = null;
	private String rights = null;
	private String series = null;
	private String subject = null;
	private String subjectCode = null;
	private String title = null;
	private String edition = null;
	private String type = null;
	
	private String orientationLock;
	private String publishingDate;
	
	/**
	 * -1 marks unset for setTocIndex, so calling it with -1 changes nothing and leaves the slot
	 * open; contentType follows the same rule.
	 */
	private int tocIndex = -1;
	
	private int contentType = -1;
	
	/**
	 * Plain primitives start at 0 or false and have no unset marker; their setters always
	 * overwrite.
	 */
	private long timestamp;
	private boolean isCompressed;
	private boolean isExtended;
	private long languageId;
	
	@Override
	public String toString() {
		// Leaves out edition, timestamp, isCompressed and isExtended; the value shown for
		// getSource() is the series field.
		return String
				.format("BookFeatures [getAdult()=%s, getAuthorList()=%s, getBookType()=%s, getContributor()=%s, getDescription()=%s, getDictionartyShortName()=%s, getDictionaryInLanguageTag()=%s, getDictionaryOutLanguageTag()=%s, getImprint()=%s, getIsbn()=%s, getIsDictionary()=%s, getIsSample()=%s, getIsZeroGutter()=%s, getIsZeroMargin()=%s, getLanguage()=%s, getPrimaryWritingMode()=%s, getPublisher()=%s, getRetailCurrency()=%s, getRetailPrice()=%s, getReview()=%s, getRights()=%s, getSource()=%s, getSubject()=%s, getSubjectCode()=%s, getTitle()=%s, getType()=%s, isFixedLayout()=%s, getOrientationLock()=%s, getPublishingDate()=%s, getTocIndex()=%d,  getContentType()=%d, getLanguageID()=%d]",
						getAdult2(), getAuthorList2(), getBookType2(), getContributor2(), getDescription2(), getDictionaryShortName(),
						getDictionaryInLanguageTag2(), getDictionaryOutLanguageTag2(), getImprint2(), getIsbn2(), isDictionary(),
						isSample(), isZeroGutter(), isZeroMargin(), getLanguage2(), getPrimaryWritingMode2(), getPublisher2(),
						getRetailCurrency2(), getRetailPrice2(), getReview2(), getRights2(), getSource2(), getSubject2(),
						getSubjectCode2(), getTitle2(), getType2(), isFixedLayout2(), getOrientationLock2(), getPublishingDate2(),
						getTocIndex2(), getContentType2(), getLanguageId());
	}
	
	public String getAdult2() {
		return adult;
	}
	/**
	 * Returns the internal set itself, so a caller holding it can add or remove authors directly.
	 */
	public Set<String> getAuthorList2() {
		return authorList;
	}
	public String getBookType2() {
		return bookType;
	}
	public String getContributor2() {
		return contributor;
	}
	
	public String getDescription2() {
		return description;
	}
	
	public String getDictionaryShortName() {
		return dictionaryShortName;
	}
	
	public String getDictionaryInLanguageTag2() {
		return dictionaryInLanguageTag;
	}
	public String getDictionaryOutLanguageTag2() {
		return dictionaryOutLanguageTag;
	}
	public String getImprint2() {
		return imprint;
	}
	public String getIsbn2() {
		return isbn;
	}
	public boolean isDictionary() {
		return isDictionary == null ?  false : isDictionary.booleanValue();
	}
	public boolean isSample() {
		return isSample == null ?  false : isSample.booleanValue();
	}
	/**
	 * Returns a Boolean but never null: an unset flag comes back as false, so callers cannot tell
	 * unset from an explicit false.
	 */
	public Boolean isZeroGutter() {
		return isZeroGutter == null ? false : isZeroGutter.booleanValue();
	}
	public Boolean isZeroMargin() {
		return isZeroMargin == null ? false : isZeroMargin.booleanValue();
	}
	public String getLanguage2() {
		return language;
	}
	public String getPrimaryWritingMode2() {
		return primaryWritingMode;
	}
	public String getPublisher2() {
		return publisher;
	}
	public String getRetailCurrency2() {
		return retailCurrency;
	}
	public String getRetailPrice2() {
		return retailPrice;
	}
	public String getReview2() {
		return review;
	}
	public String getRights2() {
		return rights;
	}
	/**
	 * Returns the series field, which setSeries fills.
	 */
	public String getSource2() {
		return series;
	}
	public String getSubject2() {
		return subject;
	}
	public String getSubjectCode2() {
		return subjectCode;
	}
	public String getTitle2() {
		return title;
	}
	/**
	 * Returns the edition field, filled by setEdition; the series field is read through
	 * getSource2.
	 */
	public String getSeries() {
		return edition;
	}
	public String getType2() {
		return type;
	}
	public boolean isFixedLayout2() {
		return fixedLayout == null ? false : fixedLayout.booleanValue();
	}

	public String getOrientationLock2() {
		return orientationLock;
	}

	public String getPublishingDate2() {
		return publishingDate;
	}
	
	public int getTocIndex2() {
		return tocIndex;
	}

	public int getContentType2() {
		return contentType;
	}
	
	public long getTimestamp() {
		return timestamp;
	}
	
	public boolean isExtended() {
		return isExtended;
	}
	
	public boolean isCompressed() {
		return isCompressed;
	}
	
	public long getLanguageId() {
		return languageId;
	}
	
	// Most setters keep the first value set and ignore later calls.
	public void setAdult(String adult) {
		// isBlank treats null, empty and whitespace-only text alike, so after setAdult("  ") a
		// later setAdult("yes") still replaces it; the string setters below use the same test.
		if(StringUtils.isBlank(this.adult)) {
			this.adult = adult;
		}
	}

	/**
	 * A HashSet, so a repeated name is stored once and iteration order is not the order of the
	 * calls.
	 */
	public void addAuthor(String author) {
		if (authorList == null) {
			authorList = new HashSet<String>();
		}
		authorList.add(author);
	}

	public void setLanguage(String language) {
		if(StringUtils.isBlank(this.language)) {
			this.language = language;
		}
	}

	public void setBookType(String bookType) {
		if(DEFAULT_VALUE.equals(this.bookType)) {
			this.bookType = bookType;
		}
	}
	public void setContributor(String contributor) {
		if(StringUtils.isBlank(this.contributor)) {
			this.contributor = contributor;
		}
	}

	public void setDescription(String description) {
		if(StringUtils.isBlank(this.description)) {
			this.description = description;
		}
	}

	public void setDictionaryShortName(String shortName) {
		if(StringUtils.isBlank(this.dictionaryShortName)) {
			this.dictionaryShortName = shortName;
		}
	}

	public void setDictionaryInLanguageTag(String dictionaryInLanguageTag) {
		if(StringUtils.isBlank(this.dictionaryInLanguageTag)) {
			this.dictionaryInLanguageTag = dictionaryInLanguageTag;
		}
	}

	public void setDictionaryOutLanguageTag(String dictionaryOutLanguageTag) {
		if(StringUtils.isBlank(this.dictionaryOutLanguageTag)) {
			this.dictionaryOutLanguageTag = dictionaryOutLanguageTag;
		}
	}

	public void setFixedLayout(boolean fixedLayout) {
		// The first call fixes the flag either way: setFixedLayout(false) followed by
		// setFixedLayout(true) leaves it false.
		if(this.fixedLayout == null) {
			this.fixedLayout = Boolean.valueOf(fixedLayout);
		}
	}

	public void setImprint(String imprint) {
		if(StringUtils.isBlank(this.imprint)) {
			this.imprint = imprint;
		}
	}

	public void setIsbn(String isbn) {
		if(StringUtils.isBlank(this.isbn)) {
			this.isbn = isbn;
		}
	}

	public void setIsDictionary(boolean isDictionary) {
		if(this.isDictionary == null) {
			this.isDictionary = Boolean.valueOf(isDictionary);
		}
	}
	
	public void setIsSample(boolean isSample) {
		if(this.isSample == null) {
			this.isSample = Boolean.valueOf(isSample);
		}
	}
	
	public void setIsZeroGutter(boolean isZeroGutter) {
		if(this.isZeroGutter == null) {
			this.isZeroGutter = Boolean.valueOf(isZeroGutter);
		}
	}
	
	public void setIsZeroMargin(boolean isZeroMargin) {
		if(this.isZeroMargin == null) {
			this.isZeroMargin = Boolean.valueOf(isZeroMargin);
		}
	}
	
	public void setPrimaryWritingMode(String primaryWritingMode) {
		if(StringUtils.isBlank(this.primaryWritingMode)) {
			this.primaryWritingMode = primaryWritingMode;
		}
	}
	
	public void setPublisher(String publisher) {
		if(StringUtils.isBlank(this.publisher)) {
			this.publisher = publisher;
		}
	}
	
	public void setRetailCurrency(String retailCurrency) {
		if(StringUtils.isBlank(this.retailCurrency)) {
			this.retailCurrency = retailCurrency;
		}
	}
	
	public void setRetailPrice(String retailPrice) {
		if(StringUtils.isBlank(this.retailPrice)) {
			this.retailPrice = retailPrice;
		}
	}
	
	public void setReview(String review) {
		if(StringUtils.isBlank(this.review)) {
			this.review = review;
		}
	}
	
	public void setRights(String rights) {
		if(StringUtils.isBlank(this.rights)) {
			this.rights = rights;
		}
	}

	/**
	 * Fills the field returned by getSource2, not getSeries.
	 */
	public void setSeries(String series) {
		if(StringUtils.isBlank(this.series)) {
			this.series = series;
		}
	}
	
	public void setSubject(String subject) {
		if(StringUtils.isBlank(this.subject)) {
			this.subject = subject;
		}
	}
	
	public void setSubjectCode(String subjectCode) {
		if(StringUtils.isBlank(this.subjectCode)) {
			this.subjectCode = subjectCode;
		}
	}
	
	public void setTitle(String title) {
		if(StringUtils.isBlank(this.title)) {
			this.title = title;
		}
	}
	
	/**
	 * Fills the field returned by getSeries.
	 */
	public void setEdition(String edition) {
		if(StringUtils.isBlank(this.edition)) {
			this.edition = edition;
		}
	}
	
	public void setType(String type) {
		if(StringUtils.isBlank(this.type)) {
			this.type = type;
		}
	}

	public void setOrientationLock(String orientationLock) {
		if(StringUtils.isBlank(this.orientationLock)) {
			this.orientationLock = orientationLock;
		}
	}

	public void setPublishingDate(String publishingDate) {
		if(StringUtils.isBlank(this.publishingDate)) {
			this.publishingDate = publishingDate;
		}
	}

	public void setTocIndex(int tocIndex) {
		if (this.tocIndex == -1) {
			this.tocIndex = tocIndex;
		}
	}

	/**
	 * Same -1 rule as setTocIndex: setContentType(3) followed by setContentType(4) keeps 3.
	 */
	public void setContentType(int contentType) {
		if (this.contentType == -1) {
			this.contentType = contentType;
		}
	}
	
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	/**
	 * No unset marker, so the last call wins: setLanguageId(7) followed by setLanguageId(9) leaves
	 * 9.
	 */
	public void setLanguageId(long languageId) {
		this.languageId = languageId;
	}
	
	public void setExtended(boolean isExtended) {
		this.isExtended = isExtended;
	}

	public void setCompressed(boolean isCompressed) {
		this.isCompressed = isCompressed;
	}
}

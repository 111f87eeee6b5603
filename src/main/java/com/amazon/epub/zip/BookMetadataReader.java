package com.amazon.epub.zip;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

import com.amazon.conversion.errors.MessageCode;
import com.amazon.epub.packaging.QualifiedName;
import com.amazon.error.CheckedLoggingException;
import com.amazon.lang.LanguageGroups;
import com.amazon.q.a.model.MetadataKey;
import com.amazon.q.a.publication.LabeledKey;
import com.amazon.q.b.attributes.MetadataFormat;
import com.amazon.reader.book.content.index.ContentIndex;
import com.amazon.reader.book.content.index.ContentNode;
import com.amazon.converter.epub.book.api.Book;
import com.amazon.q.b.model.impl.RoleImpl;

/**
 * Reads metadata from an epub Book (supports both epub 2 and epub 3)
 */
public class BookMetadataReader  {

    // orientation-lock values
    private static final String PORTRAIT = "portrait";
    private static final String LANDSCAPE = "landscape";

    // constants used to compare fixed content markers from the metadata
    private static final String PRE_PAGINATED = "pre-paginated";
    private static final String SCROLLED_CONTINUOUS = "scrolled-continuous";
    private static final String REFLOWABLE = "reflowable";

    public static final String LINK_BASED_HEURISTICS = "LinkBasedHeuristics";

    private final Book book;

    public BookMetadataReader(Book book) {
        this.book = book;
    }

    /**
     * Returns the writing mode.
     * @return writing mode either "vertical-rl", "vertical-lr", "horizontal-rl", or "horizontal-lr"
     */
    public String getWritingMode() {
        // Takes the first writing-mode entry only. Later entries are ignored even if the first one
        // is malformed.
        ContentNode metadata = getEntry(MetadataKey.METADATA_PRIMARY_WRITTING_MODE, true);
        String value = getValue(metadata);
        if(value != null) {
            // Splitting on "-" must give exactly two parts. For example, "vertical-rl" gives
            // ["vertical", "rl"], while "vertical" or "a-b-c" fail the length check and yield
            // null.
            String[] arrValue = value.split("-");
            if(arrValue.length == 2) {
                // Both halves are compared without regard to case, and the value is returned as
                // written. So "Vertical-RL" comes back in its original case.
                if( (arrValue[0].equalsIgnoreCase(WritingDirection.VERTICAL) || arrValue[0].equalsIgnoreCase(WritingDirection.HORIZONTAL)) &&
                        (arrValue[1].equalsIgnoreCase(WritingDirection.RL) || arrValue[1].equalsIgnoreCase(WritingDirection.LR))) {
                    return value;
                }
            }
        }
        return null;
    }

    /**
     * Returns the writing direction.
     * @return writing direction either "rtl" or "ltr"
     */
    public String getDirection(){
        // The direction comes from the book's nav id, not from a metadata entry. Any value other
        // than "ltr" or "rtl" (case-insensitive) becomes null.
        String dir = book.getNavId();
        if(isValidDirection(dir)){
            return dir;
        } else {
            return null;
        }
    }

    /**
     * Returns all the entries for the given a metadata
     * @param metadataKey type of metadata key to look for
     * @return list of entries of given a metadata type. Can be empty if no entries exist.
     */
    public List<ContentNode> getEntries(MetadataKey metadataKey){
        // A book with no resource index gives an empty, modifiable list rather than null. Callers
        // still check for null because findNodes may return it.
        ContentIndex resources = book.getResources();
        if (resources == null){
            return new ArrayList<ContentNode>();
        }
        return resources.findNodes(metadataKey.getMetadataProperty());
    }

    /**
     * Returns relevant entry metadata for given metadata type
     * @param metadataKey type of metadata to look for
     * @param first whether we should return the first or the last entry
     */
    public ContentNode getEntry(MetadataKey metadataKey, boolean first){
        List<ContentNode> nodes = getEntries(metadataKey);
        // Both null and empty lists mean "no entry", so the single-entry getters return null
        // instead of throwing.
        if (nodes == null || nodes.size() == 0){
            return null;
        }
        if (first) {
            return nodes.get(0);
        } else {
            return nodes.get(nodes.size()-1);
        }
    }

    /**
     * Extract the value of a node
     */
    public String getValue(ContentNode entry){
        if (entry == null){
            return null;
        }
        return entry.getProperties();
    }

    /**
     * Converts the value of a node to boolean
     */
    public boolean toBoolean(ContentNode entry){
        if(entry == null){
            return false;
        }
        // Only the text "true", in any case, gives true. Null, blank or any other text gives
        // false, so a missing entry and an explicit "false" look the same.
        return Boolean.parseBoolean(entry.getProperties());
    }

    /**
     * Converts the value of a node to double
     */
    private Double toDouble(ContentNode entry) throws CheckedLoggingException {
        if (entry == null){
            return null;
        }
        try{
        // Any parse failure, including a null value, is rethrown as a checked error that carries
        // the property name and the raw text.
        return Double.parseDouble(entry.getProperties());
        } catch (Exception e){
            throw new CheckedLoggingException(MessageCode.YJEPUBEDITINGSDK_ERROR_RETRIEVING_DOUBLE_VALUE, entry.getRole().getScheme(), entry.getProperties());
        }
    }

    public String getPublisher(){
        return getValue(getEntry(MetadataKey.METADATA_PUBLISHER, true));
    }

    public String getCreationDate(){
        return getValue(getEntry(MetadataKey.METADATA_CREATION_DATE, true));
    }

    public String getLanguage(){
        return getValue(getEntry(MetadataKey.METADATA_LANGUAGE, true));
    }

    public String getContributor(){
        return getValue(getEntry(MetadataKey.METADATA_CONTRIBUTOR, true));
    }

    public String getRights(){
        return getValue(getEntry(MetadataKey.METADATA_RIGHTS, true));
    }

    public String getSource(){
        return getValue(getEntry(MetadataKey.METADATA_SOURCE, true));
    }

    /**
     * @return the values of all title entries, or null if there are none.
     */
    public List<String> getTitles(){
        return getValues(MetadataKey.METADATA_TITLE);
    }

    public String getDescription(){
        return getValue(getEntry(MetadataKey.METADATA_DESCRIPTION, true));
    }

    public String getIdentifier() throws CheckedLoggingException {
		// URN identifiers are tried before scheme attributes. So "urn:isbn:123" on a later entry
		// wins over an earlier entry with scheme="isbn".
		List<ContentNode> markers = getEntries(MetadataKey.METADATA_IDENTIFIER);
		if (markers == null || markers.isEmpty()) {
			return null;
		}

		String isbn = getIsbnFromUrn(markers);
		if (isbn == null){
            isbn = getIsbnFromScheme(markers);
        }
        return isbn;
    }

	/**
	 * Try to find an ISBN from a "urn".
	 */
	public String getIsbnFromUrn(List<ContentNode> markers){
		// Group 1 is the namespace up to the second colon and group 2 is the rest. For example,
		// "urn:isbn:978-0-00" gives "isbn" and "978-0-00".
		Pattern pattern = Pattern.compile("^urn:([^:]+):(.+)$");
		for (ContentNode marker : markers){

			// Values are trimmed before matching, so surrounding whitespace does not stop a match.
			// Entries that are not URNs are skipped.
			Matcher matcher = pattern.matcher(marker.getProperties().trim());
			if (!matcher.find()){
				continue;
			}
            String resource = matcher.group(1);
            String value = matcher.group(2);
            // The namespace is compared without regard to case. The first ISBN URN in entry order
            // is returned and the rest are ignored.
            if (resource.equalsIgnoreCase("ISBN")){
                // found isbn
                return value;
            }
        }
        return null;
	}

    /**
     * Try to fetch an ISBN from the scheme (deprecated epub2 identifier)
     */
    public String getIsbnFromScheme(List<ContentNode> markers) throws CheckedLoggingException {
	    for (ContentNode marker : markers){
            // Attributes are matched by local name, so a prefixed attribute such as "opf:scheme"
            // counts the same as a bare "scheme".
            for (String attr : marker.getAttributes().keySet()){

                QualifiedName qn = new QualifiedName(attr);
                if (qn.getLocalName().equalsIgnoreCase("scheme")){
                    // found the scheme
                    String value = marker.getAttributes().get(attr);
                    if ("isbn".equalsIgnoreCase(value)){
                        // found an isbn scheme when scheme="isbn"
                        return marker.getProperties();
                    }
                }
            }
        }
	    return null;
    }

    /**
     * Returns all the values relevant to a given metadata type
     * @param metadataKey to search for
     * @return list of values or null if not found
     */
    public List<String> getValues(MetadataKey metadataKey){
        List<ContentNode> nodes = getEntries(metadataKey);
        // Unlike getEntries, this returns null rather than an empty list when nothing matches.
        // getTitles relies on that.
        if (nodes == null || nodes.size() == 0){
            return null;
        }
        List<String> values = new ArrayList<String>();
        for (ContentNode node : nodes){
            // Values are copied as they are, so null or blank values stay in the list in entry
            // order.
            values.add(node.getProperties());
        }
        return values;
    }

	/**
	 * Add multiple side-by-side values to a HashSet, where
	 * multiple values may be split on the multi-value delimiter.  The entire set of values
	 * is then the contents of all the values delimited by those delimeters
	 *
	 * @param strValue The delimited value to parse
	 * @param set The set to which to add the splitted values.
	 */
	public void addSplitValues(String strValue, Set<String> set) {
		// Each piece is trimmed and added to the set. For example, "A; B;A" adds "A" and "B" once
		// each. An empty piece such as in "A;;B" adds "". A null strValue throws.
		String[] authors = strValue.split(";");
		for ( String author : authors) {
			set.add(author.trim());
		}
	}

    /**
     * 	- If there is any item with a "marc:relators" role set to "aut", add only those
     *    to the list of authors.
     *	- Otherwise, items with a "marc:relators" role set to anything
     *    other than "aut" are skipped and all other values are exposed as authors.
     *  @return authors on book, or null if there are no author entries
     */
    public Set<String> getAuthors(){
        List<ContentNode> markers = getEntries(MetadataKey.METADATA_AUTHORS);
        if (markers == null || markers.size() == 0){
            return null;
        }
        // Insertion-ordered sets keep authors in entry order and drop duplicates across entries.
        Set<String> authAuthors = new LinkedHashSet<>();
        Set<String> otherAuthors = new LinkedHashSet<>();

        ContentIndex contentNodes = book.getResources();
        for (ContentNode marker : markers){
            String value = marker.getProperties();
            boolean sameRole = false;
            boolean differentRole = false;

            // The lookup matches role refinements attached to this entry's id. The name is left
            // unset and only the "role" scheme is given.
            RoleImpl role = new RoleImpl();
            role.setName(null);
            role.setScheme("role");
            List<ContentNode> roles = null;
            roles = contentNodes.findNodesByName(marker.getId(), role);
            // An entry with no role refinements at all still counts as an author when no "aut"
            // entry exists.
            if (roles == null || roles.size() == 0) {
                addSplitValues(value, otherAuthors);
                continue;
            }
            String scheme = "marc:relators";
            for (ContentNode innerMarker : roles) {
                String bScheme = innerMarker.getHref();
                // Role refinements with any scheme other than marc:relators do not affect the
                // outcome.
                if (!scheme.equalsIgnoreCase(bScheme))
                    continue;
                // One "aut" role is enough, even if other marc:relators roles came before it on
                // the same entry.
                if (innerMarker.getProperties().equalsIgnoreCase("aut")) {
                    sameRole = true;
                    break;
                }
                differentRole = true;
            }

            if (sameRole) {
                addSplitValues(value, authAuthors);
            } else {
                // An entry whose only marc:relators roles are non-"aut" is dropped completely, not
                // kept as a fallback.
                if (!differentRole) {
                    addSplitValues(value, otherAuthors);
                }
            }
        }

        // Explicit "aut" entries hide all others. Only when none exist are the unmarked entries
        // returned. The result may be an empty set, and is not null, when every entry had a
        // non-"aut" role.
        return authAuthors.isEmpty() ? otherAuthors : authAuthors;
    }

    /**
     * Fetches subjects.
     * Subjects are defined by a name (textual value) and an optional basiccode.
     * @return a list of subjects, or null if there are no subject entries.
     */
    public List<LabeledKey> getSubjects(){
        List<ContentNode> markers = getEntries(MetadataKey.METADATA_SUBJECT);
        if (markers == null || markers.size() == 0){
            return null;
        }
        List<LabeledKey> subjects = new ArrayList<LabeledKey>();
        for (ContentNode marker : markers){
            LabeledKey subject = new LabeledKey();

            String sname = marker.getProperties();
            // The label is trimmed, and a blank label leaves it unset so that the check below
            // drops the subject.
            if(StringUtils.isNotBlank(sname)) {
                subject.setLabel(sname.trim());
            }
            // check if there is a basiccode
            String sbasiccode = marker.getAttributes().get("basiccode");
            if (StringUtils.isNotBlank(sbasiccode)) {
                subject.setKey(sbasiccode.trim());
            }

            //if we have a label add the found subject
            if(StringUtils.isNotBlank(subject.getLabel())){
                subjects.add(subject);
            }
        }
        return subjects;
    }

    /**
     * Returns the Retail price and optional currency if present
     * @return price + opt, currency or null if not found.
     */
    public List<String> getRetailPrice(){
        ContentNode node = getEntry(MetadataKey.METADATA_RETAIL_PRICE, true);

        if (node == null){
            return null;
        }

        List<String> attributes = new ArrayList<String>();
        String price = node.getProperties();
        // The price text is always element 0 and may be null. The currency, when present, is
        // element 1, so the list has one or two items.
        attributes.add(price);

        Map<String, String> entryAttributes = node.getAttributes();
        if ((entryAttributes != null) && !entryAttributes.isEmpty()){
            String currency = entryAttributes.get("currency");
            if (currency != null) {
                attributes.add(entryAttributes.get("currency"));
            }
        }
        return attributes;
    }

    /**
     * Returns the book type
     * @return book type or null if not found
     */
    public String getBookType(){
        return getValue(getEntry(MetadataKey.METADATA_BOOK_TYPE, true));
    }

    /**
     * Returns wether the book is fixed-layout or reflowable.
     * @return true for fixed-layout, false for reflowable.
     */
    public boolean isFixedLayout(){
        List<ContentNode> markers = getEntries(MetadataKey.METADATA_FIXED_LAYOUT);
        if (markers == null || markers.size() == 0){
            return false;
        }

        // dcterms format entries take precedence
        List<ContentNode> nodes = filterDcTermsFormat(markers);
        if (( nodes != null) && (nodes.size() > 0)) {
            if (nodes.get(0).getProperties().equalsIgnoreCase(PRE_PAGINATED)) {
                return true;
            } else if (nodes.get(0).getProperties().equalsIgnoreCase(REFLOWABLE)) {
                return false;
            }
        }

        // then html format entries
        nodes = filterHtmlFormat(markers);
        if (( nodes != null) && (nodes.size() > 0)) {
            if (nodes.get(0).getProperties().equalsIgnoreCase(PRE_PAGINATED)) {
                return true;
            } else if (nodes.get(0).getProperties().equalsIgnoreCase(REFLOWABLE)) {
                return false;
            }
        }

        // No recognised value in either source means the book is treated as reflowable.
        return false;
    }


    /**
     * Returns whether the book is scrolled continuous
     * @return true if the first flow entry is scrolled-continuous, false otherwise
     */
    public boolean isScrolledContinuous() {
        List<ContentNode> markers = getEntries(MetadataKey.METADATA_FLOW);
        // Only the first flow entry counts, and the comparison ignores case.
        return (markers != null && markers.size() != 0 && markers.get(0).getProperties().equalsIgnoreCase(SCROLLED_CONTINUOUS));
    }

    /**
     * Returns value for orientation-lock property.
     * @return value for orientation-lock property, or null if not found
     */
    public String getOrientationLock(){
        List<ContentNode> markers = getEntries(MetadataKey.METADATA_ORIENTATION_LOCK);
        if (markers == null || markers.size() == 0){
            return null;
        }

        List<ContentNode> nodes = filterDcTermsFormat(markers);
        // A dcterms value is returned only when it is portrait or landscape, and it is returned as
        // the lower-case constant.
        if (( nodes != null) && (nodes.size() > 0)) {
            if (nodes.get(0).getProperties().equalsIgnoreCase(PORTRAIT)) {
                return PORTRAIT;
            } else if (nodes.get(0).getProperties().equalsIgnoreCase(LANDSCAPE)) {
                return LANDSCAPE;
            }
        }
        nodes = filterHtmlFormat(markers);

        if(nodes == null || nodes.size() <= 0) {
            return null;
        }
        // An html entry's value is returned as written and is not checked against portrait or
        // landscape.
        return nodes.get(0).getProperties();
    }

    /**
     * Original image resolution metadata used for fixed-layout books
     * @return 2 dimensions for original resolution of images
     */
    public List<Integer> getOriginalResolution() throws CheckedLoggingException {
    	ContentNode node = getEntry(MetadataKey.METADATA_ORIGINAL_RESOLUTION, true);
    	if (node == null){
    		return null;
    	}
    	// Lower-casing lets the pattern accept an upper-case "X". For example, " 1024 X 768 "
    	// gives [1024, 768].
    	String value = getValue(node).toLowerCase();
    	Pattern pattern = Pattern.compile("^\\s*(\\d+)\\s*x\\s*(\\d+)\\s*$");
		Matcher matcher = pattern.matcher(value);
		if (!matcher.find()){
			throw new CheckedLoggingException(MessageCode.YJ_ADAPTER_INVALID_ORG_RES_METADATA, value);
		}
		List<Integer> resolutions = new ArrayList<>();
		// Digit runs too long for an int make parseInt throw NumberFormatException, which is not
		// converted to a checked error.
		int xRes = Integer.parseInt(matcher.group(1));
		int yRes = Integer.parseInt(matcher.group(2));
		// Zero in either dimension is rejected with the same error as text that does not match.
		if(xRes > 0 && yRes > 0){
			resolutions.add(Integer.parseInt(matcher.group(1)));
			resolutions.add(Integer.parseInt(matcher.group(2)));
		}else{
			throw new CheckedLoggingException(MessageCode.YJ_ADAPTER_INVALID_ORG_RES_METADATA, value);
		}
    	return resolutions;
    }

    public String getZeroGutter(){
        return getValue(getEntry(MetadataKey.METADATA_ZERO_GUTTER, true));
    }

    public String getZeroMargin(){
        return getValue(getEntry(MetadataKey.METADATA_ZERO_MARGIN, true));
    }

    public String getDecompiledSource(){
        return getValue(getEntry(MetadataKey.METADATA_DECOMPILED_SOURCE, true));
    }

    /**
     * Returns the min aspect ratio for fixed-layout books
     * @throws CheckedLoggingException if the value is not a number
     */
    public Double getMinAspectRatio() throws CheckedLoggingException {
    	return toDouble(getEntry(MetadataKey.METADATA_MIN_ASPECT_RATIO, true));
    }

    /**
     * Returns the max aspect ratio for fixed-layout books
     * @throws CheckedLoggingException if the value is not a number
     */
    public Double getMaxAspectRatio() throws CheckedLoggingException{
    	return toDouble(getEntry(MetadataKey.METADATA_MAX_ASPECT_RATIO, true));
    }

    /**
     * Boolean value of the kindle illustrated metadata.
     * @return true if property is found and is equal to true. false otherwise.
     */
    public boolean isKindleIllustrated(){
        return toBoolean(getEntry(MetadataKey.METADATA_KINDLE_ILLUSTRATED, true));
    }

    /**
     * Boolean value for guided-view-native property.
     * @return true if property is found and is equal to true. false otherwise.
     */
    public boolean isGuidedViewNative(){
        return toBoolean(getEntry(MetadataKey.METADATA_GUIDED_VIEW_NATIVE, true));
    }

    /**
     * String value for text-color-contrast property.
     * @return String value for text-color-contrast property, or null if not found
     */
    public String getTextColorContrast(){
    	return getValue(getEntry(MetadataKey.METADATA_TEXT_COLOR_CONTRAST, true));
    }

    /**
     * Boolean value for create-renderable-yj property.
     * @return true if property is found and is equal to true. false otherwise.
     */
    public boolean isCreateRenderableYj(){
        return toBoolean(getEntry(MetadataKey.METADATA_CREATE_RENDERABLE_YJ, true));
    }

    /**
     * Boolean value for create-graceful-yj property.
     * @return true if property is found and is equal to true. false otherwise.
     */
    public boolean isCreateGracefulYj(){
        return toBoolean(getEntry(MetadataKey.METADATA_CREATE_GRACEFUL_YJ, true));
    }

    /**
     * check if the book is a comixology book by checking the url of the identifier scheme
     * @return true if book is from comixology
     */
    public boolean isComixologyBook() throws CheckedLoggingException {
        List<ContentNode> markers = getEntries(MetadataKey.METADATA_IDENTIFIER);
        if ((markers == null) || markers.isEmpty()){
            return false;
        }

        for (ContentNode marker : markers){
            // Uses the same local-name match on "scheme" as the ISBN lookup, so prefixed scheme
            // attributes are found too.
            for (String attr : marker.getAttributes().keySet()){
                QualifiedName qn = new QualifiedName(attr);
                if (qn.getLocalName().equalsIgnoreCase("scheme")) {
                    // found the scheme
                    if ("URL".equalsIgnoreCase(marker.getAttributes().get(attr))) {
                        // is an URL
                        String url = marker.getProperties();
                        if ((url != null) && (!StringUtils.isBlank(url))
                                && ((url.startsWith("http://www.comixology.com/") || (url
                                .startsWith("https://www.comixology.com/"))))) {
                            // is a comixology book
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    public boolean isOverrideKindleFonts() {
        ContentNode nodeOverride = getEntry(MetadataKey.METADATA_OVERRIDE_KINDLEFONTS, true);
        return toBoolean(nodeOverride);
    }

    public boolean isRegionMagnification(){
    	ContentNode node = getEntry(MetadataKey.METADATA_REGION_MAGNIFICATION, true);
        Boolean value = toBoolean(node);
        if(node == null){
        	node = getEntry(MetadataKey.METADATA_REGION_MAGNIFICATION2, true);
        	value = toBoolean(node);
        }
        return value;
    }

    public String getEmbeddedCover(){
        return getValue(getEntry(MetadataKey.METADATA_EMBEDDED_COVER, true));
    }

    public String getAdult(){
        return getValue(getEntry(MetadataKey.METADATA_ADULT, true));
    }

    public String getHasReplicaView() {
        return getValue(getEntry(MetadataKey.METADATA_HAS_REPLICA_VIEW, true));
    }

    public String getReview(){
        return getValue(getEntry(MetadataKey.METADATA_REVIEW, true));
    }

    public String getImprint(){
        return getValue(getEntry(MetadataKey.METADATA_IMPRINT, true));
    }

    public String getDictionaryVeryShortName(){
        return getValue(getEntry(MetadataKey.METADATA_DICTIONARY_VERY_SHORT_NAME, true));
    }

    public String getDictionaryInLanguage(){
        return getValue(getEntry(MetadataKey.METADATA_DICTIONARY_IN_LANGUAGE, true));
    }

    public String getDictionaryOutLanguage(){
        return getValue(getEntry(MetadataKey.METADATA_DICTIONARY_OUT_LANGUAGE, true));
    }

    public String getType() {

        ContentNode entry = getEntry(MetadataKey.METADATA_TYPE, true);

        if (entry == null) {
            return null;
        }

        return entry.getProperties();
    }

    /**
     * Tests if there is any entry for the given metadata key.
     * @param key metadata key to look for
     * @return returns true if at least one entry exists for the key
     */
    public boolean hasEntries(MetadataKey key){
        List<ContentNode> entries = getEntries(key);
        return entries != null && entries.size() >= 1;
    }

    /**
     * Returns the writing direction of the book.
     * @param kf8navId string used to guess the direction when the metadata gives none
     * @return writing direction
     */
    public WritingDirection getWritingDirection(String kf8navId){
        WritingDirection writingDirection = new WritingDirection();

        String writingMode = getWritingMode();
        if(writingMode != null) {
            // getWritingMode returned this value only if it has exactly two valid parts, so
            // arrr[1] is always present.
            String arrr[] = writingMode.split("-");
            if(arrr[0].equalsIgnoreCase(WritingDirection.VERTICAL))
                writingDirection.setWritingMode(WritingDirection.VERTICAL);
            // Anything other than vertical or rl leaves the defaults horizontal and lr unchanged.
            if(arrr[1].equalsIgnoreCase(WritingDirection.RL))
                writingDirection.setPageProgression(WritingDirection.RL);
        } else {
            // With no valid writing-mode metadata, the direction and language decide instead.
            writingDirection = resolveWritingDirection(kf8navId);
        }
        return writingDirection;
    }

    /**
     * Returns generator meta property, it is useful to know which tool was used to generate the
     * book
     */
    public String getGenerator() { return getValue(getEntry(MetadataKey.METADATA_GENERATOR, true)); }

    public String getFlow() { return getValue(getEntry(MetadataKey.METADATA_FLOW, true)); }

    /**
     * Returns the layout the metadata names (rendition:layout), e.g. "pre-paginated" or "reflowable"
     * @return layout name or null if not found
     */
    public String getLayoutName() { return getValue(getEntry(MetadataKey.METADATA_FIXED_LAYOUT, true)); }

    /**
     * Whether the metadata asks for the validated errors to be reported: no metadata key names
     * this flag, so it is never asked for
     */
    public boolean hasValidatedErrors() { return false; }

    /**
     * Whether the metadata asks for all errors to be reported: no metadata key names this flag
     */
    public boolean hasAllErrors() { return false; }


    /**
     * Guess the direction from the given string using the language groups
     */
    private String detectDirection(String postBody) {

        String dir = null;
        // A null input is never passed to the language groups and always gives "ltr".
        boolean isRTL = postBody != null && LanguageGroups.isInTagGroups(postBody);
        if (isRTL){
            dir = "rtl";
        } else {
            dir = "ltr";
        }

        return dir;
    }


    private boolean isValidDirection(String dir) {
        if(!StringUtils.isEmpty(dir) && (dir.equalsIgnoreCase("ltr") || dir.equalsIgnoreCase("rtl"))) {
            return true;
        }
        return false;
    }

    private WritingDirection resolveWritingDirection(String postBody){

        String language = getLanguage();
        String dir = getDirection();
        WritingDirection writingDirection = new WritingDirection();

        // A valid direction from the book wins. The string is only used as a guess when that
        // direction is absent.
        if(dir == null) {
            dir = detectDirection(postBody);
        }

        // dir cannot be null here because detectDirection always returns "rtl" or "ltr".
        if (dir.equalsIgnoreCase("rtl")){
            writingDirection.setPageProgression(WritingDirection.RL);
        }

        if(language == null) {
            return writingDirection;
        }

        // A fixed locale keeps lower-casing independent of the default locale. The prefix check
        // matches "ja", "ko", "zh" and also tags like "zh-TW".
        language = language.toLowerCase(Locale.ENGLISH);
        if (language.startsWith("ja") || language.startsWith("ko") || language.startsWith("zh")) {
            if (dir.equalsIgnoreCase("rtl")){
                // Vertical writing is set only for these languages and only when the direction is
                // right-to-left. Otherwise the mode stays horizontal.
                writingDirection.setWritingMode(WritingDirection.VERTICAL);
            }
        }
        return writingDirection;
    }

    private List<ContentNode> filterDcTermsFormat(List<ContentNode> markers ) {
        List<ContentNode> nodes = new ArrayList<ContentNode>();
        for (ContentNode marker : markers) {
            // The source is compared by identity, which suits enum-style constants. The result
            // keeps entry order and is never null.
            if (marker.getSource() == MetadataFormat.DC_TERMS_FORMAT) {
                nodes.add(marker);
            }
        }

        return nodes;
    }

    private List<ContentNode> filterHtmlFormat(List<ContentNode> markers) {
        List<ContentNode> nodes = new ArrayList<ContentNode>();
        for (ContentNode marker : markers) {
            if (marker.getSource() == MetadataFormat.HTML_FORMAT) {
                nodes.add(marker);
            }
        }

        return nodes;
    }
}

package com.amazon.adapter.common.hyperlink;

import com.amazon.adapter.common.conversion2.ConversionContext;
import com.amazon.adapter.epub2.AdapterHolder;
import com.amazon.adapter.epub2.MetricsRecorder;
import com.amazon.adapter.html.style.AnchorHandler;
import com.amazon.adapter.html.style.ConversionUtils;
import com.amazon.adapter.html.style.HtmlStyles;
import com.amazon.adapter.html.style.ResourceKey;
import com.amazon.adapter.html.style.StyledNode;
import com.amazon.error.CheckedLoggingException;
import com.amazon.error.LogUtil;
import com.amazon.document.model.anchor.Anchor;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.ImageContainer;
import com.amazon.book.document.model.view.ViewState;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.enums.ResourceCategory;
import com.amazon.document.model.enums.ResourceFormat;
import com.amazon.book.factory.ValueFactory;
import com.amazon.document.model.value.PropertyMap;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.style.IdGenerator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;

/**
 * Registers anchors while documents are processed, then resolves link keys to anchors and attaches
 * them to link views and elements.
 */
public class HyperlinkResolver {

	private static final String RESOURCES_FOLDER = "resources";
	
	private final Map<ResourceKey, AnchorHandler> anchorHandlers;
    /**
     * Caches external link anchors per key, so repeated links share one anchor.
     */
    private final Map<ResourceKey, Anchor> resolvedResources;

    /**
     * This is a tuple of known anchor events and the corresponding Element from input which has the ID/NAME/type
     */
    private final Map<ResourceKey, StyledNode> anchorElements;

	private final ConversionContext context;

    private final MetricsRecorder adapterConfig;

    /**
     * Known paths of all processed items
     */
    private final List<String> knownPaths;

    private static final Logger2 LOG = MessageLoaderFactory.getInstance();

    public HyperlinkResolver(ConversionContext context) {
        this.context = context;
        this.anchorHandlers = new HashMap<>();
        resolvedResources = new HashMap<>();
        anchorElements = new HashMap<>();
        adapterConfig = AdapterHolder.getAdapter().getMetrics();
        knownPaths = new ArrayList<>();
    }
    
    /**
     * Add the path of the item
     * @param path The absolute path of the current item
     */
    public void addKnownPath(String path){
        Validate.notBlank(path,"Absolute path cannot be null");
        String comparablePath = HtmlStyles.resolveResourcePath(path);
        Validate.notBlank(comparablePath,"URI Decoded path cannot be null");
        // Duplicates are skipped; knownPaths is compared case-insensitively in createLink.
        if(!knownPaths.contains(comparablePath)) {
            knownPaths.add(comparablePath);
        }
    }

    /**
     * Registers the anchors defined by the node.
     */
    public void registerAnchors(String basePath, StyledNode node, Container2 target, int index) {
    	boolean isFileStart = false;
    	if (node.getTagName().equalsIgnoreCase("html")) {
    		isFileStart = true;
        }
    	
    	final String anchorId = node.getAttributes().get("id");
    	final String anchorName = node.getAttributes().get("name");

        // Ignore non-linkable elements
        if (!isFileStart && anchorId == null && anchorName == null) {
            return;
        }

        List<ResourceKey> linkCandidates = createLinkCandidates(basePath, node);
        for(ResourceKey linkCandidate : linkCandidates) {
            registerAnchor(linkCandidate, isFileStart, target, index, node);
        }
    }

    public List<ResourceKey> createLinkCandidates(String basePath, StyledNode node) {
        final String anchorId = node.getAttributes().get("id");
        String anchorName = node.getAttributes().get("name");

        String elementTag = node.getTagName();

        String qualifier = normalizeFragment(anchorId);

        // Only normalize the name of anchor tags
        if(elementTag.equals("a")) {
            // For other tags the name is left exactly as written, including any leading '#'.
            anchorName = normalizeFragment(anchorName);
        }

        List<ResourceKey> keys = new ArrayList<>();
        // A differing name and id give two keys, so links through either one reach the same place;
        // names compare case-insensitively.
        if(anchorName != null && qualifier != null && !anchorName.equalsIgnoreCase(qualifier)) {
            ResourceKey anchorIdKey = new ResourceKey(basePath, null, qualifier);
            ResourceKey anchorNameKey = new ResourceKey(basePath, anchorName, null);

            keys.add(anchorNameKey);
            keys.add(anchorIdKey);
        } else {
            // Here either part may be null, e.g. an id "x" with no name gives a key (basePath,
            // null, "x").
            ResourceKey anchorNameAndIdKey = new ResourceKey(basePath, anchorName,qualifier);
            keys.add(anchorNameAndIdKey);
        }
        return keys;
    }

    /**
     * Registers view to the resolver.
     */
    public void registerAnchor(ResourceKey key, boolean isFileStart, Container2 target, int offset, StyledNode node) {
        // A new handler with a fresh id is made per call, even when the key is already registered.
        AnchorHandler ahl = new AnchorHandler(generateAnchorId(), target, offset);
        final String type = key.getQualifier();
        final String qualifier = key.getName();

        // Add known anchors to the manager
        if (!anchorHandlers.containsKey(key)) {
            anchorHandlers.put(key, ahl);
            anchorElements.put(key, node);
        }

        // At the beginning of a file, also register the handler under a key with ID and Name as null,
        // so that links to the file itself are resolved.
        if (isFileStart && (type != null || qualifier != null)) {
            ResourceKey keyWithoutIdentifier = new ResourceKey(key.getType(), null, null);
            anchorHandlers.put(keyWithoutIdentifier, ahl);
        }
    }

    /**
     * Resolves the hyperlinks for all anchor views.
     */
    public void resolveLinks(final Map<ViewState, ResourceKey> linkEntries) throws CheckedLoggingException {
        for (Map.Entry<ViewState, ResourceKey> linkEntry : linkEntries.entrySet()) {
        	boolean resolved = false;
        	final ResourceKey key = linkEntry.getValue();
        	final ViewState linkEvent = linkEntry.getKey();
			// External links are not looked up among registered anchors; they are created once and
			// cached.
			if (ConversionUtils.isExternalLink(key.getType())) {
				linkEvent.setAnchor(resolveResource(key));
				continue;
			}
            else if (anchorHandlers == null || !anchorHandlers.containsKey(key)) {
                resolved = false;
            } else {
                linkEvent.setAnchor(anchorHandlers.get(key).resolveAnchor(context.getBookFactory()));
                resolved = true;
            }
            // An unresolved link keeps a null anchor, which applyUnvisitedStyle checks.
            if(!resolved) {
                warnUnresolvedLink(key);
                // Apply the unvisited style to the unresolved link
                applyUnvisitedStyle(linkEvent);
            }
        }
    }
    
    private Anchor resolveResource(ResourceKey key) throws CheckedLoggingException {
        Anchor anchor = resolvedResources.get(key);
        if (anchor == null) {
        	// A null result is cached too, so a failed lookup is not retried.
        	anchor = resolveResourceByPath(ConversionUtils.joinWithFragment(key.getType(), key.getQualifier()));
        	resolvedResources.put(key, anchor);
        }
        return anchor;
    }

    public void resolveElementLinks(final Map<ImageContainer, ResourceKey> anchorEntries) throws CheckedLoggingException {
        for (Map.Entry<ImageContainer, ResourceKey> anchorEntry : anchorEntries.entrySet()) {
        	boolean resolved = false;
        	final ResourceKey key = anchorEntry.getValue();
        	final ImageContainer element = anchorEntry.getKey();
        	if (ConversionUtils.isExternalLink(key.getType())) {
				attachLinkTarget(element, resolveResource(key));
				continue;
			}
            else if (anchorHandlers == null || !anchorHandlers.containsKey(key)) {
                resolved = false;
            } else {
            	attachLinkTarget(element, anchorHandlers.get(key).resolveAnchor(context.getBookFactory()));
                resolved = true;
            }
            // Unlike view links, elements get no style change when unresolved.
            if (!resolved) {
            	warnUnresolvedLink(key);
            }
        }
    }
    
    private void attachLinkTarget(ImageContainer element, Anchor anchor) {
    	final PropertyValue2 reference = context.getValueFactory().createValueFromItem(anchor);
    	element.getProperties().setProperty(PropertyKey.LINK_TO, reference);
    }
    
    private void warnUnresolvedLink(ResourceKey key) throws CheckedLoggingException {
    	LOG.warn(MessageCode.YJ_ADAPTER_WARNING_UNRESOLVED_HYPERLINK, key.toString());
    	
    	// The chunk checks below apply only for this metadata version; otherwise only the warning
    	// above is logged.
    	String metadataVersion = this.context.getReaderSettings().getMetadataVersion();
		if (!"mobi-decompiler-ver.1.0".equalsIgnoreCase(metadataVersion)) {
			return;
		}
		
		boolean shouldLog = true;

		String normalizedKey = key.getType().toLowerCase(Locale.ENGLISH);
		String [] chunkParts = normalizedKey.split("/");

		// Fall back to backslash separators
		if(chunkParts.length == 1) {
			// When no '/' separates the path, '\' is tried instead.
			chunkParts = normalizedKey.split("\\\\");
		}
		// Skip chunk names made only of x and paths inside the resources folder
		if(chunkParts.length > 1) {
			// A final segment of at least four 'x' characters, e.g. "xxxx", is not reported.
			if (org.apache.commons.lang3.StringUtils.containsOnly(chunkParts[chunkParts.length - 1],"x") && (chunkParts[chunkParts.length - 1].length() >= 4)) {
				shouldLog = false;
			}

			// Files directly inside a "resources" folder are not reported either.
			if(RESOURCES_FOLDER.equalsIgnoreCase(chunkParts[chunkParts.length - 2])) {
				shouldLog = false;
			}
		}

		if(shouldLog) {
			LogUtil.log(MessageCode.YJ_ADAPTER_LINK_FORMATION_FAILED_FOR_DECOMPILED_EPUB,
				new String[]{metadataVersion, key.toString()});
		}
    }

    /**
     * When the builder does not resolve a hyperlink, which means the anchor has not been registered or does not exist, apply the unvisited link style to the style event
     */
    private void applyUnvisitedStyle(ViewState viewState) {

        // Called only for unresolved links, so an anchor here would mean the wrong view.
        Validate.isTrue(viewState.getAnchor() == null, "Unresolved links' style event can't have a non null anchor");

        if (viewState.getSource() == null) {
            return;
        }

        PropertyMap styleSheetView = viewState.getSource().getProperties();
        ValueFactory targetContentRepository = context.getValueFactory();

        // If there is no unvisitedStyle on the view, it means there is no href attached to it.
        if (!styleSheetView.hasProperty(PropertyKey.LINK_UNVISITED_STYLE)) {
            return;
        }
        // Assumes the unvisited style map always carries TEXT_COLOR.
        long unvisitedTextColor = styleSheetView.getProperty(PropertyKey.LINK_UNVISITED_STYLE).getComposite().getProperty(PropertyKey.TEXT_COLOR)
                .getLong();

        // Use the unvisited text color directly.
        styleSheetView.setProperty(PropertyKey.TEXT_COLOR, targetContentRepository.createLongValue(unvisitedTextColor));

        // Both link styles are dropped so the fixed text color set above is the one used.
        styleSheetView.removeProperty(PropertyKey.LINK_VISITED_STYLE);
        styleSheetView.removeProperty(PropertyKey.LINK_UNVISITED_STYLE);
    }

    /**
     * Generates anchor ids for style based anchors
     * 
     * @return the generated id
     */
    private String generateAnchorId() {
        return "anchor-" + IdGenerator.generateId();
    }

    /**
     * Normalize the fragment 
     * -Remove leading '#'
     * -Remove lone '%'
     * @param fragment
     * @return the normalized id
     */
    private String normalizeFragment(final String fragment) {
    	if (fragment == null) {
    		return null;
    	}
        String anchorIdLocal = fragment.trim();

        if(anchorIdLocal.isEmpty()) {
            return anchorIdLocal;
        }

    	//Remove the left "#". If there is more than one we would remove them all.
    	if (anchorIdLocal.startsWith("#")) {
    		// "##top" becomes "top".
    		anchorIdLocal = anchorIdLocal.replaceAll("^#+","");
    	}

    	//Remove any lone % sign
    	if(anchorIdLocal.contains("%")) {
            // A '%' not followed by two hex digits is dropped: "a%zb" becomes "azb", while "a%20b"
            // is kept.
            anchorIdLocal = anchorIdLocal.replaceAll("%(?![0-9a-fA-F]{2})", StringUtils.EMPTY);
        }

        return anchorIdLocal;
    }
    
    /**
     * Gets the anchor handlers.
     * 
     * @return the anchor handlers
     */
    public Map<ResourceKey, AnchorHandler> getAnchorHandlers() {
    	return anchorHandlers;
    }

    /**
     * Generate a {@link ResourceKey} based on the Uri and search for the {@link AnchorHandler}
     * to return the corresponding {@link ResourceKey,AnchorHandler} entry from {@link #anchorHandlers}
     */
    private Entry<ResourceKey, AnchorHandler> findAnchorEntry(String resourceUri) throws CheckedLoggingException {
        List<String> pair = new ArrayList<>(2);
        // Repeated '#' collapse to one and lone '%' are dropped, as in normalizeFragment.
        resourceUri = resourceUri.replaceAll("#+","#").replaceAll("%(?![0-9a-fA-F]{2})","");
        HtmlStyles.parseSelectorPair(resourceUri, pair);
        final String path = pair.get(0);
        String qualifier = pair.get(1);

        // Update the qualifier if the file is an image.
        final ResourceFormat resourceFormat = ResourceFormat.getResourceFormatByExtension(FilenameUtils.getExtension(path));
        if (resourceFormat != null && resourceFormat.getResourceCategory() == ResourceCategory.IMAGE) {
            // Links into an image file use this fixed qualifier in place of their fragment.
            qualifier = "AmznAddedHtml";
        }

        // create a new link key used for resolving the custom id
        final ResourceKey key = new ResourceKey(path, qualifier, qualifier);

        // search for the anchor handler in anchorHandlers
        for (Entry<ResourceKey, AnchorHandler> entry : anchorHandlers.entrySet()) {
            // Linear scan; the first matching entry in HashMap order is returned.
            if (entry.getKey().matchesKey(key)) {
                return entry;
            }
        }
        return null;
    }

    /**
     * Retrieve an anchor using its path from the map {@link #anchorHandlers}
     *
     * @param resourceUri resource Uri
     * @return {@link Anchor}
     * @throws CheckedLoggingException thrown while resolving the anchor
     */
    public Anchor resolveResourceByPath(String resourceUri) throws CheckedLoggingException {

        // if input is a null, return a null
        if (resourceUri == null) {
            return null;
        }
        resourceUri = resourceUri.trim();
        // if it's an external link, return the anchor directly
        if (ConversionUtils.isExternalLink(resourceUri)) {
            return context.getBookFactory().createLink(generateAnchorId(), resourceUri);
        }
        else {
            Entry<ResourceKey, AnchorHandler> entry = findAnchorEntry(resourceUri);
            if (entry == null) {
                return null;
            }
            return entry.getValue().resolveAnchor(context.getBookFactory());
        }
    }

    /**
     * Retrieve an anchor element using its path from the anchor elements collection
     *
     * @param resourceUri resource Uri
     * @return {@link StyledNode} for the anchor
     * @throws CheckedLoggingException thrown while resolving the anchor
     */
    public StyledNode getAnchorElement(String resourceUri) throws CheckedLoggingException {
        Entry<ResourceKey, AnchorHandler> entry = findAnchorEntry(resourceUri);
        if (entry == null) {
            return null;
        }
        // return the styled node associated to the anchor
        return anchorElements.get(entry.getKey());
    }

    public void clearAnchorElements() {
        anchorElements.clear();
        LOG.debug(MessageCode.YJ_ADAPTER_CLEAR_CONTEXT_FOR_HTML_ANCHOR_LISTENER);
    }

    /**
     * Resolves a link's anchor against a basepath
     * @param basePath
     * @param anchor
     * @return the link key, null if the path is unresolvable
     */
    public ResourceKey createLink(String basePath, String anchor)
            throws CheckedLoggingException {
        List<String> pair = new ArrayList<>(2);
        anchor = anchor.replaceAll("#+","#").replaceAll("%(?![0-9a-fA-F]{2})","");
        HtmlStyles.parseSelectorPair(anchor, pair);
        String qualifier = null;
        String type = null;
        // A blank path, such as in "#note", means a link within basePath.
        if (pair.size() != 0 && !StringUtils.isBlank(pair.get(0))) {
            type = pair.get(0);
        } else {
            // An empty path refers to the current file.
            type = basePath;
        }

        // The fragment, if any
        if(pair.size() == 2) {
            qualifier = pair.get(1);
        }


        // External links skip path resolution and the knownPaths check.
        if (ConversionUtils.isExternalLink(type)) {
            return new ResourceKey(type, qualifier, qualifier);
        }

        type = resolveRelativePath(basePath, type);
        if(type == null) {
            return null;
        }
        type = HtmlStyles.getCanonicalPath(type);
        // Links to a known path refer to the whole file
        boolean typeIsKnown = false;
        for (String candidate : knownPaths) {
            // The loop keeps going after a match; the result is the same either way.
            if (candidate.equalsIgnoreCase(type))
            {
                typeIsKnown = true;
            }
        }

        if(typeIsKnown) {
            // A link to a known file drops its fragment and resolves to the file-start key.
            return new ResourceKey(type, null, null);
        }
        else {
            return new ResourceKey(type, qualifier, qualifier);
        }
    }

    List<String> getKnownPaths() {
        return knownPaths;
    }

    private String resolveRelativePath(String basePath, String pathToResolve) throws CheckedLoggingException {
        String resolvedPath = pathToResolve;
        try {
            // Internal link, resolve against the basePath
            resolvedPath = ConversionUtils.resolveLinkPath(basePath, pathToResolve);
        } catch (CheckedLoggingException e) {
            // Only avoid the link if we could not resolve it at all.
            if (MessageCode.YJ_ADAPTER_LINK_FORMATION_FAILED == e.getLevel()) {
                // resolvedPath is still the unresolved input here, so the warning names the
                // original path.
                MessageCode message = MessageCode.YJ_ADAPTER_WARNING_UNRESOLVED_HYPERLINK;
                LOG.warn(message, resolvedPath);
                resolvedPath =  null;
            } else {
                // Other failures propagate to the caller.
                throw e;
            }
        }
        return resolvedPath;
    }

    /**
     * Under the names the EPUB adapter uses: {@link #registerAnchor}, {@link #addKnownPath} and
     * {@link #registerAnchors}.
     */
    public void addTarget(ResourceKey key, boolean isFileStart, Container2 target, int offset, StyledNode node) {
        registerAnchor(key, isFileStart, target, offset, node);
    }

    public void addLabel(String path) {
        addKnownPath(path);
    }

    public void addNodeTarget(String basePath, StyledNode node, Container2 target, int index) {
        registerAnchors(basePath, node, target, index);
    }
}

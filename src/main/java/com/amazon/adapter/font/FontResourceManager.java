package com.amazon.adapter.font;

import com.amazon.adapter.html.style.ConversionUtils;
import com.amazon.document.model.enums.FontStretch;
import com.amazon.document.model.enums.FontStyle;
import com.amazon.document.model.enums.FontWeight;
import com.amazon.error.CheckedLoggingException;
import com.amazon.error.LogUtil;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * HTML embedded font resource manager
 */
public class FontResourceManager {

    private final Map<String, List<FontResource>> resourcesByFamily;
    private final Map<String, List<FontResource>> resourcesByPath;
    private final Set<String> usedFontNames = new HashSet<String>();
    private final Set<FontResource> m_allResources = new HashSet<FontResource>();

    public Set<String> getUsedFontNames() {
        return usedFontNames;
    }

    private void markFontNameUsed(String name) {
        usedFontNames.add(name);
    }

    public Set<FontResource> getAllResources() {
        return m_allResources;
    }

    private static final Logger2 logger = MessageLoaderFactory.getInstance();

    /**
     * Creates a new instance of {@link FontResourceManager}.
     */
    public FontResourceManager(ImageResourceFactory fontJarManager)
    {
        resourcesByFamily = new HashMap<String, List<FontResource>>();
        resourcesByPath = new HashMap<String, List<FontResource>>();
    }

    /**
     * Register a font resource. The display name of the resource is prefixed with the base name
     * of the source file. An existing empty destination file is logged and not registered.
     *
     * @param sourcePath path to the original font file
     * @param sourceName name of the font file
     * @param destinationPath path where the font will be copied, may be null
     * @param family font family name
     * @param stretch font stretch
     * @param style font style
     * @param weight font weight
     * @throws CheckedLoggingException
     */
    public void registerFont(
        String sourcePath,
        String sourceName,
        String destinationPath,
        String family,
        FontStretch stretch,
        FontStyle style,
        FontWeight weight)
        throws CheckedLoggingException {
        // This starts as the requested destination and may be swapped for an existing resource's
        // path when the same content is already registered under another source name.
        String currentDestPath = destinationPath;
        if (destinationPath != null) {
        	final File destFile = new File(destinationPath);
    		// An existing zero-length destination stops registration entirely. A missing file
    		// passes on.
    		if (destFile.exists() && destFile.length() == 0l) {
    			LogUtil.log(true, MessageCode.YJ_ADAPTER_EMPTY_FONT_FILE,
    					new String[] { destFile.getName() });
    			return ;
    		}
        }
        // This throws if destinationPath is null or a same-family resource has a null path, so a
        // null destination can only register a family's first face.
        List<FontResource> found = findMatchingResources(sourcePath, currentDestPath, family, stretch, style, weight);
        if (!found.isEmpty()) {
            String reuseDestPath = null;
            for (FontResource r : found) {
                boolean reuse = StringUtils.equals(r.getSourceName(), sourceName);
                boolean sameContent = ConversionUtils.sameFileContent(r.getFilePath(), destinationPath);
                // With the same source name, an identical file only adds a path index to the old
                // resource. Different content retargets the old resource to the new destination,
                // and nothing new is created.
                if (reuse) {
                    if (sameContent) {
                        // exact duplicate, reuse
                        indexByPath(sourcePath, r);
                        return;
                    }
                    r.setFilePath(destinationPath);
                    return;
                } else {
                    // With a different source name but identical content, the last such match wins
                    // and the new resource shares that file instead of its own copy.
                    if (sameContent) {
                        reuseDestPath = r.getFilePath();
                    }
                    // reuse the old font content.
                }
            }
            if (reuseDestPath != null) {
                currentDestPath = reuseDestPath;
            }
        }

        List<FontResource> list = this.resourcesByFamily.get(family);
        final FontResource fontResource = new FontResource(family, currentDestPath, sourcePath, sourceName);
        fontResource.setStretch(stretch);
        fontResource.setStyle(style);
        fontResource.setWeight(weight);
        // The prefix keeps display names apart when several source files declare the same family.
        // For example "My Font.ttf" gives prefix "My_Font".
        fontResource.setPrefix(FilenameUtils.getBaseName(sourcePath).replace(" ", "_"));
        if (list == null) {
            list = new ArrayList<FontResource>();
            this.resourcesByFamily.put(family, list);
        }
        list.add(fontResource);
        indexByPath(sourcePath, fontResource);
        m_allResources.add(fontResource);
    }

    private void indexByPath(String sourcePath, FontResource fontResource) {
        // One source path can hold several resources, one per @font-face rule, in registration
        // order.
        List<FontResource> pathList = this.resourcesByPath.get(sourcePath);
        if (pathList == null) {
            pathList = new ArrayList<FontResource>();
            this.resourcesByPath.put(sourcePath, pathList);
        }
        pathList.add(fontResource);
    }

    /**
     * Resolve the name of a font according to the fonts embedded in the document. If several
     * font resources match a URL and a family pair, the first one is chosen and its name is
     * marked as used.
     *
     * @param fontName name of the font as found in the <i>style</i> attribute
     * @param resourceLink URL of the embedded font
     * @return name of the embedded font family if found, the unquoted font name otherwise
     */
    public String resolveFontName(final String fontName, final String resourceLink) {
        String cleanedName = ConversionUtils.stripQuotes(fontName);
        // The lookup key is the source path given at registration, so the link must match it
        // exactly.
        final List<FontResource> resources = this.resourcesByPath.get(resourceLink);
        if (resources == null) {
            return cleanedName;
        }
        for (FontResource res : resources) {
            // Family comparison ignores case, while the path lookup above is case-sensitive.
            if (!res.getFamily().equalsIgnoreCase(cleanedName)) {
                continue;
            }
            // Only a matched name goes into the used-name set. The unquoted name returned on a
            // miss is never recorded.
            cleanedName = res.getDisplayName();
            markFontNameUsed(cleanedName);
            return cleanedName;
        }
        return cleanedName;
    }

    /**
     * Find resources of a font family matching a font description.
     *
     * @param sourcePath path to the original font file
     * @param destPath path where the font will be copied
     * @param family font family name
     * @param stretch font stretch
     * @param style font style
     * @param weight font weight
     * @return list of fonts with a matching description
     * @throws CheckedLoggingException
     */
    public List<FontResource> findMatchingResources(String sourcePath, String destPath, String family, FontStretch stretch,
        FontStyle style, FontWeight weight) throws CheckedLoggingException {
        final List<FontResource> list = new ArrayList<FontResource>();
        final List<FontResource> resources = this.resourcesByFamily.get(family);
        if (resources == null) {
            return list;
        }
        for (FontResource fres : resources) {
            if (matchesResource(fres, sourcePath, destPath, stretch, style, weight)) {
                list.add(fres);
            }
        }
        return list;
    }

    /**
     * Checks if a resource matches a given family description.
     *
     * @param fontResources embedded resource to be checked
     * @param sourcePath path to the original font file
     * @param destPath path where the font will be copied
     * @param stretch font stretch
     * @param style font style
     * @param weight font weight
     * @return true if the resource matches the description, false otherwise
     * @throws CheckedLoggingException if either file path is null
     */
    private boolean matchesResource(
        FontResource fontResources,
        String sourcePath,
        String destPath,
        FontStretch stretch,
        FontStyle style,
        FontWeight weight)
        throws CheckedLoggingException
    {
        final String fontResourceLink = fontResources.getFilePath();
        // A null path on either side is an internal error, not a mismatch, and aborts
        // registration.
        if (fontResourceLink == null || destPath == null) {
            logger.logMessage(MessageCode.YJ_ADAPTER_INFO_DEBUG, "Font file path is null when creating font resource for " + sourcePath);
            logger.logFormatted(MessageCode.YJ_ADAPTER_EXCEPTION_DETAILS, "FontFilePathNull", "FontResourceMatching");
            throw new CheckedLoggingException(MessageCode.YJ_ADAPTER_ERROR_INTERNAL);
        }

        // Enum identity comparison. Null matches only null, since unset descriptors start as null.
        if (fontResources.getWeight() != weight) {
            return false;
        }

        if (fontResources.getStyle() != style) {
            return false;
        }

        if (fontResources.getStretch() != stretch) {
            return false;
        }

        return true;
    }
}

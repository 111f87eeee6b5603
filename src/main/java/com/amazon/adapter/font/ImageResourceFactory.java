/*
 * Turns file paths, font locations and inline data URIs into book resources and font descriptors,
 * writing decoded or generated files under the output and resource directories. Image loading runs
 * from loadSourcedResource or loadResourceWithFallback into loadFileResource. That method resolves
 * the path, picks a branch by the file-name format (audio or video, PDF, SVG, other images),
 * measures the image and builds the resource through createResource and createFileResource. Three
 * caches are shared across calls: descriptors by resolved path, resources by requested absolute
 * path, and data-URI results by an MD5 digest of the whole source string. Load failures mostly end
 * in a placeholder image that getMissingImageResource writes once to the output folder and reloads
 * afterwards.
 */
package com.amazon.adapter.font;

import com.amazon.adapter.common.app.ReflowSettings;
import com.amazon.adapter.common.conversion2.ConversionContext;
import com.amazon.adapter.common.image.ImageInfo2;
import com.amazon.adapter.common.image.ImageUtils;
import com.amazon.adapter.html.style.ConversionUtils;
import com.amazon.adapter.html.style.DataUris;
import com.amazon.adapter.html.style.DataUris.DataUri;
import com.amazon.adapter.html.style.HtmlStyles;
import com.amazon.adapter.html.style.ProcessRunner;
import com.amazon.adapter.html.style.StyledNode;
import com.amazon.adapter.html.style.SvgRootParser;
import com.amazon.h.constants.CategoryNames;
import com.amazon.h.constants.ConversionConstants;
import com.amazon.document.model.enums.FontStretch;
import com.amazon.document.model.enums.FontStyle;
import com.amazon.document.model.enums.FontWeight;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.enums.ResourceCategory;
import com.amazon.document.model.enums.ResourceFormat;
import com.amazon.content.resource.Resource;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.epub.zip.XmlUtils;
import com.amazon.epubediting.core.util.ZipPathResolver;
import com.amazon.error.CheckedLoggingException;
import com.amazon.error.LogUtil;
import com.amazon.image.util.BlankImageCreator;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.style.IdGenerator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.imaging.ImagingException;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.Validate;
import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Creates resources for files and inline data URIs and caches them by path
 * or by a digest of the data URI source.
 */
@edu.umd.cs.findbugs.annotations.SuppressWarnings(value = "RV_RETURN_VALUE_IGNORED_BAD_PRACTICE")
public class ImageResourceFactory {

    /**
     * Width and height used for an SVG whose size attributes are missing and whose viewBox is
     * blank or does not hold exactly four numbers.
     */
    private static final int DEFAULT_SVG_SIZE = 512;
    private static final String VIEW_BOX_ATTRIBUTE = "viewBox";
    /**
     * Splits viewBox values on runs of commas and whitespace, so "0,0 300 150" and "0 0 300 150"
     * give the same four parts.
     */
    private static final String NUMBER_SEPARATOR_REGEX = "[,\\s]+";

    private static final String MISSING_CAMERA_ICON_NAME = "missingCameraIcon.jpg";

    private static final Logger2 LOGGER = MessageLoaderFactory
        .getInstance();

    /**
     * Descriptors keyed by the absolute path after resolution, so a requested path and the archive
     * path it resolves to share one entry.
     */
    private final Map<String, FontDescriptor> fileResources;
    private final String resourceDirectory;
    private final FontResourceManager fontResourceManager;
    /**
     * Resources keyed by the absolute path as requested, before resolution; loadFileResource
     * checks it first, so each path string is turned into a resource at most once.
     */
    private final Map<String, Resource> resourceCache;
    /**
     * Results for data URIs keyed by the MD5 digest of the full source string; a cached
     * placeholder is handed back again without a retry.
     */
    private final Map<String, Resource> dataUriCache;
    /**
     * Package-private and returned as the same map by getPathMappings, so callers see and can
     * change it directly.
     */
    Map<String, String> pathMappings;

    /**
     * Set once the placeholder image file has been written; from then on the file is expected to
     * exist and is only reloaded.
     */
    private boolean missingImageCreated;

    private final ReflowSettings appInfo;

    private final ConversionContext adapterContext;

    public ImageResourceFactory(ConversionContext adapterContext,
        String resourceDir, ReflowSettings appInfo) {
        this.adapterContext = adapterContext;
        this.resourceDirectory = resourceDir;
        this.appInfo = appInfo;
        fileResources = new HashMap<String, FontDescriptor>();
        resourceCache = new HashMap<String, Resource>();
        fontResourceManager = new FontResourceManager(this);
        pathMappings = new HashMap<String, String>();
        dataUriCache = new HashMap<String, Resource>();
        missingImageCreated = false;
    }

    /**
     * Wraps the name in a File and delegates; a null type means the format is taken from the file
     * name, and the result is null when the file cannot be found, even inside an archive.
     */
    public FontDescriptor resolveFile(String fileName, ResourceFormat type)
        throws CheckedLoggingException {
        File file = new File(fileName);
        return createFileResource(file, type);
    }

    private FontDescriptor createFileResource(File file, ResourceFormat type)
        throws CheckedLoggingException {
        // A missing path or a directory is handed to ZipPathResolver to find an existing file;
        // only when that yields null is the resource reported as not found.
        if (file.isDirectory() || !file.exists()) {
            String filePath = ZipPathResolver
                .resolve(file.getAbsolutePath());
            if (filePath == null) {
                LOGGER.warn(MessageCode.YJ_ADAPTER_WARNING_RESOURCE_NOT_FOUND,
                    file.getAbsolutePath());
                return null;
            }
            file = new File(filePath);
        }
        // The cache is checked only after resolution, so the type checks below run once per
        // resolved file and a cached descriptor is returned whatever type is passed.
        FontDescriptor resourceDescriptor = fileResources.get(file
            .getAbsolutePath());
        if (resourceDescriptor != null) {
            return resourceDescriptor;
        }

        // Without a type, the format is inferred from the file name.
        if (type == null) {
            type = FontDescriptor.formatFromFileName(file.getAbsolutePath());
        }

        // An unsupported type is logged, and the descriptor is still built below unless that call
        // throws.
        if (type.compareTo(ResourceFormat.UNSUPPORTED) == 0) {
            LogUtil.log(MessageCode.YJ_ADAPTER_INVALID_RESOURCE_TYPE,
                new String[]{file.getAbsolutePath()});
        }

        File dir = new File(resourceDirectory);
        File parent = dir;
        // Only MISC resources get a category subfolder; every other category shares the root of
        // the resource directory.
        if (type.getResourceCategory() == ResourceCategory.MISC) {
            String catName = CategoryNames
                .getCategoryName(type.getResourceCategory());
            parent = new File(resourceDirectory, catName);
        }

        if (!parent.exists()) {
            parent.mkdirs();
        }

        // The stored format is taken from the file name again, not from the type argument, so an
        // explicit type only affects the folder choice and the log above.
        resourceDescriptor = new FontDescriptor(
            FontDescriptor.formatFromFileName(file.getAbsolutePath()),
            file.getAbsolutePath());
        fileResources.put(file.getAbsolutePath(), resourceDescriptor);
        return resourceDescriptor;
    }

    /**
     * Builds an external book resource for a file and caches it under the requested path. An
     * invalid-type exception from descriptor creation is logged and tolerated; any other code
     * propagates.
     */
    private Resource createResource(File file, ResourceFormat fontType)
        throws CheckedLoggingException {
        FontDescriptor resourceDescriptor = null;

        try {
            resourceDescriptor = createFileResource(file, fontType);
            
            if (resourceDescriptor == null) {
                return null;
            }

            // Null and UNSUPPORTED types are logged here with the second flag set, on top of any
            // log from createFileResource.
            if (fontType == null) {
                LogUtil.log(MessageCode.YJ_ADAPTER_INVALID_RESOURCE_TYPE,
                    true, new String[]{file.getAbsolutePath()});
            } else if (fontType.compareTo(ResourceFormat.UNSUPPORTED) == 0) {
                LogUtil.log(MessageCode.YJ_ADAPTER_INVALID_RESOURCE_TYPE,
                    true, new String[]{file.getAbsolutePath()});
            }
        } catch (CheckedLoggingException e) {
            // Only the invalid-type code is swallowed; the descriptor then stays null if the
            // exception came before the assignment.
            if (!e.getLevel()
                .equals(MessageCode.YJ_ADAPTER_INVALID_RESOURCE_TYPE)) {
                throw e;
            }
            LogUtil.log(e.getLevel(), true, e.getArgs());
        }

        // Reached with null when the file was not found or when descriptor creation threw the
        // invalid-type code.
        if (resourceDescriptor == null) {
            return null;
        }

        // The resource name is unique per call, while the content path is the resolved one held by
        // the descriptor.
        Resource result = adapterContext.getBookFactory().createExternalResource(
            generateResourceName(file.getAbsolutePath()), fontType,
            resourceDescriptor.getPath());

        String fontTypeMime = null;
        if (fontType != null) {
            fontTypeMime = fontType.getMime();
        }

        // A null type, or a type without a MIME, leaves the resource's MIME as the factory set it.
        if (fontTypeMime != null) {
            result.setMime(fontTypeMime);
        }

        if (adapterContext.getAppInfo().isSourceFilenameEnabled()) {
            // file.getName() is the name as requested, which can differ from the resolved archive
            // path.
            setSourceFilename(file.getName(), result);
        }

        // Keyed by the unresolved absolute path, matching the lookup at the start of
        // loadFileResource.
        resourceCache.put(file.getAbsolutePath(), result);
        return result;
    }

    /** Resolves a path to one that exists on disk, or null. */
    private String resolveExistingPath(String href) {
        // A null location, as passed by hasResource after a failed resolution, maps straight to
        // null.
        if (href == null) {
            return null;
        }
        File file = new File(href);
        if (file.isDirectory() || !file.exists()) {
            String filePath = ZipPathResolver
                .resolve(file.getAbsolutePath());
            // Unlike createFileResource, an empty resolved path is also treated as not found.
            if (StringUtils.isBlank(filePath)) {
                LOGGER.warn(MessageCode.YJ_ADAPTER_WARNING_RESOURCE_NOT_FOUND,
                    file.getAbsolutePath());
                return null;
            }
            file = new File(filePath);
        }
        return file.getAbsolutePath();
    }

    /**
     * Registers a font with the font resource manager; the location is
     * unquoted first.
     */
    public void addResource(String family, String displayName, String fontName,
        String location, FontStretch stretch, FontStyle style, FontWeight weight)
        throws CheckedLoggingException {
        location = ConversionUtils.stripQuotes(location);
        fontResourceManager.registerFont(family, displayName, fontName, location,
            stretch, style, weight);
    }

    /**
     * Stretch, style and weight are set only when given, so a null keeps whatever the book factory
     * put on the new descriptor.
     */
    private com.amazon.content.resource.FontDescriptor createResource(
        String family, FontStretch stretch, FontStyle style, FontWeight weight,
        FontDescriptor descriptor) {
        com.amazon.content.resource.FontDescriptor fd = adapterContext
            .getBookFactory().createFontDescriptor(family, descriptor.getPath());
        if (stretch != null) {
            fd.setStretch(stretch);
        }
        if (style != null) {
            fd.setStyle(style);
        }
        if (weight != null) {
            fd.setWeight(weight);
        }
        return fd;
    }

    private String generateResourceName(String file) {
        // Example: "/in/OEBPS/cover.jpg" gives "resource_<id>_cover_jpg", where the id comes from
        // IdGenerator; a null file gives just "resource_<id>".
        String name = "resource_" + IdGenerator.generateId();
        if (file != null) {
            name += "_" + FilenameUtils.getBaseName(file) + "_"
                + FilenameUtils.getExtension(file);
        }
        return name;
    }

    public FontResourceManager getFontResourceManager() {
        return fontResourceManager;
    }

    /**
     * Adds a path mapping from {@code key} to {@code actualPath}.
     */
    public void addPathMapping(String key, String actualPath) {
        // A later call with the same key replaces the earlier path.
        pathMappings.put(key, actualPath);
    }

    public Map<String, String> getPathMappings() {
        return pathMappings;
    }

    /**
     * Stores the measured width and height as long property values; the callers here only do this
     * when the context reports no cover.
     */
    private void setDimensions(Resource res, ImageInfo2 imagePair)
        throws CheckedLoggingException {
        PropertyValue2 imgWValue = adapterContext.getValueFactory()
            .createLongValue(imagePair.getWidth());
        PropertyValue2 imgHValue = adapterContext.getValueFactory()
            .createLongValue(imagePair.getHeight());
        res.getProperties().put(PropertyKey.RESOURCE_WIDTH, imgWValue);
        res.getProperties().put(PropertyKey.RESOURCE_HEIGHT, imgHValue);
    }

    /**
     * Writes text content to a new uniquely named file and returns its path relative to the
     * resource directory. MISC content goes in the category subfolder, and any write failure
     * becomes an unable-to-create exception naming the requested file.
     */
    public String writeTextResource(String file, String content,
        ResourceCategory category) throws CheckedLoggingException {
        File dir = new File(resourceDirectory);
        File resAsset = null;
        try {
            if (category == ResourceCategory.MISC) {
                dir = new File(resourceDirectory,
                    CategoryNames.getCategoryName(category));
            }
            if (!dir.isDirectory()) {
                dir.mkdirs();
            }

            // The name gets a fresh id on each call, so repeated writes for the same requested
            // name produce separate files instead of overwriting.
            String name = generateResourceName(file);
            resAsset = new File(dir.getAbsolutePath(), name);
            FileUtils.writeStringToFile(resAsset, content);
        } catch (IOException e) {
            throw new CheckedLoggingException(
                MessageCode.YJ_ADAPTER_UNABLE_TO_CREATE_RES_FILE, file);
        } 

        return ConversionUtils.relativePath(resAsset.getAbsolutePath(),
            resourceDirectory);
    }

    /**
     * Returns the placeholder image, creating it in the output folder on first use; its file name
     * is fixed, so every call refers to the same file.
     */
    public Resource getMissingImageResource() throws CheckedLoggingException {
        File file = new File(adapterContext.getOutputName(),
            MISSING_CAMERA_ICON_NAME);
        try {
            // Once created, later calls only reload it, and loadResource then answers from
            // resourceCache for this path.
            if (missingImageCreated) {
                Validate.isTrue(file.exists(),
                    "Missing image should exists as flag indicates");
                return loadResource(file.getAbsolutePath());
            }
            // A file already present while the flag is unset is reported as an internal error,
            // which the catch below wraps into the missing-image creation error.
            if (file.exists()) {
            	LOGGER.debug(MessageCode.YJ_ADAPTER_MISSING_CAMERA_ICON_UNEXPECTED);
                LOGGER
                .debug(MessageCode.YJ_ADAPTER_EXCEPTION_DETAILS, "MissingCameraImageExist",
                    "getMissingImageYJExternalResource");
                throw new CheckedLoggingException(
                    MessageCode.YJ_ADAPTER_ERROR_INTERNAL);
            }
            // The placeholder is created only here, then flagged so the next call takes the reload
            // branch.
            BlankImageCreator.create(file);
            missingImageCreated = true;
        } catch (CheckedLoggingException e) {
            throw new CheckedLoggingException(
                MessageCode.YJ_ADAPTER_ERROR_WHILE_CREATING_MISSING_IMAGE_RESOURCE, e,
                file.getAbsolutePath());
        }
        return loadResource(file.getAbsolutePath());
    }

    /**
     * Loads with an empty attribute map, so an SVG without a usable size cannot take one from the
     * caller.
     */
    public Resource loadResourceOrMissing(String filename, boolean useMissing)
        throws CheckedLoggingException {
        return loadResourceWithFallback(filename, useMissing,
            new HashMap<String, String>());
    }

    /**
     * True only when both the file name and the loaded resource say TIFF or TIF, e.g. "scan.tif"
     * loaded as TIFF; a .tif name whose resource carries another format gives false.
     */
    private boolean isTiffResourcePair(Resource result, String filename) {
        if (result == null || filename == null) {
            return false;
        }
        ResourceFormat filenameFormat = FontDescriptor
            .formatFromFileName(filename);
        ResourceFormat resourceFormat = result.getFormat();
        if (ResourceFormat.TIFF.equals(filenameFormat)
            || ResourceFormat.TIF.equals(filenameFormat)) {
            if (ResourceFormat.TIFF.equals(resourceFormat)
                || ResourceFormat.TIF.equals(resourceFormat)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A null filename with useMissing set goes straight to the placeholder without logging. Any
     * checked failure also ends in the placeholder whatever useMissing is; the flag only decides
     * whether the failure is logged.
     */
    public Resource loadResourceWithFallback(String filename, boolean useMissing,
        Map<String, String> dataAttributes) throws CheckedLoggingException {
        try {
            if (useMissing && filename == null) {
                return getMissingImageResource();
            }

            Resource result = loadFileResource(filename, dataAttributes);
            boolean hasLabel = false;
            // No TIFF warning is logged for the file that equals the page label from the settings.
            String pageLabel = appInfo.getPageLabel();
            if (pageLabel != null && pageLabel.equals(filename)) {
                hasLabel = true;
            }

            if (isTiffResourcePair(result, filename)) {
                if (!hasLabel) {
                    LogUtil.log(MessageCode.YJ_ADAPTER_IMG_FORMAT_NOT_SUPPORTED,
                        new String[]{ResourceFormat.TIFF.name()});
                }
            }

            return result;
        } catch (CheckedLoggingException ex) {

            // The failure is logged when useMissing is false, or when its code is the
            // transparent-image code or is listed in SVG_BASE64_UNSUPPORTED_LIST; otherwise the
            // placeholder is returned silently.
            boolean isTransImgNotSupp = MessageCode.YJ_ADAPTER_TRANSPARENT_IMG_NOT_SUPPORTED
                .equals(ex.getLevel());

            boolean loggingNotRequired = ConversionConstants.SVG_BASE64_UNSUPPORTED_LIST
                .contains(ex.getLevel());
            if (!useMissing || loggingNotRequired || isTransImgNotSupp) {
                LogUtil.log(ex.getLevel(), false, ex.getArgs());
            }

        }
        return getMissingImageResource();
    }

    public Resource loadResourceFromSource(String path, String src,
        boolean useMissing) throws CheckedLoggingException {
        return loadSourcedResource(path, src, useMissing,
            new HashMap<String, String>());
    }

    /**
     * Data URIs are looked up by digest before decoding, so the same inline image is decoded and
     * written once and later calls get the same Resource, even when that is the placeholder.
     */
    public Resource loadSourcedResource(String path, String src,
        boolean useMissing, Map<String, String> dataAttributes)
        throws CheckedLoggingException {
        String location = null;
        boolean isDataUri = false;
        String md5 = null;
        // A null src leaves location null, which loadResourceWithFallback turns into the
        // placeholder.
        if (src != null) {
            isDataUri = DataUris.isDataUri(src);
            // The digest is taken for every non-null src, but only data URIs use dataUriCache;
            // other sources rely on resourceCache in loadFileResource.
            md5 = HtmlStyles.md5Digest(src);
            if (isDataUri) {
                if (dataUriCache.containsKey(md5)) {
                    return dataUriCache.get(md5);
                }
            }
            location = resolveSourceLocation(path, src);
        }
        Resource result = loadResourceWithFallback(location, useMissing,
            dataAttributes);
        if (isDataUri) {
            dataUriCache.put(md5, result);
        }
        return result;
    }

    /**
     * Maps a src to a local file path: data URIs are decoded to a new file, and other values are
     * resolved as links against path. Null is returned for missing input, an unusable media type,
     * or a failed decode or link.
     */
    private String resolveSourceLocation(String path, String src)
        throws CheckedLoggingException {
        String location;
        if (src == null || path == null) {
            LogUtil.log(MessageCode.YJ_ADAPTER_NO_SRC_IN_IMG, new String[]{path});
            return null;
        }

        DataUri dataUri = DataUris.parseDataUri(src);
        if (dataUri != null) {
            String mediaType = HtmlStyles.extractImagePath(
                dataUri.getMediaType());
            if (mediaType == null) {
                return null;
            }
            // Data other than the base64 marker is logged as unsupported, yet decoding is still
            // attempted below.
            if (!";base64"
                .equalsIgnoreCase(dataUri.getData())) {
                LogUtil
                    .log(MessageCode.YJ_ADAPTER_DECODING_FORMAT_NOT_SUPPORTED,
                        new String[]{dataUri.getData()});
            }
            try {
                location = decodeDataUri(path, src, dataUri);
            } catch (CheckedLoggingException e) {
                // A decode failure is logged with the flag set and turns into null instead of
                // propagating.
                LogUtil.log(e.getLevel(), true, new String[]{e.getMessage()});
                return null;
            }
        } else {
            location = linkToFile(path, src);
        }
        return location;
    }

    /**
     * Resolves src against path; only the link-formation code is downgraded to a warning with a
     * truncated src and a null result, while other codes propagate.
     */
    private String linkToFile(String path, String src)
        throws CheckedLoggingException {
        String link = null;
        try {
            link = ConversionUtils.resolveLinkPath(path, src);
        } catch (CheckedLoggingException e) {
        	if (!e.getLevel().equals(
                MessageCode.YJ_ADAPTER_LINK_FORMATION_FAILED)) {
                throw e;
            }
        	LOGGER.warn(MessageCode.YJ_ADAPTER_INVALID_RESOURCE_URL, ConversionUtils.truncateForLog(src));
        }
        return link;
    }

    /**
     * Decodes an inline base64 image, writes it to the image output folder
     * and returns the path of the written file, or null.
     *
     * @param path path used for link resolution and logging
     * @param src  data URI
     * @param uri  parsed data URI
     * @return path of the written image file
     */
    private String decodeDataUri(String path, String src, DataUri uri)
        throws CheckedLoggingException {
        Validate.notNull(src);

        String resourceLocation = null;
        FileOutputStream fos = null;
        try {
            // The payload is everything after the first comma, so the media type and parameters
            // before it are dropped.
            String encodedImgBase64 = src
                .substring(src.indexOf(",") + 1);
            // The extension of the written file comes from the media type.
            String img = HtmlStyles.extractImagePath(uri.getMediaType());
            byte[] decodedImg = null;
            try {

                // Encoded line-break sequences and then all whitespace are removed, because the
                // basic Base64 decoder rejects any character outside the base64 alphabet.
                encodedImgBase64 = stripLineBreaks(encodedImgBase64);
                encodedImgBase64 = encodedImgBase64
                    .replaceAll("\\s+", "");
                decodedImg = Base64.getDecoder()
                    .decode(encodedImgBase64);
            } catch (IllegalArgumentException e) {
                // Malformed base64 returns null without logging.
                return null;
            }

            if (decodedImg == null) {
                return null;
            }
            // Decoded images go to a folder named after ResourceCategory.IMAGE under the output
            // name, not under resourceDirectory.
            File assetsDir = new File(adapterContext.getOutputName() + File.separator + ResourceCategory.IMAGE);
            if (!assetsDir.exists()) {
                assetsDir.mkdirs();
            }
            // Example: a media type giving "png" and an id of 7 produce "image7.png"; the id keeps
            // repeated inline images from overwriting each other.
            File outputFile = new File(assetsDir.getAbsolutePath()
                + File.separator + "image" + IdGenerator.generateId() + "."
                + img);
            fos = new FileOutputStream(outputFile);
            fos.write(decodedImg);
            resourceLocation = outputFile.getAbsolutePath();
        } catch (IOException e) {
            // A write failure is logged, and null is returned because resourceLocation is set only
            // after the write succeeds.
            LogUtil.log(MessageCode.YJ_ADAPTER_LINK_FORMATION_FAILED,
                new String[]{ConversionUtils.truncateForLog(src), path,
                e.toString()});
        } finally {
            // A close failure returns null even when the bytes were written, replacing the path
            // set above.
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                LogUtil.log(MessageCode.YJ_ADAPTER_LINK_FORMATION_FAILED,
                    new String[]{ConversionUtils.truncateForLog(src), path});
                return null;
            }
        }

        return resourceLocation;
    }

    /**
     * Removes the base64-encoded forms of line-break sequences from the
     * encoded data.
     */
    private static String stripLineBreaks(String encodedImgBase64)
        throws UnsupportedEncodingException {
        // Each sequence is encoded to base64 from its UTF-8 bytes, and that encoded text is
        // removed wherever it appears; the two-part forms come first in the list.
        String[] b64 = {"&0x0D;&0x0A", "&#13;&#10;", "\r\n", "&0x0A;",
            "&#10;", "\n"};
        for (String lineBreakB64 : b64) {
            lineBreakB64 = Base64
                .getEncoder().encodeToString(lineBreakB64.getBytes("UTF-8"));
            encodedImgBase64 = StringUtils.replace(
                encodedImgBase64, lineBreakB64, "", -1);
        }
        return encodedImgBase64;
    }

    /**
     * Builds a font descriptor for a registered font, with the type taken from the file name. An
     * invalid-type exception is ignored, and a font whose file cannot be found yields null after
     * an info log.
     */
    public com.amazon.content.resource.FontDescriptor createFontResource(
        FontResource font) throws CheckedLoggingException {
        FontStretch stretch = font.getStretch();
        FontStyle style = font.getStyle();
        FontWeight weight = font.getWeight();
        FontDescriptor resourceDescriptor = null;
        try {
            resourceDescriptor = resolveFile(font.getFilePath(), null);
        } catch (CheckedLoggingException e) {
            if (!e.getLevel().equals(
                MessageCode.YJ_ADAPTER_INVALID_RESOURCE_TYPE)) {
                throw e;
            }
        }

        if (resourceDescriptor == null) {
            LOGGER.info(MessageCode.YJ_ADAPTER_INFO_DEBUG,"Could not create font resource. FontFamily Name: " + font.getFamily()
                + "; FontLocation: " + font.getFilePath());
            return null;
        }
        // The display name, not font.getFamily(), becomes the family of the new descriptor.
        return createResource(font.getDisplayName(), stretch, style, weight,
            resourceDescriptor);
    }

    /**
     * Loads with no image attributes and, unlike loadResourceWithFallback, throws instead of
     * falling back when the file is missing.
     */
    public Resource loadResource(String filename) throws CheckedLoggingException {
        return loadFileResource(filename, new HashMap<String, String>());
    }

    /**
     * For a data URI the image is decoded and written to disk as part of the check, and a missing
     * src or path logs the no-src message.
     */
    public Boolean hasResource(String path, String src)
        throws CheckedLoggingException {
        String resourcePath = null;
        String location = resolveSourceLocation(path, src);
        resourcePath = resolveExistingPath(location);
        return !StringUtils.isBlank(resourcePath);
    }

    /**
     * Picks a branch by the category of the file-name format. Throws file-not-found for null or
     * unresolvable paths, and SVGs without a root or a usable size throw as well.
     */
    private Resource loadFileResource(String filename, Map<String, String> imgAttrs)
        throws CheckedLoggingException {
        if (filename == null) {
            throw new CheckedLoggingException(MessageCode.YJ_ADAPTER_ERROR_FILE_NOT_FOUND, filename);
        }
        File inputFile = new File(filename);
        String inputFilePath = inputFile.getAbsolutePath();
        // The cache is checked before resolution, so a path seen before never touches the disk
        // again.
        Resource resource = resourceCache.get(inputFile.getAbsolutePath());
        if (resource != null) {
            return resource;
        }
        // Resolution only checks existence here; the format below is still taken from the
        // requested name.
        String absPath = resolveExistingPath(inputFilePath);
        if (StringUtils.isBlank(absPath)) {
            throw new CheckedLoggingException(MessageCode.YJ_ADAPTER_ERROR_FILE_NOT_FOUND, filename);
        }

        ResourceFormat format = FontDescriptor
            .formatFromFileName(inputFile.getAbsolutePath());
        ResourceCategory category = format.getResourceCategory();
        // Audio and video get their dimensions from ProcessRunner, whatever isNoCover returns.
        if (format.getResourceCategory() == ResourceCategory.VIDEO
            || format.getResourceCategory() == ResourceCategory.AUDIO) {
            Resource res = createResource(inputFile, format);
            ProcessRunner.applyResourceDimensions(res,
                adapterContext.getValueFactory(), appInfo);
            return res;
        } else if (format.getResourceCategory() == ResourceCategory.PDF) {
            // PDF resources are created without any size.
            return createResource(inputFile, format);
        } else if (format.getResourceCategory() == ResourceCategory.SVG) {

            // The SVG must parse and have an svg root element; otherwise the error is both logged
            // and thrown.
            Document svgDoc = XmlUtils
                .parseDocument(absPath, false);
            Element svgRoot = null != svgDoc ? svgDoc.getDocumentElement()
                : null;
            if (null == svgRoot || !HtmlStyles.isSvgNode(svgRoot)) {
                LOGGER.error(MessageCode.YJ_ADAPTER_SVG_NO_ROOT, new String[]{inputFilePath});
                throw new CheckedLoggingException(MessageCode.YJ_ADAPTER_SVG_NO_ROOT, inputFilePath);
            }

            // The parser is run for parser.hasContent(), which is stored later as hasTextContent;
            // the context's content flags are cleared right after, so nothing recorded there
            // during the parse survives.
            StyledNode styledNode = new StyledNode(svgRoot);
            SvgRootParser parser = new SvgRootParser(styledNode);
            parser.parse();
            adapterContext.getContentFlags().clear();

            // The size comes from the width and height attributes when both are present, otherwise
            // from the viewBox; "px" is removed and values are truncated toward zero, e.g.
            // width="300.9px" gives 300.
            String height = svgRoot.getAttribute("height");
            String width = svgRoot.getAttribute("width");
            boolean resolved = true;
            int actualWidth = DEFAULT_SVG_SIZE;
            int actualHeight = DEFAULT_SVG_SIZE;
            if (StringUtils.isBlank(width) || StringUtils.isBlank(height)) {
                String viewBox = svgRoot.getAttribute(VIEW_BOX_ATTRIBUTE);
                if (!StringUtils.isBlank(viewBox)) {
                    try {
                        // Example: viewBox "0 0 400.5 200" gives 400 by 200; a list that does not
                        // hold four values leaves the 512 defaults, with resolved still true.
                        String[] bounds = viewBox.split(NUMBER_SEPARATOR_REGEX);
                        int[] ibounds = new int[bounds.length];
                        int index = 0;
                        for (String b : bounds) {
                            if (b.endsWith("px")) {
                                b = b.replace("px", "");
                            }
                            int intB = Double.valueOf(b).intValue();
                            ibounds[index++] = intB;
                        }
                        if (ibounds.length == 4) {
                            actualWidth = ibounds[2];
                            actualHeight = ibounds[3];
                        }
                    } catch (NumberFormatException nfe) {
                        // Any non-numeric part, such as a unit other than px, marks the size as
                        // unresolved.
                        resolved = false;
                    }
                }
            } else {

                try {
                    if (width.endsWith("px")) {
                        width = width.replace("px", "");
                    }
                    actualWidth = Double.valueOf(width).intValue();
                    if (height.endsWith("px")) {
                        height = height.replace("px", "");
                    }
                    actualHeight = Double.valueOf(height).intValue();
                } catch (NumberFormatException e) {
                    // A percentage or other unit in either attribute lands here and sends the size
                    // to the imgAttrs fallback.
                    resolved = false;
                }
            }
            ImageInfo2 imgDetails = null;
            // Unresolved sizes fall back to width and height from imgAttrs, parsed the same way;
            // without both attributes, or when they also fail to parse, the SVG is rejected with
            // the px error.
            if (resolved) {
                imgDetails = new ImageInfo2(actualWidth, actualHeight, "svg");
            } else if (imgAttrs != null && imgAttrs.size() > 0) {
                if (imgAttrs.get("width") != null
                    && imgAttrs.get("height") != null) {
                    width = imgAttrs.get("width");
                    height = imgAttrs.get("height");
                    try {
                        actualWidth = Double
                            .valueOf(width.replace("px", ""))
                            .intValue();
                        actualHeight = Double
                            .valueOf(height.replace("px", ""))
                            .intValue();
                    } catch (NumberFormatException e) {
                        LOGGER.error(MessageCode.YJ_ADAPTER_SVG_HAS_OTHER_THAN_PX, new String[]{inputFilePath});
                        throw new CheckedLoggingException(MessageCode.YJ_ADAPTER_SVG_HAS_OTHER_THAN_PX, inputFilePath);
                    }
                    imgDetails = new ImageInfo2(actualWidth,
                        actualHeight, "svg");
                } else {
                    LOGGER.error(MessageCode.YJ_ADAPTER_SVG_HAS_OTHER_THAN_PX, new String[]{inputFilePath});
                    throw new CheckedLoggingException(MessageCode.YJ_ADAPTER_SVG_HAS_OTHER_THAN_PX, inputFilePath);
                }
            } else {
                LOGGER.error(MessageCode.YJ_ADAPTER_SVG_HAS_OTHER_THAN_PX, new String[]{inputFilePath});
                throw new CheckedLoggingException(MessageCode.YJ_ADAPTER_SVG_HAS_OTHER_THAN_PX, inputFilePath);
            }

            // Dimensions are set only when the context reports no cover, but hasTextContent is set
            // on every SVG resource that is created.
            Resource res = createResource(inputFile, format);

            // Set image dimensions
            if (res != null) {
                if (adapterContext.isNoCover()) {
                    setDimensions(res, imgDetails);
                }
                PropertyValue2 propValue = adapterContext.getValueFactory()
                    .createBooleanValue(parser.hasContent());
                res.getMetadata().setProperty("hasTextContent", propValue);
            }
            return res;
        } else {
            ImageInfo2 imageInfo = null;
            try {
                // When ImageUtils returns info, the format is re-derived from the extension it
                // reports, overriding the one from the file name.
                imageInfo = ImageUtils.readImageInfo(absPath);
                // get the details of image from absPath
                if (imageInfo != null) {
                    format = ResourceFormat
                        .getResourceFormatByExtension(imageInfo.getExtension());
                }
            } catch (ImagingException ie) {
                // Read errors are logged and loading continues with no info, so no dimensions are
                // set for this resource.
                LogUtil.log(MessageCode.YJ_ADAPTER_ERROR_IN_HANDLING_INPUT_FILE, ie, new String[]{inputFilePath});
            } catch (Exception e) {
            	LogUtil.log(MessageCode.YJ_ADAPTER_ERROR_IN_READING_IMG_METADATA, new String[]{e.getMessage(), inputFilePath});
            }
            // A null or unsupported detected format falls back to the name; if that is unsupported
            // too, it is logged but the resource is still created.
            if (format == null || format.compareTo(ResourceFormat.UNSUPPORTED) == 0) {
                format = FontDescriptor.formatFromFileName(inputFile.getAbsolutePath());
            }
            if (format == null || format.compareTo(ResourceFormat.UNSUPPORTED) == 0) {
                LogUtil.log(MessageCode.YJ_ADAPTER_IMG_FORMAT_NOT_SUPPORTED, new String[]{inputFilePath});
            }
            Resource res = createResource(inputFile, format);

            if (res != null && imageInfo != null) {
                if (adapterContext.isNoCover()) {
                    setDimensions(res, imageInfo);
                }
            }
            return res;
        }
    }

    /**
     * Records the file name as given by the caller; createResource calls this only when the
     * settings enable source file names.
     */
    private void setSourceFilename(String originalFilename, Resource res) {
        PropertyValue2 originalFilenameVal = adapterContext.getValueFactory()
            .createStringValue(originalFilename);
        res.getProperties().put(PropertyKey.SOURCE_RESOURCE_FILENAME,
            originalFilenameVal);
    }

    /**
     * Unlike loadSourcedResource there is no isDataUri check, so any src is cached by its digest.
     * Failures are logged and the placeholder is cached in their place, so later calls with the
     * same src get it without a retry.
     */
    public Resource loadDataUriResource(String path, String src)
        throws CheckedLoggingException {
        Resource result = null;
        String location = null;
        String md5 = HtmlStyles.md5Digest(src);
        if (dataUriCache.containsKey(md5)) {
            return dataUriCache.get(md5);
        }
        // A null location from a failed resolution makes loadResource throw file-not-found, which
        // the catch turns into the placeholder.
        location = resolveSourceLocation(path, src);
        try {
            result = loadResource(location);
        } catch (CheckedLoggingException e) {
            LogUtil.log(e.getLevel(), true, new String[]{e.getMessage()});
            result = getMissingImageResource();
        }
        dataUriCache.put(md5, result);
        return result;
    }
}

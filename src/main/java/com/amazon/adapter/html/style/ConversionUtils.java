package com.amazon.adapter.html.style;

import com.amazon.adapter.common.app.ConversionConfig;
import com.amazon.adapter.common.app.ReflowSettings;
import com.amazon.adapter.common.conversion2.ConversionContext;
import com.amazon.adapter.common.conversion2.HtmlStyleApplier;
import com.amazon.adapter.common.conversion2.ReaderSettings;
import com.amazon.adapter.common.conversion.PageData;
import com.amazon.adapter.common.image.ImageUtils;
import com.amazon.adapter.common.model.IntPair;
import com.amazon.adapter.common.model.IntRange;
import com.amazon.adapter.common.model.PageSize;
import com.amazon.adapter.common.transform2.NodeRendererFactory;
import com.amazon.adapter.common.transform2.RenderContext;
import com.amazon.adapter.epub2.AdapterHolder;
import com.amazon.adapter.epub2.MetricName;
import com.amazon.adapter.epub2.MetricsRecorder;
import com.amazon.reflow.layout.DocumentModel;
import com.amazon.reflow.layout.ReadingOrder;
import com.amazon.reflow.layout.Section;
import com.amazon.book.factory.ValueFactory;
import com.amazon.book.model.Interval;
import com.amazon.book.model.NamespacedFeature;
import com.amazon.book.model.SectionItem;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.LayoutContainer;
import com.amazon.B.d.e.elements.ScrollableContainer;
import com.amazon.B.d.e.elements.TextHolder;
import com.amazon.content.node.ContainerNode;
import com.amazon.content.node.Node2;
import com.amazon.content.node.TextNode2;
import com.amazon.content.nav.NavContainer;
import com.amazon.content.nav.NavUnit;
import com.amazon.content.resource.Resource;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.document.model.enums.ContentKind;
import com.amazon.document.model.enums.Direction;
import com.amazon.document.model.enums.ElementType2;
import com.amazon.document.model.enums.FontStretch;
import com.amazon.document.model.enums.FontStyle;
import com.amazon.document.model.enums.FontWeight;
import com.amazon.document.model.enums.InlineType;
import com.amazon.document.model.enums.LandmarkType;
import com.amazon.document.model.enums.MetadataType;
import com.amazon.document.model.enums.NavigationType;
import com.amazon.document.model.enums.Point;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.enums.UnitType;
import com.amazon.reflow.layout.drawing.path.Path2;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.epubediting.core.util.ZipPathResolver;
import com.amazon.q.a.e.navigation.NavigationDocument;
import com.amazon.q.a.e.opf.NavigationModel;
import com.amazon.f.stylecache.StyleCacheKey;
import com.amazon.f.stylecache.StyleKind;
import com.amazon.lang.LocaleTags;
import com.amazon.h.constants.ConversionConstants;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;
import com.amazon.error.CheckedLoggingException;
import com.amazon.error.LogUtil;
import com.amazon.error.UncheckedLoggingException;
import com.amazon.context.factory.SourceMap;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.anchor.Anchor;
import com.amazon.style.IdGenerator;
import com.amazon.style.YjStyleUtils;
import com.amazon.yj.constants.enums.WritingMode;
import com.amazon.yj.container.util.ContainerUtils;
import com.amazon.yj.language.LanguageMatch;
import com.amazon.yj.language.LanguageResolver;
import com.amazon.yj.style.merger.shorthand.StyleMerger;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;
import org.apache.commons.lang3.EnumUtils;

/**
 * Utility methods and static default values used across the conversion.
 */
public class ConversionUtils {
    private static final MetricsRecorder converter = AdapterHolder.getAdapter().getMetrics();
    private static final Set<PropertyKey> mediaPropertyKeys = Collections.unmodifiableSet(new HashSet<PropertyKey>() {
        {
            add(PropertyKey.LOOP);
            add(PropertyKey.AUTOPLAY);
            add(PropertyKey.CONTROLS);
            add(PropertyKey.PAUSE_IN_NEW_PAGE);
        }
    });
    private static final Logger2 logger = MessageLoaderFactory.getInstance();

    /**
     * Selects the navigation model variant according to the reader settings.
     *
     * @param readerSettings reflow reader settings
     * @param document navigation document
     * @return navigation model
     */
    public static NavigationModel selectVariant(ReflowSettings readerSettings,
                                                NavigationDocument document) {
        return readerSettings.useSourceNavigation() ? document.getSource() : document.getModel();
    }

    /**
     * Determines if the provided link is external.
     *
     * @param link
     *         Link to be tested
     *
     * @return True if external, otherwise false.
     */
    public static boolean isExternalLink(String link) {
        Validate.notNull(link);

        String lowercaseLink = link.toLowerCase(Locale.ENGLISH);

        // Only these four schemes count as external; any other scheme and scheme-relative "//"
        // links count as internal.
        return lowercaseLink.startsWith("ftp://")
                   || lowercaseLink.startsWith("http://")
                   || lowercaseLink.startsWith("https://")
                   || lowercaseLink.startsWith("mailto:");
    }

    /**
     * Calculates a relative link path from a input filename.
     *
     * @param file
     *              Input file path
     * @param directory
     *              Input directory from which file is relative path is to be calculated
     *
     * @return Relative file path
     */
    public static String relativePath(String file, String directory) {
        URI dirUri = new File(directory).toURI();
        URI fileUri = new File(file).toURI();

        // The result keeps its percent-encoding removed, and if the file is not under directory,
        // relativize returns the file URI unchanged, so an absolute path comes back.
        return dirUri.relativize(fileUri).getPath();
    }

    /**
     * Resolves a link path against a base file path.
     *
     * @param filePath
     *             The base file path
     *
     * @param link
     *              The relative file/link path
     *
     * @return The actual file/link path pointed to by the second parameter, or null if it cannot be formed
     *
     * @throws CheckedLoggingException If reporting a missing or invalid link raises it.
     */
    public static String resolveLinkPath(String filePath, String link)
            throws CheckedLoggingException {
        if (link == null) {
            LogUtil.log(MessageCode.YJ_ADAPTER_NO_SRC_IN_IMG, new String[] { filePath });
            return null;
        }

        try {
            // Percent-encodes characters that are illegal or meaningful in a URI, so '?' and '#'
            // are treated as part of the file name rather than as a query or fragment.
            link = link.replace(" ", "%20");
            link = link.replace("[", "%5B");
            link = link.replace("]", "%5D");
            link = link.replace("`", "%60");
            link = link.replace("?", "%3F");
            link = link.replace("#", "%23");
            // These targets contain a literal backslash, so only the two-character sequences \'
            // and \( are encoded, and a plain quote or parenthesis is left as it is.
            link = link.replace("\\'", "%27");
            link = link.replace("\\(", "%28");
            link = link.replace(",", "%2C");
            link = link.replace("^", "%5E");

            URI baseUri = new File(filePath).toURI();

            // Back slashes in link paths break the resolve() call.
            link = toForwardSlashes(link);

            URI resolvedUri = baseUri.resolve(link);
            // Goes back to a platform path, so the result is an absolute file path, not a URI.
            return new File(resolvedUri.getPath().replace("/", File.separator)).getAbsolutePath();
        } catch (NullPointerException | IllegalArgumentException e) {
            // IAE will happen if the link is an invalid URL (ex: "a:b" is not a valid URL).
            LogUtil.log(MessageCode.YJ_ADAPTER_LINK_FORMATION_FAILED, new String[] { truncateForLog(link), filePath
            });
            return null;
        }
    }

    /**
     * Converts back slash to forward slash.
     */
    public static String toForwardSlashes(String input) {
        return input.replace("\\", "/");
    }

    /**
     * Truncates a string to the desired max length for printing case. Returns modified text
     * within square brackets to denote that it is truncated and not the original.
     */
    public static String truncateForLog(String source) {
        if (source == null) {
            return null;
        }

        int maxLength = 1024;

        if (source.length() > maxLength) {
            // The brackets and "..." are added on top, so a truncated result is maxLength + 5
            // characters long.
            return "[" + source.substring(0, maxLength) + "...]";
        }

        return source;
    }

    /**
     * Serializes the stack trace from Throwable instance to a String format.
     */
    public static String stackTraceToString(Throwable cause) {

        Validate.notNull(cause, "Cause should not be null.");

        StringWriter stackTraceOutputWriter = new StringWriter();
        PrintWriter stackTraceOutput = new PrintWriter(stackTraceOutputWriter);
        cause.printStackTrace(stackTraceOutput);

        return stackTraceOutputWriter.toString();
    }

    /**
     * Extracts the url from a css value string in style attributes. Returns null if there is no value or is not a
     * css url.
     */
    public static String extractCssUrl(String value) {
        String urlValue;
        if (value == null) {
            return null;
        }

        if (value.startsWith("url")) {
            int start = value.indexOf("(");
            int end = value.lastIndexOf(")");

            // lastIndexOf takes the last ')', so in a value such as "url(a) x)" the inner text
            // runs to the final parenthesis.
            if (start >= 0 && end >= 0 && start + 1 <= value.length() && end <= value.length()) {
                String urlValueQuoted = value.substring(start + 1, end);
                // Only one matching pair of quotes is removed, and single quotes are checked
                // first.
                if (isQuoted(urlValueQuoted, '\'')) {
                    urlValue = unquote(urlValueQuoted, '\'');
                } else if (isQuoted(urlValueQuoted, '"')) {
                    urlValue = unquote(urlValueQuoted, '"');
                } else {
                    urlValue = urlValueQuoted;
                }
            } else {
                return null;
            }
        } else {
            return null;
        }

        return urlValue;
    }

    /**
     * Returns true if a {@code String} is surrounded by a specified quotation character, false otherwise.
     *
     * @param str
     *            The String to check
     * @param quoteChar
     *            The quote character
     * @return true if the input is quoted, false otherwise
     */
    public static boolean isQuoted(String str, char quoteChar) {
        Validate.notNull(str);

        int strLen = str.length();

        // A single quote character on its own counts as unquoted, because at least two characters
        // are required.
        if (strLen >= 2 && str.charAt(0) == quoteChar
                && str.charAt(strLen - 1) == quoteChar) {
            return true;
        }

        return false;
    }

    /**
     * Removes the specified quote character from beginning and end of a {@code String}.
     * Safe to run on Strings that aren't quoted.
     *
     * @param str
     *            The String to unquote
     * @param quoteChar
     *            The quote character
     * @return quoted string if the input is quoted, otherwise return the input string unchanged
     */
    public static String unquote(String str, char quoteChar) {
        Validate.notNull(str);

        if (isQuoted(str, quoteChar)) {
            int length = str.length();

            // Two quote characters with nothing between them give the empty string.
            if (length == 2) {
                return "";
            }

            return str.substring(1, length - 1);
        }

        return str;
    }

    /**
     * Get the directory of 'filePath' and resolve 'link' against it. Resolve link paths against a sibling path.
     *
     * @param filePath
     *             The base file path
     *
     * @param link
     *              The relative file/link path
     *
     * @return The resolved link path
     *
     * @throws CheckedLoggingException If reporting a missing or invalid link raises it.
     */
    public static String resolveSiblingPath(String filePath, String link)
            throws CheckedLoggingException {

        // Using the directory in order to resolve against a sibling of filePath
        String filePathDir = FilenameUtils.getFullPath(filePath);
        return resolveLinkPath(filePathDir, link);
    }

    /**
     * Finds repeated occurrences of the specified prefix string at the
     * beginning of hrefString.
     */
    public static int countPrefixRepeats(String hrefString, String prefix) {
        int prefixCount = 0;
        String tmp = hrefString;
        // Counts back-to-back copies of prefix at the start, for example "../../a" with "../"
        // gives 2; an empty prefix would never shorten tmp, so the length check below stops the
        // loop after one count.
        while (!tmp.isEmpty() && tmp.startsWith(prefix)) {
            prefixCount++;
            // When the remainder is exactly one prefix long, counting stops here instead of going
            // on with an empty string.
            if (tmp.length() <= prefix.length()) {
                break;
            }
            tmp = tmp.substring(prefix.length());
        }
        return prefixCount;
    }

    /**
     * Joins a filePath with a fragmentId with a pound sign (hash) as separator.
     *
     * This method will join a filePath with a fragmentId taking into account that the filePath
     * might not be present.
     *
     * @param filePath file path to be joined with the fragmentId
     * @param fragmentId HTML fragment
     * @return Joined values. Example:
     * <pre>
     *      joinWithFragment(null, null) -> ""
     *      joinWithFragment(null, "") -> ""
     *      joinWithFragment("", "") -> ""
     *      joinWithFragment("", "xyz") -> "#xyz"
     *      joinWithFragment("abc.html", null) -> "abc.html"
     *      joinWithFragment("abc.html", "") -> "abc.html"
     *      joinWithFragment("abc.html", "xyz") -> "abc.html#xyz"
     * </pre>
     */
    public static String joinWithFragment(String filePath, String fragmentId) {
        if (filePath == null && fragmentId == null) {
            return "";
        }
        String sanitizedFilePath = filePath == null ? "" : filePath;
        String sanitizedFragmentId = "";
        String separator = "";

        if (fragmentId != null && !fragmentId.isEmpty()) {
            sanitizedFragmentId = fragmentId;
            separator = "#";
        }

        return  new StringBuilder().append(sanitizedFilePath)
                                   .append(separator)
                                   .append(sanitizedFragmentId)
                                   .toString();
    }

    /**
     * Parse the text align property.
     *
     * @param align
     *            align property you want to parse.
     * @return enum alignment.
     */
    public static FontStretch parseAlignment(String align) {
        if (align == null || align.isEmpty()) {
            return null;
        }

        // valueOf throws IllegalArgumentException for text that names no constant; only null and
        // empty input give null.
        return FontStretch.valueOf(align.toUpperCase(Locale.ENGLISH));
    }

    /**
     * Parse the font style property.
     *
     * @param fontStyle
     *            font style property you want to parse.
     * @return enum Font Style.
     */
    public static FontStyle parseFontStyle(String fontStyle) {
        if (fontStyle == null || fontStyle.isEmpty()) {
            return null;
        }

        return FontStyle.valueOf(fontStyle.toUpperCase(Locale.ENGLISH));
    }

    /**
     * Attempt to create a unique filename when adding a file.
     * Create a filename based on filePath prepended to subDir.
     * Use the basename (file name without suffix) of filePath
     * and use the suffix, along with subDir to form filename.
     *
     * @param subDir destination subdirectory.
     * @param filePath input filePath.
     * @return unique file name.
     * @throws IOException
     */
    public static String uniqueFilePath(String subDir, String filePath) throws IOException {
        return uniqueFileIn(subDir,
                            FilenameUtils.getBaseName(filePath),
                            FilenameUtils.getExtension(filePath));
    }

    /**
     * Returns the unique file name in the subdirectory.
     * Use fileName and extension to form the file name. If it exists
     * a temporary filename is created with fileName as the prefix
     * a random number and extension appended.
     *
     * @param subDir destination subdirectory.
     * @param fileName input filename without extension.
     * @param extension extension for filename.
     * @return unique file name.
     * @throws IOException
     */
    public static String uniqueFileIn(String subDir, String fileName, String extension) throws IOException {
        File file = new File(subDir, fileName + "." + extension);

        if (file.exists()) {
            File dir = new File(subDir);
            // On a name clash the result is prefix-random.ext and the file is created on disk at
            // once, while the path for the free name is only returned and not created.
            File tempFile = File.createTempFile(fileName + '-', '.' + extension, dir);
            return tempFile.getAbsolutePath();
        } else {
            return file.getAbsolutePath();
        }
    }

    /**
     * Parse the font style property.
     *
     * @param fontStyle
     *            font style property you want to parse.
     * @return enum Font Style.
     * @throws CheckedLoggingException
     */
    public static List<FontStyle> parseFontStyles(String fontStyle) throws CheckedLoggingException {
        List<FontStyle> fontStyles = new ArrayList<FontStyle>();
        if (fontStyle == null || fontStyle.isEmpty()) {
            // Returns a list holding one null instead of an empty list, so callers always find at
            // least one entry.
            fontStyles.add(null);
            return fontStyles;
        }

        String[] tokens = fontStyle.split(",");

        for (String token : Arrays.asList(tokens)) {
            String arg = token.trim();

            if (!EnumUtils.isValidEnum(FontStyle.class, arg.toUpperCase(Locale.ENGLISH))) {
                LogUtil.log(MessageCode.YJ_ADAPTER_INVALID_FONT_STYLE, new String[] { arg });
                // An unknown token is logged and kept as NORMAL, so the result has one entry per
                // comma-separated token and positions stay lined up.
                fontStyles.add(FontStyle.NORMAL);
            } else {
                fontStyles.add(parseFontStyle(arg));
            }
        }

        return fontStyles;
    }

    public static boolean sameFileContent(String firstFile, String secondFile) {
        Path firstPath = Paths.get(firstFile);
        Path secondPath = Paths.get(secondFile);

        try {
            // A shortcut for two paths to the same file, which avoids reading both contents; it
            // throws for a missing file, so a missing file logs a warning and gives false.
            if (Files.isSameFile(firstPath, secondPath)) {
                return true;
            }

            return FileUtils.contentEquals(new File(firstFile), new File(secondFile));
        } catch (IOException e) {
            logger.logWarning(MessageCode.YJ_ADAPTER_SAME_FILE_CHECK_WARNING,
                                                firstFile,
                                                secondFile);
            return false;
        }
    }

    /**
     * Parse the font weight property.
     *
     * @param fontWeight
     *            font weight property you want to parse.
     * @return enum Font Weight.
     */
    public static FontWeight parseFontWeight(String fontWeight) {
        if (fontWeight == null || fontWeight.isEmpty()) {
            return null;
        }

        // Maps numeric CSS weights to names; any other value, including named weights, is passed
        // on upper-cased as it is.
        Map<String, String> fontWeightMap = new HashMap<>();
        fontWeightMap.put("100", "thin");
        fontWeightMap.put("200", "ultra_light");
        fontWeightMap.put("300", "light");
        fontWeightMap.put("400", "normal");
        fontWeightMap.put("500", "medium");
        fontWeightMap.put("600", "semi_bold");
        fontWeightMap.put("700", "bold");
        fontWeightMap.put("800", "ultra_bold");
        fontWeightMap.put("900", "heavy");


        if (fontWeightMap.containsKey(fontWeight)) {
            fontWeight = fontWeightMap.get(fontWeight);
        }
        return FontWeight.valueOfEnum(fontWeight.toUpperCase(Locale.ENGLISH));
    }

    /**
     * Given a style source, generate a new mangled key
     *
     * @param decl the source view decl
     * @param context conversion context
     * @return a new decl with a generated style key
     */
    public static ViewSource styleWithGeneratedId(ViewSource decl, ConversionContext context) {
        String styleName = "style-" + IdGenerator.generateId();

        // When the name does not parse as a cache key, the random "style-" name above is used
        // instead.
        StyleCacheKey cacheKey = StyleCacheKey.parse(decl.getName());

        if (cacheKey != null) {
            // Give the parsed key a unique value so that the new style gets its own name.
            cacheKey.setFontFamily(IdGenerator.generateId());
            styleName = cacheKey.toString();
        }

        return YjStyleUtils.createStyleNamed(styleName, decl, context.getDocumentHandle());
    }

    /**
     * Generates a paragraph style with a unique key and adds it to the content store.
     *
     * @param context conversion context
     *
     * @return a new style for a paragraph
     */
    public static ViewSource createParagraphStyle(StyleKind styleKind, ConversionContext context) {
        StyleCacheKey cacheKey = new StyleCacheKey();
        // The result is always a paragraph key; the styleKind argument is not read.
        cacheKey.setKind(StyleKind.PARA);
        cacheKey.setFontFamily(IdGenerator.generateId());

        return context.getBookFactory().createStyle(cacheKey.toString());
    }

    /**
     * Removes properties from a cloned copy of the given style.
     *
     * @param style style from which to remove properties.
     * @param keys set of property keys to remove from the style.
     * @param context conversion context.
     * @return style with matching keys removed.
     */
    public static ViewSource stripProperties(ViewSource style, Set<PropertyKey> keys, ConversionContext context) {
        if (style == null || keys == null || keys.isEmpty()) {
            return style;
        }

        // Removal is done on a copy, so the original style and anything sharing it keep these
        // properties.
        ViewSource newStyleName = YjStyleUtils.createStyleWithDefaultName(style, context.getDocumentHandle());

        // Keys are removed while the key collection is being iterated, which relies on getKeys
        // returning a snapshot.
        for (PropertyKey key : newStyleName.getDescriptor().getKeys()) {
            if (keys.contains(key)) {
                newStyleName.getDescriptor().remove(key);
            }
        }

        return context.lookupStyle(newStyleName);
    }

    /**
     * Find a landmark of a specific type in Reading Order.
     *
     * @param type Input Landmarks Type
     * @param document Input Document object
     * @param readingOrder Input Reading Order
     * @param context Input Conversion Context
     * @return NavContainer Output Landmark if it exists else null.
     */
    public static NavContainer findNavByType(NavigationType type,
                                             DocumentModel document,
                                             ReadingOrder  readingOrder,
                                             ConversionContext context) {
        Validate.notNull(type, "Input nav type cannot be null");
        Validate.notNull(document, "Input Document object cannot be null");
        Validate.notNull(readingOrder, "Input Reading Order object cannot be null");
        Validate.notNull(context, "Input Document Builder Object cannot be null");

        // Returns the first container of the type, in reading order; the document and context are
        // only checked for null.
        for (NavContainer container: readingOrder.getNavigationBundles()) {
            if (container.getNavType() == type){
                return container;
            }
        }

        return null;
    }

    /**
     * Find a landmark in Reading Order.
     *
     * @param document Input Document object
     * @param readingOrder Input Reading Order
     * @param context Input Conversion Context
     * @return NavContainer Output Landmark if it exists else null.
     */
    public static NavContainer findLandmarks(DocumentModel  document,
                                             ReadingOrder readingOrder,
                                             ConversionContext context) {
        return findNavByType(NavigationType.LANDMARKS, document, readingOrder, context);
    }

    /**
     * Find a page list in Reading Order.
     *
     * @param document Input Document object
     * @param readingOrder Input Reading Order
     * @param context Input Conversion Context
     * @return NavContainer Output Landmark if it exists else null.
     */
    public static NavContainer findPageList(DocumentModel  document,
                                             ReadingOrder readingOrder,
                                             ConversionContext context) {
        return findNavByType(NavigationType.PAGE_LIST, document, readingOrder, context);
    }


    public static NavContainer createLandmarks(DocumentModel  document,
                                               ReadingOrder readingOrder,
                                               ConversionContext context) {
        // The name gets a fresh id so that repeated calls do not clash; the container is added to
        // the reading order without first looking for an existing one.
        String landmarks = "navContainer" + IdGenerator.generateId();
        NavContainer navContainer = context.getBookFactory().createNavigationBundle(landmarks, NavigationType.LANDMARKS);
        readingOrder.addNavigationBundle(navContainer);
        return navContainer;
    }

    /**
     * Get the SRL navunit associated with the navcontainer
     *
     * @param navContainer NavContainer
     * @return NavUnit NavUnit (null if not found)
     */
    public static NavUnit findSrlNavUnit(NavContainer navContainer) {
        if (navContainer == null) {
            return null;
        }

        NavUnit srlNavUnit = null;

        List<NavUnit> navUnits = navContainer.getEntries();
        for (NavUnit navUnit : navUnits) {
            LandmarkType type = navUnit.getLandmarkType();

            // Returns the first SRL unit; units with no landmark type are skipped.
            if (type != null && type.equals(LandmarkType.SRL)) {
                return navUnit;
            }
        }

        return srlNavUnit;
    }

    /**
     * Apply style map - converts the style map into a style cache key and applies using the style generator.
     *
     * @param context render context
     * @param container container to apply the style to
     * @param styleMap styles keyed by name
     */
    public static void applyStyleMap(RenderContext context,
                                     Container2 container,
                                     Map<String,Map<String, String>> styleMap)
                                     throws CheckedLoggingException {
        if((styleMap == null) || (styleMap.size() == 0)) {
            return;
        }

        List<StyledNode> styles = new ArrayList<>();
        for (Map.Entry<String, Map<String, String>> entry : styleMap.entrySet()) {
            StyledNode style = new StyledNode(entry.getKey(), entry.getValue());
            styles.add(style);
        }

        // An empty key of unknown kind, so the style comes only from the entries in the map.
        StyleCacheKey styleCacheKey = new StyleCacheKey(StyleKind.UNKNOWN, "", "");

        ViewSource style = HtmlStyleApplier.renderStyles(styleCacheKey,
                                                         styles,
                                                         null,
                                                         context);
        if(style == null) {
            return;
        }

        // Drops properties that add nothing for this container type before the style is
        // registered.
        StyleMerger
            .removeRedundantStyles(style.getDescriptor(), context.getBookContext().getValueFactory(), container.getContainerType());
        container.setStyleSheet(context.getBookContext().getStyleCacheManager().getCachedStyle(style));
    }

    /**
     * Get the page template from the section
     *
     * @param section section holding exactly one page template
     */
    public static LayoutContainer getPageTemplate(Section section) {
        Validate.notNull(section, "YJ Section should not be null");

        List<SectionItem> items = section.getContents();

        // Exactly one item is required, and it is cast to LayoutContainer without a further check.
        Validate.isTrue(items.size() == 1, "YJ Section should have only one page template");

        return (LayoutContainer) items.get(0).getContainer();
    }

    /**
     * Applies the image size and default layout properties to the container's property set.
     *
     * @param context
     *            conversion context
     * @param container
     *            container to add style
     * @param imageSize
     *            image size to apply
     */
    public static void applyImageSize(RenderContext context, Container2 container, IntRange imageSize) {
        ContentState contentState =
                context.getBookContext().getPageStates().get(context.getResource().getItemId());

        PropertyValue2 height;
        PropertyValue2 width;
        if (context.getBookContext().getReaderSettings().hasFixedLayout()
                && contentState.isFixedSize()) {
            // Fixed sizes are scaled down by 0.75 (96 px per inch to 72 px per inch).
            width = context.getBookContext().getValueFactory().createDoubleValue(imageSize.getStart() * 0.75);
            height = context.getBookContext().getValueFactory().createDoubleValue(imageSize.getEnd() * 0.75);
        } else {

            // Reflowable and non-fixed sizes stay as whole pixel counts; start is the width and
            // end is the height.
            width = context.getBookContext().getValueFactory().createLongValue(imageSize.getStart());

            height = context.getBookContext().getValueFactory().createLongValue(imageSize.getEnd());
        }

        container.getProperties().put(PropertyKey.FIXED_HEIGHT, height);
        container.getProperties().put(PropertyKey.FIXED_WIDTH, width);

        PropertyValue2 alignment = context.getBookContext().getValueFactory().createStringValue("center");
        container.getProperties().put(PropertyKey.FLOAT, alignment);
        PropertyValue2 fontSize = context.getBookContext().getValueFactory().createLongValueWithUnit(
                16L,
                UnitType.UNIT_PIXEL);
        container.getProperties().put(PropertyKey.FONT_SIZE, fontSize);
        PropertyValue2 writingMode =
                context.getBookContext().getValueFactory().createStringValue(
                        WritingMode.LAYOUT_HORIZANTAL_TB.getValueAsString());
        container.getProperties().put(PropertyKey.WRITING_MODE, writingMode);
        PropertyValue2 direction =
                context.getBookContext().getValueFactory().createStringValue(
                        Direction.LEFT_TO_RIGHT.getValueAsString());
        container.getProperties().put(PropertyKey.DIRECTION, direction);
    }

    /**
     * Get the image metadata
     *
     * @param metadata book metadata object
     * @param pageData page data object
     *
     * @return IntRange Metadata of the image
     *
     * @throws CheckedLoggingException exception if the image metadata is missing or invalid.
     */
    public static IntRange getImageMetadata(ReaderSettings metadata, PageData pageData)
        throws CheckedLoggingException {
        Validate.notNull(metadata, "Book metadata object cannot be empty");

        IntRange imageSize = metadata.getPageRange();
        if (imageSize == null && pageData != null) {
            imageSize = pageData.getViewportSize();
        }
        // Takes the reader settings first and page data second; with neither available this
        // throws, with pageData possibly null.
        if (imageSize == null) {
            Anchor sourceAnchor = SourceMap.getInstance().createSource(pageData);
            throw new CheckedLoggingException(MessageCode.YJ_ADAPTER_ORG_RES_METADATA_NOT_FOUND,
                                              sourceAnchor.resolve());
        }

        // Both dimensions must be positive; a zero or negative size is rejected.
        if (imageSize.getStart() <= 0 || imageSize.getEnd() <= 0) {
            throw new CheckedLoggingException(MessageCode.YJ_ADAPTER_INVALID_ORG_RES_METADATA);
        }

        return imageSize;
    }

    /**
     * Set the string value metadata corresponding to a given metadatatype
     *
     * @param context conversionContext
     * @param metadataType corresponding to the metadata tag
     * @param property property name (case insensitive)
     * @param value string to put into metadata
     */
    public static void setStringProperty(ConversionContext context,
                                          MetadataType metadataType,
                                          String property,
                                          String value) {
        PropertyKey key = PropertyKey.getPropertyKey(property);
        PropertyValue2 v = context.getValueFactory().createStringValue(value);

        context.getDocumentHandle().getMetadataStore().addProperty(metadataType, key, v);
    }

    /**
     * Set the value property metadata corresponding to a given metadatatype
     *
     * @param context conversionContext
     * @param metadataType corresponding to the metadata tag
     * @param property property name (case insensitive)
     * @param value int to put into metadata
     */
    public static void setIntProperty(ConversionContext context,
                                       MetadataType metadataType,
                                       String property,
                                       int value) {
        PropertyKey key = PropertyKey.getPropertyKey(property);
        PropertyValue2 v = context.getValueFactory().createLongValue(value);

        context.getDocumentHandle().getMetadataStore().addProperty(metadataType, key, v);
    }


    /**
    * Find if the given filename resolves to readable image information.
    *
    * @param fileName file to check
    * @return true if present
    */
    public static boolean isResolvableFile(String fileName) {
        try {
            // Both a failed read and null image info give false.
            if(ImageUtils.readImageInfo(ZipPathResolver.resolve(fileName)) != null) {
                return true;
            }
        } catch(IOException ioe) {
            return false;
        }
        return false;
    }

    /**
     * Strip out single and double quotes from the given string
     *
     * @param str string to analyze.
     * @return String after stripping quotes.
     */
    public static String stripQuotes(String str) {
        // Goes through isQuoted, which rejects null input, so a null str is not returned as null.
        if (isQuoted(str, '\'')) {
            return unquote(str, '\'');
        }

        if (isQuoted(str, '\"')) {
            return unquote(str, '\"');
        }

        return str;
    }

    /**
     * Determines if the block type of the container matches the panel type of the current section.
     */
    public static boolean isMatchingPanelType(TextHolder container, RenderContext inputContext) {

        IntPair panelTypeForCurrSection = inputContext.getStoryContext().getActiveSettings();
        if (panelTypeForCurrSection == null) {
            return false;
        }

        // Compared against the second value of the panel pair; with no panel type for the section
        // this never matches.
        return container.getLength() == panelTypeForCurrSection.getSecond();
    }

    /**
     * Return just the last child of the InlineContainer, or null if no last child exists.
     * Convenience for testing conditions against first/last.
     */
    private static Node2 lastChildOf(TextHolder container) {
        // Text that is empty all the way down counts as having no last child, even when child
        // nodes are present.
        if (ContainerUtils.isEmptyTextContentDeep(container)) {
            return null;
        }

        List<Node2> children = container.getNodes();

        int numChildren = children.size();

        if (numChildren <= 0) {
            return null;
        }

        return children.get(numChildren - 1);
    }

    /**
     * Returns true only if the last child of newInlineContainer is a TextNode.
     * @param newIC - the newly created inline container
     * @return - true if the last child of newInlineContainer is a TextNode.
     */
    public static boolean lastChildIsText(TextHolder newIC) {
        Node2 child = lastChildOf(newIC);
        if (child == null) {
            return false;
        }
        return child.getType() == InlineType.TEXT;
    }

    /**
     * Returns true only if the last child of newInlineContainer is a float container.
     * @param newIC - the inline container to check
     * @param vf - value factory
     * @return - true if the last child of newInlineContainer is a float container
     */
    public static boolean hasImageChild(TextHolder newIC, ValueFactory vf) {
        if (ContainerUtils.isEmptyTextContentDeep(newIC)) {
            return false;
        }

        List<Node2> children = newIC.getNodes();

        int numChildren = children.size();

        if (numChildren <= 0) {
            return false;
        }

        Node2 child = children.get(numChildren - 1);

        if (child.getType().equals(InlineType.TEXT)) {
            return false;
        }

        // Assumes every child that is not text is a ContainerNode; any other node type raises
        // ClassCastException.
        if (YjStyleUtils.hasFloat(((ContainerNode) child).getInlineContainer().getStyleSheet())) {
            return true;
        }

        return false;
    }

    /**
     * Utility method to create a string of all text elements
     */
    public static String concatTextContent(TextHolder holder){
        List<Node2> children = holder.getNodes();
        // Only direct text children are joined, so text inside nested containers is left out.
        StringBuffer sb = new StringBuffer();
        for (Node2 child:children){
            if (child.getType() == InlineType.TEXT) {
                sb.append(((TextNode2) child).getText());
            }
        }
        return sb.toString();
    }



    /**
     * expand tabs to space
     */
    public static void expandTabs(Container2 inputContainer) {

        if (inputContainer.getContentKind() != ContentKind.CONTENT) {
            return;
        }

        TextHolder textHolder = (TextHolder)inputContainer;
        // '$' is passed as the placeholder for content that is not text, so offsets line up with
        // the container's content positions.
        String contentData = textHolder.getText('$');
        if (StringUtils.isEmpty(contentData)) {
            return;
        }
        int tabStop = 3;
        // Walks code points, but i is also passed to codePointAt as a char index, so the two only
        // line up when the text has no supplementary characters.
        int fillEndIndex = contentData.codePointCount(0, contentData.length());
        int cursor = 0;
        int fillPoint = 0;
        for (int i = 0; i < fillEndIndex; i ++) {
            int ch = contentData.codePointAt(i);
            if (ch == '\t') {
                // Pads to the next multiple of tabStop, for example a tab at column 4 with a stop
                // of 3 fills 3 - 4 % 3 = 2 columns and a tab at column 3 fills a full 3, so the
                // fill is always between 1 and 3.
                int fillTabLength = tabStop - cursor % tabStop;
                if (fillTabLength > 0) {
                    String tabFill = String.format("%-" + fillTabLength +  "s", ' ');
                    textHolder.insertText(fillPoint, tabFill);
                    // Later spans move right by the fill length minus one, because the single tab
                    // character is replaced rather than added to.
                    inputContainer.getAttributedText().adjustOffsets(fillPoint, tabFill.length() -1);
                }
                // cursor is one before tab expanded length plus 1 for the tab
                fillPoint += fillTabLength - 1;
                cursor += fillTabLength - 1;
            }
            fillPoint += 1;
            cursor += 1;
            if (ch == '\n') {
                // A newline resets the column, so tab stops are counted from the start of each
                // line.
                cursor = 0;
            }
        }
    }

    /**
     * Converts a htmlTagInfo to a YJ representation by rendering it into a temporary scrollable container
     * pushed on the section, and returns the single container generated for it.
     */
    public static Container2 convertHtmlElement(StyledNode htmlTagInfo,
            RenderContext context,
            boolean fullPage) throws CheckedLoggingException {

        boolean wasFullPage = context.isFullPage();

        if (fullPage) {
            // Refuses to nest full-page conversions: a nested full-page call finds the flag set.
            Validate.isTrue(!context.isFullPage(),
                    "The Page template container transformation cannot be go into recursion. Hence asserting this case for now.");

            context.setFullPage(true);
        }

        Container2 originalContainer = context.getStoryContext().peekFrameNode();

        // create the scrollable container.
        ScrollableContainer container = context.getBookContext().getBookFactory().createScrollableContainer();
        context.getStoryContext().pushFrame(container);

        // Full-page mode is set even when fullPage is false, so the renderer below always runs in
        // full-page mode, and the mode held on entry is restored afterwards.
        context.setFullPage(true);

        new NodeRendererFactory().createRenderer(htmlTagInfo, context).run();


        // exactly one container is expected to be generated.
        Validate.isTrue(container.getChildCount() == 1, "Error converting the input htmlTagInfo " + htmlTagInfo.getTagName() + " : " + htmlTagInfo.getAttributes().get("id"));
        Container2 convertedContainer = container.getChildren2().get(0);

        // Remove the generated container from the scrollable container.
        container.removeChildAt(0);

        context.getStoryContext().popFrame();
        // Checks that rendering left the section's container stack balanced, back at the container
        // that was current on entry.
        Validate.isTrue(context.getStoryContext().peekFrameNode() == originalContainer);

        context.setFullPage(wasFullPage);

        return convertedContainer;
    }


    /**
     * Create a box border path and apply
     * to the supplied container.
     * @param container that needs a border path
     * @param context render context
     */
    public static void addBorderPath(Container2 container, RenderContext context) {
        ViewSource decl = container.getStyleSheet();

        if (decl != null) {
            // Works on a copy under a new name, so other containers that share the old style do
            // not get the border.
            decl = styleWithGeneratedId(decl, context.getBookContext());
        } else {
            // Make a new style to hold the border path
            StyleCacheKey key = new StyleCacheKey();

            key.setKind(StyleKind.PARA);
            decl = context.getBookContext().getBookFactory().createStyle(key.toString());
        }

        Path2 array = context.getBookContext().getBookFactory().createPath();
        // A unit square from (0,0) to (1,1), given in coordinates relative to the box.
        array.moveTo(new Point(0.0, 0.0));
        array.lineTo(new Point(1.0, 0.0));
        array.lineTo(new Point(1.0, 1.0));
        array.lineTo(new Point(0.0, 1.0));
        array.closePath();

        PropertyValue2 arrayValue = context.getBookContext().getValueFactory().createDocumentValue(array);

        decl.getDescriptor().put(PropertyKey.BORDER_PATH, arrayValue);

        container.setStyleSheet(context.getBookContext().getStyleCacheManager().getCachedStyle(decl));
    }

    /**
     * Creates the value of the illustrated layout feature.
     * @param model The document model.
     * @return The feature value.
     */
    public static PropertyValue2 createIllustratedLayoutValue(DocumentModel model) {
        NamespacedFeature feature = model.getModelFactory().createFeature(
                "yj.illustrated_layout",
                "com.amazon.yjconversion",
                new Interval(1, 0));

        return model.getValueFactory().createValueFromItem(feature);
    }

    /**
     * Creates the value of the audio feature.
     * @param model The document model.
     * @return The feature value.
     */
    public static PropertyValue2 createAudioValue(DocumentModel model) {
        NamespacedFeature audioTag = model.getModelFactory().createFeature(
                "audio",
                "com.amazon.yjconversion",
                new Interval(1, 0));

        return model.getValueFactory().createValueFromItem(audioTag);
    }

    /**
     * Creates the value of the video feature.
     * @param model The document model.
     * @return The feature value.
     */
    public static PropertyValue2 createVideoValue(DocumentModel model) {
        NamespacedFeature feature = model.getModelFactory().createFeature(
                "video",
                "com.amazon.yjconversion",
                new Interval(1, 0));

        return model.getValueFactory().createValueFromItem(feature);
    }


    /**
     * Find the next sibling of this element.
     */
    public static Container2 nextSibling(Container2 container) {
        Container2 parent = container.getParent();

        // The recursion below ends here at the root, so this returns null when nothing follows the
        // container anywhere in the tree.
        if (parent == null) {
        	// at the root of the tree, there are no siblings
            return null;
        }

        boolean take = false;

        for (Container2 sibling : parent.getChildren2()) {
            if (take) {
            	return sibling;
            }

            if (sibling == container) {
            	take = true;
            }
        }

        // If there were no siblings, try for the parent's sibling.
        return nextSibling(parent);
    }

    /**
     * Set the aspect ratio min max values on the supplied (view source) container.
     * @param container container to update
     * @param context conversion context
     */
    public static void applyAspectRatio(Container2 container, ConversionContext context) {
        PageSize ratio = context.getReaderSettings().getPageSize();

        if (ratio == null) {
            return;
        }

        Double min = ratio.getWidth();
        Double max = ratio.getHeight();
        // Aspect ratios are written only when both bounds are present; the width is used as the
        // minimum and the height as the maximum.
        if (min != null && max != null) {
            PropertyValue2 minValue = context.getValueFactory().createDoubleValue(min.doubleValue());
            container.getProperties().put(PropertyKey.MIN_ASPECT_RATIO, minValue);

            PropertyValue2 maxValue = context.getValueFactory().createDoubleValue(max.doubleValue());
            container.getProperties().put(PropertyKey.MAX_ASPECT_RATIO, maxValue);
        }
    }


    /**
     * Attempt to move style properties from a source container to a target resource.
     *
     * @param container source container to copy from
     * @param resource target resource to copy to
     * @param context conversion context
     */
    public static void transferStyleProperties(Container2 container,
            Resource resource,
            ConversionContext context) {
        ViewSource style = container.getStyleSheet();

        if (style == null) {
            return;
        }

        // Copying first keeps the removals below from changing a style that other containers
        // share.
        style = ConversionUtils.styleWithGeneratedId(style, context);

        // move the media property values to the resource
        for (PropertyKey key : mediaPropertyKeys) {

            PropertyValue2 value = style.getDescriptor().get(key);
            if (value == null) {
             continue;
            }

            resource.getProperties().put(key, value);
            style.getDescriptor().remove(key);
        }

        container.setStyleSheet(context.getStyleCacheManager().getCachedStyle(style));
    }

    /**
     * Enable virtual panel property to the supplied inputContainer.
     * @param container container to update
     * @param context conversion context
     */
    public static void enableVirtualPanel(Container2 container, ConversionContext context) {
        if (container == null  || context == null ) {
            return;
        }

        // Only BOX containers get a virtual panel; all others and null arguments are left
        // unchanged.
        if (container.getContainerType() != ElementType2.BOX) {
            return;
        }

        PropertyValue2 value = context.getValueFactory().createStringValue("enabled");
        container.getProperties().put(PropertyKey.VIRTUAL_PANEL, value);
    }

    /**
     * Reports a conversion error to the appropriate places.
     */

    public static void reportConversionError(Throwable e, MetricsRecorder recorder, Logger2 logger) {
        MessageCode errorCode = MessageCode.YJ_ADAPTER_ERROR_INTERNAL;
        String errorStringCode = e.getClass().getSimpleName();

        // Logging exceptions supply their own message code, which is also used as the metric error
        // code; any other throwable is recorded under its simple class name.
        if (e instanceof CheckedLoggingException) {
            CheckedLoggingException ex = (CheckedLoggingException) e;
            MessageCode msgCode = ex.getLevel();

            errorStringCode = msgCode.getStringCode();

            logger.logError(msgCode, ex.getArgs(), ex.getCategory());
        } else if (e instanceof OutOfMemoryError) {
            // An out-of-memory error also sets its own metric, apart from the error count.
            recorder.setValue(MetricName.OUT_OF_MEMORY_ERROR, 1.0);
            MessageCode msgCode = MessageCode.YJ_ADAPTER_ERROR_OUT_OF_MEMORY;

            errorStringCode = msgCode.getStringCode();

            logger.logError(msgCode);
        } else if (e instanceof UncheckedLoggingException) {
            UncheckedLoggingException ex = (UncheckedLoggingException) e;
            MessageCode msgCode = ex.getLevel();
            errorStringCode = msgCode.getStringCode();

            logger.logError(msgCode, ex.getArgs(), ex.getCategory());
        } else {
            logger.logError(errorCode, new String[] { e.toString() });
            logger.logDetail(MessageCode.YJ_ADAPTER_EXCEPTION_DETAILS,
                                                errorStringCode,
                                                getAmazonStackFrame(e));
        }

        // The full stack trace is always logged at info level, whatever branch ran above.
        logger.logInfo(MessageCode.YJ_ADAPTER_INFO_DEBUG, "Stack trace of conversion failure\n"
                 + stackTraceToString(e));
        recorder.recordError(getConversionErrorCode(MetricName.CONVERSION), errorStringCode);
    }

    public static String getConversionErrorCode(MetricName name) {
        ConversionContext conversionContext = ConversionContext.getInstance();
        if (conversionContext != null) {
            // Fixed-layout conversions are reported under a separate metric name ending in ".FL".
            if (conversionContext.getReaderSettings().hasFixedLayout()) {
                return name.getValue() + ".FL";
            }
        }
        return name.getValue();
    }

    /**
     * To get the Amazon specific stack frame.
     */
    public static String getAmazonStackFrame(Throwable e) {
        final String AMAZON_PREFIX = "com.amazon";

        for (StackTraceElement element : e.getStackTrace()) {
            String className = element.getClassName();
            // Uses contains rather than startsWith, so the first frame whose class name includes
            // the prefix anywhere is chosen.
            if (className.contains(AMAZON_PREFIX)) {
                String methodName = element.getMethodName();
                return className.substring(className.lastIndexOf('.') + 1) + "." + methodName;
            }
        }

        return null;
    }

    /**
     * Matches whole names only: a name is decorative if, lower-cased, it is one of the listed
     * words, or if it fully matches one of the patterns; a null name raises NullPointerException.
     */
    public static boolean isDecorativeImageName(String imageName) {
        if (imageWords.contains(imageName.toLowerCase(Locale.ENGLISH))) {
            return true;
        }

        for (String pattern : imagePatterns) {
            if (imageName.matches(pattern)) {
                return true;
            }
        }

        return false;
    }

    static final Set imageWords = new HashSet<String>(Arrays.asList(
        "[image]",
        "alt",
        "arrow",
        "art",
        "atk cooking school photo",
        "book title",
        "book title page",
        "bullet",
        "ch-fig",
        "comic book images",
        "cover",
        "cover image",
        "cover-image",
        "coverimage",
        "diagram",
        "divider",
        "dk",
        "equation",
        "figure",
        "illustration",
        "image",
        "image missing",
        "image with no caption",
        "image-missing",
        "images",
        "img",
        "inline",
        "line",
        "logo",
        "logo missing",
        "missing image",
        "missing-image",
        "ornament",
        "page",
        "penguin books",
        "penguin brand logo",
        "penguin logo",
        "penguin walking logo",
        "photo",
        "png",
        "pp",
        "rg",
        "sage imprint",
        "sage logo",
        "slug icon",
        "title",
        "unfigure"));

    static final String[] imagePatterns = new String[] {
        "(ch-fig|(figure( ?))|i_image|(image( ?)))(\\d+)",
        "[0-9]+$",
        "[^a-zA-Z0-9]+",
        "[0-9]+([^\\s])*[0-9]+$",
        "([^\\s]+(\\.(?i)(jpg|eps|png|bmp|gif|tif|tiff))$)",
        "([^\\s_]+_)+[^\\s_]+$"};

    /**
     * Truncate alt-text to 262140 bytes
     *
     * @param  input String possibly exceeding character limit
     * @return output String possibly end-trimmed from the input string
     */
    public static String truncateAltText(final String input) {
      if (input == null) {
        return null;
      }
      // The limit is in UTF-8 bytes, not characters, so text with many multi-byte characters is
      // cut after fewer than this many characters.
      final int maxBytes = 262140;
      final byte[] inputBytes = input.getBytes(StandardCharsets.UTF_8);

      if (inputBytes.length > maxBytes) {
        logger.logWarning(MessageCode.YJ_ADAPTER_ALT_TEXT_LIMIT_EXCEEDED, String.valueOf(inputBytes.length));
        // Cuts at a byte offset that may fall inside a multi-byte UTF-8 sequence, and the decoder
        // replaces a partial sequence, so the result can end in a replacement character.
        return new String(inputBytes, 0, maxBytes, StandardCharsets.UTF_8);
      } else {
        return input;
      }
    }

    /**
     * Handles nulls in Strings by converting them to "null"
     */
    public static String nullToString(final String input) {
        return (input == null ? "null" : input);
    }

    public static boolean isExistingRegularFile(String file) {
        if (file == null) {
            return false;
        }
        File f = new File(file);

        if  (f.exists() && f.isFile()) {
            return true;
        }

        return false;
    }

    /**
     * Returns null both for blank input and for a language that cannot be resolved.
     */
    private static String getLanguageCode(String language) {
        if (StringUtils.isBlank(language)) {
            return null;
        }

        LanguageResolver languageResolver = new LanguageResolver(
                false,
                new ConversionConfig(ConversionConfig.ConfigType.REFLOWABLE_INGESTION).getCategoryStyles());
        LanguageMatch match = null;

        try {
            match = languageResolver.resolve(language.trim(), true);
        } catch (UncheckedLoggingException e) {
            // If we cannot create a language tag based on the given argument, treat it as unknown.
        }

        if (match == null || match.getLanguage() == null) {
            return null;
        }

        String result = LocaleTags.getLanguageSubtag(match.getLanguage());

        // Lower-cased, so the mixed-case "zh-Hant" in isChinese can only be matched by its
        // case-insensitive check.
        return (result == null ? null : result.toLowerCase(Locale.ENGLISH));
    }

    /**
     * Returns true if the given language is CJK.
     */
    public static boolean isCjkLanguage(String language) {
        return isCjkLanguageCode(getLanguageCode(language));
    }

    public static boolean isCjkLanguageCode(String languageCode) {
        // Membership in SUPPORTED_LANGUAGE_CODES is what decides the answer here.
        return languageCode != null && ConversionConstants.SUPPORTED_LANGUAGE_CODES.contains(languageCode);
    }

    public static boolean isJapanese(String language) {
        return "ja".equals(getLanguageCode(language));
    }

    public static boolean isChinese(String language) {
        String code = getLanguageCode(language);

        return "zh".equals(code) || "zh-Hant".equalsIgnoreCase(code);
    }

    public static boolean isRussian(String language) {
        return "ru".equals(getLanguageCode(language));
    }
}

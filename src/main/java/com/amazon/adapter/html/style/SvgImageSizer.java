package com.amazon.adapter.html.style;

import com.amazon.adapter.common.transform2.RenderContext;
import com.amazon.adapter.common.conversion2.ConversionContext;
import com.amazon.adapter.common.conversion.PageData;
import com.amazon.B.d.e.elements.ImageContainer;
import com.amazon.content.resource.Resource;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.enums.UnitType;
import com.amazon.book.factory.ValueFactory;
import com.amazon.document.model.value.PropertyMap;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.f.stylecache.StyleCacheKey;
import com.amazon.f.stylecache.StyleKind;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.error.CheckedLoggingException;
import com.amazon.math.UnitResolver;

/**
 * Class that can be used to size an SVG to an image container
 */
public class SvgImageSizer {
    private static final Logger2 LOG = MessageLoaderFactory.getInstance();
    private static final String HUNDRED_PERCENT = "100%";

    private final ConversionContext context;
    private final PageData pageData;
    private final ValueFactory lengthFactory;


    /**
     * Constructor
     *
     * @param content the KF3 content
     * @param styledNode The styled element being processed
     */
    public SvgImageSizer(RenderContext content, StyledNode styledNode)
    {
        context = content.getBookContext();
        pageData = content.getResource();
        lengthFactory = content.getBookContext().getValueFactory();
    }

    /**
     * Constructor
     *
     * @param content the kf3 content
     */
    public SvgImageSizer(RenderContext content) {
        context = content.getBookContext();
        pageData = content.getResource();
        lengthFactory = content.getBookContext().getValueFactory();
    }

    protected ConversionContext getContext() {
        return context;
    }

    protected PageData getPageData() {
        return pageData;
    }

    private String resolveStyleValue(StyledNode styledNode, String key)
            throws CheckedLoggingException {
        String attrVal = styledNode.getAttributes().get(key);
        String styleVal = styledNode.getStyleMap().get(key);
        if (null != styleVal) {
            return styleVal;
        }
        if (null != attrVal) {
            return attrVal;
        }
        return null;
    }

    /**
     * Sets the given w and h dimension value to make content box of the given
     * container same size as that of the given v dimension as natvie size.
     * <p>
     * In some cases values of other tags are used in updating the container
     * dimensions.
     * </p>
     *
     * @param styledNode
     *            The target html tag
     * @param vw
     *            width
     * @param vh
     *            height
     * @param container
     *            Image container instance
     *
     * @return whether the image dimensions have been set as result of the
     *         call.
     *
     * @throws CheckedLoggingException unexpected exception while
     *              accessing the compiled css styles
     */
    public boolean setDimensions(StyledNode styledNode, double vw, double vh,
                                 ImageContainer container)
            throws CheckedLoggingException {
        PropertyValue2 width = null;
        PropertyValue2 height = null;
        String wSpec = resolveStyleValue(styledNode, "width");
        String hSpec = resolveStyleValue(styledNode, "height");
        String wCsSpec = styledNode.getComputedStyleMap().get("width");
        String hCsSpec = styledNode.getComputedStyleMap().get("height");
        PropertyValue2 pvWidth = parseLength(wSpec);
        PropertyValue2 pvHeight = parseLength(hSpec);

        // Without a computed width or height there is nothing to scale against, so the call gives
        // up unless a mm, cm or in length and a positive natural size let the natural size stand
        // in as pixels.
        if (wCsSpec == null || hCsSpec == null) {
            boolean hasPhysicalUnits = isMetricLength(wSpec) || isMetricLength(hSpec);
            if (hasPhysicalUnits && vh > 0 && vw > 0) {
                if (wCsSpec == null) {
                    wCsSpec = (int) vw + "px";
                }
                if (hCsSpec == null) {
                    hCsSpec = (int) vh + "px";
                }
            } else {
                return false;
            }
        }

        // A computed "auto" falls back to the natural size; this runs only after both computed
        // values are known to be non-null.
        if (wCsSpec.equals("auto")) {
            wCsSpec = (int) vw + "px";
        }
        if (hCsSpec.equals("auto")) {
            hCsSpec = (int) vh + "px";
        }

        PropertyValue2 widthCs = parseLength(wCsSpec);
        PropertyValue2 heightCs = parseLength(hCsSpec);
        // A zero or negative computed size would size the container to nothing, so the image is
        // left unsized instead.
        if ((widthCs != null && widthCs.getMeasure().getValue() <= 0.0) ||
            (heightCs != null && heightCs.getMeasure().getValue() <= 0.0)) {
            return false;
        }

        boolean vUsable = vh > 0 && vw > 0;
        // With neither width nor height given, the image fills its box: both are treated as
        // "100%".
        if (wSpec == null && hSpec == null) {
            pvWidth = parseLength(HUNDRED_PERCENT);
            pvHeight = parseLength(HUNDRED_PERCENT);
            wSpec = HUNDRED_PERCENT;
            hSpec = HUNDRED_PERCENT;
        }
        /* %age handling
         *
         * specified width height
         * w ! % ! %
         *      w h
         * h % ! ! %
         *      w h
         * w % h %
         *      w h%
         */
        if (wSpec != null && hSpec != null) {
            width = pvWidth;
            height = pvHeight;
            // A percentage height cannot be resolved on its own, so the computed height follows
            // the computed width at the natural aspect ratio, e.g. vw 200, vh 100, width 300px
            // gives "150.0px".
            if (height.getMeasure().getUnit() == UnitType.UNIT_PERCENT && vUsable) {
                hCsSpec = (vh / vw) * widthCs.getMeasure().getValue() + widthCs.getMeasure().getUnit().getName();
            }
        } else if (wSpec == null && hSpec != null) {
            // Only height given: width keeps the natural aspect ratio, e.g. vw 400, vh 200, height
            // 50 gives width 100 in the height's unit.
            if (vUsable) {
                width = lengthFactory.createDoubleValueWithUnit(
                        (vw / vh) * pvHeight.getMeasure().getValue(),
                        pvHeight.getMeasure().getUnit());
                wCsSpec = (vw / vh) * heightCs.getMeasure().getValue() + heightCs.getMeasure().getUnit().getName();
            }
            height = pvHeight;
        } else {
            width = pvWidth;
            // Only width given: height keeps the natural aspect ratio, e.g. vw 400, vh 200, width
            // 80 gives height 40.
            if (vUsable) {
                height = lengthFactory.createDoubleValueWithUnit(
                        (vh / vw) * pvWidth.getMeasure().getValue(),
                        pvWidth.getMeasure().getUnit());
                hCsSpec = (vh / vw) * widthCs.getMeasure().getValue() + widthCs.getMeasure().getUnit().getName();
            }
        }
        String elem = "width";
        setImageAttribute(container, elem, wCsSpec);
        elem = "height";
        setImageAttribute(container, elem, hCsSpec);
        // Pixel widths are turned into points before the style is built; height is passed on in
        // its own unit.
        if (width != null && width.getMeasure().getUnit() == UnitType.UNIT_PIXEL) {
            double value = width.getMeasure().getValue();
            width = lengthFactory.createDoubleValueWithUnit(value * UnitResolver.getPixelFactor(), UnitType.UNIT_POINT);
        }
        container.setStyleSheet(convertToSize(width, height));

        return true;
    }

    /**
     * Sets the attribute on the container when the value is a plain or pixel
     * number. Values in any other unit cannot be parsed here and are ignored.
     *
     * @param container
     *            Image container
     * @param name
     *            name of the attribute [width or height]
     * @param value
     *            value of the attribute, optionally with the px unit
     */
    private void setImageAttribute(ImageContainer container, String name, String value) {
        if (value == null) {
            return;
        }

        double valueInPx = 0;
        // Only plain or px values parse; "10em" or "50%" throws here and leaves the attribute
        // unset.
        String valueString = value.replace("px", "").trim();
        try {
            valueInPx = Double.parseDouble(valueString);
        } catch (NumberFormatException ex) {
            return;
        }

        // The parsed number is stored as pixels, e.g. "25px" is stored as 25 px.
        container.getAttributes().setProperty(name, lengthFactory.createDoubleValueWithUnit(valueInPx, UnitType.UNIT_PIXEL));
    }

    /**
     * Returns a style holding the given width and height
     *
     * @param width
     *            Image width as PropertyValue
     * @param height
     *            Image heaight as PropertyValue
     *
     * @return the style once the the PropertyValues are converted
     *
     * @throws CheckedLoggingException
     *             if the style cannot be created or converted
     */
    public ViewSource convertToSize(PropertyValue2 width,
                                          PropertyValue2 height) throws CheckedLoggingException {
        // A newly generated font family id gives each call its own cache key, so the style fetched
        // here is not shared with other images.
        StyleCacheKey fab = new StyleCacheKey();
        fab.setKind(StyleKind.PARA);
        fab.setFontFamily(com.amazon.style.IdGenerator.generateId(true));
        ViewSource sdo = context
                                            .getBookFactory().createStyle(
                                                    fab.toString());
        PropertyMap holder = sdo.getDescriptor();
        if (width != null) {
            holder.setProperty(PropertyKey.WIDTH, width);
        }
        if (height != null) {
            holder.setProperty(PropertyKey.HEIGHT, height);
        }
        // Units are resolved against the page settings only after both properties are set.
        UnitResolver.convertHolder(sdo, context.getReaderSettings().isCustomLayout(),
                lengthFactory);

        return sdo;
    }

    /**
     * Parses and returns the given certain CSS and wml length value,
     * for example 15px.
     *
     * @param length
     *            height or width with correct unit property
     *
     * @return A valid PropertyValue, null if the length value is invalid
     */
    public PropertyValue2 parseLength(String length) {
        if (length == null) {
            return null;
        }

        UnitType type = null;
        length = length.trim();
        if (length.isEmpty()) {
            return null;
        }
        double value = 0;
        try {
            // Suffixes are tested in this order, so "auto" becomes 100 percent and a string with
            // no known suffix is read as pixels.
            if (length.endsWith("%")) // Handling percent value
            {
                type = UnitType.UNIT_PERCENT;
                length = length.replace("%", "");
                value = Double.parseDouble(length);
            } else if (length.endsWith("em")) // Handling em value
            {
                type = UnitType.UNIT_EM;
                length = length.replace("em", "");
                value = Double.parseDouble(length);
            } else if (length.endsWith("px")) // Handling px value
            {
                type = UnitType.UNIT_PIXEL;
                length = length.replace("px", "");
                value = Double.parseDouble(length);
            } else if (length.endsWith("pt")) // Handling pt value
            {
                type = UnitType.UNIT_POINT;
                length = length.replace("pt", "");
                value = Double.parseDouble(length);
            } else if (length.endsWith("auto")) // Handling auto value
            {
                type = UnitType.UNIT_PERCENT;
                value = 100;
            } else if (length.endsWith("mm") || length.endsWith("cm") || length.endsWith("in")) {
                double px = parseMetricToPixels(length);
                if (px >= 0) {
                    type = UnitType.UNIT_PIXEL;
                    value = px;
                }
            } else // No Unit defined, defaults to px
            {
                type = UnitType.UNIT_PIXEL;
                value = Double.parseDouble(length);
            }
        } catch (Exception e) {
           LOG.debug(MessageCode.YJ_ADAPTER_SVG_DEBUG, "Unable to read the value : " + e.getMessage());
        }

        PropertyValue2 propertyValue = null;

        if (type != null) {
            // Values are rounded to whole units, e.g. "12.6px" becomes 13 px.
            long fValue = value > 0 ? Math.round(value) : Math.round(value);
            propertyValue = lengthFactory.createLongValueWithUnit(fValue, type);
        }
        return propertyValue;
    }



    /**
     * Perform an image resource lookup by name, returning an instance of image source data.
     *
     * @param imageName
     *            resource name to find
    *
     * @throws CheckedLoggingException
     *             if the lookup fails
     */
   public Resource findResource(
           String imageName)
            throws CheckedLoggingException {
       String containerId = this.pageData.getItemId();
       return lookupResource(containerId, imageName);
    }

    /**
     * Perform an image resource lookup by container ID and name, returning an instance of image source data.
     *
     * @param containerId
     *            container ID
     * @param imageName
     *            resource name to find
     *
     * @throws CheckedLoggingException
     *             if the lookup fails
     */
    public Resource lookupResource(
            String containerId, String imageName)
            throws CheckedLoggingException {
        return this.getContext().getImageResourceFactory()
                .loadResourceFromSource(containerId, imageName, true);

    }

    /**
     * Is the parent node is div or body node
     *
     * @param node
     *      input node
     *
     * @return true, if parent node is not div/body
     * @throws CheckedLoggingException
     *             declared by the node access
     */
    public boolean isNotDivOrBody(StyledNode node) throws CheckedLoggingException {
       String parentNodeType = node.getNode().getParentNode().getNodeName();
       // Only the parent's node name is checked; the comparison is case-sensitive.
       if (parentNodeType.equals("div") || parentNodeType.equals("body")) {
           return false;
       }
       return true;
    }

    /**
     * Parses metric length values (mm, cm, in) and converts to CSS pixels.
     * Returns -1 if parsing fails.
     */
    public static double parseMetricToPixels(String length) {
        // Returns -1 for empty, unparseable or unit-less input, so callers must treat negative
        // results as failure.
        if (length == null || length.trim().isEmpty()) {
            return -1;
        }
        length = length.trim();
        double value;
        try {
            if (length.endsWith("mm")) {
                value = Double.parseDouble(length.replace("mm", ""));
                // CSS fixes 96 px per inch, so 25.4 mm gives 96 px and 1 cm gives about 37.8 px.
                return value * (96.0 / 25.4);
            } else if (length.endsWith("cm")) {
                value = Double.parseDouble(length.replace("cm", ""));
                return value * (96.0 / 2.54);
            } else if (length.endsWith("in")) {
                value = Double.parseDouble(length.replace("in", ""));
                return value * 96.0;
            }
        } catch (NumberFormatException e) {
            return -1;
        }
        return -1;
    }

    /**
     * Checks if the length string contains metric units (mm, cm, in)
     */
    public static boolean isMetricLength(String length) {
        if (length == null) {
            return false;
        }
        length = length.trim();
        // Only the suffix is checked; the number in front is not validated here.
        return length.endsWith("mm") || length.endsWith("cm") || length.endsWith("in");
    }
}

package com.amazon.layout.floating;

import annotations.ContentStyleSerializer;

import com.amazon.reflow.layout.DocumentModel;
import com.amazon.B.d.e.elements.ButtonContainer;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.LayoutContainer;
import com.amazon.B.d.e.elements.ScrollableContainer;
import com.amazon.B.d.e.elements.TextGroupContainer;
import com.amazon.B.d.e.elements.TextHolder;
import com.amazon.document.model.enums.ContentKind;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.book.document.model.view.ViewState;
import com.amazon.book.factory.ValueFactory;
import com.amazon.document.model.value.PropertyMap;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.document.model.value.StringPropertyValue;
import com.amazon.document.model.visitor.DefaultVisitor;
import com.amazon.error.LogShortcuts;
import com.amazon.error.UncheckedLoggingException;
import com.amazon.fixer.state.FixerState;
import com.amazon.f.stylecache.StyleCacheKey;
import com.amazon.f.stylecache.StyleCacheManager;
import com.amazon.f.stylecache.StyleKind;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.style.IdGenerator;
import com.amazon.style.YjStyleUtils;
import com.amazon.yj.container.util.ContainerUtils;
import com.amazon.yj.container.util.StorylineUtils;
import com.amazon.yj.style.computed.ComputedStyle;
import com.amazon.yj.style.computed.StyleView;

import java.awt.Color;

import org.apache.commons.lang.Validate;
import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

/**
 * The visitor fixes the color contrast issue on text.
 * <p>
 * The relative luminance contrast ratio between text color and background color
 * should not be below 4.5 (the WCAG 2.0 criterion), so that is used as the threshold here.
 * </p>
 */

public class ContrastFixer extends DefaultVisitor {

    private static final double CONTRAST_RATIO_THRESHOLD = 4.5;
    private static final Logger logger = Logger.getLogger(ContrastFixer.class);
    /**
     * The document model
     */
    private final DocumentModel context;
    /**
     * The style view
     */
    private final StyleView styleApplier;
    /**
     * The style cache manager
     */
    private final StyleCacheManager styleFactory;
    /**
     * The property being fixed
     */
    private final PropertyKey targetProperty;
    private final ValueFactory colorResolver;

    /**
     * Set when a fix changed the computed text color of a container.
     */
    private boolean fixApplied = false;

    private static final Logger2 messageLogger = MessageLoaderFactory.getInstance();
    private static final char TEXT_DELIMITER = '$';
    private static final int CHANNEL_LIMIT_A = 195 - 130;
    private static final int CHANNEL_LIMIT_B = 255 - 60;
    private static final int CHANNEL_LIMIT_C = 255 - 60;
    private final PropertyValue2 textColorValue;
    private final FixerState config;


    public ContrastFixer(DocumentModel context, StyleView styleView, StyleCacheManager factory, FixerState config) {
        Validate.notNull(config, "Config cannot be null");

        this.context = context;
        this.styleApplier = styleView;
        this.styleFactory = factory;
        this.colorResolver = this.context.getValueFactory();
        this.targetProperty = PropertyKey.TEXT_COLOR;
        this.textColorValue = colorResolver.createBooleanValue(false);
        this.config = config;
    }

    @Override
    public boolean visitElement(LayoutContainer element) {
        if (StorylineUtils.hasStorylineAncestor(element)) {
            return true;
        }

        ViewSource style = element.getStyleSheet();
        if (style != null && hasBackgroundImage(style)) {
            return false;
        }

        styleApplier.inheritProperty(element, targetProperty);

        try {
            fixContainerColor(element);
            fixFirstLineColor(element);
        } catch (UncheckedLoggingException e) {
            LogShortcuts.log(e.getLevel(), e);
        }
        return true;
    }

    @Override
    public boolean visitText(ButtonContainer button) {

        ViewSource style = button.getStyleSheet();
        if (style != null && hasBackgroundImage(style)) {
            return false;
        }

        styleApplier.inheritProperty(button, targetProperty);

        try {
            fixContainerColor(button);
        } catch (UncheckedLoggingException e) {
            LogShortcuts.log(e.getLevel(), e);
        }

        return true;
    }

    @Override
    public boolean visitLink(ScrollableContainer link) {
        if (StorylineUtils.hasStorylineAncestor(link)) {
            return true;
        }

        ViewSource style = link.getStyleSheet();
        if (style != null && hasBackgroundImage(style)) {
            return false;
        }

        styleApplier.inheritProperty(link, targetProperty);
        try {
            fixContainerColor(link);
            fixContentEvents(link);
            fixFirstLineColor(link);
        } catch (UncheckedLoggingException e) {
            LogShortcuts.log(e.getLevel(), e);
        }
        return true;
    }

    @Override
    public boolean visitLabel(TextGroupContainer label) {
        ViewSource style = label.getStyleSheet();
        if (style != null && hasBackgroundImage(style)) {
            return false;
        }

        if (StorylineUtils.hasStorylineAncestor(label)) {
            return true;
        }

        styleApplier.inheritProperty(label, targetProperty);

        try {
            fixContainerColor(label);
            fixContentEvents(label);
            fixFirstLineColor(label);
        } catch (UncheckedLoggingException e) {
            LogShortcuts.log(e.getLevel(), e);
        }
        return true;
    }

    protected boolean hasTextShadowOrColorOverride(ComputedStyle computedStyle) {
        if (computedStyle.getProperties().contains(PropertyKey.TEXT_SHADOWS)) {
            return true;
        }
        PropertyValue2 fillColor = computedStyle.getProperty(PropertyKey.FILL_COLOR);
        PropertyValue2 textColor = computedStyle.getProperty(PropertyKey.TEXT_COLOR);

        // colors given as string values are left as they are
        return fillColor instanceof StringPropertyValue || textColor instanceof StringPropertyValue;
    }

    protected boolean hasBackgroundImage(@ContentStyleSerializer ViewSource style) {
        if (style == null) {
            throw new NullPointerException("style is marked non-null but is null");
        }

        return style.getDescriptor().hasProperty(PropertyKey.BACKGROUND_IMAGE) || style.getDescriptor().hasProperty(
            PropertyKey.TEXT_BACKGROUND_IMAGE);
    }

    /**
     * Fixes the color contrast of each style event of the content, one event at a time.
     *
     * @param content the content whose style events are fixed
     * @throws UncheckedLoggingException
     */
    void fixContentEvents(TextHolder content) throws UncheckedLoggingException {
        for (ViewState styleEvent : content.getViewStates()) {
            ViewSource style = styleEvent.getSource();

            if (style == null) {
                logger.info("Style event with out style encountered. so skipping the event");
                continue;
            }

            if (hasBackgroundImage(style)) {
                logger.info("Style event has background image. so skipping the event");
                continue;
            }

            ComputedStyle computedStyle = styleApplier.getEventStyle(styleEvent);
            if (computedStyle == null) {
                logger.error("Computed style is null for container " + content.toString());
                continue;
            }

            if (hasTextShadowOrColorOverride(computedStyle)) {
                return; //If shadowed or specially colored text is present, don't do anything.
            }

            PropertyValue2 backgroundProperty = computedStyle.getProperty(PropertyKey.TEXT_BACKGROUND_COLOR);
            PropertyValue2 textProperty = computedStyle.getProperty(PropertyKey.TEXT_COLOR);
            ViewSource fixedStyle =
                    fixContentStyleEvent(content, style, backgroundProperty.getLong(), textProperty.getLong(),
                            styleEvent.getPageCount(), styleEvent.getPageIndex());

            if (fixedStyle != null) {
                styleEvent.setSource(styleFactory.getCachedStyle(fixedStyle));
            } else {
                logger.error("Fixed style is null while color fix up for container:" + content.toString());
            }
        }
    }

    private void fixFirstLineColor(Container2 container) throws UncheckedLoggingException {
        if (container == null) {
            return;
        }

        ViewSource firstLineStyle = ContainerUtils.getFirstLineStyle(container);

        if (firstLineStyle == null) {
            logger.info("First line style with out style encountered. so skipping");
            return;
        }

        if (hasBackgroundImage(firstLineStyle)) {
            logger.info("First line style has background image. so skipping");
            return;
        }

        ComputedStyle computedStyle = styleApplier.getFirstLineStyle(container);
        if (computedStyle == null) {
            logger.error("Computed style is null for container " + container.toString());
            return;
        }

        if (hasTextShadowOrColorOverride(computedStyle)) {
            return; //If shadowed or specially colored text is present, don't do anything.
        }

        PropertyValue2 backgroundProperty = computedStyle.getProperty(PropertyKey.TEXT_BACKGROUND_COLOR);
        PropertyValue2 textProperty = computedStyle.getProperty(PropertyKey.TEXT_COLOR);
        ViewSource fixedStyle =
                fixStyleContrast(firstLineStyle, backgroundProperty.getLong(), textProperty.getLong());

        if (fixedStyle != null) {
            ContainerUtils.applyFirstLineStyle(container, fixedStyle, context, styleFactory);
        }
    }

    ViewSource fixContentStyleEvent(TextHolder content, ViewSource style, long background, long text, int pageCount,
            int offset) {

        if (!sameBackgroundAndText(background, text)) {
            return fixStyleContrast(style, background, text);
        }

        // check the content is blank string or not.
        String completeText = content.getText(TEXT_DELIMITER);
        if (StringUtils.isBlank(completeText)) {
            //self contained inline style
            return YjStyleUtils.createStyleWithDefaultName(style, context);
        }

        String targetText = completeText.substring(pageCount, (pageCount + offset));

        if (StringUtils.isBlank(targetText)) {
            //self contained inline style
            return YjStyleUtils.createStyleWithDefaultName(style, context);
        }

        // BG_TC is same
        messageLogger.log(MessageCode.YJREADER_CONTROL_FIXER_GENERAL_INFO,
                "BG_TC Fixing at style event level of length=" + offset);

        return fixStyleContrast(style, background, text);

    }

    void fixContainerColor(Container2 container) throws UncheckedLoggingException {

        ViewSource style = computeStyleOf(container);

        if (style == null || hasBackgroundImage(style)) {
            logger.error(
                "There is not style specified for the container or the container has background image. So skipping fix up.");
            return;
        }

        ComputedStyle computedStyle = styleApplier.getElementStyle(container);
        if (computedStyle == null) {
            logger.error("Computed style is null for container with id " + container.toString());
            return;
        }

        if (hasTextShadowOrColorOverride(computedStyle)) {
            return; //If shadowed or specially colored text is present, don't do anything.
        }

        PropertyValue2 backgroundProperty = computedStyle.getProperty(PropertyKey.FILL_COLOR);
        PropertyValue2 textProperty = computedStyle.getProperty(PropertyKey.TEXT_COLOR);

        ViewSource fixedStyle =
                fixContainerStyle(container, style, backgroundProperty.getLong(), textProperty.getLong());

        if (fixedStyle != null) {
            //cache the style
            container.setStyleSheet(styleFactory.getCachedStyle(fixedStyle));

            // flush the property
            styleApplier.updateProperty(container, targetProperty);

            if (computedStyle.getProperty(PropertyKey.TEXT_COLOR).getLong() != textProperty.getLong()) {
                fixApplied = true;
            }
        } else {
            logger.error("Fixed style is null while color fix up for container id:" + container);
        }
    }

    ViewSource fixContainerStyle(Container2 container, ViewSource style, long background, long text) {

        if (!sameBackgroundAndText(background, text)) {
            return fixStyleContrast(style, background, text);
        }

        // only content containers hold inline text
        if (container.getContainerId() != ContentKind.CONTENT) {
            return fixStyleContrast(style, background, text);
        }

        // check the content is blank string or not.
        String completeText = ((TextHolder) container).getText(TEXT_DELIMITER);
        if (StringUtils.isBlank(completeText)) {
            // self contained inline style
            return YjStyleUtils.createStyleWithDefaultName(style, context);
        }

        // BG_TC is same
        messageLogger.log(MessageCode.YJREADER_CONTROL_FIXER_GENERAL_INFO,
                "BG_TC Fixing content container of length=" + completeText.length());

        return fixStyleContrast(style, background, text);

    }

    ViewSource fixStyleContrast(ViewSource style, long backgroundColor, long textColor)
            throws UncheckedLoggingException {
        double contrastRatio = contrastRatio(backgroundColor, textColor);

        if (contrastRatio < CONTRAST_RATIO_THRESHOLD) {
            return cloneWithAdjustedText(style, backgroundColor, textColor);
        }
        return style;
    }

    private boolean sameBackgroundAndText(long background, long text) {

        final int A_RGB_COLOR_LENGTH = 6;

        String backStringValue = Long.toHexString(background);
        if (backStringValue.length() > A_RGB_COLOR_LENGTH) {
            backStringValue = backStringValue.substring(2);
        }
        String textStringValue = Long.toHexString(text);
        if (textStringValue.length() > A_RGB_COLOR_LENGTH) {
            textStringValue = textStringValue.substring(2);
        }

        return backStringValue.equals(textStringValue);
    }

    private ViewSource cloneWithAdjustedText(ViewSource style, long backgroundColor, long textColor)
            throws UncheckedLoggingException {
        StyleCacheKey cloneName = StyleCacheKey.parse(style.getName());
        if (cloneName == null) {
            logger.warn("Parsing style name [" + style.getName() + "] failed.");
            cloneName = new StyleCacheKey(StyleKind.UNKNOWN, "fixup-clone", IdGenerator.generateId());
        } else {
            cloneName.setFontFamily(IdGenerator.generateId());
        }

        ViewSource cloned = YjStyleUtils.createStyleNamed(cloneName.toString(), style, this.context);
        PropertyMap descriptor = cloned.getDescriptor();

        final long textAdjustedColor = adjustTextColorForContrast(backgroundColor, textColor);
        PropertyValue2 value = colorResolver.createLongValue(textAdjustedColor);
        descriptor.setProperty(targetProperty, value);

        return styleFactory.getCachedStyle(cloned);
    }

    /**
     * Steps the brightness of the text color (in HSB space) until its contrast ratio against the background
     * color reaches the threshold. The search direction is reversed when the contrast gets worse, and once more
     * when the brightness leaves its range; if it leaves the range a second time the original text color is
     * returned.
     *
     * @param backgroundColor
     *            long containing the background color in RGB format
     * @param textColor
     *            long containing the text color in RGB format
     * @return long the adjusted text color, keeping the bits above the RGB part of the given text color
     */
    long adjustTextColorForContrast(long backgroundColor, long textColor) throws UncheckedLoggingException {
        final double stepSize = .005;
        double step = stepSize;
        boolean stepChanged = false;

        final long alpha = (textColor & ~0x00FFFFFFL);
        // extract each RGB value
        int red = (int) (textColor & 0x00FF0000L) >> 16;
        int green = (int) (textColor & 0x0000FF00L) >> 8;
        int blue = (int) (textColor & 0x000000FFL);

        float[] hsb = Color.RGBtoHSB(red, green, blue, null);

        double lastContrast = contrastRatio(backgroundColor, textColor);

        long newTextColor;
        while (true) {
            hsb[2] += step;
            if (hsb[2] > 1D || hsb[2] < 0D) {
                if (stepChanged) {
                    // checked up the range
                    return textColor;
                }

                // reverse the step and initiate the check
                hsb[2] = (float) (hsb[2] - step);
                step = -step;
                hsb[2] = (float) (hsb[2] + step);

                stepChanged = true;
            }

            newTextColor =  Color.HSBtoRGB(hsb[0], hsb[1], hsb[2]);
            double newContrast = contrastRatio(backgroundColor, newTextColor);
            if (newContrast < lastContrast && !stepChanged) {
                // reverse direction of searching
                step = -step;
            }

            lastContrast = newContrast;
            if (lastContrast >= CONTRAST_RATIO_THRESHOLD) {
                // Now re-apply the original alpha to the color
                newTextColor &= 0x00FFFFFFL;
                newTextColor |= alpha;
                return newTextColor;
            }
        }
    }

    /**
     * Get the contrast ratio of two colors.
     *
     * @param background
     *            long containing RGB value of background color
     * @param text
     *            long containing RGB value of text color
     * @return double The ratio of the lighter to the darker relative luminance, from 1 to 21.
     */
    double contrastRatio(long background, long text) {
        double backgroundLuminanace = relativeLuminance(background);
        double textLuminance = relativeLuminance(text);
        return (textLuminance < backgroundLuminanace) ? ((backgroundLuminanace + 0.05) / (textLuminance + 0.05))
                : ((textLuminance + 0.05) / (backgroundLuminanace + 0.05));
    }

    /**
     * Get the relative luminance of the color. <p> This method extracts the relevant RBG colors in order to
     * obtain <code>R', G', B'</code> values in the range 0-1. <code>L = 0.2126 * R + 0.7152 * G + 0.0722 * B</code> where if
     * <code>R' <= 0.03928</code> then <code>R = R' / 12.92; else R = ((R' + 0.055) / 1.055) ^ 2.4</code>
     *  <code>G</code>
     * and <code>B</code> are similarly changed.
     * </p>
     *
     * @param color
     *            long
     * @return double The relative luminance of the color
     */
    private double relativeLuminance(long color) {
        final int red = (int) (color & 0x00FF0000L) >> 16;
        final int green = (int) (color & 0x0000FF00L) >> 8;
        final int blue = (int) (color & 0x000000FFL);
        double r, g, b, rsRGB, gsRGB, bsRGB;
        final double constant = 255.0;

        rsRGB = red / constant;
        gsRGB = green / constant;
        bsRGB = blue / constant;

        if (rsRGB <= 0.03928) {
            r = rsRGB / 12.92;
        } else {
            r = Math.pow((rsRGB + 0.055) / 1.055, 2.4);
        }
        if (gsRGB <= 0.03928) {
            g = gsRGB / 12.92;
        } else {
            g = Math.pow((gsRGB + 0.055) / 1.055, 2.4);
        }
        if (bsRGB <= 0.03928) {
            b = bsRGB / 12.92;
        } else {
            b = Math.pow((bsRGB + 0.055) / 1.055, 2.4);
        }

        double cr = 0.2126 * r + 0.7152 * g + 0.0722 * b;

        return cr;
    }

    private ViewSource computeStyleOf(Container2 container) {
        Validate.notNull(container,
                "Current continaer can not null when computing style");
        ViewSource style = null;
        try {
            style = container.getStyleSheet();
        } catch (Exception e) {
        }
        return style;
    }

    public boolean hasFixedColor() {
        return this.fixApplied;
    }

}

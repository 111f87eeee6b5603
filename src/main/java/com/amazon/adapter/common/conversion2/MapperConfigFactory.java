package com.amazon.adapter.common.conversion2;

import com.amazon.adapter.common.transform2.RenderContext;
import com.amazon.adapter.html.style.HtmlStyles;
import com.amazon.adapter.html.style.StyledNode;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.document.model.enums.WritingMode;
import com.amazon.error.CheckedLoggingException;
import com.amazon.yj.reflow.ContentFeatureVersion;
import com.amazon.yj.reflow.constants.KnownFeatureVersions;
import com.amazon.yjhtmlmapper.context.ContextSettings;
import com.amazon.yjhtmlmapper.context.MappingContext;
import com.amazon.yjhtmlmapper.context.StyleInfo;

/**
 * Creates the config data needed for each execution of the layout mapper
 */
public class MapperConfigFactory {
    /**
     * Sets up the mapping context configuration for use by the Mapper
     * @param context Overall conversion context for the document
     * @param renderContext Rendering data for the current HTML node
     * @param styledNode Styles for the current HTML node
     * @return Configuration for the mapper
     * @throws CheckedLoggingException
     */
    public MappingContext createMapperConfig(ConversionContext context,
            RenderContext renderContext, StyledNode styledNode)
            throws CheckedLoggingException {
        ContextSettings params = createMapperParams(context, renderContext,
                styledNode);
        // create the mapping context
        MappingContext contextMapper = new MappingContext();
        contextMapper.setLayoutSettings(params);
        contextMapper.getStyleInfo().setElements(
                renderContext.getStoryContext().getNodeStack());
        contextMapper.setMappingCache(context.getLanguageResolver());
        // The target must be marked dirty by hand here; the other factory passes a StyleInfo
        // built with the new container to the constructor instead.
        contextMapper.getStyleInfo().setDirty(true);
        // Both factory methods apply the same display mode choice, so the two mapping contexts
        // differ only in how the target is set up.
        ContentFeatureVersion displayMode = chooseDisplayMode(context);
        contextMapper.getLayoutSettings().setConversionMode(displayMode);
        return contextMapper;
    }

    /**
     * Builds a mapping context configured for a particular container
     *
     * @param context Overall context for the document conversion
     * @param renderContext Rendering info for the current HTML node
     * @param newContainer Container for the new layout object or properties to be created by the mapper
     * @param styledNode Styles for the node to be rendered
     * @return Configuration for the mapper
     * @throws CheckedLoggingException
     */
    public MappingContext createMapperConfigWithContainer(
            ConversionContext context, RenderContext renderContext,
            final Container2 newContainer, StyledNode styledNode)
            throws CheckedLoggingException {
        ContextSettings params = createMapperParams(context, renderContext,
                styledNode);
        // create the mapping context
        MappingContext contextMapper = new MappingContext(
                params,
                new StyleInfo(newContainer, renderContext
                        .getStoryContext().getNodeStack()),
                context.getLanguageResolver());
        ContentFeatureVersion displayMode = chooseDisplayMode(context);
        contextMapper.getLayoutSettings().setConversionMode(displayMode);

        return contextMapper;
    }

    /**
     * Fill in the node and container settings in the Mapper parameters
     *
     * @param context Overall context for the document conversion
     * @param renderContext Rendering info for the current HTML node
     * @param styledNode Styles for the current HTML node
     * @return Settings for the Mapper
     * @throws CheckedLoggingException
     */
    private ContextSettings createMapperParams(
            ConversionContext context, RenderContext renderContext,
            StyledNode styledNode) throws CheckedLoggingException {
        ReaderSettings readerSettings = context.getReaderSettings();
        WritingMode currentMode = HtmlStyles.getWritingMode(styledNode);
        // The parent is looked up only when the styled node and its DOM node are both present;
        // otherwise the parent writing mode is computed from null.
        StyledNode parentNode = (null == styledNode || null == styledNode
                .getNode()) ? null : styledNode.parent();
        WritingMode parentMode = HtmlStyles.getWritingMode(parentNode);
        // Argument order must match the ContextSettings constructor: writing mode, parent writing
        // mode, direction, then the page detector and context flags.
        ContextSettings params = new ContextSettings(currentMode,
                parentMode, HtmlStyles.getDirection(styledNode),
                readerSettings.isCustomLayout(), context.isSpecialFormat(),
                context.getBetaFeatures(), renderContext.getResource()
                        .getFontSize(), context.getAppConfig()
                        .isRichMediaSupported(), readerSettings.isVerticalRtl(),
                readerSettings.isVerticalLtr(), readerSettings.hasFixedLayout());
        return params;
    }

    /**
     * This method chooses the display mode from the page detector result.
     *
     * @param context Overall context for the document conversion
     * @return The compatible (with the page detector result) display mode
     */
    private ContentFeatureVersion chooseDisplayMode(
            final ConversionContext context) {

        // set the default value of the display mode
        ContentFeatureVersion displayMode = ContentFeatureVersion.MAX;
        // MAX is the default; a forced layout lowers the feature version to the reflow style
        // version, and no other page detector flag changes the choice.
        if (context.getReaderSettings().isForceLayout()) {
            displayMode = KnownFeatureVersions.REFLOW_STYLE_VERSION;
        }
        return displayMode;
    }
}

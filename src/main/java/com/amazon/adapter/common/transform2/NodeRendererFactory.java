/*
 * Maps each styled DOM node to the renderer that will transform it, using the node's styles, tag
 * and node type and the book, reader and app settings reached through the RenderContext.
 * createRenderer walks an ordered chain of tests in which the first match wins: early matches
 * return at once, while later ones set a renderer that may still be null. When nothing matches,
 * DisplayTypeResolver picks a fallback among block, hidden, table and list renderers. Helpers
 * cover nested popup text, table tags and dictionary tags, and log why audio or video is
 * unsupported.
 */
package com.amazon.adapter.common.transform2;

import com.amazon.adapter.common.app.ReflowSettings;
import com.amazon.adapter.common.model.BookType;
import com.amazon.adapter.common.model.PopupExperience;
import com.amazon.adapter.common.l.callback.ThrowingAction;
import com.amazon.adapter.common.transform2.DisplayTypeResolver.DisplayType;
import com.amazon.adapter.common.mathml.annotation.AccessibleNameAnnotator;
import com.amazon.adapter.common.mathml.annotation.AnnotatedMathSvgStep;
import com.amazon.adapter.common.mathml.annotation.MathKvgStep;
import com.amazon.adapter.common.render.handlers.ruby.RubyElementTransformer;
import com.amazon.adapter.common.render.handlers.table.TableBodyTransformer;
import com.amazon.adapter.common.render.handlers.table.TableCaptionTransformer;
import com.amazon.adapter.common.render.handlers.table.TableCellTransformer;
import com.amazon.adapter.common.render.handlers.table.TableColumnGroupTransformer;
import com.amazon.adapter.common.render.handlers.table.TableColumnTransformer;
import com.amazon.adapter.common.render.handlers.table.TableRowTransformer;
import com.amazon.adapter.common.render.handlers.table.TableSectionTransformer;
import com.amazon.adapter.common.render.handlers.table.TableStyleTransformer;
import com.amazon.adapter.epub2.AdapterHolder;
import com.amazon.adapter.epub2.MetricName;
import com.amazon.adapter.epub2.MetricsRecorder;
import com.amazon.adapter.html.style.ContentState;
import com.amazon.adapter.html.style.ConversionUtils;
import com.amazon.adapter.html.style.HtmlStyles;
import com.amazon.adapter.html.style.StyledNode;
import com.amazon.adapter.dictionary.DictionaryAdapter;
import com.amazon.adapter.dictionary.DictionaryEntryAdapter;
import com.amazon.adapter.dictionary.DictionaryIndexAdapter;
import com.amazon.adapter.dictionary.DictionaryTermAdapter;
import com.amazon.anchor.Anchor;
import com.amazon.logging.DocumentFormat;
import com.amazon.logging.MessageLoader;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.conversion.errors.StringConstants.PublisherType;
import com.amazon.error.CheckedLoggingException;
import com.amazon.error.LogUtil;
import com.amazon.context.factory.SourceMap;
import com.amazon.text.style.TextStyle;
import org.apache.commons.io.FilenameUtils;
import org.w3c.dom.Node;

/**
 * Chooses the renderer for each node of a document.
 */
public class NodeRendererFactory
{
    /**
     * Read once, when the factory is constructed, so AdapterHolder must already hold an adapter
     * then; used to record unsupported-tag errors and math SVG counts.
     */
    private final MetricsRecorder metrics = AdapterHolder.getAdapter().getMetrics();

    /**
     * Has no instance state, so one resolver serves every fallback lookup made by this factory.
     */
    private final DisplayTypeResolver displayResolver = new DisplayTypeResolver();

    /**
     * Returns null only for comment nodes; every other path ends in a renderer, the last resort
     * being the display-type fallback at the end.
     */
    public ThrowingAction createRenderer(StyledNode styled, RenderContext context) throws CheckedLoggingException
    {
        ThrowingAction renderer = null;
        // The app config is read later for the backdrop flag, math support and font-size
        // relativizing.
        ReflowSettings settings = context.getBookContext().getAppConfig();

        // Each test up to the nested-popup one returns at once, so a hidden or empty-marked node
        // never reaches the image, media or table checks below.
        if (HtmlStyles.isComment(styled))
            {
                return null;
            }
        else if (!context.isFullPage() && HtmlStyles.isFullPageElement(styled))
            {
                // Only when the context is not already full page; inside a full-page context such
                // an element falls through to the later checks.
                return new ContainerHandler(styled, this, context);
            }
        else if (HtmlStyles.isDisplayNone(styled))
            {
                return new DescendantHandler(styled, this, context);
            }
        else if (HtmlStyles.isEmptyMarked(styled))
            {
                return new DivHandler(styled, this, context);
            }
        else if (context.getBookContext().getReaderSettings().hasNestedPopups())
            {
                // Content state is looked up by the current resource's item id; with no state, or
                // a state that is not nested, control falls through to the raster and node-type
                // checks instead of returning.
                ContentState contentState = context.getBookContext().getPageStates().get(context.getResource().getItemId());
                if(contentState != null && contentState.isNested()) {
                    // nested popup text
                    return createTextPopupRenderer(styled, context);
                }
            }

        // Raster-marked nodes return here, before the node-type test, so they never reach the
        // dictionary, media or image branches.
        if (HtmlStyles.isRasterMarked(styled))
            {
                if (HtmlStyles.isInlineDisplay(styled))
                    {
                        return new ScopedStyle(styled, this, context);
                    }

                return new ImageSizingHandler(styled, this, context);
            }
        else if (HtmlStyles.isLayoutTag(styled))
            {
                // A layout tag is only logged and counted as a conversion error under its
                // message's string code; nothing is returned, so it still gets a renderer from the
                // checks below.
                Anchor anchor = SourceMap.getInstance().createSource(styled, 0);
                TextStyle source = anchor.resolve();
                MessageCode error = MessageCode.YJ_ADAPTER_ERROR_UNSUPPORTED_KNOWN_TAG;
                LogUtil.log(error, source, new String[]
                        {
                                styled.getTagName()
                        });
                metrics.recordError(MetricName.CONVERSION, error.getStringCode());
            }

        // Only text and element nodes are dispatched here; a node of any other type keeps a null
        // renderer and goes to the display fallback.
        if (styled.getNode().getNodeType() == Node.TEXT_NODE)
            {
                renderer = new TextTransformer(styled, this, context);
            }
        else if (styled.getNode().getNodeType() == Node.ELEMENT_NODE)
            {

                // Dictionary books try the dictionary tags first; a non-dictionary tag yields null
                // and continues down the ordinary chain.
                if (context.getBookContext().getAppInfo().isDictionary()) {
                    renderer = createDictionaryRenderer(styled, context);
                    if (renderer != null)
                        return renderer;
                }

                if (HtmlStyles.isBreakTag(styled))
                    {
                        renderer = new LineBreakStyle(styled, this, context);
                    }
                else if (HtmlStyles.isRootHtmlWithFlag(styled, context))
                    {
                        renderer = new BlankTransformer(styled, this, context);
                    }
                else if (HtmlStyles.isVideo(styled))
                    {
                        // Only video checks the video-disabled reader setting, and it wins over
                        // rich media support; when neither rich media nor media fallback is
                        // enabled, the cause is logged and the node becomes a plain DivHandler, as
                        // audio does below.
                        if (context.getBookContext().getReaderSettings().isVideoDisabled())
                            {
                                renderer = new EmptyStyle(styled, this, context);
                            }
                        else if (context.getBookContext().getAppConfigExposed().isRichMediaSupported())
                            {
                                renderer = new MediaStyle(styled, this, context);
                            }
                        else if (context.getBookContext().getAppConfigExposed().isMediaFallbackEnabled())
                            {
                                renderer = new ChildNodeTransformer(styled, this, context, "Video");
                            }
                        else
                            {
                                reportUnsupportedMedia(styled, context);
                                renderer = new DivHandler(styled, this, context);
                            }
                    }
                else if (HtmlStyles.isAudio(styled))
                    {
                        if (context.getBookContext().getAppConfigExposed().isRichMediaSupported())
                            {
                                renderer = new AudioTransformer(styled, this, context);
                            }
                        else if (context.getBookContext().getAppConfigExposed().isMediaFallbackEnabled())
                            {
                                renderer = new ChildNodeTransformer(styled, this, context, "Audio");
                            }
                        else
                            {
                                reportUnsupportedMedia(styled, context);
                                renderer = new DivHandler(styled, this, context);
                            }
                    }
                else if (HtmlStyles.isPageSpreadCenter(styled, context))
                    {
                        renderer = new ScaleFitAdapter(styled, this, context);
                    }
                else if (HtmlStyles.isMagnifyAnchor(styled))
                    {
                        renderer = new OrdinalAdapter(styled, this, context);
                    }
                else if (HtmlStyles.isPanelWithOrdinal(styled, context))
                    {
                        renderer = new OrdinalSheetAdapter(styled, this, context);
                    }
                else if ((HtmlStyles.isBackdrop(styled) && HtmlStyles.isSpreadLayout(context.getPageLayout()) && settings.isFlagR2())
                        || (HtmlStyles.isBackdrop(styled) && context.getBookContext().getReaderSettings().getBookType() == BookType.COMIC))
                    {
                        // Backdrops qualify in two ways: in a spread page layout when the settings
                        // flag isFlagR2 is set, or in any comic book whatever its layout.
                        renderer = new BackdropTransformer(styled, this, context);
                    }
                else if (HtmlStyles.isRuby(styled))
                {
                    renderer = new RubyElementTransformer(styled, this, context);
                }
                else if (HtmlStyles.isCombineUprightEnabled(styled))
                {
                    // Floating wins over inline display: a floated node gets PrimaryHandler even
                    // if inline, and one neither floated nor inline gets ChildFrameHandler.
                    if (HtmlStyles.isFloated(styled))
                        {
                            renderer = new PrimaryHandler(styled, this, context);
                        }
                    else if (HtmlStyles.isInlineDisplay(styled))
                        {
                            renderer = new TextCombineStyle(styled, this, context);
                        }
                    else {
                        renderer = new ChildFrameHandler(styled, this, context);
                    }
                }
                else if (HtmlStyles.isImage(styled) || HtmlStyles.isSvgEmbed(styled, context))
                    {
                        // The image decision runs in this order: an SVG root loaded from the
                        // source path in a fixed-layout book, then an inline image, then a block
                        // or table image; an image matching none of these keeps a null renderer
                        // and takes the display fallback.
                        boolean floated = HtmlStyles.isFloated(styled);
                        boolean fullPage = context.isFullPage();
                        boolean isImageBlockOrTable = HtmlStyles.isImageBlockOrTable(styled);
                        boolean isInlineImage = HtmlStyles.isInlineImage(styled);
                        String imgSrc = HtmlStyles.getImageSrcPath(styled, context.getResource().getItemId());
                        Node styledNode = HtmlStyles.loadSvgRoot(imgSrc);

                        if (styledNode != null && context.getBookContext().getReaderSettings().isFixedLayout())
                            {
                                // This renderer wraps the loaded SVG root, not the img node, and
                                // its template id is the source path's directory, e.g.
                                // images/ch1/fig.svg gives images/ch1.
                                renderer = new SvgImageAdapter(new StyledNode(styledNode),this,context);
                                ((SvgImageAdapter)renderer).setTemplateId(FilenameUtils.getFullPathNoEndSeparator(imgSrc));
                            }
                        else if (isInlineImage)
                            {
                                renderer = new ImageTransformer(styled, this, context);
                            }

                        else if (isImageBlockOrTable)
                            {
                                // Not floated gives ImageHandler; floated in a full-page context
                                // also gives ImageHandler; only a floated image outside full page
                                // gets ImageTransformer.
                                if (!floated)
                                    {
                                        renderer = new ImageHandler(styled, this, context);
                                    }
                                else if (fullPage)
                                    {
                                        renderer = new ImageHandler(styled, this, context);
                                    }
                                else
                                    {
                                        renderer = new ImageTransformer(styled, this, context);
                                    }
                            }
                    }
                else if (HtmlStyles.isFloated(styled) &&
                        !HtmlStyles.isListElement(styled) &&
                        !HtmlStyles.isListItem(styled) &&
                        !HtmlStyles.isSvgNode(styled.getNode()) &&
                        !HtmlStyles.isAnchor(styled) &&
                        createTableRenderer(styled, context, settings) == null &&
                        !HtmlStyles.isTableCellTag(styled))
                {
                    // The createTableRenderer call in this test runs only for a floated node not
                    // excluded by the earlier terms, and serves as a table-tag probe; for a table
                    // tag it logs a bad display and rewrites display to table in the style map, so
                    // if the later table branch is reached the second call finds table and logs
                    // nothing.
                    renderer = new ParagraphHandler(styled, this, context);
                }

                else if (HtmlStyles.isSvgNode(styled.getNode()))
                {

                    // MathJax SVG becomes a math step only when math support is on; inline display
                    // picks the annotated step, otherwise MathKvgStep, each with a new
                    // AccessibleNameAnnotator, and each such node adds 1.0 to the MathML tag
                    // count. Other SVG is either a standalone source or an SVG image.
                    if(settings.isMathSupported() && HtmlStyles.isMathJaxSvg(styled.getNode())) {
                        if(HtmlStyles.isInlineDisplay(styled)) {
                            renderer = new AnnotatedMathSvgStep(styled, this, context, new AccessibleNameAnnotator());
                        } else {
                            renderer = new MathKvgStep(styled, this, context, new AccessibleNameAnnotator());
                        }

                        metrics.addValue(MetricName.MATHML_TAGS_COUNT, 1.0);
                    } else if (HtmlStyles.isStandaloneSvg(styled.getNode())) {
                        renderer = new SvgSourceTransformer(styled, this, context);
                    } else {
                        renderer = new SvgImageAdapter(styled, this, context);
                    }
                }
                else if (HtmlStyles.isPositionedElement(styled, context) &&
                        !HtmlStyles.isAnchor(styled))
                    {
                        // Anchors are excluded so that a positioned anchor continues to the later
                        // anchor tests.
                        renderer = new InlineSizeHandler(styled, this, context);
                    }
                else if (HtmlStyles.isListItemNotInline(styled))
                    {
                        // The decimal-style test comes first, so a node passing both list tests
                        // gets DecimalListStyle.
                        renderer = new DecimalListStyle(styled, this, context);
                    }
                else if (HtmlStyles.isListItemNotInlineElement(styled))
                    {
                        renderer = new BulletListStyle(styled, this, context);
                    }
                else if ((renderer = createTableRenderer(styled, context, settings)) == null)
                    {
                        if (HtmlStyles.isHorizontalRule(styled))
                            {
                                renderer = new BlockCounterRenderer(styled, this, context);
                            }
                        else if (HtmlStyles.isInlineBlockNested(styled))
                            {
                                renderer = new BlockStyle(styled, this, context);
                            }
                        else if (settings.isFontSizeRelativized() &&
                                HtmlStyles.isInlineBlockNonTable(styled) &&
                                !HtmlStyles.isContainerType(styled))
                            {

                                if (HtmlStyles.isInlineBlockToBlockPattern(styled))
                                    {
                                        renderer = new InlineBlockTransformer(styled, this, context);
                                    }
                                else if (styled.getNode().getTextContent().trim().length() <= 50)
                                    {
                                        // The length counts all descendant text after trimming
                                        // outer whitespace: "  Chapter One  " trims to 11
                                        // characters, at most 50, so ShortTextRenderer; 51 or more
                                        // goes to the anchor or block handler below.
                                        renderer = new ShortTextRenderer(styled, this, context);
                                    }
                                else
                                    {
                                        if (HtmlStyles.isAnchor(styled)) {
                                            renderer = new WrapperHandler(styled, this, context);
                                        } else {
                                            renderer = new BlockElementHandler(styled, this, context);
                                        }
                                    }

                            }
                        else if (HtmlStyles.isAnchor(styled))
                            {
                                // An anchor that is neither floated, block nor inline keeps a null
                                // renderer and takes the display fallback.
                                if (HtmlStyles.isFloated(styled))
                                    {
                                        renderer = new ParagraphWrapperHandler(styled, this, context);
                                    }
                                else if (HtmlStyles.isBlock(styled))
                                    {
                                        renderer = new WrapperHandler(styled, this, context);
                                    }
                                else if (HtmlStyles.isInlineDisplay(styled))
                                    {
                                        renderer = new LinkUnderlineStyle(styled, this, context);
                                    }
                            }
                        else if (HtmlStyles.isContainerOrBlock(styled))
                            {
                                // This test comes before the plain block test, so a node passing
                                // both gets InlineSizeHandler rather than BlockElementHandler.
                                renderer = new InlineSizeHandler(styled, this, context);
                            }
                        else if (HtmlStyles.isBlock(styled))
                            {
                                renderer = new BlockElementHandler(styled, this, context);
                            }
                        else if (HtmlStyles.isInlineToBlockPattern(styled))
                            {
                                renderer = new BlockDisplayStyle(styled, this, context);
                            }
                        else if (HtmlStyles.isInlineDisplay(styled))
                            {
                                renderer = new ParagraphTransformer(styled, this, context);
                            }
                    }
            }

        // Reached by any node still without a renderer; the resolver logs an
        // unsupported-transformer message, and the switch covers all four of its types, so a
        // renderer is always set here.
        if (renderer == null)
            {
                // fallback
                DisplayType type = displayResolver.resolveDisplay(styled, context);

                switch (type)
                {
                    case BLOCK:
                        renderer = new BlockElementHandler(styled, this, context);
                        break;
                    case DISPLAY_NONE:
                        renderer = new DescendantHandler(styled, this, context);
                        break;
                    case TABLE:
                        renderer = new TableStyleTransformer(styled, this, context);
                        break;
                    case LIST:
                        renderer = new DecimalListStyle(styled, this, context);
                        break;
                }
            }

        return renderer;
    }

    /**
     * Chooses the renderer for a node inside nested popup text.
     */
    private ThrowingAction createTextPopupRenderer(StyledNode styled, RenderContext context) throws CheckedLoggingException
    {
        // Nested popup text never reaches the ordinary chain. An ncx resource gets
        // DescendantHandler, the renderer createRenderer uses for display-none nodes; the
        // extension test is case-sensitive, so toc.ncx matches but TOC.NCX does not.
        if (FilenameUtils.getExtension(context.getResource().getItemId()).equals("ncx")) {
            return new DescendantHandler(styled, this, context);
        }

        if (styled.getTagName().equalsIgnoreCase("html"))
        {
            return new PdfAdapter(styled, this, context);
        }

        // The html check runs first, so an html root gets PdfAdapter even outside the text popup
        // experience, while every other node there gets NoOpAdapter.
        if (context.getBookContext().getReaderSettings().getPopupExperience() != PopupExperience.TEXT_POPUP_EXPERIENCE) {
            return new NoOpAdapter(styled, this, context);
        }

        if (HtmlStyles.isMagnifyAnchor(styled))
        {
            return new PdfBoundingBoxAdapter(styled, this, context);
        }
        // Magnify anchors are tested first, so a node passing both tests gets
        // PdfBoundingBoxAdapter.
        if (HtmlStyles.isPanelWithOrdinal(styled, context))
            {
                return new TargetPanelPopupTransformer(styled, this, context);
            } else {
            return new NoOpAdapter(styled, this, context);
        }
    }

    /**
     * Logs exactly one message on why audio or video can't be rendered, chosen in this order:
     * publisher type KDP, fixed layout, missing src attribute, src not resolving to an existing
     * regular file, then a general message.
     */
    private void reportUnsupportedMedia(StyledNode styled, RenderContext context) throws CheckedLoggingException
    {
        MessageLoader messageLoader = com.amazon.logging.MessageLoaderFactory.getInstance();
        PublisherType publisherType = messageLoader.getPublisherSettings().getPublisherType();
        DocumentFormat sourceFormat = messageLoader.getSourceSettings().getFormat();

        Anchor anchor = SourceMap.getInstance().createSource(styled, 0);
        if (publisherType.equals(PublisherType.KDP))
        {
                LogUtil.log(MessageCode.YJ_ADAPTER_AUDIO_VIDEO_TAG_NOT_SUPPORTED_KDP, anchor.resolve());
        }
        else if (context.getBookContext().getReaderSettings().isFixedLayout())
        {
                // This message is logged without the source anchor, unlike the other cases.
                LogUtil.log(MessageCode.YJ_ADAPTER_FL_LUNA_UNSUPPORTED);
        }
        else if (!styled.getAttributes().containsKey("src"))
        {
                LogUtil.log(MessageCode.YJ_ADAPTER_AUDIO_VIDEO_TAG_NOT_SUPPORTED_MISSING_SRC, anchor.resolve());
        }
        else if (!ConversionUtils.isExistingRegularFile(ConversionUtils.resolveLinkPath(context.getResource().getItemId(), styled.getAttributes().get("src"))))
        {
            // src was resolved relative to the current resource's item id; when that file is
            // missing, non-EPUB sources get the EPUB-required message and EPUB sources the
            // missing-media one.
            if (!sourceFormat.equals(DocumentFormat.EPUB))
            {
                LogUtil.log(MessageCode.YJ_ADAPTER_AUDIO_VIDEO_TAG_NOT_SUPPORTED_EPUB_REQUIRED, anchor.resolve());
            }
            else
            {
                LogUtil.log(MessageCode.YJ_ADAPTER_AUDIO_VIDEO_TAG_NOT_SUPPORTED_MISSING_MEDIA, anchor.resolve());
            }
        }
        else
        {
            // catch all
            LogUtil.log(MessageCode.YJ_ADAPTER_AUDIO_VIDEO_TAG_NOT_SUPPORTED, anchor.resolve());
        }
    }

    /**
     * Returns null for any non-table tag, which createRenderer relies on both as a table test and
     * to enter its non-table branches. Only the table tag has its display checked; the other table
     * tags map straight to one transformer each.
     */
    private ThrowingAction createTableRenderer(StyledNode styled, RenderContext context, ReflowSettings settings) throws CheckedLoggingException
    {
        AbstractElementTransformer renderer = null;
        if (HtmlStyles.hasTagName(styled, "table"))
            {
                boolean suspectTable = true;
                String tableDisplay = styled.getStyleMap().get("display");
                // only display table or block is kept; anything else is reported and forced to table
                if (tableDisplay != null)
                    {
                        if (tableDisplay.equalsIgnoreCase("table") || tableDisplay.equalsIgnoreCase("block"))
                            {
                                suspectTable = false;
                            }
                    }

                // A missing display counts as suspect too, so the message is logged with a null
                // argument; TABLE or Block is kept, since the comparison ignores case.
                if (suspectTable )
                    {
                        Anchor anchor = SourceMap.getInstance().createSource(styled, 0);
                        MessageCode error = MessageCode.YJ_ADAPTER_INVALID_DISPLAY_FOR_TABLE;
                        LogUtil.log(error, anchor.resolve(), new String[]
                                {
                                        tableDisplay
                                });
                        // Changes the node's own style map, so later style reads and any repeat
                        // call see display table.
                        styled.getStyleMap().put("display", "table");
                    }

                renderer = new TableStyleTransformer(styled, this, context);

            }
        else if (HtmlStyles.hasTagName(styled, "tbody"))
            {
                renderer = new TableRowTransformer(styled, this, context);
            }
        else if (HtmlStyles.hasTagName(styled, "tr"))
            {
                renderer = new TableSectionTransformer(styled, this, context);
            }
        else if (HtmlStyles.hasTagName(styled, "thead"))
            {
                renderer = new TableBodyTransformer(styled, this, context);
            }
        else if (HtmlStyles.hasTagName(styled, "tfoot"))
            {
                renderer = new TableCellTransformer(styled, this, context);
            }
        else if (HtmlStyles.hasTagName(styled, "caption"))
            {
                renderer = new TableCaptionTransformer(styled, this, context);
            }
        else if (HtmlStyles.hasTagName(styled, "col"))
            {
                renderer = new TableColumnTransformer(styled, this, context);
            }
        else if (HtmlStyles.hasTagName(styled, "colgroup"))
            {
                renderer = new TableColumnGroupTransformer(styled, this, context);
            }

        return renderer;
    }

    /**
     * Creates a renderer for MOBI dictionary tags.
     * @param styled
     * @param context
     * @return the renderer, or null if the node is not a dictionary tag
     */
    private ThrowingAction createDictionaryRenderer(StyledNode styled, RenderContext context)
            throws CheckedLoggingException
    {
        // Tags are matched in their prefixed form; each of the four maps to one adapter, and any
        // other tag leaves null so createRenderer goes on.
        DictionaryAdapter renderer = null;

        if (HtmlStyles.hasTagName(styled, "mbp:frameset"))
        {
            renderer = new DictionaryAdapter(styled,this,context);
        }

        else if (HtmlStyles.hasTagName(styled, "idx:entry")) {
            renderer = new DictionaryTermAdapter(styled, this, context);
        }

        else if (HtmlStyles.hasTagName(styled, "idx:short"))
        {
            renderer = new DictionaryIndexAdapter(styled, this, context);
        }

        else if (HtmlStyles.hasTagName(styled, "idx:orth"))
        {
            renderer = new DictionaryEntryAdapter(styled, this, context);
        }

        return renderer;

    }



}

package com.amazon.yj.margin;

import com.amazon.conversion.errors.MessageCode;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.error.CheckedLoggingException;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;
import com.amazon.yj.optimiser.LayoutInput;
import com.amazon.yj.style.merger.key.ComputedStyle;

/**
 * Collapses the margins specified on some content elements.
 *
 */
public class MarginCollapser
{
    /**
     * The container whose margins are collapsed; it receives merged margins from siblings and list
     * children.
     */
    private Container2 container = null;

    private Container2 nextContainer = null;

    private LayoutInput context = null;

    private ComputedStyle styleMerger = null;

    private static final Logger2 LOG = MessageLoaderFactory.getInstance();

    /**
     * Constructor for MarginCollapser.
     * 
     * @param container Container to collapse
     * @param nextContainer The next container that follows the container in the
     *            document. May be null.
     * @param styleMerger Style merger used for computing the effective style
     *            for the contents.
     * @param context Document context
     */
    public MarginCollapser(Container2 container, Container2 nextContainer, ComputedStyle styleMerger, LayoutInput context)
    {
        super();
        this.container = container;
        this.nextContainer = nextContainer;
        this.context = context;
        this.styleMerger = styleMerger;
    }

    /**
     * Collapses the bottom, list and sibling margins of the container. Errors
     * are logged and skipped.
     */
    public void collapse()
    {
        try
        {
            collapseBottomMargin();
            collapseListMargins();
            collapseSiblingMargins();
        }
        catch (Exception e)
        {
            LOG.info(MessageCode.YJ_MARGIN_COLLAPSER_GENERAL_INFO, "Error while collapsing margins." + e.getMessage());
        }
    }

    private void collapseBottomMargin() throws CheckedLoggingException
    {
        BottomMarginCollapser collapser = new BottomMarginCollapser(container, styleMerger, context);
        collapser.collapse();
    }

    /**
     * Collapse the margins with the next container that is a sibling.
     * 
     * @throws CheckedLoggingException
     */
    private void collapseSiblingMargins() throws CheckedLoggingException
    {
        // A null next container means no sibling, so only bottom and list margins are handled.
        if (nextContainer == null)
        {
            return;
        }
        ViewSource nextContainerStyle = nextContainer.getStyleSheet();
        ComputedStyle nextStyleMerger = null;

        try
        {
            // The next container shares the parent of the current style, so its computed style
            // uses that parent.
            nextStyleMerger = new ComputedStyle(nextContainerStyle, styleMerger.getParent(), context.getDocument().getCurrentProperties());
        }
        catch (CheckedLoggingException e)
        {
            // The original cause is not kept in the rethrown exception.
            throw new CheckedLoggingException(MessageCode.YJ_CONTENT_FIXER_ERROR_COMPUTING_COMPUTED_STYLE);
        }
        // nextContainer is passed as first and container as second, so the merged margin is stored
        // on this container as its block start.
        SiblingMarginCollapser collapser = new SiblingMarginCollapser(nextContainer, container, nextStyleMerger, styleMerger, context);

        collapser.collapse();
    }

    private void collapseListMargins() throws CheckedLoggingException
    {
        ListMarginFixer fixer = new ListMarginFixer(container, styleMerger, context);
        fixer.fix();
    }
}

/*
 * Turns a finished raster request into the image resource to use for an item, and searches a
 * container's story line for an element of a given type. A successful request loads its output
 * file through the image resource factory. A failed rasterization, or a load error, is logged and
 * answered with the factory's missing-image resource. Rasterizer exit codes are translated into
 * message codes through a static table.
 */
package com.amazon.adapter.raster;

import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.ScrollableContainer;
import com.amazon.adapter.font.ImageResourceFactory;
import com.amazon.book.model.ContentItem;
import com.amazon.content.resource.Resource;
import com.amazon.context.factory.SourceMap;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.document.model.enums.ElementType2;
import com.amazon.error.CheckedLoggingException;
import com.amazon.error.LogUtil;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;
import com.amazon.rasterizer.model.RasterRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ResourceUpdater {

    private static final Logger2 logger = MessageLoaderFactory.getInstance();

    private final ImageResourceFactory resourceFactory;

    /**
     * maps rasterizer error codes to message codes
     */
    private static final Map<Integer, MessageCode> errorCodes = new HashMap<Integer, MessageCode>();
    static {
        // An exit code missing from this table is reported as
        // YJRASTERIZER_ERROR_UNABLE_TO_RASTERIZE by updateResource. One message code may appear
        // under several exit codes.
        errorCodes.put(12001, MessageCode.YJRASTERIZER_ERROR_FILEACCESS_ERROR);
        errorCodes.put(12002, MessageCode.YJRASTERIZER_ERROR_UNSUPPORTED_SVG_NESTED);
        errorCodes.put(12003, MessageCode.YJRASTERIZER_ERROR_UNSUPPORTED_SVG_STYLE);
        errorCodes.put(12005, MessageCode.YJRASTERIZER_ERROR_UNSUPPORTED_UNIT);
        errorCodes.put(12006, MessageCode.YJRASTERIZER_ERROR_UNABLE_TO_RASTERIZE);
        errorCodes.put(12007, MessageCode.YJRASTERIZER_ERROR_FILEACCESS_ERROR);
        errorCodes.put(12008, MessageCode.YJRASTERIZER_ERROR_JAVASCRIPT_ERROR);
        errorCodes.put(13001, MessageCode.YJRASTERIZER_NO_SVG_FOUND);
        errorCodes.put(13002, MessageCode.YJRASTERIZER_BOX_POSITION_EMPTY);
        errorCodes.put(13003, MessageCode.YJRASTERIZER_INVALID_GLYPHS_PRESENT);
        errorCodes.put(13004, MessageCode.YJRASTERIZER_UNSUPPORTED_FONT_FAMILY);
        errorCodes.put(13005, MessageCode.YJRASTERIZER_INVALID_BLOCK_COMBINATIONS);
        errorCodes.put(13006, MessageCode.YJRASTERIZER_CAPTION_NOT_SUPPORTED);
        errorCodes.put(13007, MessageCode.YJRASTERIZER_ERROR_INVALID_POPUP);
        errorCodes.put(13008, MessageCode.YJRASTERIZER_ERROR_CHROMIUM_FIX_FOR_POS_ABS);
        errorCodes.put(13009, MessageCode.YJRASTERIZER_ERROR_NODE_MISSING_STYLE_PROPERTY);
        errorCodes.put(13011, MessageCode.YJRASTERIZER_ERROR_UNRESOLVED_BACKGROUND_IMAGE);
        errorCodes.put(13012, MessageCode.YJRASTERIZER_ERROR_UNQUOTED_BACKGROUND_IMAGE_URL);
    }

    public ResourceUpdater(ImageResourceFactory resourceFactory) {
        this.resourceFactory = resourceFactory;
    }

    /**
     * Find the resource associated with a raster request, and verify the resulting status
     * 
     * @param item the rasterized content item
     * @param request containing a resulting status from the rasterization script
     * @return Resource created or referenced by the registered request
     * @throws CheckedLoggingException if logging a rasterization failure raises it
     */
    public Resource updateResource(ContentItem item, RasterRequest request) throws CheckedLoggingException {
        logger.debug(MessageCode.YJRASTERIZER_DEBUG_RESOURCE_UPDATER,
                "Updating image " + request.getOutput().getOutputFile());
        // Update the resource
        Resource resource = null;

        // Only a SUCCESS status loads the output file; any other status, including null, takes the
        // error branch.
        if (RasterRequest.ResultStatus.SUCCESS == request.getOutput().getStatus()) {
            // Check for successful rasterization
            try {
                resource = resourceFactory.loadResourceOrMissing(request.getOutput().getOutputFile().getAbsolutePath(), false);
            } catch (CheckedLoggingException exception) {
                LogUtil.log(MessageCode.YJ_ADAPTER_INVALID_RASTER_IMAGE, exception.getMessage());
                resource = resourceFactory.getMissingImageResource();
            }
        } else {
            // This debug message shows only the first error string; the full error list goes to
            // LogUtil.log below.
            logger.debug(MessageCode.YJRASTERIZER_DEBUG_RESOURCE_UPDATER, "Error message during rasterization "
                    + request.getOutput().getExitCode() + " " + request.getOutput().getErrors().get(0));
            MessageCode errorCode = null;
            // Example: exit code 13004 maps to YJRASTERIZER_UNSUPPORTED_FONT_FAMILY, while 12004,
            // absent from the table, falls back to YJRASTERIZER_ERROR_UNABLE_TO_RASTERIZE.
            if (errorCodes.containsKey(request.getOutput().getExitCode())) {
                errorCode = errorCodes.get(request.getOutput().getExitCode());
            } else {
                errorCode = MessageCode.YJRASTERIZER_ERROR_UNABLE_TO_RASTERIZE;
            }
            // The log entry carries the item's source location, resolved through SourceMap, plus
            // every error string from the rasterizer output. A CheckedLoggingException raised here
            // leaves the method to the caller.
            LogUtil.log(errorCode, SourceMap.getInstance().createSource(item, 0).resolve(), request.getOutput()
                    .getErrors().toArray(new String[0]));
            resource = resourceFactory.getMissingImageResource();
        }
        return resource;
    }

    /**
     * Search for the first descendant of the given type
     * 
     * @param targetType, the type to search for
     * @return the first descendant of the desired type, or null
     */
    public Container2 findDescendant(ContentItem node, ElementType2 targetType) {
        // The node must be a ScrollableContainer. With assertions disabled, any other type fails
        // at the cast instead. The search starts from the children of its story line.
        assert node instanceof ScrollableContainer : node.getClass();
        List<Container2> descendants = ((ScrollableContainer) node).getStoryLine().getChildren2();
        // Only the first child at each level is examined. The loop follows first children downward
        // until one has the target type, or until a level has no children, in which case it
        // returns null. For a story line whose first child is a box whose first child is an image,
        // a search for IMAGE checks the box and then returns the image.
        while (!descendants.isEmpty()) {
            Container2 container = descendants.get(0);
            if (container.getContainerType().equals(targetType)) {
                return container;
            }
            descendants = container.getChildren2();
        }
        return null;
    }

}

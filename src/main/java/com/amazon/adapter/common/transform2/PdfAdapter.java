/*
 * Renders an element as a PDF-format, full-page raster image placed inside a scale-to-fit layout
 * container. processPreamble builds that wrapper around the first container entry and attaches it
 * to the current story frame. processDone then tags the inherited image box with the PDF raster
 * format and the full-page flag.
 */
package com.amazon.adapter.common.transform2;

import com.amazon.adapter.html.style.StyledNode;
import com.amazon.book.factory.ValueFactory;
import com.amazon.B.d.e.elements.LayoutContainer;
import com.amazon.document.model.enums.PageLayout;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.document.model.enums.ResourceFormat;
import com.amazon.error.CheckedLoggingException;

public class PdfAdapter extends ImageSizingHandler {

	public PdfAdapter(final StyledNode element, final NodeRendererFactory factory, final RenderContext context) throws CheckedLoggingException {
		super(element, factory, context);
	}

	@Override
	public void processDone() throws CheckedLoggingException {
		// The value factory from the book context creates both attribute values, so they come from
		// the same book as the rest of the model.
		ValueFactory valueFactory = this.context.getBookContext().getValueFactory();
		PropertyValue2 format = valueFactory.createStringValue(ResourceFormat.PDF.toString());
		// The format is stored as the string form of ResourceFormat.PDF rather than as the enum
		// itself.
		this.imageBox.getAttributes().setProperty("raster-io-format", format);
	    this.imageBox.getAttributes().setProperty("fullPageRaster", valueFactory.createBooleanValue(true));
	}

	@Override
	public void processPreamble() throws CheckedLoggingException {
		// The size is read and the raster attributes are set before the wrapping layout is built.
		this.helper.loadSize();
		this.helper.setRasterAttributes();
		// The wrapper uses SCALE_FIT layout, and its one child is the key of the first container
		// entry.
		LayoutContainer document = getBookState().getBookFactory().createLayoutContainer();
		document.setLayoutType(PageLayout.SCALE_FIT);
		document.addChild(getFirstContainerEntry().getKey());
		// The wrapper is added under the frame node currently on top of the story context, which
		// places it where this element sits in the story.
		this.context.getStoryContext().peekFrameNode().addChild(document);
	}

	@Override
	public void transformChildren() throws CheckedLoggingException {
		// The superclass's child handling runs first, and then the element's DOM child nodes are
		// passed to transformChildNodes as well.
		super.transformChildren();
		super.transformChildNodes(this.element.getNode().getChildNodes());
	}

}

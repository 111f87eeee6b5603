package com.amazon.adapter.common.transform2;

import com.amazon.adapter.html.style.StyledNode;
import com.amazon.book.factory.ValueFactory;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.LayoutContainer;
import com.amazon.book.document.model.property.LayoutType;
import com.amazon.book.document.value.Value;
import com.amazon.format.FileFormat;
import com.amazon.error.CheckedLoggingException;

public class PdfAdapter extends ImageSizingHandler {

	public PdfAdapter(final StyledNode element, final NodeRendererFactory factory, final RenderContext context) {
		super(element, factory, context);
	}

	/**
	 * Marks the container as a full-page raster of a PDF, so the page is rasterized instead of
	 * laid out as flowing content.
	 */
	@Override
	public void processDone() throws CheckedLoggingException {
		ValueFactory valueFactory = this.context.getBookContext().getValueFactory();
		Value format = valueFactory.createStringValue(FileFormat.PDF.toString());
		this.container.getProperties().put("raster-io-format", format);
	    this.container.getProperties().put("fullPageRaster", valueFactory.createBooleanValue(true));
	}

	@Override
	public void processPreamble() throws CheckedLoggingException {
		// Begin and end are called back to back, so the helper opens and closes with nothing in
		// between.
		this.helper.begin();
		this.helper.end();
		LayoutContainer document = getBookState().getContainerFactory().getLayoutContainer();
		// The current entry's container is wrapped in a scale-to-fit layout before being added to
		// the current section.
		document.setLayoutType(LayoutType.SCALE_FIT);
		document.addChild((Container2) getCurrentEntry().getKey());
		this.context.getSection().getCurrent().addChild(document);
	}

	@Override
	public void transformChildren() throws CheckedLoggingException {
		// The inherited child handling runs first; the raw DOM children are then transformed as
		// well.
		super.transformChildren();
		super.transformChildNodes(this.element.getNode().getChildNodes());
	}

}

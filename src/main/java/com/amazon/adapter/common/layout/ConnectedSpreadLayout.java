/*
 * Section layout for a connected page spread. Its applyScale counts the section in the connected
 * spread metric and sets a vertical layout type instead of the render context's page layout used
 * by FixedLayout. It then enables connected page spread with a pagination value of 2 on the same
 * layout container.
 */
package com.amazon.adapter.common.layout;

import com.amazon.adapter.common.transform2.RenderContext;
import com.amazon.adapter.epub2.MetricName;
import com.amazon.document.model.enums.PageLayout;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.book.factory.ValueFactory;

/**
 * Layout for a connected page spread.
 * 
 *
 */
public class ConnectedSpreadLayout extends FixedLayout {

	public ConnectedSpreadLayout(final RenderContext context) {
		super(context);
	}

	@Override
	protected void applyScale() {
		configureLayout();
		layoutSettings.setLayoutType(PageLayout.VERTICAL);
	}

	@Override
	protected void applyAdditionalSettings() {
		final ValueFactory factory = context.getBookContext().getValueFactory();
		layoutSettings.getProperties().setProperty(PropertyKey.YJ_ENABLE_CONNECTED_PAGE_SPREAD, factory.createBooleanValue(true));
		// These are set on the layout container that the scale step has just configured.
		layoutSettings.getProperties().setProperty(PropertyKey.YJ_CONNECTED_PAGINATION, factory.createLongValue(2L));
	}

	@Override
	protected void configureLayout() {
		metrics.addValue(MetricName.CPS_COUNT, 1);
	}

}

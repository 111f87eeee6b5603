/*
 * Builds an SDK navigation container from a KFX navigation container. buildNavigation creates a
 * bundle with a generated name and the mapped navigation type. It then converts each top-level
 * item through deserializeNavigationItem, which recurses into children so the tree shape is kept.
 * Each item gets a label, an anchor made from its position id and an optional landmark role.
 * Library errors become CheckedLoggingException with the navigation failure code; ones already of
 * that type pass through unchanged.
 */
package com.amazon.sdk.deserializer;

import com.amazon.sdk.serdes.reader.deserializers.AnchorDeserializer;
import com.amazon.content.nav.NavContainer;
import com.amazon.content.nav.NavUnit;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.B.document.options.EnumMappings;
import com.amazon.error.CheckedLoggingException;
import com.amazon.kaf.error.KafException;
import com.amazon.kaf.kfx.KafRegistry;
import com.amazon.kaf.kfx.KfxProperty;
import com.amazon.kaf.kfx.NavigationContainerApi;
import com.amazon.kaf.kfx.PositionApi;
import com.amazon.kaf.kfx.PropertyValueApi;
import com.amazon.kaf.kfx.NavigationUnitApi;
import com.amazon.kaf.kfx.StyleEnums;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;

import org.apache.commons.lang.math.RandomUtils;

public class NavigationDeserializer {

	private final DeserializationContext context;
	/**
	 * Shared by all instances and used here only for the start and finish debug messages.
	 */
	private static final Logger2 logger = MessageLoaderFactory.getInstance();

	protected NavigationDeserializer(DeserializationContext context) {
		this.context = context;
	}

	/**
	 * The public entry point, which delegates straight to buildNavigation.
	 */
	public NavContainer deserializeNavigation(NavigationContainerApi nav, StyleEnums.NavigationType navigationType) throws CheckedLoggingException {

		return buildNavigation(nav, navigationType);
	}

	private NavContainer buildNavigation(NavigationContainerApi nav, StyleEnums.NavigationType navigationType) throws CheckedLoggingException {

		try {
			logger.debug(MessageCode.KCFUNIFIEDSDKSERDES_COMMON_DEBUG,
					"Navigation deserialization started for container: " + nav.getId());

			// The name is "navigation-" plus a random int, for example "navigation-1482", so it is
			// not derived from the container id and differs between runs.
			String name = "navigation-" + RandomUtils.nextInt();
			NavContainer navigationBundle = context.getDocumentDataFactory().createNavigationBundle(name, EnumMappings.reverseNavTypes.get(navigationType));

			for (NavigationUnitApi item : nav.getItems()) {
				NavUnit child = deserializeNavigationItem(item);
				navigationBundle.addEntry(child);
			}

			logger.debug(MessageCode.KCFUNIFIEDSDKSERDES_COMMON_DEBUG,
					"Navigation deserialization finished for container: " + nav.getId());

			return navigationBundle;
		} catch (CheckedLoggingException cle) {
			throw cle;
		} catch (Exception e) {
			throw new CheckedLoggingException(MessageCode.KCFUNIFIEDSDKSERDES_DESERIALIZER_NAVIGATION_FAILURE, e);
		}
	}

	private NavUnit deserializeNavigationItem(NavigationUnitApi navItem) throws CheckedLoggingException {
		// The NavUnit for this item comes from the document data factory's getStyleSheet call,
		// once for each item and each child.
		NavUnit tocItem = context.getDocumentDataFactory().getStyleSheet();
		KafRegistry labelProp = context.lookupProperty(KfxProperty.Label);

		PropertyValueApi labelValue = navItem.getProperty(labelProp);

		try {
			// Items without a label get an empty label, so the anchor below is named from a string
			// rather than from null.
			if (labelValue == null) {
				tocItem.setLabel("");
			} else {
				tocItem.setLabel(labelValue.getString(context.getYjBook()));
			}
		} catch (KafException ke) {
			throw new CheckedLoggingException(MessageCode.KCFUNIFIEDSDKSERDES_DESERIALIZER_NAVIGATION_FAILURE, ke);
		}

		try {
			PositionApi position = navItem.getPosition();
			long pos = position.getPositionId();
			// The anchor is named after the label just set and points at the item's position id. A
			// new AnchorDeserializer is made for each item.
			tocItem.setAnchor(new AnchorDeserializer(context).createAnchor(tocItem.getLabel(), pos));
		} catch (KafException ke) {
			throw new CheckedLoggingException(MessageCode.KCFUNIFIEDSDKSERDES_DESERIALIZER_NAVIGATION_FAILURE, ke);
		}

		KafRegistry landmarkProp = context.lookupProperty(KfxProperty.LandmarkType);
		PropertyValueApi landmarkValue = navItem.getProperty(landmarkProp);

		// The landmark symbol's name is parsed to a StructuralRole and mapped to a section type.
		// Without the property, setLandmark is not called.
		if (landmarkValue != null) {
			try {
				long landmarkType = landmarkValue.getSymbol();
				tocItem.setLandmark(EnumMappings.reverseSectionTypes.get(StyleEnums.StructuralRole.getValueOf(context.getYjBook().getSymbolName(landmarkType))));
			} catch (KafException ke) {
				throw new CheckedLoggingException(MessageCode.KCFUNIFIEDSDKSERDES_DESERIALIZER_NAVIGATION_FAILURE, ke);
			}
		}

		// Recursion goes as deep as the navigation tree, and children are added in the order the
		// library returns them.
		if (navItem.getChildCount() > 0) {

			for (NavigationUnitApi childNavItem : navItem.getChildren()) {
				NavUnit childTocItem = deserializeNavigationItem(childNavItem);
				tocItem.addChild(childTocItem);
			}
		}

		return tocItem;
	}
}

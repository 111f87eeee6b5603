/*
 * Converts navigation containers and their nested units into SDK navigation objects attached to
 * the book store's navigation root. serialize creates one navigation per container, of the type
 * mapped from its NavigationType, adds it to the root, then fills its entries from
 * serializeNavigationUnits, which recurses into each unit's children. Every unit needs an anchor
 * that AnchorSerializer resolves to a target, or the whole run fails with a code naming the unit
 * or anchor. Elapsed times of the SDK calls are accumulated in TimingTracker under this class and
 * the totalTime label.
 */
package com.amazon.B.c.c.serialization;

import com.amazon.adapter.epub2.TimingTracker;
import com.amazon.error.CheckedLoggingException;
import com.amazon.kaf.kfx.ContentContainer;
import com.amazon.kaf.kfx.ObjectFactoryApi;
import com.amazon.kaf.kfx.KfxProperty;
import com.amazon.kaf.kfx.NavigationContainerApi;
import com.amazon.kaf.kfx.NavigationProviderApi;
import com.amazon.kaf.kfx.NavigationUnitApi;
import com.amazon.kaf.kfx.ReadingOrderApi;
import com.amazon.kaf.kfx.StyleEnums;
import com.amazon.kaf.error.KafException;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.document.model.anchor.Anchor;
import com.amazon.document.model.enums.LandmarkType;
import com.amazon.document.model.enums.NavigationType;
import com.amazon.content.nav.NavContainer;
import com.amazon.content.nav.NavUnit;
import com.amazon.B.document.options.EnumMappings;

import java.util.ArrayList;
import java.util.List;

public class NavigationSerializer {
	private static final TimingTracker metrics = TimingTracker.getInstance();
	private static final Logger2 logger = MessageLoaderFactory.getInstance();
	private final SerializationContext context;

	public NavigationSerializer(SerializationContext context) {
		this.context = context;
	}

	public void serialize(List<NavContainer> navContainers, ReadingOrderApi readingOrder) throws CheckedLoggingException {
		// A null or empty list does nothing; the navigation root is not even fetched.
		if ((navContainers == null) || (navContainers.size() == 0)) {
			return;
		}
		try {
			long start;
			long end;
			ObjectFactoryApi navigationFactory = this.context.getObjectFactory();
			NavigationProviderApi navigationRoot = this.context.getBookStore().getNavigationRoot();
			for (NavContainer navContainer : navContainers) {
				NavigationType navType = navContainer.getNavType();
				StyleEnums.NavigationType resolvedType = EnumMappings.navTypes.get(navType);

				start = System.nanoTime();

				NavigationContainerApi navigationApi = navigationFactory.createNavigation(resolvedType);

				if (navigationApi == null) {
					throw new CheckedLoggingException(MessageCode.KCFUNIFIEDSDKSERDES_SERIALIZER_NAVIGATION_SDK_FAILURE,
							new String[] { navContainer.getName(), resolvedType.toString() });
				}
				// The navigation is added to the root before its entries exist, so the root
				// already holds it while units are serialized.
				navigationRoot.addNavigation(navigationApi);

				List<NavUnit> navUnits = navContainer.getEntries();

				long end3 = System.nanoTime();
				// Two intervals are recorded per container: creation plus adding to the root, then
				// setEntries. Unit serialization between them is timed separately inside
				// serializeNavigationUnits.
				metrics.accumulate(end3 - start, getClass(), "totalTime");

				List<NavigationUnitApi> children = serializeNavigationUnits(navUnits);

				long end2 = System.nanoTime();

				navigationApi.setEntries(children);
				end = System.nanoTime();

				metrics.accumulate(end - end2, getClass(), "totalTime");
			}
		} catch (KafException ke) {
			throw new CheckedLoggingException(MessageCode.KCFUNIFIEDSDKSERDES_SERIALIZER_NAVIGATION_FAILURE, ke);
		}
	}

	private List<NavigationUnitApi> serializeNavigationUnits(List<NavUnit> navUnits) throws CheckedLoggingException {
		List<NavigationUnitApi> navigationUnits = new ArrayList();
		try {
			// A null list yields an empty list rather than null, so setEntries and setChildren
			// always receive a list.
			if (navUnits == null) {
				return navigationUnits;
			}
			ObjectFactoryApi navigationFactory = this.context.getObjectFactory();
			for (NavUnit navUnit : navUnits) {
				String title = navUnit.getLabel();
				LandmarkType landmarkType = navUnit.getLandmarkType();
				Anchor anchor = navUnit.getAnchor();
				// The list returned by getName is used as this unit's children and serialized
				// recursively after the unit itself.
				List<NavUnit> children = navUnit.getName();
				long start;
				long end;
				if (anchor == null) {
					throw new CheckedLoggingException(MessageCode.KCFUNIFIEDSDKSERDES_SERIALIZER_NAVIGATIONANCHOR_FAILURE,
							new String[] { title });
				}
				ContentContainer anchorApi = new AnchorSerializer(this.context).serializeAnchor(anchor);
				if ((anchorApi == null) || (anchorApi.getTarget() == null)) {
					throw new CheckedLoggingException(MessageCode.KCFUNIFIEDSDKSERDES_SERIALIZER_NAVIGATIONANCHOR_SDK_FAILURE,
							new String[] { anchor.getName() });
				}
				start = System.nanoTime();

				NavigationUnitApi navDestination = navigationFactory.createNavigationUnit(anchorApi.getTarget());
				if (navDestination == null) {
					throw new CheckedLoggingException(MessageCode.KCFUNIFIEDSDKSERDES_SERIALIZER_NAVIGATIONUNIT_SDK_FAILURE,
							new String[] { title, navUnit.getType().toString() });
				}
				navDestination.setProperty(this.context.getProperty(KfxProperty.Label),
						this.context.getValueFactory().createString(title, this.context.getBookStore()));
				if (landmarkType != null) {
					StyleEnums.StructuralRole structuralRole = EnumMappings.sectionTypes.get(landmarkType);
					navDestination.setProperty(this.context.getProperty(KfxProperty.LandmarkType),
							this.context.getValueFactory().createSymbolValue(structuralRole.getValue()));
				}
				// Units appear in the result in input order.
				navigationUnits.add(navDestination);
				end = System.nanoTime();
				// Only creation and labelling are timed here; the recursive child call lies
				// outside the interval, so nested units add their own time without being counted
				// twice.
				metrics.accumulate(end - start, getClass(), "totalTime");
				navDestination.setChildren(serializeNavigationUnits(children));
			}
		} catch (KafException ke) {
			throw new CheckedLoggingException(MessageCode.KCFUNIFIEDSDKSERDES_SERIALIZER_NAVIGATIONUNIT_FAILURE,
					ke);
		}
		return navigationUnits;
	}
}

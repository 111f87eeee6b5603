/*
 * Turns document anchors into KFX anchor objects and caches each by anchor name in the context's
 * resource map, so a repeated name returns the same object. An internal anchor points at the page
 * already produced for its target container, plus an offset. That target must already be in the
 * context's node map when this runs. An external link carries its URI as a string. The time spent
 * building each anchor is added to the shared timing tracker.
 */
package com.amazon.B.c.c.serialization;

import com.amazon.adapter.epub2.TimingTracker;
import com.amazon.context.factory.SourceMap;
import com.amazon.text.style.TextStyle;
import com.amazon.error.CheckedLoggingException;
import com.amazon.error.LogUtil;
import com.amazon.kaf.error.KafException;
import com.amazon.kaf.kfx.ContentContainer;
import com.amazon.kaf.kfx.KfxProperty;
import com.amazon.kaf.kfx.OffsetType;
import com.amazon.kaf.kfx.Page;
import com.amazon.kaf.kfx.PropertyValueApi;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.document.model.anchor.Anchor;
import com.amazon.document.model.anchor.ContainerAnchor;
import com.amazon.document.model.anchor.UriLink;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.document.model.enums.LinkType;

import java.util.Map;

public class AnchorSerializer {
	private final SerializationContext context;

	private static final Logger2 logger = MessageLoaderFactory
			.getInstance();

	public AnchorSerializer(SerializationContext context) {
		this.context = context;
	}

	public ContentContainer serializeAnchor(Anchor anchor) throws CheckedLoggingException {
		if (anchor == null) {
			return null;
		}
		TimingTracker obs = TimingTracker.getInstance();
		ContentContainer container = null;
		try {
			Map<Container2, Page> containerMap = this.context.getNodeMap();
			Map<String, ContentContainer> resourceMap = this.context.getResourceMap();

			// The name alone is the cache key: a cached anchor is returned even if this anchor's
			// position or target differs.
			ContentContainer kfxContainer = resourceMap.get(anchor.getName());
			if (kfxContainer != null) {
				return kfxContainer;
			}
			if (anchor.getPosition() == LinkType.INTERNAL_POSITION) {
				ContainerAnchor internalAnchor = (ContainerAnchor) anchor;
				Container2 kcfContainer = internalAnchor.getContainer();
				Page externalKfxContainer = containerMap.get(kcfContainer);
				long changeRunningTime = System.nanoTime();
				container = this.context.getObjectFactory().getAnchor();
				// If the target container has no page yet, the failure is logged against that
				// container's source and null is returned without caching, so a later call with
				// the same name repeats the lookup.
				if (externalKfxContainer == null) {
					TextStyle source = SourceMap.getInstance().createSource(kcfContainer).resolve();
					LogUtil.log(MessageCode.KCFUNIFIEDSDKSERDES_SERIALIZER_TARGET_ANCHOR_FAILURE, source,
							new String[] { anchor.getName() });
					return null;
				}
				OffsetType offset = this.context.getObjectFactory().createOffset(
						internalAnchor.getOffset());
				// The anchor position combines the target page's id with the anchor's offset
				// inside that container.
				container.setPosition(this.context.getObjectFactory().createPosition(
						externalKfxContainer.getId(), offset));

				obs.accumulate(System.nanoTime() - changeRunningTime, getClass(), "totalTime");
			} else if (anchor.getPosition() == LinkType.EXTERNAL_LINK) {
				long changeRunningTime = System.nanoTime();
				container = this.context.getObjectFactory().getAnchor();
				PropertyValueApi uri = this.context.getValueFactory().string(
						((UriLink) anchor).getUri(), this.context.getBookStore());
				container.put(this.context.getProperty(KfxProperty.URI), uri);
				obs.accumulate(System.nanoTime() - changeRunningTime, getClass(), "totalTime");
			} else {
				// Other anchor kinds throw an unchecked exception that the KafException handler
				// below does not wrap.
				throw new UnsupportedOperationException("AnchorType not supported: " + anchor.getPosition());
			}
			// Only anchors built successfully reach the cache.
			resourceMap.put(anchor.getName(), container);
		} catch (KafException e) {
			throw new CheckedLoggingException(MessageCode.KCFUNIFIEDSDKSERDES_SERIALIZER_ANCHOR_FAILURE, e, anchor.getPosition()
					.toString());
		}
		return container;
	}
}

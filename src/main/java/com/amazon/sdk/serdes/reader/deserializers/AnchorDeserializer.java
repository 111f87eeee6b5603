/*
 * Turns KFX anchor containers into document Anchor objects and attaches them where they are used.
 * resolveAnchor is the central path: it returns the anchor the context has cached for the
 * container id if there is one. Otherwise it builds a link when a URI is present, an annotation
 * when there is a root with zero offset, or a span when there is a root with a nonzero offset into
 * a CONTENT container, and caches the result. deserialize sets resolved anchors on the pending
 * style bindings, and linkAnchors stores each reading order's LinkTo anchor as a LINK_TO property.
 * Both depend on fragments already being registered in the context.
 */
package com.amazon.sdk.serdes.reader.deserializers;

import com.amazon.sdk.deserializer.DeserializationContext;
import com.amazon.sdk.serdes.reader.model.ContentBinding;
import com.amazon.book.factory.BookFactory;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.TextHolder;
import com.amazon.book.document.model.view.ViewState;
import com.amazon.document.model.anchor.Anchor;
import com.amazon.document.model.enums.ContentKind;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.kaf.error.KafException;
import com.amazon.kaf.kfx.ContentContainer;
import com.amazon.kaf.kfx.KfxProperty;
import com.amazon.kaf.kfx.Page;
import com.amazon.kaf.kfx.PropertyValueApi;
import com.amazon.kaf.kfx.StyleEnums;
import com.amazon.reflow.layout.PropertyFactoryImpl;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.error.CheckedLoggingException;

public class AnchorDeserializer {
    private final DeserializationContext context;
    private final BookFactory factory;

    public AnchorDeserializer(DeserializationContext layoutManager) throws CheckedLoggingException {
        this.context = layoutManager;
        this.factory = layoutManager.getDocumentDataFactory();
    }

    /**
     * For each pending binding, the anchor is resolved first, then the node and ViewState are
     * checked before the anchor is set. The first failing binding stops the loop, and bindings
     * before it stay updated.
     */
    public void deserialize() throws CheckedLoggingException {
        try {
            for (ContentBinding style : this.context.getPendingFeatures()) {
                Anchor anchor = resolveAnchor(style.getAnchor());
                Page event = style.getNode();
                // A node that is neither CONTENT nor holds text cannot carry an anchor; hasText
                // returns false, rather than throwing, for render types that have no text
                // container.
                if (event.getSize() != StyleEnums.ContentType.CONTENT && !TextContainerDeserializer.hasText(event)) {
                    throw new CheckedLoggingException(
                            MessageCode.KCFUNIFIEDSDKSERDES_DESERIALIZER_ANCHOR_FAILURE);
                }
                ViewState viewState = style.getStyle();
                if (viewState == null) {
                    throw new CheckedLoggingException(
                            MessageCode.KCFUNIFIEDSDKSERDES_DESERIALIZER_STYLEEVENT_FAILURE);
                }
                viewState.setAnchor(anchor);
            }
        } catch (CheckedLoggingException eole) {
            throw eole;
        } catch (Exception e) {
            throw new CheckedLoggingException(MessageCode.KCFUNIFIEDSDKSERDES_DESERIALIZER_ANCHOR_FAILURE, e);
        }
    }

    /**
     * Returns null for a null input, or when a positional anchor's target fragment is missing.
     * Otherwise it returns the cached or newly created anchor for the container id, and caches
     * each new anchor, so repeated calls with the same id return the same object.
     */
    public Anchor resolveAnchor(ContentContainer kafAnchor) throws CheckedLoggingException {
        try {
            if (kafAnchor == null) {
                return null;
            }

            if (this.context.getAnchors().containsKey(kafAnchor.getId())) {
                return this.context.getAnchors().get(kafAnchor.getId());
            }

            PropertyValueApi uri = kafAnchor.getChildSlot(this.context.lookupProperty(KfxProperty.URI));
            // The symbol name is read for every kind of anchor; it becomes the id of links and
            // annotations, while spans use the numeric container id.
            String id = this.context.getYjBook().getSymbolName(
                    kafAnchor.getChildSlot(this.context.lookupProperty(KfxProperty.AnchorName)).getLong());

            Anchor anchor = null;

            // A URI takes precedence, so the anchor becomes an external link even if a root is
            // also present.
            if (uri != null) {
                String url = uri.resolve(this.context.getYjBook());
                anchor = factory.createLink(id, url);
            } else if (kafAnchor.getRoot() != null) {
                long position = kafAnchor.getRoot().getPosition();
                Container2 target = context.getFragmentById(position);
                if (target == null) {
                    return null;
                }
                // an unreadable span count leaves the offset at 0
                int spanOffset = 0;
                try {
                    spanOffset = (int) kafAnchor.getRoot().getOffset().getOffset();
                } catch (Exception e) {
                    // ignore
                }
                // Offset 0 makes the whole fragment the destination; for example, a root at
                // position 42 with offset 0 gives an annotation on fragment 42, while offset 15
                // points inside that fragment's text and needs a span.
                if (spanOffset == 0) {
                    anchor = factory.createAnnotation(id, target);
                }
                else {
                    // Spans are accepted only inside CONTENT containers, and the TextHolder cast
                    // below relies on this check.
                    if (target.getContainerId() != ContentKind.CONTENT) {
                        throw new CheckedLoggingException(
                                MessageCode.KCFUNIFIEDSDKSERDES_DESERIALIZER_ANCHOR_FAILURE);
                    }

                    TextHolder textElement = (TextHolder) target;

                    anchor = factory.createSpan(String.valueOf(kafAnchor.getId()), textElement,
                            spanOffset);
                }
            }
            // Reached when neither a URI nor a root is present; the symbol name is added to the
            // error.
            if (anchor == null) {
                throw new CheckedLoggingException(
                        MessageCode.KCFUNIFIEDSDKSERDES_DESERIALIZER_ANCHOR_FAILURE, id);
            }
            context.putAnchor(kafAnchor.getId(), anchor);
            return anchor;
        } catch (CheckedLoggingException p) {
            throw p;
        } catch (Exception e) {
            throw new CheckedLoggingException(
                    MessageCode.KCFUNIFIEDSDKSERDES_DESERIALIZER_ANCHOR_FAILURE, e);
        }
    }

    /**
     * Builds an annotation for the fragment at the given position without reading or filling the
     * anchor cache. A missing fragment is an error here, whereas resolveAnchor returns null in
     * that case.
     */
    public Anchor createAnchor(String id, long position) throws CheckedLoggingException {
        try {
            Anchor anchor = null;
            Container2 destination = this.context.getFragmentById(position);
            if (destination == null) {
                throw new CheckedLoggingException(
                        MessageCode.KCFUNIFIEDSDKSERDES_DESERIALIZER_ANCHOR_FAILURE);
            }
            anchor = factory.createAnnotation(id, destination);
            return anchor;
        } catch (CheckedLoggingException p) {
            throw p;
        } catch (Exception e) {
            throw new CheckedLoggingException(
                    MessageCode.KCFUNIFIEDSDKSERDES_DESERIALIZER_ANCHOR_FAILURE);
        }
    }

    /**
     * For each reading order, reads the LinkTo container id, resolves it to an Anchor and stores
     * it as the LINK_TO debug property on that reading order's container. Expects the fragment map
     * to hold a container for each reading order.
     */
    public void linkAnchors() throws CheckedLoggingException, KafException {
        for (Page readingOrder : this.context.getReadingOrders()) {
            Container2 container = this.context.getFragments().get(readingOrder);

            // The LinkTo key is obtained through the book's backup registry rather than through
            // lookupProperty.
            long linkTo = readingOrder.getItem(
                    this.context.getYjBook().getBackup().forProperty(KfxProperty.LinkTo)).getLong();

            ContentContainer anchor = this.context.getYjBook().getIndex().getContainer(linkTo);

            Anchor linkedAnchor;
            try {
                linkedAnchor = resolveAnchor(anchor);
            } catch (CheckedLoggingException e) {
                throw new CheckedLoggingException(
                        MessageCode.KCFUNIFIEDSDKSERDES_DESERIALIZER_ANCHOR_FAILURE, e);
            }
            // A null result from resolveAnchor is wrapped into the property value as it is.
            PropertyValue2 value = new PropertyFactoryImpl().createValueFromItem(linkedAnchor);
            container.getDebugInfo().setProperty(PropertyKey.LINK_TO, value);
        }
    }
}

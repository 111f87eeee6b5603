/*
 * Builds activator relations for every page-to-container pair held in the context's fragment map.
 * For each page it reads the Activate list and turns each struct item into a container relation
 * made by the factory, which it attaches to that page's container. Source and target are found
 * through the context's fragment-by-id lookup, so fragments must be registered there before
 * deserialize runs. Any failure, including an unknown struct key, is wrapped in one
 * activator-failure CheckedLoggingException.
 */
package com.amazon.sdk.serdes.reader.deserializers;

import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.document.options.EnumMappings;
import com.amazon.book.factory.BookFactory;
import com.amazon.sdk.deserializer.DeserializationContext;
import com.amazon.document.model.enums.ZoomDirection;
import com.amazon.kaf.kfx.KafRegistry;
import com.amazon.kaf.kfx.KfxProperty;
import com.amazon.kaf.kfx.Page;
import com.amazon.kaf.kfx.PropertyListApi;
import com.amazon.kaf.kfx.PropertyValueApi;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.error.CheckedLoggingException;

import java.util.List;
import java.util.Map;

public class ActivatorDeserializer {
    private final DeserializationContext context;
    private final BookFactory factory;

    /**
     * Caches the context and its document data factory, which deserialize uses for every relation
     * it builds.
     */
    public ActivatorDeserializer(DeserializationContext layoutManager) throws CheckedLoggingException {
        this.context = layoutManager;
        this.factory = layoutManager.getDocumentDataFactory();
    }

    public void deserialize() throws CheckedLoggingException {
        try {
            // Each key is a source page and each value is the container built from it; relations
            // from the page's Activate list are attached to that container.
            for (Map.Entry<Page, Container2> entry : this.context.getFragments().entrySet()) {
                Page position = entry.getKey();
                Container2 documentContainer = entry.getValue();
                PropertyValueApi activate = position.getItem(this.context.lookupProperty(KfxProperty.Activate));
                // Pages with no Activate property produce no activators and are skipped.
                if (activate == null) {
                    continue;
                }
                for (PropertyValueApi item : activate.getListItems()) {
                    PropertyListApi struct = item.getStruct();
                    List<KafRegistry> entries = struct.getEntries();
                    // Each of the three parts starts as null and stays null if its key is absent
                    // or its value is null, so the factory may receive nulls.
                    ZoomDirection action = null;
                    Container2 source = null;
                    Container2 target = null;
                    for (KafRegistry key : entries) {
                        // An entry with a null value is skipped rather than failing, which leaves
                        // the matching part unset.
                        if (struct.getEntryValue(key) == null) {
                            continue;
                        }
                        PropertyValueApi value = struct.getEntryValue(key);
                        switch (key.getName()) {
                            case "source":
                                // The stored number is a fragment id, and the lookup result is
                                // used as it is.
                                source = this.context.getFragmentById(value.getLong());
                                break;
                            case "target":
                                target = this.context.getFragmentById(value.getLong());
                                break;
                            case "action":
                                // The action is stored as a symbol number; it is turned into its
                                // symbol name, then into a KfxProperty, and then looked up in
                                // reverseZoomActions to get a ZoomDirection.
                                long zoomSym = value.getLong();
                                String valueSym = this.context.getYjBook().getSymbolName(zoomSym);
                                action = EnumMappings.reverseZoomActions.get(KfxProperty.getValueOf(valueSym));
                                break;
                            default:
                                // Any other key aborts the whole pass; the catch below rewraps the
                                // exception.
                                throw new UnsupportedOperationException("Unsupported Activator Property: "
                                        + key.getName());
                        }
                    }
                    // One relation is added for each list item, even when some of its parts are
                    // null.
                    documentContainer.addActivator(this.factory.createContainerRelation(action, source, target));
                }
            }
        } catch (Exception e) {
            throw new CheckedLoggingException(MessageCode.KCFUNIFIEDSDKSERDES_DESERIALIZER_ACTIVATOR_FAILURE, e);
        }
    }
}

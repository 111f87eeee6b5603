/*
 * Builds one filter per property that StyleValueConverter has an enum mapping for. The allowed
 * names for a property are that mapping's values, and all filters go into a PropertyRuleSet when
 * the validator is constructed. Boxes, text containers and images are then checked during the
 * visit. For each property in a container's own style sheet the rule set is asked whether the
 * value is allowed, and each refused value is logged with the property name and value.
 */
package com.amazon.yj.validator;

import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.ImageContainer;
import com.amazon.B.d.e.elements.LayoutContainer;
import com.amazon.B.d.e.elements.ScrollableContainer;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.value.PropertyMap;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.kfx.serdes.style.StyleValueConverter;
import com.amazon.reflow.layout.DocumentModel;
import com.amazon.anchor.Anchor;
import com.amazon.context.factory.SourceMap;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.error.LogShortcuts;
import com.amazon.yj.processing.StyleProcessorBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Checks the values of the style properties that take a fixed set of names (those the style value
 * converter maps) against that set, and reports each value outside it.
 */
public class StyleValidator extends StyleProcessorBase {
    private final DocumentModel document;
    private final PropertyRuleSet rules;

    public StyleValidator(DocumentModel document) {
        this.document = document;
        // Filters are built once per validator, not on every visit.
        Map<PropertyKey, StyleFilter> filters = new HashMap<PropertyKey, StyleFilter>();
        // The mapping's integer keys are dropped; only the names form the allowed list.
        for (Map.Entry<PropertyKey, Map<Integer, String>> entry : StyleValueConverter.getEnumValueMappings().entrySet()) {
            filters.put(entry.getKey(), new PropertyValues(entry.getKey(), new ArrayList<String>(entry.getValue().values())));
        }
        // The rule set decides through isAllowed, including what happens to properties that have
        // no filter.
        this.rules = new PropertyRuleSet(filters);
    }

    @Override
    public boolean visitElement(LayoutContainer box) {
        // Boxes, text and images are checked the same way.
        check(box);
        return true;
    }

    @Override
    public boolean visitLink(ScrollableContainer text) {
        check(text);
        return true;
    }

    @Override
    public boolean visitSpacer(ImageContainer image) {
        check(image);
        return true;
    }

    private void check(Container2 container) {
        ViewSource style = container.getStyleSheet();
        // A container without its own style sheet has no values to check.
        if (style == null) {
            return;
        }
        PropertyMap properties = style.getDescriptor();
        // Every property is checked, so one container can give several messages, one per refused
        // value.
        for (PropertyKey key : properties.getKeys()) {
            PropertyValue2 value = properties.getProperty(key);
            if (!rules.isAllowed(key, value)) {
                Anchor anchor = SourceMap.getInstance().createSource(container, 0);
                // The message names the property and the refused value, read as a string.
                LogShortcuts.log(MessageCode.YJ_VALIDATOR_UNSUPPORTED_PROP_VALUE, anchor.resolve(), key.getName(),
                        value.getString());
            }
        }
    }

    /**
     * Nothing remains to do after the visits.
     */
    @Override
    public void process() {
    }
}

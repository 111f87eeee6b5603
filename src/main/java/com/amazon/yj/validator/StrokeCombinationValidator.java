/*
 * Logs an unsupported-combination message for a container whose style has a non-zero stroke width
 * together with a stroke color and an underline or strikethrough. STROKE_CONFLICTS maps a stroke
 * key to the decoration keys it clashes with. validateStrokeCombination checks the style's keys
 * against that map and reports each clashing pair twice: once as a generic text message and once
 * anchored on the container.
 */
package com.amazon.yj.validator;

import com.amazon.anchor.Anchor;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.context.factory.SourceMap;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.value.MeasureValue;
import com.amazon.document.model.value.PropertyMap;
import com.amazon.error.LogShortcuts;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.Validate;

/**
 * Validator class to detect containers with stroke style combinations that are not supported
 */
public class StrokeCombinationValidator {

    private static final Logger2 logger = MessageLoaderFactory.getInstance();


    private static final Set<PropertyKey> TEXT_DECORATIONS = Collections.unmodifiableSet(
            new HashSet<PropertyKey>() {{
                    add(PropertyKey.UNDERLINE);
                    add(PropertyKey.STRIKETHROUGH);
                }});

    private static final Map<PropertyKey, Set<PropertyKey>> STROKE_CONFLICTS = Collections.unmodifiableMap(
            new HashMap<PropertyKey, Set<PropertyKey>>() {{
                put(PropertyKey.STROKE_COLOR, TEXT_DECORATIONS);
            }});


    /**
     * @param style The container style
     */
    public void validateStrokeCombination(ViewSource style, Container2 container) {
        // A null style throws NullPointerException with this message rather than being skipped.
        Validate.notNull(style, "style from visitor should not be null");
        PropertyMap propertyMap = style.getDescriptor();

        // Without a stroke width, or with one whose amount is exactly 0 in any unit, no
        // combination is checked.
        if (!propertyMap.hasProperty(PropertyKey.STROKE_WIDTH)) {
            return;
        }

        MeasureValue strokeWidth = propertyMap.getProperty(PropertyKey.STROKE_WIDTH).getMeasure();
        if (strokeWidth.getAmount() == 0) {
            return;
        }

        for (PropertyKey property : propertyMap.getKeys()) {
            if (!STROKE_CONFLICTS.containsKey(property)) {
                continue;
            }
            Set<PropertyKey> conflictKeys = STROKE_CONFLICTS.get(property);
            // The inner loop rescans all keys. A style with stroke color, underline and
            // strikethrough therefore logs two pairs, each with both messages.
            for (PropertyKey conflict: propertyMap.getKeys()) {
                if (conflictKeys.contains(conflict)) {
                    String combination = property.getName() + " and " + conflict.getName();
                    logger.log(MessageCode.YJ_VALIDATOR_GENERIC_MESSAGE, "Combination of " + combination + " is not supported");
                    Anchor anchor = SourceMap.getInstance().createSource(container, 0);
                    LogShortcuts.log(MessageCode.YJ_VALIDATOR_UNSUPPORTED_STYLE_COMBINATION, anchor.resolve(), new String[] {});
                }
            }
        }
    }
}

package com.amazon.fixer.collect;

import com.amazon.B.d.e.elements.Container2;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.yj.style.computed.ComputedStyle;
import com.amazon.reader.values.PropertyValueFormatter;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;

import java.util.HashMap;
import java.util.List;

/**
 * Used to hold a summary of note styling information.
 */
public class NoteStyleSummary {
    private final Container2 note;
    private final HashMap<PropertyKey, HashMap<String, PropertyValueStats>> counts;
    private final static Logger2 LOGGER = MessageLoaderFactory.getInstance();

    /**
     * Constructor the note style summary.
     *
     * @param note   the note.
     * @param counts the counts.
     */
    public NoteStyleSummary(Container2 note, HashMap<PropertyKey, HashMap<String, PropertyValueStats>> counts) {
        this.note = note;
        this.counts = counts;
    }

    /**
     * The note container.
     *
     * @return the note.
     */
    public Container2 getNote() {
        return this.note;
    }

    /**
     * The nested value counts for elements within the note.
     *
     * @return the nested value counts.
     */
    public HashMap<PropertyKey, HashMap<String, PropertyValueStats>> getCounts() {
        return this.counts;
    }

    /**
     * Build a normalized style for this note.
     *
     * @param properties the list of properties.
     * @return the normalized style.
     */
    public ComputedStyle buildStyle(List<PropertyKey> properties) {
        ComputedStyle computedStyle = new ComputedStyle();

        for (PropertyKey property : properties) {
            HashMap<String, PropertyValueStats> propertyValueMap = this.counts.get(property);

            int maxUsage = 0;
            PropertyValue2 propertyValue2 = null;

            for (PropertyValueStats valueStats : propertyValueMap.values()) {

                if (valueStats.getUsageCount() > maxUsage) {
                    propertyValue2 = valueStats.getValue();
                    maxUsage = valueStats.getUsageCount();
                }
            }

            if (propertyValue2 != null) {
                computedStyle.setProperty(property, propertyValue2);
                LOGGER.info(MessageCode.YJREADER_CONTROL_FIXER_GENERAL_INFO, "MostCommonValueForNote:" +
                        property + ":" + PropertyValueFormatter.format(propertyValue2)
                        + ":" + maxUsage);
            }
            else {
                LOGGER.warn(MessageCode.YJREADER_CONTROL_FIXER_GENERAL_WARN,
                        "Failed to find the maximum occurring value for proeprty " + property);
            }
        }

        return computedStyle;
    }
}

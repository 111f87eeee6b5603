/*
 * Decides whether a row of tag fields should be ignored during style mapping, using a set of
 * patterns read once from an Ion file when the filter is built. The constructor fills patterns
 * through loadPatterns before matches can be called. matches first accepts rows whose first two
 * fields have certain prefixes or a colon. Otherwise it looks each wildcard variant of the row up
 * in the pattern set.
 */
package com.amazon.yjhtmlmapper.style2;

import com.amazon.ion.IonDatagram;
import com.amazon.ion.IonException;
import com.amazon.ion.IonString;
import com.amazon.ion.IonStruct;
import com.amazon.ion.IonType;
import com.amazon.ion.IonValue;
import com.amazon.yj.ion.tool.IonFileReader;

import java.io.IOException;
import java.util.HashSet;
import java.util.Map;

public class IgnorablePatternFilter extends MappingFilter
{

    /**
     * Lookups rely on TagRow's equals and hashCode, since every test in matches is a
     * HashSet.contains on a newly built row.
     */
    HashSet<TagRow> patterns = null;

    private static final String SEPARATOR = ";";

    public IgnorablePatternFilter() throws IOException
    {
        patterns = new HashSet<TagRow>();
        loadPatterns();
    }

    /**
     * Each row gets four fields, Tag, Style, Value and Unit, in that order, so a filter only ever
     * hits for rows of four fields. A missing field makes stringValue throw NullPointerException,
     * and a field that is not a string makes the cast throw ClassCastException.
     */
    private void loadPatterns() throws IOException, IonException
    {
        String filename = null;
        Map<String, String> environmentValues = null;

        environmentValues = System.getenv();

        // When the variable is unset, the file is looked up relative to the working directory.
        String value = environmentValues.get("style_mapping_dir");

        if (value != null) {
            filename = value + "/data/mapping_ignorable_patterns.ion";
        }
        else {
            filename = "data/mapping_ignorable_patterns.ion";
        }

        IonValue item = null;
        IonStruct items = null;
        TagRow row = null;

        IonDatagram ion = null;

        if ( value != null) {
            ion = IonFileReader.readIonFile(filename, true);
        }
        else {
            ion = IonFileReader.readIonFile(filename, false);
        }

        // Any top-level value that is not a struct stops loading with an IonException, so no
        // patterns load after a bad entry. Rows already added stay in the set.
        for (IonValue entry : ion) {
            if (entry.getType() != IonType.STRUCT) {
                throw new IonException("Invalid Ion structure");
            }

            row = new TagRow();
            items = (IonStruct) entry;

            row.add(((IonString) items.get("Tag")).stringValue());
            row.add(((IonString) items.get("Style")).stringValue());
            row.add(((IonString) items.get("Value")).stringValue());
            row.add(((IonString) items.get("Unit")).stringValue());

            patterns.add(row);
        }
    }

    /**
     * The shortcut needs at least two fields, both non-null. Only the second field is trimmed, so
     * leading spaces in the first field still count toward its colon test. For example, the fields
     * img and xmlns:epub return true without any set lookup.
     */
    @Override
    public boolean matches(TagRow row) {
        String tempField0 = null;
        String tempField1 = null;

        if (row.size() > 1) {
            tempField0 = row.getField(0);
            tempField1 = row.getField(1);

            if (tempField0 != null && tempField1 != null) {

                if (tempField1.trim().startsWith("xmlns:") || tempField1.trim().startsWith("epub:")
                    || tempField0.contains(":") || tempField1.trim().startsWith("amzn")) {
                    return true;
                }
            }
        }
        // try every combination of fields replaced by the "*" wildcard
        for (int fourthOrder = (int) Math.pow(2, row.size()) - 1; fourthOrder >= 0; fourthOrder--) {
            // Each mask from 2^n−1 down to 0 builds one variant. For four fields that is 16
            // variants, from all wildcards down to the exact row. The cost doubles with each extra
            // field.
            TagRow filter = new TagRow(row.size());

            for (int index = 0; index < row.size(); index++) {
                int compare1 = (int) (Math.pow(2, index));

                // Bit i set means field i becomes the wildcard. For example, mask 5, binary 0101,
                // replaces fields 0 and 2 and keeps fields 1 and 3.
                if ((compare1 & fourthOrder) == compare1) {
                    filter.setField(index, "*");
                }
                else {
                    filter.setField(index, row.getField(index));
                }
            }
            // The first hit returns. Since any hit gives true, the order of masks affects only how
            // soon the loop stops, not the result.
            if (this.patterns.contains(filter)) {
                return true;
            }
        }
        return false;
    }

}

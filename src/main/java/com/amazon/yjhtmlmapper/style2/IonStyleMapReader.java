/*
 * Loads a style map from an Ion file and hands it out one top-level value at a time. The path uses
 * the style_mapping_dir environment variable when set, else a relative data/stylemap.ion. The
 * constructor loads the file into a datagram and keeps an iterator that each readMappings call
 * advances by one. Each struct becomes one StyleMapping, an optional ElementStyle built from its
 * css_styles list, and one HtmlStyleInfo per comma-separated html_attribute name, returned
 * together as triples. An empty list marks the end, which main relies on to print every mapping.
 */
package com.amazon.yjhtmlmapper.style2;

import com.amazon.error.UncheckedLoggingException;
import com.amazon.ion.IonStruct;
import com.amazon.ion.IonType;
import com.amazon.ion.IonValue;
import com.amazon.ion.IonDatagram;
import com.amazon.ion.IonException;
import com.amazon.ion.IonList;
import com.amazon.ion.util.text.IonValueStrings;
import com.amazon.yj.ion.tool.IonFileReader;
import com.amazon.style2.Triple;
import com.amazon.yjhtmlmapper.errors.ErrorCode;
import com.amazon.yjhtmlmapper.errors.MappingException;
import com.amazon.yjhtmlmapper.errors.MappingException2;
import com.amazon.yjhtmlmapper.mapping2.ElementStyle;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads style mappings from an Ion file, one struct per call to readMappings.
 */
public class IonStyleMapReader extends MappingSource {

    private IonDatagram ionValues;
    /**
     * Shared cursor: each readMappings call consumes one value, and nothing rewinds it, so an
     * instance is read once from start to end.
     */
    private Iterator<IonValue> valueIterator;
    /**
     * Computed once when the class loads; the constructor checks style_mapping_dir again only to
     * pick the flag passed to readIonFile.
     */
    private static String mappingFilePath = resolveMappingFilePath();

    /**
     * With style_mapping_dir set to base, the path is base/data/stylemap.ion; unset, it is
     * relative to the working directory.
     */
    public static String resolveMappingFilePath() {
        String mappingFilePath = System.getenv().get("style_mapping_dir");
        if (mappingFilePath != null) {
            return mappingFilePath + "/data/stylemap.ion";
        } else {
            return "data/stylemap.ion";
        }
    }

    /**
     * Ion parse failures and I/O failures are both wrapped as MappingException2, with different
     * messages.
     */
    public IonStyleMapReader() throws MappingException2{
        String mappingDir = System.getenv().get("style_mapping_dir");
        try {
            if(mappingDir != null) {
                ionValues = IonFileReader.readIonFile(mappingFilePath, true);
            } else {
                ionValues = IonFileReader.readIonFile(mappingFilePath, false);
            }
            valueIterator = ionValues.iterator();
        } catch (IonException ex) {
            throw new MappingException2("Error loading the ion based style map", ex);
        } catch (IOException ex2) {
            throw new MappingException2("Error accessing the ion based style map", ex2);
        }
    }

    @Override
    public List<Triple<HtmlStyleInfo, StyleMapping, ElementStyle>> readMappings() throws MappingException {
        try {
            if(valueIterator.hasNext()) {
                IonValue value = valueIterator.next();
                // A value failing this type check aborts the call with INVALID_PROPERTY, and the
                // iterator has already moved past it.
                if(value.p() != IonType.STRUCT) throw new MappingException(ErrorCode.INVALID_PROPERTY,
                        "Error loading the ion based style map");
                IonStruct struct = (IonStruct) value;
                String htmlTagName = IonValueStrings.a(struct.b("html_tag"));
                String htmlProperties = IonValueStrings.a(struct.b("html_attribute"));
                String htmlPropertyValue = IonValueStrings.a(struct.b("html_attribute_value"));
                String htmlPropertyUnit = IonValueStrings.a(struct.b("html_attribute_value_unit"));
                boolean ignoreForYjToHtmlMapping = Boolean.parseBoolean(IonValueStrings.a(struct.b(
                        "ignore_for_yj_to_html_mapping")));

                List<Triple<HtmlStyleInfo, StyleMapping, ElementStyle>> result = new ArrayList<>();
                // Names are trimmed later, so "width, height" yields two entries, width and
                // height, with the same tag, value and unit.
                String[] htmlPropertyList = htmlProperties.split(",");

                String yjProperty = IonValueStrings.a(struct.b("yj_property"));
                String yjValueType = IonValueStrings.a(struct.b("yj_value_type"));
                List<String> yjValue = new ArrayList<>();
                String yjValueStr = IonValueStrings.a(struct.b("yj_value"));
                // yj_value becomes a one-element list, or an empty list when its string is empty.
                if(!yjValueStr.isEmpty()) {
                    yjValue.add(yjValueStr);
                }
                String yjUnit = IonValueStrings.a(struct.b("yj_unit"));
                String conversionFactor = IonValueStrings.a(struct.b("conversion_factor"));
                String converterClassName = IonValueStrings.a(struct.b("converter_classname"));
                StyleMapping styleMapping = new StyleMapping(yjProperty, yjValueType, yjValue, yjUnit,
                        conversionFactor, converterClassName);

                ElementStyle htmlOverrides = null;
                // css_styles is consulted only when html_tag is not blank.
                if(!htmlTagName.trim().isEmpty()) {
                    htmlOverrides = parseCssStyles(htmlTagName, struct);
                }

                for(String htmlProperty : htmlPropertyList) {
                    // The constructor lowercases these fields and throws when all four are blank.
                    HtmlStyleInfo info1 = new HtmlStyleInfo(htmlTagName, htmlProperty.trim(), htmlPropertyValue,
                            htmlPropertyUnit, ignoreForYjToHtmlMapping);
                    result.add(new Triple<>(info1, styleMapping, htmlOverrides));
                }
                return result;
            } else {
                return Collections.emptyList();
            }
        } catch (UncheckedLoggingException ex) {
            throw new MappingException(ErrorCode.UNSUPPORTED_PROPERTY_VALUE, ex.getMessage());
        }
    }

    /**
     * Returns null when css_styles is absent or empty. Otherwise the map starts with display,
     * followed by each style_name and style_value pair in list order. A repeated name, display
     * included, overwrites the earlier value but keeps its first position. The map takes the slot
     * that toStyleMapping fills with attributes, with an empty map in the styles slot.
     */
    private ElementStyle parseCssStyles(String tagName, IonStruct ionStruct) throws MappingException{
        try {
            IonList cssStylesList = (IonList) ionStruct.b("css_styles");
            if (cssStylesList == null || cssStylesList.isEmpty()) {
                return null;
            }
            Map<String, String> cssStyleMap = new LinkedHashMap<>();
            cssStyleMap.put("display", IonValueStrings.a(ionStruct.b("display")));
            for (Object element : cssStylesList) {
                IonStruct s = (IonStruct) element;
                cssStyleMap.put(IonValueStrings.a(s.b("style_name")),
                        IonValueStrings.a(s.b("style_value")));
            }
            return new ElementStyle(tagName, Collections.emptyMap(), cssStyleMap);
        } catch (UncheckedLoggingException ex) {
            throw new MappingException(ErrorCode.UNSUPPORTED_PROPERTY_VALUE, ex.getMessage());
        }
    }


    /**
     * Reads through MappingSource.create() rather than this class directly, printing every triple
     * until an empty list comes back.
     */
    public static void main(String[] args) throws IOException, MappingException, MappingException2 {
        MappingSource worker = MappingSource.create();
        List<Triple<HtmlStyleInfo, StyleMapping, ElementStyle>> triple = null;
        while(!(triple = worker.readMappings()).isEmpty()) {
            for (Triple<HtmlStyleInfo, StyleMapping, ElementStyle> style : triple) {
                System.out.println(style);
            }
        }
    }
}

/*
 * Gives a component's XSD settings as getters, each reading one fixed key through the inherited
 * getStringValue or getBooleanValue. It reads the same twelve keys, with the same return types, as
 * XsdTypeView reads for types, so a setting can be looked up the same way on either.
 * XsdTypeFactory creates it for each component.
 */
package com.amazon.schema.xsd;

import com.amazon.S.builder.TypeBuilder;
import com.amazon.S.format.FormatComponent;
import com.amazon.S.format.SdlFormat;
import com.amazon.schema.Component;

public class XsdTypeDefinition extends FormatComponent {
    public XsdTypeDefinition(TypeBuilder builder, SdlFormat format, Component source) {
        super(builder, format, source);
    }

    public String getArtifact() {
        return this.getStringValue("xsd_artifact");
    }

    public String getValueList() {
        return this.getStringValue("xsd_value_list");
    }

    public String getDataType() {
        return this.getStringValue("xsd_data_type");
    }

    public String getLobEncoding() {
        return this.getStringValue("lob_encoding");
    }

    public String getContent() {
        return this.getStringValue("xsd_content");
    }

    /**
     * This returns the Boolean wrapper from getBooleanValue, not a primitive boolean.
     */
    public Boolean isContentOpen() {
        return this.getBooleanValue("xsd_content_open");
    }

    public String getElementName() {
        return this.getStringValue("xsd_element_name");
    }

    public Boolean isAbstract() {
        return this.getBooleanValue("xsd_abstract");
    }

    public String getFixed() {
        return this.getStringValue("xsd_fixed");
    }

    public String getDefault() {
        return this.getStringValue("xsd_default");
    }

    public String getRepeatedFieldEncoding() {
        return this.getStringValue("repeated_field_encoding");
    }

    public Boolean isMap() {
        return this.getBooleanValue("is_map");
    }
}

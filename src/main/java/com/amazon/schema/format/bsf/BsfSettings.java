/*
 * Exposes the bsf annotations on a component as getters, each reading one fixed key through
 * FormatComponent's lookups; BsfProtocol's component hook creates it.
 */
package com.amazon.schema.format.bsf;

import com.amazon.schema.Component;
import com.amazon.S.builder.TypeBuilder;
import com.amazon.S.format.FormatComponent;
import com.amazon.S.format.SdlFormat;

/**
 * bsf specific annotations on a component
 */
public class BsfSettings extends FormatComponent {
    
    public BsfSettings(TypeBuilder builder, SdlFormat parent, Component component) {
        super(builder, parent, component);
    }
    
    public String getLobEncoding() {return getStringValue("lob_encoding");}
    public Boolean isMap() {return getBooleanValue("is_map");}
    public String getBsfClassName() {return getStringValue("bsf_class_name");}
    /**
     * Only this component-level view reads bsf_datagram_key; BsfOperationInfo has no getter for
     * it.
     */
    public String getBsfDatagramKey() {return getStringValue("bsf_datagram_key");}
    public String getBsfError() {return getStringValue("bsf_error");}
    
}

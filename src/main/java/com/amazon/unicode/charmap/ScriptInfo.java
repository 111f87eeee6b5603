package com.amazon.unicode.charmap;

import lombok.Generated;

public class ScriptInfo {
    @Generated
    public String getFamily() {
        return family;
    }

    @Generated
    public void setFamily(String family) {
        this.family = family;
    }

    @Generated
    public String getStyle() {
        return style;
    }

    @Generated
    public void setStyle(String style) {
        this.style = style;
    }

    @Generated
    public String getVersion() {
        return version;
    }

    @Generated
    public void setVersion(String version) {
        this.version = version;
    }

    @Generated
    public String getLicense() {
        return license;
    }

    @Generated
    public void setLicense(String license) {
        this.license = license;
    }

    @Generated
    public String getCopyright() {
        return copyright;
    }

    @Generated
    public void setCopyright(String copyright) {
        this.copyright = copyright;
    }

    private String family;
    private String style;
    private String version;
    private String license;
    private String copyright;
}

package com.amazon.kfx.entity;

/**
 * An SDL package version: a snapshot name with its major and minor version.
 */
public class SdlPackage {
    private final String name;
    private final Integer major;
    private final Integer minor;

    /**
     * The ints are boxed here, so the Integer getters never return null.
     */
    public SdlPackage(String name, int major, int minor) {
        this.name = name;
        this.major = major;
        this.minor = minor;
    }

    public String getName() {
        return name;
    }

    public Integer getMajor() {
        return major;
    }

    public Integer getMinor() {
        return minor;
    }

    public int getMajorVersion() {
        return major;
    }

    public int getMinorVersion() {
        return minor;
    }


    /** The version as major.minor. */
    public String getVersion() {
        // For example, major 1 and minor 12 give "1.12"; no padding is added.
        return major + "." + minor;
    }
}

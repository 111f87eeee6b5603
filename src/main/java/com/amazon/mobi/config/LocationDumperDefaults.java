/*
 * Environment variable name and default executable path for the location dumper; the private
 * constructor blocks instantiation.
 */
package com.amazon.mobi.config;

public final class LocationDumperDefaults {
    private LocationDumperDefaults(){}

    public final static String locationDumperEnvName = "mobi8_location_dumper";
    public final static String locationDumperDefaultPath = "bin/Mobi8LocationDumper";
}

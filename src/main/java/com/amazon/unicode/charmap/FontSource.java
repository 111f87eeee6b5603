package com.amazon.unicode.charmap;

import com.amazon.font.config.FontConverterConfig;

import lombok.Generated;

import java.util.Hashtable;

public class FontSource {
    private String id;

    @Generated
    public String getId() {
        return id;
    }

    @Generated
    public void setId(String id) {
        this.id = id;
    }

    @Generated
    public String getRelativePath() {
        return relativePath;
    }

    @Generated
    public void setRelativePath(String relativePath) {
        this.relativePath = relativePath;
    }

    @Generated
    public String getLanguage() {
        return language;
    }

    @Generated
    public void setLanguage(String language) {
        this.language = language;
    }

    @Generated
    public String getScript() {
        return script;
    }

    @Generated
    public void setScript(String script) {
        this.script = script;
    }

    @Generated
    public String getWeight() {
        return weight;
    }

    @Generated
    public void setWeight(String weight) {
        this.weight = weight;
    }

    @Generated
    public String getSettings() {
        return settings;
    }

    @Generated
    public void setSettings(String settings) {
        this.settings = settings;
    }

    private String relativePath;
    private String language;
    private String script;
    private String weight;
    private String settings;

    public String getAbsolutePath() {

        return FontConverterConfig.getDataDirectory().concat(this.relativePath);
    }

    public Hashtable<String, String> parseSettings() {
        String[] entries;
        String[] entry;

        Hashtable<String, String> rv = new Hashtable<>();
        if (!settings.trim().isEmpty()) {
            entries = settings.split(";");
            for (String item : entries) {
                entry = item.split("=");
                if (entry.length == 2) {
                    rv.put(entry[0], entry[1]);
                }
            }
        }

        return rv;
    }

}

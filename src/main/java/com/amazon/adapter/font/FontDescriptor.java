package com.amazon.adapter.font;

import com.amazon.document.model.enums.ResourceFormat;

import java.util.EnumSet;
import java.util.Locale;

import org.apache.commons.io.FilenameUtils;

/**
 * Descriptor for a font version - includes the file path (the raw file on the disk) along with
 * the resource format indicating which format the file represents (otf, ttf, etc.).
 */

public class FontDescriptor {

    private final ResourceFormat m_format;
    private final String m_path;

    public FontDescriptor(final ResourceFormat format, final String path) {
        m_format = format;
        m_path = path;
    }

    public ResourceFormat getFormat() {
        return m_format;
    }

    public String getPath() {
        return m_path;
    }

    /**
     * Returns the resource format from the file name.
     * @param fileName file name
     * @return resource format
     */
    public static ResourceFormat formatFromFileName(final String fileName)
    {
        // FilenameUtils returns an empty string, not null, for a name without a dot, so that case
        // reaches the loop and matches only a format whose extension is empty. A null file name
        // gives a null extension.
        final String ext = FilenameUtils.getExtension(fileName);
        if (ext == null)
        {
            return ResourceFormat.UNSUPPORTED;
        }
        // Locale.ENGLISH keeps the lowering stable whatever the default locale is, so "OTF"
        // becomes "otf" everywhere.
        final String lowerExt = ext.toLowerCase(Locale.ENGLISH);
        for (final ResourceFormat format : EnumSet.allOf(ResourceFormat.class))
        {
            if (format.getExtension().equals(lowerExt))
            {
                return format;
            }
        }
        return ResourceFormat.UNSUPPORTED;
    }

}

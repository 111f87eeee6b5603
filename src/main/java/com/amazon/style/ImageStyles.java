/*
 * Static helpers that decide whether a resource is an image, and that read, test and write the
 * background-image property either on a property map or on a view source's descriptor. The
 * view-source overloads return null or false for a null source and otherwise delegate to the
 * property-map overloads. The setters reject a null target through Validate instead of ignoring
 * it.
 */
package com.amazon.style;

import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.enums.ResourceFormat;
import com.amazon.document.model.enums.ValueType;
import com.amazon.content.resource.Resource;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.document.model.value.PropertyMap;
import com.amazon.document.model.value.PropertyValue2;

import org.apache.commons.lang3.Validate;

public class ImageStyles {

    /**
     * A MIME type starting with image/ decides first; otherwise the format check decides, so a
     * resource with no MIME type can still count as an image.
     */
    public static boolean isImage(final Resource resource) {
        String mime = resource.getMime();
        if (mime != null && mime.startsWith("image/")) {
            return true;
        }
        if (isImageFormat(resource)) {
            return true;
        }
        return false;
    }

    public static boolean isImageFormat(final Resource resource) {
        // Only GIF, JPEGXR, JPG, PNG and BMP count, and getFormat must return a non-null format
        // because equals is called on it.
        ResourceFormat format = resource.getFormat();
        if (format.equals(ResourceFormat.GIF) ||
            format.equals(ResourceFormat.JPEGXR) ||
            format.equals(ResourceFormat.JPG) ||
            format.equals(ResourceFormat.PNG) ||
            format.equals(ResourceFormat.BMP)) {
            return true;
        }
        return false;
    }

    public static Resource getBackgroundImage(final PropertyMap properties) {
        if (properties == null) {
            return null;
        }
        PropertyValue2 value = properties.getProperty(PropertyKey.BACKGROUND_IMAGE);
        // Only a reference-typed value is cast to Resource; a value of any other type yields null,
        // just as a missing one does.
        if (value != null && value.getType() == ValueType.VALUE_TYPE_REFERENCE) {
            return (Resource) value.getReference();
        }

        return null;
    }

    public static Resource getBackgroundImage(final ViewSource style) {
        if (style == null) {
            return null;
        }
        return getBackgroundImage(style.getDescriptor());
    }

    public static boolean hasBackgroundImage(final ViewSource style) {
        if (style == null) {
            return false;
        }
        return hasBackgroundImage(style.getDescriptor());
    }

    public static boolean hasBackgroundImage(final PropertyMap properties) {
        if (properties == null) {
            return false;
        }
        // Tests presence only, so this can be true while getBackgroundImage returns null for a
        // non-reference value.
        return properties.hasProperty(PropertyKey.BACKGROUND_IMAGE);
    }

    public static void setBackgroundImage(final PropertyMap properties, final PropertyValue2 value) {
        Validate.notNull(properties, "properties should not be null");
        properties.setProperty(PropertyKey.BACKGROUND_IMAGE, value);
    }

    public static void setBackgroundImage(final ViewSource style, PropertyValue2 value) {
        Validate.notNull(style, "style should not be null");
        setBackgroundImage(style.getDescriptor(), value);
    }
}

package com.amazon.S.format;

import com.amazon.schema.SchemaType;
import com.amazon.schema.TypeReference;
import com.amazon.schema.Values;

/**
 *  The FormatConverter class is used to convert types to other formats.
 */
public abstract class FormatConverter
{
    /**
     *  Convert a reference from one schema format to another.
     *
     *  @param format   The target format of the specified reference
     *  @param r        The type reference to convert to the new format
     *  @param t        The base type reference use as the basis for the new format
     *
     *  @return a new format-specific reference
     */
    public static TypeReference convert(SdlFormat format, TypeReference r, TypeReference t)
    {
        // NO_PATH is compared by identity and passed through unchanged.
        if (r == Values.NO_PATH)
        {
            return Values.NO_PATH;
        }
        else if (r == null)
        {
            // A missing reference stays null.
            return null;
        }
        else if (r.getName() != null)
        {
            // If only the name is available, update the name so that it links
            // to a format-specific type
            return new TypeReference(r.getName().withCatalog(format));
        }
        else
        {
            // Create a format type for the referenced type.
            SchemaType rt = r.getRef();
            // The basis may be null, in which case FormatType.create falls back to
            // SchemaType.DEFAULT.
            SchemaType tt = null;
            if (t != null) tt = t.getRef();
            // Creates a new format type and stores it in the cache on every call, replacing any
            // earlier entry for rt.
            SchemaType ft = FormatType.create(format, rt, tt);
            // A reference that is not named is replaced by a direct reference to the newly built
            // format type.
            return new TypeReference(ft);
        }
    }
}

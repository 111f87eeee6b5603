/*
 * Indexes the document's font resources by lower-cased family name and answers family lookups
 * against that map. getInstance builds one shared index from the book given on its first call.
 * Later calls return that same index whatever book they pass, until clearInstance empties the
 * shared field and the next getInstance builds anew. The constructor walks book.getFontResources
 * once, and indexResource files each resource under its single parsed family name.
 */
package com.amazon.yj.model.session;

import com.amazon.reflow.layout.DocumentModel;
import com.amazon.content.resource.FontDescriptor;
import com.amazon.error.CheckedLoggingException;
import com.amazon.error.LogUtil;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.yj.style.util.FontFamilyUtils;

import lombok.NonNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FontFamilyIndex {

    private final DocumentModel book;

    /**
     * A Map to look up the font resources of a font family by its lower-cased name.
     */
    private final Map<String, List<FontDescriptor>> resourcesByFamily;

    /**
     * The key is used as given, not lower-cased, so a name must already be lower case to match:
     * with resources filed under "georgia", passing "Georgia" returns null.
     */
    public List<FontDescriptor> getResourcesByFamily(String pFont) {
        return resourcesByFamily.get(pFont);
    }

    private static FontFamilyIndex instance = null;

    public static synchronized FontFamilyIndex getInstance(DocumentModel book) throws CheckedLoggingException {
        if (instance == null) {
            instance = new FontFamilyIndex(book);
        }
        return instance;
    }

    public static void clearInstance() {
        instance = null;
    }

    /**
     * Constructor.
     *
     * @param aYJBook
     *            The book being managed.
     */
    private FontFamilyIndex(@NonNull DocumentModel aYJBook) throws CheckedLoggingException {
        if (aYJBook == null) {
            throw new IllegalArgumentException("aYJBook is marked non-null but is null");
        }
        book = aYJBook;

        resourcesByFamily = new HashMap<String, List<FontDescriptor>>();

        for (FontDescriptor fontDescriptor : book.getFontResources()) {
            // add font resource to index
            indexResource(fontDescriptor);
        }
    }

    private void indexResource(@NonNull FontDescriptor aFontResource) throws CheckedLoggingException {
        if (aFontResource == null) {
            throw new IllegalArgumentException("aFontResource is marked non-null but is null");
        }
        // map font family name to font resource
        List<String> families = FontFamilyUtils.parseFontFamilies(aFontResource.getFamily());

        // only a single family name can be indexed
        if (families == null || families.size() != 1) {
            // Reached when the family string parses to null, to no names or to several names; the
            // resource's absolute path is logged and the resource is left out of the map.
            LogUtil.log(MessageCode.YJ_CHARACTER_FIXER_INVALID_FONT_FAMILY_FOR_FONT_RESOURCE,
                    aFontResource.getAbsolutePath());
            return;
        }

        String fontFamily = families.get(0);

        // Names differing only in case share one list: resources with families "Georgia" and
        // "georgia" both end up under "georgia", in the order getFontResources gave them.
        if (resourcesByFamily.containsKey(fontFamily.toLowerCase())) {
            resourcesByFamily.get(fontFamily.toLowerCase()).add(aFontResource);
        } else {
            List<FontDescriptor> resources = new ArrayList<FontDescriptor>();
            resources.add(aFontResource);
            resourcesByFamily.put(fontFamily.toLowerCase(), resources);
        }
    }

    public boolean containsFamily(@NonNull String aFontFamilyName) {
        if (aFontFamilyName == null) {
            throw new IllegalArgumentException("aFontFamilyName is marked non-null but is null");
        }
        // Lower-cases before the lookup, so "Georgia" and "GEORGIA" both find a family indexed
        // from "georgia".
        return resourcesByFamily.containsKey(aFontFamilyName.toLowerCase());
    }

}

package com.amazon.yj.style.fontfamily;

import com.amazon.adapter.activity.task.ActivityContext;
import com.amazon.f.fontcache.FontFamilyDeduplicator;
import com.amazon.content.resource.FontDescriptor;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.yj.style.adapter.StyleContext;
import com.amazon.yj.style.util.FontFamilyUtils;

import java.util.ArrayList;
import java.util.List;

public final class FontFamilyResolver {

    private FontFamilyResolver() {
    }

    /**
     * Rewrites the font-family property on the descriptor of each view source, mapping every
     * listed family to its resolved target family. When font removal is enabled, every
     * font-family becomes "amzn-none" and all font descriptors are removed from the document.
     * */
    public static void resolveFontFamilies(StyleContext context, ActivityContext dynamicContext) {
        // View sources come from the metrics sink of the activity context, not from the document
        // itself.
        List<ViewSource> viewSources = dynamicContext.getStyleCacheManager().getCachedStyles();

        FontFamilyDeduplicator fontFamilyDeduplicator = new FontFamilyDeduplicator(
            context.getDocument(),
            context.getSession());

        // Deduplication runs before the loop so resolveFontFamily maps each family onto the fonts
        // that remain.
        fontFamilyDeduplicator.removeDuplicateFonts();

        // Sources with no descriptor or no font-family property are left untouched.
        for (ViewSource viewSource : viewSources) {
            // loop through and override the font family for the view source
            if (viewSource.getDescriptor() == null) {
                continue;
            }

            PropertyValue2 pv = viewSource.getDescriptor().getProperty(PropertyKey.FONT_FAMILY);
            if (pv == null) {
                continue;
            }

            // split the string into font_families
            List<String> fontFamilies = FontFamilyUtils.parseFontFamilies(pv.getString());

            // what is the target font family for each one of the fontFamilies
            List<String> targetFontFamilies = new ArrayList<String>();

            // With removal on, the whole list collapses to the single family "amzn-none", whatever
            // was listed before.
            if (dynamicContext.getAppConfig().isFontRemovalEnabled()) {
                targetFontFamilies.add("amzn-none");
            } else {
                for (String fontFamily : fontFamilies) {
                    // Keeps first-seen order and drops repeats, e.g. "A, B, A2", where A and A2
                    // resolve to X and B to Y, gives [X, Y].
                    if (!targetFontFamilies.contains(fontFamilyDeduplicator.resolveFontFamily(fontFamily))) {
                        targetFontFamilies.add(fontFamilyDeduplicator.resolveFontFamily(fontFamily));
                    }
                }
            }

            String newValue = FontFamilyUtils.joinFontFamilies(targetFontFamilies);

            // The old property is removed before the new value is set, so each descriptor ends
            // with exactly one font-family.
            viewSource.getDescriptor().removeProperty(PropertyKey.FONT_FAMILY);

            // The new value is built through the document's name, which ties it to the document
            // being rewritten.
            PropertyValue2 numValue = context.getDocument().getValueFactory().createStringValue(newValue);

            viewSource.getDescriptor().setProperty(PropertyKey.FONT_FAMILY, numValue);
        }

        // Font descriptors are dropped only after every view source has been rewritten to
        // "amzn-none", so nothing still names them.
        if (dynamicContext.getAppConfig().isFontRemovalEnabled()) {
            for (FontDescriptor fd : context.getDocument().getFontResources()) {
                context.getDocument().removeFontResource(fd);
            }
        }
    }
}

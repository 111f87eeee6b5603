/*
 * Picks at most one cover strategy and runs it: a landmark cover page wins in fixed layout when
 * the manifest gives no cover path, then a configured metadata cover when no cover path was
 * passed, then the passed cover path as an image; otherwise nothing runs.
 */
package com.amazon.adapter.epub.cover;

import com.amazon.adapter.common.callback2.ThrowingAction;
import com.amazon.adapter.common.conversion2.ConversionContext;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.error.CheckedLoggingException;
import com.amazon.yj.k.navigation.NavigationUtils;

/**
 * Decides which cover build strategy to run based on the landmark cover page, the configured
 * metadata cover, the given cover path and whether the layout is fixed.
 */
public class CoverStrategySelector {

    private final ConversionContext builder;
    private final String                      coverPath;

    public CoverStrategySelector(final ConversionContext builder, final String coverPath) {
        this.builder = builder;
        this.coverPath = coverPath;
    }

    public void selectAndRun() throws CheckedLoggingException {
        ThrowingAction strategy = null;

        // Stays null when the manifest or its document is absent, which counts as no manifest
        // cover.
        String manifestExposedCoverPath = null;
        if (this.builder.getManifestExposed() != null) {
            if (this.builder.getManifestExposed().getDocument() != null) {
                manifestExposedCoverPath = this.builder.getManifestExposed().getDocument().getCoverPath();
            }
        }

        final Container2 coverleaf = NavigationUtils.findCoverPage(this.builder.getDocumentHandle());

        if (this.builder.getReaderSettings().isFixedLayout() && (manifestExposedCoverPath == null) && coverleaf != null) {
            // landmark cover
            strategy = new LandmarkCoverBuilder(this.builder);
        }
        else if (this.builder.getAppConfig().getMetadataCover() != null && coverPath == null) {
            // metadata cover 
            strategy = new CoverPageUpdater(this.builder, 
                    this.builder.getAppConfig().getMetadataCover());
        }
        else if (coverPath != null) {
            // cover resource
            strategy = new ImageCoverHandler(this.builder, coverPath);
        }

        // For example, a reflowable book with no metadata cover and a null cover path gets no
        // strategy and no cover.
        if(strategy != null){
            strategy.run();
        }
    }
}

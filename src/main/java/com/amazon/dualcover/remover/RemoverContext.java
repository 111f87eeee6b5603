/*
 * Holds the shared state that both cover strategies read: the document, the book folder path, the
 * temp directory, the style cache taken from the activity context, a ContainerRemapper built over
 * the document, and the cover info. The cover info is computed once, when the object is built, by
 * CoverExtractor.extract. DualCoverRemover skips all removal when that info is null. Apart from
 * progress, the enabled flag is the only field that can change after construction.
 */
package com.amazon.dualcover.remover;

import com.amazon.adapter.activity.task.ActivityContext;
import com.amazon.reflow.layout.DocumentModel;
import com.amazon.sdk.deserializer.SdkBookDeserializer;
import com.amazon.cover.info.CoverExtractor;
import com.amazon.cover.info.CoverInfo;
import com.amazon.f.stylecache.StyleCacheManager;
import com.amazon.yj.optimiser.ContainerRemapper;

import lombok.NonNull;

/**
 * Shared state for the duplicate cover removal steps.
 */

public class RemoverContext {
    private final DocumentModel document; // Document to be optimized
    private final StyleCacheManager conversionContext; // Converstion Context for accessing style cache
    private final ContainerRemapper docHelper; // DocumentHelper to move/remove containers
    private final String inputFolderPath; // Path to book source files
    private final CoverInfo sectionInfo;
    private SdkBookDeserializer progress;
    private final String tempDir;
    private boolean enabled;

    /**
     * Delegates with enabled set to false.
     */
    public RemoverContext(@NonNull String inputYJFolderPath, @NonNull String tempDir, @NonNull DocumentModel yjDocument, @NonNull ActivityContext convContext) {
        this(inputYJFolderPath, tempDir, yjDocument, convContext, false);
    }

    /**
     * The document must be assigned before the remapper and the cover extraction run, because both
     * are built from this.document; reordering these lines would hand them null.
     */
    public RemoverContext(@NonNull String inputYJFolderPath, @NonNull String tempDir, @NonNull DocumentModel yjDocument, @NonNull ActivityContext convContext, boolean enabled) {
        this.inputFolderPath = inputYJFolderPath;
        this.tempDir = tempDir;
        this.document = yjDocument;
        this.conversionContext = convContext.getStyleCacheManager();
        this.enabled = enabled;
        this.docHelper = new ContainerRemapper(this.document);
        // The strategies later pass getImageContainer() from this info as the remap target for
        // containers that precede or include the cover.
        this.sectionInfo = CoverExtractor.extract(this.document, this.inputFolderPath);
    }

    public DocumentModel getDocument() {
        return document;
    }

    public StyleCacheManager getConversionContext() {
        return conversionContext;
    }

    public ContainerRemapper getDocHelper() {
        return docHelper;
    }

    public String getInputFolderPath() {
        return inputFolderPath;
    }

    public String getTempDir() {
        return tempDir;
    }

    public CoverInfo getSectionInfo() {
        return sectionInfo;
    }

    public SdkBookDeserializer getProgress() {
        return progress;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

}

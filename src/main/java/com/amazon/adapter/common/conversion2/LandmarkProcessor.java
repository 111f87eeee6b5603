/*
 * Builds the landmarks navigation container from the source book's navigation tree through
 * NavBuilder, then runs SrlComputer for custom layouts when the session has SRL enabled. process
 * runs the two steps in that order. A missing or empty tree skips only the first step.
 */
package com.amazon.adapter.common.conversion2;

import com.amazon.adapter.common.app.ReflowSettings;
import com.amazon.adapter.html.style.SrlComputer;
import com.amazon.document.model.enums.NavigationType;
import com.amazon.converter.epub.book.api.Book;
import com.amazon.converter.epub.guide.tree.api.NavNodeList;
import com.amazon.error.CheckedLoggingException;

public class LandmarkProcessor extends NavBuilder {

    private final Book documentSource;
    private final String landmarkTitle;

    public LandmarkProcessor(ConversionContext context, Book documentSource, ReflowSettings appConfig) {
        super(context, NavigationType.LANDMARKS, documentSource, appConfig);
        this.documentSource = documentSource;
        // This constructor passes a null title on to buildNavContainer.
        this.landmarkTitle = null;
    }

    public LandmarkProcessor(ConversionContext context, Book documentSource, ReflowSettings appConfig,
                             String landmarkTitle) {
        super(context, NavigationType.LANDMARKS, documentSource, appConfig);
        this.documentSource = documentSource;
        this.landmarkTitle = landmarkTitle;
    }

    /**
     * Process landmarks and, for custom layouts, compute the SRL when enabled.
     *
     * @throws CheckedLoggingException
     */
    public void process() throws CheckedLoggingException {
        addLandmarks();
        addNavigationSection();
    }

    void addLandmarks() throws CheckedLoggingException {
        NavNodeList navNodeList = this.documentSource.getNavigation().getTree();
        // A null or empty tree adds no container, but process still continues to the SRL step.
        if (navNodeList == null || navNodeList.getNodes().isEmpty()) return;

        super.buildNavContainer(navNodeList, landmarkTitle);
    }

    private void addNavigationSection() throws CheckedLoggingException {
        // Reader settings are read at call time, so they must be set on the context before process
        // runs.
        if (!this.context.getReaderSettings().isCustomLayout()) return;

        if (this.session.isSrlEnabled()) {
            new SrlComputer(this.context, this.documentSource).computeSrl();
        }
    }
}

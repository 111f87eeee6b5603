/*
 * Checks that ProcessorChain records the mixed writing mode feature in a FeatureRegistry when a
 * paragraph's style sets a vertical writing mode in a book whose options give horizontal text. It
 * also checks that the feature is absent when the last option, the compatibility skip, is true.
 * The private run helper builds that book afresh for each call and returns the registry that the
 * chain filled.
 */
package com.amazon.yj.pipeline;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.amazon.B.d.e.elements.ScrollableContainer;
import com.amazon.B.document.BookBuilder;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.document.model.enums.Direction;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.enums.WritingMode;
import com.amazon.reflow.layout.DocumentModel;
import com.amazon.yj.reflow.FeatureRegistry;
import com.amazon.yj.reflow.constants.FeatureNames;

import java.util.ArrayList;

import org.junit.jupiter.api.Test;

class ProcessorChainTest {

    /** Runs the chain over a horizontal book with one vertical paragraph; returns the registry. */
    private static FeatureRegistry run(boolean skipCompat) {
        DocumentModel book = BookBuilder.createBook();
        ScrollableContainer paragraph = book.getModelFactory().createScrollableContainer();
        paragraph.setText("Vertical.");
        ViewSource style = book.getModelFactory().createStyle("vertical");
        // The paragraph's own style sets vertical_rl, while the options below give HORIZONTAL_TB.
        // That mismatch is the case under test.
        style.getDescriptor().setProperty(PropertyKey.WRITING_MODE, book.getValueFactory().createStringValue("vertical_rl"));
        paragraph.setStyleSheet(style);
        BookBuilder.createStoryline(book).addChild(paragraph);
        FeatureRegistry registry = new FeatureRegistry();
        // The last constructor argument is the skip flag; all other arguments are the same in both
        // runs.
        new ProcessorChain(registry, new PipelineOptions(new ArrayList<>(), false, WritingMode.HORIZONTAL_TB, "en",
                Direction.LEFT_TO_RIGHT, skipCompat)).visitMark(book);
        return registry;
    }

    @Test
    void aBlockOfItsOwnWritingModeNeedsMixedWritingModeUnlessCompatibilityIsSkipped() {
        // Without the skip, the feature must be there with major version 1.
        assertEquals(1, run(false).getFeatures().get(FeatureNames.MIXED_WRITING_MODE).getMajor());
        assertFalse(run(true).getFeatures().containsKey(FeatureNames.MIXED_WRITING_MODE));
    }
}

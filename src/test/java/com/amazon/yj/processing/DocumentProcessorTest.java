/*
 * Checks that DocumentProcessor, set up for reflowable ingestion, accepts a one-paragraph book
 * with text. For a book whose only paragraph is blank it must throw a CheckedLoggingException
 * carrying the empty-book validator code. The application environment is first initialized from a
 * configuration folder on the test class path, and it is reset after each test so the next
 * initialization starts fresh.
 */
package com.amazon.yj.processing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.amazon.B.d.e.elements.ScrollableContainer;
import com.amazon.B.document.BookBuilder;
import com.amazon.adapter.activity.task.ActivityContext;
import com.amazon.adapter.common.app.ConversionConfig;
import com.amazon.adapter.epub2.MetricName;
import com.amazon.adapter.epub2.MetricsRecorderImpl;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.error.CheckedLoggingException;
import com.amazon.reflow.layout.DocumentModel;

import config.loader.AppEnvironment;

import java.nio.file.Paths;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class DocumentProcessorTest {

    @AfterEach
    void reset() {
        // AppEnvironment is initialized statically inside the test, so it is reset here after each
        // one.
        AppEnvironment.reset();
    }

    private static DocumentModel book(String text) {
        DocumentModel book = BookBuilder.createBook();
        ScrollableContainer paragraph = book.getModelFactory().createScrollableContainer();
        paragraph.setText(text);
        BookBuilder.createStoryline(book).addChild(paragraph);
        return book;
    }

    @Test
    void theValidatorsPassABookWithTextAndRejectABlankOne() throws Exception {
        // The root passed on is the folder that contains the brazil-config resource, not that
        // resource itself.
        String root = Paths.get(getClass().getResource("/brazil-config").toURI()).getParent().toString();
        AppEnvironment.initialize("YJConversion", "kindle-conv", new String[] {"--realm=USAmazon", "--domain=all", "--root=" + root});
        DocumentProcessor processor = DocumentProcessor.getInstance(new ProcessingOptions(),
                new ActivityContext(new ConversionConfig(ConversionConfig.ConfigType.REFLOWABLE_INGESTION)));

        // A book with text must go through without throwing; any exception fails the test.
        processor.processDocument(book("Some text."), new MetricsRecorderImpl(MetricName.CONTENT_FIXER));
        CheckedLoggingException e = assertThrows(CheckedLoggingException.class,
                () -> processor.processDocument(book(""), new MetricsRecorderImpl(MetricName.CONTENT_FIXER)));
        // The message code is read through getLevel on the exception.
        assertEquals(MessageCode.YJ_VALIDATOR_ERROR_EMPTY_BOOK, e.getLevel());
    }
}

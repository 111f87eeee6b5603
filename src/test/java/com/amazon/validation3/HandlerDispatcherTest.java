package com.amazon.validation3;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.amazon.conversion.errors.MessageCode;
import com.amazon.conversion.errors.StringConstants.BrailleGrade;
import com.amazon.conversion.errors.StringConstants.PublisherType;
import com.amazon.conversion.errors.StringConstants.ReflowType;
import com.amazon.logging.ConversionMessage;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class HandlerDispatcherTest {

    @AfterEach
    void reset() {
        HandlerDispatcher.configure(ReflowType.None, null);
    }

    private static ConversionMessage unsupportedStyle(String element, String style) {
        return new ConversionMessage(MessageCode.YJ_ADAPTER_ERROR_UNSUPPORTED_TAG_OR_STYLE).setArgs(element, style, "");
    }

    @Test
    void registryOfTheBookGradesStyleMessagesAndHidesTheMinorOnes() {
        HandlerDispatcher.configure(ReflowType.LatinReflowable, PublisherType.KDP);

        ConversionMessage kdpError = unsupportedStyle("li", "list-style-type=square");
        assertTrue(HandlerDispatcher.canDisplay(kdpError));
        assertEquals(BrailleGrade.Grade3, kdpError.getClassifierContext().getGrade());
        assertFalse(HandlerDispatcher.canDisplay(unsupportedStyle("a", "url=x.html")));
        // a style no rule names gets the default grade, which hides it in reflowable books
        assertFalse(HandlerDispatcher.canDisplay(unsupportedStyle("p", "unknown-style=1")));
    }

    @Test
    void fixedLayoutShowsStylesNoRuleNamesAndNoFlowShowsEverything() {
        HandlerDispatcher.configure(ReflowType.FixedLayout, PublisherType.Default);
        assertTrue(HandlerDispatcher.canDisplay(unsupportedStyle("p", "unknown-style=1")));

        HandlerDispatcher.configure(ReflowType.None, PublisherType.Default);
        ConversionMessage message = unsupportedStyle("a", "url=x.html");
        assertTrue(HandlerDispatcher.canDisplay(message));
        assertNull(message.getClassifierContext());
    }

    @Test
    void registryLooksCodesUpAsTheLoggerDoes() {
        ErrorRegistry registry = new HandlerFactory().createHandler(ReflowType.LatinReflowable, PublisherType.KindleDocuments);
        assertEquals(BrailleGrade.Grade2,
                registry.validate(MessageCode.YJ_ADAPTER_LINK_FORMATION_FAILED, new String[0]).getGrade());
        assertEquals(BrailleGrade.Grade1,
                registry.validate(MessageCode.YJ_ADAPTER_ERROR_UNSUPPORTED_TAG_OR_STYLE,
                        new String[] {"a", "", "url=x.html"}).getGrade());
    }
}

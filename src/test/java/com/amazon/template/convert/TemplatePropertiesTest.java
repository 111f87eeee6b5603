package com.amazon.template.convert;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import org.junit.jupiter.api.Test;

class TemplatePropertiesTest {

    @Test
    void appliesTemplatePropertiesOfANamedTemplate() {
        String name = "KTModern_6x9-1.0";
        assertTrue(TemplateNameParser.isSupportedTemplate(name));
        String key = TemplateNameParser.buildTemplateKey(name);
        assertEquals("KTModern-1.0", key);
        assertEquals("6x9", TemplateNameParser.getPageSize(name));

        assertEquals("Amazon Ember", TemplateProperties.getFontFamily(key));
        // unset in the template: the default template's value
        assertEquals(TemplateProperties.getSeparatorStyle("Default"), TemplateProperties.getSeparatorStyle(key));
        assertEquals("sans-serif", TemplateProperties.getGenericFamily(TemplateProperties.getFontFamily(key)));
    }

    @Test
    void rejectsUnknownTypesSizesAndVersions() {
        assertFalse(TemplateNameParser.isSupportedTemplate("KTUnknown_6x9-1.0"));
        assertFalse(TemplateNameParser.isSupportedTemplate("KTClassic_7x7-1.0"));
        assertFalse(TemplateNameParser.isSupportedTemplate("KTClassic_6x9-2.0"));
        assertNull(TemplateNameParser.buildTemplateKey("no-template-here"));
    }

    @Test
    void tableOfContentsLevelsFollowThePartsTheBookUses() {
        String chapter = Semantics.findSemanticByEpubType("chapter");
        assertEquals("KChapterTitle", chapter);
        assertTrue(Semantics.isNcxType("chapter"));
        assertEquals(1, Semantics.getLevel(chapter, Collections.singleton(chapter)));

        Set<String> used = new HashSet<>();
        used.add("KPartTitle");
        used.add(chapter);
        assertEquals(2, Semantics.getLevel(chapter, used));
        assertEquals(3, Semantics.getLevel("KSubchapterTitle", used));
        // a style that is no table of contents entry has no level
        assertEquals(0, Semantics.getLevel("KBlockQuote", used));
    }
}

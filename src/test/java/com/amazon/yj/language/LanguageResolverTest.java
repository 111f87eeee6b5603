/*
 * Resolves English and then French with a map that gives version 1.0 to English only. The English
 * result carries that version, and the later, unmapped French result carries null.
 */
package com.amazon.yj.language;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.amazon.yj.reflow.ContentFeatureVersion;
import java.util.Map;
import java.util.Set;
import org.junit.jupiter.api.Test;

class LanguageResolverTest {

    @Test
    void aLanguageResolvedAfterASupportedOneGetsNoVersionWhenUnsupported() {
        ContentFeatureVersion v1 = new ContentFeatureVersion(1, 0);
        LanguageResolver resolver = new LanguageResolver(false, Map.of(v1, Set.of("en")));

        assertEquals(v1, resolver.resolve("en", true).getVersion());
        assertNull(resolver.resolve("fr", true).getVersion());
    }
}

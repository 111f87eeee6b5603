package com.amazon.t;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.amazon.validation4.ShapeGeometryRule;

import org.junit.jupiter.api.Test;

class ModuleRuntimeTest {

    @Test
    void validationModulesBindTheirRules() throws Exception {
        bT topLevel = ah.a().p().d();
        topLevel.b("/kfx_validator/validation_modules");
        assertTrue(topLevel.c("ShapeGeometryRule") instanceof ShapeGeometryRule);
    }

    @Test
    void unknownModuleOrNameIsRefused() throws Exception {
        bT topLevel = ah.a().p().d();
        assertThrows(X.class, () -> topLevel.b("/kfx_validator/no_such_module"));
        topLevel.b("/kfx_validator/validation_modules");
        assertThrows(X.class, () -> topLevel.c("NoSuchRule"));
    }
}

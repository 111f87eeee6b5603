package com.amazon.t;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.amazon.validation4.ShapeGeometryRule;

import org.junit.jupiter.api.Test;

class ModuleRuntimeTest {

    @Test
    void validationModulesBindTheirRules() throws Exception {
        TopLevel topLevel = ModuleRuntime.standard().build().getDefaultTopLevel();
        topLevel.requireModule("/kfx_validator/validation_modules");
        assertTrue(topLevel.lookup("ShapeGeometryRule") instanceof ShapeGeometryRule);
    }

    @Test
    void unknownModuleOrNameIsRefused() throws Exception {
        TopLevel topLevel = ModuleRuntime.standard().build().getDefaultTopLevel();
        assertThrows(ModuleException.class, () -> topLevel.requireModule("/kfx_validator/no_such_module"));
        topLevel.requireModule("/kfx_validator/validation_modules");
        assertThrows(ModuleException.class, () -> topLevel.lookup("NoSuchRule"));
    }
}

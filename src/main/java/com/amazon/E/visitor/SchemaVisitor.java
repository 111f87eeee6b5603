package com.amazon.E.visitor;

import com.amazon.validation.EntityCollector;
import com.amazon.validation.SchemaValidator;
import com.amazon.y.D;
import com.amazon.y.E;
import com.amazon.y.t;

/**
 * Accepts only three value kinds; all others fail through the base class.
 */
public class SchemaVisitor extends BaseVisitor {

    private final SchemaValidator validator;
    private final EntityCollector handler;
    
    public SchemaVisitor(final SchemaValidator validator, final EntityCollector handler) {
        this.validator = validator;
        this.handler = handler;
    }
    
    @Override
    public void a(final E value) throws Exception {
        // These values are registered but not validated, unlike structs and lists.
        handler.register(value);
    }
    
    @Override
    public void a(final D value) throws Exception {
        // Registered before validation, so the value is recorded even when validation throws.
        handler.register(value);
        validator.validateEntity(value);
    }
    
    @Override
    public void a(final t value) throws Exception {
        handler.register(value);
    	validator.validateEntity(value);
    }
}

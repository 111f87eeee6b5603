/*
 * Visitor that accepts only symbols, structs and lists: each is first registered with the
 * EntityCollector, and structs and lists are then validated as entities by the SchemaValidator.
 * Every other value kind falls through to BaseVisitor and throws SchemaException.
 */
package com.amazon.E.visitor;

import com.amazon.validation.EntityCollector;
import com.amazon.validation.SchemaValidator;
import com.amazon.ion.IonStruct;
import com.amazon.ion.IonSymbol;
import com.amazon.ion.IonList;

public class SchemaVisitor extends BaseVisitor {

    private final SchemaValidator validator;
    private final EntityCollector handler;
    
    public SchemaVisitor(final SchemaValidator validator, final EntityCollector handler) {
        this.validator = validator;
        this.handler = handler;
    }
    
    @Override
    public void a(final IonSymbol value) throws Exception {
        handler.register(value);
    }
    
    @Override
    public void a(final IonStruct value) throws Exception {
        handler.register(value);
        validator.validateEntity(value);
    }
    
    @Override
    public void a(final IonList value) throws Exception {
        handler.register(value);
    	validator.validateEntity(value);
    }
}

package com.amazon.validation4;

import com.amazon.entity.Entity;
import com.amazon.entity.EntityDefinitions.EntityType;
import com.amazon.validation.ValidationContext;
import com.amazon.validation.ValidationError;
import com.amazon.ion.IonList;
import com.amazon.ion.IonSexp;
import com.amazon.ion.IonStruct;
import com.amazon.ion.IonSymbol;
import com.amazon.ion.IonType;
import com.amazon.ion.IonValue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Runs the (exists_and_validate FROM TO) rules of validations.ion: every name that the field of
 * reference FROM holds in an entity of FROM's type must be the name of an entity of TO's type.
 */
public class FieldPresenceChecker {

    private static final ElementFinder finder = new ElementFinder();

    /**
     * Returns false at the first name that names no entity, after adding an error for it.
     */
    public boolean check(ValidationContext context, IonList validation_rules, Map<String, IonValue> reference_map) {
        for (IonValue rule : validation_rules) {
            // Needs exactly the head and two references; rules of any other shape or kind are
            // skipped.
            if (rule.getType() != IonType.SEXP || ((IonSexp) rule).size() != 3
                    || !ValidationSymbols.EXISTS_AND_VALIDATE.equals(((IonSymbol) ((IonSexp) rule).get(0)).stringValue())) {
                continue;
            }
            IonStruct from = (IonStruct) reference_map.get(((IonSymbol) ((IonSexp) rule).get(1)).stringValue());
            IonStruct to = (IonStruct) reference_map.get(((IonSymbol) ((IonSexp) rule).get(2)).stringValue());
            // An unknown reference name skips the rule rather than failing it.
            if (from == null || to == null) {
                continue;
            }
            EntityType toType = typeOf(to);
            // The field comes from FROM only; TO supplies just the type the names are looked up
            // in.
            String field = ((IonSymbol) from.get(ValidationSymbols.FIELD)).stringValue();
            for (Entity entity : context.getYjFile().getEntities(typeOf(from))) {
                List<String> names = new ArrayList<String>();
                finder.collect(entity.getData(), field, names);
                for (String name : names) {
                    // Each name must be the id of some entity of TO's type, looked up one name at
                    // a time.
                    if (context.getYjFile().getEntity(toType, name) == null) {
                        context.addError(new ValidationError("Error : " + field + " " + name + " names no "
                                + toType + " - " + entity.getData()));
                        // Stops at the first missing name, so one call adds at most one error.
                        return false;
                    }
                }
            }
        }
        return true;
    }

    private static EntityType typeOf(IonStruct ref) {
        return EntityType.getTypeForString(((IonSymbol) ref.get(ValidationSymbols.ANNOTATION)).stringValue());
    }
}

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
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Runs the duplicate rules of validations.ion. (duplicate_check REF...) requires the names that
 * the field of each reference holds to be unique over all entities of the reference's type;
 * (duplicate_check_ro REF...) requires them to be unique within each such entity, as the sections
 * of one reading order are.
 */
public class DuplicateChecker {

    private static final ElementFinder finder = new ElementFinder();

    /**
     * Returns false at the first rule that finds a duplicate, after adding an error for it.
     */
    public boolean check(ValidationContext context, IonList validation_rules, Map<String, IonValue> reference_map) {
        for (IonValue rule : validation_rules) {
            // Non-s-expressions and empty ones are skipped, so get(0) below always exists.
            if (rule.getType() != IonType.SEXP || ((IonSexp) rule).isEmpty()) {
                continue;
            }
            // The head must be a symbol; any other type throws ClassCastException.
            String kind = ((IonSymbol) ((IonSexp) rule).get(0)).stringValue();
            boolean perEntity = ValidationSymbols.DUPLICATE_CHECK_RO.equals(kind);
            // Rules of any other kind are skipped.
            if (!perEntity && !ValidationSymbols.DUPLICATE_CHECK.equals(kind)) {
                continue;
            }
            // Each reference named after the head is checked in turn; a name missing from
            // reference_map is skipped.
            for (IonValue refName : ((IonSexp) rule).subList(1, ((IonSexp) rule).size())) {
                IonStruct ref = (IonStruct) reference_map.get(((IonSymbol) refName).stringValue());
                if (ref != null && !unique(context, ref, perEntity)) {
                    return false;
                }
            }
        }
        return true;
    }

    private boolean unique(ValidationContext context, IonStruct ref, boolean perEntity) {
        EntityType type = EntityType.getTypeForString(((IonSymbol) ref.get(ValidationSymbols.ANNOTATION)).stringValue());
        String field = ((IonSymbol) ref.get(ValidationSymbols.FIELD)).stringValue();
        // One set covers all entities of the type unless it is cleared per entity below.
        Set<String> seen = new HashSet<String>();
        for (Entity entity : context.getYjFile().getEntities(type)) {
            if (perEntity) {
                // Cleared per entity, so a name may repeat across entities but not within one.
                seen.clear();
            }
            List<String> names = new ArrayList<String>();
            finder.collect(entity.getData(), field, names);
            for (String name : names) {
                if (!seen.add(name)) {
                    context.addError(new ValidationError("Error : duplicate " + field + " " + name + " in "
                            + type + " - " + entity.getData()));
                    // Stops at the first duplicate, so one call adds at most one error.
                    return false;
                }
            }
        }
        return true;
    }
}

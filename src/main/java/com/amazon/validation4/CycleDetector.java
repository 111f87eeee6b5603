package com.amazon.validation4;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import com.amazon.entity.Entity;
import com.amazon.entity.EntityDefinitions.EntityType;
import com.amazon.validation.ValidationContext;
import com.amazon.validation.ValidationError;
import com.amazon.ion.IonSexp;
import com.amazon.ion.IonStruct;
import com.amazon.ion.IonSymbol;
import com.amazon.ion.IonType;
import com.amazon.ion.IonValue;
import com.amazon.ion.IonList;

/**
 * Keeps validatedNames within the checking of one rule, so an entity already
 * walked without finding a cycle is not walked again for that rule.
 */
public class CycleDetector {

    @annotations.Accessor
    private static final Logger logger = LogManager.getLogger(CycleDetector.class);
    private static final ElementFinder referenceLister = new ElementFinder();
    Set<String> validatedNames = new HashSet<String>();

    public boolean checkCycles(ValidationContext context, IonList validation_rules, Map<String,IonValue> reference_map) {
        boolean no_error = true;

        for (IonValue rule : validation_rules) {
            // Only s-expression rules are considered, for example (cycle_check a b).
            if (rule.p() != IonType.SEXP)
                continue;
            Iterator value_iterator = ((IonSexp)rule).iterator();
            List<IonValue> checklist = new ArrayList();
            // Only rules starting with the symbol 'cycle_check' are checked here; every other rule is ignored
            if (value_iterator.hasNext() && (((IonSymbol)value_iterator.next()).a().equals(ValidationSymbols.CYCLE_CHECK) == false))
                continue;
            while (value_iterator.hasNext()) {
                IonValue refName = (IonValue)value_iterator.next();
                // Names with no entry in the reference map are dropped, which can leave fewer than
                // two references and skip the rule.
                IonValue ref = reference_map.get(((IonSymbol) refName).a());
                if (ref != null) {
                    checklist.add(ref);
                }
            }

            validatedNames.clear();
            no_error = checkPair(checklist,context);
            // Stops at the first rule that finds a cycle; later rules are not checked.
            if(no_error==false)      // exit on first error
                break;
        }
        return no_error;
    }

    private boolean checkPair (List<IonValue> checklist, ValidationContext context)  {

        // Rules naming any number of references other than exactly two pass without any check.
        if (checklist.size() != ValidationSymbols.TWO) {
            // Only pairs of references are checked
            return true;
        }

        // Get the two reference structs
        IonValue r0 = checklist.get(0);
        IonValue r1 = checklist.get(ValidationSymbols.ONE);

        IonValue r0Annotation = ((IonStruct) r0).b(ValidationSymbols.ANNOTATION);
        IonValue r0Field = ((IonStruct) r0).b(ValidationSymbols.FIELD);
        EntityType r0Type = EntityType.getTypeForString(((IonSymbol) r0Annotation).a());
        IonValue r1Annotation = ((IonStruct) r1).b(ValidationSymbols.ANNOTATION);
        IonValue r1Field = ((IonStruct) r1).b(ValidationSymbols.FIELD);
        EntityType r1Type = EntityType.getTypeForString(((IonSymbol) r1Annotation).a());

        boolean no_error_found = true;
        List<Entity> r0EntityList = context.getYjFile().getEntities(r0Type);
        for(int i = 0; i < r0EntityList.size(); i++) {
            IonValue r0EntityData = r0EntityList.get(i).getData();
            // The starting entity's name is read with the second reference's field, and its
            // outgoing links with the first reference's field.
            IonValue r0Name = ((IonStruct) r0EntityData).b(((IonSymbol) r1Field).a());
            // A starting entity missing that name field fails the whole check without adding a
            // ValidationError.
            if(r0Name==null) {
                return false;
            } else{
                // Additional filter to see if I already validated starting here
                // Avoids some number of checks
                if(validatedNames.isEmpty()== false && validatedNames.contains(((IonSymbol) r0Name).a()))
                    continue;
                Set<String> visitedNames = new HashSet<String>();
                visitedNames.add(((IonSymbol) r0Name).a());
                no_error_found = visitCycle(r0EntityData, ((IonSymbol) r1Field).a(), ((IonSymbol) r0Field).a(), visitedNames, context, r1Type);
                if(no_error_found == false)
                    break;
            }

        }

        return no_error_found;
    }
    /**
     * Depth-first walk that returns false as soon as a link reaches a name already on the current
     * path, adding one error per level while unwinding.
     */
    private boolean visitCycle(IonValue entityData, String consideredName, String referenceName, Set<String> visitedNames, ValidationContext context, EntityType end_type) {
        IonValue EntityNameValue = ((IonStruct) entityData).b(consideredName);
        // check if you have already validated this before starting somewhere else
        if(validatedNames.contains(((IonSymbol) EntityNameValue).a()))
            return true;    // Go on

        // Mark this entity as visited in the current walk
        visitedNames.add (((IonSymbol) EntityNameValue).a());
        // From this entity walk down the rest
        List<String> allReferences = new ArrayList();
        referenceLister.collect(entityData,referenceName,allReferences);
        boolean backAgain = true;
        // count is never read.
        int count = 1;
        // iterate over all references found:
        for (String ref : allReferences) {
            // The first reference back to this entity itself is allowed when both fields are the same
            if (backAgain == true && ref.equals(((IonSymbol) EntityNameValue).a()) && consideredName.equals(referenceName)) {
                backAgain = false;
            } else {
                // if you already visited in this walk, bomb out of this as well
                if(visitedNames.contains(ref)== true) {
                    context.addError(new ValidationError("Error : " + ref + " causes cycle. Cycles found in - " + entityData.B()));
                    logger.error("Error : Cycles found in - "  + entityData.B());
                    return false;
                }
                // need to visit deeper
                Entity nextEntity = context.getYjFile().getEntity(end_type,ref);
                // getEntity is assumed to find the referenced name; a missing entity makes getData
                // throw.
                if(visitCycle(nextEntity.getData(),consideredName,referenceName,visitedNames,context,end_type)==false) {
                    context.addError(new ValidationError("Error : " + ref + " causes cycles. Cycles found in - " + nextEntity.getData().B()));
                    logger.error("Error : Cycles found in - "  + nextEntity.getData().B());
                    return false;
                }
            }
        }
        // Marked only after all of its links were walked without a cycle, so later walks can stop
        // at this entity.
        visitedNames.remove(((IonSymbol) EntityNameValue).a());
        validatedNames.add(((IonSymbol) EntityNameValue).a());
        return true;
        }
}

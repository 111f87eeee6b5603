package com.amazon.validation4;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import com.amazon.entity.Entity;
import com.amazon.sdl.config.SdlDirectory;
import com.amazon.validation.ValidationContext;
import com.amazon.ion.IonStruct;
import com.amazon.ion.IonSymbol;
import com.amazon.ion.IonSystem;
import com.amazon.ion.IonType;
import com.amazon.ion.IonValue;
import com.amazon.ion.IonList;
import com.amazon.ion.system.IonSystemBuilder;

public class ValidationRunner extends ValidationRule {
    @annotations.Accessor
    private static final Logger logger = LogManager.getLogger(ValidationRunner.class);


    /**
     * Returns true only when the duplicate, field presence and cycle checks all pass; the entity
     * and input arguments are not used.
     */
    @Override
    public boolean validate(Entity entity, ValidationContext context, IonValue input) {
        IonSystem sys = IonSystemBuilder.a().k();
        Map<String, IonValue> reference_map = new HashMap();
        // error_count is never read.
        int error_count = 1;
        try {
        /**
         * Load the validations.ion file that holds all the data required by the
         * validator as an in memory struct.
         */
            String path = FilenameUtils.concat(new SdlDirectory().getPath(), ValidationSymbols.VALIDATIONS_FILE);
            // Only the first top-level value of the file is used and it must be a struct,
            // otherwise the cast throws; the opened stream is closed once the value is read.
            IonStruct struct;
            try (InputStream in = FileUtils.openInputStream(new File(path))) {
                struct = (IonStruct) sys.a(in).next();
            }
            /**
             * make two lists to hold the 'references' (maps) section and the validations (list) section
             */
            IonList references = (IonList) struct.b(ValidationSymbols.REFERENCES);
            IonList validation_rules = (IonList) struct.b(ValidationSymbols.VALIDATIONS);

            /**
             * build the map from names in the references list
             */
            for (IonValue value : references) {
                // Non-struct entries are skipped; a later entry with the same name replaces an
                // earlier one in the map.
                if (value.p() == IonType.STRUCT) {
                    IonValue v = ((IonStruct) value).b(ValidationSymbols.NAME);
                    reference_map.put(((IonSymbol) v).a(), value);
                }
            }
            /**
             * Run the duplicate, field and cycle checks in turn, returning on the first failure
             */
            DuplicateChecker dChecker = new DuplicateChecker();
            FieldPresenceChecker fChecker = new FieldPresenceChecker();
            CycleDetector cChecker = new CycleDetector();
            boolean no_duplicates = dChecker.check(context, validation_rules, reference_map);
            if (!no_duplicates) {
                return no_duplicates;
            }
            boolean fields_ok = fChecker.check(context, validation_rules, reference_map);
            if (!fields_ok) {
                return fields_ok;
            }
            boolean no_cycles = cChecker.checkCycles(context, validation_rules, reference_map);
            // The cycle check runs last, so it only sees rules that already passed the duplicate
            // and field checks.
            return no_cycles;
        } catch (IOException ioe) {
            logger.error("Error while loading validations.ion file", ioe);
            return false;
        }
    }
}

/*
 * Runs the custom validation rules named in a schema type's "validate" annotation against an Ion
 * value, turning failures into TypeValidator violations, and then hands passing values to an
 * optional callback. The constructor requires a module in the given top level, and each annotation
 * entry names something that validateType later looks up in that same top level. Every rule gets
 * the shared ValidationContext, and the context's error list supplies the violation messages.
 * validateField resolves the component's referenced type and reuses the same path.
 */
package com.amazon.validation;

import com.amazon.ion.IonSexp;
import com.amazon.ion.IonValue;
import com.amazon.entity.LazyEntity;
import com.amazon.kfx.features.Pair;
import com.amazon.schema.Component;
import com.amazon.schema.SchemaType;
import com.amazon.schema.Path2;
import com.amazon.schema.Path3;
import com.amazon.S.transform.TypeValidator;
import com.amazon.t.ModuleException;
import com.amazon.t.ModuleRuntime;
import com.amazon.t.TopLevel;
import com.amazon.ion.IonSymbol;
import com.amazon.validation4.ValidationRule;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The custom validation class using {@link ValidationRule}
 *
 */
public class CustomValidator
    implements TypeValidator.UserValidator
{
    private final TopLevel config;
    private final ValidationContext context;
    private final ValidationCallback callback;
    private static final Logger logger = LogManager.getLogger(CustomValidator.class);

    /**
     * The config must be assigned before loadModules runs, because loadModules calls requireModule
     * on it; a ModuleException there aborts construction.
     */
    private CustomValidator(ValidationContext context, TopLevel config, ValidationCallback callback)
        throws IllegalStateException, ModuleException
    {
        this.config = config;
        loadModules();
        this.context = context;
        this.callback = callback;
    }

    /**
     * create a {@link CustomValidator}
     * @param context - {@link ValidationContext}
     * @return - Instance of {@link CustomValidator}
     * @throws IllegalStateException
     * @throws ModuleException
     */
    public static CustomValidator create(ValidationContext context)
        throws IllegalStateException, ModuleException
    {
        // Each call builds a fresh standard runtime and uses its default top level as the lookup
        // scope for rule names.
        return new CustomValidator(context, ModuleRuntime.standard().build().getDefaultTopLevel(), null);
    }

    /**
     * Create a {@link CustomValidator} with the given configuration.
     */
    public static CustomValidator createWithConfig(ValidationContext context, TopLevel config)
        throws IllegalStateException, ModuleException
    {
        return new CustomValidator(context, config, null);
    }

    /**
     * Create a {@link CustomValidator} with a callback supplied.
     * @param context - {@link ValidationContext}
     * @param callback - {@link ValidationCallback}
     * @return - Instance of {@link CustomValidator}
     * @throws IllegalStateException
     * @throws ModuleException
     */
    public static CustomValidator createWithCallback(ValidationContext context, ValidationCallback callback)
        throws IllegalStateException, ModuleException
    {
        return new CustomValidator(context, ModuleRuntime.standard().build().getDefaultTopLevel(), callback);
    }

    /**
     * Load {@link ValidationRule} available in the module
     *
     * @throws ModuleException
     */
    private void loadModules()
        throws ModuleException
    {
        // Requiring this module makes its bindings visible to the config.lookup calls in
        // validateType.
        config.requireModule("/kfx_validator/validation_modules");
    }

    @Override
    public boolean validateType(final SchemaType type, final IonValue data,
                                final Path3 typePath, final Path2 valuePath,
                                List<TypeValidator.Violation> violations,
                                TypeValidator validator)
    {
        // Types without a "validate" annotation run no rules; they go straight to the callback and
        // pass.
        IonValue value = type.getAnnotation("validate");
        if (value != null)
        {
            // The annotation must be an s-expression of entries, and each entry must itself be an
            // s-expression, since parseValidatorEntry casts it.
            IonSexp module = (IonSexp)value;

            for (IonValue mod: module)
            {
                final Pair<IonValue, String> moduleDesc = parseValidatorEntry(mod);
                final String className = moduleDesc.getSecond();
                // A missing name fails the value at once, with no violation added and no callback
                // run.
                if (className == null){
                    return false;
                }
                boolean moduleResult = true;
                try
                {
                    // A mapped object that is not a ValidationRule leaves moduleResult true, so the entry
                    // counts as passed.
                    Object mappedClass = config.lookup(className);
                    if (mappedClass instanceof ValidationRule)
                    {
                        final ValidationRule customValidationModule = (ValidationRule) mappedClass;
                        final LazyEntity entity = LazyEntity.fromData(data);
                        // The rule receives the wrapped data, the shared context and the entry's
                        // optional second element, which is null for a one-element entry.
                        moduleResult = customValidationModule.validate(entity, context, moduleDesc.getFirst());
                    }
                    if (!moduleResult)
                    {
                        // Every error held in the context at this moment becomes a violation
                        // tagged with the rule's class name. For example, two errors in the
                        // context yield two violations.
                        for (ValidationError ve : context.getErrors())
                        {
                            if (violations == null)
                            {
                                violations = new ArrayList<TypeValidator.Violation>();
                            }
                            logger.error("Failure from customValidation - " + mappedClass.getClass().getName());
                            violations.add(new TypeValidator.Violation(typePath, data, valuePath, mappedClass.getClass().getName(), ve.toString()));
                        }
                    }
                }
                catch (ModuleException e)
                {
                    // A lookup or module failure counts as a rule failure, and its violation names
                    // the looked-up name rather than a class.
                    moduleResult = false;
                    logger.error("Fusion exception from CustomValidator", e);
                    violations.add(new TypeValidator.Violation(typePath, data, valuePath, "CustomValidation - " + className, e.getMessage()));
                }

                if (!moduleResult) // stop at the first failing module
                {
                    // Later entries are neither looked up nor run. With entries (A) (B) (C) and B
                    // failing, C never runs and the callback is skipped.
                    return moduleResult;
                }
            }
        }

        // Reached only when every entry passed or when the type has no "validate" annotation.
        if (callback != null)
        {
            callback.visit(type, data, typePath, valuePath, validator, context);
        }

        return true;
    }

    /**
     * parse module validator to get config and para to module string.
     * @param para - whose config and module are needed
     * @return
     */
    private Pair<IonValue, String> parseValidatorEntry(IonValue para)
    {
        // ignore the 'sexp' type, just get the elements we need.
        final IonValue[] sexpParts = ((IonSexp)para).toArray();

        // The first element of the entry supplies the name string that becomes the pair's second
        // item.
        final IonValue configVal = sexpParts[0];
        // The argument is taken only when the entry has exactly two elements. An entry with one
        // element, or with three, gets null.
        final IonValue moduleRule = (sexpParts.length == 2)? sexpParts[1]: null;

        return Pair.of(moduleRule, ((IonSymbol)configVal).a());
    }

    @Override
    public boolean validateField(final Component component, final IonValue value,
                                 final Path3 typePath, final Path2 valuePath,
                                 final List<TypeValidator.Violation> violations,
                                 final TypeValidator validator)
    {
        // The component's reference is resolved first, so fields go through the same
        // annotation-driven checks as types.
        return validateType(component.getPath().resolveRef(), value, typePath, valuePath, violations, validator);
    }
}

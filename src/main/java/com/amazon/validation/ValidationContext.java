package com.amazon.validation;

import com.amazon.ion.IonStruct;
import com.amazon.ion.IonSystem;
import com.amazon.entity.EntityProvider;
import com.amazon.validation4.ValidationRule;

import java.util.ArrayList;
import java.util.List;

/**
 * Contextual object used by the validation process.
 *
 */
public class ValidationContext{
    private final IonSystem environment;
    private final EntityProvider yjFile;
    public final SkeletonRegistry skeleton;
    /**
     * One error list is shared by the whole run. CustomValidator turns everything in it into
     * violations, so errors left from one value show up again for later values unless clearErrors
     * is called.
     */
    private List<ValidationError> errors;
    private IonStruct  typeCache;

    private ValidationContext(IonSystem environment, EntityProvider yjFile, SkeletonRegistry skeleton){
        this.environment = environment;
        this.yjFile = yjFile;
        this.skeleton = skeleton;
        this.errors = new ArrayList<ValidationError>();
        this.typeCache = this.environment.u();
    }

    /**
     * Create an instance of {@link ValidationContext}
     * @param environment - {@link IonSystem}
     * @param yjFile - {@link EntityProvider}
     * @param skeleton - {@link SkeletonRegistry}
     * @return instance of {@link ValidationContext}
     */
    public static ValidationContext create(IonSystem environment, EntityProvider yjFile, SkeletonRegistry skeleton){
        return new ValidationContext(environment, yjFile, skeleton);
    }

    public IonSystem getEnvironment(){
        return this.environment;
    }

    public EntityProvider getYjFile(){
        return this.yjFile;
    }

    public SkeletonRegistry getSkeleton(){
        return this.skeleton;
    }

    public void addError(ValidationError error){
        this.errors.add(error);
    }

    public void clearErrors(){
        this.errors.clear();
    }

    public List<ValidationError> getErrors()
    {
        return this.errors;
    }

    public String formatErrors(){
        StringBuilder buffer = new StringBuilder();
        for(ValidationError v : errors){
            buffer.append(v.toString() + "\n");
        }

        return buffer.toString();
    }

    /**
     * Get the cache struct of the given custom validation module, creating it
     * on first use.
     * @param module the custom validation module.
     * @return the cache struct of the module.
     */
    public IonStruct getCache(ValidationRule module) {
        String className = module.getClass().getName();
        // Caches are keyed by class name, so every instance of the same module class shares one
        // struct for the life of this context.
        if (! typeCache.a((Object) className)) {
            typeCache.a(className, environment.u());
        }
        return (IonStruct) typeCache.b(className);
    }
}

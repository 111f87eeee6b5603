package com.amazon.t;

import com.amazon.ion.IonStruct;
import com.amazon.ion.IonText;
import com.amazon.ion.IonValue;
import com.amazon.ion.system.IonSystemBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A top level namespace of the module runtime. A module is the class-path resource PATH.ion: one
 * struct whose fields bind each name to the class of the object it stands for. requireModule(path) loads a
 * module and binds its names here; lookup(name) gives the object bound to a name.
 */
public final class TopLevel {

    private static final String MODULE_SUFFIX = ".ion";

    private final ClassLoader loader;
    private final Map<String, Object> bindings = new HashMap<>();

    TopLevel(ClassLoader loader) {
        this.loader = loader;
    }

    /**
     * Loads the module at the given path and binds each of its names to a new instance of the
     * class it names.
     */
    public void requireModule(String modulePath) throws ModuleException {
        // ClassLoader resource names take no leading slash, so "/a/b" loads "a/b.ion".
        String resource = (modulePath.startsWith("/") ? modulePath.substring(1) : modulePath) + MODULE_SUFFIX;
        IonValue module;
        try (InputStream in = loader.getResourceAsStream(resource)) {
            if (in == null) {
                throw new ModuleException("No module found at " + modulePath);
            }
            // Only the first top-level value is read and anything after it is ignored. An empty
            // resource gives null, which the struct check below rejects.
            Iterator<IonValue> values = IonSystemBuilder.standard().build().iterate(in);
            module = values.hasNext() ? values.next() : null;
        } catch (IOException e) {
            throw new ModuleException("Unable to read module " + modulePath, e);
        }
        if (!(module instanceof IonStruct)) {
            throw new ModuleException("Module " + modulePath + " is not a struct of bindings");
        }
        // Bindings are collected separately first, so a failing class leaves this top level
        // unchanged.
        Map<String, Object> loaded = new HashMap<>();
        for (IonValue binding : (IonStruct) module) {
            if (!(binding instanceof IonText)) {
                throw new ModuleException("Binding " + binding.getFieldName() + " of module " + modulePath + " names no class");
            }
            String className = ((IonText) binding).stringValue();
            try {
                // Each load initialises the class and makes a new instance through its no-argument
                // constructor. A name repeated in the struct keeps the last class given for it.
                loaded.put(binding.getFieldName(), Class.forName(className, true, loader).getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException | LinkageError e) {
                throw new ModuleException("Unable to create " + className + " bound to " + binding.getFieldName(), e);
            }
        }
        // Names loaded again replace their earlier bindings.
        bindings.putAll(loaded);
    }

    /**
     * The object bound to the name.
     */
    public Object lookup(String name) throws ModuleException {
        Object value = bindings.get(name);
        // An unknown name throws rather than returning null.
        if (value == null) {
            throw new ModuleException(name + " is not bound in this top level");
        }
        return value;
    }
}

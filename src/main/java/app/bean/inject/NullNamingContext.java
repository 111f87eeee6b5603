/*
 * An empty naming context that holds no bindings and never will. Every name-based operation ends
 * in one of two exceptions. Lookups, listings, unbind, rename and destroySubcontext all reach
 * lookup(String), which throws NameNotFoundException. Bind, rebind and createSubcontext throw
 * OperationNotSupportedException. The only mutable state is the environment table, which callers
 * change through addToEnvironment and removeFromEnvironment and read as a copy.
 */
package app.bean.inject;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NameClassPair;
import javax.naming.NameNotFoundException;
import javax.naming.NameParser;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;
import javax.naming.Binding;
import javax.naming.CompositeName;

/**
 * An empty naming context: nothing is bound in it, so every lookup fails and nothing can be
 * bound. Only its environment can be changed.
 */
final class NullNamingContext implements Context {
    /**
     * Keyed by property name; Hashtable rejects null keys and values with NullPointerException, so
     * addToEnvironment does too.
     */
    private final Hashtable<Object, Object> environment = new Hashtable<>();

    @Override
    public Object lookup(Name name) throws NamingException {
        // Each Name overload turns the name into its string form and delegates, so both forms fail
        // with the same message.
        return lookup(name.toString());
    }

    @Override
    public Object lookup(String name) throws NamingException {
        // The name becomes the exception's explanation text.
        throw new NameNotFoundException(name);
    }

    @Override
    public void bind(Name name, Object obj) throws NamingException {
        bind(name.toString(), obj);
    }

    @Override
    public void bind(String name, Object obj) throws NamingException {
        throw new OperationNotSupportedException("Cannot bind " + name + " in an empty context");
    }

    @Override
    public void rebind(Name name, Object obj) throws NamingException {
        // Rebind goes through bind, so replacing a binding fails exactly as creating one does.
        bind(name, obj);
    }

    @Override
    public void rebind(String name, Object obj) throws NamingException {
        bind(name, obj);
    }

    @Override
    public void unbind(Name name) throws NamingException {
        // Delegating to lookup makes unbinding any name report it as not found instead of
        // returning quietly.
        lookup(name);
    }

    @Override
    public void unbind(String name) throws NamingException {
        lookup(name);
    }

    @Override
    public void rename(Name oldName, Name newName) throws NamingException {
        // Only oldName is checked; lookup throws before newName would matter.
        lookup(oldName);
    }

    @Override
    public void rename(String oldName, String newName) throws NamingException {
        lookup(oldName);
    }

    @Override
    public NamingEnumeration<NameClassPair> list(Name name) throws NamingException {
        return list(name.toString());
    }

    @Override
    public NamingEnumeration<NameClassPair> list(String name) throws NamingException {
        throw new NameNotFoundException(name);
    }

    @Override
    public NamingEnumeration<Binding> listBindings(Name name) throws NamingException {
        return listBindings(name.toString());
    }

    @Override
    public NamingEnumeration<Binding> listBindings(String name) throws NamingException {
        throw new NameNotFoundException(name);
    }

    @Override
    public void destroySubcontext(Name name) throws NamingException {
        // As with unbind, the lookup always throws NameNotFoundException.
        lookup(name);
    }

    @Override
    public void destroySubcontext(String name) throws NamingException {
        lookup(name);
    }

    @Override
    public Context createSubcontext(Name name) throws NamingException {
        return createSubcontext(name.toString());
    }

    @Override
    public Context createSubcontext(String name) throws NamingException {
        throw new OperationNotSupportedException("Cannot create " + name + " in an empty context");
    }

    @Override
    public Object lookupLink(Name name) throws NamingException {
        // Links get no special treatment, so this fails the same way lookup does.
        return lookup(name);
    }

    @Override
    public Object lookupLink(String name) throws NamingException {
        return lookup(name);
    }

    @Override
    public NameParser getNameParser(Name name) {
        // The parser ignores the name argument and builds a CompositeName from the string;
        // malformed text gives InvalidNameException, which is a NamingException.
        return CompositeName::new;
    }

    @Override
    public NameParser getNameParser(String name) {
        return CompositeName::new;
    }

    @Override
    public Name composeName(Name name, Name prefix) throws NamingException {
        // The prefix is cloned because addAll changes the Name it is called on; prefix "a" with
        // name "b/c" gives "a/b/c" and leaves the caller's prefix as "a".
        return ((Name) prefix.clone()).addAll(name);
    }

    @Override
    public String composeName(String name, String prefix) throws NamingException {
        // Both strings are parsed as composite names, joined, then turned back to text.
        return composeName(new CompositeName(name), new CompositeName(prefix)).toString();
    }

    @Override
    public Object addToEnvironment(String propName, Object propVal) {
        // Returns the previous value of the property, or null when it was not set.
        return environment.put(propName, propVal);
    }

    @Override
    public Object removeFromEnvironment(String propName) {
        return environment.remove(propName);
    }

    @Override
    public Hashtable<?, ?> getEnvironment() {
        // A copy, so changes to the returned table do not reach this context's environment.
        return (Hashtable<?, ?>) environment.clone();
    }

    @Override
    public void close() {
    }

    @Override
    public String getNameInNamespace() {
        return "";
    }
}

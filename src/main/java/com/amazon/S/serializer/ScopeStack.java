package com.amazon.S.serializer;

import com.amazon.S.format.SdlFormat;
import java.util.HashSet;
import java.util.Set;
import java.util.Stack;

/**
 * A scope stack tracks the schemas being read so that names within them resolve properly.
 *
 * Within a schema, we can refer to its declared names without qualification.
 *
 * So for example, a scope named com.aws that declares Blob will translate a reference
 * to Blob into com.aws.Blob.
 */
class ScopeStack {
    public SdlFormat currentNamespace() {
        if (this.scopes.empty()) {
            return null;
        }

        return this.scopes.peek().getNamespace();
    }

    public String currentName() {
        if (this.scopes.empty()) {
            return null;
        }

        return this.scopes.peek().getName();
    }

    public boolean isDeclared(String symbol) {
        if (this.scopes.empty()) {
            return false;
        }

        return this.scopes.peek().getNames().contains(symbol);
    }

    /**
     * Only names declared in the innermost scope are prefixed; outer scopes are never consulted,
     * and other symbols are returned unchanged.
     */
    public String qualify(String symbol) {
        if (this.scopes.empty()) {
            return symbol;
        }

        if (this.isDeclared(symbol)) {
            return this.currentName() + "." + symbol;
        }

        return symbol;
    }

    /**
     * Scopes nest; every enter must be paired with an exit so later names are not qualified with a
     * stale scope.
     */
    public void enter(SdlFormat namespace, String name, Set<String> names) {
        ScopeEntry entry = new ScopeEntry(namespace, name, names);
        this.scopes.push(entry);
    }

    /**
     * Exiting with no open scope returns null instead of throwing.
     */
    public ScopeEntry exit() {
        if (this.scopes.empty()) {
            return null;
        }

        return this.scopes.pop();
    }

    public ScopeEntry top() {
        if (this.scopes.empty()) {
            return null;
        }

        return this.scopes.peek();
    }

    public boolean isEmpty() {
        return this.scopes.empty();
    }

    /**
     * An entry contains the metadata for the current scope.
     */
    public static class ScopeEntry {
        public SdlFormat getNamespace() {
            return namespace;
        }

        public String getName() {
            return name;
        }

        public Set<String> getNames() {
            return names;
        }

        public ScopeEntry(SdlFormat namespace, String name, Set<String> names) {
            this.namespace = namespace;
            this.name = name;
            // The names are copied, so later changes to the caller's set do not affect this scope.
            this.names.addAll(names);
        }

        private SdlFormat namespace;
        private String name;
        private Set<String> names = new HashSet<String>();
    }

    private Stack<ScopeEntry> scopes = new Stack<ScopeEntry>();

    public SdlFormat current() {
        return currentNamespace();
    }

    public SdlFormat peek() {
        return currentNamespace();
    }

    public String resolve(String symbol) {
        return qualify(symbol);
    }

    public void push(SdlFormat namespace, String name, Set<String> names) {
        enter(namespace, name, names);
    }

    public ScopeEntry pop() {
        return exit();
    }
}

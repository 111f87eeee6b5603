/*
 * Holds scoped factories for one provider build, keyed by configuration path. Shared-scope entries
 * are wrapped in SingletonValue with FACTORY scope, and instance-scope entries in
 * SingletonValueFactory. FactoryBuilder checks the get methods before creating and calls the add
 * methods after, so a path seen twice in one build reuses the same wrapper.
 */
package app.bean.inject;

import java.util.HashMap;
import java.util.Map;

final class ScopeRegistry {
    private final Map sharedScopes = new HashMap();
    private final Map instanceScopes = new HashMap();

    public ScopeRegistry() {

    }

    public ValueSource getSharedScope(String scopePath) {
        return (ValueSource) sharedScopes.get(scopePath);
    }

    public ValueSource getInstanceScope(String scopePath) {
        return (ValueSource) instanceScopes.get(scopePath);
    }

    public ValueSource addSharedScope(String scopePath, ValueSource scoped) {
        // Replaces any earlier entry for the path and returns the wrapper the caller should use in
        // place of the raw factory.
        final ValueSource ret = new SingletonValue(scoped, ValueScope.FACTORY);
        sharedScopes.put(scopePath, ret);
        return ret;
    }

    public ValueSource addInstanceScope(String scopePath, ValueSource scoped) {
        final ValueSource ret = new SingletonValueFactory(scoped);
        instanceScopes.put(scopePath, ret);
        return ret;
    }
}

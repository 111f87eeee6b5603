package config.loader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * One node in the hierarchical configuration tree.
 *
 * <p>Nodes carry an optional {@link ValueStore} and arbitrary children, so the
 * same structure supports both leaf values and nested config groups. Change
 * events of a node are passed to its own listeners and those of every ancestor.
 */
class ConfigNode {
    private ValueStore value = null;
    Map children = new HashMap();
    private List listeners;
    private ConfigNode parent;

    /**
     * Creates a node attached to a parent, if any.
     *
     * @param p
     *            the parent node, or {@code null} for the root
     */
    ConfigNode(ConfigNode p) {
        parent = p;
    }

    /**
     * Returns the descendant addressed by {@code name}.
     *
     * @param name
     *            the key path
     * @param make
     *            {@code true} to create missing nodes
     * @return the node, or {@code null} when absent and not created
     */
    ConfigNode child(String name, boolean make) {
        return child(new KeyPath(name), make);
    }

    /**
     * Returns the descendant addressed by a key path.
     *
     * @param k
     *            the key path to walk
     * @param make
     *            {@code true} to create missing nodes along the way
     * @return the addressed node, or {@code null} when missing and not created
     */
    ConfigNode child(KeyPath k, boolean make) {
        String childToFind = k.next();
        ConfigNode child = (ConfigNode) children.get(childToFind);
        if (child == null) {
            if (!make) {
                return null;
            }
            child = new ConfigNode(this);
            children.put(childToFind, child);
        }
        if (k.hasNext()) {
            return child.child(k, make);
        }
        return child;
    }

    /**
     * Finds every descendant under a wildcard-aware key.
     *
     * @param k
     *            the key path to resolve
     * @return the matching nodes
     */
    List find(String k) {
        KeyPath keyPath = new KeyPath(k);
        List list = new LinkedList();
        collectMatches(keyPath, list);
        return list;
    }

    /**
     * Collects matching descendants for one key path segment.
     *
     * @param k
     *            the current key path segment sequence
     * @param found
     *            the accumulator for matching nodes
     */
    private void collectMatches(KeyPath k, List found) {
        String childToFind = k.next();
        if (childToFind.equals("*")) {
            // Wildcard segment: every child matches
            Collection childValues = children.values();
            for (Iterator i = childValues.iterator(); i.hasNext();) {
                ConfigNode child = (ConfigNode) i.next();
                if (k.hasNext()) {
                    child.collectMatches(k.copy(), found);
                } else {
                    found.add(child);
                }
            }
        } else {
            ConfigNode c = (ConfigNode) children.get(childToFind);
            if (c != null) {
                if (k.hasNext()) {
                    c.collectMatches(k, found);
                } else {
                    found.add(c);
                }
            }
        }
    }

    /**
     * Collects the value store of this node and of every descendant into
     * {@code v}.
     *
     * @param v
     *            the accumulator for collected value stores
     */
    void collect(List v) {
        ValueStore value = this.getValue();
        if (value != null) {
            v.add(value);
        }
        Collection childValues = children.values();
        for (Iterator i = childValues.iterator(); i.hasNext();) {
            ConfigNode child = (ConfigNode) i.next();
            child.collect(v);
        }
    }

    /**
     * Stores a value on this node and notifies listeners.
     *
     * @param v
     *            the value to store
     * @param k
     *            the key to store under
     * @param s
     *            the value source
     */
    void put(Object v, String k, String s) {
        value.put(v, k, s);
        notifyChanged();
    }

    /**
     * Puts a value in front of this node's value and notifies listeners.
     */
    void prepend(Object v, String k, String s) {
        value.prepend(v, k, s);
        notifyChanged();
    }

    /**
     * Removes a value from this node and notifies listeners.
     *
     * @param v
     *            the value to remove
     * @param k
     *            the key to remove
     * @param s
     *            the source to match
     */
    void remove(Object v, String k, String s) {
        value.remove(v, k, s);
        notifyChanged();
    }

    /**
     * Replaces this node's value store and notifies listeners.
     *
     * @param value
     *            the replacement value store
     */
    void setValue(ValueStore value) {
        this.value = value;
        notifyChanged();
    }

    /**
     * Returns this node's value store.
     *
     * @return the value store, or {@code null} when none is set
     */
    ValueStore getValue() {
        return value;
    }

    /**
     * Appends this node's stored value and those of its descendants to a
     * buffer.
     *
     * @param s
     *            the destination buffer
     */
    void appendTo(StringBuffer s) {
        if (value != null) {
            value.appendTo(s);
        }
        Object[] vals = children.values().toArray();
        for (Object val : vals) {
            ConfigNode child = (ConfigNode) val;
            child.appendTo(s);
        }
    }

    /**
     * Registers a value listener for this node.
     *
     * @param l
     *            the listener to register
     */
    public void addListener(ValueListener l) {
        if (listeners == null) {
            listeners = new ArrayList(2);
        }
        listeners.add(l);
    }

    /**
     * Removes a previously registered value listener.
     *
     * @param l
     *            the listener to remove
     */
    public void removeListener(ValueListener l) {
        if (listeners != null) {
            listeners.remove(l);
        }
    }

    /**
     * Notifies listeners that this node's value changed.
     */
    private void notifyChanged() {
        // The event carries the third part of the split key
        String[] keyPgm = BrazilConfig.splitKey(value.getKey());
        notifyListeners(new ConfigValue(this, keyPgm[2]));
    }

    /**
     * Notifies listeners for this node and its ancestors.
     *
     * @param cv
     *            the change event to dispatch
     */
    private void notifyListeners(ConfigValue cv) {
        if (parent != null) {
            parent.notifyListeners(cv);
        }
        if (listeners != null) {
            for (Iterator i = listeners.iterator(); i.hasNext();) {
                ((ValueListener) i.next()).onValueChanged(cv);
            }
        }
    }
}

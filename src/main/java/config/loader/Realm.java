package config.loader;

/**
 * Immutable objects used to represent a security realms..
 */
public class Realm
{
    static final String VALID_REALMS_KEY = "FLRealmSet.ValidRealms";
    public static final Realm ANY_REALM = Realm.ofName("*");
    private final String name;

    /**
     * Package-private factory that skips the null check of the public constructor; ANY_REALM uses
     * it to build the "*" realm.
     */
    static Realm ofName(String name) {
        return new Realm(name,true);
    }

    private Realm(String name, boolean unchecked) {
        this.name = name;
    }

    /**
     * Create a realm object.
     * @param name The realm name - never null.
     * @throws ConfigException If name is null.
     */
    public Realm(String name) {
        if (null == name) {
            throw new ConfigException("Null realm name specified to Realm constructor");
        }
        this.name = name;
    }

    @Override
    public boolean equals(Object o) {
        // Equality depends only on the name, so two Realm objects with the same name are equal and
        // share a hash code.
        return this==o || (o instanceof Realm) && ((Realm)o).getName().equals(this.name);
    }
    @Override
    public int hashCode() { return name.hashCode(); }
    /**@return The realm name - never null.*/
    public String getName() { return name; }

    /**
     * @return A more human friendly format of this realm, currently the same as getName()'s.
     */
    @Override
    public String toString() {
        return getName();
    }
}

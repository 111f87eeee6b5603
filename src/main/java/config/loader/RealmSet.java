package config.loader;

import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Realms are objects - probably of type Realm - that are used to represent
 * a security realm.
 */
public class RealmSet
{
    private static final Logger LOG = LogManager.getLogger(RealmSet.class);
    private final Realm[] realms;

    private static final String KEY_PREFIX ="FLRealmSet.";


    /**
     * Construct a RealmSet from the realm names configured under
     * FLRealmSet.&lt;name&gt;. The set "Universal" always contains only the "*" realm.
     * @param name the realm set name
     */
    public RealmSet(String name) {
        final Vector vect = (Vector)AppEnvironment.getObject(KEY_PREFIX+name);

        // "Universal" is checked before the missing-key test, so this set never needs a
        // configuration entry and ignores one if present.
        if (name.equals("Universal")) {
            if (vect!=null) {
                LOG.warn(KEY_PREFIX+"Universal present in configuration, but is special cased in the code to contain \""+Realm.ANY_REALM.getName()+"\"");
            }
            realms=new Realm[1];
            realms[0]=Realm.ANY_REALM;
            return;
        }
        if (vect==null) {
            throw new ConfigException("Requested realm set for key "+name+" not found");
        }
        // An empty configured vector gives an empty array rather than an error.
        realms=new Realm[vect.size()];
        for (int i=0;i<realms.length;i++) {
            // Each vector element is taken as a node key and the node is resolved from the
            // application environment.
            realms[i]=AppEnvironment.getNode((String)vect.elementAt(i));
        }
    }

    /**
     * Returns a copy so callers cannot replace entries of this set's array.
     */
    public Realm[] getRealms() { return realms.clone(); }
}

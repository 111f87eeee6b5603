package app.bean.inject;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;

/**
 * JNDI initial context factory that returns a context without lookup support.
 */
//CLOVER:OFF
public final class JndiContextFactory implements InitialContextFactory
{
    /**
     * Ignores the environment and always returns a fresh NullNamingContext.
     */
    @Override
    public Context getInitialContext(Hashtable env) throws NamingException {
        return new NullNamingContext();
    }
}
//CLOVER:ON

package app.bean.inject;

/**
 * Objects created from the configuration that implement this interface
 * receive their instance name and an initialization callback.
 */
public interface Configurable {

    /**
     * Called to initialize optional instance name
     * Used by bean injection.
     */
    void setInstanceName(String name);
    
    /**
     * Called after properties have been initialized
     */
    void initialize() throws Exception;
}

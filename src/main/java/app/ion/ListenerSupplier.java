package app.ion;

/**
 * Supplies a {@link CloseListener} for each run of a deferred task.
 */
public interface ListenerSupplier {

    /**
     * This is called once for each run, so each run gets a listener of its own.
     */
    public CloseListener createListener();
}

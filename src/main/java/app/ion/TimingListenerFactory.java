package app.ion;

/**
 * Supplies a new {@link TimingListener} for the given name.
 */
public class TimingListenerFactory implements ListenerSupplier {

    private final String name;
    
    public TimingListenerFactory(String name) {
        this.name = name;
    }
    
    public TimingListener createTimingListener() {
        // Each call makes a new listener with its own start time.
        return new TimingListener(name);
    }
    
    @Override
    public CloseListener createListener() {
        return createTimingListener();
    }

}

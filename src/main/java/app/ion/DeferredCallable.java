/*
 * Runs a computation with listeners around it: call() asks each added supplier for a new listener,
 * runs compute(), then, whether compute returned or threw, hands one new metrics instance from the
 * factory to every listener in the order the suppliers were added, and closes it.
 */
package app.ion;

import com.amazon.coral.metrics.Metrics;
import com.amazon.coral.metrics.MetricsFactory;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Computes a result; listeners are created from the suppliers before it runs
 * and are handed a new metrics instance once it finishes.
 */
public abstract class DeferredCallable<T> implements Callable<T> {

    private final MetricsFactory metrics; 
    
    private final List<ListenerSupplier> suppliers = new LinkedList<>();
    
    public DeferredCallable(MetricsFactory metrics) {
        this.metrics = metrics;
    }
    
    public DeferredCallable<T> addSupplier(ListenerSupplier supplier) {
        this.suppliers.add(supplier);
        return this;
    }
    
    @Override
    public T call() {
        // Listeners are created before compute runs, so a listener that starts timing when
        // constructed, such as TimingListener, measures the compute itself.
        List<CloseListener> listeners = new ArrayList<>(this.suppliers.size());
        for (ListenerSupplier supplier : this.suppliers) {
            listeners.add(supplier.createListener());
        }
        try {
            return this.compute();
        } finally {
            // All listeners share one metrics instance, and it is closed only after the last of
            // them has recorded.
            Metrics _record = metrics.newMetrics();
            for (CloseListener listener : listeners) {
                listener.onClose(_record);
            }
            _record.close();
        }
        
    }
    
    protected abstract T compute();
    
}

package app.ion;

import com.amazon.coral.metrics.Metrics;
import com.amazon.coral.metrics.MetricsFactory;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Runs a body of work; listeners are created from the suppliers before it runs
 * and are handed a new metrics instance once it finishes.
 */
public abstract class DeferredCloser {

    private final MetricsFactory metrics; 
    
    private final List<ListenerSupplier> suppliers = new LinkedList<>();
    
    public DeferredCloser(MetricsFactory metrics) {
        this.metrics = metrics;
    }
    
    public DeferredCloser addSupplier(ListenerSupplier supplier) {
        this.suppliers.add(supplier);
        return this;
    }
    
    public void execute() {
        // Listeners are created before the body runs, so a timing listener starts its clock before
        // the work begins.
        List<CloseListener> listeners = new ArrayList<>(this.suppliers.size());
        for (ListenerSupplier supplier : this.suppliers) {
            listeners.add(supplier.createListener());
        }
        try {
            executeBody();
        } finally {
            // A new metrics record is made for each run and closed once all the listeners have
            // written to it.
            Metrics _record = metrics.newMetrics();
            for (CloseListener listener : listeners) {
                listener.onClose(_record);
            }
            _record.close();
        }
        
    }
    
    protected abstract void executeBody();
    
}

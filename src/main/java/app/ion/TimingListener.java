package app.ion;

import javax.measure.unit.SI;
import javax.measure.unit.Unit;

/**
 * Starts timing on construction and records the elapsed milliseconds
 * under its name on close.
 */
public class TimingListener implements CloseListener {
   
    private static final Unit<?> metric = 
            SI.MILLI(SI.SECOND);

    private final String name; 
    
    private final long startTime;
    
    /**
     * Start the timer immediately.
     * @param name the metric name.
     */
    public TimingListener(String name) {
        // The clock starts when the listener is constructed, which happens before the work runs.
        this.startTime = System.currentTimeMillis();
        this.name = name;
    }
    
    @Override
    public void onClose(com.amazon.coral.metrics.Metrics recorder) {
        long endTime = System.currentTimeMillis();
        
        // The value recorded is the elapsed time in wall-clock milliseconds.
        recorder.addTime(this.name, endTime - this.startTime, metric);
    }
}

/*
 * Records one property listing every memory pool of the connected JVM with its current used and
 * maximum size in whole megabytes. The pool names are queried on the first call and reused. Each
 * call reads every pool's name, with spaces removed, and its usage.
 */
package com.amazon.coral.metrics.system;

import java.util.Set;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.openmbean.CompositeDataSupport;

import com.amazon.coral.metrics.MetricRecorder;

public class MemoryPoolCollector implements MetricCollector {
    private Set<ObjectName> memoryPoolNames;

    @Override
    public void collect(final MetricRecorder metricRecorder,
        final MBeanServerConnection mBeanServerConnection) throws Throwable {
        if (memoryPoolNames == null ) {
            memoryPoolNames =
                 mBeanServerConnection.queryNames(new ObjectName("java.lang:type=MemoryPool,*"), null);
        }
        StringBuilder pools = new StringBuilder();
        for (ObjectName pool : memoryPoolNames) {
          String name = ((String) mBeanServerConnection.getAttribute(pool, "Name")).replace(" ","");
          CompositeDataSupport usage = (CompositeDataSupport)
              mBeanServerConnection.getAttribute(pool, "Usage");
          long used = ((Long) usage.get("used")) / (1024*1024);
          long max = ((Long) usage.get("max")) / (1024*1024);
          // Each entry looks like "Metaspace#C/40/0/Mb,"; sizes are truncated, and a max of -1,
          // meaning no limit, shows as 0.
          pools.append(name).append("#C/").append(used).append('/').append(max).append("/Mb,");
        }
        // Replaces the trailing comma of the last entry with a semicolon to end the list.
        pools.replace(pools.length() - 1, pools.length(), ";");
        metricRecorder.recordProperty("MemoryPool", pools);
    }
}

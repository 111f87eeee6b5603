/*
 * Ordered chain of LogEventProcessor steps run on every event before it is written. Each step
 * receives the previous step's output, and a null from any step drops the event. The defaultPolicy
 * flag separates the empty fallback from createDefault from policies built by the configuration or
 * by createEmpty.
 */
package com.amazon.rolling;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.config.plugins.Plugin;
import org.apache.logging.log4j.core.config.plugins.PluginElement;
import org.apache.logging.log4j.core.config.plugins.PluginFactory;

@Plugin(name = "ThrottlingPolicy", category = "Core", elementType = "ThrottlingPolicy", printObject = true)
public class ThrottlingPolicy {

    private final List<LogEventProcessor> processors;
    private final boolean defaultPolicy;

    private ThrottlingPolicy(List<LogEventProcessor> processors, boolean defaultPolicy) {
        // The list is copied into an ArrayList because Arrays.asList and emptyList are fixed-size
        // and addProcessor needs a growable list.
        this.processors = new ArrayList<>(processors);
        this.defaultPolicy = defaultPolicy;
    }

    static ThrottlingPolicy createDefault() {
        return new ThrottlingPolicy(Collections.emptyList(), true);
    }

    public static ThrottlingPolicy createEmpty() {
        return new ThrottlingPolicy(Collections.emptyList(), false);
    }

    public List<LogEventProcessor> getProcessors() {
        // This is a read-only view, not a snapshot, so processors added later show up in a
        // previously returned list.
        return Collections.unmodifiableList(this.processors);
    }

    public void addProcessor(LogEventProcessor processor) {
        processors.add(processor);
    }

    public boolean isDefaultPolicy() {
        return defaultPolicy;
    }

    /**
     * With no processors the event passes through unchanged. With processors A then B, B sees
     * whatever A returned, and if A returns null, B is never called.
     */
    LogEvent processEvent(LogEvent event) {
        for (LogEventProcessor processor : processors) {
            event = processor.process(event);
            if (event == null) {
                return null; // processing should stop
            }
        }
        return event;
    }

    @PluginFactory
    public static ThrottlingPolicy createFromProcessors(@PluginElement(LogEventProcessor.PLUGIN_NAME) LogEventProcessor[] processors) {
        // A policy declared without processor elements gets an empty chain that passes every event
        // through.
        return new ThrottlingPolicy(processors == null ? Collections.emptyList() : Arrays.asList(processors), false);
    }
}

package com.amazon.kfx.serdes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

/**
 * Holds handlers by priority; handlers can be registered with different priority levels.
 */
public class PriorityHandlerMap {
    /**
     * TreeMap keeps priorities sorted, which is what lets ceilingKey find the nearest level. Each
     * list holds handlers in registration order and is never empty.
     */
    private final NavigableMap<Integer, List<Handler>> handlers;
    /**
     * This value is only stored and returned here; nothing in this class reads it.
     */
    private boolean flag = false;

    public PriorityHandlerMap() {
        this.handlers = new TreeMap<>();
    }

    /**
     * Adding the same handler twice at one priority stores it twice.
     */
    public void register(final int priority, final Handler handler) {
        List<Handler> currentHandlers = handlers.get(priority);
        if (currentHandlers == null) {
            currentHandlers = new ArrayList<Handler>();
        }
        currentHandlers.add(handler);
        // The put is needed only when the list is new, since an existing list was already changed
        // in place.
        handlers.put(priority, currentHandlers);
    }

    /**
     * The map view is read-only, but the lists inside it are the live ones and can still be
     * changed through it.
     */
    public Map<Integer, List<Handler>> getHandlers() {
        return Collections.unmodifiableMap(handlers);
    }
    //Returns the first handler at the lowest priority level not below the given one; first means added first
    public Handler findHandler(final int priority) {
        // ceilingKey returns the smallest priority at or above the requested one. With levels 1
        // and 5, asking for 3 gives the first handler at level 5. Asking for 6 gives null.
        if (handlers.ceilingKey(priority) != null) {
            // get(0) is safe because register never stores an empty list.
            return handlers.get(handlers.ceilingKey(priority)).get(0);
        }
        return null;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public boolean getFlag() {
        return flag;
    }
}

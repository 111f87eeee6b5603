package com.amazon.coral.leak;

/**
 * A record of an access to, or an event on, a tracked resource. Records form a linked
 * list whose head is the newest record.
 */
final class AccessRecord {
    private static final StackTraceElement[] EMPTY_STACK = new StackTraceElement[0];

    private final Object resource;
    private final Object detail;
    private final StackTraceElement[] stackTrace;
    final AccessRecord next;
    final int depth;

    /**
     * Creates a record with the given details and the stack trace of the access.
     */
    AccessRecord(final Object stateDetail, final AccessRecord next, final StackTraceElement[] stack) {
        this.resource = stateDetail;
        this.detail = null;
        this.stackTrace = stack;
        this.next = next;
        // Depth counts the records below this one, so a fresh list starts at 0. ADVANCED compares
        // it with the limit when thinning.
        this.depth = (next == null) ? 0 : next.depth + 1;
    }

    /**
     * Creates a record of an event and its data, without a stack trace.
     */
    AccessRecord(final Object data, final Object detail, final AccessRecord next) {
        this.resource = data;
        this.detail = detail;
        this.stackTrace = EMPTY_STACK;
        this.next = next;
        this.depth = (next == null) ? 0 : next.depth + 1;
    }

    StackTraceElement[] getStackTrace() {
        return stackTrace;
    }

    String describe() {
        // A null resource, as recorded by recordRelease, describes as empty, so only its stack is
        // printed.
        if (resource == null) {
            return "";
        }
        if (detail != null) {
            return resource + ": " + detail;
        }
        if (resource instanceof Describable) {
            return ((Describable)resource).describe();
        }
        return resource.toString();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        final String desc = describe();
        if (!desc.isEmpty()) {
            sb.append(desc).append('\n');
        }
        if (stackTrace.length > 0) {
            sb.append(formatStack(stackTrace));
        }
        return sb.toString();
    }

    static String formatStack(final StackTraceElement[] trace) {
        final StringBuilder sb = new StringBuilder();
        boolean skipped = false;
        for (final StackTraceElement e : trace) {
            final String cls = e.getClassName();
            final String mthd = e.getMethodName();
            // Reflection, proxy and this package's own frames are collapsed, so a run of them
            // prints one placeholder line.
            if (cls.startsWith("sun.reflect")
                    || "java.lang.reflect.Method".equals(cls) && "invoke".equals(mthd)
                    || "java.lang.reflect.Constructor".equals(cls) && "newInstance".equals(mthd)
                    || cls.startsWith("com.sun.proxy.$Proxy")
                    // Skip frames from this package itself.
                    || cls.startsWith("com.amazon.coral.leak.")) {
                skipped = true;
            } else {
                // The placeholder comes before the next visible frame, so skipped frames at the
                // end of the trace print nothing.
                if (skipped) {
                    sb.append("\t<skipped internal methods>\n");
                    skipped = false;
                }
                sb.append('\t').append(e).append('\n');
            }
        }
        return sb.toString();
    }
}

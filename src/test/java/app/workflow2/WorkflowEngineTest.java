/*
 * Runs small plans written as s-expressions through WorkflowEngine. The activities are lambdas
 * kept in the tasks map and found by name through the Dispatcher. Each activity passes its result
 * on with listener.onStart, or ends the run with listener.onComplete(error). For each plan, run
 * builds a new engine, schedules the plan, starts it under the id "wf", takes that workflow's
 * result and waits until the engine is idle before returning the result.
 */
package app.workflow2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.context.ScopedContext;
import app.media.Converter;
import app.workflow.Scheduler;
import app.workflow.Task;
import com.amazon.coral.metrics.ReporterProvider;
import com.amazon.coral.metrics.format.NoOpReporterFactory;
import com.amazon.ion.IonSexp;
import com.amazon.ion.IonStruct;
import com.amazon.ion.IonSystem;
import com.amazon.ion.system.IonSystemBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class WorkflowEngineTest {
    private final Map<String, Task> tasks = new HashMap<>();
    private final IonSystem ion = IonSystemBuilder.standard().build();
    /**
     * Two threads, so the items of a forEach can run at the same time and finish in any order.
     * Each test's pool is shut down after that test.
     */
    private final ExecutorService pool = Executors.newFixedThreadPool(2);

    /** Looks the activities up by name, gathers the results of a forEach into a list and ends a failed workflow with its error. */
    private final Dispatcher activities = new Dispatcher() {
        @Override
        public Task lookup(String key) {
            return tasks.get(key);
        }

        @Override
        public Object dispatch(Object token, Object[] closure) {
            return new ArrayList<>(Arrays.asList(closure));
        }

        @Override
        public Object route(Object token, Object value) {
            return null;
        }

        @Override
        public Object dispatchError(Object in, Throwable ex) {
            // The error itself becomes the workflow's result, which is why the failure tests
            // compare run's return value with the exception.
            return ex;
        }
    };

    @AfterEach
    void stop() {
        pool.shutdown();
    }

    private Object run(String plan, Object input) throws Exception {
        IonStruct config = (IonStruct) ion.singleValue("{ maxActiveWorkflows: 10, blockOnFull: false }");
        Scheduler engine = new WorkflowEngine(new NoStore(), config, ion, activities,
                pool, new ScopedContext(new ReporterProvider(new NoOpReporterFactory())));
        engine.complete(engine.schedule("Plan", (IonSexp) ion.singleValue(plan)), input, "wf", 30000L);
        Object out = engine.take("wf");
        engine.awaitIdle();
        return out;
    }

    @Test
    void runsAPlanOfTwoActivitiesInOrder() throws Exception {
        tasks.put("A", (in, listener) -> listener.onStart(in + "+A"));
        tasks.put("B", (in, listener) -> listener.onStart(in + "+B"));
        // The input "in" goes to A, which gives "in+A", and that result goes to B, which gives
        // "in+A+B".
        assertEquals("in+A+B", run("(do A B)", "in"));
    }

    @Test
    void forEachRunsTheBodyOnEveryItemAndSynchronizeGathersThem() throws Exception {
        tasks.put("Split", (in, listener) -> listener.onStart(new ArrayList<>(Arrays.asList(1, 2, 3))));
        tasks.put("Twice", (in, listener) -> listener.onStart((Integer) in * 2));
        tasks.put("Sum", (in, listener) -> {
            // Twice can run on both pool threads, so the gathered list may arrive in any order.
            // Sorting a copy makes the text stable: 1, 2, 3 doubled gives "[2, 4, 6]".
            List<Integer> values = new ArrayList<>((List<Integer>) in);
            Collections.sort(values);
            listener.onStart(values.toString());
        });
        assertEquals("[2, 4, 6]", run("(do (forEach Split Twice) (synchronize) Sum)", "in"));
    }

    @Test
    void aFailingActivityEndsTheWorkflowWithItsError() throws Exception {
        RuntimeException boom = new RuntimeException("boom");
        tasks.put("A", (in, listener) -> listener.onStart(in));
        tasks.put("Fail", (in, listener) -> listener.onComplete(boom));
        tasks.put("Never", (in, listener) -> listener.onStart("reached"));
        // Fail ends the workflow with boom, so Never does not run. Had it run, the result would be
        // "reached".
        assertEquals(boom, run("(do A Fail Never)", "in"));

        tasks.put("Throws", (in, listener) -> {
            throw new IllegalStateException("thrown");
        });
        // An activity that throws instead of calling the listener ends the workflow the same way,
        // with the thrown exception as its result.
        assertTrue(run("(do Throws Never)", "in") instanceof IllegalStateException);
        // Unbound is not in tasks, so lookup returns null and run fails with a RuntimeException
        // instead of returning a result.
        assertThrows(RuntimeException.class, () -> run("(do A Unbound)", "in"));
    }

    /** The engine requires a store; these plans never save their state. */
    private static final class NoStore implements Converter {
        @Override
        public IonStruct transform(IonStruct request) {
            return null;
        }

        @Override
        public IonStruct reverse(IonStruct request) {
            return null;
        }

        @Override
        public IonStruct render(long contentLength, int width, int height, int bitsPerPixel, IonStruct useful,
                boolean isRGB) {
            return null;
        }

        @Override
        public IonStruct load(String url) {
            return null;
        }

        @Override
        public boolean isReady() {
            return false;
        }
    }
}

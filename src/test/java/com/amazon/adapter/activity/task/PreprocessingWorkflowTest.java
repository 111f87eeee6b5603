/*
 * Runs a three-activity plan through WorkflowEngine. PWPA splits the input payload on commas into
 * part messages, forEach runs PA once per part, synchronize waits for all parts, and PSA receives
 * every part's message in one list. The value taken back under the workflow name is either PSA's
 * message or the exception a step threw. Each test builds its own registry and engine over the
 * shared pool, which is shut down after the test.
 */
package com.amazon.adapter.activity.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import app.context.ScopedContext;
import app.workflow.Scheduler;
import app.workflow2.WorkflowEngine;
import com.amazon.adapter.workflow.activity.transform.ActivityMessage;
import com.amazon.coral.metrics.ReporterProvider;
import com.amazon.coral.metrics.format.NoOpReporterFactory;
import com.amazon.ion.IonSexp;
import com.amazon.ion.IonStruct;
import com.amazon.ion.IonSystem;
import com.amazon.ion.system.IonSystemBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The preprocessing plan as HtmlPreprocessorWrapper schedules it: the work provider splits the input
 * message, the activity runs once a part, and the result activity gets every part's message.
 */
class PreprocessingWorkflowTest {
    /**
     * One Ion system per test instance parses both the engine settings and the plan.
     */
    private final IonSystem ion = IonSystemBuilder.standard().build();
    /**
     * The parts may run on different threads, so PSA's aggregate sorts what it sees before
     * building its result.
     */
    private final ExecutorService pool = Executors.newFixedThreadPool(4);

    @AfterEach
    void stop() {
        // Stops the pool after each test so its threads do not outlive the test.
        pool.shutdown();
    }

    private Object run(ResultRegistry results, ActivityMessage input) throws Exception {
        // Engine settings: one engine instance, up to 10 active workflows, no blocking when full,
        // and one recovery retry.
        IonStruct cfg = (IonStruct) ion.singleValue("TokamakConfig::{ numEngineInstances: 1, maxActiveWorkflows: 10,"
                + " blockOnFull: false, recoveryMaxRetryCount: 1, recoveryWorkflowTimeoutMs: 4000000 }");
        Scheduler engine = new WorkflowEngine(new WorkflowStore(), cfg, ion, results, pool,
                new ScopedContext(new ReporterProvider(new NoOpReporterFactory())));
        // The plan as an s-expression: PA for each part PWPA produces, a synchronize step, then
        // PSA. The scheduled plan is completed with the input under the workflow name, with 30000
        // as the timeout argument.
        engine.complete(engine.schedule("ConversionPlan", (IonSexp) ion.singleValue("(do (forEach PWPA PA) (synchronize) PSA)")),
                input, "ConversionWorkFlow", 30000L);
        Object out = engine.take("ConversionWorkFlow");
        // Waits until in-flight work has finished, so the pool is idle before it is shut down.
        engine.awaitIdle();
        return out;
    }

    private static ResultRegistry registry(ListInputActivity last) {
        ResultRegistry results = new ResultRegistry();
        results.bind("PWPA", new SingleInputWorker() {
            @Override
            public List<ActivityMessage> split(ActivityMessage in) {
                List<ActivityMessage> parts = new ArrayList<>();
                for (String part : ((String) in.getPayload()).split(",")) {
                    // Each part's id is its index, so a.html gets 0, b.html 1 and c.html 2, all
                    // keyed PREPROCESSOR.
                    parts.add(new ActivityMessage(parts.size(), part, "PREPROCESSOR"));
                }
                return parts;
            }
        });
        results.bind("PA", new SingleInputActivity() {
            @Override
            public ActivityMessage transform(ActivityMessage in) {
                // Keeps the id and prefixes the payload with the key, so part 0 becomes
                // "PREPROCESSOR:a.html".
                return new ActivityMessage(in.getId(), in.getKey() + ":" + in.getPayload(), "OUT");
            }
        });
        results.bind("PSA", last);
        return results;
    }

    @Test
    void everyPartIsProcessedAndGatheredForTheResultActivity() throws Exception {
        ListInputActivity gather = new ListInputActivity() {
            @Override
            public ActivityMessage aggregate(List<ActivityMessage> all) {
                List<String> seen = new ArrayList<>();
                for (ActivityMessage m : all) {
                    seen.add(m.getId() + "=" + m.getPayload());
                }
                // Sorting removes any dependence on the order in which the parts arrived.
                java.util.Collections.sort(seen);
                return new ActivityMessage(-1, String.join(" ", seen), "DONE");
            }
        };
        Object out = run(registry(gather), new ActivityMessage(0, "a.html,b.html,c.html", "HTML_FILE_MAP_INPUT"));
        assertEquals("0=PREPROCESSOR:a.html 1=PREPROCESSOR:b.html 2=PREPROCESSOR:c.html",
                ((ActivityMessage) out).getPayload());
    }

    @Test
    void aFailingStepEndsTheWorkflowWithItsException() throws Exception {
        IllegalStateException failure = new IllegalStateException("no html");
        ListInputActivity failing = new ListInputActivity() {
            @Override
            public ActivityMessage aggregate(List<ActivityMessage> all) {
                throw failure;
            }
        };
        // The result is the thrown exception itself, the same instance, not a wrapper.
        assertSame(failure, run(registry(failing), new ActivityMessage(0, "a.html", "HTML_FILE_MAP_INPUT")));
    }
}

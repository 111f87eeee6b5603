package com.amazon.adapter.transform;

import com.amazon.adapter.workflow.activity.transform.ActivityMessage;

public interface Transformer2 extends NamedStep {
    /**
     * Takes one message and returns a transformed message.
     */
    ActivityMessage transform(ActivityMessage as) throws Exception;
}

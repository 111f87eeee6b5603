package com.amazon.adapter.transform;

import com.amazon.adapter.workflow.activity.transform.ActivityMessage;
import java.util.List;

public interface Aggregator extends NamedStep {
    /**
     * Merges a list of messages into a single message.
     */
    ActivityMessage aggregate(List<ActivityMessage> asList) throws Exception;
}

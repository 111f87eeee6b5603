package com.amazon.adapter.transform;

import com.amazon.adapter.workflow.activity.transform.ActivityMessage;
import java.util.List;

public interface Splitter extends NamedStep {
    /**
     * Breaks one message into a list of messages.
     */
    List<ActivityMessage> split(ActivityMessage as) throws Exception;
}

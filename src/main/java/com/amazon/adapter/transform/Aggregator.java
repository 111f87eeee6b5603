package com.amazon.adapter.transform;

import java.util.List;

public interface Aggregator extends NamedStep {
    /**
     * Merges a list of serializers into a single serializer.
     */
    AnchorSerializer aggregate(List<AnchorSerializer> asList) throws Exception;
}

package com.amazon.adapter.transform;

import java.util.List;

public interface Splitter extends NamedStep {
    /**
     * Breaks one serializer into a list of serializers.
     */
    List<AnchorSerializer> split(AnchorSerializer as) throws Exception;
}

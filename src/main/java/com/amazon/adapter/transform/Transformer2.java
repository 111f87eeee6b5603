package com.amazon.adapter.transform;

public interface Transformer2 extends NamedStep {
    /**
     * Takes one serializer and returns a transformed serializer.
     */
    AnchorSerializer transform(AnchorSerializer as) throws Exception;
}

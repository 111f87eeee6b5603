package com.amazon.yj.i.fragment;

import com.amazon.B.d.e.elements.Container2;
import com.amazon.yj.render.context.RenderContext;

import annotations.NonNull;

import java.util.Arrays;
import java.util.List;

/**
 * The Class SingleContainerSource allows the container walking compliant
 * splitters to work on single container.
 */
public class SingleContainerSource extends BaseFragmenter {

    /** The container. */
    private final Container2 container;

    /**
     * Instantiates a new single container source.
     */
    public SingleContainerSource(@NonNull Container2 container, RenderContext context) {
        // The null check runs only after the base constructor, so a null container still reaches
        // super with the context first.
        super(context);
        if (container == null) {
            throw new IllegalArgumentException("container is marked non-null but is null");
        }
        this.container = container;
    }

    /**
     * Gets the containers.
     */
    public List<Container2> getContainers() {
        // Returns a fixed-size list of exactly one element; callers cannot add or remove entries.
        return Arrays.asList(container);
    }

}

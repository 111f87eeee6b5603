/*
 * Immutable holder of up to five containers, a depth, a ComputedStyle and a PropertyMap. Every
 * shorter constructor delegates to the eight-argument one and leaves each slot it does not take as
 * null. For example, the four-argument form fills first, second, depth and settings, so getThird,
 * getFourth, getFifth and getStyleSheet then return null. Callers must null-check the optional
 * slots according to which constructor built the instance.
 */
package com.amazon.yj.view.style;

import com.amazon.B.d.e.elements.Container2;
import com.amazon.document.model.value.PropertyMap;
import com.amazon.yj.style.merger.key.ComputedStyle;

/*
 * Class to store a set of container nodes together with their depth, settings and style sheet.
 */
public class ContainerNodes {

    private final Container2 first;
    private final Container2 second;
    private final Container2 third;
    private final Container2 fourth;
    private final Container2 fifth;
    private final int depth;
    private final ComputedStyle settings;
    private final PropertyMap styleSheet;

    public ContainerNodes(final Container2 first, final Container2 second, final int depth, final ComputedStyle settings) {
        this(first, second, null, null, null, depth, settings, null);
    }

    /**
     * Fills fifth while third, fourth and styleSheet stay null; note that fifth comes before depth
     * in the argument order.
     */
    public ContainerNodes(final Container2 first, final Container2 second, final Container2 fifth, final int depth,
            final ComputedStyle settings) {
        this(first, second, null, null, fifth, depth, settings, null);
    }

    /**
     * Fills every slot except fourth, which stays null.
     */
    public ContainerNodes(final Container2 first, final Container2 second, final Container2 third, final Container2 fifth, final int depth,
            final ComputedStyle settings, final PropertyMap styleSheet) {
        this(first, second, third, null, fifth, depth, settings, styleSheet);
    }

    public ContainerNodes(final Container2 first, final Container2 second, final Container2 third, final Container2 fourth, final Container2 fifth,
            final int depth, final ComputedStyle settings, final PropertyMap styleSheet) {
        // Fields are assigned as given, with no null checks and no range check on depth.
        this.first = first;
        this.second = second;
        this.fifth = fifth;
        this.depth = depth;
        this.settings = settings;
        this.third = third;
        this.styleSheet = styleSheet;
        this.fourth = fourth;
    }

    public Container2 getFirst() {

        return this.first;
    }

    public Container2 getSecond() {

        return this.second;
    }

    public Container2 getThird() {

        return this.third;
    }

    public Container2 getFourth() {

        return this.fourth;
    }

    public Container2 getFifth() {

        return this.fifth;
    }

    public int getDepth() {

        return this.depth;
    }

    public ComputedStyle getSettings() {

        return this.settings;
    }

    public PropertyMap getStyleSheet() {

        return this.styleSheet;
    }
}

package com.amazon.yj.i.fragment;

import com.amazon.error.CheckedLoggingException;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.yj.container.util.ContainerUtils;
import com.amazon.yj.render.context.RenderContext;

import annotations.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * The class <code>ContentListWalker</code> fragments a content list container
 * into multiple containers based on the break before conditions of its children.
 * <ul>
 * <li>ContentListWalker takes the supplied content list container and inspects every
 * child to see if it has a break before condition with value "always".</li>
 * <li>In dictionaries, the content is also broken before a dictionary term once
 * enough children have been accumulated.</li>
 * <li>The derived classes collect the pending containers and decide how to
 * build the final containers.</li>
 * </ul>
 */
public abstract class ContentListWalker extends BaseFragmenter {

    /** The Constant MAX_BREAK_GROUP. */
    private static final int MAX_BREAK_GROUP = 100;

    /**
     * In dictionaries a break before a term is allowed once at least this many children have gone
     * into the current fragment.
     */
    private static final int DICT_TERM_BREAK_THRESHOLD = 75;

    /** Special value of always to check for break before. */
    private static final String ALWAYS_BREAK_VALUE = "string:always";

    /** The content-list container. */
    private final Container2 contentListContainer;

    /**
     * Instantiates a new content list walker.
     *
     * @param contentListContainer
     *            the content list container
     * @param context
     *            the context
     */
    public ContentListWalker(@NonNull Container2 contentListContainer, RenderContext context) {
        super(context);
        if (contentListContainer == null) {
            throw new IllegalArgumentException("contentListContainer is marked non-null but is null");
        }
        this.contentListContainer = contentListContainer;
    }

    /**
     * Walk the children of the content-list container and hand them to the
     * derived classes, flushing at every break.
     *
     * @throws CheckedLoggingException
     *             the checked logging exception
     */
    public void walkContentList() throws CheckedLoggingException {
        boolean prevHadBreak = false;
        List<Container2> children = new ArrayList<Container2>(contentListContainer.getChildren2());
        int fragmentCount = 0;
        int childCount = 0;
        
        // Used to avoid breaking when 25 or fewer children remain, so the last fragment is not
        // left tiny.
        int total = children.size();

        int dictBreak = DICT_TERM_BREAK_THRESHOLD;

        for (Container2 child : children) {
            // True only for the first child of the list, not the first of each fragment.
            boolean isFirst = (childCount == 0);

            fragmentCount++;
            childCount++;

            // With 75 children already in the fragment, the 76th child that is a term splits off,
            // counting restarts at 1 for that child.
            if (context.isDictionary() && (fragmentCount - 1) >= dictBreak
                    && child.getDebugInfo() != null
                    && child.getDebugInfo().hasProperty(PropertyKey.YJ_DICT_TERM) && (total - childCount) > 25) {
                flushPending();
                fragmentCount = 1;
            }

            if (child.getDebugInfo() != null && child.getDebugInfo().hasProperty(PropertyKey.YJ_BREAK_BEFORE)) {

                PropertyValue2 breakBeforeValue = child.getDebugInfo().getProperty(PropertyKey.YJ_BREAK_BEFORE);

                if (breakBeforeValue != null && breakBeforeValue.toString().equals(ALWAYS_BREAK_VALUE)) {
                    // For the first child this only enables the fragmenter, since there is nothing
                    // pending to flush.
                    applyBreakBefore(isFirst);

                    // Keep the break before property on empty blocks
                    if (!ContainerUtils.isEmptyBlockDeep(child)) {
                        // Removed on non-empty children so the break is not applied again later;
                        // empty blocks keep it.
                        child.getDebugInfo().removeProperty(PropertyKey.YJ_BREAK_BEFORE);
                    }
                }
            }

            // prevHadBreak is never set to true in this method, so this flush does not run.
            if (prevHadBreak) {
                flushPending();
            }

            TextFragmenter fragmenter = new TextFragmenter(child, context);

            List<Container2> fragments = fragmenter.fragmentContainer();

            if (fragmenter.getEnabled()) {
                // Leading fragments made of only skippable children are pushed into the pending
                // piece first, then flushed, so they stay with the content before the break.
                if (!isFirst) {
                    List<Container2> loopFragments = new ArrayList<>(fragments);
                    for (Container2 fragment : loopFragments) {
                        if (allChildrenSkippable(fragment)) {
                            addPending(fragment);
                            // Removal is done on the original list while iterating a copy,
                            // avoiding a concurrent modification.
                            fragments.remove(fragment);
                        } else {
                            break;
                        }
                    }
                    flushPending();
                } else {
                    // The first child starts the walk enabled instead of flushing.
                    setEnabled(true);
                }
            }

            if (fragments.size() > 1) {
                // Every fragment but the last becomes its own piece; the last stays pending to
                // merge with following children.
                addContainers(fragments);
            } else if (fragments.size() == 1) {
                addPending(fragments.get(0));
            }
        }

        // Emits whatever is still pending after the last child.
        flushPending();

    }

    /**
     * Check to determine if all children recursively are skippable
     */
    private boolean allChildrenSkippable(@NonNull Container2 contentList) {
        if (contentList == null) {
            throw new IllegalArgumentException("contentList is marked non-null but is null");
        }

        // A container with no children counts as skippable.
        for (Container2 container : contentList.getChildren2()) {
            boolean skippable = ContainerUtils.isEmptyBlockDeep(container);

            if (!skippable) {
                return false;
            }
        }
        return true;
    }

    /**
     * Handles a break before based on if it is the first entity or not. <br>
     * <br>
     * If it is the first entity, the fragmenter is enabled; otherwise the
     * pending items are flushed.
     *
     * @param isFirstEntity
     *            the is first entity
     *
     * @throws CheckedLoggingException
     *             the checked logging exception
     */
    private void applyBreakBefore(boolean isFirstEntity) throws CheckedLoggingException {
        if (isFirstEntity) {
            setEnabled(true);
        } else {
            flushPending();
        }
    }

    /**
     * Adds the containers.
     *
     * @param fragments
     *            the fragments
     *
     * @throws CheckedLoggingException
     *             the checked logging exception
     */
    private void addContainers(List<Container2> fragments) throws CheckedLoggingException {
        // For fragments [a, b, c], a and b are flushed alone and c stays pending.
        for (int i = 0; i < (fragments.size() - 1); i++) {
            addPending(fragments.get(i));
            flushPending();
        }

        addPending(fragments.get(fragments.size() - 1));
    }

    /**
     * Flush pending container to the derived classes.
     *
     * @throws CheckedLoggingException
     *             the checked logging exception
     */
    protected abstract void flushPending() throws CheckedLoggingException;

    /**
     * Add pending container to the derived classes.
     *
     * @param container
     *            the container
     */
    protected abstract void addPending(final Container2 container);
}

package com.amazon.yj.i.fragment;

import com.amazon.style.IdGenerator;
import com.amazon.error.CheckedLoggingException;
import com.amazon.reflow.layout.ContentNode;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.document.model.enums.ContentKind;
import com.amazon.document.model.enums.ElementType2;
import com.amazon.yj.container.util.ContainerUtils;
import com.amazon.yj.optimiser.ContainerRemapper;
import com.amazon.yj.render.context.RenderContext;
import com.amazon.yj.i.traversal.BufferingListener;
import com.amazon.yj.i.traversal.ClearingListener;
import com.amazon.yj.i.traversal.TraversalListener;
import com.amazon.yj.i.traversal.TraversalWalker;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * <code>StorylineSplitter</code> splits a given storyline into one or
 * more smaller storylines at its breaks.
 * <ul>
 * <li>Each resulting storyline is walked with traversal listeners, the first
 * one with different listeners than the others.
 * <li>Storylines whose containers are all skippable are dropped.
 * <li>See @SectionSplitter when you need to split on multiple page templates
 * </ul>
 */
public class StorylineSplitter extends ContentListWalker {

    /** The storylines. */
    private final List<ContentNode> storylines;

    /** The current storyline. */
    private ContentNode currentStoryline;

    /**
     * Start splitting the content list container.
     *
     * @param containerStoryline
     *            the container storyline
     * @param context
     *            the context
     */
    public StorylineSplitter(ContentNode containerStoryline, RenderContext context) {
        super(containerStoryline, context);
        storylines = new LinkedList<ContentNode>();
        currentStoryline = null;
    }

    /**
     * Returns a split of the supplied container storyline; however it is ensured
     * that there are no empty break storylines in it
     *
     * @return the list
     *
     * @throws CheckedLoggingException
     *             the checked logging exception
     */
    public List<ContentNode> buildStorylines() throws CheckedLoggingException {
        // Walk the storyline that is supplied
        walkContentList();

        // Setup walkers
        List<TraversalListener> firstListeners = applyBreakBefore(true);
        List<TraversalListener> otherListeners = applyBreakBefore(false);

        // Process each one of the fragments
        List<ContentNode> fragmentStorylines = new ArrayList<ContentNode>();
        TraversalWalker walker = new TraversalWalker(context);

        // Counts kept storylines, so the first listeners go to storylines until one is kept.
        int contentIndex = 0;
        for (ContentNode fragmentStoryline : storylines) {
            if (contentIndex == 0) {
                walker.walk(fragmentStoryline, firstListeners);
            } else {
                walker.walk(fragmentStoryline, otherListeners);
            }

            // Omit storylines whose containers are all skippable
            List<Container2> fragmentContainers = fragmentStoryline.getChildren2();
            // Storylines that are empty or fully skippable are dropped.
            if (fragmentContainers.size() > 0 && !addContainers(fragmentContainers)) {
                fragmentStorylines.add(fragmentStoryline);
                contentIndex++;
            }
        }

        return fragmentStorylines;
    }

    /**
     * Checks whether all the supplied containers are skippable.
     *
     * @param containers
     *            the containers
     * @return true, if the list is not empty and all containers are skippable
     */
    private boolean addContainers(List<Container2> containers) {
        // An empty list is not skippable
        if (containers.isEmpty()) {
            // An empty list is reported not skippable, so a container with no children keeps its
            // storyline.
            return false;
        }

        for (Container2 container : containers) {
            boolean skippable = allChildrenSkippable(container);
            if (!skippable) {
                // Found the first explicit container, then we can just break
                return false;
            }
        }

        // Not able to find any proper container
        return true;
    }

    /**
     * Are all children skippable.
     *
     * @param container
     *            the container
     *
     * @return true, if successful
     */
    private boolean allChildrenSkippable(Container2 container) {
        ContainerRemapper accessor = context.getAccessor();

        // Containers with a position or a remapping are not skippable
        if (accessor.hasPosition(container) || accessor.isRemapped(container)) {
            return false;
        }

        if (container.getContainerType() == ElementType2.HR) {
            return true;
        }

        if (container.getContainerId() == ContentKind.CONTENT_LIST
                && (container.getContainerType() == ElementType2.TEXT || container.getContainerType() == ElementType2
                        .BOX)) {
            // Text or box content lists are skippable only if every child is, checked recursively.
            return addContainers(container.getChildren2());
        }

        return false;
    }

	/**
	 * Flush pending.
	 *
	 * @throws CheckedLoggingException
	 *             the checked logging exception
	 */
    @Override
    protected void flushPending() throws CheckedLoggingException {
        // Only non-null storylines are recorded, so repeated flushes add nothing.
        if (currentStoryline != null) {
            storylines.add(currentStoryline);
        }
        currentStoryline = null;
    }

    /**
     * Adds the pending containers into a new storyline for further
     * processing to happen.
     *
     * @param container the container to add
     */
    @Override
    protected void addPending(final Container2 container) {
        if (currentStoryline == null) {
            String storyId = "story-" + IdGenerator.generateId();
            // A new storyline with a fresh id starts at the first add after a flush.
            currentStoryline = context.getStyles().createResource(storyId);
        }

        ContainerUtils.appendContainer(container, currentStoryline);
    }

    /**
     * Creates the traversal listeners for the first or the other storylines.
     *
     * @param isFirstEntity
     *            the is first entity
     *
     * @return the list of listeners
     */
    private List<TraversalListener> applyBreakBefore(boolean isFirstEntity) {
        List<TraversalListener> listeners = new ArrayList<TraversalListener>();
        if (isFirstEntity) {
            // The first storyline gets a clearing listener, later ones a buffering listener.
            listeners.add(new ClearingListener());
        } else {
            listeners.add(new BufferingListener());
        }
        return listeners;
    }
}

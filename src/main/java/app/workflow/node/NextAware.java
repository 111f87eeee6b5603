/*
 * Callback through which a SequenceNode passes its successor to each listener registered with
 * addListener, every time its setNext runs.
 */
package app.workflow.node;

public interface NextAware {
	public void onNextSet(Node2 next);
}

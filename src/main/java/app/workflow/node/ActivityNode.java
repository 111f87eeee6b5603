/*
 * Wraps one named task as a workflow step. The constructor resolves the task once through the
 * dispatcher and stores it, so a missing binding surfaces when the workflow graph is built rather
 * than when it runs. On execution the token runs the task and then moves to the node set through
 * setNext.
 */
package app.workflow.node;

import org.apache.log4j.Logger;

import app.workflow.Task;
import app.workflow2.Dispatcher;
import app.workflow2.Token;

public class ActivityNode extends Node2 {

	private final String activityName;
	
	private Node2 next;

	private final Task activity;
	
	private static final Logger log = Logger.getLogger(ActivityNode.class);

	public ActivityNode(String name, Dispatcher dispatcher) {
		activityName = name;
		try {
			activity = dispatcher.lookup(activityName);
			// A null lookup result is turned into an exception, so a missing binding and a failing
			// lookup both reach the same log-and-rethrow path.
			if(activity == null) {
				throw new RuntimeException("Activity " + activityName + " not bound.");
			}
		} catch (RuntimeException e) {
			log.error("Failure to get activity " + activityName + ": ", e);
			throw e;
		}
	}

	@Override
	public void setNext(Node2 next) {
		this.next = next;
	}

	@Override
	public Node2[] getChildren() {
		return new Node2[] { next };
	}

	@Override
	public void execute(Token token) {
		// The order is fixed: the token is marked suspended, then the task is executed, then the
		// token is moved on to next.
		token.markSuspended();
		token.execute(activity);
		token.moveTo(next);
	}

	@Override
	protected StringBuilder beginDescription() {
		StringBuilder sb = super.beginDescription();
		appendName(sb);
		return sb;
	}

	/**
	 * Closes the bracket that appendNodeInfo leaves open after the id.
	 */
	private void appendName(StringBuilder sb) {
		sb.append(", name = ");
		sb.append(activityName);
		sb.append("]");
	}

	@Override
	protected void describeNested(StringBuilder sb, int indent) {
		appendNewline(sb, indent);
		appendNodeInfo(sb);
		appendName(sb);
	}

	@Override
	protected void describe(StringBuilder sb) {
		sb.append("ActivityNode");
	}

}

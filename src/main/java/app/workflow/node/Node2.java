/*
 * Base type of every workflow node. Subclasses supply execution, successor wiring, the child list
 * used for traversal, and their own text for dumps. The node id stays -1 until setNodeId is
 * called. The package-private constructor limits subclasses to this package.
 */
package app.workflow.node;

import app.workflow2.Token;

public abstract class Node2 {

	private int nodeId = -1;

	Node2() {
	
	}

	public abstract void execute(Token token);
	
	public abstract void setNext(Node2 next);
	
	public int getNodeId() {
		return nodeId;
	}
	
	public void setNodeId(int i) {
		nodeId = i;
	}
		
	public abstract Node2[] getChildren();
	
	/**
	 * Starts the recursive tree description at indent level 1, so each line begins with a newline
	 * followed by two spaces per level.
	 */
	public String dump() {
		StringBuilder buf = new StringBuilder();
		describeNested(buf, 1);
		
		return buf.toString();
	}
	
	protected abstract void describeNested(StringBuilder buf, int indent);
	
	protected void appendNewline(StringBuilder buf, int indent) {
		buf.append("\n");
		appendIndent(buf, indent);
	}
	
	protected void appendIndent(StringBuilder buf, int indent) {
		for(int i = 0; i < indent; ++i) {
			buf.append("  ");
		}
	}
	
	@Override
	public String toString() {
		StringBuilder buf = beginDescription();
		buf.append("]");
		
		return buf.toString();
	}
	
	protected abstract void describe(StringBuilder buf);
	
	protected StringBuilder beginDescription() {
		StringBuilder buf = new StringBuilder();
		appendNodeInfo(buf);
		return buf;
	}
	
	
	public void endDescription(StringBuilder buf) {
		appendNodeInfo(buf);
		buf.append("]");
	}

	/**
	 * Writes the type, identity hash and id, for example "SequenceNode@<hash>[id = 3", leaving the
	 * bracket open for callers to close.
	 */
	protected void appendNodeInfo(StringBuilder buf) {
		describe(buf);
		buf.append("@");
		buf.append(System.identityHashCode(this));
		buf.append("[id = ");
		buf.append(nodeId);
	
	}

}

/*
 * Terminates a path by marking the token ended. The token is never moved, but next is still kept
 * and reported as a child, so graph traversal sees it.
 */
package app.workflow.node;

import app.workflow2.Token;

public class EndNode extends Node2 {

	private Node2 next;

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
		token.markEnded();
	}


	@Override
	protected void describeNested(StringBuilder sb, int indent) {
		appendNewline(sb, indent);
		appendNodeInfo(sb);
		sb.append("]");
	}

	@Override
	protected void describe(StringBuilder sb) {
		sb.append("EndNode");
	}
}

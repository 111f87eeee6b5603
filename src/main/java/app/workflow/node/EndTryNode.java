/*
 * Marks the end of a try block. A token carrying a failure is handed to the token's error
 * handling; otherwise it continues to the successor. The successor list stays empty until setNext
 * is called.
 */
package app.workflow.node;

import app.workflow2.Token;

public class EndTryNode extends Node2 {

	private Node2[] children = noChildren;

	private static Node2[] noChildren = new Node2[0];

	@Override
	public void setNext(Node2 next) {
		// Replaces the shared empty array with a fresh one-slot array, so noChildren itself is
		// never written.
		children = new Node2[1];
		children[0] = next;
	}

	@Override
	public Node2[] getChildren() {
		return children;
	}

	@Override
	public void execute(Token token) {

		// was there an error?
		if (token.getFailure() != null) {
			token.handleError();
		} else {
			token.moveTo(children[0]);
		}

	}

	@Override
	protected void describeNested(StringBuilder sb, int indent) {
		appendNewline(sb, indent);
		appendNodeInfo(sb);
		// Prints "(none)" when setNext has not been called yet.
		sb.append(", next = " + (children.length == 0 ? "(none)" : children[0].toString()));
		sb.append("]");
	}

	@Override
	protected void describe(StringBuilder sb) {
		sb.append("EndTryNode");
	}

}

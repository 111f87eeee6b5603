package app.workflow.node;

import app.workflow2.Token;

/**
 * A sequence that, when a catch node was given, installs it as the token's failure handler.
 */
public class TryNode extends SequenceNode {

	private final CatchNode catchNode;

	public TryNode(CatchNode catchNode, Node2[] nodes) {
		super( nodes);
		this.catchNode = catchNode;
	}

	@Override
	public void execute(Token token) {
		if (catchNode != null) {
			// catch is an optional part of try.
			token.pushHandler(catchNode);
		}

		// The handler is pushed before the token moves to the first child, so it already covers
		// that child.
		super.execute(token);
	}

	@Override
	protected void describe(StringBuilder sb) {
		sb.append("TryNode");
	}

}

/*
 * Runs its children exactly like a sequence, after first calling peekHandler on the token.
 */
package app.workflow.node;

import app.workflow2.Token;

public class FinallyNode extends SequenceNode {

	public FinallyNode() {
		
	}

	public FinallyNode(Node2[] nodes) {
		super(nodes);
	}
	
	@Override
	public void execute(Token token) {
		token.peekHandler();
		super.execute(token);
	}


	@Override
	protected void describe(StringBuilder buf) {
		buf.append("FinallyNode");
	}




}

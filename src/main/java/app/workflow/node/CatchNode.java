/*
 * Acts both as a sequence of handler steps and as the failure listener that a TryNode pushes onto
 * a token. On the normal path the handler body is skipped. On failure the token is rerouted into
 * the handler body, or past it when the body is empty.
 */
package app.workflow.node;

import org.apache.log4j.Logger;

import app.workflow2.FailureListener;
import app.workflow2.Token;

public class CatchNode extends SequenceNode implements FailureListener {

	private static final Logger log3 = Logger.getLogger(CatchNode.class);

	
	public CatchNode() {
		
	}
	
	public CatchNode(Node2[] nodes) {
		super(nodes);
	}

	@Override
	public void execute(Token token) {
		token.moveTo(next);
	}

	@Override
	protected void describe(StringBuilder sb) {
		sb.append("CatchNode");
	}

	@Override
	public void onFailure(Token token) {
		
		if (log3.isTraceEnabled()) {
			log3.trace("handleFailure " + token + " " + this);
		}
		
		// With a body, the token restarts at its first child via retry. With an empty body, it
		// goes straight to next and is marked ready.
		if (children.length > 0) {
			token.moveTo(children[0]);
			token.retry();
		} else {
			token.moveTo(next);
			token.markReady();
		}

	}


	
}

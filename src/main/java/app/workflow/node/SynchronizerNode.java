/*
 * Joins forked tokens. Each arrival records its state in the token's current rendezvous. The
 * arrival that brings the completed count up to the rendezvous size starts one continuation token
 * toward next, and only then marks the rendezvous fired. Every arriving token is marked completed,
 * and arrivals after the firing do nothing else. For example, with size 3, the first two arrivals
 * just complete and the third fires.
 */
package app.workflow.node;

import org.apache.log4j.Logger;

import app.workflow2.FailureListener;
import app.workflow2.Rendezvous;
import app.workflow2.Token;

public class SynchronizerNode extends Node2 {

	private Node2 next;
	private static final Logger log = Logger.getLogger(SynchronizerNode.class);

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

		try {

			// modify state of rendezvous for this scope.
			Rendezvous rendezvous = token.getRendezvous();
			if (rendezvous.isFired()) {

				if (log.isTraceEnabled()) {
					log.trace("already fired: " + rendezvous + " for " + this);
				}
				token.markCompleted();
				return;
			}

			int numCompleted = rendezvous.complete(token.getState());

			// A count above the size, or a second firing, is treated as an inconsistency and fails
			// the arriving token.
			if (numCompleted > rendezvous.getSize()) {
				throw new RuntimeException("Synchronizer inconsistency: numCompleted(" + numCompleted + ") > size(" + rendezvous.getSize() + ")");
			}

			if (numCompleted == rendezvous.getSize()) {
				// this fires the Rendezvous
				if (rendezvous.isFired()) {
					throw new RuntimeException("Synchronizer inconsistency: rendezvous fired when not expected");
				}

				FailureListener faultHandler = token.peekHandler();
				// Only checked when assertions are enabled; it expects the rendezvous to be the
				// top failure handler.
				assert faultHandler == rendezvous;

				Token nu = token.forkWithRendezvous(rendezvous);

				nu.moveTo(next);

				nu.run();

				// Fired only after the continuation token has run.
				rendezvous.fire();
			}

			token.markCompleted();
		} catch (Exception e) {
			token.fail(e);
		}

	}

	@Override
	protected void describeNested(StringBuilder sb, int indent) {
		appendNewline(sb, indent);
		appendNodeInfo(sb);

		sb.append("]");
	}

	@Override
	protected void describe(StringBuilder sb) {
		sb.append("SynchronizerNode");
	}

}

/*
 * Fans a Collection state out into one forked token per element. Each fork runs the loop body
 * under a shared Rendezvous whose parent is the token's current rendezvous. Because setNext stores
 * the body, the real continuation only arrives through onNextSet, which requires this node to be
 * registered as a NextAware listener on a SequenceNode.
 */
package app.workflow.node;

import java.util.Collection;

import org.apache.log4j.Logger;

import app.workflow2.Rendezvous;
import app.workflow2.Token;

public class CompletedForEachNode extends Node2 implements NextAware {

	private Node2 body;
	private Node2 next;
	
	private static final Logger log = Logger.getLogger(CompletedForEachNode.class);

	@Override
	public void setNext(Node2 next) {
		// The successor handed in by the graph builder becomes the loop body, not the
		// continuation.
		body = next;
	}
	
	@Override
	public void onNextSet(Node2 next) {
		this.next = next;
	}

	@Override
	public Node2[] getChildren() {
		return new Node2[] { body };
	}

	@Override
	public void execute(Token token) {
		try {
			Object o = token.getState();
			if (o instanceof Collection<?>) {
				Collection<?> cells = (Collection<?>) o;
				// An empty collection still needs one arrival to complete the join. A single fork
				// carrying the empty collection goes straight to next under a Rendezvous of size
				// 1.
				if (cells.size() == 0) {
					

					Rendezvous rendezvous = new Rendezvous(1, token.getRendezvous(), o);

					Token t = token.fork(cells);
					t.setRendezvous(rendezvous);
					t.pushHandler(rendezvous);

					t.moveTo(next);
					t.run();
					
				} else {
			

					// Sized to the element count. For example, three elements give Rendezvous(3,
					// ...) and three forks into the body.
					Rendezvous rendezvous = new Rendezvous(cells.size(), token.getRendezvous(), o);

					for (Object cell : cells) {
						
						Token t = token.fork(cell);
						t.setRendezvous(rendezvous);
						t.pushHandler(rendezvous);

						t.moveTo(body);
						t.run();
					}
				}
				
				// The parent token is completed only after all forks have run. Any exception,
				// including a non-Collection state, fails it instead.
				token.markCompleted();

			} else {
				throw new RuntimeException("forEach expected a data object that implements Collection");
			}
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
		sb.append("CompletedForEachNode");
	}

}

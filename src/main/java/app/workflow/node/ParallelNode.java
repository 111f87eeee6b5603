/*
 * Runs every child branch at once, each on its own forked token. The forks are joined through a
 * new Rendezvous sized to the number of children, whose parent is the token's current rendezvous.
 * setNext forwards the successor to every child, so all branches continue to the same node.
 */
package app.workflow.node;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import org.apache.log4j.Logger;

import app.workflow2.Rendezvous;
import app.workflow2.Token;

public class ParallelNode extends Node2 {

	private final Node2[] children;

	private static final Logger log = Logger.getLogger(ParallelNode.class);

	public ParallelNode(Node2[] children) {
		this.children = children;
	}

	@Override
	public void setNext(Node2 next) {
		for (int i = 0; i < children.length; ++i) {
			children[i].setNext(next);
		}
	}

	@Override
	public Node2[] getChildren() {
		return children;
	}

	@Override
	public void execute(Token token) {

		if (log.isTraceEnabled()) {
			log.trace("execute: " + this);
			log.trace("  token = " + token);
		}

		try {
			Object o = token.getState();

			Collection<?> cells;
			if (o instanceof Collection<?>) {
				cells = (Collection<?>) o;
			} else {
				// A non-Collection state becomes a one-element list, so a single value takes the
				// same duplicate-for-each-child path as a collection of one.
				cells = new ArrayList<Object>();
				Collections.addAll((Collection<Object>) cells, o);
			}

			// Special case a single token
			if (!(cells.size() == children.length || cells.size() == 1)) {
				throw new RuntimeException(
						"doPar requries the same number of states as child tokens or a single token to duplicate for each child. children: "
								+ children.length + " -- tokens " + cells.size());
			}

			// The size is the child count, not the state count, because a single state is
			// duplicated across all children.
			Rendezvous rendezvous = new Rendezvous(children.length, token.getRendezvous(), o);

			if (log.isTraceEnabled()) {
				log.trace("created " + rendezvous);
			}

			for (int i = 0; i < children.length; ++i) {
				Node2 child = children[i];

				Token t;
				if (cells.size() == 1) {
					t = token.fork(cells.toArray()[0]);
				} else {
					t = token.fork(cells.toArray()[i]);
				}
				t.setRendezvous(rendezvous);
				// Each fork gets the rendezvous both as its join scope and as its failure handler
				// before it runs.
				t.pushHandler(rendezvous);

				t.moveTo(child);
				t.run();

			}

			token.markCompleted();

		} catch (Exception e) {
			log.error("error - ", e);
			token.fail(e);
		}

	}

	@Override
	protected void describeNested(StringBuilder sb, int indent) {
		appendNewline(sb, indent);
		appendNodeInfo(sb);
		sb.append("]");
		for (int i = 0; i < children.length; ++i) {
			Node2 c = children[i];
			c.describeNested(sb, indent + 1);
		}
	}

	@Override
	protected void describe(StringBuilder sb) {
		sb.append("ParallelNode");
	}

}

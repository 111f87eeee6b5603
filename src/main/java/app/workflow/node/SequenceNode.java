/*
 * Chains its children into a linear path. The constructor links each child to the next sibling,
 * and setNext links the last child to the sequence's own successor. Registered NextAware listeners
 * receive that successor on every setNext call. For example, children [A, B, C] get A→B and B→C,
 * and setNext(D) adds C→D.
 */
package app.workflow.node;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

import app.workflow2.Token;

public class SequenceNode extends Node2 {

	protected Node2[] children;

	protected Node2 next;

	private List<NextAware> listeners;

	private static final Node2[] noChildren = new Node2[0];

	private static final Logger log = Logger.getLogger(SequenceNode.class);

	public SequenceNode() {
		children = noChildren;
	}

	public SequenceNode(Node2[] nodes) {
		children = nodes;

		for (int i = 0; i < children.length; ++i) {
			// The last child is skipped here, since its successor is only known once setNext is
			// called.
			if (i < children.length - 1) {
				(children[i]).setNext(children[i + 1]);
			}
		}
	}

	@Override
	public void setNext(Node2 next) {
		// An empty sequence only records next, which execute then jumps to directly.
		if (children.length > 0) {
			(children[children.length - 1]).setNext(next);
		}
		this.next = next;

		if (listeners != null) {
			for (NextAware listener : listeners) {
				listener.onNextSet(next);
			}
		}
	}

	public void addListener(NextAware listener) {
		// The list is created lazily, so it stays null until the first registration. Adding the
		// same listener twice notifies it twice.
		if (listeners == null) {
			listeners = new ArrayList<NextAware>();
		}
		listeners.add(listener);
	}

	@Override
	public Node2[] getChildren() {
		return children;
	}

	@Override
	public void execute(Token token) {
		if (children.length > 0) {
			token.moveTo(children[0]);
		} else {
			token.moveTo(next);
		}
	}

	@Override
	protected void describeNested(StringBuilder sb, int indent) {
		appendNewline(sb, indent);
		appendNodeInfo(sb);
		sb.append("]");
		for (Node2 n : children) {
			n.describeNested(sb, indent + 1);
		}
	}

	@Override
	protected void describe(StringBuilder sb) {
		sb.append("SequenceNode");
	}

}

/*
 * Routes a Map state into guarded branches. Each key that equals a guard forks a token carrying
 * that entry's value into the matching branch, and keys without a guard are skipped. All matching
 * forks join through one Rendezvous sized to the match count. setNext forwards the successor to
 * every branch.
 */
package app.workflow.node;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

import app.workflow2.Rendezvous;
import app.workflow2.Token;

public class SplitNode extends Node2 {

	private Node2[] branches;

	/**
	 * Kept parallel to branches: guards[i] labels branches[i].
	 */
	private String[] guards;

	/**
	 * Built by put in guard order, so with duplicate guards the later branch replaces the earlier
	 * one for routing, while branches still lists both.
	 */
	private Map<String, Node2> branchMap;

	private static final Logger log = Logger.getLogger(SplitNode.class);

	/**
	 * Holds one matched value and its branch, so every match is collected and counted before any
	 * fork runs.
	 */
	private static class BranchInput {
		public final Object data;
		public final Node2 node;

		public BranchInput(Object data, Node2 node) {
			this.data = data;
			this.node = node;
		}
	}

	public SplitNode(Node2[] branches, String[] guards) {
		this.branches = branches;
		this.guards = guards;
		if (this.branches.length != this.guards.length) {
			throw new IllegalArgumentException("Each branch must be guarded.");
		}
		branchMap = new HashMap<String, Node2>(branches.length);
		for (int i = 0; i < guards.length; ++i) {
			String guard = guards[i];
			Node2 n = branches[i];
			branchMap.put(guard, n);
		}
	}

	@Override
	public void setNext(Node2 next) {
		for (int i = 0; i < branches.length; ++i) {
			branches[i].setNext(next);
		}
	}

	@Override
	public Node2[] getChildren() {
		return branches;
	}

	/*
	 * A split node expects Map input with at least one key. Each key selects the branch with the matching guard;
	 * keys without a matching branch are ignored.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void execute(Token token) {

		try {
			Object o = token.getState();
			if (o instanceof Map<?, ?>) {
				Map<String, Object> map = (Map<String, Object>) o;
				if (map.size() < 1) {
					throw new RuntimeException("Split map cannot be empty " + this);
				}

				Collection<BranchInput> trueInputs = new ArrayList<BranchInput>();

				Set<Map.Entry<String, Object>> entries = map.entrySet();
				for (Map.Entry<String, Object> entry : entries) {
					// The unchecked cast means a non-String key throws ClassCastException here,
					// and the catch below turns that into a failed token.
					String key = entry.getKey();
					Node2 n = branchMap.get(key);
					if (n != null) {
						trueInputs.add(new BranchInput(entry.getValue(), n));
					}
				}

				// For example, guards [a, b, c] with state {a:1, c:2, z:3} give two inputs (1→a,
				// 2→c), z is ignored, and the join is Rendezvous(2, ...). With no match at all,
				// the token fails.
				if (trueInputs.size() == 0) {
					throw new RuntimeException("Input does not match any split branches " + branchMap.keySet() + ", " + o + ", " + this);
				}

				Rendezvous rendezvous = new Rendezvous(trueInputs.size(), token.getRendezvous(), o);

				// Forks run in the map's iteration order.
				for (BranchInput bi : trueInputs) {

					Token t = token.fork(bi.data);
					t.moveTo(bi.node);
					t.setRendezvous(rendezvous);
					t.pushHandler(rendezvous);

					t.run();

				}

				token.markCompleted();

			} else {
				throw new RuntimeException("Input to split must be Map - " + o + ", " + this);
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

		// Each guard is printed one level deeper than the split, and its branch two levels deeper.
		for (int i = 0; i < branches.length; ++i) {
			appendNewline(sb, indent + 1);
			sb.append("guard[");
			sb.append(i);
			sb.append("] = ");
			sb.append(guards[i]);
			sb.append(":");
			branches[i].describeNested(sb, indent + 2);
		}
	}

	@Override
	protected void describe(StringBuilder sb) {
		sb.append("SplitNode");
	}

}

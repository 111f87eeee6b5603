/*
 * Pairs a name with a node and exposes both through getters. The node set through setNext is what
 * getChildren reports.
 */
package app.workflow.node;

import app.workflow2.Token;

public class NamedNode extends Node2 {

	private Node2 next;
	private String name;
	private Node2 node;

	public NamedNode(String name, Node2 node) {
		this.name = name;
		this.node = node;
	}

	public String getName() {
		return name;
	}

	public Node2 getNode() {
		return node;
	}
	
	@Override
	public void execute(Token token) {

	}

	@Override
	public void setNext(Node2 next) {
		this.next = next;
	}

	@Override
	public Node2[] getChildren() {
		return new Node2[] { next };
	}

	@Override
	protected void describeNested(StringBuilder sb, int indent) {
		
	}

	@Override
	protected void describe(StringBuilder sb) {
		
	}

}

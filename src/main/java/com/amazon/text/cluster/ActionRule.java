package com.amazon.text.cluster;

/**
 * Code Cluster related classes
 *
 */
public class ActionRule{
	  /**
     * indicates whether action is applied on cluster CC or PC
     */
	private String cluster;
	
	 /**
     * indicates whether action is applied on category N, M, O, C, H, V or m 
     */
	private String category;
	
	/**
     * comma separated decimal code points the action is applied to, or **** to
     * apply the action to the whole category. **** cannot be combined with other
     * code points.
     */
	private String codepoints;
	
	 /**
     * indicates the action: add or delt for code points, shft or delt for ****.
     */
	private String action;
	
	/**
     * indicates target cluster of a **** action. It is required for such actions.
     */
	private String actionCluster;
	
	public String getCluster() {
		return cluster;
	}
	public void setCluster(String cluster) {
		this.cluster = cluster;
	}
	public String getCategory() {
		return category;
	}
	public void setCategory(String category) {
		this.category = category;
	}
	public String getCodepoints() {
		return codepoints;
	}
	/**
	 * Each comma-separated entry is trimmed and parsed as a decimal int, then cast to char, so
	 * values above 65535 wrap and a non-number throws NumberFormatException at render time.
	 */
	public void setCodepoints(String codepoints) {
		this.codepoints = codepoints;
	}
	public String getAction() {
		return action;
	}
	public void setAction(String action) {
		this.action = action;
	}
	public String getActionCluster() {
		return actionCluster;
	}
	/**
	 * Read only when codepoints is ****; a null here makes RuleSet.render throw, even for delt.
	 */
	public void setActionCluster(String actionCluster) {
		this.actionCluster = actionCluster;
	}
}

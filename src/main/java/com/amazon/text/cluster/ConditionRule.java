package com.amazon.text.cluster;

/**
 * Code Cluster related classes
 *
 */
public class ConditionRule {

	/**
     * indicates whether condition is checked on cluster CC or PC
     */
	private String cluster;
	
	 /**
     * indicates whether condition is checked on category N, M, O, C, H, V or m 
     */
	private String category;
	
	/**
     * comma separated decimal code points. The condition holds if any of them
     * exists in the category.
     */
	private String codepoints;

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
	 * Parsed as decimal ints cast to char, like ActionRule codepoints; **** is not accepted here
	 * and fails parsing.
	 */
	public void setCodepoints(String codepoints) {
		this.codepoints = codepoints;
	}
}

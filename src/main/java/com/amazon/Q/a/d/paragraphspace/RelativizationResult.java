package com.amazon.Q.a.d.paragraphspace;

/**
 * The most frequent paragraph gap found in a book: the value gaps are relativized to, the range
 * of gaps it was averaged over and the share of the gaps that fall in that range, in percent.
 */
public class RelativizationResult {

	private double relativizedValue;
	private double lowerBound;
	private double upperBound;
	/**
	 * Given in percent, from 0 to 100, not as a fraction.
	 */
	private double percentage;

	public double getRelativizedValue() {
		return relativizedValue;
	}

	public void setRelativizedValue(double relativizedValue) {
		this.relativizedValue = relativizedValue;
	}

	public double getLowerBound() {
		return lowerBound;
	}

	public void setLowerBound(double lowerBound) {
		this.lowerBound = lowerBound;
	}

	public double getUpperBound() {
		return upperBound;
	}

	public void setUpperBound(double upperBound) {
		this.upperBound = upperBound;
	}

	public double getPercentage() {
		return percentage;
	}

	public void setPercentage(double percentage) {
		this.percentage = percentage;
	}
}

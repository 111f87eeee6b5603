package com.amazon.yj.table.analysis;

/**
 * This class is for keeping track of two numbers. Mainly used for toc
 * calculation.
 */
public class Tally {
	private long total = 0;
	private long count = 0;

	public void setTotal(long total) {
		this.total = total;
	}

	public long getTotal() {
		return total;
	}

	public void addToTotal(int value) {
		total = total + value;
	}

	public long getCount() {
		return count;
	}

	public void incrementCount() {
		count++;
	}

}

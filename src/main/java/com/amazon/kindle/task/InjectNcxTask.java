/*
 * Builds the inject_ncx step, appending -ncxfile and then -outfile to the base arguments for
 * whichever of the two has been set.
 */
package com.amazon.kindle.task;

import java.util.List;

public class InjectNcxTask extends BaseTask {
	private String outFile = null;
	private String ncxFile = null;
	
	public InjectNcxTask(String jobId) {
		super(jobId);
	}
	
	@Override
	public String taskName() {
		return "inject_ncx";
	}
	
	@Override
	public List<String> buildArgs() {
		List<String> baseList = super.buildArgs();
		if(this.ncxFile != null) {
			baseList.add("-ncxfile=" + this.ncxFile);
		}
		if (this.outFile != null) {
			baseList.add("-outfile=" + this.outFile);
		}
		return baseList;
	}
	
	/**
	 * Accepts null, which simply leaves -outfile out of the arguments.
	 */
	public void setOutFile(String file) {
		this.outFile = file;
	}
	
	public String getOutFile() {
		return this.outFile;
	}
	
	public void setNcxFile(String file) {
		this.ncxFile = file;
	}

}

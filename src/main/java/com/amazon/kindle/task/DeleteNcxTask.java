/*
 * Builds the delete_ncx step, adding -outdir to the base arguments once setOutDir has been called;
 * until then no output directory is passed.
 */
package com.amazon.kindle.task;

import java.util.List;

public class DeleteNcxTask extends BaseTask {
	private String outDir = null;
	public DeleteNcxTask(String jobId) {
		super(jobId);
	}
	
	@Override
	public String taskName() {
		return "delete_ncx";
	}
	
	/**
	 * Rejects null, so an outDir that has been set always yields an -outdir argument.
	 */
	public void setOutDir(String dir) {
		if (null == dir) {
			throw new IllegalArgumentException("Output directory for the Delete NCX task can not be null");
		}
		this.outDir = dir;
	}
	
	@Override
	public List<String> buildArgs() {
		List<String> baseList = super.buildArgs();
		if (this.outDir != null) {
			baseList.add("-outdir=" + this.outDir );
		}
		return baseList;
	}
}

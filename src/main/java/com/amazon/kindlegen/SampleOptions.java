/*
 * Holds the command word for sample generation and the exact option texts that go with it;
 * changing a string changes what must appear on the command line.
 */
package com.amazon.kindlegen;

public class SampleOptions {
	public static final String GENERATE_SAMPLE_CMD = "generatesample";
	public static final String OUTFILE_OPT = "-outfile";
	public static final String MAX_PERCENT_OPT ="-maxpercent";
	public static final String SRL_OPT ="-srl";
	public static final String MESSAGE_OPT ="-message";
	public static final String OFFLINE_OPT ="-offline";
	public static final String ENABLE_END_ACTION_OPT="-enableendaction";
	public static final String SUPPRESS_IMAGE_WEIGHTAGE_OPT ="-supressImageWeightage";
}

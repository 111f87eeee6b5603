/*
 * Builds the argument array for a tool run: the tool type's toString value, then the input file's
 * absolute path, then an -outdir= option with the output directory's absolute path, always in that
 * order.
 */
package com.amazon.process2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import com.amazon.mobi.config.MobiFileType;

public class ToolArguments {

	private final File input;
	private final MobiFileType tool;
	private final File outputDir;

	public ToolArguments(File input, MobiFileType tool, File outputDir) {
		super();
		this.input = input;
		this.tool = tool;
		this.outputDir = outputDir;
	}
	
	public String[] toArgs() {

		List<String> args = new ArrayList<String>();

		args.add(tool.toString());
		args.add(input.getAbsolutePath());	
		args.add("-outdir=" + outputDir.getAbsolutePath());
		
		return args.toArray(new String[args.size()]);
	}
}

/*
 * Runs an external process through AbstractTask.runProcess with mode as its second argument; mode
 * defaults to ToolPaths.getMobiLocPercentToPosDumperPath. Unlike the BaseTask subclasses it has no
 * task name, so its argument list holds only the -outdir flag, or is empty when outputDir is null.
 */
package com.amazon.kindle.task;

import java.util.ArrayList;
import java.util.List;

import com.amazon.kindlegen.ReturnCode;
import com.amazon.kindlegen.ToolPaths;
import com.amazon.kindlegen.output.OutputCallback;
import com.amazon.kindlegen.output.TaskOutput;

public class ConversionTask extends AbstractTask {

	private final String mode;
	private final String outputDir;
	
	public ConversionTask(String taskId, String outputDir) {
		super(taskId);
		this.mode = ToolPaths.getMobiLocPercentToPosDumperPath();
		this.outputDir = outputDir;
	}
	
	
	public ConversionTask(String taskId, String mode, String outputDir) {
		super(taskId);
		this.mode = mode;
		this.outputDir = outputDir;
	}
	
	@Override
	public ReturnCode execute(String processWorkingDir,
			OutputCallback prog) {
		return runProcess(processWorkingDir, mode, prog);
	}

	public ReturnCode runTask(
			String processWorkingDir) {
	    // Same pattern as BaseTask.runTask: the result comes from the TaskOutput, not from the
	    // value execute returns.
	    TaskOutput output = new TaskOutput();        
	    execute(processWorkingDir, output);
	        
	    return output.getReturnCode();
	}
	
	  @Override
	    public List<String> buildArgs()
	    {
	        List<String> args = new ArrayList<String>();
	        
            if (outputDir != null)
            {
               args.add("-outdir=" + outputDir);
            }
                
	        
	        return args;
	    }
}

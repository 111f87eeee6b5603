/*
 * Configures the stamp_base_language task; the base language and output directory are both
 * optional, and each is added only when non-null, for example [stamp_base_language,
 * -base_language=en, -outdir=out].
 */
package com.amazon.kindle.task;

import java.util.List;

public class StampBaseLanguageTask extends BaseTask {

	private static String TASK_NAME = "stamp_base_language";

	private final String baseLanguage;
	private final String outputDir2;
	
	
	public StampBaseLanguageTask(String taskId,String baseLang, String outDir) {
		super(taskId);
		this.baseLanguage = baseLang;
		this.outputDir2 = outDir;
	}
	
	
	@Override
	public String taskName() {
		return TASK_NAME;
	}

	  @Override
	    public List<String> buildArgs()
	    {
	        List<String> args = super.buildArgs();

	        if (baseLanguage != null)
	        {
	            args.add("-base_language=" + baseLanguage);
	        }

	        if (outputDir2 != null)
	        {
	            args.add("-outdir=" + outputDir2);
	        }

	        return args;
	    }
	
}

/*
 * Drives sample generation. The constructors validate and store the options, buildArgs turns them
 * into a generatesample command line, and runSample runs that process from the sample book builder
 * directory. On success, runSample adds a word break map to the produced sample through
 * WordBreakMapTask. A word break failure that isWordBreakError accepts leaves the sample unchanged
 * and still counts as success, while other failures return WORD_BREAK_MAP_FAILED. execute is not
 * part of this path and always returns RC_FATAL.
 */
package com.amazon.kindle.task;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

import com.amazon.kindlegen.ReturnCode;
import com.amazon.kindlegen.SampleStatus;
import com.amazon.kindlegen.ToolPaths;
import com.amazon.kindlegen.output.OutputCallback;
import com.amazon.kindlegen.output.TaskOutput;
import com.amazon.kindlegen.output.TaskStatus;
import com.amazon.L.reader.FileUtils2;

/**
 * The Class SampleTask which generates the sample output for OPF input.
 */
public class SampleTask extends AbstractTask
{

	/** Logger that this class should use. */
	private static final Logger LOG = Logger.getLogger(SampleTask.class);
	
	/** The library directory. */
	private static String libraryDir;

	/** Output file. */
	private String outputFile;
	
	/** Message to embed in sample. */
	private String message;
	
	/** Sample percentage. */
	private int maxPercent;
	
	/** Maximum allowed sample percentage. */
	static final int MAX_SAMPLE_PERCENT = 45;
	
	/**
	 * Passed as -srl only when positive; the constructor stores -1 for zero or negative limits so
	 * buildArgs skips it.
	 */
	private long sampleRecordLimit;
	
	private boolean offline = false;
	
	private boolean enableEndAction = false;
	
	private boolean suppressImageWeightage = false;
	
	/**
	 * Directory for the map build; when it is null, createWordBreakMap makes a temporary one under
	 * TMP_PREFIX and removes it afterwards.
	 */
	private String wordBreakDir = null;

    private static final String PATH_SEPARATOR = "/";
    private static final String TMP_PREFIX = "/tmp/";
	
	// Word break error code.
	private static final int WORDBREAK_ERROR = 210;

	
	/**
	 * Constructor.
	 *
	 * @param outputFile2 the output file
	 * @param message the output message
	 * @param maxPercent the max percent to allocate to the sample
	 */
	public SampleTask(final String jobId, String outputFile2, String message, int maxPercent, int sampleRecordLimit) {
		this(jobId, outputFile2, message, maxPercent, sampleRecordLimit, null);
	}

	
	public SampleTask(final String jobId, String outputFile2, String message, int maxPercent, int sampleRecordLimit, String wordBreakDir) {
		super(jobId);
		// libraryDir is static, so each construction overwrites the value shared by every
		// instance; runSample uses it as the process directory.
		SampleTask.libraryDir = ToolPaths.getSampleBookBuilderPath();
		if (null == outputFile2) {
			throw new IllegalArgumentException(
					"output file name not specified");
		}
		this.outputFile = outputFile2;
		if (null != message) {
			this.message = message;
		}
		else {
			this.message = new String(
					"<hr size=\"2\" width=\"100%\" align=\"center\"><div align=\"center\"> End of this sample Kindle book.<br>  Enjoyed the sample? </div> <div align=\"center\"> <a href=\"https://www.amazon.com/gp/g7g/fws/anchor/buyEbook.xml?asin=XXXXXXXXXX\" id=\"Buy\">Buy Now</a><br> or&nbsp;&nbsp;&nbsp;&nbsp;&nbsp; <br> <a href=\"https://www.amazon.com/gp/g7g/fws/anchor/detailPageEbook.xml?asin=XXXXXXXXXX\" id=\"Details\"> See details for this book in the Kindle Store</a> </div> <hr size=\"2\" width=\"100%\" align=\"center\">");
		}
		// Only 1 to 45 inclusive is accepted; for example 45 is stored, while 0 or 46 throw.
		if (0 < maxPercent && MAX_SAMPLE_PERCENT >= maxPercent) {
			this.maxPercent = maxPercent;
		}
		else {
			throw new IllegalArgumentException(
					"Invalid sample percent specified");
		}
		if (0 < sampleRecordLimit) {
			this.sampleRecordLimit = sampleRecordLimit;
		}
		else {
			this.sampleRecordLimit = -1;
		}

		this.wordBreakDir = wordBreakDir;
	}

	public void setOffline(boolean offline) {
		this.offline = offline;
	}
	
	public void setEnableEndAction (boolean enableEndAction) {
		this.enableEndAction = enableEndAction;
		// Turning the end action on clears the message, so -message is left out; turning it off
		// later does not restore the message.
		if (this.enableEndAction) {
			this.message = null;
		}
	}
	
	
	public void setSuppressImageWeightage (boolean suppressImageWeightage) {
		this.suppressImageWeightage = suppressImageWeightage;
	}
	
	public String taskName() {
		return "generatesample";
	}
	
	@Override
	public List<String> buildArgs() {
		// Starts from a fresh list rather than the base class arguments, with the task name as the
		// first entry.
		List<String> args = new ArrayList<String> ();
		String retval = taskName();
		if (null != retval) {
			args.add(retval);
		}
		if (null != outputFile) {
			args.add("-outfile=" + outputFile);
		}
		if (0 < maxPercent) {
			args.add("-maxpercent=" + maxPercent);
		}
		if (-1 < sampleRecordLimit) {
			args.add("-srl=" + sampleRecordLimit);
		}
		if (null != message) {
			args.add("-message=" + message);
		}
		if (true == offline) {
			args.add("-offline");
		}
		if (true == enableEndAction) {
			args.add("-enableendaction");
		}
		if (true == suppressImageWeightage) {
			args.add("-supressImageWeightage");
		}
		return args;
	}
	
	@Override
	@Deprecated
	public ReturnCode execute(String inputPath, OutputCallback outputCallback) {
		return ReturnCode.RC_FATAL;
	}
	public SampleStatus runSample(String inputFile) {
		TaskOutput output = new TaskOutput();
		// The return value of runProcess is not used; the status code and message written into
		// output decide the SampleStatus.
		runProcess(inputFile, libraryDir, output);
		SampleStatus sampleStatus = SampleStatus.fromCodeWithMessage(output.getStatus().getCode(),output.getStatus().getMessage());
		
		if (sampleStatus == SampleStatus.OK) {
			// sample generation successful, now run wordbreak map if necessary
			// wordBreak failure will not fail sample generation, but a
			// a different status will be returned
			String taskName = getName() + "_WordBreak";
			File sampleFile = new File(outputFile);

			// The sample path itself is passed in, so a successful map run overwrites the
			// generated sample file.
			if (createWordBreakMap(taskName, sampleFile) == false) {
				LOG.info("WordBreakMap failed for file " + sampleFile.getAbsolutePath());
				return SampleStatus.WORD_BREAK_MAP_FAILED;
			}
		}
		return sampleStatus;
	}

	boolean createWordBreakMap(String taskName, File sampleFile) {
		// Without a word break directory a temporary one is used and
		// deleted afterwards
		boolean deleteDir = false;
		// The generated path is stored in the field, and it is this path that the finally block
		// deletes.
		if (wordBreakDir == null) {
			deleteDir = true;
			// initialize our word break directory
			wordBreakDir = TMP_PREFIX + String.valueOf(System.currentTimeMillis()) + "_" + taskName;

		}

		File wordBreakDirFile = new File(wordBreakDir);

		// mkdirs returns false when the directory already exists, so the isDirectory check lets an
		// existing directory through.
		try {
			// Now run word break task
			if (!wordBreakDirFile.mkdirs() && !wordBreakDirFile.isDirectory()) {
				return false;
			}
			// Name of the file WordBreakMapTask is expected to write into wordBreakDir: the
			// sample's base name, plus _withmap, plus the extension of outputFile.
			String mapBookName = FileUtils2.getBaseName(sampleFile) + "_withmap" + FileUtils2.getExtension(outputFile);
			File mapFile = new File(wordBreakDir + "/" + mapBookName);

			TaskStatus taskStatus = new TaskStatus();
			WordBreakMapTask wordBreakTask = new WordBreakMapTask(taskName);
			wordBreakTask.setOutDir(wordBreakDir);
			// The task runs on outputFile, which is the same file as sampleFile, with its output
			// directed to wordBreakDir.
			ReturnCode retVal = wordBreakTask.execute(outputFile, taskStatus);
			int taskCode = taskStatus.getCode();
			if (retVal == ReturnCode.RC_OK) {
				// replace the sample with the book that has the map
				FileUtils2.copyFile(mapFile, sampleFile);
				return true;
			}
			else if (retVal != ReturnCode.RC_OK && isWordBreakError(taskCode)) {
				// A tolerated word break code means no map was produced; the sample stays as
				// generated and true is still returned.
				LOG.info("WordBreakMap could not be created for file " + sampleFile.getAbsolutePath());
				// do nothing map generation failed
				return true;
			}
			return false;
		} catch (IOException e) {
			LOG.error("File Copy Failed after creating wordBreakMap", e);
			return false;
		} finally {
			// Only a directory generated by this call is removed; a wordBreakDir supplied by the
			// caller is left in place.
			if (deleteDir && (wordBreakDir != null) && wordBreakDirFile.exists()) {
				deleteFolder(wordBreakDir);
			}
		}
	}

	/**
	 * An IOException during deletion is logged rather than thrown, so it does not change the
	 * result of createWordBreakMap.
	 */
	void deleteFolder(String folder) {
		try {
			FileUtils2.deletePath(folder);
		} catch (IOException e) {
			LOG.error("Folder delete Failed after WordBreakMap Task", e);
		}
	}

	/**
	 * && binds tighter than ||, so the accepted codes are 202 to 206, 209, 210, 213 and 214. For
	 * example, 205 and 210 return true and 207 returns false. 210 is also the value
	 * WordBreakMapTask reports as UNSUPPORTED_CODE.
	 */
	private static boolean isWordBreakError (int code) {
		if (code >= 202 && 
				code <= 206 ||
				code == 209 ||
				code == WORDBREAK_ERROR || 
				code == 213 ||
				code == 214) {
			return true;
		}
		
		return false;
	}
}

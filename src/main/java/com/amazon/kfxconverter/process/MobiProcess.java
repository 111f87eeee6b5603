/*
 * Runs the book tool through a KindlegenCommand on the input file and then moves the .mobi file it
 * writes next to the input into the output directory. prepare does nothing, so the environment map
 * stays null when ExternalProcess is created. On systems other than Windows a temp folder under
 * the working directory is passed to the tool, and cleanup deletes that folder after the run.
 */
package com.amazon.kfxconverter.process;

import com.amazon.kfxconverter.command.KindlegenCommand;
import com.amazon.kfxconverter.types.OsType;
import com.amazon.kfxconverter.requests.MobiRequest;
import com.amazon.kfxconverter.results.PathResult;
import com.amazon.kfxconverter.util.AppUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.logging.Logger;

import org.apache.commons.io.FilenameUtils;

public class MobiProcess extends BaseProcess {

	public final Logger logger = Logger.getLogger(MobiProcess.class.getSimpleName());

	private PathResult mobiResult;

	public MobiProcess(MobiRequest request) {

		super(request);
		// The log file is created at construction, so logPath is set before run starts the
		// process.
		logPath = AppUtils.createFile(request.getOutputDir(), "log_createMM.txt");
	}

	@Override
	protected void prepare() {

	}

	@Override
	protected void buildCommand() throws IOException {

		KindlegenCommand kindlegenCommand = new KindlegenCommand();

		kindlegenCommand.addArg(((MobiRequest) input).getInputPath());

		String flag = ((MobiRequest) input).getFlag();
		if (flag != null && !flag.isEmpty()) {
			kindlegenCommand.addFlag(flag);
		}

		if (((MobiRequest) input).isVerbose()) {
			kindlegenCommand.addVerbose();
		}

		String outputFilename = ((MobiRequest) input).getOutputFileName();
		if (outputFilename != null && !outputFilename.isEmpty()) {
			kindlegenCommand.addOutput(outputFilename);
		}

		String locale = ((MobiRequest) input).getLocale();
		if (locale != null && !locale.isEmpty()) {
			kindlegenCommand.addLocale(locale);
		}

		String creator = ((MobiRequest) input).getCreator();
		if (creator != null && !creator.isEmpty()) {
			kindlegenCommand.addCreator(((MobiRequest) input).getCreator());
		}

		// When the lower-cased os.name does not contain the OsType.WIN value, a temp folder is
		// created; if createDirectory returns null, an IOException stops the run before the tool
		// starts.
		if (System.getProperty("os.name").toLowerCase().indexOf(OsType.WIN.getValue()) < 0) {
			String kindleGentempdir = AppUtils.createDirectory(((MobiRequest) input).getWorkingDir(),
					"KindleGen_temp_folder");
			if (kindleGentempdir == null) {
				throw new IOException("Error in creating the temporary folder for kindlegen");
			}
			kindlegenCommand.addTempFolder(kindleGentempdir);
		}

		command = kindlegenCommand;
	}

	@Override
	public int getExitCode() {

		// Move the master mobi into the output directory
		String filename = AppUtils.getFileNameWithoutExtension(((MobiRequest) input).getInputPath());

		String mobiPath = new File(((MobiRequest) input).getOutputDir()).getAbsolutePath()
				+ File.separator + filename
				+ ".mobi";
		this.mobiResult = new PathResult(logPath, mobiPath);

		// The tool's output is looked for beside the input file, with the same base name and a
		// .mobi extension.
		File masterMobi = new File(
				new File(((MobiRequest) input).getInputPath()).getParent() + File.separator
						+ filename + ".mobi");

		if (!masterMobi.exists()) {
			return -1;
		} else {
			File outputFile = new File(
					FilenameUtils.concat(
							new File(((MobiRequest) input).getOutputDir()).getAbsolutePath(),
							masterMobi.getName()));

			try {
				// ATOMIC_MOVE throws AtomicMoveNotSupportedException, an IOException, when the
				// move cannot be atomic, for example across file stores, and that case returns -1
				// here.
				Files.move(masterMobi.toPath(), outputFile.toPath(),
						StandardCopyOption.ATOMIC_MOVE);
				return 0;
			} catch (IOException e) {
				System.out.println("Exception while moving master mobi to output directory");
				return -1;
			}
		}
	}

	public PathResult getMobiResult() {

		return this.mobiResult;
	}

	@Override
	protected void cleanup() throws IOException {

		// This runs on every platform, including ones where the temp folder was never created.
		String tempDir = ((MobiRequest) input).getWorkingDir() + File.separator
				+ "KindleGen_temp_folder";
		AppUtils.deleteDir(new File(tempDir));
	}

	@Override
	public Object getResult() {

		return this.getMobiResult();

	}
}

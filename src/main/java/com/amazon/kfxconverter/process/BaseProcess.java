package com.amazon.kfxconverter.process;

import com.amazon.kfxconverter.command.CommandBase;
import com.amazon.kfxconverter.util.ExternalProcess;

import java.io.IOException;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Template for one external command. It runs prepare, builds the command, runs it, inspects the
 * result with getExitCode, then calls cleanup.
 */
public abstract class BaseProcess<I, T> {

	protected I input;

	protected CommandBase command;

	protected ExternalProcess fileHelper;

	protected String logPath;

	protected Map<String, String> environment;

	public BaseProcess(I input) {

		this.input = input;
	}

	protected abstract void prepare();

	/**
	 * Builds the command but does not run it.
	 */
	protected abstract void buildCommand() throws Exception;

	/**
	 * Returns the result object produced by the process.
	 */
	public abstract T getResult();

	protected void cleanup() throws IOException {

	}

	protected abstract int getExitCode();

	/**
	 * Builds the command and executes the command.
	 */
	public int run(boolean existingJvm, Logger logger) throws Exception {

		int exitCode = -1;
		prepare();

		buildCommand();

		// prepare and buildCommand must have set the environment and the command before this
		// point.
		fileHelper = new ExternalProcess(command, environment, logPath);

		exitCode = fileHelper.run(logger);
		// getExitCode runs even after the command fails, so subclasses build their result objects
		// either way.
		int resultExitCode = getExitCode();

		// exit code logic: If external process command failed, then that's captured in
		// exitCode variable
		// If the external process command succeeded, then look at if there was an issue
		// with interpreting the result
		// .. if that was okay, then send 0, else send whatever result inspection
		// returned.
		exitCode = exitCode == 0 ? resultExitCode : exitCode;

		// cleanup is skipped if any earlier step throws.
		cleanup();

		return exitCode;
	}
}

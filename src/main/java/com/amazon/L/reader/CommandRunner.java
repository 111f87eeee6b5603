/*
 * Runs an external program with its parameters as separate arguments, optionally in a set working
 * directory and with extra environment variables, and returns everything it printed as one UTF-8
 * string. Standard error is merged into standard output and buffered in memory. The exit status of
 * the latest run stays on the instance for getExitCode to read. runCommand forwards to
 * runCommandWithEnv with a new empty map.
 */
package com.amazon.L.reader;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class CommandRunner {
	
	private static final Logger LOG = Logger.getLogger(CommandRunner.class);
	
	/**
	 * Stays -1 until a run reaches exitValue; a run that throws earlier leaves the value from the
	 * previous run in place.
	 */
	private int exitCode = -1;
	private String workingDirectory;
	

	public CommandRunner() {
	}
	
	public CommandRunner(String workingDirectory) {
		this.workingDirectory = workingDirectory;
	}
	
	public String runCommandWithEnv(String command, Map<String, String> environment, String ... parameter) throws Exception {
		List<String> commandList = new ArrayList<String>();
		commandList.add(command);
		commandList.addAll(Arrays.asList(parameter));
		LOG.info("command=" + commandList);
		Process process = null;
		try {
			ProcessBuilder builder = new ProcessBuilder(commandList);
			// The no-argument constructor leaves workingDirectory null, so the process then runs
			// in the current directory.
			File workingDir = workingDirectory == null ? null : new File(workingDirectory);
			builder.directory(workingDir);
			// With stderr merged, the single read loop below drains both streams, so a program
			// that writes a lot of error output cannot stall on a full pipe that nobody reads.
			builder.redirectErrorStream(true);
			// Writes into the caller's map, so the map must be mutable; with an immutable map, put
			// throws before the process starts.
			environment.put("LANG", "en_US.UTF-8");
			builder.environment().putAll(environment);
			process = builder.start();
			BufferedInputStream stdin = new BufferedInputStream(process.getInputStream());
			byte[] bytes = new byte[4096];
			int read = -1;
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			while ((read = stdin.read(bytes)) != -1) {
				if (Thread.currentThread().isInterrupted()) {
					break;
				}
				// Collects raw bytes and decodes them as UTF-8 once at the end, so a multibyte
				// character split across chunks stays intact.
				output.write(bytes, 0, read);
			}
			if (Thread.currentThread().isInterrupted()) {
				LOG.info("Interrupted thread. Destroying process");
				process.destroy();
			}
			
			try {
				process.waitFor();
			} catch (InterruptedException e) {
				LOG.info("Caught an interrupted exception; message: " + e.getMessage(), e);
				process.destroy();
			}
			exitCode = process.exitValue();
			
			return output.toString("UTF-8");
						
		} catch (Exception e) {
			LOG.error(e.getClass().getName() + " exception occurred when trying to run the following command:  command=" + commandList, e);
			throw e;
		} finally {
			// process is null when start or an earlier step threw, and then there are no streams
			// to close.
			if (process != null) {
				closeStreams(process);
			}
		}
	}

	/**
	 * Each stream is closed in its own try, so a failure on one is only logged and the other two
	 * are still closed.
	 */
	private void closeStreams(Process process) {
		try {
			process.getErrorStream().close();
		} catch (IOException e1) {
			LOG.error(e1.getClass().getName() + " exception occured when trying to close error stream "
					+ e1.getMessage(), e1);
		}
		try {
			process.getOutputStream().close();
		} catch (IOException e1) {

			LOG.error(e1.getClass().getName() + " exception occured when trying to close output stream "
					+ e1.getMessage(), e1);
		}
		try {
			process.getInputStream().close();
		} catch (IOException e1) {

			LOG.error(e1.getClass().getName() + " exception occured when trying to close input stream "
					+ e1.getMessage(), e1);
		}
	}
	
	public String runCommand(String command, String ... parameter) throws Exception {
		return runCommandWithEnv(command, new HashMap<String, String>(), parameter);
	}

	public int getExitCode() {
		return exitCode;
	}

}

/*
 * Runs a bot kept in a folder as an external process. It optionally builds the bot with scons,
 * then launches the platform's pokerbot script with the port. The script's merged output goes to a
 * dump file through a StreamConsumer, and the call blocks until the process exits; a launch
 * failure or nonzero exit throws. process and consumer are set in runPokerbotScript and read by
 * shutdown, which kills a still-running process and then stops the consumer.
 */
package melrirel.testbots;

import com.google.common.collect.Lists;

import java.io.File;

import melrirel.engine.StreamConsumer;

public class ClientFolderPlayer extends ClientSocketPlayer {

	public String host = "localhost";
	public String folder;
	public String[] sconsArgs;
	public boolean compile;
	public String dumpFile;
	public Process process;
	public StreamConsumer consumer;

	public ClientFolderPlayer(final String playerName, final String folder,
			String[] sconsArgs, String dumpFile, boolean compile) {
		super(playerName);
		this.folder = folder;
		this.sconsArgs = sconsArgs;
		this.compile = compile;
		this.dumpFile = dumpFile;
	}

	public void runPokerbotScript(String folder, int port, String dumpFile) {
		final ProcessBuilder builder;

		if (isWindows()) {
			builder = new ProcessBuilder(Lists.newArrayList("cmd.exe", "/c",
					"pokerbot.bat", port + ""));
		} else {
			builder = new ProcessBuilder(Lists.newArrayList("./pokerbot.sh",
					port + ""));
		}

		builder.directory(new File(folder));
		// Merging stderr into stdout lets the single consumer capture both streams in the dump
		// file.
		builder.redirectErrorStream(true);
		// Starting at -1 means a failed start or interrupted wait is also reported as a failure
		// below.
		int exitcode = -1;

		System.out.println("Output by bot " + playerName + " will be in "
				+ dumpFile);

		try {
			process = builder.start();
			consumer = new StreamConsumer(process.getInputStream(),
					new File(dumpFile));
			consumer.start();
			exitcode = process.waitFor();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (exitcode != 0) {
			System.out.println("Running bot (" + folder
					+ ") did not work. See " + dumpFile + " for details.");
			throw new RuntimeException("Running the bot failed!");
		}
	}

	
	@Override
	public void run() {

		if (compile) {
			compileWithScons(folder, sconsArgs);
		}
		runPokerbotScript(folder, port, dumpFile);
	}

	@Override
	public void shutdown() {
		System.out.println("Shutting down player " + playerName);
		try {
			// The short pause gives the bot a moment to exit before it is checked.
			Thread.sleep(100);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}

		if (process != null) {
			try {
				// exitValue throws IllegalThreadStateException while the process is still running,
				// so it serves as the liveness check.
				process.exitValue();
			} catch (IllegalThreadStateException e) {
				System.out.println(playerName + " didn't shut down properly after the match was over.");
				e.printStackTrace();
				try {
					process.destroy();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}
		if (consumer != null) {
			try {
				consumer.shutdown();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}

package melrirel.testbots;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import com.google.common.collect.Lists;

import melrirel.engine.actions.Action;

/**
 * The bot's side of a SocketPlayer. As it is, a scripted bot that connects to the engine's port
 * and answers each request for an action with the next queued one; subclasses run a real bot
 * instead.
 */
public class ClientSocketPlayer extends Thread {
	public String playerName;
	/** Set by the SocketPlayer before the thread starts. */
	public int port;
	private final Queue<Action> responses = new ConcurrentLinkedQueue<>();
	private Socket socket;

	public ClientSocketPlayer(String playerName) {
		this.playerName = playerName;
		setDaemon(true);
	}

	public void addActionResponses(Action... actions) {
		responses.addAll(Arrays.asList(actions));
	}

	public static boolean isWindows() {
		return System.getProperty("os.name").startsWith("Windows");
	}

	/**
	 * Runs scons in the folder, its output going to this program's, and throws when the build
	 * fails.
	 */
	public static void compileWithScons(String folder, String[] sconsArgs) {
		List<String> command = Lists.newArrayList("scons");
		if (sconsArgs != null) {
			command.addAll(Arrays.asList(sconsArgs));
		}
		int exitcode;
		try {
			exitcode = new ProcessBuilder(command).directory(new File(folder)).inheritIO().start().waitFor();
		} catch (IOException | InterruptedException e) {
			throw new RuntimeException("Could not run scons in " + folder, e);
		}
		if (exitcode != 0) {
			throw new RuntimeException("Building " + folder + " with scons failed");
		}
	}

	@Override
	public void run() {
		try (Socket s = new Socket(InetAddress.getLoopbackAddress(), port)) {
			socket = s;
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
			PrintWriter out = new PrintWriter(s.getOutputStream(), true);
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				if (line.startsWith("GETACTION")) {
					Action action = responses.poll();
					out.println(action == null ? "" : action.verb() + ":" + action.amount);
				} else if (line.equals("REQUESTKEYVALUES")) {
					out.println("FINISH");
				}
			}
		} catch (IOException e) {
			// The engine closed the connection.
		}
	}

	public void shutdown() {
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}

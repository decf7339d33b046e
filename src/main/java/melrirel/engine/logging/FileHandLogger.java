package melrirel.engine.logging;

import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.util.List;

import melrirel.engine.actions.Action;

/**
 * Writes each hand as a "Hand #n" line followed by one line per action.
 */
public class FileHandLogger implements HandLogger {
	private final PrintWriter writer;

	public FileHandLogger(String file) throws FileNotFoundException {
		writer = new PrintWriter(file);
	}

	@Override
	public void logHand(int handNumber, List<Action> actions) {
		writer.println("Hand #" + handNumber);
		for (Action action : actions) {
			writer.println(action);
		}
		writer.println();
		writer.flush();
	}

	@Override
	public void close() {
		writer.close();
	}
}

package melrirel.engine.logging;

import java.util.List;

import melrirel.engine.actions.Action;

/**
 * Records each hand of a match.
 */
public interface HandLogger {
	void logHand(int handNumber, List<Action> actions);

	void close();
}

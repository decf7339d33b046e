package melrirel.engine.player;

import java.util.List;

import melrirel.engine.Card;
import melrirel.engine.HoleCards;
import melrirel.engine.actions.Action;

/**
 * A seat at the table: its chips, its match result, and what the table tells and asks it.
 */
public abstract class Player {
	private final String name;
	private int stack;
	private int bankroll = 0;

	protected Player(String name, int stack) {
		this.name = name;
		this.stack = stack;
	}

	public String getName() {
		return name;
	}

	public int getStack() {
		return stack;
	}

	public void setStack(int stack) {
		this.stack = stack;
	}

	/** The match result by finishing place, set by the table when the match is over. */
	public int getBankroll() {
		return bankroll;
	}

	public void setBankroll(int bankroll) {
		this.bankroll = bankroll;
	}

	public abstract void startMatch();

	/** seat is 1 to 3; stacks are every seat's chips at the start of the hand. */
	public abstract void newHand(int handNumber, int seat, HoleCards cards, int[] stacks);

	/**
	 * Asks for this player's action. legalActions are CHECK, FOLD, CALL:amount, BET:min:max and
	 * RAISE:min:max; the answer is checked by the table, so it may be null or illegal.
	 */
	public abstract Action getAction(int pot, List<Card> board, List<Action> handActions, List<String> legalActions);

	public abstract void handOver(List<Action> handActions);

	public abstract void endMatch();

	public abstract void shutdown();
}

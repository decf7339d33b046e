package melrirel.engine.actions;

import java.util.Objects;

import melrirel.engine.player.Player;

/**
 * Something that happened at the table. Its text form, VERB:detail:player such as CALL:4:one, is
 * what bots receive and what the hand log holds; the detail is the amount unless a subclass says
 * otherwise. Bet, Raise and Call amounts are the player's total for the street.
 */
public abstract class Action {
	public final Player player;
	public final int amount;

	protected Action(Player player, int amount) {
		this.player = player;
		this.amount = amount;
	}

	/** The action's name in the protocol and the log, such as CALL. */
	public String verb() {
		return getClass().getSimpleName().toUpperCase();
	}

	protected String detail() {
		return "" + amount;
	}

	@Override
	public boolean equals(Object o) {
		if (o == null || o.getClass() != getClass()) {
			return false;
		}
		Action other = (Action) o;
		return other.player == player && other.detail().equals(detail());
	}

	@Override
	public int hashCode() {
		return Objects.hash(getClass(), player, detail());
	}

	@Override
	public String toString() {
		return verb() + ":" + detail() + (player == null ? "" : ":" + player.getName());
	}
}

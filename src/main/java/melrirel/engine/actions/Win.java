/*
 * An action that pairs a player with an amount, with no detail of its own.
 */
package melrirel.engine.actions;

import melrirel.engine.player.Player;

public class Win extends Action {
	public Win(Player player, int amount) {
		super(player, amount);
	}
}

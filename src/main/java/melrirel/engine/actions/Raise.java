/*
 * A player's raise; SocketPlayer builds one from a bot's RAISE:amount answer.
 */
package melrirel.engine.actions;

import melrirel.engine.player.Player;

public class Raise extends Action {
	public Raise(Player player, int amount) {
		super(player, amount);
	}
}

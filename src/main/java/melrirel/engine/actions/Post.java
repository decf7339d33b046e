/*
 * An action that pairs a player with an amount, passed unchanged to Action.
 */
package melrirel.engine.actions;

import melrirel.engine.player.Player;

public class Post extends Action {
	public Post(Player player, int amount) {
		super(player, amount);
	}
}

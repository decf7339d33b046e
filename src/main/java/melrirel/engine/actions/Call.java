/*
 * Matching the level, or all in below it; amount is the street total.
 */
package melrirel.engine.actions;

import melrirel.engine.player.Player;

public class Call extends Action {
	public Call(Player player, int amount) {
		super(player, amount);
	}
}

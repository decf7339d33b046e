/*
 * Passing without adding chips, so its amount is always 0.
 */
package melrirel.engine.actions;

import melrirel.engine.player.Player;

public class Check extends Action {
	public Check(Player player) {
		super(player, 0);
	}
}

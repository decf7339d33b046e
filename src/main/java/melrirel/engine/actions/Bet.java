/*
 * An opening wager on a street; its amount is the street total.
 */
package melrirel.engine.actions;

import melrirel.engine.player.Player;

public class Bet extends Action {
	public Bet(Player player, int amount) {
		super(player, amount);
	}
}

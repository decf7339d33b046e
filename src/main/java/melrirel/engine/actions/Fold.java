/*
 * An action in which a player folds, always carrying an amount of zero.
 */
package melrirel.engine.actions;

import melrirel.engine.player.Player;

public class Fold extends Action {
	public Fold(Player player) {
		super(player, 0);
	}
}

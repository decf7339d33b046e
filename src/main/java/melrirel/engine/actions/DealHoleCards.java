/*
 * Records dealing a player's hole cards as an action with amount zero, whose detail is the cards'
 * text.
 */
package melrirel.engine.actions;

import melrirel.engine.HoleCards;
import melrirel.engine.player.Player;

public class DealHoleCards extends Action {
	public final HoleCards cards;

	public DealHoleCards(Player player, HoleCards cards) {
		super(player, 0);
		this.cards = cards;
	}

	@Override
	protected String detail() {
		return cards.toString();
	}
}

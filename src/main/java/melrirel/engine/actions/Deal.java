package melrirel.engine.actions;

import java.util.Arrays;

import melrirel.engine.Card;

/**
 * The flop, turn or river. It carries the pot as its amount, but two deals are equal when their
 * round and cards are.
 */
public class Deal extends Action {
	public enum Round {
		FLOP, TURN, RIVER
	}

	public final Round round;
	public final Card[] cards;

	public Deal(Round round, Card[] cards, int pot) {
		super(null, pot);
		this.round = round;
		this.cards = cards;
	}

	@Override
	protected String detail() {
		StringBuilder ret = new StringBuilder(round.name()).append(":");
		for (Card card : cards) {
			ret.append(card);
		}
		return ret.toString();
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Deal && ((Deal) o).round == round && Arrays.equals(((Deal) o).cards, cards);
	}
}

/*
 * Holds a seat's two private cards in dealing order, and compares and hashes them as an ordered
 * pair.
 */
package melrirel.engine;

import java.util.Arrays;

/**
 * A player's two private cards.
 */
public class HoleCards {
	public final Card[] cards;

	public HoleCards(Card first, Card second) {
		this.cards = new Card[] { first, second };
	}

	public HoleCards(String first, String second) {
		this(new Card(first), new Card(second));
	}

	/**
	 * Order counts: AsKs does not equal KsAs.
	 */
	@Override
	public boolean equals(Object o) {
		return o instanceof HoleCards && Arrays.equals(((HoleCards) o).cards, cards);
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(cards);
	}

	@Override
	public String toString() {
		return "" + cards[0] + cards[1];
	}
}

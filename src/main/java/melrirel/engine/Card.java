package melrirel.engine;

/**
 * A playing card, written as its rank then its suit, such as "Kc" or "Th".
 */
public class Card {
	public static final String RANKS = "23456789TJQKA";
	public static final String SUITS = "cdhs";

	/** 0 for a deuce up to 12 for an ace. */
	public final int rank;
	public final char suit;

	public Card(String card) {
		this.rank = RANKS.indexOf(card.charAt(0));
		this.suit = card.charAt(1);
	}

	public static Card[] fromStrings(String... cards) {
		Card[] ret = new Card[cards.length];
		for (int i = 0; i < cards.length; i++) {
			ret[i] = new Card(cards[i]);
		}
		return ret;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Card && ((Card) o).rank == rank && ((Card) o).suit == suit;
	}

	@Override
	public int hashCode() {
		return rank * 4 + SUITS.indexOf(suit);
	}

	@Override
	public String toString() {
		return "" + RANKS.charAt(rank) + suit;
	}
}

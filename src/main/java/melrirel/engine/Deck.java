package melrirel.engine;

import java.util.Collections;
import java.util.List;
import java.util.Random;

import com.google.common.collect.Lists;

/**
 * 52 cards shuffled by a seeded generator, so the same seed always gives the same decks.
 */
public class Deck {
	private final List<Card> cards = Lists.newArrayList();
	private final Random random;
	private int next = 0;

	public Deck(int seed) {
		random = new Random(seed);
		for (char suit : Card.SUITS.toCharArray()) {
			for (char rank : Card.RANKS.toCharArray()) {
				cards.add(new Card("" + rank + suit));
			}
		}
		shuffle(true);
	}

	/**
	 * Shuffles the cards not yet drawn, or, with includeDrawn, puts every drawn card back first.
	 */
	public void shuffle(boolean includeDrawn) {
		if (includeDrawn) {
			next = 0;
		}
		Collections.shuffle(cards.subList(next, cards.size()), random);
	}

	public Card[] drawCards(int count) {
		Card[] ret = cards.subList(next, next + count).toArray(new Card[0]);
		next += count;
		return ret;
	}
}

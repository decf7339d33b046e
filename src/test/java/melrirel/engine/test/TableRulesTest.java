package melrirel.engine.test;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Assert;
import org.junit.Test;

import com.google.common.collect.Lists;

import melrirel.engine.Card;
import melrirel.engine.HoleCards;
import melrirel.engine.Parameters;
import melrirel.engine.Table;
import melrirel.engine.actions.Action;
import melrirel.engine.actions.Bet;
import melrirel.engine.actions.Call;
import melrirel.engine.actions.Check;
import melrirel.engine.actions.Deal;
import melrirel.engine.actions.DealHoleCards;
import melrirel.engine.actions.Fold;
import melrirel.engine.actions.Post;
import melrirel.engine.actions.Raise;
import melrirel.engine.actions.Show;
import melrirel.engine.actions.Tie;
import melrirel.engine.actions.Win;

/**
 * Rules that FinishAfterRiver does not reach: hand ranking, a hand won by folds, the answer that
 * an illegal action gets, and a match of several hands.
 */
public class TableRulesTest extends BasicTest {

	private Table play(int numHands, String... cards) {
		Parameters parameters = new Parameters();
		parameters.numHands = numHands;
		List<Card[]> decks = Lists.newArrayList();
		for (int i = 0; i < numHands; i++) {
			decks.add(Card.fromStrings(cards));
		}
		Table table = new Table(decks, one, two, three, parameters, handLogger);
		table.play();
		return table;
	}

	/** Two, all in from its small blind, and one call, three check, and all check to the river. */
	private void checkDownWithTwoAllIn() {
		two.setStack(1);
		clientOne.addActionResponses(new Call(one, BB), new Check(one), new Check(one), new Check(one));
		clientThree.addActionResponses(new Check(three), new Check(three), new Check(three), new Check(three));
	}

	private static List<Action> last(Table table, int count) {
		List<Action> actions = table.viewActions();
		return actions.subList(actions.size() - count, actions.size());
	}

	/**
	 * Two's six-high straight takes the main pot from one's wheel and three's nines; in the side
	 * pot the wheel, A-5, beats the nines.
	 */
	@Test
	public void straightsAndTheWheel() {
		checkDownWithTwoAllIn();
		Table table = play(1, "As", "5c", "9d", "5d", "6h", "9h", "2c", "3d", "4h", "9s", "Ks");
		Assert.assertEquals(Arrays.asList(new Win(two, 3), new Win(one, 2)), last(table, 2));
	}

	/** Two's flush beats both straights; one's queen-high straight beats three's jack-high one. */
	@Test
	public void flushOverStraights() {
		checkDownWithTwoAllIn();
		Table table = play(1, "8c", "Ah", "8d", "Qd", "3h", "6s", "2h", "7h", "9h", "Tc", "Jd");
		Assert.assertEquals(Arrays.asList(new Win(two, 3), new Win(one, 2)), last(table, 2));
	}

	/**
	 * All pair the board's kings. The ace kicker beats the queen, and the fourth and fifth cards
	 * that are not in the best five leave one and three level.
	 */
	@Test
	public void kickers() {
		clientOne.addActionResponses(new Call(one, BB), new Check(one), new Check(one), new Check(one));
		clientTwo.addActionResponses(new Call(two, BB), new Check(two), new Check(two), new Check(two));
		clientThree.addActionResponses(new Check(three), new Check(three), new Check(three), new Check(three));
		Table table = play(1, "Ac", "Qc", "Ad", "3d", "Jd", "4c", "Ks", "Kd", "8c", "5h", "2s");
		Assert.assertEquals(Arrays.asList(new Tie(one, 3), new Tie(three, 3)), last(table, 2));
	}

	/** A flop bet that both others fold to wins the pot, bet included, and the hand ends there. */
	@Test
	public void wonByFoldsOnTheFlop() {
		clientOne.addActionResponses(new Call(one, BB), new Fold(one));
		clientTwo.addActionResponses(new Call(two, BB), new Bet(two, 2 * BB));
		clientThree.addActionResponses(new Check(three), new Fold(three));
		Table table = play(1, "Kc", "Qc", "Ac", "Ks", "Qs", "As", "Qh", "Qd", "Jc", "Js", "Jh");
		Assert.assertEquals(Arrays.asList(new Deal(Deal.Round.FLOP, getCards("Qh", "Qd", "Jc"), 3 * BB),
				new Bet(two, 2 * BB), new Fold(three), new Fold(one), new Win(two, 5 * BB)), last(table, 5));
		Assert.assertEquals(200 + 2 * BB, two.getStack());
	}

	/**
	 * An illegal or unreadable answer is a check where that is legal, else a fold: one checks
	 * facing the big blind, three raises below the minimum, and on the flop two sends nothing
	 * and three bets more than it has.
	 */
	@Test
	public void illegalAnswers() {
		clientOne.addActionResponses(new Check(one));
		clientTwo.addActionResponses(new Call(two, BB));
		clientThree.addActionResponses(new Raise(three, BB + 1), new Bet(three, 500));
		Table table = play(1, "Kc", "Qc", "Ac", "Ks", "Qs", "As", "Qh", "Qd", "Jc", "Js", "Jh");
		Assert.assertEquals(Arrays.asList(new Fold(one), new Call(two, BB), new Check(three),
				new Deal(Deal.Round.FLOP, getCards("Qh", "Qd", "Jc"), 2 * BB), new Check(two), new Check(three)),
				table.viewActions().subList(5, 11));
	}

	/**
	 * Three busts in the first hand and sits out. The button moves to two, then to one, and the
	 * blinds go to the two seats still in: heads-up, the button posts the big blind.
	 */
	@Test
	public void severalHandsWithABust() {
		three.setStack(BB);
		clientOne.addActionResponses(new Call(one, BB), new Check(one), new Check(one), new Check(one));
		clientTwo.addActionResponses(new Call(two, BB), new Check(two), new Check(two), new Check(two));
		clientOne.addActionResponses(new Fold(one));
		clientTwo.addActionResponses(new Fold(two));
		Table table = play(3, "Ac", "Kc", "2c", "As", "Ks", "7d", "3h", "4h", "9s", "Td", "Jc");
		List<Action> posts = table.viewActions().stream().filter(a -> a instanceof Post).collect(Collectors.toList());
		Assert.assertEquals(Arrays.asList(new Post(two, 1), new Post(three, 2), new Post(one, 1), new Post(two, 2),
				new Post(two, 1), new Post(one, 2)), posts);
		Assert.assertEquals(3 + 2 + 2, table.viewActions().stream().filter(a -> a instanceof DealHoleCards).count());
		Assert.assertEquals(Arrays.asList(new Show(one, new HoleCards("Ac", "As")), new Show(two, new HoleCards("Kc", "Ks")),
				new Show(three, new HoleCards("2c", "7d")), new Win(one, 3 * BB)), table.viewActions().subList(16, 20));
		Assert.assertEquals(100, one.getBankroll());
		Assert.assertEquals(-20, two.getBankroll());
		Assert.assertEquals(-80, three.getBankroll());
	}
}

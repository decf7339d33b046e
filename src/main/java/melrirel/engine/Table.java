package melrirel.engine;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import com.google.common.collect.Lists;

import melrirel.engine.actions.Action;
import melrirel.engine.actions.Bet;
import melrirel.engine.actions.Call;
import melrirel.engine.actions.Check;
import melrirel.engine.actions.Deal;
import melrirel.engine.actions.DealHoleCards;
import melrirel.engine.actions.Fold;
import melrirel.engine.actions.Post;
import melrirel.engine.actions.Raise;
import melrirel.engine.actions.Refund;
import melrirel.engine.actions.Show;
import melrirel.engine.actions.Tie;
import melrirel.engine.actions.Win;
import melrirel.engine.logging.HandLogger;
import melrirel.engine.player.Player;

/**
 * Plays a match of three-player no-limit hold'em: parameters.numHands hands, one deck of 11 cards
 * each (the first hole cards of seats one to three, their second cards, the flop, turn and river),
 * or fewer hands once only one player has chips. The rules that the engine tests fix are noted
 * where they are applied.
 */
public class Table {
	/** The match result of first, second and third place. */
	private static final int[] PLACES = { 100, -20, -80 };

	private final List<Card[]> decks;
	private final Player[] players;
	private final Parameters parameters;
	private final HandLogger logger;
	private final List<Action> actions = Lists.newArrayList();

	// The hand being played: its actions, who is still in it, each seat's chips in on this street
	// and in the whole hand, the hole cards and the board.
	private List<Action> hand;
	private final boolean[] inHand = new boolean[3];
	private int[] street, total;
	private final HoleCards[] holeCards = new HoleCards[3];
	private final List<Card> board = Lists.newArrayList();

	public Table(List<Card[]> decks, Player one, Player two, Player three, Parameters parameters,
			HandLogger logger) {
		this.decks = decks;
		this.players = new Player[] { one, two, three };
		this.parameters = parameters;
		this.logger = logger;
	}

	public void play() {
		for (Player player : players) {
			player.startMatch();
		}
		// Higher is a better finish: busting later, then the larger stack at the start of the
		// busting hand; players with chips left rank above all of them by their stacks.
		long[] finish = new long[3];
		int button = 0;
		for (int h = 0; h < parameters.numHands && Arrays.stream(players).filter(p -> p.getStack() > 0).count() > 1; h++) {
			int[] start = Arrays.stream(players).mapToInt(Player::getStack).toArray();
			for (int i = 0; i < 3; i++) {
				inHand[i] = start[i] > 0;
			}
			if (h > 0) {
				button = next(button);
			}
			playHand(h, button, start);
			for (int i = 0; i < 3; i++) {
				if (start[i] > 0 && players[i].getStack() == 0) {
					finish[i] = ((long) h << 32) + start[i];
				}
			}
		}
		for (int i = 0; i < 3; i++) {
			if (players[i].getStack() > 0) {
				finish[i] = ((long) Integer.MAX_VALUE << 32) + players[i].getStack();
			}
		}
		// Players who finish level share the sum of their places.
		for (int i = 0; i < 3; i++) {
			int better = 0, level = 0, sum = 0;
			for (int j = 0; j < 3; j++) {
				better += finish[j] > finish[i] ? 1 : 0;
				level += finish[j] == finish[i] ? 1 : 0;
			}
			for (int place = better; place < better + level; place++) {
				sum += PLACES[place];
			}
			players[i].setBankroll(sum / level);
		}
		for (Player player : players) {
			player.endMatch();
		}
		logger.close();
	}

	/**
	 * The blinds go to the next two seats in the hand after the button; a short stack posts what
	 * it has. The first to act is the seat after the big blind pre-flop and after the button later.
	 */
	private void playHand(int h, int button, int[] start) {
		hand = Lists.newArrayList();
		board.clear();
		street = new int[3];
		total = new int[3];
		Card[] deck = decks.get(h);
		int smallBlind = next(button), bigBlind = next(smallBlind);
		post(smallBlind, parameters.bigBlind / 2);
		post(bigBlind, parameters.bigBlind);
		for (int i = 0; i < 3; i++) {
			if (inHand[i]) {
				holeCards[i] = new HoleCards(deck[i], deck[i + 3]);
				record(new DealHoleCards(players[i], holeCards[i]));
				players[i].newHand(h + 1, i + 1, holeCards[i], start);
			}
		}
		bettingRound(next(bigBlind), parameters.bigBlind);
		for (Deal.Round round : Deal.Round.values()) {
			if (count(inHand) < 2) {
				break;
			}
			Card[] cards = Arrays.copyOfRange(deck, 6 + board.size(), 9 + round.ordinal());
			board.addAll(Arrays.asList(cards));
			record(new Deal(round, cards, pot()));
			street = new int[3];
			bettingRound(next(button), 0);
		}
		if (count(inHand) == 1) {
			award(IntStream.range(0, 3).filter(i -> inHand[i]).boxed().collect(Collectors.toList()), pot());
		} else {
			showdown();
		}
		for (int i = 0; i < 3; i++) {
			if (start[i] > 0) {
				players[i].handOver(hand);
			}
		}
		logger.logHand(h + 1, hand);
	}

	/**
	 * Asks, from the first seat on, everyone who can still act until all of them have acted and
	 * matched the level. The level is the highest street total, and pre-flop at least minLevel. A
	 * player who alone can still act and has matched the level is not asked. An unreadable or
	 * illegal answer is taken as a check where that is legal, else as a fold.
	 */
	private void bettingRound(int first, int minLevel) {
		boolean[] acted = new boolean[3];
		int lastRaise = parameters.bigBlind;
		for (int i = first, idle = 0; idle < 3 && count(inHand) > 1; i = (i + 1) % 3) {
			Player player = players[i];
			int level = Math.max(minLevel, Arrays.stream(street).max().getAsInt());
			int most = street[i] + player.getStack();
			long canAct = IntStream.range(0, 3).filter(j -> inHand[j] && players[j].getStack() > 0).count();
			if (!inHand[i] || player.getStack() == 0 || street[i] >= level && (acted[i] || canAct == 1)) {
				idle++;
				continue;
			}
			idle = 0;
			acted[i] = true;
			boolean canCheck = street[i] >= level;
			int least = Math.min(level == 0 ? parameters.bigBlind : level + lastRaise, most);
			List<String> legal = Lists.newArrayList(canCheck ? "CHECK" : "FOLD");
			if (!canCheck) {
				legal.add("CALL:" + Math.min(level, most));
			}
			if (most > level) {
				legal.add((level == 0 ? "BET:" : "RAISE:") + least + ":" + most);
			}
			Action action = player.getAction(pot(), board, hand, legal);
			if (action instanceof Call && !canCheck) {
				action = new Call(player, Math.min(level, most));
			} else if (!(action instanceof Check && canCheck || action instanceof Fold && !canCheck
					|| (level == 0 ? action instanceof Bet : action instanceof Raise) && most > level
							&& action.amount >= least && action.amount <= most)) {
				action = canCheck ? new Check(player) : new Fold(player);
			}
			record(action);
			if (action instanceof Fold) {
				inHand[i] = false;
			} else if (!(action instanceof Check)) {
				lastRaise = Math.max(lastRaise, action.amount - level);
				put(i, action.amount - street[i]);
			}
		}
		refund();
	}

	/**
	 * When a player still in the hand went all in for less on this street, the top bettor gets
	 * back what it put in above the next-highest street total. A bet that the others only folded
	 * to stays in the pot.
	 */
	private void refund() {
		int[] sorted = street.clone();
		Arrays.sort(sorted);
		int top = IntStream.range(0, 3).filter(i -> street[i] == sorted[2]).findFirst().getAsInt();
		boolean allInForLess = IntStream.range(0, 3).anyMatch(
				i -> inHand[i] && players[i].getStack() == 0 && street[i] > 0 && street[i] < sorted[2]);
		if (allInForLess && sorted[2] > sorted[1]) {
			put(top, sorted[1] - sorted[2]);
			record(new Refund(players[top], sorted[2] - sorted[1]));
		}
	}

	/**
	 * Everyone still in shows in seat order. Pots are paid from the main pot outwards, each to the
	 * best hands among those who put in its level; anything above the last level joins the last
	 * pot.
	 */
	private void showdown() {
		for (int i = 0; i < 3; i++) {
			if (inHand[i]) {
				record(new Show(players[i], holeCards[i]));
			}
		}
		List<Integer> levels = IntStream.range(0, 3).filter(i -> inHand[i]).map(i -> total[i]).distinct().sorted()
				.boxed().collect(Collectors.toList());
		int previous = 0;
		for (int level : levels) {
			int cap = level == levels.get(levels.size() - 1) ? Integer.MAX_VALUE : level;
			int amount = 0;
			for (int j = 0; j < 3; j++) {
				amount += Math.min(total[j], cap) - Math.min(total[j], previous);
			}
			List<Integer> eligible = IntStream.range(0, 3).filter(i -> inHand[i] && total[i] >= level).boxed()
					.collect(Collectors.toList());
			int best = eligible.stream().mapToInt(this::handValue).max().getAsInt();
			award(eligible.stream().filter(i -> handValue(i) == best).collect(Collectors.toList()), amount);
			previous = level;
		}
	}

	/**
	 * One winner gets a Win; winners of a split pot each get a Tie, in seat order, the odd chips
	 * going to the first of them.
	 */
	private void award(List<Integer> winners, int amount) {
		for (int w = 0; w < winners.size(); w++) {
			Player player = players[winners.get(w)];
			int share = amount / winners.size() + (w < amount % winners.size() ? 1 : 0);
			player.setStack(player.getStack() + share);
			record(winners.size() == 1 ? new Win(player, share) : new Tie(player, share));
		}
	}

	/** The value of the best five of the seat's seven cards; a higher value is a better hand. */
	private int handValue(int seat) {
		List<Card> seven = Lists.newArrayList(board);
		seven.addAll(Arrays.asList(holeCards[seat].cards));
		int best = 0;
		for (int a = 0; a < 7; a++) {
			for (int b = a + 1; b < 7; b++) {
				List<Card> five = Lists.newArrayList(seven);
				five.remove(b);
				five.remove(a);
				best = Math.max(best, fiveCardValue(five));
			}
		}
		return best;
	}

	/**
	 * The category (straight flush 8 down to high card 0) followed by the ranks, most frequent
	 * first and higher first within a frequency, one hexadecimal digit each.
	 */
	private static int fiveCardValue(List<Card> five) {
		int[] count = new int[13];
		for (Card card : five) {
			count[card.rank]++;
		}
		List<Integer> ranks = IntStream.range(0, 13).filter(r -> count[r] > 0).boxed()
				.sorted(Comparator.comparing((Integer r) -> count[r]).thenComparing(r -> r).reversed())
				.collect(Collectors.toList());
		boolean flush = five.stream().allMatch(c -> c.suit == five.get(0).suit);
		boolean wheel = ranks.equals(Arrays.asList(12, 3, 2, 1, 0));
		boolean straight = ranks.size() == 5 && (ranks.get(0) - ranks.get(4) == 4 || wheel);
		if (wheel) {
			ranks = Arrays.asList(3);
		}
		int first = count[ranks.get(0)], second = ranks.size() > 1 ? count[ranks.get(1)] : 0;
		int category = straight && flush ? 8 : first == 4 ? 7 : first == 3 && second == 2 ? 6 : flush ? 5
				: straight ? 4 : first == 3 ? 3 : first == 2 && second == 2 ? 2 : first == 2 ? 1 : 0;
		int value = category;
		for (int i = 0; i < 5; i++) {
			value = value * 16 + (i < ranks.size() ? ranks.get(i) : 0);
		}
		return value;
	}

	private void post(int seat, int amount) {
		int posted = Math.min(amount, players[seat].getStack());
		put(seat, posted);
		record(new Post(players[seat], posted));
	}

	/** Moves chips from the seat's stack into the pot; a negative amount gives them back. */
	private void put(int seat, int chips) {
		players[seat].setStack(players[seat].getStack() - chips);
		street[seat] += chips;
		total[seat] += chips;
	}

	private void record(Action action) {
		hand.add(action);
		actions.add(action);
	}

	private int pot() {
		return Arrays.stream(total).sum();
	}

	/** The next seat after the given one that is in the hand. */
	private int next(int seat) {
		for (int i = 1; i < 3; i++) {
			if (inHand[(seat + i) % 3]) {
				return (seat + i) % 3;
			}
		}
		return seat;
	}

	private static int count(boolean[] flags) {
		int ret = 0;
		for (boolean flag : flags) {
			ret += flag ? 1 : 0;
		}
		return ret;
	}

	public List<Action> viewActions() {
		return actions;
	}

	public Player getPlayer1() {
		return players[0];
	}

	public Player getPlayer2() {
		return players[1];
	}

	public Player getPlayer3() {
		return players[2];
	}
}

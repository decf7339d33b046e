/*
 * Runs one scripted three-player Texas hold'em hand per test on a fixed card order, then checks
 * the table's log of actions, and in some tests the players' bankrolls, against a hand-built
 * expected list. Each test sets stacks on the players one, two and three, queues the answers each
 * client gives when asked to act, builds a Table from the deck list, the three players, the shared
 * single-hand parameters and the hand logger, then calls play. Expected lists follow a fixed
 * order: blind posts by two and three, hole cards, each street's betting, refunds of unmatched
 * chips, showdown in seat order and pot awards. Bet, Raise and Call amounts are the player's total
 * for the current street, with blinds counted preflop.
 */
package melrirel.engine.test;

import com.google.common.collect.Lists;

import java.util.List;

import org.junit.Assert;
import org.junit.Test;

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
import melrirel.engine.actions.Refund;
import melrirel.engine.actions.Show;
import melrirel.engine.actions.Tie;
import melrirel.engine.actions.Win;

/**
 * Uses the players one, two and three, their clients, BB, handLogger, getCards and cardsToDeckList
 * inherited from BasicTest. Every expected list here reaches the river deal, either because
 * betting goes through it or because all-in players leave no one to act and the board is simply
 * run out.
 */
public class FinishAfterRiver extends BasicTest {
    /**
     * The expected lists imply this deal order: cards 0 and 3 go to one, 1 and 4 to two, 2 and 5
     * to three, 6 to 8 form the flop, 9 is the turn and 10 the river. That gives one Kc Ks, two Qc
     * Qs and three Ac As on a Qh Qd Jc Js Jh board, so two holds four queens, which beats three's
     * jacks full of aces, which in turn beats one's jacks full of kings.
     */
    private static final Card[] cardSet1 = Card.fromStrings("Kc", "Qc", "Ac", "Ks", "Qs", "As", "Qh", "Qd", "Jc", "Js",
            "Jh");
    /**
     * A one-element list holding the single deck above; with one hand per run, no second deck is
     * needed. Tests that want other hole cards build their own list the same way.
     */
    private static final List<Card[]> decks = cardsToDeckList(new Card[][]{cardSet1});
    /**
     * Shared by every test and set once in the static block below, so a test that changed it would
     * change the others too.
     */
    private static final Parameters parameters = new Parameters();

    static {
        // every test plays a single hand
        parameters.numHands = 1;
    }

    /**
     * Check-downs on flop and turn, then a river raise war: two bets BB, three raises to 2*BB, one
     * to 3*BB, two to 4*BB, and the other two call 4*BB. Each player puts in BB preflop plus 4*BB
     * on the river, 5*BB each, so two's four queens take a 15*BB pot.
     */
    @Test
    public void simpleRaises() {
        // Equal stacks, and the expected list has no refund or side pot, so all three cover the
        // whole river raise sequence.
        one.setStack(200);
        two.setStack(200);
        three.setStack(200);

        /*
         * The above values define the starting stack for each player.
         * In this block of code, we define the responses of the clients at each 
         * appropriate time by adding the moves to the poker gamestate.
         *
         * See BasicTest for the appropriate reference for Actions
         */
        clientOne.addActionResponses(new Call(one, BB));       // Call
        // Two completes its BB/2 small blind to BB; the Call amount is the street total, not the
        // extra chips added.
        clientTwo.addActionResponses(new Call(two, BB));       // Call
        // Three, as big blind, already has BB in and may check its option.
        clientThree.addActionResponses(new Check(three));      // Check
        // From the flop on, two acts first, then three, then one, and the queued answers follow
        // that order.
        clientTwo.addActionResponses(new Check(two));          // Check
        clientThree.addActionResponses(new Check(three));      // Check
        clientOne.addActionResponses(new Check(one));          // Check
        clientTwo.addActionResponses(new Check(two));          // Check
        clientThree.addActionResponses(new Check(three));      // Check
        clientOne.addActionResponses(new Check(one));          // Check
        // The river opens with no bet in, so the first wager is a Bet; each later increase is a
        // Raise to a new street total.
        clientTwo.addActionResponses(new Bet(two, BB));        // Bet min (raise)
        // Each raise lifts the street total by BB: 2*BB, then 3*BB, then 4*BB.
        clientThree.addActionResponses(new Raise(three, 2 * BB)); // Raise
        clientOne.addActionResponses(new Raise(one, 3 * BB));     // Raise
        clientTwo.addActionResponses(new Raise(two, 4 * BB));     // Raise
        // Three adds 2*BB to its 2*BB to reach 4*BB; one then adds BB to its 3*BB.
        clientThree.addActionResponses(new Call(three, 4 * BB));  // Call
        clientOne.addActionResponses(new Call(one, 4 * BB));      // Call

        /*
         * This is the list of desired Actions that the Table should print
         * Again, see BasicTest
         * Note that DealHoleCards(HoleCards) is the only player specific action
         *   i.e. perform DealHoleCards() for all 3 players
         */
        List<Action> newList = Lists.newArrayList(
                // Blind posts
                new Post(two, BB / 2),
                new Post(three, BB),

                // Players getting cards
                new DealHoleCards(one, new HoleCards("Kc", "Ks")),
                new DealHoleCards(two, new HoleCards("Qc", "Qs")),
                new DealHoleCards(three, new HoleCards("Ac", "As")),
                // Pre-flop betting
                new Call(one, BB),
                new Call(two, BB),
                new Check(three),

                // Flop
                new Deal(Deal.Round.FLOP, getCards("Qh", "Qd", "Jc"), 3 * BB),
                new Check(two),
                new Check(three),
                new Check(one),

                // Turn
                new Deal(Deal.Round.TURN, getCards("Js"), 3 * BB),
                new Check(two),
                new Check(three),
                new Check(one),

                // River
                new Deal(Deal.Round.RIVER, getCards("Jh"), 3 * BB),
                new Bet(two, BB),
                new Raise(three, 2 * BB),
                new Raise(one, 3 * BB),
                new Raise(two, 4 * BB),
                new Call(three, 4 * BB),
                new Call(one, 4 * BB),

                // Showdown!
                new Show(one, new HoleCards("Kc", "Ks")),
                new Show(two, new HoleCards("Qc", "Qs")),
                new Show(three, new HoleCards("Ac", "As")),

                // Winning Amount
                new Win(two, 15 * BB)
        );

        // The Table gets the deck list, the three players, the parameters limiting play to one
        // hand, and the logger; play runs the hand, drawing each decision from the queued client
        // answers.
        Table table = new Table(decks, one, two, three, parameters, handLogger);
        table.play();

        // Checks to make sure Players have the appropriate values
        Assert.assertEquals(-50, one.getBankroll());
        // Two, the only pot winner, is the only positive figure; one and three each lost the same
        // 5*BB and are asserted equal.
        Assert.assertEquals(100, two.getBankroll());
        Assert.assertEquals(-50, three.getBankroll());

        // That the sequence of Actions is the same
        Assert.assertEquals(newList, table.viewActions());
    }

    /**
     * A raise matched only by an all-in for less, after which the other caller folds: two raises
     * to 4*BB, three can call only 3*BB, one folds, so two's last BB cannot be matched and comes
     * back as a refund.
     */
    @Test
    public void refundMechanic() {
        one.setStack(200);
        two.setStack(150);
        // Small enough that three's call to a 3*BB street total leaves it all in.
        three.setStack(6);

        clientOne.addActionResponses(new Call(one, BB));       // Call
        // Two, from the small blind, raises its street total to 4*BB.
        clientTwo.addActionResponses(new Raise(two, 4 * BB));  // Raise
        clientThree.addActionResponses(new Call(three, 3 * BB));  // All in Call
        // One had called BB and now folds to the raise, leaving that BB in the pot.
        clientOne.addActionResponses(new Fold(one));           // Fold

        // Pot after the refund is one's BB, two's 3*BB and three's 3*BB, the 7*BB two wins. No
        // betting follows the flop because only two still has chips behind.
        List<Action> newList = Lists.newArrayList(
                // Blind posts
                new Post(two, BB / 2),
                new Post(three, BB),

                // Players getting cards
                new DealHoleCards(one, new HoleCards("Kc", "Ks")),
                new DealHoleCards(two, new HoleCards("Qc", "Qs")),
                new DealHoleCards(three, new HoleCards("Ac", "As")),
                // Pre-flop betting
                new Call(one, BB),
                new Raise(two, 4 * BB),
                new Call(three, 3 * BB),
                new Fold(one),
                new Refund(two, BB),
                
                // Flop
                new Deal(Deal.Round.FLOP, getCards("Qh", "Qd", "Jc"), 3 * BB),

                // Turn
                new Deal(Deal.Round.TURN, getCards("Js"), 3 * BB),

                // River
                new Deal(Deal.Round.RIVER, getCards("Jh"), 3 * BB),

                // Showdown!
                new Show(two, new HoleCards("Qc", "Qs")),
                new Show(three, new HoleCards("Ac", "As")),

                // Winning Amount
                new Win(two, 7 * BB)
        );

        Table table = new Table(decks, one, two, three, parameters, handLogger);
        table.play();

        // Checks to make sure Players have the appropriate values
        Assert.assertEquals(100, one.getBankroll());
        Assert.assertEquals(-20, two.getBankroll());
        Assert.assertEquals(-80, three.getBankroll());

        // That the sequence of Actions is the same
        Assert.assertEquals(newList, table.viewActions());
    }

    /**
     * Three's big blind uses up its stack, one calls and two folds, so the hand runs straight to
     * showdown with no postflop betting. Pot: one's BB, three's BB and two's dead BB/2, 2*BB +
     * BB/2, won by three's aces full over one's kings full.
     */
    @Test
    public void PostAllIn() {
        one.setStack(200);
        two.setStack(200);
        // Covers the full big blind, as the expected Post(three, BB) shows, but nothing more, so
        // three never acts again.
        three.setStack(2);

        clientOne.addActionResponses(new Call(one, BB));       // Call
        // Two's folded small blind stays in the pot and is part of three's win.
        clientTwo.addActionResponses(new Fold(two));        // Fold

        List<Action> newList = Lists.newArrayList(
                // Blind posts
                new Post(two, BB / 2),
                new Post(three, BB),

                // Players getting cards
                new DealHoleCards(one, new HoleCards("Kc", "Ks")),
                new DealHoleCards(two, new HoleCards("Qc", "Qs")),
                new DealHoleCards(three, new HoleCards("Ac", "As")),
                // Pre-flop betting
                new Call(one, BB),
                new Fold(two),
                
                // Flop
                new Deal(Deal.Round.FLOP, getCards("Qh", "Qd", "Jc"), 3 * BB),

                // Turn
                new Deal(Deal.Round.TURN, getCards("Js"), 3 * BB),

                // River
                new Deal(Deal.Round.RIVER, getCards("Jh"), 3 * BB),

                // Showdown!
                new Show(one, new HoleCards("Kc", "Ks")),
                new Show(three, new HoleCards("Ac", "As")),

                // Winning Amount
                new Win(three, 2 * BB + BB / 2)
        );

        Table table = new Table(decks, one, two, three, parameters, handLogger);
        table.play();

        // That the sequence of Actions is the same
        Assert.assertEquals(newList, table.viewActions());
    }

    /**
     * Three cannot cover the big blind, so its post is cut to BB/2. One still calls the full BB,
     * two folds, and one's BB/2 above three's all-in post is refunded before the flop. Pot: BB/2
     * from each of the three, BB + BB/2, won by three.
     */
    @Test
    public void PostAllIn2() {
        one.setStack(200);
        two.setStack(200);
        // Too small for a full big blind; the expected list shows three posting only BB/2.
        three.setStack(1);

        // One calls the nominal BB even though three's post is short; the excess is refunded
        // rather than kept in the pot.
        clientOne.addActionResponses(new Call(one, BB));       // Call
        clientTwo.addActionResponses(new Fold(two));        // Fold

        List<Action> newList = Lists.newArrayList(
                // Blind posts
                new Post(two, BB / 2),
                new Post(three, BB / 2),

                // Players getting cards
                new DealHoleCards(one, new HoleCards("Kc", "Ks")),
                new DealHoleCards(two, new HoleCards("Qc", "Qs")),
                new DealHoleCards(three, new HoleCards("Ac", "As")),
                // Pre-flop betting
                new Call(one, BB),
                new Fold(two),
                new Refund(one, BB / 2),
                
                // Flop
                new Deal(Deal.Round.FLOP, getCards("Qh", "Qd", "Jc"), 3 * BB),

                // Turn
                new Deal(Deal.Round.TURN, getCards("Js"), 3 * BB),

                // River
                new Deal(Deal.Round.RIVER, getCards("Jh"), 3 * BB),

                // Showdown!
                new Show(one, new HoleCards("Kc", "Ks")),
                new Show(three, new HoleCards("Ac", "As")),

                // Winning Amount
                new Win(three, BB + BB / 2)
        );

        // Same deck and parameters as the other tests; only stacks and queued answers change the
        // outcome.
        Table table = new Table(decks, one, two, three, parameters, handLogger);
        table.play();

        // That the sequence of Actions is the same
        Assert.assertEquals(newList, table.viewActions());
    }

    /**
     * Small blind two is all in on its BB/2 post, so the main pot is capped at BB/2 per player and
     * everything one and three add beyond that forms a side pot. Main pot 3 * BB/2 = BB + BB/2
     * goes to two's quads; the side pot of BB/2 + BB from each of one and three, 3*BB, goes to
     * three's aces full.
     */
    @Test
    public void PostAllIn3() {
        one.setStack(200);
        // Only enough for a BB/2 post, leaving two all in before any betting.
        two.setStack(1);
        three.setStack(200);

        clientOne.addActionResponses(new Call(one, BB));       // Call
        // Three, as big blind, keeps its option preflop even though two can no longer act.
        clientThree.addActionResponses(new Check(three));        // Check
        // Postflop two is skipped, so the order is three then one.
        clientThree.addActionResponses(new Check(three));        // Check
        clientOne.addActionResponses(new Check(one));        // Check
        clientThree.addActionResponses(new Check(three));        // Check
        clientOne.addActionResponses(new Check(one));        // Check
        // The only postflop bet; it and one's call go to the side pot, which two cannot win.
        clientThree.addActionResponses(new Bet(three, BB));        // Bet
        clientOne.addActionResponses(new Call(one, BB));        // Call

        // Two Win entries, main pot first: two takes what it could match, three takes the rest.
        List<Action> newList = Lists.newArrayList(
                // Blind posts
                new Post(two, BB / 2),
                new Post(three, BB),

                // Players getting cards
                new DealHoleCards(one, new HoleCards("Kc", "Ks")),
                new DealHoleCards(two, new HoleCards("Qc", "Qs")),
                new DealHoleCards(three, new HoleCards("Ac", "As")),
                // Pre-flop betting
                new Call(one, BB),
                new Check(three),
            
                // Flop
                new Deal(Deal.Round.FLOP, getCards("Qh", "Qd", "Jc"), 3 * BB),

                new Check(three),
                new Check(one),
                // Turn
                new Deal(Deal.Round.TURN, getCards("Js"), 3 * BB),

                new Check(three),
                new Check(one),
                // River
                new Deal(Deal.Round.RIVER, getCards("Jh"), 3 * BB),
                new Bet(three, BB),
                new Call(one, BB),

                // Showdown!
                new Show(one, new HoleCards("Kc", "Ks")),
                new Show(two, new HoleCards("Qc", "Qs")),
                new Show(three, new HoleCards("Ac", "As")),

                // Winning Amount
                new Win(two, BB + BB / 2),
                new Win(three, 3 * BB)
        );

        Table table = new Table(decks, one, two, three, parameters, handLogger);
        table.play();

        // That the sequence of Actions is the same
        Assert.assertEquals(newList, table.viewActions());
    }

    /**
     * Same short small blind as PostAllIn3, but one folds, so three's BB is matched only by two's
     * BB/2 and the other BB/2 goes back to three. The pot is BB/2 + BB/2 = BB, won by two; three
     * is never asked to act because its only opponent is all in.
     */
    @Test
    public void PostAllIn4() {
        one.setStack(200);
        two.setStack(1);
        three.setStack(200);

        // The only answer any client needs in this hand.
        clientOne.addActionResponses(new Fold(one));       // Fold

        List<Action> newList = Lists.newArrayList(
                // Blind posts
                new Post(two, BB / 2),
                new Post(three, BB),

                // Players getting cards
                new DealHoleCards(one, new HoleCards("Kc", "Ks")),
                new DealHoleCards(two, new HoleCards("Qc", "Qs")),
                new DealHoleCards(three, new HoleCards("Ac", "As")),
                // Pre-flop betting
                new Fold(one),
                new Refund(three, BB / 2),
                // Flop
                new Deal(Deal.Round.FLOP, getCards("Qh", "Qd", "Jc"), 3 * BB),

                // Turn
                new Deal(Deal.Round.TURN, getCards("Js"), 3 * BB),

                // River
                new Deal(Deal.Round.RIVER, getCards("Jh"), 3 * BB),

                // Showdown!
                new Show(two, new HoleCards("Qc", "Qs")),
                new Show(three, new HoleCards("Ac", "As")),

                // Winning Amount
                new Win(two, BB)
        );

        Table table = new Table(decks, one, two, three, parameters, handLogger);
        table.play();

        // That the sequence of Actions is the same
        Assert.assertEquals(newList, table.viewActions());
    }

    /**
     * An all-in call for less on the flop: two bets 3*BB, three raises to 6*BB, one folds, and two
     * can call only 4*BB. Three's 2*BB that two cannot match is refunded, leaving one's BB plus
     * 5*BB each from two and three, 11*BB, for two. There is no turn or river betting since two is
     * all in and one has folded.
     */
    @Test
    public void allIn1() {
        one.setStack(200);
        // Covers BB preflop plus a 4*BB flop total, 5*BB in all, which the expected actions use up
        // exactly.
        two.setStack(10);
        three.setStack(200);

        clientOne.addActionResponses(new Call(one, BB));        // Call
        clientTwo.addActionResponses(new Call(two, BB));       // Call
        clientThree.addActionResponses(new Check(three));       // Check
        clientTwo.addActionResponses(new Bet(two, BB * 3));     // Bet
        // Raise to a 6*BB street total, more than two has left.
        clientThree.addActionResponses(new Raise(three, BB * 6));    // Big Raise
        clientOne.addActionResponses(new Fold(one));      // Fold
        // The Call carries two's capped total of 4*BB rather than the 6*BB it faces, and the
        // expected list records the same amount.
        clientTwo.addActionResponses(new Call(two, BB * 4));   // All in Call

        // The refund is 6*BB - 4*BB = 2*BB and comes right after the short call, before the turn
        // is dealt.
        List<Action> newList = Lists.newArrayList(
                // Blind posts
                new Post(two, BB / 2),
                new Post(three, BB),

                // Players getting cards
                new DealHoleCards(one, new HoleCards("Kc", "Ks")),
                new DealHoleCards(two, new HoleCards("Qc", "Qs")),
                new DealHoleCards(three, new HoleCards("Ac", "As")),

                // Pre-flop betting
                new Call(one, BB),
                new Call(two, BB),
                new Check(three),

                // Flop
                new Deal(Deal.Round.FLOP, getCards("Qh", "Qd", "Jc"), 3 * BB),

                // All In
                new Bet(two, BB * 3),
                new Raise(three, BB * 6),
                new Fold(one),
                new Call(two, BB * 4),
                new Refund(three, BB * 2),

                // Turn
                new Deal(Deal.Round.TURN, getCards("Js"), 3 * BB),

                // River
                new Deal(Deal.Round.RIVER, getCards("Jh"), 3 * BB),

                // Showdown!
                new Show(two, new HoleCards("Qc", "Qs")),
                new Show(three, new HoleCards("Ac", "As")),

                new Win(two, 5 * BB + 6 * BB)
        );
        // Built the same way as in every other test; the deck list is reused unchanged.
        Table table 
        		= new Table(decks, one, two, three, parameters, handLogger);
        table.play();

        Assert.assertEquals(100, one.getBankroll());
        Assert.assertEquals(-80, two.getBankroll());
        Assert.assertEquals(-20, three.getBankroll());
        // List equality checks both the entries and their order, so an extra refund or a swapped
        // action fails the test.
        Assert.assertEquals(newList, table.viewActions());
    }

    /**
     * Two survives the flop and goes all in on the turn: flop Bet BB, raise to 3*BB + BB/2, call
     * of that, then a turn bet of BB/2 that three calls. Two's total is BB + 3.5*BB + 0.5*BB =
     * 5*BB, as in allIn1, so the pot is the same 11*BB.
     */
    @Test
    public void allIn3() {
        one.setStack(200);
        two.setStack(10);
        three.setStack(200);

        clientOne.addActionResponses(new Call(one, BB));       // Call
        clientTwo.addActionResponses(new Call(two, BB));       // Call
        clientThree.addActionResponses(new Check(three));      // Check
        clientTwo.addActionResponses(new Bet(two, BB));        // Bet
        // A raise to a street total that is not a whole multiple of BB; the expected list records
        // it unchanged.
        clientThree.addActionResponses(new Raise(three, 3 * BB + BB / 2));  // Big Raise
        clientOne.addActionResponses(new Fold(one));           // Fold
        // After this call two has BB/2 left, which it bets on the turn.
        clientTwo.addActionResponses(new Call(two, 3 * BB + BB / 2));   // Call
        // Opens the turn with two's remaining BB/2; three calls exactly that, so no refund
        // follows.
        clientTwo.addActionResponses(new Bet(two, BB / 2));
        clientThree.addActionResponses(new Call(three, BB / 2));

        // Flop betting runs straight into the turn deal, and the turn bet is marked All In because
        // it empties two's stack.
        List<Action> newList = Lists.newArrayList(
                // Blind posts
                new Post(two, BB / 2),
                new Post(three, BB),

                // Players getting cards
                new DealHoleCards(one, new HoleCards("Kc", "Ks")),
                new DealHoleCards(two, new HoleCards("Qc", "Qs")),
                new DealHoleCards(three, new HoleCards("Ac", "As")),

                // Pre-flop betting
                new Call(one, BB),
                new Call(two, BB),
                new Check(three),

                // Flop
                new Deal(Deal.Round.FLOP, getCards("Qh", "Qd", "Jc"), 3 * BB),

                // Flop betting
                new Bet(two, BB),
                new Raise(three, 3 * BB + BB / 2),
                new Fold(one),
                new Call(two, 3 * BB + BB / 2),
                new Deal(Deal.Round.TURN, getCards("Js"), 3 * BB),

                // All In
                new Bet(two, BB / 2),
                new Call(three, BB / 2),

                // River
                new Deal(Deal.Round.RIVER, getCards("Jh"), 3 * BB),

                // Showdown!
                new Show(two, new HoleCards("Qc", "Qs")),
                new Show(three, new HoleCards("Ac", "As")),

                new Win(two, 5 * BB + 6 * BB)
        );
        Table table = new Table(decks, one, two, three, parameters, handLogger);
        table.play();

        Assert.assertEquals(100, one.getBankroll());
        Assert.assertEquals(-80, two.getBankroll());
        Assert.assertEquals(-20, three.getBankroll());
        Assert.assertEquals(newList, table.viewActions());
    }

    /**
     * All in by raising rather than calling: two checks, three bets 3*BB, one folds, two raises to
     * 4*BB with its last chips and three calls exactly, so no refund appears. Pot: one's BB plus
     * 5*BB from each of two and three, 11*BB to two.
     */
    @Test
    public void allIn2() {
        one.setStack(200);
        two.setStack(10);
        three.setStack(200);

        clientOne.addActionResponses(new Call(one, BB));       // Call
        clientTwo.addActionResponses(new Call(two, BB));       // Call
        clientThree.addActionResponses(new Check(three));      // Check
        // Two acts first on the flop and checks, keeping its chips for the later all-in raise.
        clientTwo.addActionResponses(new Check(two));          // Check
        clientThree.addActionResponses(new Bet(three, BB * 3));     // Bet
        clientOne.addActionResponses(new Fold(one));      // Fold
        // Only BB above three's 3*BB bet and it spends two's whole remaining stack; the expected
        // list keeps it as Raise(two, 4*BB).
        clientTwo.addActionResponses(new Raise(two, 4 * BB));   // All in Raise
        // Three adds exactly BB to its 3*BB, matching two's all-in total.
        clientThree.addActionResponses(new Call(three, 4 * BB));   // Call

        List<Action> newList = Lists.newArrayList(
                // Blind posts
                new Post(two, BB / 2),
                new Post(three, BB),

                // Players getting cards
                new DealHoleCards(one, new HoleCards("Kc", "Ks")),
                new DealHoleCards(two, new HoleCards("Qc", "Qs")),
                new DealHoleCards(three, new HoleCards("Ac", "As")),

                // Pre-flop betting
                new Call(one, BB),
                new Call(two, BB),
                new Check(three),

                // Flop
                new Deal(Deal.Round.FLOP, getCards("Qh", "Qd", "Jc"), 3 * BB),

                // All In
                new Check(two),
                new Bet(three, BB * 3),
                new Fold(one),
                new Raise(two, BB * 4),
                new Call(three, BB * 4),

                // Turn
                new Deal(Deal.Round.TURN, getCards("Js"), 3 * BB),

                // River
                new Deal(Deal.Round.RIVER, getCards("Jh"), 3 * BB),

                // Showdown!
                new Show(two, new HoleCards("Qc", "Qs")),
                new Show(three, new HoleCards("Ac", "As")),

                new Win(two, 5 * BB + 6 * BB)
        );
        Table table = new Table(decks, one, two, three, parameters, handLogger);
        table.play();

        Assert.assertEquals(100, one.getBankroll());
        Assert.assertEquals(-80, two.getBankroll());
        Assert.assertEquals(-20, three.getBankroll());
        Assert.assertEquals(newList, table.viewActions());
    }

    /**
     * All three stacks are equal and all go in preflop at a 3*BB total, so there is one pot of
     * 9*BB, no refund, and the board is dealt with no further action; two's quads win it.
     */
    @Test
    public void everyAllIn() {
        one.setStack(6);
        two.setStack(6);
        three.setStack(6);

        // One opens preflop with a raise to 3*BB; the blinds then call to the same total, two
        // adding 2.5*BB and three adding 2*BB.
        clientOne.addActionResponses(new Raise(one, 3 * BB));
        clientTwo.addActionResponses(new Call(two, 3 * BB));
        clientThree.addActionResponses(new Call(three, 3 * BB));

        List<Action> newList = Lists.newArrayList(
                // Blind posts
                new Post(two, BB / 2),
                new Post(three, BB),

                // Players getting cards
                new DealHoleCards(one, new HoleCards("Kc", "Ks")),
                new DealHoleCards(two, new HoleCards("Qc", "Qs")),
                new DealHoleCards(three, new HoleCards("Ac", "As")),

                // Pre-flop betting
                new Raise(one, 3 * BB),
                new Call(two, 3 * BB),
                new Call(three, 3 * BB),

                // Flop
                new Deal(Deal.Round.FLOP, getCards("Qh", "Qd", "Jc"), 3 * BB),

                // Turn
                new Deal(Deal.Round.TURN, getCards("Js"), 3 * BB),

                // River
                new Deal(Deal.Round.RIVER, getCards("Jh"), 3 * BB),

                // Showdown!
                new Show(one, new HoleCards("Kc", "Ks")),
                new Show(two, new HoleCards("Qc", "Qs")),
                new Show(three, new HoleCards("Ac", "As")),

                new Win(two, 9 * BB)
        );
        Table table = new Table(decks, one, two, three, parameters, handLogger);
        table.play();

        Assert.assertEquals(newList, table.viewActions());
    }

    /**
     * Two players go all in at different levels, building a main pot and one side pot. Three calls
     * only 2*BB preflop; one raises to 3*BB and later calls 2*BB on the turn, 5*BB in all; two
     * covers both. Main pot: 2*BB from each player, 6*BB; side pot: one's and two's remaining 3*BB
     * each, 6*BB. Two wins both.
     */
    @Test
    public void twoAllIn() {
        one.setStack(10);
        two.setStack(200);
        three.setStack(4);

        // Raise to 3*BB preflop, with enough left for one to call 2*BB on the turn.
        clientOne.addActionResponses(new Raise(one, 3 * BB));
        clientTwo.addActionResponses(new Call(two, 3 * BB));
        // Capped at 2*BB, three's whole stack, so three adds nothing after preflop.
        clientThree.addActionResponses(new Call(three, 2 * BB));
        // Postflop three is skipped: only two and one act, two first.
        clientTwo.addActionResponses(new Check(two));
        clientOne.addActionResponses(new Check(one));
        clientTwo.addActionResponses(new Bet(two, 2 * BB));
        clientOne.addActionResponses(new Call(one, 2 * BB));

        // The second Win is written as BB*3 + BB*2 + BB but totals 6*BB, one's and two's chips
        // above three's 2*BB level; the main pot comes first in the list.
        List<Action> newList = Lists.newArrayList(
                // Blind posts
                new Post(two, BB / 2),
                new Post(three, BB),

                // Players getting cards
                new DealHoleCards(one, new HoleCards("Kc", "Ks")),
                new DealHoleCards(two, new HoleCards("Qc", "Qs")),
                new DealHoleCards(three, new HoleCards("Ac", "As")),

                // Pre-flop betting
                new Raise(one, 3 * BB),
                new Call(two, 3 * BB),
                new Call(three, 2 * BB),

                // Flop
                new Deal(Deal.Round.FLOP, getCards("Qh", "Qd", "Jc"), 3 * BB),

                new Check(two),
                new Check(one),

                // Turn
                new Deal(Deal.Round.TURN, getCards("Js"), 3 * BB),

                new Bet(two, 2 * BB),
                new Call(one, 2 * BB),

                // River
                new Deal(Deal.Round.RIVER, getCards("Jh"), 3 * BB),

                // Showdown!
                new Show(one, new HoleCards("Kc", "Ks")),
                new Show(two, new HoleCards("Qc", "Qs")),
                new Show(three, new HoleCards("Ac", "As")),

                new Win(two, BB * 2 + BB * 2 + BB * 2),
                new Win(two, BB * 3 + BB * 2 + BB)
        );
        Table table = new Table(decks, one, two, three, parameters, handLogger);
        table.play();

        Assert.assertEquals(-20, one.getBankroll());
        Assert.assertEquals(100, two.getBankroll());
        Assert.assertEquals(-80, three.getBankroll());
        Assert.assertEquals(newList, table.viewActions());
    }

    /**
     * Both blinds are short: two all in for BB/2, three all in for BB, and one just calls BB. Main
     * pot BB/2 from each player, BB + BB/2, to two's quads; side pot of the remaining BB/2 from
     * one and three, BB, to three's aces full. One's call exactly matches three, so nothing is
     * refunded.
     */
    @Test
    public void AllIn5() {
        one.setStack(200);
        two.setStack(1);
        three.setStack(2);

        // The single decision in the hand: the other two are already all in.
        clientOne.addActionResponses(new Call(one, BB));       // Call

        List<Action> newList = Lists.newArrayList(
                // Blind posts
                new Post(two, BB / 2),
                new Post(three, BB),

                // Players getting cards
                new DealHoleCards(one, new HoleCards("Kc", "Ks")),
                new DealHoleCards(two, new HoleCards("Qc", "Qs")),
                new DealHoleCards(three, new HoleCards("Ac", "As")),
                // Pre-flop betting
                new Call(one, BB),
                // Flop
                new Deal(Deal.Round.FLOP, getCards("Qh", "Qd", "Jc"), 3 * BB),

                // Turn
                new Deal(Deal.Round.TURN, getCards("Js"), 3 * BB),

                // River
                new Deal(Deal.Round.RIVER, getCards("Jh"), 3 * BB),

                // Showdown!
                new Show(one, new HoleCards("Kc", "Ks")),
                new Show(two, new HoleCards("Qc", "Qs")),
                new Show(three, new HoleCards("Ac", "As")),

                // Winning Amount
                new Win(two, BB + BB / 2),
                new Win(three, BB)
        );

        Table table = new Table(decks, one, two, three, parameters, handLogger);
        table.play();

        // That the sequence of Actions is the same
        Assert.assertEquals(newList, table.viewActions());
    }

    /**
     * Same short blinds as AllIn5, but one folds. Three's BB is matched only up to two's BB/2, so
     * three gets BB/2 back and two's quads win the remaining BB.
     */
    @Test
    public void AllIn6() {
        one.setStack(200);
        two.setStack(1);
        three.setStack(2);

        clientOne.addActionResponses(new Fold(one));       // Fold

        List<Action> newList = Lists.newArrayList(
                // Blind posts
                new Post(two, BB / 2),
                new Post(three, BB),

                // Players getting cards
                new DealHoleCards(one, new HoleCards("Kc", "Ks")),
                new DealHoleCards(two, new HoleCards("Qc", "Qs")),
                new DealHoleCards(three, new HoleCards("Ac", "As")),
                // Pre-flop betting
                new Fold(one),
                new Refund(three, BB / 2),
                // Flop
                new Deal(Deal.Round.FLOP, getCards("Qh", "Qd", "Jc"), 3 * BB),

                // Turn
                new Deal(Deal.Round.TURN, getCards("Js"), 3 * BB),

                // River
                new Deal(Deal.Round.RIVER, getCards("Jh"), 3 * BB),

                // Showdown!
                new Show(two, new HoleCards("Qc", "Qs")),
                new Show(three, new HoleCards("Ac", "As")),

                // Winning Amount
                new Win(two, BB)
        );

        Table table = new Table(decks, one, two, three, parameters, handLogger);
        table.play();

        // That the sequence of Actions is the same
        Assert.assertEquals(newList, table.viewActions());
    }

    /**
     * Test if any side Pots are processed with correct order, amount and winner
     */
    @Test
    public void sidePot() {
        // Swaps the first cards so one now gets Qc Qs (four queens), two Kc Ks and three Ac As,
        // with the same board as the shared deck.
        Card[] cards = Card.fromStrings("Qc", "Kc", "Ac", "Qs", "Ks", "As", "Qh", "Qd", "Jc", "Js", "Jh");
        // Same wrapping as the shared deck list, used only by this test.
        List<Card[]> list = cardsToDeckList(new Card[][]{cards});

        one.setStack(200);
        // Enough for BB preflop plus a 4*BB flop total, so two's raise to 4*BB is all in.
        two.setStack(10);
        three.setStack(200);

        clientOne.addActionResponses(new Call(one, BB));       // Call
        clientTwo.addActionResponses(new Call(two, BB));       // Call
        clientThree.addActionResponses(new Check(three));      // Check
        clientTwo.addActionResponses(new Check(two));          // Check
        // Three bets 3*BB after two checks; two's later raise to 4*BB reopens action for three and
        // one.
        clientThree.addActionResponses(new Bet(three, 3 * BB));  // Bet 
        clientOne.addActionResponses(new Call(one, 3 * BB));   // Call
        // All-in raise; from here two is skipped and later streets are played between three and
        // one.
        clientTwo.addActionResponses(new Raise(two, 4 * BB));    // Raise 
        clientThree.addActionResponses(new Call(three, 4 * BB));   // Call
        clientOne.addActionResponses(new Call(one, 4 * BB));   // Call
        clientThree.addActionResponses(new Check(three));      // Check
        clientOne.addActionResponses(new Check(one));          // Check
        // River bet of BB, called by one, goes only to the side pot.
        clientThree.addActionResponses(new Bet(three, BB));        // Bet min
        clientOne.addActionResponses(new Call(one, BB));       // Call

        // Main pot is 5*BB from each of the three, 15*BB, written as 5 * 3 * BB; side pot is one's
        // and three's river BB, 2*BB. One's four queens take both.
        List<Action> list1 = Lists.newArrayList(
                // Blind posts
                new Post(two, BB / 2),
                new Post(three, BB),

                // Players getting cards
                new DealHoleCards(one, new HoleCards("Qc", "Qs")),
                new DealHoleCards(two, new HoleCards("Kc", "Ks")),
                new DealHoleCards(three, new HoleCards("Ac", "As")),
                // Pre-flop betting
                new Call(one, BB),
                new Call(two, BB),
                new Check(three),
                // Flop
                new Deal(Deal.Round.FLOP, getCards("Qh", "Qd", "Jc"), 3 * BB),
                // Flop betting
                new Check(two),
                new Bet(three, 3 * BB),
                new Call(one, 3 * BB),
                new Raise(two, 4 * BB),
                new Call(three, 4 * BB),
                new Call(one, 4 * BB),

                // Turn
                new Deal(Deal.Round.TURN, getCards("Js"), 3 * BB),
                // Turn betting
                new Check(three),
                new Check(one),

                // River
                new Deal(Deal.Round.RIVER, getCards("Jh"), 3 * BB),
                // River betting
                new Bet(three, BB),
                new Call(one, BB),

                // Showdown!
                new Show(one, new HoleCards("Qc", "Qs")),
                new Show(two, new HoleCards("Kc", "Ks")),
                new Show(three, new HoleCards("Ac", "As")),

                // Winning Amount
                new Win(one, 5 * 3 * BB),
                new Win(one, 2 * BB)
        );
        Table table = new Table(list, one, two, three, parameters, handLogger);
        table.play();

        Assert.assertEquals(100, one.getBankroll());
        Assert.assertEquals(-80, two.getBankroll());
        Assert.assertEquals(-20, three.getBankroll());
        Assert.assertEquals(list1, table.viewActions());
    }

    /**
     * Same deck and flop as sidePot, but three bets BB and one calls on the turn, then one folds
     * to three's river bet of BB. With one out, three's jacks full of aces beat two's jacks full
     * of kings for the 15*BB main pot, and the side pot of one's BB and three's two BBs, 3*BB,
     * also goes to three.
     */
    @Test
    public void sidePot1() {
        Card[] cards = Card.fromStrings("Qc", "Kc", "Ac", "Qs", "Ks", "As", "Qh", "Qd", "Jc", "Js", "Jh");
        List<Card[]> list = cardsToDeckList(new Card[][]{cards});

        one.setStack(200);
        two.setStack(10);
        three.setStack(200);

        clientOne.addActionResponses(new Call(one, BB));       // Call
        clientTwo.addActionResponses(new Call(two, BB));       // Call
        clientThree.addActionResponses(new Check(three));      // Check
        clientTwo.addActionResponses(new Check(two));          // Check
        clientThree.addActionResponses(new Bet(three, 3 * BB));  // Bet 
        clientOne.addActionResponses(new Call(one, 3 * BB));   // Call
        clientTwo.addActionResponses(new Raise(two, 4 * BB));    // Raise 
        clientThree.addActionResponses(new Call(three, 4 * BB));   // Call
        clientOne.addActionResponses(new Call(one, 4 * BB));   // Call
        clientThree.addActionResponses(new Bet(three, BB));        // Bet min
        clientOne.addActionResponses(new Call(one, BB));        // Call
        clientThree.addActionResponses(new Bet(three, BB));        // Bet min
        // One folds after putting in 6*BB, leaving two and three for the showdown; no refund entry
        // is expected for three's river bet.
        clientOne.addActionResponses(new Fold(one));        // Fold

        List<Action> list1 = Lists.newArrayList(
                // Blind posts
                new Post(two, BB / 2),
                new Post(three, BB),

                // Players getting cards
                new DealHoleCards(one, new HoleCards("Qc", "Qs")),
                new DealHoleCards(two, new HoleCards("Kc", "Ks")),
                new DealHoleCards(three, new HoleCards("Ac", "As")),
                // Pre-flop betting
                new Call(one, BB),
                new Call(two, BB),
                new Check(three),
                // Flop
                new Deal(Deal.Round.FLOP, getCards("Qh", "Qd", "Jc"), 3 * BB),
                // Flop betting
                new Check(two),
                new Bet(three, 3 * BB),
                new Call(one, 3 * BB),
                new Raise(two, 4 * BB),
                new Call(three, 4 * BB),
                new Call(one, 4 * BB),

                // Turn
                new Deal(Deal.Round.TURN, getCards("Js"), 3 * BB),
                // Turn betting
                new Bet(three, BB),
                new Call(one, BB),

                // River
                new Deal(Deal.Round.RIVER, getCards("Jh"), 3 * BB),
                // River betting
                new Bet(three, BB),
                new Fold(one),

                // Showdown!
                new Show(two, new HoleCards("Kc", "Ks")),
                new Show(three, new HoleCards("Ac", "As")),

                // Winning Amount
                new Win(three, 5 * 3 * BB),
                new Win(three, 3 * BB)
        );
        Table table = new Table(list, one, two, three, parameters, handLogger);
        table.play();

        Assert.assertEquals(list1, table.viewActions());
    }

    /**
     * Player one should finish with -80 bankroll, two -20, and three +100
     * doesn't have much to do with anything, just a sanity test
     */
    @Test
    public void earlyFold() {
        // Two folds its small blind preflop, so BB/2 stays in the pot. One and three check to the
        // river, three bets 2*BB, one raises to 4*BB and three calls. Pot: 5*BB each from one and
        // three plus BB/2, 10.5*BB, to three's jacks full of aces over one's jacks full of kings.
        one.setStack(200);
        two.setStack(200);
        three.setStack(200);

        clientOne.addActionResponses(new Call(one, BB));       // Call
        // Two's dead BB/2 is what makes the final Win 5 * 2 * BB + BB / 2 rather than a whole
        // multiple of BB.
        clientTwo.addActionResponses(new Fold(two));           // Fold
        // Three checks its big blind option; with two gone, postflop order is three then one.
        clientThree.addActionResponses(new Check(three));      // Check
        clientThree.addActionResponses(new Check(three));      // Check
        clientOne.addActionResponses(new Check(one));          // Check
        clientThree.addActionResponses(new Check(three));      // Check
        clientOne.addActionResponses(new Check(one));          // Check
        clientThree.addActionResponses(new Bet(three, 2 * BB));        // Bet
        // Raise to a 4*BB street total over three's 2*BB bet.
        clientOne.addActionResponses(new Raise(one, 4 * BB));     // Raise
        clientThree.addActionResponses(new Call(three, 4 * BB));  // Call

        /*
         * This is the list of desired Actions that the Table should print
         * Again, see BasicTest
         * Note that DealHoleCards(HoleCards) is the only player specific action
         *   i.e. perform DealHoleCards() for all 3 players
         */
        List<Action> newList = Lists.newArrayList(
                // Blind posts
                new Post(two, BB / 2),
                new Post(three, BB),

                // Players getting cards
                new DealHoleCards(one, new HoleCards("Kc", "Ks")),
                new DealHoleCards(two, new HoleCards("Qc", "Qs")),
                new DealHoleCards(three, new HoleCards("Ac", "As")),
                // Pre-flop betting
                new Call(one, BB),
                new Fold(two),
                new Check(three),

                // Flop
                new Deal(Deal.Round.FLOP, getCards("Qh", "Qd", "Jc"), 3 * BB + BB / 2),
                new Check(three),
                new Check(one),

                // Turn
                new Deal(Deal.Round.TURN, getCards("Js"), 3 * BB + BB / 2),
                new Check(three),
                new Check(one),

                // River
                new Deal(Deal.Round.RIVER, getCards("Jh"), 3 * BB + BB / 2),
                new Bet(three, 2 * BB),
                new Raise(one, 4 * BB),
                new Call(three, 4 * BB),

                // Showdown!
                new Show(one, new HoleCards("Kc", "Ks")),
                new Show(three, new HoleCards("Ac", "As")),

                new Win(three, 5 * 2 * BB + BB / 2)
        );

        Table table = new Table(decks, one, two, three, parameters, handLogger);
        table.play();


        // Checks to make sure Players have the appropriate values
        Assert.assertEquals(-80, one.getBankroll());
        Assert.assertEquals(-20, two.getBankroll());
        Assert.assertEquals(100, three.getBankroll());

        // That the sequence of Actions is the same
        Assert.assertEquals(newList, table.viewActions());
    }


    /**
     * A hand that ties all players: although their hole cards differ,
     * everyone's best hand is the board's four queens with an ace kicker.
     */
    @Test
    public void tieForPot() {
        // Nobody bets beyond the blinds, so the pot is 3*BB and each player gets back BB through a
        // Tie entry, leaving every bankroll at 0.
        one.setStack(200);
        two.setStack(200);
        three.setStack(200);

        // The deal order gives one Kc As, two Ad Ks and three Ac Kd on a Qh Qd Qc Qs Jh board.
        Card[] cards = Card.fromStrings("Kc", "Ad", "Ac", "As", "Ks", "Kd", "Qh", "Qd", "Qc", "Qs", "Jh");
        List<Card[]> list = cardsToDeckList(new Card[][]{cards});

        // Twelve answers: the preflop calls and check, then three checks on each of flop, turn and
        // river in the order two, three, one.
        clientOne.addActionResponses(new Call(one, BB));
        clientTwo.addActionResponses(new Call(two, BB));
        clientThree.addActionResponses(new Check(three));
        clientTwo.addActionResponses(new Check(two));
        clientThree.addActionResponses(new Check(three));
        clientOne.addActionResponses(new Check(one));
        clientTwo.addActionResponses(new Check(two));
        clientThree.addActionResponses(new Check(three));
        clientOne.addActionResponses(new Check(one));
        clientTwo.addActionResponses(new Check(two));
        clientThree.addActionResponses(new Check(three));
        clientOne.addActionResponses(new Check(one));

        // Tie entries stand in place of Win, one per player in seat order, each for a third of the
        // 3*BB pot.
        List<Action> newList = Lists.newArrayList(
                // Blind posts
                new Post(two, BB / 2),
                new Post(three, BB),

                // Players getting cards
                new DealHoleCards(one, new HoleCards("Kc", "As")),
                new DealHoleCards(two, new HoleCards("Ad", "Ks")),
                new DealHoleCards(three, new HoleCards("Ac", "Kd")),

                // Pre-flop betting
                new Call(one, BB),
                new Call(two, BB),
                new Check(three),

                // Flop
                new Deal(Deal.Round.FLOP, getCards("Qh", "Qd", "Qc"), 3 * BB),
                new Check(two),
                new Check(three),
                new Check(one),

                // Turn
                new Deal(Deal.Round.TURN, getCards("Qs"), 3 * BB),
                new Check(two),
                new Check(three),
                new Check(one),

                // River
                new Deal(Deal.Round.RIVER, getCards("Jh"), 3 * BB),
                new Check(two),
                new Check(three),
                new Check(one),

                // Showdown!
                new Show(one, new HoleCards("Kc", "As")),
                new Show(two, new HoleCards("Ad", "Ks")),
                new Show(three, new HoleCards("Ac", "Kd")),

                // Winning Amount
                new Tie(one, BB),
                new Tie(two, BB),
                new Tie(three, BB)
        );

        Table table = new Table(list, one, two, three, parameters, handLogger);
        table.play();


        // Checks to make sure Players have the appropriate values
        Assert.assertEquals(0, one.getBankroll());
        Assert.assertEquals(0, two.getBankroll());
        Assert.assertEquals(0, three.getBankroll());

        // That the sequence of Actions is the same
        Assert.assertEquals(newList, table.viewActions());
    }
}

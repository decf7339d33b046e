/*
 * Sets up, before each test, three socket players whose clients are scripted and only started when
 * a match starts, plus a hand log in a fresh temporary file; after each test, shutdown closes
 * every player's sockets, store and client thread. Subclasses queue each client's answers through
 * addActionResponses and build decks with getCards and cardsToDeckList.
 */
package melrirel.engine.test;

import java.io.IOException;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

import com.google.common.collect.Lists;

import melrirel.engine.Card;
import melrirel.engine.Parameters;
import melrirel.engine.db.MongoStore;
import melrirel.engine.logging.FileHandLogger;
import melrirel.engine.logging.HandLogger;
import melrirel.engine.player.socketplayer.SocketPlayer;
import melrirel.testbots.ClientSocketPlayer;

/**
 * Three SocketPlayers, one, two and three, each joined to a scripted ClientSocketPlayer and to a
 * MongoStore on the Mongo stand-in that db.conf names, and a hand logger in a temporary folder.
 */
public abstract class BasicTest {
	protected static final int BB = 2;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	protected ClientSocketPlayer clientOne, clientTwo, clientThree;
	protected SocketPlayer one, two, three;
	protected HandLogger handLogger;

	@Before
	public void setUpPlayers() throws IOException {
		Parameters parameters = new Parameters("config.txt", "db.conf");
		// These names are sent to every bot in its NEWGAME line, and match the clients' player
		// names.
		parameters.player1Name = "one";
		parameters.player2Name = "two";
		parameters.player3Name = "three";
		clientOne = new ClientSocketPlayer("one");
		clientTwo = new ClientSocketPlayer("two");
		clientThree = new ClientSocketPlayer("three");
		one = player(clientOne, parameters);
		two = player(clientTwo, parameters);
		three = player(clientThree, parameters);
		handLogger = new FileHandLogger(folder.newFile().getPath());
	}

	private static SocketPlayer player(ClientSocketPlayer client, Parameters parameters) {
		// Building the SocketPlayer already opens its loopback server socket and gives the client
		// its port; the store's collection is named after the player, so each bot keeps separate
		// values.
		return new SocketPlayer("team " + client.playerName, client.playerName, parameters, client,
				new MongoStore(client.playerName, parameters.mongoHostname, parameters.mongoPort,
						parameters.mongoUsername, parameters.mongoPassword));
	}

	@After
	public void shutDownPlayers() {
		// Shutting down closes the server socket even when startMatch never ran, so the next
		// test's players get fresh ports.
		one.shutdown();
		two.shutdown();
		three.shutdown();
	}

	protected static Card[] getCards(String... cards) {
		return Card.fromStrings(cards);
	}

	protected static List<Card[]> cardsToDeckList(Card[][] decks) {
		return Lists.newArrayList(decks);
	}
}

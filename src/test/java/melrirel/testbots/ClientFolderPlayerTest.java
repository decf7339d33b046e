/*
 * Runs two matches of three socket players whose clients run a bot copied into a temporary folder,
 * each player tied to a key-value store named after it through RunMatches. Every store is reset
 * first, each match's players are shut down before the next match creates new ones, and the final
 * checks read the second match's dump files and each store to confirm that state carried over.
 */
package melrirel.testbots;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import melrirel.ec2.RunMatches;
import melrirel.engine.Parameters;
import melrirel.engine.Table;
import melrirel.engine.db.KeyValueStore;
import melrirel.engine.logging.FileHandLogger;
import melrirel.engine.player.socketplayer.SocketPlayer;

public class ClientFolderPlayerTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Three copies of the stand-in bot, built by scons from its source, play two matches. Each bot
	 * name gets back in the second match the value it stored at the end of the first.
	 */
	@Test
	public void buildsRunsAndRemembersAcrossMatches() throws Exception {
		File bot = folder.newFolder("bot");
		for (String file : new String[] { "SConstruct", "bot.c", "pokerbot.sh" }) {
			// COPY_ATTRIBUTES keeps the source files' attributes, such as their permissions, on
			// the copies.
			Files.copy(Paths.get("stubs/bot", file), bot.toPath().resolve(file), StandardCopyOption.COPY_ATTRIBUTES);
		}
		Parameters parameters = new Parameters("config.txt", "db.conf");
		parameters.numHands = 3;
		String[] names = { "memoryOne", "memoryTwo", "memoryThree" };
		// Resetting each store first means the "matches" value checked at the end can only come
		// from these two matches, not from an earlier run against the same database.
		for (String name : names) {
			KeyValueStore store = RunMatches.getMongoStore(name, parameters);
			store.connect();
			store.reset();
			store.disconnect();
		}
		for (int match = 1; match <= 2; match++) {
			SocketPlayer[] players = new SocketPlayer[3];
			for (int i = 0; i < 3; i++) {
				// Each name and match gets its own dump file, for example memoryOne2.dump in match
				// two, and the final loop reads those second-match files.
				ClientFolderPlayer client = new ClientFolderPlayer(names[i], bot.getPath(), null,
						folder.getRoot() + "/" + names[i] + match + ".dump", true);
				players[i] = new SocketPlayer("team" + i, names[i], parameters, client,
						RunMatches.getMongoStore(names[i], parameters));
			}
			// The decks depend on the match number, so the two matches can be dealt differently.
			new Table(RunMatches.getDecks(3, match), players[0], players[1], players[2], parameters,
					new FileHandLogger(folder.getRoot() + "/handlog" + match)).play();
			for (SocketPlayer player : players) {
				player.shutdown();
			}
		}
		// The built program must now exist inside the copied folder.
		Assert.assertTrue(new File(bot, "bot").exists());
		for (String name : names) {
			String dump = Files.readString(Paths.get(folder.getRoot().getPath(), name + "2.dump"));
			Assert.assertTrue(dump, dump.contains("Played 1 matches before this one"));
			KeyValueStore store = RunMatches.getMongoStore(name, parameters);
			store.connect();
			// After two matches the count each bot stored under "matches" must read "2".
			Assert.assertEquals("2", store.getAll().get("matches"));
			store.disconnect();
		}
	}
}

/*
 * Runs CreateMatches against the SQL database and Mongo named in the config files and checks what
 * it writes: match rows, unheld lock rows per team and slot, printed teams and emptied bot stores.
 * run swaps System.out for a buffer around CreateMatches.main and returns what was printed.
 * addTeams gives each team one bot row, and botNames lists, for every ordered seating of three
 * distinct teams, the name each seat's bot gets.
 */
package melrirel.ec2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.google.common.collect.Lists;

import melrirel.engine.Parameters;
import melrirel.engine.db.KeyValueStore;

public class CreateMatchesTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static String run(String... args) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		System.setOut(new PrintStream(out, true));
		try {
			CreateMatches.main(args);
		} finally {
			// Restoring stdout in finally keeps a throwing main from leaving later output in the
			// buffer.
			System.setOut(stdout);
		}
		return out.toString();
	}

	private static void addTeams(int round, String... names) throws Exception {
		Fixtures.clearRound(round);
		for (int i = 0; i < names.length; i++) {
			// Ids are round times 100 plus the index, so round 41 gives ants 4100 up to dogs 4103;
			// REPLACE lets a rerun reuse them.
			Fixtures.sql("REPLACE INTO teams (id, name) VALUES (?,?)", round * 100 + i, names[i]);
			new BotTableStore(new SQLInfo("sql.conf")).insertBot(round, round * 100 + i, "key", "log");
		}
	}

	/** Every bot name that RunMatches gives in the round's matches, as getTableForMatch builds it. */
	private static List<String> botNames(int round, String... teams) {
		List<String> ret = Lists.newArrayList();
		for (String t1 : teams) {
			for (String t2 : teams) {
				for (String t3 : teams) {
					// Only seatings of three different teams count: four teams give 4*3*2 = 24
					// seatings, three seats each, so 72 names.
					if (!t1.equals(t2) && !t2.equals(t3) && !t1.equals(t3)) {
						String[] seating = { t1, t2, t3 };
						for (int seat = 1; seat <= 3; seat++) {
							ret.add(RunMatches.getBotName(RunMatches.getAnonymizedName(seating[seat - 1], round, false),
									t1, t2, t3, seat));
						}
					}
				}
			}
		}
		return ret;
	}

	/**
	 * Four teams, one with two bots, give 24 matches, free locks for every team and slot, each
	 * team printed once, and with clearDB every store that the matches' bots will use is empty.
	 */
	@Test
	public void createsEverySeatingAndClearsTheBotStores() throws Exception {
		addTeams(41, "ants", "bees", "cats", "dogs");
		// A second upload for dogs (4103), which must add no matches or locks and not print the
		// team twice.
		new BotTableStore(new SQLInfo("sql.conf")).insertBot(41, 4103, "key2", "log");
		Parameters parameters = new Parameters("config.txt", "db.conf");
		// Putting a value in every store first lets the later loop prove that the run emptied
		// them.
		for (String name : botNames(41, "ants", "bees", "cats", "dogs")) {
			KeyValueStore store = RunMatches.getMongoStore(name, parameters);
			store.connect();
			store.put("kept", "value");
			store.disconnect();
		}
		String out = run("41", "false", "true");
		// 24 is one match per ordered seating of the four teams, so the extra dogs upload adds
		// none.
		Assert.assertEquals(24, Fixtures.sql("SELECT COUNT(*) FROM matches WHERE round_id=? AND status='NOT_STARTED'", 41));
		// Four teams times three slots gives 12 lock rows, none of them held by a worker.
		Assert.assertEquals(12, Fixtures.sql("SELECT COUNT(*) FROM locks WHERE round_id=? AND instance_id IS NULL", 41));
		Assert.assertEquals(12, Fixtures.sql("SELECT COUNT(DISTINCT team_id, slot) FROM locks WHERE round_id=?", 41));
		// Splitting on the text and subtracting one counts how often it was printed.
		Assert.assertEquals(1, out.split("Team: dogs").length - 1);
		for (String name : botNames(41, "ants", "bees", "cats", "dogs")) {
			KeyValueStore store = RunMatches.getMongoStore(name, parameters);
			store.connect();
			Assert.assertTrue(name, store.getAll().isEmpty());
			store.disconnect();
		}
	}

	/** Three teams give six matches; two teams give none and no error. */
	@Test
	public void smallRounds() throws Exception {
		addTeams(42, "ants", "bees", "cats");
		run("42", "true", "true");
		Assert.assertEquals(6, Fixtures.sql("SELECT COUNT(*) FROM matches WHERE round_id=?", 42));
		addTeams(43, "ants", "bees");
		run("43", "false", "true");
		Assert.assertEquals(0, Fixtures.sql("SELECT COUNT(*) FROM matches WHERE round_id=?", 43));
	}

	@Test
	public void teamListFileSkipsBlankLines() throws Exception {
		File file = folder.newFile();
		// Holds an empty line and a line of spaces, both dropped, and a name with an inner space
		// that stays whole.
		Files.writeString(file.toPath(), "ants\n\n   \nbig bees\n");
		Assert.assertEquals(Arrays.asList("ants", "big bees"), CreateMatches.getTeamNames(file.getPath()));
	}
}

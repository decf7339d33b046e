package melrirel.ec2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.URL;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.amazonaws.services.s3.AmazonS3;

public class RunMatchesTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** Creates the round's matches and fetches and builds its bots into the bots folder. */
	private File prepareRound(int round) throws Exception {
		CreateMatches.main(new String[] { "" + round, "false", "true" });
		File bots = folder.newFolder("bots");
		DownloadBotFiles.main(new String[] { "" + round, bots.getPath() });
		return bots;
	}

	private static String key(String url) throws Exception {
		return new URL(url).getPath().substring(Fixtures.s3Info().bucket.length() + 2);
	}

	/**
	 * Two workers share a round of three teams: each of the six matches is played once and
	 * recorded as FINISHED with its results and files, and every lock is free again.
	 */
	@Test
	public void twoWorkersPlayTheRoundOnce() throws Exception {
		Fixtures.clearRound(51);
		Fixtures.addBot(51, 5101, "eagles", folder.getRoot());
		Fixtures.addBot(51, 5102, "falcons", folder.getRoot());
		Fixtures.addBot(51, 5103, "hawks", folder.getRoot());
		File bots = prepareRound(51);
		Process[] workers = new Process[2];
		File[] outputs = new File[2];
		for (int i = 0; i < 2; i++) {
			outputs[i] = new File(folder.getRoot(), "worker" + i);
			workers[i] = new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"),
					"melrirel.ec2.RunMatches", "51", "worker" + i, bots.getPath(), "false")
					.redirectErrorStream(true).redirectOutput(outputs[i]).start();
		}
		String output = "";
		for (int i = 0; i < 2; i++) {
			Assert.assertTrue(workers[i].waitFor(5, TimeUnit.MINUTES));
			String out = Files.readString(outputs[i].toPath());
			Assert.assertTrue(out, out.contains("Done running matches!"));
			output += out;
		}
		Assert.assertEquals(6, output.split("Running match: ").length - 1);

		AmazonS3 s3 = Fixtures.s3();
		String bucket = Fixtures.s3Info().bucket;
		try (Connection sql = Fixtures.sql()) {
			ResultSet rs = sql.createStatement().executeQuery("SELECT * FROM matches WHERE round_id=51");
			int rows = 0;
			for (; rs.next(); rows++) {
				Assert.assertEquals("FINISHED", rs.getString("status"));
				Assert.assertTrue(rs.getString("worker_id").matches("worker[01]"));
				Assert.assertEquals(0, rs.getInt("team1_bankroll") + rs.getInt("team2_bankroll") + rs.getInt("team3_bankroll"));
				Assert.assertNotNull(rs.getTimestamp("completed"));
				Assert.assertNull(rs.getString("errorlog"));
				Assert.assertTrue(s3.doesObjectExist(bucket, key(rs.getString("handlog"))));
				for (int team = 1; team <= 3; team++) {
					Assert.assertTrue(s3.doesObjectExist(bucket, rs.getString("dump_team" + team)));
				}
				Assert.assertFalse(new File(rs.getInt("team1_id") + "_" + rs.getInt("team2_id") + "_"
						+ rs.getInt("team3_id") + "_51").exists());
			}
			Assert.assertEquals(6, rows);
		}
		Assert.assertEquals(0, Fixtures.sql("SELECT COUNT(*) FROM locks WHERE round_id=? AND instance_id IS NOT NULL", 51));
	}

	/**
	 * A bot that connects and exits crashes each of its matches, whose error files are uploaded;
	 * a match whose table cannot be set up, here for a team that is not in the teams table, is
	 * recorded as CRASHED too. The loop goes on to the end.
	 */
	@Test
	public void crashedMatches() throws Exception {
		Fixtures.clearRound(52);
		Fixtures.addBot(52, 5201, "gulls", folder.getRoot());
		Fixtures.addBot(52, 5202, "herons", folder.getRoot());
		Fixtures.addBot(52, 5203, "quitter", folder.getRoot(), "pokerbot.sh",
				"#!/bin/bash\nexec 3<>/dev/tcp/localhost/$1\nexit 1\n");
		File bots = prepareRound(52);
		Fixtures.sql("DELETE FROM teams WHERE id=?", 5299);
		Match unknownTeam = new Match(5201, 5202, 5299, 52);
		CreateMatches.writeMatchesToDatabase(new SQLInfo("sql.conf"), List.of(unknownTeam));
		CreateMatches.writeTeamsToDatabase(new SQLInfo("sql.conf"), List.of(5299), 52);

		RunMatches.main(new String[] { "52", "worker", bots.getPath(), "false" });

		Assert.assertEquals(7, Fixtures.sql("SELECT COUNT(*) FROM matches WHERE round_id=? AND status='CRASHED' AND worker_id='worker'", 52));
		try (Connection sql = Fixtures.sql()) {
			ResultSet rs = sql.createStatement().executeQuery("SELECT errorlog FROM matches WHERE round_id=52 AND team3_id<>5299");
			while (rs.next()) {
				Assert.assertTrue(Fixtures.s3().doesObjectExist(Fixtures.s3Info().bucket, key(rs.getString("errorlog"))));
			}
		}
	}

	/**
	 * A worker that finds the round's last match locked by another worker waits, then reads the
	 * round again: once the other worker has finished that match, this one ends without playing
	 * it.
	 */
	@Test
	public void waitsForAMatchThatAnotherWorkerHolds() throws Exception {
		Fixtures.clearRound(53);
		Match held = new Match(5301, 5302, 5303, 53);
		CreateMatches.writeMatchesToDatabase(new SQLInfo("sql.conf"), List.of(held));
		CreateMatches.writeTeamsToDatabase(new SQLInfo("sql.conf"), List.of(5301, 5302, 5303), 53);
		Assert.assertTrue(new LockTableStore(new SQLInfo("sql.conf")).grabLocksFor(53, 5301, 1, 5302, 2, 5303, 3, "other"));

		PrintStream out = System.out;
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		Thread worker = new Thread(() -> RunMatches.main(new String[] { "53", "worker", folder.getRoot().getPath(), "false" }));
		try {
			System.setOut(new PrintStream(output, true));
			worker.start();
			while (worker.isAlive() && !output.toString().contains("Can't run any matches")) {
				Thread.sleep(100);
			}
			new MatchTableStore(new SQLInfo("sql.conf")).updateMatch(held, MatchTableStore.Status.FINISHED, "other");
			RunMatches.releaseLockForMatch(held);
			worker.join(30000);
		} finally {
			System.setOut(out);
		}
		Assert.assertTrue(output.toString(), output.toString().contains("Done running matches!"));
		Assert.assertFalse(output.toString(), output.toString().contains("Running match"));
		Assert.assertEquals(1, Fixtures.sql("SELECT COUNT(*) FROM matches WHERE round_id=? AND status='FINISHED' AND worker_id='other'", 53));
	}
}

package melrirel.ec2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DownloadBotFilesTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Two teams, one with two uploads, are unpacked and built once each; a team whose source does
	 * not build is reported and the others still go on.
	 */
	@Test
	public void fetchesUnpacksAndBuildsEachTeamOnce() throws Exception {
		Fixtures.clearRound(7);
		Fixtures.addBot(7, 701, "alpha", folder.getRoot());
		Fixtures.addBot(7, 702, "beta", folder.getRoot());
		Fixtures.addBot(7, 702, "beta", folder.getRoot());
		Fixtures.addBot(7, 703, "broken", folder.getRoot(), "bot.c", "this is not C");

		File bots = folder.newFolder("bots");
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		PrintStream stderr = System.err;
		System.setErr(new PrintStream(err, true));
		try {
			DownloadBotFiles.main(new String[] { "7", bots.getPath() });
		} finally {
			System.setErr(stderr);
		}
		Assert.assertTrue(err.toString().contains("Could not compile bot: " + bots.getPath() + "/broken"));
		for (String team : new String[] { "alpha", "beta" }) {
			Assert.assertTrue(new File(bots, team + "/pokerbot.sh").canExecute());
			Assert.assertTrue(new File(bots, team + "/bot").exists());
		}
		Assert.assertFalse(new File(bots, "broken/bot").exists());
	}
}

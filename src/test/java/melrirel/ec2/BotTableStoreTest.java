/*
 * Checks BotTableStore against the SQL database that sql.conf names: uploads recorded for round 31
 * read back per team, with and without repeats, and by S3 key.
 */
package melrirel.ec2;

import java.util.Arrays;

import org.junit.Assert;
import org.junit.Test;

public class BotTableStoreTest {
	/** A team with two uploads appears twice in getTeamIds and once in getTeamIdsNoDupes. */
	@Test
	public void recordsAndReadsBackUploads() throws Exception {
		Fixtures.clearRound(31);
		BotTableStore bots = new BotTableStore(new SQLInfo("sql.conf"));
		bots.insertBot(31, 3101, "bots/31/first.zip", "log");
		bots.insertBot(31, 3102, "bots/31/other.zip", "log");
		bots.insertBot(31, 3101, "bots/31/second.zip", "log");
		// Both lists are sorted first, so the checks hold whatever order the rows come back in.
		Assert.assertEquals(Arrays.asList(3101, 3101, 3102), bots.getTeamIds(31).stream().sorted().toList());
		Assert.assertEquals(Arrays.asList(3101, 3102), bots.getTeamIdsNoDupes(31).stream().sorted().toList());
		Assert.assertEquals("bots/31/other.zip", bots.getS3Key(3102, 31));
	}
}

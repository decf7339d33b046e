package melrirel.ec2;

import org.junit.Assert;
import org.junit.Test;

public class LockTableStoreTest {
	/**
	 * A worker takes all three slots of a match or none: when one slot is taken, the slots it
	 * could have had stay free.
	 */
	@Test
	public void grabsAllThreeSlotsOrNone() throws Exception {
		Fixtures.clearRound(32);
		LockTableStore locks = new LockTableStore(new SQLInfo("sql.conf"));
		for (int team = 3201; team <= 3204; team++) {
			locks.insertTeam(team, 32);
		}
		Assert.assertTrue(locks.grabLocksFor(32, 3201, 1, 3202, 2, 3203, 3, "first"));
		Assert.assertFalse(locks.grabLocksFor(32, 3204, 1, 3202, 2, 3201, 3, "second"));
		Assert.assertEquals(0, Fixtures.sql("SELECT COUNT(*) FROM locks WHERE instance_id=?", "second"));
		locks.releaseLocksFor(32, 3202, 2);
		Assert.assertTrue(locks.grabLocksFor(32, 3204, 1, 3202, 2, 3201, 3, "second"));
	}
}

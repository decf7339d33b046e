package melrirel.ec2;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * The locks table: one row per round, team and seat slot (1 to 3), held by the worker named in
 * instance_id, or free when that is NULL. A worker runs a match only while it holds the three
 * slots of the match's teams.
 */
public class LockTableStore extends SQLTableStore {
	public static final String INSERT_STATEMENT = "INSERT IGNORE INTO locks (round_id, team_id, slot) VALUES (?,?,?)";
	public static final String RELEASE_STATEMENT = "UPDATE locks SET instance_id=NULL WHERE round_id=? AND team_id=? AND slot=?";
	public static final String GRAB_STATEMENT = "UPDATE locks SET instance_id=? WHERE round_id=? AND team_id=? AND slot=? AND instance_id IS NULL";

	public LockTableStore(SQLInfo info) throws SQLException {
		super(info);
	}

	/** Adds the team's three slots for the round. */
	public void insertTeam(int teamId, int round) throws SQLException {
		try (PreparedStatement insert = connection.prepareStatement(INSERT_STATEMENT)) {
			for (int slot = 1; slot <= 3; slot++) {
				insert.setInt(1, round);
				insert.setInt(2, teamId);
				insert.setInt(3, slot);
				insert.executeUpdate();
			}
		}
	}

	public void releaseLocksFor(int round, int teamId, int slot) throws SQLException {
		try (PreparedStatement release = connection.prepareStatement(RELEASE_STATEMENT)) {
			release.setInt(1, round);
			release.setInt(2, teamId);
			release.setInt(3, slot);
			release.executeUpdate();
		}
	}

	/**
	 * Takes the three slots for the instance in one transaction: all of them, or, when one is
	 * taken or the SQL fails, none.
	 */
	public boolean grabLocksFor(int round, int team1, int slot1, int team2, int slot2, int team3, int slot3,
			String instanceId) {
		int[][] locks = { { team1, slot1 }, { team2, slot2 }, { team3, slot3 } };
		try {
			connection.setAutoCommit(false);
			try (PreparedStatement grab = connection.prepareStatement(GRAB_STATEMENT)) {
				for (int[] lock : locks) {
					grab.setString(1, instanceId);
					grab.setInt(2, round);
					grab.setInt(3, lock[0]);
					grab.setInt(4, lock[1]);
					if (grab.executeUpdate() != 1) {
						connection.rollback();
						return false;
					}
				}
				connection.commit();
				return true;
			} finally {
				connection.setAutoCommit(true);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			try {
				connection.rollback();
			} catch (SQLException f) {
				f.printStackTrace();
			}
			return false;
		}
	}
}

/*
 * Turns Match keys and MatchTableValue results into SQL on the matches table, over its own
 * connection. A row can be inserted with only its key, moved to a Status with a worker id, and
 * filled with its result. getMatchesWithStatus reads back the keys of one round's matches in one
 * status. Every statement binds the key columns through setMatch in one fixed order.
 */
package melrirel.ec2;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Set;

import com.google.common.collect.Sets;

/**
 * Reads and writes the matches table, one row per match, keyed by its teams and round.
 */
public class MatchTableStore extends SQLTableStore {
	/**
	 * Stored and matched by name(), so renaming a constant changes the text in the status column.
	 */
	public enum Status {
		NOT_STARTED, RUNNING, FINISHED, CRASHED
	}

	/**
	 * INSERT IGNORE makes MariaDB skip a row that would break a unique key instead of failing.
	 */
	public static final String INSERT_STATEMENT = "INSERT IGNORE INTO matches (team1_id, team2_id, team3_id, round_id) VALUES (?,?,?,?)";
	public static final String STATUS_STATEMENT = "UPDATE matches SET status=?, worker_id=? WHERE team1_id=? AND team2_id=? AND team3_id=? AND round_id=?";
	public static final String RESULT_STATEMENT = "UPDATE matches SET status=?, team1_bankroll=?, team2_bankroll=?, team3_bankroll=?, worker_id=?, handlog=?, errorlog=?, dump_team1=?, dump_team2=?, dump_team3=?, completed=? WHERE team1_id=? AND team2_id=? AND team3_id=? AND round_id=?";
	public static final String GET_WITH_STATUS_STATEMENT = "SELECT team1_id, team2_id, team3_id FROM matches WHERE round_id=? AND status=?";

	public MatchTableStore(SQLInfo info) throws SQLException {
		super(info);
	}

	public void insertMatch(Match match) throws SQLException {
		try (PreparedStatement insert = connection.prepareStatement(INSERT_STATEMENT)) {
			setMatch(insert, 1, match.getTeam1Id(), match.getTeam2Id(), match.getTeam3Id(), match.getRoundId());
			insert.executeUpdate();
		}
	}

	/**
	 * Only status and worker_id change; the update count is ignored, so a key with no row changes
	 * nothing and raises no error.
	 */
	public void updateMatch(Match match, Status status, String instanceId) throws SQLException {
		try (PreparedStatement update = connection.prepareStatement(STATUS_STATEMENT)) {
			update.setString(1, status.name());
			update.setString(2, instanceId);
			setMatch(update, 3, match.getTeam1Id(), match.getTeam2Id(), match.getTeam3Id(), match.getRoundId());
			update.executeUpdate();
		}
	}

	/**
	 * The result fields go to indexes 1 to 11 and the key to indexes 12 to 15.
	 */
	public void updateMatch(int team1, int team2, int team3, int round, MatchTableValue value) throws SQLException {
		try (PreparedStatement update = connection.prepareStatement(RESULT_STATEMENT)) {
			update.setString(1, value.status.name());
			update.setInt(2, value.team1Bankroll);
			update.setInt(3, value.team2Bankroll);
			update.setInt(4, value.team3Bankroll);
			update.setString(5, value.worker_id);
			update.setString(6, value.handlog);
			update.setString(7, value.errorlog);
			update.setString(8, value.dumpTeam1);
			update.setString(9, value.dumpTeam2);
			update.setString(10, value.dumpTeam3);
			update.setTimestamp(11, value.completed);
			setMatch(update, 12, team1, team2, team3, round);
			update.executeUpdate();
		}
	}

	/**
	 * Returns a new set, which is empty when no row matches; each Match is given the round passed
	 * in, because the query selects only the team columns.
	 */
	public Set<Match> getMatchesWithStatus(int round, Status status) throws SQLException {
		try (PreparedStatement get = connection.prepareStatement(GET_WITH_STATUS_STATEMENT)) {
			get.setInt(1, round);
			get.setString(2, status.name());
			ResultSet rs = get.executeQuery();
			Set<Match> ret = Sets.newHashSet();
			while (rs.next()) {
				ret.add(new Match(rs.getInt("team1_id"), rs.getInt("team2_id"), rs.getInt("team3_id"), round));
			}
			return ret;
		}
	}

	/** Binds the match's key from parameter index first on. */
	private static void setMatch(PreparedStatement statement, int first, int team1, int team2, int team3, int round)
			throws SQLException {
		// The order team1, team2, team3, round follows each WHERE clause; for RESULT_STATEMENT
		// first is 12, so indexes 12 to 15 are bound.
		statement.setInt(first, team1);
		statement.setInt(first + 1, team2);
		statement.setInt(first + 2, team3);
		statement.setInt(first + 3, round);
	}
}
